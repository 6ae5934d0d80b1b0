/*
 * Gson TypeAdapter that converts OutdoorListItem to and from a JSON object by hand, one key per
 * field. The constructor asks the Gson instance for delegate adapters for the nested UserMeta, the
 * List<LabelModel> tag list and primitive longs; write and read share only these. write emits
 * numeric and boolean fields every time and object or string fields only when non-null. read fills
 * a fresh instance from whatever keys appear, in any order, so absent keys keep the field's
 * default.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.List;

public class OutdoorListItemTypeAdapter extends TypeAdapter<OutdoorListItem> {
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<LabelModel>> labelListAdapter;
    private final TypeAdapter<Long> longAdapter;

    public OutdoorListItemTypeAdapter(Gson gson, TypeToken<OutdoorListItem> type) {
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Builds the runtime type List<LabelModel> so Gson returns an adapter that reads each
        // element as a LabelModel rather than as a generic map; the cast only restores the generic
        // type for the compiler.
        this.labelListAdapter = gson.getAdapter((TypeToken<List<LabelModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
        // Adapter for the primitive long type, used for the id and timestamp fields, whose values
        // are boxed before being handed to it.
        this.longAdapter = gson.getAdapter(TypeToken.get(Long.TYPE));
    }

    /**
     * A null item becomes a JSON null; otherwise keys come out in the fixed order below, and id,
     * createdAt, createdById, rootStatus, startAt, endAt, leaveException, deviceAvailable and
     * status are written unconditionally, even when every string field is null.
     */
    @SuppressWarnings("ConstantConditions")
    public void write(JsonWriter out, OutdoorListItem value) throws IOException {
        if(value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            out.name("id");
            this.longAdapter.write(out, Long.valueOf(value.id));
            out.name("createdAt");
            this.longAdapter.write(out, Long.valueOf(value.createdAt));
            out.name("createdById");
            this.longAdapter.write(out, Long.valueOf(value.createdById));
            // Nested user info is delegated to Gson's adapter, so its JSON shape follows however
            // that Gson instance handles UserMeta.
            if(value.createdByIdInfo != null) {
                out.name("createdByIdInfo");
                this.userMetaAdapter.write(out, value.createdByIdInfo);
            }

            if(value.customer != null) {
                out.name("customer");
                out.value(value.customer);
            }

            if(value.place != null) {
                out.name("place");
                out.value(value.place);
            }

            if(value.title != null) {
                out.name("title");
                out.value(value.title);
            }

            out.name("rootStatus");
            // The int is widened to long only to select JsonWriter's numeric value overload; the
            // written number is unchanged.
            out.value((long)value.rootStatus);
            if(value.startToEnd != null) {
                out.name("startToEnd");
                out.value(value.startToEnd);
            }

            out.name("startAt");
            this.longAdapter.write(out, Long.valueOf(value.startAt));
            out.name("endAt");
            this.longAdapter.write(out, Long.valueOf(value.endAt));
            if(value.uuid != null) {
                out.name("uuid");
                out.value(value.uuid);
            }

            if(value.leavePlace != null) {
                out.name("leavePlace");
                out.value(value.leavePlace);
            }

            if(value.leaveCoordinate != null) {
                out.name("leaveCoordinate");
                out.value(value.leaveCoordinate);
            }

            out.name("leaveException");
            out.value((long)value.leaveException);
            if(value.leaveExceptionDistance != null) {
                out.name("leaveExceptionDistance");
                out.value(value.leaveExceptionDistance);
            }

            // Written as a JSON array through the list adapter; each element's layout comes from
            // Gson's handling of LabelModel.
            if(value.tagList != null) {
                out.name("tagList");
                this.labelListAdapter.write(out, value.tagList);
            }

            out.name("deviceAvailable");
            out.value(value.deviceAvailable);
            out.name("status");
            out.value((long)value.status);
            if(value.outdoorType != null) {
                out.name("outdoorType");
                out.value(value.outdoorType);
            }

            out.endObject();
        }
    }

    /**
     * Returns null for a JSON null; otherwise consumes exactly one object, closing brace included,
     * and returns the populated item.
     */
    public OutdoorListItem read(JsonReader in) throws IOException {
        OutdoorListItem result = null;
        if(in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            // item and result name the same new object; result stays null only on the JSON null
            // path.
            OutdoorListItem item = result = new OutdoorListItem();
            in.beginObject();

            while(in.hasNext()) {
                String name = in.nextName();
                // A JSON null for any key is consumed and ignored, so the field keeps its default
                // (0, false or null) instead of failing in nextLong or nextBoolean.
                if(in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    continue;
                }
                switch(name) {
                    case "id":
                        // nextLong also accepts a quoted number, so "42" becomes 42, and throws
                        // NumberFormatException for a value that is not a whole number such as
                        // 1.5.
                        item.id = in.nextLong();
                        break;
                    case "createdAt":
                        item.createdAt = in.nextLong();
                        break;
                    case "createdById":
                        item.createdById = in.nextLong();
                        break;
                    case "createdByIdInfo":
                        item.createdByIdInfo = this.userMetaAdapter.read(in);
                        break;
                    case "customer":
                        // nextString also returns a number in its text form, so a value 7 is
                        // stored as "7"; an object or array here throws.
                        item.customer = in.nextString();
                        break;
                    case "place":
                        item.place = in.nextString();
                        break;
                    case "title":
                        item.title = in.nextString();
                        break;
                    case "rootStatus":
                        // The long is narrowed to int, keeping its low 32 bits; any value within
                        // int range comes through unchanged.
                        item.rootStatus = (int)in.nextLong();
                        break;
                    case "startToEnd":
                        item.startToEnd = in.nextString();
                        break;
                    case "startAt":
                        item.startAt = in.nextLong();
                        break;
                    case "endAt":
                        item.endAt = in.nextLong();
                        break;
                    case "uuid":
                        item.uuid = in.nextString();
                        break;
                    case "leavePlace":
                        item.leavePlace = in.nextString();
                        break;
                    case "leaveCoordinate":
                        item.leaveCoordinate = in.nextString();
                        break;
                    case "leaveException":
                        item.leaveException = (int)in.nextLong();
                        break;
                    case "leaveExceptionDistance":
                        item.leaveExceptionDistance = in.nextString();
                        break;
                    case "tagList":
                        // Delegates the whole array to the list adapter; the raw cast only
                        // satisfies the compiler.
                        item.tagList = (List)this.labelListAdapter.read(in);
                        break;
                    case "deviceAvailable":
                        // nextBoolean accepts only a JSON true or false; a number or a quoted
                        // string here throws IllegalStateException.
                        item.deviceAvailable = in.nextBoolean();
                        break;
                    case "status":
                        item.status = (int)in.nextLong();
                        break;
                    case "outdoorType":
                        item.outdoorType = in.nextString();
                        break;
                    default:
                        // An unknown key has its entire value skipped, nested content included, so
                        // extra keys do not break parsing.
                        in.skipValue();
                }
            }

            // Consumes the closing brace after the loop, leaving the reader positioned on whatever
            // follows this object.
            in.endObject();
        }

        return result;
    }
}
