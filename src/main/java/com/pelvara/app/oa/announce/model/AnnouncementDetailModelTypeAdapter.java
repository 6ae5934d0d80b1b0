/*
 * Converts AnnouncementDetailModel to and from JSON, field by field, with Gson's streaming reader
 * and writer. The constructor resolves one Gson adapter for each nested, list or array type. write
 * and read share those adapters for every non-scalar field, while scalar fields go straight
 * through JsonWriter.value and JsonReader.nextString. write emits each non-null field in a fixed
 * order and always adds contentType. read takes the keys of one object in any order, assigns each
 * known key to its field and skips the others. Apart from contentType and publicPeriodUntil, the
 * fields are inherited through BasicDetailModel.
 */
package com.pelvara.app.oa.announce.model;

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
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理富文本信息
 */
public class AnnouncementDetailModelTypeAdapter extends TypeAdapter<AnnouncementDetailModel> {
    /**
     * Each adapter comes from the Gson given to the constructor, so it behaves as that instance
     * does for its type, including adapters registered on it. They are looked up once here, not on
     * every call.
     */
    private final TypeAdapter<RelateModel> relateAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<CustomerModel> customerAdapter;
    private final TypeAdapter<List<EModel>> eModelListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    /**
     * Serves both readReceipt and unreadReceipt.
     */
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    /**
     * Shared by scope, atScope, userScope and reportToIds, which are all Long arrays.
     */
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<Long> longAdapter;
    /**
     * Shared by atUser and atGroup, which are ArrayLists of Long rather than arrays.
     */
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    /**
     * Shared by the seven UserMeta list fields: scopeInfo, atScopeInfo, atUserInfo, atGroupInfo,
     * readReceiptInfo, unreadReceiptInfo and reportToIdsInfo.
     */
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

    /**
     * The casts are unchecked because TypeToken.get on a plain Type yields a wildcard adapter.
     * Each cast is sound only while the raw class and element class of the built type match the
     * field it serves.
     */
    @SuppressWarnings("unchecked")
    public AnnouncementDetailModelTypeAdapter(Gson gson, TypeToken<AnnouncementDetailModel> type) {

        // Reused as scratch space for each generic type built below.
        ParameterizedType parameterizedType;
        relateAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Builds List<CommonFileModel> with no owner type, so Gson returns its collection adapter
        // with the CommonFileModel element adapter inside. The raw class, List or ArrayList,
        // follows each target field's declared type, because read assigns the result to that field
        // directly.
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class);
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get(parameterizedType));
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class);
        likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get(parameterizedType));
        customerAdapter = gson.getAdapter(TypeToken.get(CustomerModel.class));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class);
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get(parameterizedType));
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class);
        eModelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get(parameterizedType));
        // Array types need no ParameterizedType, since their Class objects already carry the
        // element type.
        stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        longAdapter = gson.getAdapter(TypeToken.get(Long.class));
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class);
        longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get(parameterizedType));
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class);
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get(parameterizedType));
        parameterizedType = $Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class);
        labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get(parameterizedType));
    }


    @Override
    public void write(JsonWriter out, AnnouncementDetailModel modelObj) throws IOException {
        // A null model is written as JSON null, the same form that read turns back into null.
        if (modelObj == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A nullable field is written only when it is non-null, so null and never-set look the
        // same in the output. If only id "a1" and title "T" are non-null, the result is
        // {"id":"a1","title":"T","contentType":0}.
        if (modelObj.id != null) {
            out.name("id");
            out.value(modelObj.id);
        }
        if (modelObj.createdById != null) {
            out.name("createdById");
            out.value(modelObj.createdById);
        }
        if (modelObj.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, modelObj.createdByIdInfo);
        }
        // Like commentCount and likeCount, createdAt is a String here, because read fills it from
        // nextString, so it is written as a JSON string. A numeric 42 in the input comes back out
        // as "42".
        if (modelObj.createdAt != null) {
            out.name("createdAt");
            out.value(modelObj.createdAt);
        }
        if (modelObj.title != null) {
            out.name("title");
            out.value(modelObj.title);
        }
        // content is written as it is, whether plain or rich text; the contentType written near
        // the end tells which.
        if (modelObj.content != null) {
            out.name("content");
            out.value(modelObj.content);
        }
        if (modelObj.type != null) {
            out.name("type");
            out.value(modelObj.type);
        }
        if (modelObj.commentCount != null) {
            out.name("commentCount");
            out.value(modelObj.commentCount);
        }
        if (modelObj.likeCount != null) {
            out.name("likeCount");
            out.value(modelObj.likeCount);
        }
        if (modelObj.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, modelObj.attachments);
        }
        if (modelObj.scope != null) {
            out.name("scope");
            longArrayAdapter.write(out, modelObj.scope);
        }
        if (modelObj.scopeInfo != null) {
            out.name("scopeInfo");
            userMetaListAdapter.write(out, modelObj.scopeInfo);
        }
        if (modelObj.atScope != null) {
            out.name("atScope");
            longArrayAdapter.write(out, modelObj.atScope);
        }
        if (modelObj.atScopeInfo != null) {
            out.name("atScopeInfo");
            userMetaListAdapter.write(out, modelObj.atScopeInfo);
        }
        if (modelObj.userScope != null) {
            out.name("userScope");
            longArrayAdapter.write(out, modelObj.userScope);
        }
        // atUser and atGroup are lists, while scope and its siblings are arrays, so the two groups
        // use different Long adapters.
        if (modelObj.atUser != null) {
            out.name("atUser");
            longListAdapter.write(out, modelObj.atUser);
        }
        if (modelObj.atUserInfo != null) {
            out.name("atUserInfo");
            userMetaListAdapter.write(out, modelObj.atUserInfo);
        }
        if (modelObj.atGroup != null) {
            out.name("atGroup");
            longListAdapter.write(out, modelObj.atGroup);
        }
        if (modelObj.atGroupInfo != null) {
            out.name("atGroupInfo");
            userMetaListAdapter.write(out, modelObj.atGroupInfo);
        }
        // likeList is an ArrayList of Liker and is written as a JSON array of those objects.
        if (modelObj.likeList != null) {
            out.name("likeList");
            likerListAdapter.write(out, modelObj.likeList);
        }
        if (modelObj.readReceipt != null) {
            out.name("readReceipt");
            stringListAdapter.write(out, modelObj.readReceipt);
        }
        if (modelObj.readReceiptInfo != null) {
            out.name("readReceiptInfo");
            userMetaListAdapter.write(out, modelObj.readReceiptInfo);
        }
        if (modelObj.unreadReceipt != null) {
            out.name("unreadReceipt");
            stringListAdapter.write(out, modelObj.unreadReceipt);
        }
        if (modelObj.unreadReceiptInfo != null) {
            out.name("unreadReceiptInfo");
            userMetaListAdapter.write(out, modelObj.unreadReceiptInfo);
        }
        if (modelObj.newAttachments != null) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, modelObj.newAttachments);
        }
        if (modelObj.reportToIds != null) {
            out.name("reportToIds");
            longArrayAdapter.write(out, modelObj.reportToIds);
        }
        if (modelObj.reportToIdsInfo != null) {
            out.name("reportToIdsInfo");
            userMetaListAdapter.write(out, modelObj.reportToIdsInfo);
        }
        // associateCustomer and relate go through their own object adapters, while customerId and
        // templateId are plain strings.
        if (modelObj.associateCustomer != null) {
            out.name("associateCustomer");
            customerAdapter.write(out, modelObj.associateCustomer);
        }
        if (modelObj.customerId != null) {
            out.name("customerId");
            out.value(modelObj.customerId);
        }
        if (modelObj.elementsObject != null) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, modelObj.elementsObject);
        }
        if (modelObj.relate != null) {
            out.name("relate");
            relateAdapter.write(out, modelObj.relate);
        }
        if (modelObj.templateId != null) {
            out.name("templateId");
            out.value(modelObj.templateId);
        }
        // returnFormatedContent is a list of EModel, written through the List<EModel> adapter.
        if (modelObj.returnFormatedContent != null) {
            out.name("returnFormatedContent");
            eModelListAdapter.write(out, modelObj.returnFormatedContent);
        }
        // tags is a single string and is separate from tagList, which holds LabelModel objects.
        if (modelObj.tags != null) {
            out.name("tags");
            out.value(modelObj.tags);
        }
        if (modelObj.tagList != null) {
            out.name("tagList");
            labelModelListAdapter.write(out, modelObj.tagList);
        }
        // contentType is a primitive int, so it has no null check and is always written, as 0 when
        // never set.
        out.name("contentType");
        out.value(modelObj.contentType);
        // Goes through the same Long adapter that read uses, so both sides agree on the form.
        if (modelObj.publicPeriodUntil != null) {
            out.name("publicPeriodUntil");
            longAdapter.write(out, modelObj.publicPeriodUntil);
        }

        out.endObject();
    }


    @Override
    public AnnouncementDetailModel read(JsonReader in) throws IOException {
        // A top-level JSON null is consumed and yields null. Anything else must be an object, or
        // beginObject throws.
        AnnouncementDetailModel modelObj = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // Fields missing from the JSON keep the defaults of a fresh AnnouncementDetailModel,
            // for example contentType 0.
            modelObj = new AnnouncementDetailModel();
            in.beginObject();
            while (in.hasNext()) {
                // Each case must consume exactly one value, either directly or through a nested
                // adapter that reads the whole sub-value; otherwise the next nextName call fails.
                // A key repeated in the object overwrites the value read before it.
                switch (in.nextName()) {
                    case "id":
                        // nextString takes a JSON string or a number, so an id of 42 arrives as
                        // "42". The other String fields below are read the same way.
                        modelObj.id = in.nextString();
                        break;
                    case "createdById":
                        modelObj.createdById = in.nextString();
                        break;
                    case "createdByIdInfo":
                        // The nested adapter reads the whole createdByIdInfo value and leaves the
                        // reader at the next key.
                        modelObj.createdByIdInfo = userMetaAdapter.read(in);
                        break;
                    case "createdAt":
                        modelObj.createdAt = in.nextString();
                        break;
                    case "title":
                        modelObj.title = in.nextString();
                        break;
                    case "content":
                        modelObj.content = in.nextString();
                        break;
                    case "type":
                        modelObj.type = in.nextString();
                        break;
                    case "commentCount":
                        modelObj.commentCount = in.nextString();
                        break;
                    case "likeCount":
                        modelObj.likeCount = in.nextString();
                        break;
                    case "attachments":
                        // Array and list fields are read whole by the same shared adapters that
                        // write uses, so both sides agree on the shape.
                        modelObj.attachments = stringArrayAdapter.read(in);
                        break;
                    case "scope":
                        modelObj.scope = longArrayAdapter.read(in);
                        break;
                    case "scopeInfo":
                        modelObj.scopeInfo = userMetaListAdapter.read(in);
                        break;
                    case "atScope":
                        modelObj.atScope = longArrayAdapter.read(in);
                        break;
                    case "atScopeInfo":
                        modelObj.atScopeInfo = userMetaListAdapter.read(in);
                        break;
                    case "userScope":
                        modelObj.userScope = longArrayAdapter.read(in);
                        break;
                    case "atUser":
                        modelObj.atUser = longListAdapter.read(in);
                        break;
                    case "atUserInfo":
                        modelObj.atUserInfo = userMetaListAdapter.read(in);
                        break;
                    case "atGroup":
                        modelObj.atGroup = longListAdapter.read(in);
                        break;
                    case "atGroupInfo":
                        modelObj.atGroupInfo = userMetaListAdapter.read(in);
                        break;
                    case "likeList":
                        modelObj.likeList = likerListAdapter.read(in);
                        break;
                    case "readReceipt":
                        modelObj.readReceipt = stringListAdapter.read(in);
                        break;
                    case "readReceiptInfo":
                        modelObj.readReceiptInfo = userMetaListAdapter.read(in);
                        break;
                    case "unreadReceipt":
                        modelObj.unreadReceipt = stringListAdapter.read(in);
                        break;
                    case "unreadReceiptInfo":
                        modelObj.unreadReceiptInfo = userMetaListAdapter.read(in);
                        break;
                    case "newAttachments":
                        modelObj.newAttachments = commonFileListAdapter.read(in);
                        break;
                    case "reportToIds":
                        modelObj.reportToIds = longArrayAdapter.read(in);
                        break;
                    case "reportToIdsInfo":
                        modelObj.reportToIdsInfo = userMetaListAdapter.read(in);
                        break;
                    case "associateCustomer":
                        modelObj.associateCustomer = customerAdapter.read(in);
                        break;
                    case "customerId":
                        modelObj.customerId = in.nextString();
                        break;
                    case "elementsObject":
                        modelObj.elementsObject = elementsObjectAdapter.read(in);
                        break;
                    case "relate":
                        modelObj.relate = relateAdapter.read(in);
                        break;
                    case "templateId":
                        modelObj.templateId = in.nextString();
                        break;
                    case "returnFormatedContent":
                        modelObj.returnFormatedContent = eModelListAdapter.read(in);
                        break;
                    case "tags":
                        modelObj.tags = in.nextString();
                        break;
                    case "tagList":
                        modelObj.tagList = labelModelListAdapter.read(in);
                        break;
                    case "contentType":
                        // Read as a long and narrowed to int, so 1 or "1" gives 1 and makes
                        // isRichText true, while 4294967297 wraps to 1 through the cast.
                        modelObj.contentType = (int) in.nextLong();
                        break;
                    case "publicPeriodUntil":
                        // The Long adapter also takes a numeric string, and a JSON null leaves the
                        // field null.
                        modelObj.publicPeriodUntil = longAdapter.read(in);
                        break;
                    default:
                        // Any other key is skipped with its whole value, nested objects included,
                        // so extra keys do not stop parsing.
                        in.skipValue();
                        break;
                }
            }
            // Consumes the closing brace, so a caller reading an enclosing array or object can
            // carry on.
            in.endObject();
        }
        return modelObj;
    }
}
