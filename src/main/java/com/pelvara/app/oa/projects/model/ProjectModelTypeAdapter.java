/*
 * Converts ProjectModel to and from JSON for Gson by hand, field by field, instead of by
 * reflection. The constructor looks up Gson's adapters for the nested types once. write and read
 * hand the arrays, user lists, task statistics and field values to those adapters and handle plain
 * scalars directly on the stream. write always emits the numeric and boolean fields, and emits a
 * reference field only when it is non-null, so a null field produces no key at all. read accepts
 * keys in any order and ignores unknown ones. A field whose key is missing or null keeps whatever
 * new ProjectModel() gave it.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.ArrayList;

public class ProjectModelTypeAdapter extends TypeAdapter<ProjectModel> {

    private final TypeAdapter<TaskStat> taskStatAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<ProjectFieldValue> projectFieldValueAdapter;
    /**
     * Shared by leaders and participators, and used for both directions, so the two fields always
     * have the same JSON shape.
     */
    private final TypeAdapter<Long[]> longArrayAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;

    public ProjectModelTypeAdapter(Gson gson, TypeToken<ProjectModel> type) {
        this.longArrayAdapter = gson.getAdapter(TypeToken.get(Long[].class));
        this.projectFieldValueAdapter = gson.getAdapter(TypeToken.get(ProjectFieldValue.class));
        this.taskStatAdapter = gson.getAdapter(TypeToken.get(TaskStat.class));
        // $Gson$Types builds the runtime type ArrayList<UserMeta> so that Gson returns a
        // collection adapter that reads into an ArrayList. The cast is unchecked because
        // getAdapter on a TypeToken built from a raw Type is typed TypeAdapter<?>.
        this.userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        // Used only by write for the long-valued keys; read calls nextLong on the reader directly.
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, ProjectModel value) throws IOException {
        // A null model becomes the JSON literal null rather than an empty object, which read turns
        // back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("id");
        // Scalar keys have no null test and are written even when zero. Example: with id 5 and
        // title null, the output starts {"id":5,"visible":… and has no title key, so read leaves
        // title null.
        longAdapter.write(out, value.id);

        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }

        out.name("visible");
        out.value(value.visible);

        out.name("ownerId");
        longAdapter.write(out, value.ownerId);
        if (value.leaders != null) {
            out.name("leaders");
            longArrayAdapter.write(out, value.leaders);
        }

        if (value.leadersInfo != null) {
            out.name("leadersInfo");
            userMetaListAdapter.write(out, value.leadersInfo);
        }
        out.name("attention");
        out.value(value.attention);

        if (value.description != null) {
            out.name("description");
            out.value(value.description);
        }

        if (value.number != null) {
            out.name("number");
            out.value(value.number);
        }

        out.name("groupChatId");
        longAdapter.write(out, value.groupChatId);
        if (value.participators != null) {
            out.name("participators");
            longArrayAdapter.write(out, value.participators);
        }

        if (value.participatorsInfo != null) {
            out.name("participatorsInfo");
            userMetaListAdapter.write(out, value.participatorsInfo);
        }

        if (value.ownerTitle != null) {
            out.name("ownerTitle");
            out.value(value.ownerTitle);
        }

        if (value.folderId != null) {
            out.name("folderId");
            out.value(value.folderId);
        }

        out.name("userPermission");
        out.value(value.userPermission);

        out.name("bgType");
        out.value(value.bgType);

        if (value.bgUrl != null) {
            out.name("bgUrl");
            out.value(value.bgUrl);
        }

        if (value.bgSmallUrl != null) {
            out.name("bgSmallUrl");
            out.value(value.bgSmallUrl);
        }

        if (value.bgMiddleUrl != null) {
            out.name("bgMiddleUrl");
            out.value(value.bgMiddleUrl);
        }

        if (value.clientColor != null) {
            out.name("clientColor");
            out.value(value.clientColor);
        }

        if (value.color != null) {
            out.name("color");
            out.value(value.color);
        }

        out.name("beginDate");
        longAdapter.write(out, value.beginDate);

        out.name("dueDate");
        longAdapter.write(out, value.dueDate);

        if (value.taskStat != null) {
            out.name("taskStat");
            taskStatAdapter.write(out, value.taskStat);
        }

        out.name("doingTasks");
        out.value(value.doingTasks);

        out.name("doneTasks");
        out.value(value.doneTasks);

        if (value.taskProcessStat != null) {
            out.name("taskProcessStat");
            out.value(value.taskProcessStat);
        }

        out.name("type");
        longAdapter.write(out, value.type);

        out.name("canEditType");
        out.value(value.canEditType);

        if (value.typeName != null) {
            out.name("typeName");
            out.value(value.typeName);
        }

        out.name("projectState");
        longAdapter.write(out, value.projectState);

        out.name("projectLevel");
        longAdapter.write(out, value.projectLevel);

        out.name("projectStage");
        longAdapter.write(out, value.projectStage);

        out.name("projectCategory");
        longAdapter.write(out, value.projectCategory);

        if (value.projectFieldValue != null) {
            out.name("projectFieldValue");
            projectFieldValueAdapter.write(out, value.projectFieldValue);
        }

        out.endObject();
    }

    @Override
    public ProjectModel read(JsonReader in) throws IOException {
        // A null in place of the whole object is consumed so the reader advances, and the result
        // is null rather than an empty model.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        ProjectModel projectModel = new ProjectModel();
        in.beginObject();
        while (in.hasNext()) {
            // Every known key is read with a fixed token type. A value of the wrong type for one
            // of these keys throws instead of being skipped; a JSON null leaves the field at its
            // default.
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            // A duplicate key is read again and overwrites the earlier value, so the last
            // occurrence wins.
            switch (name) {
                case "id": {
                    // nextLong also accepts a quoted integer, so "id":"7" sets 7. A fractional
                    // number such as 7.5, or a non-numeric string, throws NumberFormatException.
                    projectModel.id = in.nextLong();
                    break;
                }
                case "title": {
                    // nextString also accepts a number token and returns its text, so "title":12
                    // is stored as "12".
                    projectModel.title = in.nextString();
                    break;
                }
                case "visible": {
                    // The long is narrowed to int and keeps only its low 32 bits: 4294967297
                    // becomes 1. The same applies to userPermission, bgType, doingTasks and
                    // doneTasks.
                    projectModel.visible = (int) in.nextLong();
                    break;
                }
                case "ownerId": {
                    projectModel.ownerId = in.nextLong();
                    break;
                }
                case "leaders": {
                    // Gson's array adapter expects a JSON array here; any other token fails inside
                    // that adapter.
                    projectModel.leaders = longArrayAdapter.read(in);
                    break;
                }
                case "leadersInfo": {
                    projectModel.leadersInfo = userMetaListAdapter.read(in);
                    break;
                }
                case "attention": {
                    // nextBoolean takes only a JSON true or false. A quoted "true" or a number 1
                    // throws IllegalStateException.
                    projectModel.attention = in.nextBoolean();
                    break;
                }
                case "description": {
                    projectModel.description = in.nextString();
                    break;
                }
                case "number": {
                    projectModel.number = in.nextString();
                    break;
                }
                case "groupChatId": {
                    projectModel.groupChatId = in.nextLong();
                    break;
                }
                case "participators": {
                    projectModel.participators = longArrayAdapter.read(in);
                    break;
                }
                case "participatorsInfo": {
                    projectModel.participatorsInfo = userMetaListAdapter.read(in);
                    break;
                }
                case "ownerTitle": {
                    projectModel.ownerTitle = in.nextString();
                    break;
                }
                case "folderId": {
                    projectModel.folderId = in.nextString();
                    break;
                }
                case "userPermission": {
                    projectModel.userPermission = (int) in.nextLong();
                    break;
                }
                case "bgType": {
                    projectModel.bgType = (int) in.nextLong();
                    break;
                }
                case "bgUrl": {
                    projectModel.bgUrl = in.nextString();
                    break;
                }
                case "bgSmallUrl": {
                    projectModel.bgSmallUrl = in.nextString();
                    break;
                }
                case "bgMiddleUrl": {
                    projectModel.bgMiddleUrl = in.nextString();
                    break;
                }
                case "clientColor": {
                    projectModel.clientColor = in.nextString();
                    break;
                }
                case "color": {
                    projectModel.color = in.nextString();
                    break;
                }
                case "beginDate": {
                    projectModel.beginDate = in.nextLong();
                    break;
                }
                case "dueDate": {
                    projectModel.dueDate = in.nextLong();
                    break;
                }
                case "taskStat": {
                    projectModel.taskStat = taskStatAdapter.read(in);
                    break;
                }
                case "doingTasks": {
                    projectModel.doingTasks = (int) in.nextLong();
                    break;
                }
                case "doneTasks": {
                    projectModel.doneTasks = (int) in.nextLong();
                    break;
                }
                case "taskProcessStat": {
                    projectModel.taskProcessStat = in.nextString();
                    break;
                }
                case "type": {
                    projectModel.type = in.nextLong();
                    break;
                }
                case "canEditType": {
                    projectModel.canEditType = in.nextBoolean();
                    break;
                }
                case "typeName": {
                    projectModel.typeName = in.nextString();
                    break;
                }
                case "projectState": {
                    projectModel.projectState = in.nextLong();
                    break;
                }
                case "projectLevel": {
                    projectModel.projectLevel = in.nextLong();
                    break;
                }
                case "projectStage": {
                    projectModel.projectStage = in.nextLong();
                    break;
                }
                case "projectCategory": {
                    projectModel.projectCategory = in.nextLong();
                    break;
                }
                case "projectFieldValue": {
                    projectModel.projectFieldValue = projectFieldValueAdapter.read(in);
                    break;
                }
                default: {
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // extra keys sent by the server do not break parsing.
                    in.skipValue();
                    break;
                }
            }
        }
        // Consumes the closing brace, leaving the reader after this object so an enclosing adapter
        // can continue.
        in.endObject();
        return projectModel;
    }
}
