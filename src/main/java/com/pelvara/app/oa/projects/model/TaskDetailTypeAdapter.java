/*
 * Converts TaskDetail objects to and from JSON field by field, using Gson's streaming reader and
 * writer. The constructor asks the given Gson once for an adapter for each nested or collection
 * type. write and read then pass nested values to those adapters, including the TaskDetail and
 * List<TaskDetail> adapters used for parent, children and rootPath. write emits keys in a fixed
 * order and leaves out null reference fields. read accepts keys in any order, skips unknown keys
 * and JSON nulls, and fills a fresh TaskDetail. Neither method keeps state between calls; each
 * works only on the writer or reader it is given.
 */
package com.pelvara.app.oa.projects.model;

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

public class TaskDetailTypeAdapter extends TypeAdapter<TaskDetail> {
    /**
     * Delegates are resolved once in the constructor and never replaced, so every write and read
     * on this instance uses the same set of adapters.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;
    private final TypeAdapter<List<TaskDetail>> taskDetailListAdapter;
    private final TypeAdapter<CustomerModel> customerModelAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<ProjectModel> projectModelAdapter;
    private final TypeAdapter<TaskBoardModel> taskBoardModelAdapter;
    private final TypeAdapter<List<EModel>> emodelListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<Long>> longListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<TaskDetail> taskDetailAdapter;
    /**
     * Taking the adapters from the given Gson means any adapter registered there for these types,
     * custom or built in, also handles the nested values.
     */
    public TaskDetailTypeAdapter(Gson gson, TypeToken<TaskDetail> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class) builds the
        // generic Type List<CommonFileModel> with no owner type. TypeToken.get(Type) carries no
        // generic result type, so the adapter is cast to the field's type without a compile-time
        // check. The same pattern is used for every list field below.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        this.taskDetailListAdapter = (TypeAdapter<List<TaskDetail>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, TaskDetail.class)));
        this.customerModelAdapter = gson.getAdapter(TypeToken.get(CustomerModel.class));
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        this.projectModelAdapter = gson.getAdapter(TypeToken.get(ProjectModel.class));
        this.taskBoardModelAdapter = gson.getAdapter(TypeToken.get(TaskBoardModel.class));
        this.emodelListAdapter = (TypeAdapter<List<EModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, EModel.class)));
        // attachments is a plain String[], while newAttachments further down is a list of file
        // objects; both map to JSON arrays.
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
        // Long.TYPE is the primitive long class, so this is Gson's adapter for long. Only
        // projectId uses it.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
        // Long[] and ArrayList<Long> both map to a JSON array of numbers. Which adapter applies
        // depends only on the Java type of the field: scope-style ids use the array, atUser and
        // atGroup use the list.
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        this.longListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        // parent is written and read through whatever adapter this Gson resolves for TaskDetail,
        // and children and rootPath through the List<TaskDetail> adapter, so nesting goes as deep
        // as the data does.
        this.taskDetailAdapter = gson.getAdapter(TypeToken.get(TaskDetail.class));
    }

    @Override
    public void write(JsonWriter out, TaskDetail value) throws IOException {
        // A null task becomes JSON null rather than an empty object, which read turns back into
        // null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Each reference field is written only when it is non-null, so a null field produces no
        // key at all rather than "id":null. read then leaves that field at whatever TaskDetail's
        // constructor sets.
        if (null != value.id) {
            out.name("id");
            out.value(value.id);
        }
        if (null != value.createdById) {
            out.name("createdById");
            out.value(value.createdById);
        }
        if (null != value.createdByIdInfo) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        if (null != value.createdAt) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (null != value.title) {
            out.name("title");
            out.value(value.title);
        }
        if (null != value.content) {
            out.name("content");
            out.value(value.content);
        }
        if (null != value.type) {
            out.name("type");
            out.value(value.type);
        }
        // commentCount and likeCount hold strings. An input of {"commentCount":3} is therefore
        // read as "3" and written back as "commentCount":"3", a quoted string.
        if (null != value.commentCount) {
            out.name("commentCount");
            out.value(value.commentCount);
        }
        if (null != value.likeCount) {
            out.name("likeCount");
            out.value(value.likeCount);
        }
        if (null != value.attachments) {
            out.name("attachments");
            stringArrayAdapter.write(out, value.attachments);
        }
        if (null != value.scope) {
            out.name("scope");
            longArrayAdapter.write(out, value.scope);
        }
        // Each *Info list sits beside the id field it follows and is written with the same
        // ArrayList<UserMeta> adapter.
        if (null != value.scopeInfo) {
            out.name("scopeInfo");
            userMetaListAdapter.write(out, value.scopeInfo);
        }
        if (null != value.atScope) {
            out.name("atScope");
            longArrayAdapter.write(out, value.atScope);
        }
        if (null != value.atScopeInfo) {
            out.name("atScopeInfo");
            userMetaListAdapter.write(out, value.atScopeInfo);
        }
        if (null != value.userScope) {
            out.name("userScope");
            longArrayAdapter.write(out, value.userScope);
        }
        if (null != value.atUser) {
            out.name("atUser");
            longListAdapter.write(out, value.atUser);
        }
        if (null != value.atUserInfo) {
            out.name("atUserInfo");
            userMetaListAdapter.write(out, value.atUserInfo);
        }
        if (null != value.atGroup) {
            out.name("atGroup");
            longListAdapter.write(out, value.atGroup);
        }
        if (null != value.atGroupInfo) {
            out.name("atGroupInfo");
            userMetaListAdapter.write(out, value.atGroupInfo);
        }
        if (null != value.likeList) {
            out.name("likeList");
            likerListAdapter.write(out, value.likeList);
        }
        // Read receipts are lists of strings, unlike the Long-based id fields above, so their ids
        // stay as text when written.
        if (null != value.readReceipt) {
            out.name("readReceipt");
            stringListAdapter.write(out, value.readReceipt);
        }
        if (null != value.readReceiptInfo) {
            out.name("readReceiptInfo");
            userMetaListAdapter.write(out, value.readReceiptInfo);
        }
        if (null != value.unreadReceipt) {
            out.name("unreadReceipt");
            stringListAdapter.write(out, value.unreadReceipt);
        }
        if (null != value.unreadReceiptInfo) {
            out.name("unreadReceiptInfo");
            userMetaListAdapter.write(out, value.unreadReceiptInfo);
        }
        if (null != value.newAttachments) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, value.newAttachments);
        }
        if (null != value.reportToIds) {
            out.name("reportToIds");
            longArrayAdapter.write(out, value.reportToIds);
        }
        if (null != value.reportToIdsInfo) {
            out.name("reportToIdsInfo");
            userMetaListAdapter.write(out, value.reportToIdsInfo);
        }
        if (null != value.associateCustomer) {
            out.name("associateCustomer");
            customerModelAdapter.write(out, value.associateCustomer);
        }
        if (null != value.customerId) {
            out.name("customerId");
            out.value(value.customerId);
        }
        if (null != value.elementsObject) {
            out.name("elementsObject");
            elementsObjectAdapter.write(out, value.elementsObject);
        }
        if (null != value.relate) {
            out.name("relate");
            relateModelAdapter.write(out, value.relate);
        }
        if (null != value.templateId) {
            out.name("templateId");
            out.value(value.templateId);
        }
        // Every key literal in write must match the case label in read exactly. If one side is
        // renamed, read sends the key to the default branch and the field is silently dropped on a
        // round trip.
        if (null != value.returnFormatedContent) {
            out.name("returnFormatedContent");
            emodelListAdapter.write(out, value.returnFormatedContent);
        }
        if (null != value.tags) {
            out.name("tags");
            out.value(value.tags);
        }
        if (null != value.tagList) {
            out.name("tagList");
            labelListAdapter.write(out, value.tagList);
        }
        if (null != value.principalIds) {
            out.name("principalIds");
            longArrayAdapter.write(out, value.principalIds);
        }
        if (null != value.principalIdsInfo) {
            out.name("principalIdsInfo");
            userMetaListAdapter.write(out, value.principalIdsInfo);
        }
        if (null != value.dueDate) {
            out.name("dueDate");
            out.value(value.dueDate);
        }
        if (null != value.status) {
            out.name("status");
            out.value(value.status);
        }
        if (null != value.receiptRequired) {
            out.name("receiptRequired");
            out.value(value.receiptRequired);
        }
        // priority has no null check, unlike the fields above, so its key is always present. The
        // same holds for completedChildTask, projectId, fileAmount, childTask, userPermission,
        // assignStatus and taskRemindCount.
        out.name("priority");
        out.value(value.priority);
        if (null != value.completedPrincipalIds) {
            out.name("completedPrincipalIds");
            longArrayAdapter.write(out, value.completedPrincipalIds);
        }
        if (null != value.completedPrincipalIdsInfo) {
            out.name("completedPrincipalIdsInfo");
            userMetaListAdapter.write(out, value.completedPrincipalIdsInfo);
        }
        if (null != value.uncompletedPrincipalIds) {
            out.name("uncompletedPrincipalIds");
            longArrayAdapter.write(out, value.uncompletedPrincipalIds);
        }
        if (null != value.uncompletedPrincipalIdsInfo) {
            out.name("uncompletedPrincipalIdsInfo");
            userMetaListAdapter.write(out, value.uncompletedPrincipalIdsInfo);
        }
        out.name("completedChildTask");
        out.value(value.completedChildTask);
        out.name("projectId");
        // projectId goes through the long adapter rather than out.value, but like the fields
        // around it, it is written on every call.
        longAdapter.write(out, value.projectId);
        if (null != value.children) {
            out.name("children");
            taskDetailListAdapter.write(out, value.children);
        }
        // Writing parent and children follows the object graph as far as the resolved TaskDetail
        // adapters go.
        if (null != value.parent) {
            out.name("parent");
            taskDetailAdapter.write(out, value.parent);
        }
        if (null != value.project) {
            out.name("project");
            projectModelAdapter.write(out, value.project);
        }
        // rootPath uses the same List<TaskDetail> adapter as children, so each entry is a full
        // task object in the JSON.
        if (null != value.rootPath) {
            out.name("rootPath");
            taskDetailListAdapter.write(out, value.rootPath);
        }
        out.name("fileAmount");
        out.value(value.fileAmount);
        out.name("childTask");
        out.value(value.childTask);
        out.name("userPermission");
        out.value(value.userPermission);
        out.name("assignStatus");
        out.value(value.assignStatus);
        if (null != value.taskBoard) {
            out.name("taskBoard");
            taskBoardModelAdapter.write(out, value.taskBoard);
        }
        out.name("taskRemindCount");
        out.value(value.taskRemindCount);
        // Closes the object opened at the start. Every name written between the two calls must be
        // followed by exactly one value, or JsonWriter throws IllegalStateException.
        out.endObject();
    }

    @Override
    public TaskDetail read(JsonReader in) throws IOException {
        // The null token is consumed before returning, so a caller such as a list adapter finds
        // the reader at the next element.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        TaskDetail target = new TaskDetail();
        // Throws IllegalStateException when the next token is not an object, for example an array
        // or a bare string.
        in.beginObject();
        // Loops until the closing brace. If a key appears twice, the later value overwrites the
        // earlier one.
        while (in.hasNext()) {
            String name = in.nextName();
            // This null check runs for every key before the switch, so the numeric cases never
            // call nextLong on a null, which would throw IllegalStateException.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            // Matching is exact and case-sensitive, so "ID" or "Title" fall to the default branch
            // and are skipped.
            switch (name) {
                case "id":
                    // nextString() accepts a JSON string or number, so an id sent as 123 becomes
                    // "123". An object in any of these string fields throws IllegalStateException;
                    // a JSON null in any field leaves it at its default.
                    target.id = in.nextString();
                    break;
                case "createdById":
                    target.createdById = in.nextString();
                    break;
                case "createdByIdInfo":
                    target.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    target.createdAt = in.nextString();
                    break;
                case "title":
                    target.title = in.nextString();
                    break;
                case "content":
                    target.content = in.nextString();
                    break;
                case "type":
                    target.type = in.nextString();
                    break;
                case "commentCount":
                    target.commentCount = in.nextString();
                    break;
                case "likeCount":
                    target.likeCount = in.nextString();
                    break;
                case "attachments":
                    // A JSON array here is handed to the delegate; any other shape makes that
                    // adapter throw.
                    target.attachments = stringArrayAdapter.read(in);
                    break;
                case "scope":
                    target.scope = longArrayAdapter.read(in);
                    break;
                case "scopeInfo":
                    target.scopeInfo = userMetaListAdapter.read(in);
                    break;
                case "atScope":
                    target.atScope = longArrayAdapter.read(in);
                    break;
                case "atScopeInfo":
                    target.atScopeInfo = userMetaListAdapter.read(in);
                    break;
                case "userScope":
                    target.userScope = longArrayAdapter.read(in);
                    break;
                case "atUser":
                    target.atUser = longListAdapter.read(in);
                    break;
                case "atUserInfo":
                    target.atUserInfo = userMetaListAdapter.read(in);
                    break;
                case "atGroup":
                    target.atGroup = longListAdapter.read(in);
                    break;
                case "atGroupInfo":
                    target.atGroupInfo = userMetaListAdapter.read(in);
                    break;
                case "likeList":
                    target.likeList = likerListAdapter.read(in);
                    break;
                case "readReceipt":
                    target.readReceipt = stringListAdapter.read(in);
                    break;
                case "readReceiptInfo":
                    target.readReceiptInfo = userMetaListAdapter.read(in);
                    break;
                case "unreadReceipt":
                    target.unreadReceipt = stringListAdapter.read(in);
                    break;
                case "unreadReceiptInfo":
                    target.unreadReceiptInfo = userMetaListAdapter.read(in);
                    break;
                case "newAttachments":
                    target.newAttachments = commonFileListAdapter.read(in);
                    break;
                case "reportToIds":
                    target.reportToIds = longArrayAdapter.read(in);
                    break;
                case "reportToIdsInfo":
                    target.reportToIdsInfo = userMetaListAdapter.read(in);
                    break;
                case "associateCustomer":
                    target.associateCustomer = customerModelAdapter.read(in);
                    break;
                case "customerId":
                    target.customerId = in.nextString();
                    break;
                case "elementsObject":
                    target.elementsObject = elementsObjectAdapter.read(in);
                    break;
                case "relate":
                    target.relate = relateModelAdapter.read(in);
                    break;
                case "templateId":
                    target.templateId = in.nextString();
                    break;
                case "returnFormatedContent":
                    // The key is matched in the same spelling write uses, so the two stay in step.
                    target.returnFormatedContent = emodelListAdapter.read(in);
                    break;
                case "tags":
                    target.tags = in.nextString();
                    break;
                case "tagList":
                    target.tagList = labelListAdapter.read(in);
                    break;
                case "principalIds":
                    target.principalIds = longArrayAdapter.read(in);
                    break;
                case "principalIdsInfo":
                    target.principalIdsInfo = userMetaListAdapter.read(in);
                    break;
                case "dueDate":
                    target.dueDate = in.nextString();
                    break;
                case "status":
                    target.status = in.nextString();
                    break;
                case "receiptRequired":
                    target.receiptRequired = in.nextString();
                    break;
                case "priority":
                    // nextLong() accepts a number or a numeric string. The cast to int keeps only
                    // the low 32 bits, so 4294967297 becomes 1. A fraction such as 1.5 throws
                    // NumberFormatException.
                    target.priority = (int) in.nextLong();
                    break;
                case "completedPrincipalIds":
                    target.completedPrincipalIds = longArrayAdapter.read(in);
                    break;
                case "completedPrincipalIdsInfo":
                    target.completedPrincipalIdsInfo = userMetaListAdapter.read(in);
                    break;
                case "uncompletedPrincipalIds":
                    target.uncompletedPrincipalIds = longArrayAdapter.read(in);
                    break;
                case "uncompletedPrincipalIdsInfo":
                    target.uncompletedPrincipalIdsInfo = userMetaListAdapter.read(in);
                    break;
                case "completedChildTask":
                    // Same narrowing to int as priority, here and for fileAmount, childTask,
                    // userPermission, assignStatus and taskRemindCount.
                    target.completedChildTask = (int) in.nextLong();
                    break;
                case "projectId":
                    // A JSON null here is consumed above and leaves projectId unset.
                    target.projectId = in.nextLong();
                    break;
                case "children":
                    target.children = taskDetailListAdapter.read(in);
                    break;
                case "parent":
                    // A nested parent object is read recursively through the resolved TaskDetail
                    // adapter, and its own parent, children and rootPath are read the same way.
                    target.parent = taskDetailAdapter.read(in);
                    break;
                case "project":
                    target.project = projectModelAdapter.read(in);
                    break;
                case "rootPath":
                    target.rootPath = taskDetailListAdapter.read(in);
                    break;
                case "fileAmount":
                    target.fileAmount = (int) in.nextLong();
                    break;
                case "childTask":
                    target.childTask = (int) in.nextLong();
                    break;
                case "userPermission":
                    target.userPermission = (int) in.nextLong();
                    break;
                case "assignStatus":
                    target.assignStatus = (int) in.nextLong();
                    break;
                case "taskBoard":
                    target.taskBoard = taskBoardModelAdapter.read(in);
                    break;
                case "taskRemindCount":
                    target.taskRemindCount = (int) in.nextLong();
                    break;
                default:
                    // skipValue consumes the whole value, including nested objects and arrays, so
                    // unknown keys of any shape are tolerated without throwing.
                    in.skipValue();
                    break;
            }
        }
        // Consumes the closing brace, leaving the reader just past this object for the caller.
        in.endObject();
        return target;
    }
}
