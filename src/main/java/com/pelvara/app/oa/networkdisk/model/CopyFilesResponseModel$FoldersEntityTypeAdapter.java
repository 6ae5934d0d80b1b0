/*
 * Serializes a FoldersEntity, an object with optional exist and toMoveOrCopy members, by handing
 * each member to a nested adapter obtained from Gson. The outer object only names the keys, and
 * the nested adapters write or read the inner objects, including the JSON null case. Null members
 * are left out on write, and unknown keys are skipped on read.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CopyFilesResponseModel$FoldersEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity> {
    /**
     * Both delegates are fetched once in the constructor, so the Gson instance must already be
     * able to supply adapters for the two nested types.
     */
    private final TypeAdapter<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> toMoveOrCopyEntityAdapter;
    private final TypeAdapter<CopyFilesResponseModel.FoldersEntity.ExistEntity> existEntityAdapter;

    public CopyFilesResponseModel$FoldersEntityTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel.FoldersEntity> typeToken) {
        this.toMoveOrCopyEntityAdapter = gson.getAdapter(TypeToken.get(CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity.class));
        this.existEntityAdapter = gson.getAdapter(TypeToken.get(CopyFilesResponseModel.FoldersEntity.ExistEntity.class));
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel.FoldersEntity value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.exist != null) {
            out.name("exist");
            existEntityAdapter.write(out, value.exist);
        }
        if (value.toMoveOrCopy != null) {
            out.name("toMoveOrCopy");
            toMoveOrCopyEntityAdapter.write(out, value.toMoveOrCopy);
        }
        out.endObject();
    }

    @Override
    public CopyFilesResponseModel.FoldersEntity read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel.FoldersEntity value = new CopyFilesResponseModel.FoldersEntity();
        in.beginObject();
        while (in.hasNext()) {
            // There is no null check here: for exist and toMoveOrCopy, each delegate is expected
            // to consume a JSON null and return null, as the shown entity adapters do. For unknown
            // keys, skipValue consumes the null.
            switch (in.nextName()) {
                case "exist":
                    value.exist = existEntityAdapter.read(in);
                    break;
                case "toMoveOrCopy":
                    value.toMoveOrCopy = toMoveOrCopyEntityAdapter.read(in);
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
