/*
 * Converts ApprovalProcess objects to and from JSON by hand instead of by reflection. The nested
 * id list, the single user and the user list go through adapters that the supplied Gson instance
 * resolves in the constructor. Writing always emits id, type and processType, and adds the three
 * reference fields only when they are non-null. Reading fills a fresh object field by field and
 * drops null entries from the user list.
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
import java.util.Collections;
import java.util.List;

/**
 * 审批处理人信息
 * 解析过滤掉空数据
 */
public class ApprovalProcessTypeAdapter extends TypeAdapter<ApprovalProcess> {

    /**
     * Resolved once per adapter instance so that read and write reuse them; they follow whatever
     * adapters the given Gson has registered for these types.
     */
    private final TypeAdapter<List<UserMeta>> multiIdsInfoAdapter;
    private final TypeAdapter<List<Long>> multiIdsAdapter;
    private final TypeAdapter<UserMeta> idInfoAdapter;
    private final TypeAdapter<Long> longAdapter;

    public ApprovalProcessTypeAdapter(Gson gson, TypeToken<ApprovalProcess> type) {
        // A generic List type has no class literal, so the parameterized type is built at runtime
        // to ask Gson for the matching list adapter.
        this.multiIdsInfoAdapter = (TypeAdapter<List<UserMeta>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.multiIdsAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.idInfoAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, ApprovalProcess value) throws IOException {
        // A null process is written as JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("id");
        longAdapter.write(out, value.id);
        out.name("type");
        out.value(value.type);
        // An absent field is left out of the object rather than written as null.
        if (value.multiIds != null) {
            out.name("multiIds");
            multiIdsAdapter.write(out, value.multiIds);
        }
        out.name("processType");
        out.value(value.processType);
        if (value.idInfo != null) {
            out.name("idInfo");
            idInfoAdapter.write(out, value.idInfo);
        }
        if (value.multiIdsInfo != null) {
            out.name("multiIdsInfo");
            multiIdsInfoAdapter.write(out, value.multiIdsInfo);
        }
        out.endObject();
    }

    @Override
    public ApprovalProcess read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        ApprovalProcess target = new ApprovalProcess();
        in.beginObject();
        while (in.hasNext()) {
            // Keys may arrive in any order, and unrecognized ones are skipped so that extra fields
            // do not break parsing.
            switch (in.nextName()) {
                case "id":
                    target.id = in.nextLong();
                    break;
                case "type":
                    // The value is read as a long and then narrowed, so an out-of-int-range number
                    // keeps only its low 32 bits; for example, 4294967297 becomes 1.
                    target.type = (int) in.nextLong();
                    break;
                case "multiIds":
                    target.multiIds = multiIdsAdapter.read(in);
                    break;
                case "processType":
                    target.processType = (int) in.nextLong();
                    break;
                case "idInfo":
                    target.idInfo = idInfoAdapter.read(in);
                    break;
                case "multiIdsInfo":
                    target.multiIdsInfo = multiIdsInfoAdapter.read(in);
                    if (target.multiIdsInfo != null) {
                        // Removes every null element, so [a, null, b] becomes [a, b]; this
                        // requires the list produced by the adapter to support removal.
                        target.multiIdsInfo.removeAll(Collections.singleton(null));
                    }
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return target;
    }
}
