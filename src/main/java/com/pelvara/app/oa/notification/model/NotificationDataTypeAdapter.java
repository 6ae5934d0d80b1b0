/*
 * Gson adapter that writes a NotificationData as a JSON object and reads one back field by field.
 * Every field is a string except createdByIdInfo and lastSubjectMessage, which go through adapters
 * Gson supplies for UserMeta and NotificationData.LastSubject. Writing leaves out null fields and
 * reading leaves absent or null keys null, so a written object reads back with the same fields
 * set.
 */
package com.pelvara.app.oa.notification.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class NotificationDataTypeAdapter extends TypeAdapter<NotificationData> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<NotificationData.LastSubject> lastSubjectAdapter;
    /**
     * Both nested adapters are looked up once here and reused by every read and write.
     */
    public NotificationDataTypeAdapter(Gson gson, TypeToken<NotificationData> ignore) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        lastSubjectAdapter = gson.getAdapter(TypeToken.get(NotificationData.LastSubject.class));
    }

    @Override
    public void write(JsonWriter out, NotificationData value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Keys go out in declaration order; a null field produces no key at all, so an
            // all-null object writes {}.
            out.beginObject();
            if (value.id != null) {
                out.name("id");
                out.value(value.id);
            }
            if (value.objectId != null) {
                out.name("objectId");
                out.value(value.objectId);
            }
            if (value.objectType != null) {
                out.name("objectType");
                out.value(value.objectType);
            }
            if (value.url != null) {
                out.name("url");
                out.value(value.url);
            }
            if (value.subType != null) {
                out.name("subType");
                out.value(value.subType);
            }
            if (value.createdById != null) {
                out.name("createdById");
                out.value(value.createdById);
            }
            if (value.createdByIdInfo != null) {
                out.name("createdByIdInfo");
                userMetaAdapter.write(out, value.createdByIdInfo);
            }
            // lastSubjectMessage is written as a nested object by the LastSubject adapter; when
            // null the key is dropped like the string fields.
            if (value.lastSubjectMessage != null) {
                out.name("lastSubjectMessage");
                lastSubjectAdapter.write(out, value.lastSubjectMessage);
            }
            if (value.title != null) {
                out.name("title");
                out.value(value.title);
            }
            if (value.status != null) {
                out.name("status");
                out.value(value.status);
            }
            if (value.unread != null) {
                out.name("unread");
                out.value(value.unread);
            }
            if (value.atFlag != null) {
                out.name("atFlag");
                out.value(value.atFlag);
            }
            if (value.meFlag != null) {
                out.name("meFlag");
                out.value(value.meFlag);
            }
            if (value.atGroupFlag != null) {
                out.name("atGroupFlag");
                out.value(value.atGroupFlag);
            }
            out.endObject();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public NotificationData read(JsonReader in) throws IOException {
        NotificationData result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // A fresh object starts with all fields null; only keys present with non-null values
            // are filled, and a repeated key keeps its last value.
            result = new NotificationData();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "id":
                        // An explicit JSON null in any field is consumed above and leaves the
                        // field null. A number in a string field becomes its text, for example 1
                        // becomes "1".
                        result.id = in.nextString();
                        break;
                    case "objectId":
                        // nextString accepts only a string or a number; a boolean, object or array
                        // here throws IllegalStateException, and the same holds for every string
                        // field.
                        result.objectId = in.nextString();
                        break;
                    case "objectType":
                        result.objectType = in.nextString();
                        break;
                    case "url":
                        result.url = in.nextString();
                        break;
                    case "subType":
                        result.subType = in.nextString();
                        break;
                    case "createdById":
                        result.createdById = in.nextString();
                        break;
                    case "createdByIdInfo":
                        // Nested objects go to their own adapters.
                        result.createdByIdInfo = userMetaAdapter.read(in);
                        break;
                    case "lastSubjectMessage":
                        result.lastSubjectMessage = lastSubjectAdapter.read(in);
                        break;
                    case "title":
                        result.title = in.nextString();
                        break;
                    case "status":
                        result.status = in.nextString();
                        break;
                    case "unread":
                        // unread and the three flag fields below stay as raw text; no conversion
                        // to boolean or number happens here.
                        result.unread = in.nextString();
                        break;
                    case "atFlag":
                        result.atFlag = in.nextString();
                        break;
                    case "meFlag":
                        result.meFlag = in.nextString();
                        break;
                    case "atGroupFlag":
                        result.atGroupFlag = in.nextString();
                        break;
                    default:
                        // Unknown keys are skipped with their whole value, so extra server fields
                        // do not break parsing.
                        in.skipValue();
                        break;
                }
            }
            // endObject needs every key consumed first, which the default branch guarantees.
            in.endObject();
        }
        // Null only when the input token was JSON null; an empty object yields an all-null
        // NotificationData.
        return result;
    }
}
