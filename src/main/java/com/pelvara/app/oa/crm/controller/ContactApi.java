/*
 * Static wrappers for the CRM contact REST calls: filtering a user's contacts, creating and
 * updating a contact, fetching its detail, importing phone contacts, paging a customer's contact
 * feed and fetching pre-create form data. Each network method builds a JSON body or a query map,
 * sends it through PelvaraRestClient with an asynchronous ResultCallback, and reports back through
 * the shared ContactCallback. The varargs onResult of that callback carries different values per
 * method: a list, an id, nothing, or several values in a fixed order. toContactJson is the
 * serializer shared by create and update. Some methods tolerate a null callback; those marked
 * @NonNull call it without checking.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.PhoneContact;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.lib.sdk.json.GsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers never instantiate this class.
 */
public class ContactApi {

    //过滤
    public static void filterMyContacts(Context context, FilterQuery query, String name, int offset, int limit, final ContactCallback callback) {
        // Starts from the filter conditions that CrmFilters serializes, then adds the type name
        // and the paging window; offset and limit are sent as given.
        JSONObject params = CrmFilters.toJson(query);
        JsonUtils2.putObject(params, "type", name);
        JsonUtils2.putInt(params, "offset", offset);
        JsonUtils2.putInt(params, "limit", limit);
        // The filter goes as the JSON request body; the query-parameter map is null.
        PelvaraRestClient.postWithResultCallback(context, "contact/filter/my", null, String.valueOf(params), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                // A non-null errMsg means failure; with a null callback, results and errors are
                // both dropped.
                if (errMsg != null) {
                    if (callback != null) {
                        callback.onError(errMsg);
                    }
                } else {
                    List<ContactModel> resultList = new ArrayList<ContactModel>();
                    try {
                        // If "items" is missing, getJSONArray throws a JSONException that is
                        // caught here, so the callback still receives an empty list rather than an
                        // error.
                        List<ContactModel> tmpList = GsonUtils.fromJsonString(response.getJSONArray("items").toString(), new TypeToken<List<ContactModel>>() {
                        }.getType());
                        if (tmpList != null) {
                            resultList.addAll(tmpList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        // onResult gets a single argument, the never-null List<ContactModel>.
                        callback.onResult(resultList);
                    }
                }
            }
        });
    }

    /**
     * 创建联系人
     */
    public static void createContact(Context context, ContactModel contactModel, final ContactCallback callback) {
        // The body comes from toContactJson, the same serializer updateContact uses.
        PelvaraRestClient.postWithResultCallback(context, "contact/create", null, toContactJson(contactModel).toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (errMsg != null) {
                    if (callback != null) {
                        callback.onError(errMsg);
                    }
                } else {
                    // The server returns the new contact's id in "data"; when that is missing or
                    // not numeric, 0 is passed on.
                    long contactId = response.optLong("data", 0L);
                    if (callback != null) {
                        // onResult receives that long as its only argument.
                        callback.onResult(contactId);
                    }
                }
            }
        });
    }

    /**
     * 更新  联系人
     */
    public static void updateContact(Context context, ContactModel contactModel, final @NonNull ContactCallback callback) {
        // The body carries no id; the contact is identified only by the path below.
        JSONObject params = toContactJson(contactModel);


        // The id is formatted into the path, e.g. id 42 gives "contact/42/update".
        PelvaraRestClient.postWithResultCallback(context, String.format("contact/%s/update", contactModel.getId()), null,
                params.toString(),
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                        // Success is tested with isEmpty, so an empty error string also counts as
                        // success; onResult is then called with no arguments.
                        if (TextUtils.isEmpty(errMsg)) {
                            callback.onResult();
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * Serializes a ContactModel into the create/update body: plain contact fields, then the custom
     * fields wrapped as customValueList.customValueItemList. A JSONException stops the filling and
     * is only logged, so the object returned may be partial.
     */
    public static JSONObject toContactJson(ContactModel contactModel) {
        JSONObject params = new JSONObject();
        try {
            // Both 0 and -1 mean no linked customer, so the key is omitted rather than sent.
            if (contactModel.getCustomerId() != 0L && contactModel.getCustomerId() != -1L) {
                params.put("customerId", contactModel.getCustomerId());
            }
            // With org.json, putting a null value removes the key, so a null getter result leaves
            // that field out of the body.
            params.put("name", contactModel.getName());
            params.put("phone", contactModel.getPhone());
            params.put("title", contactModel.getTitle());
            params.put("email", contactModel.getEmail());
            params.put("description", contactModel.getDescription());
            params.put("department", contactModel.getDepartment());
            params.put("address", contactModel.getAddress());
            params.put("card", contactModel.getCard());

            ArrayList<CrmCustomFieldModel> crmCustomFieldModels = contactModel.getCrmCustomFieldModels();
            // The array is always added, even with no custom fields, so the body always holds
            // customValueList with a possibly empty item list.
            JSONArray jsonArray = new JSONArray();
            if (crmCustomFieldModels != null) {
                for (CrmCustomFieldModel field : crmCustomFieldModels) {
                    JSONObject object = new JSONObject();
                    int type = field.type;
                    // types 1, 4 and 7 send their raw value; all others send the selected option ids
                    if (type != 1 && type != 4 && type != 7) {
                        object.put("id", field.id);
                        object.put("type", field.type);
                        List<DictItem> selectedItemList = field.optionList.selectedItemList;
                        // When nothing is selected, the entry still carries id and type but has no
                        // "value" key.
                        if (selectedItemList != null && selectedItemList.size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (DictItem item : selectedItemList) {
                                // The selected option ids are joined with commas, e.g. ids 3 and 5
                                // give "3,5," before the trailing comma is removed to leave "3,5".
                                stringBuilder.append(item.getId()).append(",");
                            }
                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);//, 数组尾部去除,
                            object.put("value", stringBuilder.toString());
                        }
                    } else {
                        object.put("id", field.id);
                        object.put("type", field.type);
                        // These types send the field's own value unchanged.
                        object.put("value", field.value);
                    }
                    jsonArray.put(object);
                }
            }
            JSONObject customValueList = new JSONObject();
            customValueList.put("customValueItemList", jsonArray);
            params.put("customValueList", customValueList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Fetches a contact's detail; onResult gets three arguments in this order: the operations
     * list, the ContactModel, and the field-rule list.
     */
    public static void getContactDetail(Context context, long contactId, final @NonNull ContactCallback callback) {
        // This path uses the "crm/" prefix, e.g. id 7 gives "crm/contact/7/view".
        PelvaraRestClient.getWithResultCallback(context, String.format("crm/contact/%s/view", contactId), null,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                        if (TextUtils.isEmpty(errMsg)) {
                            List<String> operations = new ArrayList<String>();
                            ContactModel contactModel = null;
                            ArrayList<FieldRule> fieldRules = new ArrayList<>();
                            try {

                                // The permitted operations are copied as strings and kept even
                                // when the model is not parsed.
                                JSONArray operations1 = response.optJSONArray("operations");
                                if (operations1 != null && operations1.length() > 0) {
                                    int length = operations1.length();
                                    for (int i = 0; i < length; i++) {
                                        operations.add(operations1.optString(i));
                                    }
                                }

                                JSONObject jsonObject = response.optJSONObject("item");
                                // Without CONTACT_ACCESS the model stays null and the rules stay
                                // empty, but onResult is still called with the operations.
                                if (operations.contains("CONTACT_ACCESS")) {
                                    contactModel = GsonUtils.fromJsonString(String.valueOf(jsonObject), ContactModel.class);
                                    if (contactModel != null) {
                                        contactModel.setOperations(operations);
                                        // Both the field list and the field values are read as
                                        // strings and handed to CustomFieldViewBuilder to build
                                        // the model's custom fields.
                                        String customFieldList = jsonObject.optString("customFieldList");
                                        String customField = jsonObject.optString("customField");
                                        contactModel.setCrmCustomFieldModels(CustomFieldViewBuilder.parseCustomFields(customFieldList, customField));
                                    }

                                    JSONObject fieldRule = response.optJSONObject("fieldRule");
                                    if (fieldRule != null) {
                                        // If "items" is absent, String.valueOf turns the null
                                        // array into the text "null" before parsing.
                                        String items = String.valueOf(fieldRule.optJSONArray("items"));
                                        fieldRules = CustomFieldViewBuilder.parseFieldRules(items);
                                    }
                                }
                                // Any exception in parsing skips this call and is reported
                                // through onError instead.
                                callback.onResult(operations, contactModel, fieldRules);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The caller gets a fixed parse-error message; the exception
                                // itself is only printed.
                                callback.onError("数据解析出错");
                            }
                        } else {
                            callback.onError(errMsg);
                        }
                    }
                });
    }

    /**
     * 导入
     */
    public static void importContacts(Context context, List<PhoneContact> contacts, final @NonNull ContactCallback callback) {
        // A null list is treated as empty, so an empty "items" array is still posted.
        if (contacts == null) {
            contacts = Collections.emptyList();
        }
        JSONObject params = new JSONObject();
        JSONArray itemValues = new JSONArray();
        try {
            for (PhoneContact phoneContact : contacts) {
                // Each PhoneContact supplies its own JSON form; a JSONException stops the loop,
                // and the items gathered so far are not attached to the body.
                itemValues.put(phoneContact.toJsonObject());
            }
            params.put("items", itemValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, "contact/import", null, params.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray jsonArray, String msg) {
                if (TextUtils.isEmpty(errMsg)) {
                    // The list is filled only when the response array is non-empty; an empty
                    // success reports an empty list.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < length; i++) {
                            try {
                                // Each element is read as a string; one that throws is logged and
                                // skipped, so the list can be shorter than the array.
                                list.add(jsonArray.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback.onResult(list);
                    } else {
                        callback.onResult(new ArrayList<String>());
                    }
                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }

    /**
     * Pages the contacts of one customer; onResult gets the contact list first, then the
     * operations list.
     */
    public static void getCustomerContactFeed(final Context context, String customerId, int offset, int limit, final ContactCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        // customerId is sent both as a query parameter and in the path below.
        params.put("customerId", customerId);
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        PelvaraRestClient.getWithResultCallback(context, String.format("contact/feed/customer/%s", customerId), params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject response, JSONArray array, String msg) {


                if (TextUtils.isEmpty(errMsg)) {


                    List<ContactModel> resultList = new ArrayList<ContactModel>();
                    List<String> ops = new ArrayList<>();

                    // The operations are optional; if they are missing, an empty list is passed.
                    JSONArray jsonArray = response.optJSONArray("operations");
                    if (jsonArray != null) {
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            ops.add(jsonArray.optString(i));
                        }
                    }

                    try {
                        // A missing "items" array gives an empty list rather than an error.
                        JSONArray items = response.optJSONArray("items");
                        if (items != null) {
                            List<ContactModel> tmpList = GsonUtils.fromJsonString(items.toString(), new TypeToken<List<ContactModel>>() {
                            }.getType());
                            if (tmpList != null) {
                                resultList.addAll(tmpList);
                            }
                        }

                        // Called inside the try, so a parse failure is reported through onError
                        // instead.
                        callback.onResult(resultList, ops);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Gson or cast failures end here with a fixed message instead of a result.
                        callback.onError("数据解析出错");
                    }


                } else {
                    callback.onError(errMsg);
                }
            }
        });
    }


    /**
     * Asks whether a contact may be created and, if so, returns the custom-field view and the
     * field rules as two strings to onResult.
     */
    public static void getPreCreateInfo(Context context, long parentId, final @NonNull ContactCallback callback) {

        Map<String, String> params = new HashMap<>();
        // A parentId of 0 means no customer, so the parameter is left out of the query.
        if (parentId != 0L) {
            params.put("customerId", String.valueOf(parentId));
        }

        PelvaraRestClient.getWithResultCallback(context, "crm/contact/create/pre", params, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject result, JSONArray jsonArray, String msg) {
                // Here any non-null errMsg, even an empty one, takes the error path.
                if (errMsg != null) {
                    callback.onError(errMsg);
                } else {
                    // A missing or zero "isCreate" means creation is refused, and the server's
                    // "message" is passed to onError (empty if absent).
                    boolean isCreate = result.optInt("isCreate", 0) != 0;
                    if (isCreate) {
                        String view = result.optString("customFieldView");
                        JSONObject fieldRule = result.optJSONObject("fieldRule");
                        // Stays empty when the response has no fieldRule object, so onResult
                        // always gets two strings.
                        String items = "";
                        if (null != fieldRule) {
                            items = fieldRule.optString("items");
                        }
                        callback.onResult(view, items);
                    } else {
                        callback.onError(result.optString("message"));
                    }
                }
            }
        });
    }


    /**
     * The single callback type used by every network method; callers must cast onResult's
     * arguments by position, as each method documents.
     */
    public interface ContactCallback {
        void onResult(Object... params);

        void onError(String errMsg);
    }
}
