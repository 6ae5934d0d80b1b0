/*
 * Converts OutdoorDetail objects to and from JSON by hand with Gson's streaming JsonWriter and
 * JsonReader, naming each field explicitly. The constructor asks the supplied Gson for an adapter
 * for each nested or collection type and keeps it in a final field, so write and read hand nested
 * values to whatever adapters that Gson instance holds. write emits reference fields only when
 * they are non-null and always emits the primitive ones. read accepts keys in any order, treats an
 * explicit null like an absent key and skips unknown keys. write produces, and read consumes,
 * exactly one JSON value: an object or null.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OutdoorDetailTypeAdapter extends TypeAdapter<OutdoorDetail> {
    /**
     * These adapters are resolved once, in the constructor, and reused on every write and read
     * call. The final fields are the adapter's only state, and nothing changes them after
     * construction.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<CustomerModel> customerModelAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<List<EModel>> emodelListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

    /**
     * Calls gson.getAdapter for all fourteen nested types up front, so any failure to obtain an
     * adapter surfaces at construction rather than partway through a stream. Adapters registered
     * on this Gson instance therefore also apply to the nested values.
     */
    public OutdoorDetailTypeAdapter(Gson gson, TypeToken<OutdoorDetail> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Generic types such as List<CommonFileModel> have no class literal, so the
        // ParameterizedType is built at runtime with a null owner. The cast to the matching
        // TypeToken is unchecked but agrees with the type arguments passed, and each List or
        // ArrayList adapter below is built the same way.
        this.commonFileModelListAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.likerListAdapter = gson.getAdapter((TypeToken<ArrayList<BasicDetailModel.Liker>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        this.customerModelAdapter = gson.getAdapter(TypeToken.get(CustomerModel.class));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringListAdapter = gson.getAdapter((TypeToken<ArrayList<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.emodelListAdapter = gson.getAdapter((TypeToken<List<EModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        // Long.TYPE is the primitive long class, so this fetches the adapter this Gson instance
        // uses for long values, which follows its long serialization policy; startAt and endAt are
        // written through it.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        this.longListAdapter = gson.getAdapter((TypeToken<ArrayList<Long>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.userMetaListAdapter = gson.getAdapter((TypeToken<ArrayList<UserMeta>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        this.labelModelListAdapter = gson.getAdapter((TypeToken<List<LabelModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
    }

    /**
     * Writes members in the fixed order in which they are tested here. JSON object members are
     * unordered, and read matches them by name, so read does not depend on this order.
     */
    public void write(JsonWriter out, OutdoorDetail value) throws IOException {
        // A null OutdoorDetail becomes the JSON literal null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Each reference field is written only when it is non-null, so a null field produces no
        // key at all, even if the writer serializes nulls. read then leaves that field at its
        // constructed default.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.createdById != null) {
            out.name("createdById");
            out.value(value.createdById);
        }
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            // Nested objects go through the adapter obtained in the constructor, which writes the
            // whole sub-object or array as the value of the name just emitted.
            this.userMetaAdapter.write(out, value.createdByIdInfo);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        if (value.commentCount != null) {
            out.name("commentCount");
            out.value(value.commentCount);
        }
        if (value.likeCount != null) {
            out.name("likeCount");
            out.value(value.likeCount);
        }
        // attachments and newAttachments are written independently with different adapters;
        // nothing here keeps them consistent.
        if (value.attachments != null) {
            out.name("attachments");
            this.stringArrayAdapter.write(out, value.attachments);
        }
        if (value.scope != null) {
            out.name("scope");
            // scope, atScope, userScope and reportToIds use the Long[] adapter, while atUser and
            // atGroup use the ArrayList<Long> one. Both write a JSON array whose elements go
            // through the Gson instance's Long handling, so the difference lies only in the Java
            // field types.
            this.longArrayAdapter.write(out, value.scope);
        }
        if (value.scopeInfo != null) {
            out.name("scopeInfo");
            this.userMetaListAdapter.write(out, value.scopeInfo);
        }
        if (value.atScope != null) {
            out.name("atScope");
            this.longArrayAdapter.write(out, value.atScope);
        }
        if (value.atScopeInfo != null) {
            out.name("atScopeInfo");
            this.userMetaListAdapter.write(out, value.atScopeInfo);
        }
        if (value.userScope != null) {
            out.name("userScope");
            this.longArrayAdapter.write(out, value.userScope);
        }
        if (value.atUser != null) {
            out.name("atUser");
            this.longListAdapter.write(out, value.atUser);
        }
        if (value.atUserInfo != null) {
            out.name("atUserInfo");
            this.userMetaListAdapter.write(out, value.atUserInfo);
        }
        if (value.atGroup != null) {
            out.name("atGroup");
            this.longListAdapter.write(out, value.atGroup);
        }
        if (value.atGroupInfo != null) {
            out.name("atGroupInfo");
            this.userMetaListAdapter.write(out, value.atGroupInfo);
        }
        if (value.likeList != null) {
            out.name("likeList");
            this.likerListAdapter.write(out, value.likeList);
        }
        if (value.readReceipt != null) {
            out.name("readReceipt");
            this.stringListAdapter.write(out, value.readReceipt);
        }
        if (value.readReceiptInfo != null) {
            out.name("readReceiptInfo");
            this.userMetaListAdapter.write(out, value.readReceiptInfo);
        }
        if (value.unreadReceipt != null) {
            out.name("unreadReceipt");
            this.stringListAdapter.write(out, value.unreadReceipt);
        }
        if (value.unreadReceiptInfo != null) {
            out.name("unreadReceiptInfo");
            this.userMetaListAdapter.write(out, value.unreadReceiptInfo);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            this.commonFileModelListAdapter.write(out, value.newAttachments);
        }
        if (value.reportToIds != null) {
            out.name("reportToIds");
            this.longArrayAdapter.write(out, value.reportToIds);
        }
        if (value.reportToIdsInfo != null) {
            out.name("reportToIdsInfo");
            this.userMetaListAdapter.write(out, value.reportToIdsInfo);
        }
        if (value.associateCustomer != null) {
            out.name("associateCustomer");
            this.customerModelAdapter.write(out, value.associateCustomer);
        }
        if (value.customerId != null) {
            out.name("customerId");
            out.value(value.customerId);
        }
        if (value.elementsObject != null) {
            out.name("elementsObject");
            this.elementsObjectAdapter.write(out, value.elementsObject);
        }
        if (value.relate != null) {
            out.name("relate");
            this.relateModelAdapter.write(out, value.relate);
        }
        if (value.templateId != null) {
            out.name("templateId");
            out.value(value.templateId);
        }
        if (value.returnFormatedContent != null) {
            out.name("returnFormatedContent");
            this.emodelListAdapter.write(out, value.returnFormatedContent);
        }
        // tags is written as a single string and tagList through the LabelModel list adapter;
        // nothing here keeps the two in step.
        if (value.tags != null) {
            out.name("tags");
            out.value(value.tags);
        }
        if (value.tagList != null) {
            out.name("tagList");
            this.labelModelListAdapter.write(out, value.tagList);
        }
        if (value.coordinate != null) {
            out.name("coordinate");
            out.value(value.coordinate);
        }
        if (value.poi != null) {
            out.name("poi");
            out.value(value.poi);
        }
        if (value.place != null) {
            out.name("place");
            out.value(value.place);
        }
        if (value.customer != null) {
            out.name("customer");
            out.value(value.customer);
        }
        if (value.mapServiceVendor != null) {
            out.name("mapServiceVendor");
            out.value(value.mapServiceVendor);
        }
        // The primitive fields rootStatus, startAt, endAt, leaveException, deviceAvailable and
        // outdoorType have no null check, so they always appear in the output with whatever value
        // the object holds.
        out.name("rootStatus");
        // Casting to long calls JsonWriter.value(long) directly, which bypasses the Gson long
        // adapter, so the value is always a bare JSON number.
        out.value((long) value.rootStatus);
        out.name("startAt");
        // Unlike rootStatus, startAt is boxed and passed to the long adapter, so a Gson set to
        // LongSerializationPolicy.STRING writes it as a quoted string. read's nextLong accepts
        // both forms.
        this.longAdapter.write(out, Long.valueOf(value.startAt));
        out.name("endAt");
        this.longAdapter.write(out, Long.valueOf(value.endAt));
        if (value.startToEnd != null) {
            out.name("startToEnd");
            out.value(value.startToEnd);
        }
        if (value.uuid != null) {
            out.name("uuid");
            out.value(value.uuid);
        }
        if (value.leavePlace != null) {
            out.name("leavePlace");
            out.value(value.leavePlace);
        }
        if (value.leaveCoordinate != null) {
            out.name("leaveCoordinate");
            out.value(value.leaveCoordinate);
        }
        out.name("leaveException");
        out.value((long) value.leaveException);
        if (value.leaveExceptionDistance != null) {
            out.name("leaveExceptionDistance");
            out.value(value.leaveExceptionDistance);
        }
        out.name("deviceAvailable");
        // Always written as a bare JSON boolean, which is the only form the strict nextBoolean in
        // read accepts.
        out.value(value.deviceAvailable);
        out.name("outdoorType");
        out.value((long) value.outdoorType);
        out.endObject();
    }

    /**
     * Builds a fresh OutdoorDetail and fills it key by key as names arrive; keys absent from the
     * JSON keep the values the no-arg constructor gave them. A value with the wrong token type
     * makes the JsonReader call throw, and the partly filled object is discarded.
     */
    public OutdoorDetail read(JsonReader in) throws IOException {
        // Handling a top-level null lets this adapter serve nullable fields and list elements, and
        // mirrors what write produces for a null input.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        OutdoorDetail outdoorDetail = new OutdoorDetail();
        in.beginObject();
        // A key that occurs twice is assigned on each occurrence, so the last value wins:
        // {"title":"a","title":"b"} yields title "b".
        while (in.hasNext()) {
            String name = in.nextName();
            // Because a null is skipped rather than assigned, it does not reset a value set
            // earlier in the same object: {"title":"a","title":null} leaves title "a".
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    // nextString also accepts a JSON number and returns its text. An explicit JSON
                    // null in any field is consumed above and leaves the field at its default.
                    outdoorDetail.id = in.nextString();
                    break;
                case "createdById":
                    outdoorDetail.createdById = in.nextString();
                    break;
                case "createdByIdInfo":
                    // The nested adapter consumes the entire sub-object, including any deeper
                    // nesting, and leaves the reader positioned at the next name.
                    outdoorDetail.createdByIdInfo = this.userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    outdoorDetail.createdAt = in.nextString();
                    break;
                case "title":
                    outdoorDetail.title = in.nextString();
                    break;
                case "content":
                    outdoorDetail.content = in.nextString();
                    break;
                case "type":
                    outdoorDetail.type = in.nextString();
                    break;
                case "commentCount":
                    outdoorDetail.commentCount = in.nextString();
                    break;
                case "likeCount":
                    outdoorDetail.likeCount = in.nextString();
                    break;
                case "attachments":
                    // Arrays and lists come back as new instances from the adapter and replace the
                    // field outright; they are never merged into an existing value.
                    outdoorDetail.attachments = this.stringArrayAdapter.read(in);
                    break;
                case "scope":
                    outdoorDetail.scope = this.longArrayAdapter.read(in);
                    break;
                case "scopeInfo":
                    outdoorDetail.scopeInfo = this.userMetaListAdapter.read(in);
                    break;
                case "atScope":
                    outdoorDetail.atScope = this.longArrayAdapter.read(in);
                    break;
                case "atScopeInfo":
                    outdoorDetail.atScopeInfo = this.userMetaListAdapter.read(in);
                    break;
                case "userScope":
                    outdoorDetail.userScope = this.longArrayAdapter.read(in);
                    break;
                case "atUser":
                    outdoorDetail.atUser = this.longListAdapter.read(in);
                    break;
                case "atUserInfo":
                    outdoorDetail.atUserInfo = this.userMetaListAdapter.read(in);
                    break;
                case "atGroup":
                    outdoorDetail.atGroup = this.longListAdapter.read(in);
                    break;
                case "atGroupInfo":
                    outdoorDetail.atGroupInfo = this.userMetaListAdapter.read(in);
                    break;
                case "likeList":
                    outdoorDetail.likeList = this.likerListAdapter.read(in);
                    break;
                case "readReceipt":
                    outdoorDetail.readReceipt = this.stringListAdapter.read(in);
                    break;
                case "readReceiptInfo":
                    outdoorDetail.readReceiptInfo = this.userMetaListAdapter.read(in);
                    break;
                case "unreadReceipt":
                    outdoorDetail.unreadReceipt = this.stringListAdapter.read(in);
                    break;
                case "unreadReceiptInfo":
                    outdoorDetail.unreadReceiptInfo = this.userMetaListAdapter.read(in);
                    break;
                case "newAttachments":
                    outdoorDetail.newAttachments = this.commonFileModelListAdapter.read(in);
                    break;
                case "reportToIds":
                    outdoorDetail.reportToIds = this.longArrayAdapter.read(in);
                    break;
                case "reportToIdsInfo":
                    outdoorDetail.reportToIdsInfo = this.userMetaListAdapter.read(in);
                    break;
                case "associateCustomer":
                    outdoorDetail.associateCustomer = this.customerModelAdapter.read(in);
                    break;
                case "customerId":
                    outdoorDetail.customerId = in.nextString();
                    break;
                case "elementsObject":
                    outdoorDetail.elementsObject = this.elementsObjectAdapter.read(in);
                    break;
                case "relate":
                    outdoorDetail.relate = this.relateModelAdapter.read(in);
                    break;
                case "templateId":
                    outdoorDetail.templateId = in.nextString();
                    break;
                case "returnFormatedContent":
                    outdoorDetail.returnFormatedContent = this.emodelListAdapter.read(in);
                    break;
                case "tags":
                    outdoorDetail.tags = in.nextString();
                    break;
                case "tagList":
                    outdoorDetail.tagList = this.labelModelListAdapter.read(in);
                    break;
                case "coordinate":
                    outdoorDetail.coordinate = in.nextString();
                    break;
                case "poi":
                    outdoorDetail.poi = in.nextString();
                    break;
                case "place":
                    outdoorDetail.place = in.nextString();
                    break;
                case "customer":
                    outdoorDetail.customer = in.nextString();
                    break;
                case "mapServiceVendor":
                    outdoorDetail.mapServiceVendor = in.nextString();
                    break;
                case "rootStatus":
                    // nextLong throws on a non-integer value. A fractional number such as
                    // 1.5 throws NumberFormatException. The int cast keeps only the low 32 bits,
                    // so 4294967297 becomes 1.
                    outdoorDetail.rootStatus = (int) in.nextLong();
                    break;
                case "startAt":
                    // startAt and endAt keep the full long range with no narrowing. nextLong also
                    // parses a quoted numeric string, so "1500" yields 1500, which matches what
                    // the STRING long policy writes.
                    outdoorDetail.startAt = in.nextLong();
                    break;
                case "endAt":
                    outdoorDetail.endAt = in.nextLong();
                    break;
                case "startToEnd":
                    outdoorDetail.startToEnd = in.nextString();
                    break;
                case "uuid":
                    outdoorDetail.uuid = in.nextString();
                    break;
                case "leavePlace":
                    outdoorDetail.leavePlace = in.nextString();
                    break;
                case "leaveCoordinate":
                    outdoorDetail.leaveCoordinate = in.nextString();
                    break;
                case "leaveException":
                    // Narrowed to int in the same way as rootStatus, as is outdoorType below.
                    outdoorDetail.leaveException = (int) in.nextLong();
                    break;
                case "leaveExceptionDistance":
                    outdoorDetail.leaveExceptionDistance = in.nextString();
                    break;
                case "deviceAvailable":
                    // nextBoolean accepts only true or false tokens; a number or a quoted "true"
                    // throws IllegalStateException.
                    outdoorDetail.deviceAvailable = in.nextBoolean();
                    break;
                case "outdoorType":
                    outdoorDetail.outdoorType = (int) in.nextLong();
                    break;
                default:
                    // skipValue also steps over a whole nested object or array, so extra keys in
                    // the input do not break parsing.
                    in.skipValue();
                    break;
            }
        }
        // The loop above exits only when hasNext is false, so this call always finds the object's
        // closing brace.
        in.endObject();
        return outdoorDetail;
    }
}
