/*
 * Converts AnnouncementCenterItem to and from JSON with Gson's streaming API. write emits id and
 * then title, leaving out null fields. read builds a new item from one object whose keys may come
 * in any order.
 */
package com.pelvara.app.oa.announce.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AnnouncementCenterItemTypeAdapter extends TypeAdapter<AnnouncementCenterItem> {
    private final TypeAdapter<Long> longAdapter;

    public AnnouncementCenterItemTypeAdapter(Gson gson, TypeToken<AnnouncementCenterItem> type) {

        // Resolved once from the given Gson and used by write for id.
        longAdapter = gson.getAdapter(TypeToken.get(Long.class));
    }


    @Override
    public void write(JsonWriter out, AnnouncementCenterItem modelObj) throws IOException {
        if (modelObj == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null fields are left out, so with Gson's standard Long adapter, id 7 and no title give
        // {"id":7}. A null item is written as JSON null.
        if (modelObj.id != null) {
            out.name("id");
            longAdapter.write(out, modelObj.id);
        }
        if (modelObj.title != null) {
            out.name("title");
            out.value(modelObj.title);
        }
        out.endObject();
    }


    @Override
    public AnnouncementCenterItem read(JsonReader in) throws IOException {
        AnnouncementCenterItem modelObj = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            modelObj = new AnnouncementCenterItem();

            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // Applies to every key: the null is consumed and the field keeps its default, so a
                // null title leaves title null.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "id":
                        // nextLong also takes a numeric string. A JSON null is consumed above and
                        // leaves id null.
                        modelObj.id = in.nextLong();
                        break;
                    case "title":
                        // nextString also accepts a number, so a title of 5 becomes "5".
                        modelObj.title = in.nextString();
                        break;
                    default:
                        // Unknown keys are skipped together with their whole value.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();

        }
        return modelObj;
    }
}
