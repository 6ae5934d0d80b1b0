/*
 * Converts ApprovalDetailModel to and from JSON by hand with Gson's streaming API, field by field,
 * instead of by reflection. The constructor asks the Gson instance once for an adapter per nested
 * type and keeps them in final fields. write and read then delegate nested values to those
 * adapters and handle strings and booleans directly. JSON keys match the model's field names, so a
 * written object reads back into the same fields. Null reference fields are left out on write and
 * JSON nulls are skipped on read, so in both directions such fields end up null.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalDetailModelTypeAdapter extends TypeAdapter<ApprovalDetailModel> {
    /**
     * Delegate adapters for the nested types, obtained in the constructor and reused for every
     * write and read; one adapter may serve several fields of the same type, e.g. userMetaAdapter
     * for ownerInfo and approverInfo, and timeValuePairListAdapter for both period lists.
     */
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<ArrayList<ApprovalOptionsModel>> approvalOptionsListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<ArrayList<TimeValuePair>> timeValuePairListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<Map<String, Object>> optionsPropertiesAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringArrayListAdapter;
    private final TypeAdapter<Map<String, List<String>>> mrMapAdapter;
    private final TypeAdapter<Meta> metaAdapter;
    private final TypeAdapter<ArrayList<History>> historyListAdapter;


    /**
     * A generic type cannot be named as a class literal, so each parameterized type is built with
     * $Gson$Types. Its adapter is fetched from gson and cast to the field's generic type, and Gson
     * may hand back an adapter it has already cached for that type.
     */
    public ApprovalDetailModelTypeAdapter(Gson gson, TypeToken<ApprovalDetailModel> typeToken) {
        // Shared by approvalListInfo and realOperatorListInfo.
        this.userMetaListAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.approvalOptionsListAdapter = (TypeAdapter<ArrayList<ApprovalOptionsModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, ApprovalOptionsModel.class)));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.timeValuePairListAdapter = (TypeAdapter<ArrayList<TimeValuePair>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, TimeValuePair.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        // Values are typed Object, so their form follows the JSON token: a JSON boolean becomes a
        // Boolean, which is what propertiesIscaserequired needs.
        this.optionsPropertiesAdapter = (TypeAdapter<Map<String, Object>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, Object.class)));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringArrayListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        // A nested parameterized type, a map from string keys to lists of strings, matching the
        // model's mrMap field.
        this.mrMapAdapter = (TypeAdapter<Map<String, List<String>>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class))));
        this.metaAdapter = gson.getAdapter(TypeToken.get(Meta.class));
        this.historyListAdapter = (TypeAdapter<ArrayList<History>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, History.class)));
    }

    @Override
    public void write(JsonWriter out, ApprovalDetailModel value) throws IOException {
        // A null model becomes a JSON null rather than an empty object.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        // Reference fields are written only when non-null; an absent key reads back as null, so
        // for this adapter's read, leaving a key out equals writing null.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }

        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }

        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }

        if (value.status != null) {
            out.name("status");
            out.value(value.status);
        }

        // Primitive booleans have no null state, so isBlocked is always written, even when false;
        // dealingMark at the end is handled the same way.
        out.name("isBlocked");
        out.value(value.isBlocked);

        if (value.owner != null) {
            out.name("owner");
            out.value(value.owner);
        }

        if (value.ownerInfo != null) {
            out.name("ownerInfo");
            userMetaAdapter.write(out, value.ownerInfo);
        }

        if (value.approver != null) {
            out.name("approver");
            out.value(value.approver);
        }

        if (value.approverList != null) {
            out.name("approverList");
            // Goes through the adapter for List<Long>, which writes a JSON array of numbers.
            longListAdapter.write(out, value.approverList);
        }

        if (value.approverInfo != null) {
            out.name("approverInfo");
            userMetaAdapter.write(out, value.approverInfo);
        }

        if (value.approvalListInfo != null) {
            out.name("approvalListInfo");
            userMetaListAdapter.write(out, value.approvalListInfo);
        }

        // The raw field is checked, not getRealOperatorList, so a null list still produces no key
        // rather than an empty array.
        if (value.realOperatorList != null) {
            out.name("realOperatorList");
            stringListAdapter.write(out, value.realOperatorList);
        }

        if (value.realOperatorListInfo != null) {
            out.name("realOperatorListInfo");
            userMetaListAdapter.write(out, value.realOperatorListInfo);
        }

        // Uses the field, not getMrMap, so a null map leaves the key out instead of writing {}.
        if (value.mrMap != null) {
            out.name("mrMap");
            mrMapAdapter.write(out, value.mrMap);
        }

        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }

        if (value.number != null) {
            out.name("number");
            out.value(value.number);
        }

        if (value.amount != null) {
            out.name("amount");
            out.value(value.amount);
        }

        if (value.startTime != null) {
            out.name("startTime");
            out.value(value.startTime);
        }

        if (value.lastUpdateTime != null) {
            out.name("lastUpdateTime");
            out.value(value.lastUpdateTime);
        }

        if (value.processId != null) {
            out.name("processId");
            out.value(value.processId);
        }

        if (value.meta != null) {
            out.name("meta");
            metaAdapter.write(out, value.meta);
        }

        if (value.process != null) {
            out.name("process");
            stringArrayListAdapter.write(out, value.process);
        }

        // The History list adapter writes entries in list order, which getCurrentApprovalNode
        // searches after a read.
        if (value.reviews != null) {
            out.name("reviews");
            historyListAdapter.write(out, value.reviews);
        }

        if (value.containFestivalPeriods != null) {
            out.name("containFestivalPeriods");
            timeValuePairListAdapter.write(out, value.containFestivalPeriods);
        }

        if (value.containRestPeriods != null) {
            out.name("containRestPeriods");
            timeValuePairListAdapter.write(out, value.containRestPeriods);
        }

        if (value.scopeList != null) {
            out.name("scopeList");
            stringArrayListAdapter.write(out, value.scopeList);
        }

        if (value.categories != null) {
            out.name("categories");
            approvalOptionsListAdapter.write(out, value.categories);
        }

        // The Object values are written according to their runtime class.
        if (value.optionsProperties != null) {
            out.name("optionsProperties");
            optionsPropertiesAdapter.write(out, value.optionsProperties);
        }

        if (value.relate != null) {
            out.name("relate");
            relateModelAdapter.write(out, value.relate);
        }

        out.name("dealingMark");
        out.value(value.dealingMark);
        out.endObject();
    }

    @Override
    public ApprovalDetailModel read(JsonReader in) throws IOException {
        // A top-level JSON null yields a null model; the token must be consumed so the reader
        // stays in step.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Starts from a default instance, with reference fields null and both booleans false, so
        // any key missing from the JSON keeps that value.
        ApprovalDetailModel instance = new ApprovalDetailModel();
        in.beginObject();

        // Keys may arrive in any order; a repeated key is read again and the later value replaces
        // the earlier one, e.g. two "id" entries leave the second.
        while (in.hasNext()) {
            String name = in.nextName();
            // Without this check, nextString and nextBoolean would throw on a null token, and the
            // delegate adapters would be handed it too.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id": {
                    // nextString also accepts a JSON number and returns its text; a JSON null in
                    // any field is consumed above and leaves the field at its default.
                    instance.id = in.nextString();
                    break;
                }

                case "name": {
                    instance.name = in.nextString();
                    break;
                }

                case "type": {
                    instance.type = in.nextString();
                    break;
                }

                case "status": {
                    instance.status = in.nextString();
                    break;
                }

                case "isBlocked": {
                    // Booleans must be real JSON booleans; a string here throws.
                    instance.isBlocked = in.nextBoolean();
                    break;
                }

                case "owner": {
                    instance.owner = in.nextString();
                    break;
                }

                case "ownerInfo": {
                    // Nested objects go through the same adapters used on write, so both
                    // directions agree on their shape.
                    instance.ownerInfo = userMetaAdapter.read(in);
                    break;
                }

                case "approver": {
                    instance.approver = in.nextString();
                    break;
                }

                case "approverList": {
                    instance.approverList = longListAdapter.read(in);
                    break;
                }

                case "approverInfo": {
                    instance.approverInfo = userMetaAdapter.read(in);
                    break;
                }

                case "approvalListInfo": {
                    instance.approvalListInfo = userMetaListAdapter.read(in);
                    break;
                }

                case "realOperatorList": {
                    instance.realOperatorList = stringListAdapter.read(in);
                    break;
                }

                case "realOperatorListInfo": {
                    instance.realOperatorListInfo = userMetaListAdapter.read(in);
                    break;
                }

                case "mrMap": {
                    instance.mrMap = mrMapAdapter.read(in);
                    break;
                }

                case "title": {
                    instance.title = in.nextString();
                    break;
                }

                case "number": {
                    instance.number = in.nextString();
                    break;
                }

                case "amount": {
                    // An amount sent as the number 12.50 is stored as the text "12.50"; no numeric
                    // parsing happens here.
                    instance.amount = in.nextString();
                    break;
                }

                case "startTime": {
                    instance.startTime = in.nextString();
                    break;
                }

                case "lastUpdateTime": {
                    instance.lastUpdateTime = in.nextString();
                    break;
                }

                case "processId": {
                    instance.processId = in.nextString();
                    break;
                }

                case "meta": {
                    instance.meta = metaAdapter.read(in);
                    break;
                }

                case "process": {
                    instance.process = stringArrayListAdapter.read(in);
                    break;
                }

                case "reviews": {
                    instance.reviews = historyListAdapter.read(in);
                    break;
                }

                case "containFestivalPeriods": {
                    instance.containFestivalPeriods = timeValuePairListAdapter.read(in);
                    break;
                }

                case "containRestPeriods": {
                    instance.containRestPeriods = timeValuePairListAdapter.read(in);
                    break;
                }

                case "scopeList": {
                    instance.scopeList = stringArrayListAdapter.read(in);
                    break;
                }

                case "categories": {
                    // The first entry's name becomes the model's title in getTitle.
                    instance.categories = approvalOptionsListAdapter.read(in);
                    break;
                }

                case "optionsProperties": {
                    instance.optionsProperties = optionsPropertiesAdapter.read(in);
                    break;
                }

                case "relate": {
                    instance.relate = relateModelAdapter.read(in);
                    break;
                }

                case "dealingMark": {
                    instance.dealingMark = in.nextBoolean();
                    break;
                }

                default: {
                    // Keys with no matching field are skipped together with their whole value,
                    // nested objects and arrays included, so extra JSON keys do not break parsing.
                    in.skipValue();
                    break;
                }
            }
        }
        // Consumes the closing brace, leaving the caller's reader just past this object.
        in.endObject();
        return instance;
    }
}
