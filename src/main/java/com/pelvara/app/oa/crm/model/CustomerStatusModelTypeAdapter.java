/*
 * Writes CustomerStatusModel as a JSON object with status, name and count keys and reads such
 * objects back. Missing or null keys are left at their defaults and unknown keys are skipped.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CustomerStatusModelTypeAdapter extends TypeAdapter<CustomerStatusModel> {

    /**
     * Needs no delegate adapters, since every field is a primitive or a string.
     */
    public CustomerStatusModelTypeAdapter(Gson gson, final TypeToken<CustomerStatusModel> $typeToken) {
    }

    @Override
    public void write(JsonWriter out, CustomerStatusModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("status");
        out.value(value.status);
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        out.name("count");
        out.value(value.count);
        out.endObject();
    }

    @Override
    public CustomerStatusModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CustomerStatusModel instance = new CustomerStatusModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch(name) {
                case "status":
                    instance.status = (int) in.nextLong();
                    break;
                case "name":
                    // A JSON null is consumed above and leaves name null.
                    instance.name = in.nextString();
                    break;
                case "count":
                    instance.count = (int) in.nextLong();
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
