/*
 * Converts ApprovalListItem to and from JSON with Gson's streaming API instead of reflection. The
 * constructor looks up, once, the adapters for each nested or generic field type from the Gson
 * instance it is given, and write and read reuse them. write emits an object that leaves out null
 * reference fields but always includes the primitive ones. read accepts keys in any order, treats
 * a JSON null as absent and skips unknown keys. Every field of ApprovalListItem appears in both
 * methods, so a new field must be added to each or this adapter drops it.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApprovalListItemTypeAdapter extends TypeAdapter<ApprovalListItem> {
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Map<String, List<String>>> mrMapAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<Meta> metaAdapter;
    private final TypeAdapter<ArrayList<History>> reviewsAdapter;

    /**
     * Generic types are built at runtime with $Gson$Types because type arguments are erased.
     * TypeToken.get(Type) yields a wildcard token, hence the unchecked casts. Resolving the
     * adapters here means no per-call type lookup.
     */
    @SuppressWarnings("unchecked")
    public ApprovalListItemTypeAdapter(Gson context, TypeToken<ApprovalListItem> type) {
        userMetaListAdapter = (TypeAdapter<List<UserMeta>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        stringListAdapter = (TypeAdapter<List<String>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = context.getAdapter(TypeToken.get(UserMeta.class));
        // Nests List<String> as the value type, giving Map<String, List<String>> to match mrMap.
        mrMapAdapter = (TypeAdapter<Map<String, List<String>>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, $Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class))));
        // Adapter for primitive long; startTime and lastUpdateTime are boxed when handed to it.
        longAdapter = context.getAdapter(long.class);
        metaAdapter = context.getAdapter(Meta.class);
        reviewsAdapter = (TypeAdapter<ArrayList<History>>) context.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, History.class)));
    }

    @Override
    public void write(JsonWriter out, ApprovalListItem value) throws IOException {
        // A null item becomes a JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // Primitives have no null state, so status and bePushed are written even when zero.
        out.name("status");
        out.value(value.status);
        out.name("bePushed");
        out.value(value.bePushed);
        if (value.ownerInfo != null) {
            out.name("ownerInfo");
            userMetaAdapter.write(out, value.ownerInfo);
        }
        if (value.approverInfo != null) {
            out.name("approverInfo");
            userMetaAdapter.write(out, value.approverInfo);
        }
        if (value.approvalListInfo != null) {
            out.name("approvalListInfo");
            userMetaListAdapter.write(out, value.approvalListInfo);
        }
        out.name("startTime");
        longAdapter.write(out, value.startTime);
        out.name("lastUpdateTime");
        longAdapter.write(out, value.lastUpdateTime);
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        out.name("listType");
        out.value(value.listType);
        if (value.meta != null) {
            out.name("meta");
            metaAdapter.write(out, value.meta);
        }
        out.name("dealingMark");
        out.value(value.dealingMark);
        if (value.reviews != null) {
            out.name("reviews");
            reviewsAdapter.write(out, value.reviews);
        }
        if (value.realOperatorList != null) {
            out.name("realOperatorList");
            stringListAdapter.write(out, value.realOperatorList);
        }
        if (value.realOperatorListInfo != null) {
            out.name("realOperatorListInfo");
            userMetaListAdapter.write(out, value.realOperatorListInfo);
        }
        if (value.mrMap != null) {
            out.name("mrMap");
            mrMapAdapter.write(out, value.mrMap);
        }
        if (value.comment != null) {
            out.name("comment");
            out.value(value.comment);
        }
        out.endObject();
    }

    @Override
    public ApprovalListItem read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A fresh instance per call despite the name; keys missing from the input leave Java
        // defaults (null, 0, false).
        ApprovalListItem reuseObject = new ApprovalListItem();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Must run before the switch: nextString, nextLong and nextBoolean throw on a NULL
            // token, and the delegate adapters never receive one either.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                // nextString also returns number tokens as text, so a numeric id such as 123 is
                // stored as "123".
                case "id":
                    // An explicit JSON null is consumed above and leaves the field at its default;
                    // write never emits null for these fields.
                    reuseObject.id = in.nextString();
                    break;
                case "type":
                    reuseObject.type = in.nextString();
                    break;
                case "status":
                    // nextLong also accepts numeric strings; the cast keeps the low 32 bits, so
                    // 4294967297 becomes 1.
                    reuseObject.status = (int) in.nextLong();
                    break;
                case "bePushed":
                    reuseObject.bePushed = (int) in.nextLong();
                    break;
                case "ownerInfo":
                    reuseObject.ownerInfo = userMetaAdapter.read(in);
                    break;
                case "approverInfo":
                    reuseObject.approverInfo = userMetaAdapter.read(in);
                    break;
                case "approvalListInfo":
                    reuseObject.approvalListInfo = userMetaListAdapter.read(in);
                    break;
                case "startTime":
                    reuseObject.startTime = in.nextLong();
                    break;
                case "lastUpdateTime":
                    reuseObject.lastUpdateTime = in.nextLong();
                    break;
                case "title":
                    reuseObject.title = in.nextString();
                    break;
                case "listType":
                    reuseObject.listType = (int) in.nextLong();
                    break;
                case "meta":
                    reuseObject.meta = metaAdapter.read(in);
                    break;
                case "dealingMark":
                    // Only a JSON boolean is accepted; a number or string here makes nextBoolean
                    // throw.
                    reuseObject.dealingMark = in.nextBoolean();
                    break;
                case "reviews":
                    reuseObject.reviews = reviewsAdapter.read(in);
                    break;
                case "realOperatorList":
                    reuseObject.realOperatorList = stringListAdapter.read(in);
                    break;
                case "realOperatorListInfo":
                    reuseObject.realOperatorListInfo = userMetaListAdapter.read(in);
                    break;
                case "mrMap":
                    reuseObject.mrMap = mrMapAdapter.read(in);
                    break;
                case "comment":
                    reuseObject.comment = in.nextString();
                    break;
                default:
                    // Skips the whole value of a key not listed above, nested objects included, so
                    // extra fields do not stop parsing.
                    in.skipValue();
                    break;
            }
        }
        // Consumes the closing brace so the reader sits just after this object, where an enclosing
        // array or object reader expects it.
        in.endObject();
        return reuseObject;
    }
}
