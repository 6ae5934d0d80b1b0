/*
 * Gson adapter that maps a HistoryNotification to and from a JSON object with total, unreadTotal
 * and items, and leaves items to a Gson adapter for List<NotificationData>.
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

public class HistoryNotificationTypeAdapter extends TypeAdapter<HistoryNotification> {
    private final TypeAdapter<List<NotificationData>> notificationListAdapter;
    /**
     * Builds the List<NotificationData> type at runtime and asks gson for its adapter once, so
     * read and write reuse it.
     */
    public HistoryNotificationTypeAdapter(Gson gson, TypeToken<HistoryNotification> ignore) {
        notificationListAdapter = (TypeAdapter<List<NotificationData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NotificationData.class)));
    }

    @Override
    public void write(JsonWriter out, HistoryNotification value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            // Both counts are always written, as 0 when never set; items is left out when null.
            out.name("total");
            out.value(value.total);
            out.name("unreadTotal");
            out.value(value.unreadTotal);
            if (value.items != null) {
                out.name("items");
                notificationListAdapter.write(out, value.items);
            }
            out.endObject();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public HistoryNotification read(JsonReader in) throws IOException {
        HistoryNotification result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            result = new HistoryNotification();
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                // An explicit null is consumed and skipped, so a null count stays 0 and null items
                // stay null.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch (name) {
                    case "total":
                        // nextLong also accepts a quoted integer; the cast keeps the low 32 bits,
                        // so 4294967297 becomes 1, and a fractional number throws
                        // NumberFormatException.
                        result.total = (int) in.nextLong();
                        break;
                    case "unreadTotal":
                        result.unreadTotal = (int) in.nextLong();
                        break;
                    case "items":
                        result.items = notificationListAdapter.read(in);
                        break;
                    default:
                        // Unknown keys are skipped whole, nested values included.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return result;
    }
}
