/*
 * Gson adapter for MarkReadResponse that reads and writes a JSON object holding only total; other
 * keys are skipped on read.
 */
package com.pelvara.app.oa.notification.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class MarkReadResponseTypeAdapter extends TypeAdapter<MarkReadResponse> {

    /**
     * No nested adapters are needed, so construction does nothing.
     */
    public MarkReadResponseTypeAdapter(Gson gson, TypeToken<MarkReadResponse> ignore) {
    }

    @Override
    public void write(JsonWriter out, MarkReadResponse value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            out.name("total");
            // total is always written, as 0 when never set.
            out.value(value.total);
            out.endObject();
        }
    }

    @Override
    public MarkReadResponse read(JsonReader in) throws IOException {
        MarkReadResponse result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            result = new MarkReadResponse();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // A null total is consumed and skipped, leaving 0.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "total":
                        // A quoted integer is also accepted; the cast keeps the low 32 bits, so
                        // 4294967297 becomes 1.
                        result.total = (int) in.nextLong();
                        break;
                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        // Null only when the input token was JSON null.
        return result;
    }
}
