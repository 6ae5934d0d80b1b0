/*
 * Gson adapter that turns NotificationListData into a JSON object and back. The scalar fields are
 * plain strings; both lists use one Gson adapter for List<NotificationData>, so each element
 * follows whatever NotificationData adapter the Gson instance holds.
 */
package com.pelvara.app.oa.notification.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class NotificationListDataTypeAdapter extends TypeAdapter<NotificationListData> {
    private final TypeAdapter<List<NotificationData>> notificationListAdapter;

    /**
     * Builds the parameterized List<NotificationData> type at runtime and fetches its adapter
     * once; changes and items share it.
     */
    public NotificationListDataTypeAdapter(Gson gson, TypeToken<NotificationListData> ignore) {
        notificationListAdapter = (TypeAdapter<List<NotificationData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NotificationData.class)));
    }

    @Override
    public void write(JsonWriter out, NotificationListData value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Each field is written only when non-null, so a page with no changes writes no
            // changes key at all rather than null.
            out.beginObject();
            if (value.version != null) {
                out.name("version");
                out.value(value.version);
            }
            if (value.total != null) {
                out.name("total");
                // total and unreadTotal go out as JSON strings, for example "12" rather than 12,
                // since the fields hold text.
                out.value(value.total);
            }
            if (value.unreadTotal != null) {
                out.name("unreadTotal");
                out.value(value.unreadTotal);
            }
            if (value.changes != null) {
                out.name("changes");
                notificationListAdapter.write(out, value.changes);
            }
            if (value.items != null) {
                out.name("items");
                notificationListAdapter.write(out, value.items);
            }
            out.endObject();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public NotificationListData read(JsonReader in) throws IOException {
        NotificationListData result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            result = new NotificationListData();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "version":
                        // A boolean, object or array in version, total or unreadTotal makes
                        // nextString throw IllegalStateException.
                        result.version = in.nextString();
                        break;
                    case "total":
                        // nextString turns a number into its text, for example 12 becomes "12";
                        // a JSON null is consumed above and leaves the field null.
                        result.total = in.nextString();
                        break;
                    case "unreadTotal":
                        result.unreadTotal = in.nextString();
                        break;
                    case "changes":
                        // A JSON null is consumed above, so changes and items can each be null
                        // after reading.
                        result.changes = notificationListAdapter.read(in);
                        break;
                    case "items":
                        // Same list adapter as changes; an empty JSON array gives an empty list,
                        // distinct from the null left by a missing key.
                        result.items = notificationListAdapter.read(in);
                        break;
                    default:
                        // Keys other than these five are skipped with their whole value.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        // Null only when the input token was JSON null; an empty object gives a result with every
        // field null.
        return result;
    }
}
