/*
 * Serializes a RejectApprovalHistory as an object with a single items array, using the list
 * adapter that Gson resolves for RejectItem. A null items field is skipped on write and left null
 * on read. Other keys are ignored, and a JSON null maps to a null object.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * 拒绝审批流程的序列化与解析
 */

public class RejectApprovalHistoryTypeAdapter extends TypeAdapter<RejectApprovalHistory> {

    private final TypeAdapter<List<RejectItem>> rejectItemListAdapter;

    public RejectApprovalHistoryTypeAdapter(Gson gson, TypeToken<RejectApprovalHistory> type) {
        // The parameterized List type is built at runtime because a generic list has no class
        // literal.
        this.rejectItemListAdapter = (TypeAdapter<List<RejectItem>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, RejectItem.class)));
    }

    @Override
    public void write(JsonWriter out, RejectApprovalHistory value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        if (value.items != null) {
            out.name("items");
            rejectItemListAdapter.write(out, value.items);
        }
        out.endObject();
    }

    @Override
    public RejectApprovalHistory read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        RejectApprovalHistory target = new RejectApprovalHistory();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "items":
                    // Unlike the approval process adapter, this keeps null elements in the list as
                    // read.
                    target.items = rejectItemListAdapter.read(in);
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
