/*
 * Converts an ExistEntity to and from a JSON object with four string keys: id, name,
 * createdOrUpdatedAt and updatedById. write emits only the non-null fields, so a null field is
 * left out rather than written as null. read accepts the keys in any order and leaves absent or
 * null-valued keys null. It skips any other key together with its whole value. A JSON null in
 * place of the object reads as null, and a null entity writes as null.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CopyFilesResponseModel$FoldersEntity$ExistEntityTypeAdapter extends TypeAdapter<CopyFilesResponseModel.FoldersEntity.ExistEntity> {
    /**
     * Keeps no state and ignores both arguments, since all four fields are plain strings read and
     * written directly.
     */
    public CopyFilesResponseModel$FoldersEntity$ExistEntityTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel.FoldersEntity.ExistEntity> typeToken) {

    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel.FoldersEntity.ExistEntity value) throws IOException {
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
    public CopyFilesResponseModel.FoldersEntity.ExistEntity read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel.FoldersEntity.ExistEntity value = new CopyFilesResponseModel.FoldersEntity.ExistEntity();
        in.beginObject();
        while (in.hasNext()) {
            // The null check runs before the switch, so a null value is consumed for both known
            // and unknown keys.
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    // nextString also accepts a JSON number and returns its text; a JSON null is
                    // consumed above and leaves the field null.
                    value.id = in.nextString();
                    break;
                case "name":
                    value.name = in.nextString();
                    break;
                case "createdOrUpdatedAt":
                    value.createdOrUpdatedAt = in.nextString();
                    break;
                case "updatedById":
                    value.updatedById = in.nextString();
                    break;
                // skipValue consumes a whole nested object or array, which keeps the reader
                // positioned on the next key.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }
}
