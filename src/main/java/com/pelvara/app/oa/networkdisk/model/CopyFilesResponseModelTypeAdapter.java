/*
 * Converts a CopyFilesResponseModel to and from JSON, covering the inherited hasDuplicate, to and
 * files fields as well as the class's own from and folders. String fields are handled inline,
 * while the two lists go to List adapters built from Gson in the constructor; those adapters hand
 * each element to the element type's adapter. write puts the inherited fields first and skips
 * nulls. read accepts keys in any order, ignores unknown keys, and leaves a field null when its
 * value is null or its key is absent.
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

public class CopyFilesResponseModelTypeAdapter extends TypeAdapter<CopyFilesResponseModel> {
    private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesAdapter;
    private final TypeAdapter<List<CopyFilesResponseModel.FoldersEntity>> foldersAdapter;

    public CopyFilesResponseModelTypeAdapter(Gson gson, TypeToken<CopyFilesResponseModel> typeToken) {
        // newParameterizedTypeWithOwner builds the runtime type List<FilesEntity>, so Gson picks a
        // collection adapter for that element type. The raw cast is needed because getAdapter,
        // given a TypeToken of unknown type, returns a wildcard-typed adapter.
        this.filesAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
        this.foldersAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CopyFilesResponseModel.FoldersEntity.class)));
    }

    @Override
    public void write(JsonWriter out, CopyFilesResponseModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // hasDuplicate is written with out.value as a string, so on reading it comes back as a
        // JSON string that nextString accepts.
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
            filesAdapter.write(out, value.files);
        }
        if (value.from != null) {
            out.name("from");
            out.value(value.from);
        }
        if (value.folders != null) {
            out.name("folders");
            foldersAdapter.write(out, value.folders);
        }
        out.endObject();
    }

    @Override
    public CopyFilesResponseModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CopyFilesResponseModel value = new CopyFilesResponseModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Because null is consumed before the switch, no list delegate is ever asked to read a
            // null value.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "hasDuplicate":
                    // nextString accepts a string or a number but throws on a JSON boolean, so
                    // "hasDuplicate": true fails to parse; a JSON null is consumed above.
                    value.hasDuplicate = in.nextString();
                    break;
                case "to":
                    value.to = in.nextString();
                    break;
                case "files":
                    value.files = filesAdapter.read(in);
                    break;
                case "from":
                    value.from = in.nextString();
                    break;
                case "folders":
                    // A JSON null is consumed above and leaves folders at its default null, so
                    // folders may be null after reading.
                    value.folders = foldersAdapter.read(in);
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
