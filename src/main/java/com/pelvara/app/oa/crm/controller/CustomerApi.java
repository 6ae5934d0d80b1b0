/*
 * Wraps the customer endpoints of a CRM server in static methods. Each method builds a JSON body
 * or query map, sends it through the REST client asynchronously, and parses the reply into model
 * objects. Every method reports back through the Callback interface: onError receives the client's
 * error text or a message chosen here, and onResult receives a method-specific sequence of values
 * that the caller must unpack by position and cast. Outgoing points pass through gcjToBd09 into a
 * "first,second" coordinate string, and incoming "coordinate" strings pass through bd09ToGcj back
 * into PoiData. No state is kept between calls.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.condition.SearchCustomerCondition;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerDictResponseModel;
import com.pelvara.app.oa.crm.model.CustomerDistributionModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.util.AddressStore;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonParseUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户相关接口
 */
@SuppressWarnings("unchecked")
public class CustomerApi {

    /**
     * Results arrive as varargs, so each caller must know the order and types that the calling
     * method passes. Primitives are boxed: for example, createCustomer delivers a Long and
     * getCustomerView ends with an Integer code.
     */
    public interface Callback {
        /**
         * Receives the non-empty error string from the REST client, or a message produced in this
         * class such as the fixed parse-error text or the empty-location text.
         */
        void onError(String error);

        /**
         * May be called with no arguments at all, as updateCustomer and fetchGroupAddresses do,
         * when only success needs to be reported.
         */
        void onResult(Object... results);
    }

    /**
     * Lists customers with the category "ALL". Filter, paging and callback pass straight through
     * to fetchCustomers.
     */
    public static void fetchAllCustomers(Context context, final FilterQuery filterQuery,
                                         final int offset, final int limit, final Callback callback) {
        fetchCustomers(context, filterQuery, "ALL", offset, limit, callback);
    }

    /**
     * Same request as fetchAllCustomers, but the category sent is "OWNED".
     */
    public static void fetchOwnedCustomers(Context context, final FilterQuery filterQuery,
                                           final int offset, final int limit, final Callback callback) {
        fetchCustomers(context, filterQuery, "OWNED", offset, limit, callback);
    }

    /**
     * Same request as fetchAllCustomers, but the category sent is "JOINT".
     */
    public static void fetchJointCustomers(Context context, final FilterQuery filterQuery,
                                           final int offset, final int limit, final Callback callback) {
        fetchCustomers(context, filterQuery, "JOINT", offset, limit, callback);
    }

    /**
     * Shared body for the three category feeds. The filter JSON gets category, offset and limit
     * added and is posted to the personal filter endpoint. The reply's "items" array is parsed
     * with Gson into a list of CustomerModel, which is the single value delivered.
     */
    private static void fetchCustomers(Context context, final FilterQuery
            filterQuery, final String instruction,
                                       final int offset, final int limit,
                                       final Callback callback) {

        // CrmFilters.toJson supplies the filter fields, and the three keys added next are written
        // into that same object, so a filter key named category, offset or limit would be
        // replaced.
        JSONObject params = CrmFilters.toJson(filterQuery);
        try {
            params.put("category", instruction);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (Exception e) {
            // A failed put is only logged; the request still goes out with whatever keys were set
            // before the failure.
            e.printStackTrace();
        }

        // One endpoint serves all three category feeds; only the "category" key tells them apart.
        String url = "customer/web/filter/my";
        // The request runs asynchronously, so the callback below fires later, after this method
        // has already returned.
        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(),
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                        // A non-empty error short-circuits the handler, and the reply body is not
                        // examined at all.
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            // The list starts empty, so a null body, a missing "items" key or a
                            // null Gson result all still end in onResult with an empty list rather
                            // than in onError.
                            List<CustomerModel> customers = new ArrayList<CustomerModel>();
                            if (result != null) {
                                try {
                                    // getJSONArray throws when "items" is absent or is not an
                                    // array; the catch below only logs it, and the empty list is
                                    // then delivered.
                                    JSONArray array = result.getJSONArray("items");

                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass captures the generic
                                    // List<CustomerModel> type, which Gson needs to build typed
                                    // elements instead of plain maps.
                                    List<CustomerModel> customerModels = gson.fromJson(array.toString(),
                                            new TypeToken<List<CustomerModel>>() {
                                            }.getType());
                                    if (customerModels != null) {
                                        customers.addAll(customerModels);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (callback != null) {
                                // Delivers exactly one value, a List<CustomerModel>; for example,
                                // a reply whose items array holds two objects yields a two-element
                                // list.
                                callback.onResult(customers);
                            }
                        }
                    }
                });
    }

    /**
     * 获取下属客户
     */
    public static void fetchSubCustomers(Context context, final FilterQuery filterQuery,
                                         final int offset, final int limit, final Callback callback) {
        // Builds the same filter body as fetchCustomers but adds no category key, since the
        // subordinate endpoint selects the customers itself.
        JSONObject params = CrmFilters.toJson(filterQuery);
        try {
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = "customer/web/filter/sub";
        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(),
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                        if (!TextUtils.isEmpty(error)) {
                            callback.onError(error);
                        } else {
                            // Same empty-list fallback as fetchCustomers: a JSON error on "items"
                            // is logged and onResult still receives an empty list.
                            List<CustomerModel> customers = new ArrayList<CustomerModel>();
                            if (result != null) {
                                try {
                                    JSONArray array = result.getJSONArray("items");

                                    Gson gson = new Gson();
                                    List<CustomerModel> customerModels = gson.fromJson(array.toString(),
                                            new TypeToken<List<CustomerModel>>() {
                                            }.getType());
                                    if (customerModels != null) {
                                        customers.addAll(customerModels);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            callback.onResult(customers);
                        }
                    }
                });
    }

    /**
     * chosenContacts become the "ownedContacts" id array and newContacts become the "newContacts"
     * object array, following the parameter order of buildCreateParams.
     */
    public static void createCustomer(Context context, CustomerModel customer,
                                      List<ContactModel> chosenContacts, List<ContactModel> newContacts,
                                      final Callback callback) {
        String url = "customer/create";
        // The body is built synchronously before the request is queued; a null customer yields an
        // empty JSON object "{}".
        JSONObject params = buildCreateParams(customer, chosenContacts, newContacts);
        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    // The new customer's id is read from "data". A missing or non-numeric value
                    // gives 0, which the caller receives boxed as a Long.
                    long customerId = result.optLong("data", 0);
                    if (callback != null) {
                        callback.onResult(customerId);
                    }
                }
            }
        });
    }

    /**
     * Writes every scalar field unconditionally, then location, attachments, custom fields and the
     * two contact arrays. Android's JSONObject.put with a null value removes the key, so a null
     * phone simply leaves "phone" out. A JSONException abandons the remaining keys, but the partly
     * filled object is still returned.
     */
    private static JSONObject buildCreateParams(CustomerModel customer,
                                                List<ContactModel> myContacts,
                                                List<ContactModel> otherContacts) {
        JSONObject params = new JSONObject();
        if (customer != null) {
            try {
                params.put("phone", customer.getPhone());
                params.put("qq", customer.getQq());
                params.put("weChat", customer.getWeChat());
                params.put("fax", customer.getFax());
                params.put("address", customer.getAddress());
                params.put("url", customer.getUrl());
                params.put("zipcode", customer.getZipcode());
                params.put("description", customer.getDescription());
                params.put("name", customer.getName());
                // Unlike buildUpdateParams, level, source, category and status are sent here even
                // when they are zero.
                params.put("level", customer.getLevel());
                params.put("source", customer.getSource());
                params.put("category", customer.getCategory());
                params.put("status", customer.getStatus());

                //有效的地理位置
                if (AddressStore.hasLocation(customer.getPoiData())) {
                    // Province, city and district are sent whenever hasLocation accepts the point.
                    // normalizeMunicipality runs first on the same PoiData object held by the
                    // customer, so whatever it changes is also visible on the caller's model.
                    PoiData poiData = customer.getPoiData();
                    AddressStore.normalizeMunicipality(poiData);
                    params.put("poiProvince", poiData.province);
                    params.put("poiCity", poiData.city);
                    params.put("poiDistrict", poiData.district);

                    double lat = poiData.latitude;
                    double lng = poiData.longitude;
                    String address = poiData.addressDetail;
                    // A coordinate is sent only when both lat and lng are nonzero and a detail
                    // address exists. For example, lat 0 with a valid lng still sends the region
                    // keys but neither "coordinate" nor "place".
                    if (lat != 0 && lng != 0 && !TextUtils.isEmpty(address)) {
                        double[] coordinate = CoordinateUtils.gcjToBd09(lat, lng);
                        // The converted pair is joined as "first,second", the same format that
                        // getCustomerDetail and getCustomerView later split on the comma.
                        params.put("coordinate", coordinate[0] + "," + coordinate[1]);
                        params.put("place", address);
                    }
                }

                if (customer.attachments != null) {
                    // attachments is passed on as it is; getCustomerView fills this field with
                    // optString, so it travels as a string value in both directions.
                    params.put("attachments", customer.attachments);
                }
                //新增附件
                List<CommonFileModel> newAttachments = customer.newAttachments;
                if (newAttachments != null) {
                    // newAttachments is serialized to JSON text and then reparsed into a
                    // JSONArray, so the body embeds a real array rather than a quoted string.
                    final String newAttachmentsListJson = JsonUtils.toJson(newAttachments);
                    params.put("newAttachments", JsonParseUtils.parseJSONArray(newAttachmentsListJson));
                }
                //自定义字段
                ArrayList<CrmCustomFieldModel> customFields = customer.getCrmCustomFieldModels();
                // The array is created even when customFields is null, so "customValueList" always
                // carries a "customValueItemList", possibly an empty one.
                JSONArray customValueItemList = new JSONArray();
                if (customFields != null) {
                    JSONObject customValueJsonObj;
                    for (CrmCustomFieldModel model : customFields) {
                        customValueJsonObj = new JSONObject();
                        // 类型1、4、7直接取value，其余类型以逗号拼接选中项id
                        if (model.type != 1 && model.type != 4 && model.type != 7) {
                            // For selection types, id and type are written first, and "value" is
                            // added only when something is selected; an empty selection sends an
                            // item with no value key.
                            customValueJsonObj.put("id", model.id);
                            customValueJsonObj.put("type", model.type);
                            List<DictItem> selectedItems = model.optionList.selectedItemList;
                            if (selectedItems != null && selectedItems.size() > 0) {
                                StringBuilder temp = new StringBuilder();
                                for (DictItem item : selectedItems) {
                                    temp.append(item.getId()).append(",");
                                }
                                // Removes the trailing comma: selected ids 3 and 5 build "3,5,"
                                // and become "3,5". The size check above guarantees there is at
                                // least one character to delete.
                                temp.deleteCharAt(temp.length() - 1);
                                customValueJsonObj.put("value", temp.toString());
                            }
                        } else {
                            customValueJsonObj.put("id", model.id);
                            customValueJsonObj.put("type", model.type);
                            customValueJsonObj.put("value", model.value);
                        }
                        // Each custom field yields exactly one item, kept in the order of the
                        // model list, whichever branch built it.
                        customValueItemList.put(customValueJsonObj);
                    }
                }
                JSONObject customValueListObj = new JSONObject();
                customValueListObj.put("customValueItemList", customValueItemList);
                // The nesting produces {"customValueList":{"customValueItemList":[...]}} inside
                // the request body.
                params.put("customValueList", customValueListObj);

                //新建联系人
                JSONArray newContactsArray = new JSONArray();
                if (CollectionUtils.isNotEmpty(otherContacts)) {
                    JSONObject newContact;
                    for (ContactModel contact : otherContacts) {
                        // Each new contact is sent as a full JSON object built by
                        // ContactApi.toContactJson, while ownedContacts below carries only ids.
                        newContact = ContactApi.toContactJson(contact);
                        newContactsArray.put(newContact);
                    }
                }
                // Both contact arrays are always present in the body, empty when the corresponding
                // list is null or empty.
                params.put("newContacts", newContactsArray);

                //拥有的联系人
                JSONArray contactsArray = new JSONArray();
                if (CollectionUtils.isNotEmpty(myContacts)) {
                    for (ContactModel contact : myContacts) {
                        // Existing contacts are referenced only by their id, in list order.
                        contactsArray.put(contact.getId());
                    }
                }
                params.put("ownedContacts", contactsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public static void updateCustomer(Context context, CustomerModel customer,
                                      final Callback callback) {
        // The id is formatted into the path, so a customer id of 42 posts to "customer/42/update".
        // customer must be non-null here, because getId runs before the null check in
        // buildUpdateParams.
        String url = String.format("customer/%s/update", customer.getId());
        JSONObject params = buildUpdateParams(customer);

        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    if (callback != null) {
                        // Success delivers no values; the caller already holds the model it sent.
                        callback.onResult();
                    }
                }
            }
        });
    }

    /**
     * Mirrors buildCreateParams for scalars, location, attachments and custom fields, but sends no
     * contact arrays. The four dictionary fields are left out when zero, so level 0 produces no
     * "level" key while level 2 sends "level":2.
     */
    private static JSONObject buildUpdateParams(CustomerModel customer) {
        JSONObject params = new JSONObject();
        if (customer != null) {
            try {
                params.put("phone", customer.getPhone());
                params.put("qq", customer.getQq());
                params.put("weChat", customer.getWeChat());
                params.put("fax", customer.getFax());
                params.put("address", customer.getAddress());
                params.put("url", customer.getUrl());
                params.put("zipcode", customer.getZipcode());
                params.put("description", customer.getDescription());
                params.put("name", customer.getName());
                // A zero dictionary id is left out of the body, and any nonzero id is sent.
                if (customer.getLevel() != 0) params.put("level", customer.getLevel());
                if (customer.getSource() != 0) params.put("source", customer.getSource());
                if (customer.getCategory() != 0) params.put("category", customer.getCategory());
                if (customer.getStatus() != 0) params.put("status", customer.getStatus());

                //有效的地理位置
                if (AddressStore.hasLocation(customer.getPoiData())) {
                    // Same location rules as on creation: region keys whenever hasLocation passes,
                    // and "coordinate" and "place" only with nonzero lat, lng and a non-empty
                    // detail address.
                    PoiData poiData = customer.getPoiData();
                    AddressStore.normalizeMunicipality(poiData);
                    params.put("poiProvince", poiData.province);
                    params.put("poiCity", poiData.city);
                    params.put("poiDistrict", poiData.district);

                    double lat = poiData.latitude;
                    double lng = poiData.longitude;
                    String address = poiData.addressDetail;
                    if (lat != 0 && lng != 0 && !TextUtils.isEmpty(address)) {
                        double[] coordinate = CoordinateUtils.gcjToBd09(lat, lng);
                        params.put("coordinate", coordinate[0] + "," + coordinate[1]);
                        params.put("place", address);
                    }
                }

                if (customer.attachments != null) {
                    params.put("attachments", customer.attachments);
                }
                //新增附件
                List<CommonFileModel> newAttachments = customer.newAttachments;
                if (newAttachments != null) {
                    final String newAttachmentsListJson = JsonUtils.toJson(newAttachments);
                    // newAttachments goes through the same text round trip as on creation, so it
                    // is embedded as an array.
                    params.put("newAttachments", JsonParseUtils.parseJSONArray(newAttachmentsListJson));
                }
                //自定义字段
                ArrayList<CrmCustomFieldModel> customFields = customer.getCrmCustomFieldModels();
                JSONArray customValueItemList = new JSONArray();
                if (customFields != null) {
                    JSONObject customValueJsonObj;
                    for (CrmCustomFieldModel model : customFields) {
                        customValueJsonObj = new JSONObject();
                        // 类型1、4、7直接取value，其余类型以逗号拼接选中项id
                        if (model.type != 1 && model.type != 4 && model.type != 7) {
                            // Selection types write id and type, then the joined ids only when at
                            // least one item is selected.
                            customValueJsonObj.put("id", model.id);
                            customValueJsonObj.put("type", model.type);
                            List<DictItem> selectedItems = model.optionList.selectedItemList;
                            if (selectedItems != null && selectedItems.size() > 0) {
                                StringBuilder temp = new StringBuilder();
                                for (DictItem item : selectedItems) {
                                    temp.append(item.getId()).append(",");
                                }
                                // Drops the trailing comma; a single selected id 9 builds "9," and
                                // becomes "9".
                                temp.deleteCharAt(temp.length() - 1);
                                customValueJsonObj.put("value", temp.toString());
                            }
                        } else {
                            customValueJsonObj.put("id", model.id);
                            customValueJsonObj.put("type", model.type);
                            customValueJsonObj.put("value", model.value);
                        }
                        customValueItemList.put(customValueJsonObj);
                    }
                }
                JSONObject customValueListObj = new JSONObject();
                customValueListObj.put("customValueItemList", customValueItemList);
                // The same nested wrapper as on creation; an empty item array is still sent when
                // the customer has no custom fields.
                params.put("customValueList", customValueListObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    public static void updateCustomerName(Context context, long customerId,
                                          String newCustomerName, final Callback callback) {
        // Uses the same update path as updateCustomer, but the body holds only "name", so no other
        // field is sent.
        String url = String.format("customer/%s/update", customerId);
        JSONObject params = new JSONObject();
        JsonUtils2.putObject(params, "name", newCustomerName);
        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    if (callback != null) {
                        // Success delivers no values.
                        callback.onResult();
                    }
                }
            }
        });
    }

    public static void getCustomerDetail(Context context, long customerId,
                                         @NonNull final Callback callback) {
        String url = String.format("customer/%s", customerId);
        // A GET with no query map; the customer id travels only in the path.
        PelvaraRestClient.getWithResultCallback(context, url, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String errorMessage) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    try {
                        CustomerDetailModel detail = null;
                        // Without "item", detail stays null and is delivered as null together with
                        // the message.
                        if (result.has("item")) {
                            JSONObject itemJsonObj = result.getJSONObject("item");
                            detail = JsonUtils.fromJson(itemJsonObj.toString(), CustomerDetailModel.class);
                            // The coordinate is decoded only when Gson produced a model, since the
                            // new PoiData is attached to that model.
                            if (itemJsonObj.has("coordinate") && detail != null) {
                                String coordinate = itemJsonObj.optString("coordinate");
                                String[] split = coordinate.split(",");
                                // The split must give exactly two parts: "30.1,120.2" gives two
                                // and is decoded, while an empty string gives one part and leaves
                                // poiData unset.
                                if (split.length == 2) {
                                    PoiData poiData = new PoiData();
                                    // The server's "a,b" is converted back to client latitude and
                                    // longitude, the reverse of gcjToBd09.
                                    double[] fix = CoordinateUtils.bd09ToGcj(StringUtils.toDouble(split[0]),
                                            StringUtils.toDouble(split[1]));
                                    poiData.latitude = fix[0];
                                    poiData.longitude = fix[1];
                                    // The place is applied only inside a valid two-part
                                    // coordinate, so an address without a coordinate is not
                                    // carried into poiData.
                                    if (itemJsonObj.has("place")) {
                                        poiData.addressDetail = itemJsonObj.optString("place");
                                    }
                                    detail.poiData = poiData;
                                }
                            }
                        }
                        List<String> operations = new ArrayList<String>();
                        // Operations are attached only to a non-null detail, and a fresh list is
                        // built on each call.
                        if (detail != null && result.has("operations")) {
                            JSONArray operationsJsonArray = result.getJSONArray("operations");
                            for (int i = 0; i < operationsJsonArray.length(); i++) {
                                String operation = operationsJsonArray.getString(i);
                                operations.add(operation);
                            }
                            detail.operations = operations;
                        }

                        // message defaults to an empty string rather than null when the key is
                        // missing.
                        String message = "";
                        if (result.has("message")) {
                            message = result.getString("message");
                        }
                        // Delivers two values: the CustomerDetailModel, which may be null, and the
                        // message string.
                        callback.onResult(detail, message);
                    } catch (JSONException e) {
                        // Any JSONException from "item", "operations" or "message" replaces the
                        // whole result with onError and the fixed parse-error text.
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                }
            }
        });
    }

    /**
     * Builds a CustomerModel field by field from "item", but only when the reply's "operations"
     * grant "CUSTOMER_ACCESS". Every successful reply delivers five values: the model or null, the
     * operations list, the field rules, the message and the code.
     */
    public static void getCustomerView(Context context, long customerId,
                                       final Callback callback) {
        String url = String.format("customer/%s/view", customerId);

        PelvaraRestClient.getWithResultCallback(context, url, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String errorMessage) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    CustomerModel customerModel = null;
                    // The lists start empty, so they are still delivered when their keys are
                    // missing or parsing stops part way.
                    List<String> operations = new ArrayList<>();
                    List<FieldRule> fieldRules = new ArrayList<>();
                    int code = 0;
                    String message = null;
                    try {
                        //获取operations字段
                        JSONArray jsonArray1 = result.optJSONArray("operations");
                        if (jsonArray1 != null) {
                            String temp;
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                // optString turns a null or missing element into an empty string
                                // instead of throwing.
                                temp = jsonArray1.optString(i);
                                operations.add(temp);
                            }
                        }

                        // code and message are read with optInt and optString, so missing keys
                        // yield 0 and an empty string.
                        code = result.optInt("code");
                        message = result.optString("message");

                        JSONObject jsonObj = result.optJSONObject("item");

                        // Without the "CUSTOMER_ACCESS" operation, the model stays null even when
                        // "item" is present, so callers must check the model before using it.
                        if (operations.contains("CUSTOMER_ACCESS") && jsonObj != null) {
                            customerModel = new CustomerModel();
                            customerModel.setId(jsonObj.optLong("id"));
                            customerModel.setName(jsonObj.optString("name"));
                            customerModel.setStatus(jsonObj.optInt("status"));
                            customerModel.setSource(jsonObj.optInt("source"));
                            customerModel.setCategory(jsonObj.optInt("category"));
                            customerModel.setLevel(jsonObj.optInt("level"));
                            // optString renders a numeric timestamp as text, which
                            // StringUtils.toLong then converts back into the long fields.
                            customerModel.createdAt = StringUtils.toLong(jsonObj.optString("createdAt"));
                            customerModel.updatedAt = StringUtils.toLong(jsonObj.optString("updatedAt"));

                            customerModel.setPhone(jsonObj.optString("phone"));
                            customerModel.setQq(jsonObj.optString("qq"));
                            customerModel.setWeChat(jsonObj.optString("weChat"));
                            customerModel.setFax(jsonObj.optString("fax"));
                            customerModel.setAddress(jsonObj.optString("address"));
                            customerModel.setUrl(jsonObj.optString("url"));
                            customerModel.setZipcode(jsonObj.optString("zipcode"));
                            customerModel.setDescription(jsonObj.optString("description"));
                            JSONObject createdPersonInfo = jsonObj.optJSONObject("createdByIdInfo");
                            if (createdPersonInfo != null) {
                                // createdByIdInfo is parsed from the nested object's string form
                                // into a UserMeta, and it stays unset when the key is absent.
                                customerModel.createdByIdInfo = JsonUtils.fromJson(String.valueOf(createdPersonInfo),
                                        new TypeToken<UserMeta>() {
                                        }.getType());
                            }

                            if (jsonObj.has("coordinate")) {
                                String coordinate = jsonObj.optString("coordinate");
                                String[] split = coordinate.split(",");
                                // Same two-part rule as getCustomerDetail; fix[0] becomes the
                                // latitude and fix[1] the longitude.
                                if (split.length == 2) {
                                    PoiData poiData = new PoiData();
                                    double[] fix = CoordinateUtils.bd09ToGcj(StringUtils.toDouble(split[0]),
                                            StringUtils.toDouble(split[1]));
                                    poiData.latitude = fix[0];
                                    poiData.longitude = fix[1];
                                    if (jsonObj.has("place")) {
                                        poiData.addressDetail = jsonObj.optString("place");
                                    }
                                    customerModel.setPoiData(poiData);
                                }
                            }

                            if (jsonObj.has("attachments")) {
                                // attachments is stored as raw text, which matches how
                                // buildUpdateParams sends it back.
                                customerModel.attachments = jsonObj.optString("attachments");
                            }
                            if (jsonObj.has("newAttachments")) {
                                // getJSONArray throws if "newAttachments" is present but not an
                                // array. That JSONException skips the custom fields and the field
                                // rules, but the partly filled model is still delivered.
                                JSONArray newAttachmentsJsonArray = jsonObj.getJSONArray("newAttachments");
                                if (newAttachmentsJsonArray != null && newAttachmentsJsonArray.length() > 0) {
                                    customerModel.newAttachments = JsonUtils.fromJson(newAttachmentsJsonArray.toString(),
                                            new TypeToken<List<CommonFileModel>>() {
                                            }.getType());
                                }
                            }

                            // Field definitions and their values arrive as two separate strings,
                            // "customFieldList" and "customField", and both are passed together to
                            // parseCustomFields.
                            String customField = jsonObj.optString("customFieldList");
                            String customFieldValue = jsonObj.optString("customField");
                            ArrayList<CrmCustomFieldModel> customFields =
                                    CustomFieldViewBuilder.parseCustomFields(customField, customFieldValue);
                            customerModel.setCrmCustomFieldModels(customFields);
                        }

                        // fieldRules keeps its empty list when "fieldRule" is missing; otherwise
                        // its "items" array is handed to parseFieldRules as text.
                        JSONObject jsonObject = result.optJSONObject("fieldRule");
                        fieldRules = jsonObject != null ? CustomFieldViewBuilder.parseFieldRules(String.valueOf(jsonObject
                                .optJSONArray("items"))) : fieldRules;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Values arrive in the order model, operations, fieldRules, message, code,
                    // with code boxed as an Integer.
                    if (callback != null)
                        callback.onResult(customerModel, operations, fieldRules, message, code);
                }
            }
        });
    }

    public static void loadCreateInfo(Context context, final Callback callback) {
        String url = "customer/create/pre";
        // Requests the pre-create information. With the create right, it delivers (true,
        // customFields JSONArray, field-rule JSON text, isRetentionFall, isRetentionFallComment).
        PelvaraRestClient.getWithResultCallback(context, url, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String errorMessage) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    int isCreateCustomer = result.optInt("isCreateCustomer", 0);
                    // Any nonzero isCreateCustomer counts as the right to create, and a missing
                    // key defaults to 0.
                    boolean hasCreateRight = isCreateCustomer != 0;
                    JSONArray customFields = result.optJSONArray("customFieldView");
                    JSONObject fieldRuleJsonObj = result.optJSONObject("fieldRule");
                    String fieldRuleJson = "";
                    if (fieldRuleJsonObj != null) {
                        // fieldRuleJson stays empty when "fieldRule" is absent; otherwise
                        // optString renders the "items" array as JSON text.
                        fieldRuleJson = fieldRuleJsonObj.optString("items");
                    }

                    // Both retention flags default to 0 when absent and are passed on as raw ints.
                    int isRetentionFall = result.optInt("isRetentionFall", 0);
                    int isRetentionFallComment = result.optInt("isRetentionFallComment", 0);
                    if (hasCreateRight) {
                        if (callback != null)
                            callback.onResult(hasCreateRight, customFields, fieldRuleJson, isRetentionFall, isRetentionFallComment);
                    } else {
                        // Without the create right, the server's message is reported through
                        // onError instead of onResult.
                        String message = result.optString("message");
                        if (!TextUtils.isEmpty(message)) {
                            if (callback != null) callback.onError(message);
                        }
                    }
                }
            }
        });
    }

    public static void loadFieldRules(Context context, final Callback callback) {
        // Delivers four values: the raw "customFieldItems" JSONArray (null when missing), a
        // List<FieldRule>, and the two retention ints.
        String url = "crm/customer/rule/feed";
        PelvaraRestClient.getWithResultCallback(context, url, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    JSONArray customFieldItems = result.optJSONArray("customFieldItems");
                    // String.valueOf turns a missing array into the text "null". Whatever fromJson
                    // returns for it, a null result is replaced by an empty list on the next line.
                    List<FieldRule> fieldRuleItems = JsonUtils.fromJson(String.valueOf(result.optJSONArray("fieldItems")),
                            new TypeToken<List<FieldRule>>() {
                            }.getType());
                    if (fieldRuleItems == null) fieldRuleItems = new ArrayList<>();
                    int isRetentionFall = result.optInt("isRetentionFall", 0);
                    int isRetentionFallComment = result.optInt("isRetentionFallComment", 0);
                    callback.onResult(customFieldItems, fieldRuleItems, isRetentionFall, isRetentionFallComment);
                }
            }
        });
    }

    public static void checkExistingCustomers(Context context,
                                              String keyword,
                                              int offset,
                                              int limit, final Callback callback) {
        // Posts the keyword under "term" with paging, and parses "items" into
        // CustomerCheckingModel objects.
        String url = "crm/customer/feed/exist";
        JSONObject params = new JSONObject();
        try {
            params.put("term", keyword);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    try {
                        // A missing "items" throws and is reported through onError.
                        JSONArray array = result.getJSONArray("items");
                        List<CustomerCheckingModel> models = JsonUtils.fromJson(array.toString(),
                                new TypeToken<List<CustomerCheckingModel>>() {
                                }.getType());
                        // Delivers a single List<CustomerCheckingModel>.
                        callback.onResult(models);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public static void loadCustomerDict(Context context, Callback callback) {
        // The cached "customer_dict" version is appended directly to the path string; for example,
        // a cached version of 3 gives "customer/dict?version=3".
        String url = "customer/dict?version=" + VersionTable.getInstance().getVersion("customer_dict");
        PelvaraRestClient.getWithResultCallback(context, url, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String message) {
                if (TextUtils.isEmpty(error)) {
                    CustomerDictResponseModel responseModel = new CustomerDictResponseModel();
                    JSONArray jsonSources = null;
                    JSONArray jsonCategories = null;
                    JSONArray jsonLevels = null;
                    JSONArray jsonStatus = null;
                    // With a null body, the model keeps its initial values: the display names are
                    // not given the defaults below, and the lists stay as they were created.
                    if (object != null) {
                        jsonSources = object.optJSONArray("source");
                        jsonCategories = object.optJSONArray("category");
                        jsonLevels = object.optJSONArray("level");
                        jsonStatus = object.optJSONArray("status");
                        responseModel.version = object.optInt("version");
                        responseModel.statusDefault = object.optInt("statusDefault");
                        // Each display name falls back to a fixed Chinese default when the server
                        // omits it.
                        responseModel.categoryName = object.optString("categoryName", "客户分类");
                        responseModel.sourceName = object.optString("sourceName", "客户来源");
                        responseModel.levelName = object.optString("levelName", "客户级别");
                        responseModel.statusName = object.optString("statusName", "客户状态");
                    }
                    try {
                        // The four loops follow one pattern: each element object becomes a
                        // DictItem and is appended, in server order, to the matching list of the
                        // response model.
                        DictItem model;
                        if (jsonSources != null) {
                            for (int i = 0; i < jsonSources.length(); i++) {
                                JSONObject jsonObject = jsonSources.getJSONObject(i);
                                model = JsonUtils.fromJson(jsonObject.toString(), DictItem.class);
                                responseModel.sourceList.add(model);
                            }
                        }

                        if (jsonCategories != null) {
                            for (int i = 0; i < jsonCategories.length(); i++) {
                                JSONObject jsonObject = jsonCategories.getJSONObject(i);
                                model = JsonUtils.fromJson(jsonObject.toString(), DictItem.class);
                                responseModel.categoryList.add(model);
                            }
                        }
                        if (jsonLevels != null) {
                            for (int i = 0; i < jsonLevels.length(); i++) {
                                JSONObject jsonObject = jsonLevels.getJSONObject(i);
                                model = JsonUtils.fromJson(jsonObject.toString(), DictItem.class);
                                responseModel.levelList.add(model);
                            }
                        }
                        if (jsonStatus != null) {
                            for (int i = 0; i < jsonStatus.length(); i++) {
                                JSONObject jsonObject = jsonStatus.getJSONObject(i);
                                model = JsonUtils.fromJson(jsonObject.toString(), DictItem.class);
                                responseModel.statusList.add(model);
                            }
                        }

                        // Delivers one CustomerDictResponseModel. Any exception in any loop, such
                        // as a non-object element, discards the whole model and reports the
                        // parse-error text.
                        callback.onResult(responseModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public static void loadCustomerPhones(Context context, String customerId, final Callback
            callback) {
        // Collects the customer's own phone and every contact phone into two lists of
        // CustomerAndContactPhone, and delivers (customerList, contactList).
        String url = String.format("customer/%s/mobile", customerId);
        HashMap<String, String> map = new HashMap<>();
        // The id is sent both in the path and as the "customerId" query parameter.
        map.put("customerId", customerId);
        PelvaraRestClient.getWithResultCallback(context, url, map, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String message) {
                // A null body is routed to onError together with the client's error string, just
                // as a failed request is.
                if (TextUtils.isEmpty(error) && object != null) {
                    List<CustomerAndContactPhone> customerList = new ArrayList<>();
                    List<CustomerAndContactPhone> contactList = new ArrayList<>();
                    String customerPhone = object.optString("phone");
                    if (!TextUtils.isEmpty(customerPhone)) {
                        CustomerAndContactPhone customerPhoneModel = new CustomerAndContactPhone();
                        // The customer's own number is given an empty name; contact numbers carry
                        // the contact's name.
                        customerPhoneModel.setName("");
                        customerPhoneModel.setPhone(customerPhone);
                        customerList.add(customerPhoneModel);
                    }
                    JSONArray contactsPhone = object.optJSONArray("contactPhone");
                    // With no "contactPhone" array, the customer phones are still delivered with
                    // an empty contact list.
                    if (null != contactsPhone) {
                        for (int i = 0; i < contactsPhone.length(); i++) {
                            try {
                                String phone = "";
                                if (contactsPhone.getJSONObject(i).has("phone")) {
                                    phone = contactsPhone.getJSONObject(i).getString("phone");
                                }
                                // getString("name") throws when a contact lacks a name; the catch
                                // below skips only that contact, and the loop moves on to the next
                                // one.
                                String name = contactsPhone.getJSONObject(i).getString("name");
                                // A phone field may hold several numbers separated by commas:
                                // "138,,139" splits into "138", "" and "139", the empty part is
                                // skipped, and two entries with the same name are added. A contact
                                // without "phone" yields "" and adds nothing.
                                String[] strings = phone.split(",");
                                for (String number : strings) {
                                    if (!TextUtils.isEmpty(number)) {
                                        CustomerAndContactPhone contactPhoneModel = new CustomerAndContactPhone();
                                        contactPhoneModel.setName(name);
                                        contactPhoneModel.setPhone(number);
                                        contactList.add(contactPhoneModel);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    callback.onResult(customerList, contactList);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public static void searchCustomers(Context context, SearchCustomerCondition
            condition, int offset, int limit, final Callback callback) {
        // Turns each condition list into an id array, adds fixed ordering values and paging, and
        // delivers one List<CustomerModel> parsed element by element.
        String url = "customer/search/all";
        JSONObject params = new JSONObject();
        try {
            // The getters are iterated directly, so the condition must supply non-null lists for
            // contacts and all four dictionaries.
            List<Contact> contacts = condition.getContacts();
            JSONArray array = new JSONArray();
            for (Contact contact : contacts) {
                array.put(contact.getId());
            }
            // scope carries contact ids; source, category, level and status carry the ids of the
            // selected DictItems.
            params.put("scope", array);

            List<DictItem> sources = condition.getSources();
            JSONArray sourcIds = new JSONArray();
            for (DictItem item : sources) {
                sourcIds.put(item.getId());
            }
            params.put("source", sourcIds);

            List<DictItem> categories = condition.getCategories();
            JSONArray categoryIds = new JSONArray();
            for (DictItem item : categories) {
                categoryIds.put(item.getId());
            }
            params.put("category", categoryIds);

            List<DictItem> levels = condition.getLevels();
            JSONArray levelIds = new JSONArray();
            for (DictItem item : levels) {
                levelIds.put(item.getId());
            }
            params.put("level", levelIds);

            List<DictItem> statuses = condition.getStatuses();
            JSONArray statusIds = new JSONArray();
            for (DictItem item : statuses) {
                statusIds.put(item.getId());
            }
            params.put("status", statusIds);

            // orderType and orderDirection are both fixed at 2 for this search; the caller cannot
            // change them.
            params.put("orderType", 2);
            params.put("orderDirection", 2);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is the JSON text as built; if a put above threw, the keys written before it are
        // still sent.
        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient
                .ResultCallback() {

            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String message) {
                if (TextUtils.isEmpty(error)) {
                    List<CustomerModel> customerList = new ArrayList<>();
                    try {
                        // object is used without a null check. On a parse failure onError is
                        // called.
                        JSONArray items = object.getJSONArray("items");
                        for (int i = 0, len = items.length(); i < len; i++) {
                            // Each element is parsed on its own from its string form, and one
                            // element that fails aborts the whole page through the catch.
                            CustomerModel model = JsonUtils.fromJson(items.get(i).toString(),
                                    CustomerModel.class);
                            customerList.add(model);
                        }
                        callback.onResult(customerList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public static void fetchOwnedRating(Context context,
                                        List<Long> scope,
                                        int offset,
                                        int limit,
                                        int orderDirection,
                                        final Callback callback) {
        // Posts the scope ids with sort direction and paging, and delivers a
        // List<StatisticRankItem>.
        String url = "customer/search/owned/rating";
        JSONObject params = new JSONObject();
        JSONArray scopeArray = new JSONArray();

        for (int i = 0; i < scope.size(); i++) {
            // scope is copied into the JSONArray in order; an empty list sends "scope":[].
            scopeArray.put(scope.get(i));
        }

        try {
            params.put("scope", scopeArray);
            params.put("orderDirection", orderDirection);
            params.put("offset", offset);
            params.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient
                .ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    List<StatisticRankItem> items = new ArrayList<>();
                    // Without a body or "ratingItemList", an empty list is delivered. An element
                    // that fails to parse stops the loop, but the items gathered so far are still
                    // delivered.
                    if (jsonObject != null && jsonObject.has("ratingItemList")) {
                        try {
                            JSONArray array = jsonObject.getJSONArray("ratingItemList");

                            for (int i = 0; i < array.length(); i++) {
                                StatisticRankItem item = JsonUtils.fromJson(array.getJSONObject(i).toString(), StatisticRankItem.class);
                                items.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(items);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 获取客户数量
     */
    public static void fetchCustomerStatics(Context context,
                                            SearchCustomerCondition condition,
                                            final Callback callback) {
        // Builds the same five id arrays as searchCustomers, but without ordering or paging, and
        // delivers a List<CustomerStatusModel>.
        String url = "customer/statics";

        JSONObject params = new JSONObject();
        try {
            List<Contact> contacts = condition.getContacts();
            JSONArray array = new JSONArray();
            for (Contact contact : contacts) {
                array.put(contact.getId());
            }
            params.put("scope", array);

            List<DictItem> sources = condition.getSources();
            JSONArray sourcIds = new JSONArray();
            for (DictItem item : sources) {
                sourcIds.put(item.getId());
            }
            params.put("source", sourcIds);

            List<DictItem> categories = condition.getCategories();
            JSONArray categoryIds = new JSONArray();
            for (DictItem item : categories) {
                categoryIds.put(item.getId());
            }
            params.put("category", categoryIds);

            List<DictItem> levels = condition.getLevels();
            JSONArray levelIds = new JSONArray();
            for (DictItem item : levels) {
                levelIds.put(item.getId());
            }
            params.put("level", levelIds);

            List<DictItem> statuses = condition.getStatuses();
            JSONArray statusIds = new JSONArray();
            for (DictItem item : statuses) {
                statusIds.put(item.getId());
            }
            params.put("status", statusIds);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient.ResultCallback() {

            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String message) {
                // Success requires a body that contains "items". Anything else, including a body
                // without "items", goes to onError with the client's error string.
                if (TextUtils.isEmpty(error) && object != null && object.has("items")) {
                    List<CustomerStatusModel> models = new ArrayList<>();
                    try {
                        JSONArray items = object.getJSONArray("items");
                        for (int i = 0, len = items.length(); i < len; i++) {
                            CustomerStatusModel model = JsonUtils.fromJson(items.get(i).toString(),
                                    CustomerStatusModel.class);
                            models.add(model);
                        }
                        callback.onResult(models);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure on any element discards the whole list and reports the fixed
                        // parse-error text.
                        callback.onError("数据解析出错");
                    }
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 根据objectId获取客户
     */
    public static void getCustomerByObjectId(Context context, String objectId,
                                             final Callback callback) {
        // The object id appears both in the path and in the query map.
        String url = String.format("customer/object/%s", objectId);
        Map<String, String> param = new HashMap<>();
        param.put("objectId", objectId);
        PelvaraRestClient.getWithResultCallback(context, url, param, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (TextUtils.isEmpty(error)) {
                    // A fresh, empty CustomerModel is delivered when the body or "item" is
                    // missing, so the result is not null in those cases.
                    CustomerModel model = new CustomerModel();
                    if (result != null) {
                        JSONObject object = result.optJSONObject("item");
                        if (object != null) {
                            model = JsonUtils.fromJson(object.toString(), CustomerModel.class);
                        }

                        JSONArray operations = result.optJSONArray("operations");
                        // Operations are set only when the array has at least one element;
                        // otherwise the model keeps whatever value it was parsed with.
                        if (operations != null && operations.length() > 0) {
                            List<String> operationList = new ArrayList<>();
                            String temp;
                            for (int i = 0, len = operations.length(); i < len; i++) {
                                temp = operations.optString(i);
                                operationList.add(temp);
                            }
                            model.setOperations(operationList);
                        }
                    }
                    // Delivers a single CustomerModel.
                    callback.onResult(model);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /**
     * 获取LBS客户数据（我的）
     */
    public static void fetchNearbyCustomers(
            Context context,
            final PoiData currentPoiData,
            double distance,
            String keyword,
            String category,
            final int offset,
            final int limit,
            final Callback onSuccess) {
        // Delegates with type 0, the personal endpoint, and passes the category through.
        requestNearbyCustomers(context, currentPoiData, distance, keyword, category, offset, limit, 0,
                onSuccess);
    }

    /**
     * 获取LBS客户数据（下属）
     */
    public static void fetchNearbySubCustomers(
            Context context,
            final PoiData currentPoiData,
            double distance,
            String keyword,
            final int offset,
            final int limit,
            final Callback onSuccess) {

        // Type 1 selects the subordinate endpoint. The empty category is never sent, because
        // category is added only for type 0.
        requestNearbyCustomers(context, currentPoiData, distance, keyword, "", offset, limit, 1, onSuccess);
    }

    /**
     * @param type 0:我的   1：下属
     */
    private static void requestNearbyCustomers(
            Context context,
            PoiData currentPoiData,
            double distance,
            String keyword,
            String category,
            int offset,
            int limit,
            int type,
            final Callback onSuccess) {
        String url;

        // Any type other than 0 selects the subordinate endpoint.
        if (type == 0) {
            url = "customer/lbs/my";
        } else {
            url = "customer/lbs/sub";
        }

        // With no current position, no request is sent, and onError receives a fixed message
        // saying the location is empty.
        if (currentPoiData == null) {
            onSuccess.onError("位置信息为空");
        } else {
            // The device position is converted with gcjToBd09 and joined as "first,second" for the
            // "coordinate" key.
            double[] fix = CoordinateUtils.gcjToBd09(currentPoiData.latitude, currentPoiData.longitude);
            String coordinate = fix[0] + "," + fix[1];
            JSONObject params = new JSONObject();
            try {
                params.put("coordinate", coordinate);
                params.put("distance", distance);
                params.put("offset", offset);
                params.put("limit", limit);
                // The search keyword goes under the key "item", not "term" as in
                // checkExistingCustomers.
                params.put("item", keyword);
                if (type == 0)
                    params.put("category", category);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            PelvaraRestClient.postWithResultCallback(context, url, null, params.toString(), new PelvaraRestClient.ResultCallback() {
                @Override
                public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String message) {
                    if (TextUtils.isEmpty(error)) {
                        int total = 0;
                        // total comes from the reply's "total" key, defaults to 0, and does not
                        // depend on how many items are parsed below.
                        total = jsonObject.optInt("total");
                        List<CustomerModel> customerModels = new ArrayList<>();
                        JSONArray itemJsonArray = jsonObject.optJSONArray("items");
                        if (itemJsonArray != null && itemJsonArray.length() > 0) {
                            for (int i = 0; i < itemJsonArray.length(); i++) {
                                try {
                                    JSONObject json = itemJsonArray.getJSONObject(i);
                                    CustomerModel customerModel = JsonUtils.fromJson(json.toString(),
                                            CustomerModel.class);
                                    // Each customer gets a new PoiData even without a usable
                                    // coordinate; latitude and longitude then keep PoiData's
                                    // default values.
                                    PoiData poiData = new PoiData();
                                    String coordinate = json.optString("coordinate");
                                    String[] split = coordinate.split(",");
                                    // Same two-part rule: a value such as "a,b" is converted back
                                    // with bd09ToGcj, while a value without a comma gives one part
                                    // and skips the conversion.
                                    if (split.length == 2) {
                                        double[] fix = CoordinateUtils.bd09ToGcj(StringUtils.toDouble(split[0]),
                                                StringUtils.toDouble(split[1]));
                                        poiData.latitude = fix[0];
                                        poiData.longitude = fix[1];
                                    }
                                    if (json.has("place")) {
                                        poiData.addressDetail = json.optString("place");
                                    }
                                    customerModel.setPoiData(poiData);

                                    customerModels.add(customerModel);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    onSuccess.onError("数据解析出错");
                                }
                            }
                        }
                        // Delivers (total, customers), with total boxed as an Integer.
                        onSuccess.onResult(total, customerModels);
                    } else {
                        onSuccess.onError(error);
                    }
                }
            });
        }
    }

    public static void updateCustomerCoordinate(Context context, @NonNull final CustomerModel customer,
                                                PoiData poiData,
                                                final Callback callback) {
        String url = "customer/coordinate/update";
        // The new PoiData is stored on the customer before the request is sent, so the model
        // carries it whatever the outcome.
        customer.setPoiData(poiData);
        JSONObject params = new JSONObject();
        try {
            // customerId is always sent; the location keys follow the same rules as
            // buildCreateParams.
            params.put("customerId", customer.getId());
            // poiData
            if (AddressStore.hasLocation(poiData)) {
                AddressStore.normalizeMunicipality(poiData);
                params.put("poiProvince", poiData.province);
                params.put("poiCity", poiData.city);
                params.put("poiDistrict", poiData.district);

                double lat = poiData.latitude;
                double lng = poiData.longitude;
                String address = poiData.addressDetail;
                if (lat != 0 && lng != 0 && !TextUtils.isEmpty(address)) {
                    double[] coordinate = CoordinateUtils.gcjToBd09(lat, lng);
                    params.put("coordinate", coordinate[0] + "," + coordinate[1]);
                    params.put("place", address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // String.valueOf(params) produces the same JSON text as params.toString().
        PelvaraRestClient.postWithResultCallback(context, url, null, String.valueOf(params), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    if (callback != null) {
                        callback.onResult();
                    }
                }
            }
        });
    }

    /**
     * 获取多个地区的客户数量以及未标记的客户数量
     *
     * @param callback 返回未标记客户和地区分布
     */
    public static void fetchRegionStatistics(Context context, ArrayList<Long> scopes,
                                             @NonNull PoiData addrFilter,
                                             final Callback callback) {
        String url = "customer/lbs/region/statistics";

        JSONObject params = new JSONObject();
        try {
            // 使用选中的下属才传参scope
            if (CollectionUtils.isNotEmpty(scopes)) {
                // scope is sent only for a non-empty list; with a null or empty list, the key is
                // absent.
                JSONArray scopeArray = new JSONArray();
                for (Long scope : scopes) {
                    scopeArray.put(scope);
                }
                params.put("scope", scopeArray);
            }

            // 地区包含本级和下级
            params.put("include", true);

            // normalizeMunicipality runs on the caller's addrFilter before its parts are read.
            // Each non-empty part becomes a poi key, so a filter holding only a province sends
            // just "poiProvince".
            AddressStore.normalizeMunicipality(addrFilter);
            if (!TextUtils.isEmpty(addrFilter.province)) {
                params.put("poiProvince", addrFilter.province);
            }
            if (!TextUtils.isEmpty(addrFilter.city)) {
                params.put("poiCity", addrFilter.city);
            }
            if (!TextUtils.isEmpty(addrFilter.district)) {
                params.put("poiDistrict", addrFilter.district);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, url, null, String.valueOf(params), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject object, JSONArray array, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CustomerDistributionModel> list = new ArrayList<>();
                    // A nonzero unknownPoiTotal is put first in the list under the label "未标记".
                    // For example, 4 unmarked customers and two region entries give three models,
                    // with the unmarked one first.
                    int noneCount = object.optInt("unknownPoiTotal");
                    if (noneCount != 0) {
                        CustomerDistributionModel noneModel = new CustomerDistributionModel("未标记", noneCount);
                        list.add(noneModel);
                    }

                    JSONArray staticsArray = object.optJSONArray("statics");
                    if (staticsArray != null) {
                        // The "statics" array is parsed in one pass using a TypeToken for
                        // ArrayList<CustomerDistributionModel>.
                        List<CustomerDistributionModel> items = JsonUtils.fromJson(String.valueOf(staticsArray),
                                new TypeToken<ArrayList<CustomerDistributionModel>>() {
                                }.getType());
                        list.addAll(items);
                    }

                    // Delivers one List<CustomerDistributionModel>.
                    callback.onResult(list);
                }
            }
        });
    }

    /**
     * 指定区域的客户数据
     *
     * @param addrFilter 地区
     * @param callback   返回当前分页的客户集合
     */
    public static void fetchRegionFeed(Context context, List<Long> scopes,
                                       PoiData addrFilter, int offset, int limit,
                                       @NonNull final Callback callback) {
        // Sends the same scope and region keys as fetchRegionStatistics plus paging; the reply is
        // parsed the same way fetchCustomers parses its list.
        String url = "customer/lbs/region/feed";
        JSONObject params = new JSONObject();
        try {
            if (CollectionUtils.isNotEmpty(scopes)) {
                JSONArray scopeArray = new JSONArray();
                for (Long scope : scopes) {
                    scopeArray.put(scope);
                }
                params.put("scope", scopeArray);
            }

            // 地区包含本级和下级
            params.put("include", true);

            AddressStore.normalizeMunicipality(addrFilter);
            if (!TextUtils.isEmpty(addrFilter.province)) {
                params.put("poiProvince", addrFilter.province);
            }
            if (!TextUtils.isEmpty(addrFilter.city)) {
                params.put("poiCity", addrFilter.city);
            }
            if (!TextUtils.isEmpty(addrFilter.district)) {
                params.put("poiDistrict", addrFilter.district);
            }

            params.put("offset", offset);
            params.put("limit", limit);

        } catch (Exception e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(context, url, null, String.valueOf(params), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CustomerModel> customers = new ArrayList<CustomerModel>();
                    if (result != null) {
                        try {
                            // A missing "items" is logged, and the empty list is still delivered.
                            JSONArray array = result.getJSONArray("items");

                            Gson gson = new Gson();
                            List<CustomerModel> models = gson.fromJson(array.toString(), new TypeToken<List<CustomerModel>>() {
                            }.getType());
                            if (models != null) {
                                customers.addAll(models);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.onResult(customers);
                }
            }
        });
    }

    /**
     * 获取group模式的多个客户对象的联系人和地址
     */
    public static void fetchGroupAddresses(Context context, List<CustomerModel> customers, final Callback callback) {
        // Sends the ids of the given models and writes each returned address and contact list back
        // into those same objects. onResult carries no values, so the caller reads the updated
        // list it passed in.
        String url = "customer/feed/groups/aggr";
        JSONObject params = new JSONObject();
        JSONArray modelArray = new JSONArray();
        if (CollectionUtils.isNotEmpty(customers)) {
            for (CustomerModel model : customers) {
                modelArray.put(model.getId());
            }
        }
        // customerIds is sent as an array, empty when customers is null or empty.
        JsonUtils2.putObject(params, "customerIds", modelArray);

        PelvaraRestClient.postWithResultCallback(context, url, null, String.valueOf(params), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    JSONArray groupsJson = result.optJSONArray("items");
                    if (groupsJson != null && groupsJson.length() > 0) {
                        for (int i = 0, size = groupsJson.length(); i < size; i++) {
                            JSONObject json = (JSONObject) groupsJson.opt(i);
                            // The id is read as a long so it matches the model ids.
                            long customerId = json.optLong("id");
                            // Every returned group is compared with every model, so n groups and m
                            // models take n×m comparisons. Duplicate ids in the list all receive
                            // the same address and contacts.
                            for (CustomerModel model : customers) {
                                if (customerId == model.getId()) {
                                    // The address is overwritten even when the group has none,
                                    // because optString yields an empty string.
                                    String address = json.optString("address");
                                    model.setAddress(address);

                                    List<ContactModel> contacts = JsonUtils.fromJson(String.valueOf(json.optJSONArray("contacts")),
                                            new TypeToken<List<ContactModel>>() {
                                            }.getType());
                                    // Contacts are replaced only by a non-empty list, so an empty
                                    // or missing "contacts" array leaves the model's earlier
                                    // contacts in place.
                                    if (CollectionUtils.isNotEmpty(contacts)) {
                                        model.setContact(contacts);
                                    }
                                }
                            }
                        }
                    }
                    // Success delivers no values; the results live in the models passed in.
                    callback.onResult();
                }
            }
        });
    }

    public static void fetchSceneCustomers(Context context, int offset, int limit, final Callback callback) {
        String url = "crm/preference/scene/customer/feed/my";
        Map<String, String> params = new HashMap<>();
        // Paging is sent as string query parameters, because this GET takes a string map.
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        PelvaraRestClient.getWithResultCallback(context, url, params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray jsonArray, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                } else {
                    List<CustomerSceneModel> models = new ArrayList<>();
                    JSONArray items = result.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0, size = items.length(); i < size; i++) {
                            JSONObject item = items.optJSONObject(i);
                            // Elements that are not objects are skipped instead of failing the
                            // page.
                            if (item != null) {
                                CustomerSceneModel model = new CustomerSceneModel();
                                model.id = item.optLong("id");
                                model.name = item.optString("name");
                                model.isDefault = item.optInt("isDefault");
                                JSONObject scene = item.optJSONObject("scene");
                                if (scene != null) {
                                    // The scene's "items" object is kept as raw JSON in condition,
                                    // and it stays unset when "scene" is missing.
                                    model.condition = scene.optJSONObject("items");
                                }
                                models.add(model);
                            }
                        }
                    }
                    // Delivers one List<CustomerSceneModel>, in the order of the server's items.
                    callback.onResult(models);
                }
            }
        });
    }

}
