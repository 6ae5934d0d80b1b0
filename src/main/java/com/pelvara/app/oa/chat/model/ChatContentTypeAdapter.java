/*
 * Converts ChatContent to and from JSON for Gson by hand, field by field. write emits one JSON
 * object whose keys match the field names; it leaves out null strings but always writes editable.
 * read walks the object's members in any order, assigns the ones it knows and skips the rest. Both
 * sides use the same key set, so every non-null string field and editable read back unchanged. The
 * adapter keeps no state between calls.
 */
package com.pelvara.app.oa.chat.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ChatContentTypeAdapter extends TypeAdapter<ChatContent> {
    /**
     * Both arguments are ignored; nothing in the adapter depends on the Gson instance or the type
     * token.
     */
    public ChatContentTypeAdapter(Gson gson, TypeToken<ChatContent> type) {
    }

    @Override
    public void write(JsonWriter out, ChatContent value) throws IOException {
        // A null ChatContent is written as JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            // Null strings are left out rather than written as JSON null; read() leaves a field
            // that is absent or JSON null at its default.
            if (value.localPath != null) {
                out.name("localPath");
                out.value(value.localPath);
            }
            if (value.text != null) {
                out.name("text");
                out.value(value.text);
            }
            if (value.type != null) {
                out.name("type");
                out.value(value.type);
            }
            // A null version is omitted, and read then leaves the field at ChatContent's initial
            // "1". So a null version comes back as "1", and the copy no longer equals the source.
            if (value.version != null) {
                out.name("version");
                out.value(value.version);
            }
            if (value.width != null) {
                out.name("width");
                out.value(value.width);
            }
            if (value.height != null) {
                out.name("height");
                out.value(value.height);
            }
            if (value.length != null) {
                out.name("length");
                out.value(value.length);
            }
            if (value.id != null) {
                out.name("id");
                out.value(value.id);
            }
            if (value.name != null) {
                out.name("name");
                out.value(value.name);
            }
            if (value.url != null) {
                out.name("url");
                out.value(value.url);
            }
            if (value.duration != null) {
                out.name("duration");
                out.value(value.duration);
            }
            if (value.audioType != null) {
                out.name("audioType");
                out.value(value.audioType);
            }
            // Written unconditionally because it is a primitive. An object with every string null
            // and editable false writes just {"editable":false}.
            out.name("editable");
            out.value(value.editable);

            if (value.title != null) {
                out.name("title");
                out.value(value.title);
            }
            if (value.datetime != null) {
                out.name("datetime");
                out.value(value.datetime);
            }
            if (value.image != null) {
                out.name("image");
                out.value(value.image);
            }
            if (value.content != null) {
                out.name("content");
                out.value(value.content);
            }
            if (value.avatar != null) {
                out.name("avatar");
                out.value(value.avatar);
            }
            if (value.groupName != null) {
                out.name("groupName");
                out.value(value.groupName);
            }
            if (value.token != null) {
                out.name("token");
                out.value(value.token);
            }
            if (value.groupId != null) {
                out.name("groupId");
                out.value(value.groupId);
            }
            if (value.applicantName != null) {
                out.name("applicantName");
                out.value(value.applicantName);
            }
            if (value.applicantId != null) {
                out.name("applicantId");
                out.value(value.applicantId);
            }
            if (value.status != null) {
                out.name("status");
                out.value(value.status);
            }
            if (value.approvalId != null) {
                out.name("approvalId");
                out.value(value.approvalId);
            }
            if (value.approvalType != null) {
                out.name("approvalType");
                out.value(value.approvalType);
            }
            if (value.lati != null) {
                out.name("lati");
                out.value(value.lati);
            }
            if (value.longi != null) {
                out.name("longi");
                out.value(value.longi);
            }
            if (value.objectType != null) {
                out.name("objectType");
                out.value(value.objectType);
            }
            if (value.subType != null) {
                out.name("subType");
                out.value(value.subType);
            }
            if (value.attach != null) {
                out.name("attach");
                out.value(value.attach);
            }
            if (value.reportBeginDate != null) {
                out.name("reportBeginDate");
                out.value(value.reportBeginDate);
            }
            if (value.reportEndDate != null) {
                out.name("reportEndDate");
                out.value(value.reportEndDate);
            }

            out.endObject();
        }

    }

    @Override
    public ChatContent read(JsonReader in) throws IOException {
        // peek picks between a JSON null, which is consumed and returned as null, and an object.
        // Any other top-level token makes beginObject throw IllegalStateException.
        JsonToken jsonToken = in.peek();
        ChatContent object = null;
        if (jsonToken == JsonToken.NULL) {
            in.nextNull();
        } else {
            // Made with new, so fields keep their initial values unless a member below sets them:
            // version "1", editable false, and every other field null.
            object = new ChatContent();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A member whose value is JSON null is consumed and skipped, so the field keeps
                // its initial value. Without nextNull the reader would still sit on that value,
                // and the next nextName would throw.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                // A repeated key is assigned again, so the last occurrence wins.
                switch (name) {
                    case "localPath":
                        // nextString also accepts a JSON number and returns its text, so
                        // {"width":120} gives width "120". An object, array or boolean here throws
                        // IllegalStateException.
                        object.localPath = in.nextString();
                        break;

                    case "text":
                        object.text = in.nextString();
                        break;
                    case "type":
                        object.type = in.nextString();
                        break;
                    case "version":
                        object.version = in.nextString();
                        break;

                    case "width":
                        object.width = in.nextString();
                        break;
                    case "height":
                        object.height = in.nextString();
                        break;
                    case "length":
                        object.length = in.nextString();
                        break;

                    case "id":
                        object.id = in.nextString();
                        break;
                    case "name":
                        object.name = in.nextString();
                        break;
                    case "url":
                        object.url = in.nextString();
                        break;

                    case "duration":
                        object.duration = in.nextString();
                        break;
                    case "audioType":
                        object.audioType = in.nextString();
                        break;
                    case "editable":
                        // Only a JSON boolean is accepted; a string such as "true" makes
                        // nextBoolean throw IllegalStateException.
                        object.editable = in.nextBoolean();
                        break;

                    case "title":
                        object.title = in.nextString();
                        break;
                    case "datetime":
                        object.datetime = in.nextString();
                        break;
                    case "image":
                        object.image = in.nextString();
                        break;
                    case "content":
                        object.content = in.nextString();
                        break;

                    case "avatar":
                        object.avatar = in.nextString();
                        break;
                    case "groupName":
                        object.groupName = in.nextString();
                        break;
                    case "token":
                        object.token = in.nextString();
                        break;
                    case "groupId":
                        object.groupId = in.nextString();
                        break;

                    case "applicantName":
                        object.applicantName = in.nextString();
                        break;
                    case "applicantId":
                        object.applicantId = in.nextString();
                        break;
                    case "status":
                        object.status = in.nextString();
                        break;
                    case "approvalId":
                        object.approvalId = in.nextString();
                        break;
                    case "approvalType":
                        object.approvalType = in.nextString();
                        break;

                    case "lati":
                        object.lati = in.nextString();
                        break;
                    case "longi":
                        object.longi = in.nextString();
                        break;
                    case "objectType":
                        object.objectType = in.nextString();
                        break;
                    case "subType":
                        object.subType = in.nextString();
                        break;
                    case "attach":
                        object.attach = in.nextString();
                        break;
                    case "reportBeginDate":
                        object.reportBeginDate = in.nextString();
                        break;
                    case "reportEndDate":
                        object.reportEndDate = in.nextString();
                        break;

                    default:
                        // An unknown key's value is skipped whole, nested objects and arrays
                        // included. So {"text":"hi","extra":[1,2]} sets only text.
                        in.skipValue();
                        break;
                }
            }
            // Consumes the closing brace so the enclosing reader is left after this object.
            in.endObject();
        }
        return object;
    }
}
