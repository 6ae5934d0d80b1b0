/*
 * Converts BasicDetailModel to and from a JSON object field by field, with keys named exactly like
 * the Java fields. The constructor fetches one Gson adapter for each nested, collection or array
 * type. Write and read both use those adapters for the matching fields, while plain string fields
 * go straight through JsonWriter.value and readNullableString. Write leaves out every null field
 * and read skips keys it does not know, so the two methods agree on key names, while the round
 * trip of nested values depends on the adapters Gson supplies.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BasicDetailModelTypeAdapter extends TypeAdapter<BasicDetailModel> {
    /**
     * Each adapter field serves every model field of its type. For example, userMetaListAdapter
     * handles all seven ArrayList<UserMeta> fields and longArrayAdapter handles the four Long[]
     * fields.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<CustomerModel> customerModelAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<List<EModel>> eModelListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

    @SuppressWarnings("unchecked")
    public BasicDetailModelTypeAdapter(Gson gson, TypeToken<BasicDetailModel> type) {
        // Adapters for plain classes come from TypeToken.get(Class), which is already typed, so
        // these lines need no cast.
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // newParameterizedTypeWithOwner builds a generic type such as List<CommonFileModel> at
        // runtime, so Gson returns a collection adapter tied to the right element adapter.
        // TypeToken.get(Type) returns TypeToken<?>, which is why each of these lines carries an
        // unchecked cast.
        this.commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        this.customerModelAdapter = gson.getAdapter(TypeToken.get(CustomerModel.class));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        // Gson's array adapters read and write String[] and Long[] as JSON arrays, with each Long
        // written as a JSON number.
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        this.longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        this.labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
    }

    @Override
    public void write(JsonWriter out, BasicDetailModel value) throws IOException {
        // A null model is written as a JSON null, which read turns back into null through its
        // top-level peek.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Every field follows the same guard: the key is written only when the value is non-null,
        // so no top-level key ever carries a JSON null. For example, a model with only id "7" and
        // title "Hi" writes {"id":"7","title":"Hi"}.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        // Both createdById and createdByIdInfo are written when they are set, so read restores
        // both, and BasicDetailModel's getters then prefer the info object.
        if (value.createdById != null) {
            out.name("createdById");
            out.value(value.createdById);
        }
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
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
        // The counts are held as strings, so they are written as quoted JSON strings, for example
        // "5" rather than 5.
        if (value.commentCount != null) {
            out.name("commentCount");
            out.value(value.commentCount);
        }
        if (value.likeCount != null) {
            out.name("likeCount");
            out.value(value.likeCount);
        }
        if (value.attachments != null) {
            out.name("attachments");
            this.stringArrayAdapter.write(out, value.attachments);
        }
        // Each id array is written next to its Info list. Read matches keys by name, so the order
        // of keys in the output does not matter for parsing.
        if (value.scope != null) {
            out.name("scope");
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
        // The nested customer object is written by whatever adapter Gson supplies for
        // CustomerModel.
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
            this.eModelListAdapter.write(out, value.returnFormatedContent);
        }
        if (value.tags != null) {
            out.name("tags");
            out.value(value.tags);
        }
        if (value.tagList != null) {
            out.name("tagList");
            this.labelModelListAdapter.write(out, value.tagList);
        }
        // endObject must match the beginObject above. JsonWriter throws if a name was written
        // without a value.
        out.endObject();
    }

    @Override
    public BasicDetailModel read(JsonReader in) throws IOException {
        // Only the top-level null is handled here; nested nulls are left to each field's adapter
        // or to readNullableString.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // BasicDetailModel declares no field initializers, so every field stays null unless its
        // key appears in the input.
        BasicDetailModel basicDetailModel = new BasicDetailModel();
        in.beginObject();
        // Keys may arrive in any order. If a key repeats, the later value overwrites the earlier
        // one, so {"title":"a","title":"b"} leaves title as "b".
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "id":
                    // For each string field, nextString accepts a JSON string or number, so a
                    // numeric id or count arrives as its text. An explicit JSON null under any of
                    // these keys leaves the field null.
                    basicDetailModel.id = readNullableString(in);
                    break;
                case "createdById":
                    basicDetailModel.createdById = readNullableString(in);
                    break;
                case "createdByIdInfo":
                    // Object, list and array fields go straight to their adapters with no null
                    // check here, so the adapter decides what a JSON null under one of these keys
                    // becomes.
                    basicDetailModel.createdByIdInfo = this.userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    basicDetailModel.createdAt = readNullableString(in);
                    break;
                case "title":
                    basicDetailModel.title = readNullableString(in);
                    break;
                case "content":
                    basicDetailModel.content = readNullableString(in);
                    break;
                case "type":
                    basicDetailModel.type = readNullableString(in);
                    break;
                case "commentCount":
                    basicDetailModel.commentCount = readNullableString(in);
                    break;
                case "likeCount":
                    basicDetailModel.likeCount = readNullableString(in);
                    break;
                case "attachments":
                    basicDetailModel.attachments = this.stringArrayAdapter.read(in);
                    break;
                case "scope":
                    // For a Long[] field, Gson reads each element with JsonReader.nextLong, which
                    // also accepts a quoted numeric string such as "42". A non-numeric element
                    // makes the read fail with an exception.
                    basicDetailModel.scope = this.longArrayAdapter.read(in);
                    break;
                case "scopeInfo":
                    basicDetailModel.scopeInfo = this.userMetaListAdapter.read(in);
                    break;
                case "atScope":
                    basicDetailModel.atScope = this.longArrayAdapter.read(in);
                    break;
                case "atScopeInfo":
                    basicDetailModel.atScopeInfo = this.userMetaListAdapter.read(in);
                    break;
                case "userScope":
                    basicDetailModel.userScope = this.longArrayAdapter.read(in);
                    break;
                case "atUser":
                    basicDetailModel.atUser = this.longListAdapter.read(in);
                    break;
                case "atUserInfo":
                    basicDetailModel.atUserInfo = this.userMetaListAdapter.read(in);
                    break;
                case "atGroup":
                    basicDetailModel.atGroup = this.longListAdapter.read(in);
                    break;
                case "atGroupInfo":
                    basicDetailModel.atGroupInfo = this.userMetaListAdapter.read(in);
                    break;
                case "likeList":
                    // Each element is read by whatever adapter Gson supplies for Liker.
                    basicDetailModel.likeList = this.likerListAdapter.read(in);
                    break;
                case "readReceipt":
                    basicDetailModel.readReceipt = this.stringListAdapter.read(in);
                    break;
                case "readReceiptInfo":
                    basicDetailModel.readReceiptInfo = this.userMetaListAdapter.read(in);
                    break;
                case "unreadReceipt":
                    basicDetailModel.unreadReceipt = this.stringListAdapter.read(in);
                    break;
                case "unreadReceiptInfo":
                    basicDetailModel.unreadReceiptInfo = this.userMetaListAdapter.read(in);
                    break;
                case "newAttachments":
                    // The declared type is the List interface, so Gson's collection adapter has to
                    // construct a concrete list, which is an ArrayList.
                    basicDetailModel.newAttachments = this.commonFileModelListAdapter.read(in);
                    break;
                case "reportToIds":
                    basicDetailModel.reportToIds = this.longArrayAdapter.read(in);
                    break;
                case "reportToIdsInfo":
                    basicDetailModel.reportToIdsInfo = this.userMetaListAdapter.read(in);
                    break;
                case "associateCustomer":
                    basicDetailModel.associateCustomer = this.customerModelAdapter.read(in);
                    break;
                case "customerId":
                    basicDetailModel.customerId = readNullableString(in);
                    break;
                case "elementsObject":
                    basicDetailModel.elementsObject = this.elementsObjectAdapter.read(in);
                    break;
                case "relate":
                    basicDetailModel.relate = this.relateModelAdapter.read(in);
                    break;
                case "templateId":
                    basicDetailModel.templateId = readNullableString(in);
                    break;
                case "returnFormatedContent":
                    basicDetailModel.returnFormatedContent = this.eModelListAdapter.read(in);
                    break;
                case "tags":
                    basicDetailModel.tags = readNullableString(in);
                    break;
                case "tagList":
                    basicDetailModel.tagList = this.labelModelListAdapter.read(in);
                    break;
                default:
                    // skipValue consumes the whole value of an unknown key, nested objects and
                    // arrays included, so fields added to the input later do not break parsing.
                    in.skipValue();
                    break;
            }
        }
        // endObject throws if the reader is not at the closing brace. It cannot be reached with
        // unread members, because the loop above runs until hasNext is false.
        in.endObject();
        return basicDetailModel;
    }

    /**
     * Peeking first is needed because nextString throws IllegalStateException on a null token.
     * nextString accepts strings and numbers, so {"commentCount":3} gives "3" and
     * {"commentCount":null} gives null. A boolean such as true still makes it throw.
     */
    private static String readNullableString(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
