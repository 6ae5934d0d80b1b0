/*
 * Converts DraftModel to and from JSON by hand with Gson's streaming API, so one draft object can
 * carry the fields of common, approval, task, report, customer and project content. The
 * constructor looks up the nested adapters once from the supplied Gson. After that, write and read
 * pass every nested object or list to those delegates and handle scalar values directly on the
 * JsonWriter or JsonReader. write leaves out most null fields, while read accepts keys in any
 * order and skips keys it does not recognise.
 */
package com.pelvara.app.oa.draft.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DraftModelTypeAdapter extends TypeAdapter<DraftModel> {
    /**
     * Delegates are resolved once in the constructor and reused on every read and write; each
     * nested value goes through the adapter the supplied Gson gives for that type, so adapters
     * registered on that Gson also apply inside a draft.
     */
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    /**
     * Reading through this delegate yields an ArrayList<Long>, which is what the id-list fields
     * receive; notifyIds alone uses the List<Long> delegate above.
     */
    private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
    private final TypeAdapter<Template> templateAdapter;
    private final TypeAdapter<List<ElementModel>> elementListAdapter;
    private final TypeAdapter<List<CommonFileModel>> fileListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<ParentId> parentIdAdapter;
    private final TypeAdapter<CustomerModel> customerModelAdapter;
    private final TypeAdapter<SelectProjectModel> selectProjectModelAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<ScheduleInvited> scheduleInvitedAdapter;

    /**
     * All lookups happen here so that read and write do no adapter resolution per call; the
     * adapters come from this particular Gson, so the instance reflects that Gson's configuration.
     */
    public DraftModelTypeAdapter(Gson gson, TypeToken<DraftModel> type) {
        // newParameterizedTypeWithOwner(null, List.class, ElementModel.class) builds the Type
        // List<ElementModel> at run time; TypeToken.get(Type) is not generically typed, hence the
        // unchecked cast back to the specific adapter type.
        this.elementListAdapter = (TypeAdapter<List<ElementModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ElementModel.class)));
        this.templateAdapter = gson.getAdapter(TypeToken.get(Template.class));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.fileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.parentIdAdapter = gson.getAdapter(TypeToken.get(ParentId.class));
        this.customerModelAdapter = gson.getAdapter(TypeToken.get(CustomerModel.class));
        // Gson registers one adapter for both long and Long, so this delegate writes the
        // long-valued timestamps below as JSON numbers.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
        this.selectProjectModelAdapter = gson.getAdapter(TypeToken.get(SelectProjectModel.class));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        this.scheduleInvitedAdapter = gson.getAdapter(TypeToken.get(ScheduleInvited.class));
    }

    @Override
    public void write(JsonWriter jsonWriter, DraftModel bean) throws IOException {
        // A null draft becomes the JSON literal null rather than an empty object, and read turns
        // that literal back into null.
        if (bean == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        /* 公共 */
        jsonWriter.name("contentType");
        // contentType is written on every call with no null check, as are publicPeriodUntil,
        // startAt, endAt, alertTime, alert, repeatStatus, repeatType, repeatFrequency, repeatEnd,
        // repeatEndAt and priority, so these keys are present in every object this method writes.
        jsonWriter.value(bean.contentType);
        // For guarded fields a null omits the key entirely instead of writing null, so on read the
        // DraftModel keeps whatever value its constructor gave that field.
        if (bean.workType != null) {
            jsonWriter.name("workType");
            jsonWriter.value(bean.workType);
        }
        if (bean.id != null) {
            jsonWriter.name("id");
            jsonWriter.value(bean.id);
        }
        if (bean.createdById != null) {
            jsonWriter.name("createdById");
            jsonWriter.value(bean.createdById);
        }
        if (bean.createdAt != null) {
            jsonWriter.name("createdAt");
            jsonWriter.value(bean.createdAt);
        }
        if (bean.title != null) {
            jsonWriter.name("title");
            jsonWriter.value(bean.title);
        }
        if (bean.content != null) {
            jsonWriter.name("content");
            jsonWriter.value(bean.content);
        }
        if (bean.receiptRequired != null) {
            jsonWriter.name("receiptRequired");
            jsonWriter.value(bean.receiptRequired);
        }
        if (bean.userScope != null) {
            jsonWriter.name("userScope");
            // The id lists are written as JSON arrays of numbers; only null is filtered out, so an
            // empty list still produces [].
            longArrayListAdapter.write(jsonWriter, bean.userScope);
        }
        if (bean.atUser != null) {
            jsonWriter.name("atUser");
            longArrayListAdapter.write(jsonWriter, bean.atUser);
        }
        if (bean.atGroup != null) {
            jsonWriter.name("atGroup");
            longArrayListAdapter.write(jsonWriter, bean.atGroup);
        }
        if (bean.attachments != null) {
            jsonWriter.name("attachments");
            fileListAdapter.write(jsonWriter, bean.attachments);
        }
        if (bean.newAttachments != null) {
            jsonWriter.name("newAttachments");
            fileListAdapter.write(jsonWriter, bean.newAttachments);
        }
        if (bean.tags != null) {
            jsonWriter.name("tags");
            jsonWriter.value(bean.tags);
        }
        if (bean.tagList != null) {
            jsonWriter.name("tagList");
            labelListAdapter.write(jsonWriter, bean.tagList);
        }
        jsonWriter.name("publicPeriodUntil");
        // Timestamps go through longAdapter on write but are read back with a plain nextLong, so
        // both sides agree on a bare JSON number.
        longAdapter.write(jsonWriter, bean.publicPeriodUntil);
        if (bean.associateCustomer != null) {
            jsonWriter.name("associateCustomer");
            customerModelAdapter.write(jsonWriter, bean.associateCustomer);
        }
        if (bean.relate != null) {
            jsonWriter.name("relate");
            relateModelAdapter.write(jsonWriter, bean.relate);
        }
        /* 审批 */
        if (bean.dueDate != null) {
            jsonWriter.name("dueDate");
            jsonWriter.value(bean.dueDate);
        }
        /* 任务 */
        if (bean.principalIds != null) {
            jsonWriter.name("principalIds");
            longArrayListAdapter.write(jsonWriter, bean.principalIds);
        }
        jsonWriter.name("startAt");
        longAdapter.write(jsonWriter, bean.startAt);
        jsonWriter.name("endAt");
        longAdapter.write(jsonWriter, bean.endAt);
        jsonWriter.name("alertTime");
        longAdapter.write(jsonWriter, bean.alertTime);
        jsonWriter.name("alert");
        jsonWriter.value(bean.alert);
        if (bean.note != null) {
            jsonWriter.name("note");
            jsonWriter.value(bean.note);
        }
        if (bean.loc != null) {
            jsonWriter.name("loc");
            jsonWriter.value(bean.loc);
        }
        if (bean.coordinate != null) {
            jsonWriter.name("coordinate");
            jsonWriter.value(bean.coordinate);
        }
        if (bean.invited != null) {
            jsonWriter.name("invited");
            scheduleInvitedAdapter.write(jsonWriter, bean.invited);
        }
        jsonWriter.name("repeatStatus");
        jsonWriter.value(bean.repeatStatus);
        jsonWriter.name("repeatType");
        jsonWriter.value(bean.repeatType);
        jsonWriter.name("repeatFrequency");
        jsonWriter.value(bean.repeatFrequency);
        if (bean.repeatFrequencyDetail != null) {
            jsonWriter.name("repeatFrequencyDetail");
            jsonWriter.value(bean.repeatFrequencyDetail);
        }
        jsonWriter.name("repeatEnd");
        longAdapter.write(jsonWriter, bean.repeatEnd);
        jsonWriter.name("repeatEndAt");
        longAdapter.write(jsonWriter, bean.repeatEndAt);
        if (bean.repeatExclude != null) {
            jsonWriter.name("repeatExclude");
            jsonWriter.value(bean.repeatExclude);
        }
        if (bean.notifyIds != null) {
            jsonWriter.name("notifyIds");
            // notifyIds is the only list written through the List<Long> delegate; every other id
            // list uses the ArrayList<Long> one.
            longListAdapter.write(jsonWriter, bean.notifyIds);
        }
        if (bean.chamberId != null) {
            jsonWriter.name("chamberId");
            jsonWriter.value(bean.chamberId);
        }
        if (bean.conferenceId != null) {
            jsonWriter.name("conferenceId");
            jsonWriter.value(bean.conferenceId);
        }
        /* 汇报 */
        if (bean.type != null) {
            jsonWriter.name("type");
            jsonWriter.value(bean.type);
        }
        if (bean.reportDate != null) {
            jsonWriter.name("reportDate");
            jsonWriter.value(bean.reportDate);
        }
        if (bean.groupScope != null) {
            jsonWriter.name("groupScope");
            longArrayListAdapter.write(jsonWriter, bean.groupScope);
        }
        if (bean.reportToIds != null) {
            jsonWriter.name("reportToIds");
            longArrayListAdapter.write(jsonWriter, bean.reportToIds);
        }

        if (bean.templateId != null) {
            jsonWriter.name("templateId");
            jsonWriter.value(bean.templateId);
        }
        if (bean.templateFormattedContent != null) {
            jsonWriter.name("templateFormattedContent");
            // The formatted content is written as an array through the ElementModel list delegate,
            // separately from the full template object under reportTemplateDTO.
            elementListAdapter.write(jsonWriter, bean.templateFormattedContent);
        }
        if (bean.reportTemplateDTO != null) {
            jsonWriter.name("reportTemplateDTO");
            templateAdapter.write(jsonWriter, bean.reportTemplateDTO);
        }
        /* 客户 */
        if (bean.updatedAt != null) {
            jsonWriter.name("updatedAt");
            jsonWriter.value(bean.updatedAt);
        }
        if (bean.customerId != null) {
            jsonWriter.name("customerId");
            jsonWriter.value(bean.customerId);
        }

        /* 项目 */
        jsonWriter.name("priority");
        jsonWriter.value(bean.priority);
        if (bean.parent != null) {
            jsonWriter.name("parent");
            // parent and parentProject are separate keys with separate delegates; read fills each
            // one only from its own key.
            parentIdAdapter.write(jsonWriter, bean.parent);
        }

        if (bean.parentProject != null) {
            jsonWriter.name("parentProject");
            selectProjectModelAdapter.write(jsonWriter, bean.parentProject);
        }
        if (bean.elementsObject != null) {
            jsonWriter.name("elementsObject");
            elementsObjectAdapter.write(jsonWriter, bean.elementsObject);
        }
        // Closes the object opened above; every branch in between only adds name/value pairs, so
        // the output is always one flat-keyed object.
        jsonWriter.endObject();
    }

    @Override
    public DraftModel read(JsonReader jsonReader) throws IOException {
        // The null must be consumed with nextNull before returning; otherwise the reader stays
        // positioned on it and the caller's next read fails.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        // Fields start at DraftModel's defaults and are overwritten only by keys present in the
        // JSON; if a key appears twice, the later value wins.
        DraftModel bean = new DraftModel();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Keys are matched exactly and case-sensitively, and their order in the JSON does not
            // matter.
            switch (name) {
                /* 公共 */
                case "contentType":
                    // nextLong accepts a number or a numeric string; the int cast keeps only the
                    // low 32 bits, so 4294967297 becomes 1, and a fractional value such as 1.5
                    // makes nextLong throw NumberFormatException.
                    bean.contentType = (int) jsonReader.nextLong();
                    break;
                case "workType":
                    // nextString also returns numbers in their string form, so an id sent as 123
                    // is read as "123"; a JSON null for any of these string keys makes nextString
                    // throw IllegalStateException.
                    bean.workType = jsonReader.nextString();
                    break;
                case "id":
                    bean.id = jsonReader.nextString();
                    break;
                case "createdById":
                    bean.createdById = jsonReader.nextString();
                    break;
                case "createdAt":
                    bean.createdAt = jsonReader.nextString();
                    break;
                case "title":
                    bean.title = jsonReader.nextString();
                    break;
                case "content":
                    bean.content = jsonReader.nextString();
                    break;
                case "receiptRequired":
                    bean.receiptRequired = jsonReader.nextString();
                    break;
                case "userScope":
                    // Each delegate consumes a whole JSON array, including its closing bracket,
                    // before the loop reads the next name.
                    bean.userScope = longArrayListAdapter.read(jsonReader);
                    break;
                case "atUser":
                    bean.atUser = longArrayListAdapter.read(jsonReader);
                    break;
                case "atGroup":
                    bean.atGroup = longArrayListAdapter.read(jsonReader);
                    break;
                case "attachments":
                    bean.attachments = fileListAdapter.read(jsonReader);
                    break;
                case "newAttachments":
                    bean.newAttachments = fileListAdapter.read(jsonReader);
                    break;
                case "tags":
                    bean.tags = jsonReader.nextString();
                    break;
                case "tagList":
                    bean.tagList = labelListAdapter.read(jsonReader);
                    break;
                case "publicPeriodUntil":
                    // A value outside the long range, or one with a fraction, throws
                    // NumberFormatException here instead of being rounded.
                    bean.publicPeriodUntil = jsonReader.nextLong();
                    break;
                case "associateCustomer":
                    bean.associateCustomer = customerModelAdapter.read(jsonReader);
                    break;
                case "relate":
                    bean.relate = relateModelAdapter.read(jsonReader);
                    break;
                /* 审批 */
                case "dueDate":
                    bean.dueDate = jsonReader.nextString();
                    break;
                /* 任务 */
                case "principalIds":
                    bean.principalIds = longArrayListAdapter.read(jsonReader);
                    break;
                case "startAt":
                    bean.startAt = jsonReader.nextLong();
                    break;
                case "endAt":
                    bean.endAt = jsonReader.nextLong();
                    break;
                case "alertTime":
                    bean.alertTime = jsonReader.nextLong();
                    break;
                case "alert":
                    bean.alert = (int) jsonReader.nextLong();
                    break;
                case "note":
                    bean.note = jsonReader.nextString();
                    break;
                case "loc":
                    bean.loc = jsonReader.nextString();
                    break;
                case "coordinate":
                    bean.coordinate = jsonReader.nextString();
                    break;
                case "invited":
                    bean.invited = scheduleInvitedAdapter.read(jsonReader);
                    break;
                case "repeatStatus":
                    bean.repeatStatus = (int) jsonReader.nextLong();
                    break;
                case "repeatType":
                    bean.repeatType = (int) jsonReader.nextLong();
                    break;
                case "repeatFrequency":
                    bean.repeatFrequency = (int) jsonReader.nextLong();
                    break;
                case "repeatFrequencyDetail":
                    bean.repeatFrequencyDetail = jsonReader.nextString();
                    break;
                case "repeatEnd":
                    bean.repeatEnd = jsonReader.nextLong();
                    break;
                case "repeatEndAt":
                    bean.repeatEndAt = jsonReader.nextLong();
                    break;
                case "repeatExclude":
                    bean.repeatExclude = jsonReader.nextString();
                    break;
                case "notifyIds":
                    // Read through the List<Long> delegate, matching how write emits notifyIds.
                    bean.notifyIds = longListAdapter.read(jsonReader);
                    break;
                case "chamberId":
                    bean.chamberId = jsonReader.nextString();
                    break;
                case "conferenceId":
                    bean.conferenceId = jsonReader.nextString();
                    break;
                        /* 汇报 */
                case "type":
                    bean.type = jsonReader.nextString();
                    break;
                case "reportDate":
                    bean.reportDate = jsonReader.nextString();
                    break;
                case "groupScope":
                    bean.groupScope = longArrayListAdapter.read(jsonReader);
                    break;
                case "reportToIds":
                    bean.reportToIds = longArrayListAdapter.read(jsonReader);
                    break;
                case "templateId":
                    bean.templateId = jsonReader.nextString();
                    break;
                case "templateFormattedContent":
                    bean.templateFormattedContent = elementListAdapter.read(jsonReader);
                    break;
                case "reportTemplateDTO":
                    bean.reportTemplateDTO = templateAdapter.read(jsonReader);
                    break;
                case "updatedAt":
                    bean.updatedAt = jsonReader.nextString();
                    break;
                case "customerId":
                    bean.customerId = jsonReader.nextString();
                    break;
                /* 项目 */
                case "priority":
                    bean.priority = (int) jsonReader.nextLong();
                    break;
                case "parent":
                    bean.parent = parentIdAdapter.read(jsonReader);
                    break;
                case "parentProject":
                    bean.parentProject = selectProjectModelAdapter.read(jsonReader);
                    break;
                case "elementsObject":
                    bean.elementsObject = elementsObjectAdapter.read(jsonReader);
                    break;
                default:
                    // The entire value of an unknown key is skipped, including nested objects and
                    // arrays, so extra fields do not break parsing and the loop stays aligned on
                    // the next name.
                    jsonReader.skipValue();
            }
        }
        // Consumes the closing brace; without it, an enclosing reader would be left inside this
        // object and would misread the following tokens.
        jsonReader.endObject();
        // Never null at this point: only a JSON null literal at the start produces null.
        return bean;
    }
}
