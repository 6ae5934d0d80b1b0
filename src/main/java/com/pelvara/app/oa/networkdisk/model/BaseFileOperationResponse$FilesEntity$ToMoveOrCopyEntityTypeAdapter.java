/*
 * Serializes and parses ToMoveOrCopyEntity field for field in the same way as the ExistEntity
 * adapter, since both records carry the same six fields. write omits null strings but always puts
 * out length and version. read walks the object's keys in any order and assigns each recognised
 * one straight into its public field.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BaseFileOperationResponse$FilesEntity$ToMoveOrCopyEntityTypeAdapter extends TypeAdapter<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> {
    public BaseFileOperationResponse$FilesEntity$ToMoveOrCopyEntityTypeAdapter(Gson gson, TypeToken<BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity> typeToken) {
    }

    @Override
    public void write(JsonWriter out, BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        // Output key order is id, name, type, length, createdAt, version, which differs from the
        // field declaration order.
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        {
            out.name("length");
            out.value(value.length);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        {
            out.name("version");
            out.value(value.version);
        }
        out.endObject();
    }

    @Override
    public BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity result
                = new BaseFileOperationResponse.FilesEntity.ToMoveOrCopyEntity();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Null-valued keys are consumed and skipped, so a null leaves the field at null or 0
            // instead of failing the string or number read.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id": {
                    result.id = in.nextString();
                    break;
                }
                case "name": {
                    result.name = in.nextString();
                    break;
                }
                case "type": {
                    result.type = in.nextString();
                    break;
                }
                case "length": {
                    // The value is read as a long and then narrowed to int. Anything past the int
                    // range wraps, so 2147483648 becomes -2147483648, and a fractional number
                    // throws from nextLong.
                    result.length = (int) in.nextLong();
                    break;
                }
                case "createdAt": {
                    result.createdAt = in.nextString();
                    break;
                }
                case "version": {
                    result.version = (int) in.nextLong();
                    break;
                }
                default: {
                    // skipValue consumes the value of an unknown key, objects and arrays included,
                    // keeping the reader aligned on the next key.
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return result;
    }
}
