/*
 * Serializes a ToMoveOrCopyEntity as a JSON object holding id, name, createdOrUpdatedAt and
 * updatedById, all strings, with the same keys and rules as the ExistEntity adapter. Writing
 * leaves out each null field and writes a null entity as JSON null. Reading returns null for a
 * JSON null; otherwise it fills a new entity from the keys present, in any order. A round trip
 * keeps the values but cannot tell an absent key from an explicit null.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CopyFilesResponseModel$FoldersEntity$ToMoveOrCopyEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> {

    /**
     * Both arguments are unused, and the adapter holds no fields.
     */
    public CopyFilesResponseModel$FoldersEntity$ToMoveOrCopyEntityTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity> typeToken) {
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.createdOrUpdatedAt != null) {
            out.name("createdOrUpdatedAt");
            out.value(value.createdOrUpdatedAt);
        }
        if (value.updatedById != null) {
            out.name("updatedById");
            out.value(value.updatedById);
        }
        out.endObject();
    }

    @Override
    public CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity value = new CopyFilesResponseModel.FoldersEntity.ToMoveOrCopyEntity();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Because null is checked before the switch, a null-valued unknown key is consumed
            // here rather than by skipValue.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    // A JSON null value for any field is consumed above and leaves the field
                    // null.
                    value.id = in.nextString();
                    break;
                case "name":
                    // nextString takes a JSON string or number; a boolean, object or array here
                    // throws IllegalStateException.
                    value.name = in.nextString();
                    break;
                case "createdOrUpdatedAt":
                    value.createdOrUpdatedAt = in.nextString();
                    break;
                case "updatedById":
                    value.updatedById = in.nextString();
                    break;
                // Any key not matched exactly, including one that differs only in case, is skipped
                // along with its value.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }
}
