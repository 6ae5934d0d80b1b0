/*
 * Serializes Comment to and from JSON by hand with Gson's streaming API. The constructor fetches
 * adapters for the nested types once from the given Gson instance, and write and read delegate
 * UserMeta and list fields to them. write emits only non-null fields, in a fixed order, and read
 * fills fields by key name, so a written object reads back with the same null fields. Unknown keys
 * are skipped on read. The addition field goes through as a raw string, left for
 * Comment.parsingObj to parse.
 */
package com.pelvara.app.oa.comment.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;

public class CommentTypeAdapter extends TypeAdapter<Comment> {
    /**
     * Shared by replyToIdInfo and createdByIdInfo.
     */
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<ArrayList<String>> stringListAdapter;
    private final TypeAdapter<ArrayList<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<ArrayList<CommonFileModel>> fileListAdapter;

    public CommentTypeAdapter(Gson gson, TypeToken<Comment> type) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Builds the parameterized ArrayList<String> type so Gson resolves an element-aware list
        // adapter; TypeToken.get(Type) is wildcard-typed, hence the unchecked cast.
        stringListAdapter = (TypeAdapter<ArrayList<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        // Same adapter serves atUserInfo, atGroupInfo and validAtInfo.
        userMetaListAdapter = (TypeAdapter<ArrayList<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, UserMeta.class)));
        fileListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
    }

    @Override
    public void write(JsonWriter out, Comment value) throws IOException {
        // A null Comment becomes JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        // Null fields are omitted rather than written as null; read leaves absent keys null, so
        // the result matches.
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (value.unread != null) {
            out.name("unread");
            out.value(value.unread);
        }
        if (value.objectId != null) {
            out.name("objectId");
            out.value(value.objectId);
        }
        // Nested objects are written through the delegate adapters so their own field mapping
        // applies.
        if (value.replyToIdInfo != null) {
            out.name("replyToIdInfo");
            userMetaAdapter.write(out, value.replyToIdInfo);
        }
        if (value.commentToId != null) {
            out.name("commentToId");
            out.value(value.commentToId);
        }
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        if (value.attachments != null) {
            out.name("attachments");
            stringListAdapter.write(out, value.attachments);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            fileListAdapter.write(out, value.newAttachments);
        }
        if (value.atUserInfo != null) {
            out.name("atUserInfo");
            userMetaListAdapter.write(out, value.atUserInfo);
        }
        if (value.atGroupInfo != null) {
            out.name("atGroupInfo");
            userMetaListAdapter.write(out, value.atGroupInfo);
        }
        if (value.validAtInfo != null) {
            out.name("validAtInfo");
            userMetaListAdapter.write(out, value.validAtInfo);
        }
        if (value.objectType != null) {
            out.name("objectType");
            out.value(value.objectType);
        }
        if (value.isSystemComment != null) {
            out.name("isSystemComment");
            out.value(value.isSystemComment);
        }
        if (value.systemCommentType != null) {
            out.name("systemCommentType");
            out.value(value.systemCommentType);
        }
        // Written as a JSON string, not as an embedded array, so the array stays escaped text in
        // the output.
        if (value.addition != null) {
            out.name("addition");
            out.value(value.addition);
        }
        out.endObject();
    }

    @Override
    public Comment read(JsonReader in) throws IOException {
        // Consumes a top-level null token and returns null instead of an empty Comment.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Fields whose keys are absent stay null.
        Comment result = new Comment();
        in.beginObject();
        while (in.hasNext()) {
            // A repeated key is read again and the later value overwrites the earlier one.
            switch (in.nextName()) {
                case "id": {
                    // readString uses nextString, which also accepts a JSON number and returns its
                    // text; a JSON null in any string field reads as null.
                    result.id = readString(in);
                    continue;
                }
                case "content": {
                    result.content = readString(in);
                    continue;
                }
                case "createdAt": {
                    result.createdAt = readString(in);
                    continue;
                }
                case "unread": {
                    result.unread = readString(in);
                    continue;
                }
                case "objectId": {
                    result.objectId = readString(in);
                    continue;
                }
                // The delegate adapter consumes the whole nested value, leaving the reader at the
                // next name.
                case "replyToIdInfo": {
                    result.replyToIdInfo = userMetaAdapter.read(in);
                    continue;
                }
                case "commentToId": {
                    result.commentToId = readString(in);
                    continue;
                }
                case "createdByIdInfo": {
                    result.createdByIdInfo = userMetaAdapter.read(in);
                    continue;
                }
                // Expects a JSON array of strings here.
                case "attachments": {
                    result.attachments = stringListAdapter.read(in);
                    continue;
                }
                case "newAttachments": {
                    result.newAttachments = fileListAdapter.read(in);
                    continue;
                }
                case "atUserInfo": {
                    result.atUserInfo = userMetaListAdapter.read(in);
                    continue;
                }
                case "atGroupInfo": {
                    result.atGroupInfo = userMetaListAdapter.read(in);
                    continue;
                }
                case "validAtInfo": {
                    result.validAtInfo = userMetaListAdapter.read(in);
                    continue;
                }
                case "objectType": {
                    result.objectType = readString(in);
                    continue;
                }
                case "isSystemComment": {
                    result.isSystemComment = readString(in);
                    continue;
                }
                case "systemCommentType": {
                    result.systemCommentType = readString(in);
                    continue;
                }
                case "addition": {
                    result.addition = readString(in);
                    continue;
                }
                // skipValue consumes the entire value, nested objects and arrays included, so
                // extra keys do not break the loop.
                default:
                    in.skipValue();
            }
        }
        // Closes the object so the reader is positioned after it for any enclosing adapter.
        in.endObject();
        return result;
    }

    /**
     * Peeks first because nextString throws on a null token; it also throws on booleans, objects
     * and arrays, which propagate as errors.
     */
    private static String readString(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
