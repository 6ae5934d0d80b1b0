/*
 * Gson streaming adapter that writes a CollectionLinksObject as a JSON object and reads one back
 * field by field. Both directions map a null object to JSON null.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CollectionLinksObjectTypeAdapter extends TypeAdapter<CollectionLinksObject> {
    /**
     * Takes the Gson instance and type token but uses neither, since both fields are plain strings
     * handled directly.
     */
    public CollectionLinksObjectTypeAdapter(Gson gson, TypeToken<CollectionLinksObject> type) {

    }

    @Override
    public void write(JsonWriter out, CollectionLinksObject value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null fields are left out rather than written as JSON null, so an object with both fields
        // null becomes {}.
        if (value.url != null) {
            out.name("url");
            out.value(value.url);
        }
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }

        out.endObject();
    }

    @Override
    public CollectionLinksObject read(JsonReader in) throws IOException {
        CollectionLinksObject result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return result;
        }
        result = new CollectionLinksObject();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "url":
                    // nextString also accepts a JSON number; a JSON null is consumed and leaves
                    // the field null.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                    } else {
                        result.url = in.nextString();
                    }
                    break;
                // Same handling as url: a JSON null is consumed and title stays null.
                case "title":
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                    } else {
                        result.title = in.nextString();
                    }
                    break;
                default:
                    // Unknown keys are skipped along with their whole value, nested or not, so
                    // extra members don't break the read.
                    in.skipValue();
            }
        }
        in.endObject();

        return result;
    }
}
