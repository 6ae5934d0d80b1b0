/*
 * Converts AttachmentsEntity to and from JSON by hand for Gson. write leaves out null string
 * fields but always writes length. read accepts a JSON null or an object, skips null values and
 * unknown keys, and leaves any field it does not read at its Java default.
 */
package com.pelvara.app.oa.draft.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AttachmentsEntityTypeAdapter extends TypeAdapter<AttachmentsEntity> {
    /**
     * Gson's adapter for primitive long, used only to write length.
     */
    private final TypeAdapter<Long> longAdapter;

    public AttachmentsEntityTypeAdapter(Gson gson, TypeToken<AttachmentsEntity> typeToken) {
        // The adapter is fetched once here and reused by every write call.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    @Override
    public void write(JsonWriter out, AttachmentsEntity value) throws IOException {
        // A null entity is written as a JSON null and gives no object.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A null string is left out rather than written as null; on read an absent key also leaves
        // null, so both cases round-trip the same.
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.version != null) {
            out.name("version");
            out.value(value.version);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // length is primitive, so it is always present, and it is 0 when never set.
        out.name("length");
        this.longAdapter.write(out, value.length);
        if (value.imageUrl != null) {
            out.name("imageUrl");
            out.value(value.imageUrl);
        }
        out.endObject();
    }

    @Override
    public AttachmentsEntity read(JsonReader in) throws IOException {
        AttachmentsEntity attachmentsEntity = null;
        // A JSON null is consumed, and the method then returns null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            attachmentsEntity = new AttachmentsEntity();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null value is consumed and skipped, so the field keeps its default: null for
                // strings, 0 for length.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "id":
                        attachmentsEntity.id = in.nextString();
                        break;
                    case "version":
                        attachmentsEntity.version = in.nextString();
                        break;
                    case "name":
                        attachmentsEntity.name = in.nextString();
                        break;
                    case "type":
                        attachmentsEntity.type = in.nextString();
                        break;
                    case "length":
                        // JsonReader.nextLong also accepts a quoted number that parses as a long.
                        attachmentsEntity.length = in.nextLong();
                        break;
                    case "imageUrl":
                        attachmentsEntity.imageUrl = in.nextString();
                        break;
                    default:
                        // Unknown keys are skipped so that extra server fields do not break
                        // parsing.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            return attachmentsEntity;
        }
        return attachmentsEntity;
    }
}
