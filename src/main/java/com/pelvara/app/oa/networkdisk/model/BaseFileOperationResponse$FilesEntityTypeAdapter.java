/*
 * Converts a FilesEntity, which pairs a toMoveOrCopy record with an exist record, to and from a
 * JSON object with those two keys. Each half is delegated to an adapter that Gson supplies for the
 * nested class, looked up once in the constructor.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BaseFileOperationResponse$FilesEntityTypeAdapter extends TypeAdapter<BaseFileOperationResponse.FilesEntity> {

    private final TypeAdapter<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> toMoveOrCopyEntityAdapter;
    private final TypeAdapter<BaseFileOperationResponse.FilesEntity.ExistEntity> existEntityAdapter;

    public BaseFileOperationResponse$FilesEntityTypeAdapter(Gson gson, TypeToken<BaseFileOperationResponse.FilesEntity> typeToken) {
        this.toMoveOrCopyEntityAdapter = gson.getAdapter(TypeToken.get(
                BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity.class));
        this.existEntityAdapter = gson.getAdapter(TypeToken.get(
                BaseFileOperationResponse.FilesEntity.ExistEntity.class));
    }

    @Override
    public void write(JsonWriter out, BaseFileOperationResponse.FilesEntity value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        // A null half is left out of the output, and exist is always written before toMoveOrCopy
        // when both are present.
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
    public BaseFileOperationResponse.FilesEntity read(JsonReader in) throws IOException {
        // A null in place of the whole object yields a null FilesEntity, so a files list can hold
        // null elements.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        BaseFileOperationResponse.FilesEntity result = new BaseFileOperationResponse.FilesEntity();
        in.beginObject();
        while (in.hasNext()) {
            // There is no per-key null check here. A JSON null is passed to the nested adapter,
            // and the ExistEntity and ToMoveOrCopyEntity adapters in this package consume it and
            // return null.
            switch (in.nextName()) {
                case "exist": {
                    result.exist = existEntityAdapter.read(in);
                    break;
                }
                case "toMoveOrCopy": {
                    result.toMoveOrCopy = toMoveOrCopyEntityAdapter.read(in);
                    break;
                }
                default: {
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return result;
    }
}
