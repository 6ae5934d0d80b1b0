/*
 * Gson adapter that writes a TimeValuePair as a JSON object with start and end, and reads it back.
 * A null pair maps to JSON null in both directions. While reading, unknown names are skipped, and
 * a null or missing field leaves that end at 0, the default of a new pair.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TimeValuePairTypeAdapter extends TypeAdapter<TimeValuePair> {

    private final TypeAdapter<Long> longAdapter;

    public TimeValuePairTypeAdapter(Gson gson, TypeToken<TimeValuePair> typeToken) {
        // The type token argument is not used. The long adapter is fetched once here and reused by
        // every write.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, TimeValuePair value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("start");
        longAdapter.write(out, value.start);
        out.name("end");
        longAdapter.write(out, value.end);
        out.endObject();
    }

    @Override
    public TimeValuePair read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        TimeValuePair pair = new TimeValuePair();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // The null is consumed so the reader stays in step, and the field keeps its default.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "start":
                    pair.start = in.nextLong();
                    break;
                case "end":
                    pair.end = in.nextLong();
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return pair;
    }
}
