/*
 * Converts BasicDetailModel.Liker, which has three string fields, to and from JSON with Gson's
 * streaming reader and writer. Write leaves out any field that is null, and read skips unknown
 * keys and explicit nulls. Because every field is a plain string, no nested adapters are looked up
 * from the Gson instance.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BasicDetailModel$LikerTypeAdapter extends TypeAdapter<BasicDetailModel.Liker> {

    public BasicDetailModel$LikerTypeAdapter(Gson gson, TypeToken<BasicDetailModel.Liker> typeToken) {
    }

    @Override
    public void write(JsonWriter out, BasicDetailModel.Liker value) throws IOException {
        // A null Liker becomes a JSON null, which read turns back into null through its own peek
        // check.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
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
        out.endObject();
    }

    @Override
    public BasicDetailModel.Liker read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        BasicDetailModel.Liker liker = new BasicDetailModel.Liker();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // The null check runs once, before the switch on the key, so that every case can call
            // nextString directly. Without it, nextString would throw IllegalStateException on a
            // null token. For example {"id":null,"createdAt":"x"} leaves id null and sets
            // createdAt to "x".
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    // nextString also accepts a JSON number and returns its text; an explicit JSON
                    // null for this key is consumed above and leaves it null.
                    liker.id = in.nextString();
                    break;
                case "createdById":
                    liker.createdById = in.nextString();
                    break;
                case "createdAt":
                    liker.createdAt = in.nextString();
                    break;
                default:
                    // Unknown keys are skipped with their whole value, even when that value is an
                    // object or an array.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return liker;
    }
}
