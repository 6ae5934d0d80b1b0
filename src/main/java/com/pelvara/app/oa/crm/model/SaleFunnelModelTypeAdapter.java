/*
 * A Gson TypeAdapter that writes and reads SaleFunnelModel field by field. On write, null strings
 * are left out instead of being written as null. On read, null values and unknown keys are
 * skipped, so any field not present keeps its default of 0 or null.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SaleFunnelModelTypeAdapter extends TypeAdapter<SaleFunnelModel> {
    public SaleFunnelModelTypeAdapter(Gson gson, TypeToken<SaleFunnelModel> type) {
    }

    @Override
    public void write(JsonWriter out, SaleFunnelModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("progress");
        out.value(value.progress);
        out.name("percentage");
        out.value(value.percentage);
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        out.name("count");
        out.value(value.count);
        if (value.expectedAmount != null) {
            out.name("expectedAmount");
            out.value(value.expectedAmount);
        }
        out.endObject();
    }

    @Override
    public SaleFunnelModel read(JsonReader in) throws IOException {
        // A top-level JSON null yields a null model rather than an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SaleFunnelModel instance = new SaleFunnelModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Every explicit null is consumed here, so the switch below only ever sees real
            // values.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "progress":
                    // nextLong accepts a number or a numeric string. The cast keeps only the low
                    // 32 bits, so 4294967297 becomes 1, and a value such as 1.5 throws
                    // NumberFormatException.
                    instance.progress = (int) in.nextLong();
                    break;
                case "percentage":
                    instance.percentage = (int) in.nextLong();
                    break;
                case "name":
                    // An explicit JSON null is consumed above and leaves the field at its default.
                    instance.name = in.nextString();
                    break;
                case "count":
                    instance.count = (int) in.nextLong();
                    break;
                case "expectedAmount":
                    // nextString also accepts a number and returns its text, so 1200.5 becomes
                    // "1200.5".
                    instance.expectedAmount = in.nextString();
                    break;
                default:
                    // Unknown keys are skipped together with any nested object or array they hold.
                    in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }
}
