/*
 * Gson adapter that maps ScopeItem to and from a JSON object with the string keys scopeId,
 * scopeName and scopeType. write emits only the non-null fields, so a fresh instance becomes {}.
 * read starts from an empty ScopeItem and sets each field it finds, so a round trip keeps every
 * field.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ScopeItemTypeAdapter extends TypeAdapter<ScopeItem> {

    public ScopeItemTypeAdapter(Gson gson, TypeToken<ScopeItem> type) {
    }

    @Override
    public void write(JsonWriter out, ScopeItem value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.scopeId != null) {
            out.name("scopeId");
            out.value(value.scopeId);
        }
        if (value.scopeName != null) {
            out.name("scopeName");
            out.value(value.scopeName);
        }
        if (value.scopeType != null) {
            out.name("scopeType");
            out.value(value.scopeType);
        }
        out.endObject();
    }

    @Override
    public ScopeItem read(JsonReader in) throws IOException {
        // A top-level JSON null is read as a null ScopeItem.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ScopeItem model = new ScopeItem();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "scopeId":
                    // JsonReader.nextString also accepts a JSON number and returns its text, so a
                    // numeric scopeId is stored as a string; a boolean or an object here throws.
                    model.scopeId = in.nextString();
                    break;
                case "scopeName":
                    model.scopeName = in.nextString();
                    break;
                case "scopeType":
                    model.scopeType = in.nextString();
                    break;
                // Unknown keys are skipped. A null value under a known key is consumed above and
                // leaves the field null.
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return model;
    }
}
