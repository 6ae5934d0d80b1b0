/*
 * Writes FieldRule as a JSON object (key, label, required and hidden flags, options) and reads it
 * back. Options go through a List<DictItem> adapter that the constructor fetches from Gson, while
 * the other fields are written directly.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class FieldRuleTypeAdapter extends TypeAdapter<FieldRule> {
    private final TypeAdapter<List<DictItem>> optionsAdapter;

    public FieldRuleTypeAdapter(Gson gson, final TypeToken<FieldRule> $typeToken) {
        optionsAdapter = gson.getAdapter((TypeToken<List<DictItem>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, DictItem.class)));
    }

    @Override
    public void write(JsonWriter out, FieldRule value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.field != null) {
            out.name("field");
            out.value(value.field);
        }
        if (value.fieldName != null) {
            out.name("fieldName");
            out.value(value.fieldName);
        }
        out.name("required");
        out.value(value.required);
        out.name("hidden");
        out.value(value.hidden);
        if (value.options != null) {
            out.name("options");
            optionsAdapter.write(out, value.options);
        }
        out.endObject();
    }

    @Override
    public FieldRule read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        FieldRule instance = new FieldRule();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch(name) {
                case "field":
                    // A JSON null is consumed above and leaves the field at its default.
                    instance.field = in.nextString();
                    break;
                case "fieldName":
                    instance.fieldName = in.nextString();
                    break;
                case "required":
                    instance.required = (int) in.nextLong();
                    break;
                case "hidden":
                    instance.hidden = (int) in.nextLong();
                    break;
                case "options":
                    instance.options = optionsAdapter.read(in);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return instance;
    }
}
