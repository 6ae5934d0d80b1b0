/*
 * Gson adapter for NotificationData.LastSubject that writes and reads a JSON object with
 * createdByIdInfo, createdAt and operation, handing the user metadata to Gson's UserMeta adapter.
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

public class NotificationData$LastSubjectTypeAdapter extends TypeAdapter<NotificationData.LastSubject> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Long> longAdapter;
    /**
     * Fetches both adapters from gson once per adapter instance; longAdapter serves only write.
     */
    public NotificationData$LastSubjectTypeAdapter(Gson gson, TypeToken<NotificationData.LastSubject> ignore) {
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, NotificationData.LastSubject value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            if (value.createdByIdInfo != null) {
                out.name("createdByIdInfo");
                userMetaAdapter.write(out, value.createdByIdInfo);
            }
            // createdAt is a primitive, so it is always written, boxed for longAdapter, and a
            // never-set time appears as 0; the two object fields are left out when null.
            out.name("createdAt");
            longAdapter.write(out, value.createdAt);
            if (value.operation != null) {
                out.name("operation");
                out.value(value.operation);
            }
            out.endObject();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public NotificationData.LastSubject read(JsonReader in) throws IOException {
        NotificationData.LastSubject result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            result = new NotificationData.LastSubject();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null key is consumed and skipped, so a null createdAt stays 0 and a null
                // createdByIdInfo stays null.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "createdByIdInfo":
                        result.createdByIdInfo = userMetaAdapter.read(in);
                        break;
                    case "createdAt":
                        // Read with nextLong rather than longAdapter; a quoted integer is accepted
                        // and a fractional value such as 1.5 throws NumberFormatException.
                        result.createdAt = in.nextLong();
                        break;
                    case "operation":
                        // A JSON null is consumed above and leaves operation null.
                        result.operation = in.nextString();
                        break;
                    default:
                        // Keys other than these three are skipped with their whole value.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        // Null only when the input token itself was JSON null.
        return result;
    }
}
