/*
 * Converts a DocumentsList to and from JSON. The items list goes through a List adapter for
 * RecentFileModel obtained from Gson, and the other fields are read and written inline. The four
 * int fields are always written, so an object read without them is written back with each set to
 * 0. Only items and updatedAt are left out when null. Read ignores unknown keys and accepts any
 * key order.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class DocumentsListTypeAdapter extends TypeAdapter<DocumentsList> {
    private final TypeAdapter<List<RecentFileModel>> itemsAdapter;

    public DocumentsListTypeAdapter(Gson gson, TypeToken<DocumentsList> typeToken) {
        // The raw cast converts the wildcard-typed adapter that getAdapter returns for the
        // runtime-built List<RecentFileModel> type.
        this.itemsAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RecentFileModel.class)));
    }

    @Override
    public void write(JsonWriter out, DocumentsList value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.items != null) {
            out.name("items");
            itemsAdapter.write(out, value.items);
        }
        out.name("total");
        out.value(value.total);
        if (value.updatedAt != null) {
            out.name("updatedAt");
            out.value(value.updatedAt);
        }
        out.name("totalDistance");
        out.value(value.totalDistance);
        out.name("now");
        out.value(value.now);
        out.name("personCount");
        out.value(value.personCount);
        out.endObject();
    }

    @Override
    public DocumentsList read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        DocumentsList value = new DocumentsList();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // The null check before the switch applies to every key, so the list delegate never
            // sees a null and updatedAt stays null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "items":
                    value.items = itemsAdapter.read(in);
                    break;
                case "total":
                    // Reads as long and narrows to int, so values beyond the int range wrap
                    // without error; for example 4294967297 becomes 1. A fractional number throws;
                    // a JSON null is consumed above and leaves the field 0.
                    value.total = (int) in.nextLong();
                    break;
                case "updatedAt":
                    value.updatedAt = in.nextString();
                    break;
                case "totalDistance":
                    // totalDistance, now and personCount use the same long-to-int narrowing as
                    // total, with the same wrap on large values.
                    value.totalDistance = (int) in.nextLong();
                    break;
                case "now":
                    value.now = (int) in.nextLong();
                    break;
                case "personCount":
                    // nextLong also parses a quoted integer string such as "12", so these keys
                    // accept either form.
                    value.personCount = (int) in.nextLong();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }
}
