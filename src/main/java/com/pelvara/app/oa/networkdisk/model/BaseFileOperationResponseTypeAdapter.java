/*
 * Parses and writes the top-level file operation response. It handles the two string fields itself
 * and hands the files array to a List<FilesEntity> adapter from Gson, which in turn reaches the
 * per-entry adapters. Null fields are left out when writing, and null or unknown keys are skipped
 * when reading.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class BaseFileOperationResponseTypeAdapter extends TypeAdapter<BaseFileOperationResponse> {

    private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesListAdapter;

    public BaseFileOperationResponseTypeAdapter(Gson gson, TypeToken<BaseFileOperationResponse> typeToken) {
        // The list type is built at runtime so Gson returns an adapter that decodes each element
        // as FilesEntity; the raw cast fits it to the field.
        this.filesListAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
    }

    @Override
    public void write(JsonWriter out, BaseFileOperationResponse value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        if (value.hasDuplicate != null) {
            out.name("hasDuplicate");
            out.value(value.hasDuplicate);
        }
        if (value.to != null) {
            out.name("to");
            out.value(value.to);
        }
        if (value.files != null) {
            out.name("files");
            filesListAdapter.write(out, value.files);
        }
        out.endObject();
    }

    @Override
    public BaseFileOperationResponse read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        BaseFileOperationResponse result = new BaseFileOperationResponse();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A null value is consumed and skipped before the switch, so nextString never sees a
            // null token and the field stays null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "hasDuplicate": {
                    // nextString takes a JSON string or number but throws on a JSON boolean, so
                    // hasDuplicate must arrive quoted or numeric; a number such as 1 is stored as
                    // the text 1.
                    result.hasDuplicate = in.nextString();
                    break;
                }
                case "to": {
                    result.to = in.nextString();
                    break;
                }
                case "files": {
                    result.files = filesListAdapter.read(in);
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
