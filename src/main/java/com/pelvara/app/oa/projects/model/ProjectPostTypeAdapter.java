/*
 * Converts ProjectPost to and from JSON for Gson by hand. The constructor fetches Gson's adapters
 * for the string arrays and for the liker, file and addition lists once, and write and read reuse
 * them for those fields. write emits every int field unconditionally and each reference field only
 * when it is non-null. read takes keys in any order, skips unknown ones, and treats a JSON null
 * like a missing key.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectPostTypeAdapter extends TypeAdapter<ProjectPost> {

    private final TypeAdapter<List<AdditionModel>> additionListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<ArrayList<BasicDetailModel.Liker>> likerListAdapter;

    public ProjectPostTypeAdapter(Gson gson, TypeToken<ProjectPost> type) {
        // Each list type is built at runtime with $Gson$Types so that Gson picks a collection
        // adapter for that element type. The casts are unchecked because getAdapter on a raw Type
        // is typed TypeAdapter<?>.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.additionListAdapter = (TypeAdapter<List<AdditionModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AdditionModel.class)));
        this.likerListAdapter = (TypeAdapter<ArrayList<BasicDetailModel.Liker>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, BasicDetailModel.Liker.class)));
        // One String[] adapter serves attachments, scope, atScope, atUser and atGroup.
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public void write(JsonWriter out, ProjectPost value) throws IOException {
        // A null post is written as the JSON literal null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // String identifiers are omitted when null, so a post without an id has no id key. read
        // then leaves it null.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }

        if (value.createdById != null) {
            out.name("createdById");
            out.value(value.createdById);
        }

        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }

        // Counters have no null test and are always written, even as 0.
        out.name("commentCount");
        out.value(value.commentCount);

        out.name("likeCount");
        out.value(value.likeCount);

        if (value.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, value.attachments);
        }

        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }

        if (value.scope != null) {
            out.name("scope");
            stringArrayAdapter.write(out, value.scope);
        }

        if (value.atScope != null) {
            out.name("atScope");
            stringArrayAdapter.write(out, value.atScope);
        }

        if (value.atUser != null) {
            out.name("atUser");
            stringArrayAdapter.write(out, value.atUser);
        }

        if (value.atGroup != null) {
            out.name("atGroup");
            stringArrayAdapter.write(out, value.atGroup);
        }

        out.name("unread");
        out.value(value.unread);

        out.name("workType");
        out.value(value.workType);

        if (value.likeList != null) {
            out.name("likeList");
            likerListAdapter.write(out, value.likeList);
        }

        if (value.newAttachments != null) {
            out.name("newAttachments");
            commonFileListAdapter.write(out, value.newAttachments);
        }

        out.name("version");
        out.value(value.version);

        if (value.addition != null) {
            out.name("addition");
            additionListAdapter.write(out, value.addition);
        }

        if (value.oldContent != null) {
            out.name("oldContent");
            out.value(value.oldContent);
        }

        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }

        if (value.objectId != null) {
            out.name("objectId");
            out.value(value.objectId);
        }

        out.name("relatedType");
        out.value(value.relatedType);

        out.name("relatedStatus");
        out.value(value.relatedStatus);

        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }

        out.endObject();
    }

    @Override
    public ProjectPost read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ProjectPost projectPost = new ProjectPost();
        in.beginObject();
        while (in.hasNext()) {
            // Known keys must hold the expected token type. A JSON null under any key leaves the
            // field at its default.
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id": {
                    // nextString also accepts a number token, so "id":42 is stored as the string
                    // "42".
                    projectPost.id = in.nextString();
                    break;
                }
                case "createdById": {
                    projectPost.createdById = in.nextString();
                    break;
                }
                case "createdAt": {
                    projectPost.createdAt = in.nextString();
                    break;
                }
                case "commentCount": {
                    // nextLong accepts integral numbers and quoted integers, and the cast keeps
                    // only the low 32 bits, so 4294967297 becomes 1. The same narrowing applies to
                    // every int field below.
                    projectPost.commentCount = (int) in.nextLong();
                    break;
                }
                case "likeCount": {
                    projectPost.likeCount = (int) in.nextLong();
                    break;
                }
                case "attachments": {
                    projectPost.attachments = stringArrayAdapter.read(in);
                    break;
                }
                case "content": {
                    projectPost.content = in.nextString();
                    break;
                }
                case "scope": {
                    projectPost.scope = stringArrayAdapter.read(in);
                    break;
                }
                case "atScope": {
                    projectPost.atScope = stringArrayAdapter.read(in);
                    break;
                }
                case "atUser": {
                    projectPost.atUser = stringArrayAdapter.read(in);
                    break;
                }
                case "atGroup": {
                    projectPost.atGroup = stringArrayAdapter.read(in);
                    break;
                }
                case "unread": {
                    projectPost.unread = (int) in.nextLong();
                    break;
                }
                case "workType": {
                    projectPost.workType = (int) in.nextLong();
                    break;
                }
                case "likeList": {
                    // The liker adapter produces an ArrayList because its type token was built
                    // from ArrayList, which matches the field type.
                    projectPost.likeList = likerListAdapter.read(in);
                    break;
                }
                case "newAttachments": {
                    projectPost.newAttachments = commonFileListAdapter.read(in);
                    break;
                }
                case "version": {
                    projectPost.version = (int) in.nextLong();
                    break;
                }
                case "addition": {
                    projectPost.addition = additionListAdapter.read(in);
                    break;
                }
                case "oldContent": {
                    projectPost.oldContent = in.nextString();
                    break;
                }
                case "title": {
                    projectPost.title = in.nextString();
                    break;
                }
                case "objectId": {
                    projectPost.objectId = in.nextString();
                    break;
                }
                case "relatedType": {
                    projectPost.relatedType = (int) in.nextLong();
                    break;
                }
                case "relatedStatus": {
                    projectPost.relatedStatus = (int) in.nextLong();
                    break;
                }
                case "type": {
                    projectPost.type = in.nextString();
                    break;
                }
                default: {
                    // Unknown keys are skipped whole, nested values included, so new server fields
                    // are ignored.
                    in.skipValue();
                    break;
                }
            }
        }
        // Consumes the closing brace so an enclosing reader can continue after this object.
        in.endObject();
        return projectPost;
    }
}
