/*
 * Converts a DeleteParameter to and from a JSON object with the keys parentId, folderIds and
 * files. The two lists go through List adapters built once from Gson, one for strings and one for
 * IdMeta entries. Writing skips null fields. Because the model starts both lists empty, a fresh
 * parameter writes "folderIds":[] and "files":[] while leaving parentId out.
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

public class DeleteParameterTypeAdapter extends TypeAdapter<DeleteParameter> {
    private final TypeAdapter<List<String>> folderIdsAdapter;
    private final TypeAdapter<List<IdMeta>> filesAdapter;

    public DeleteParameterTypeAdapter(Gson gson, TypeToken<DeleteParameter> typeToken) {
        // The raw TypeAdapter cast converts the wildcard-typed adapter that getAdapter returns for
        // the runtime-built List<String> type.
        this.folderIdsAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.filesAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, IdMeta.class)));
    }

    @Override
    public void write(JsonWriter out, DeleteParameter value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.parentId != null) {
            out.name("parentId");
            out.value(value.parentId);
        }
        // Write order is parentId, then folderIds, then files; read does not depend on this order.
        if (value.folderIds != null) {
            out.name("folderIds");
            folderIdsAdapter.write(out, value.folderIds);
        }
        if (value.files != null) {
            out.name("files");
            filesAdapter.write(out, value.files);
        }
        out.endObject();
    }

    @Override
    public DeleteParameter read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        DeleteParameter value = new DeleteParameter();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "parentId":
                    // A JSON null for parentId is consumed above and leaves it null.
                    value.parentId = in.nextString();
                    break;
                case "folderIds":
                    // A missing key or an explicit JSON null keeps the default empty list.
                    value.folderIds = folderIdsAdapter.read(in);
                    break;
                case "files":
                    // As with folderIds, a JSON array replaces the default list with the one the
                    // delegate builds, so an empty array yields a new empty list.
                    value.files = filesAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped together with their values.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }
}
