/*
 * Gson adapter for UploadFilesResponseModel covering hasDuplicate, to, files and newFolder. It
 * fetches the list and folder adapters once from the Gson instance in the constructor and reuses
 * them for each write and read. Nested values are handed to those adapters while the surrounding
 * object is handled here. Null fields are left out on write, and JSON nulls or unknown keys are
 * skipped on read.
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

public class UploadFilesResponseModelTypeAdapter extends TypeAdapter<UploadFilesResponseModel> {
    private final TypeAdapter<List<BaseFileOperationResponse.FilesEntity>> filesAdapter;
    private final TypeAdapter<FolderModel> folderModelAdapter;

    public UploadFilesResponseModelTypeAdapter(Gson gson, TypeToken<UploadFilesResponseModel> type) {
        // The List<FilesEntity> type is built at runtime with no owner type. getAdapter returns a
        // wildcard-typed adapter, so a raw cast is needed to store it in the typed field.
        this.filesAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, BaseFileOperationResponse.FilesEntity.class)));
        this.folderModelAdapter = gson.getAdapter(TypeToken.get(FolderModel.class));
    }

    @Override
    public void write(JsonWriter out, UploadFilesResponseModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Only non-null fields are written, so a response without duplicates simply has no
        // hasDuplicate key.
        if(value.hasDuplicate!=null) {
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
        if (value.newFolder != null) {
            out.name("newFolder");
            folderModelAdapter.write(out, value.newFolder);
        }
        out.endObject();
    }

    @Override
    public UploadFilesResponseModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        UploadFilesResponseModel model = new UploadFilesResponseModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A null value is consumed here, so the nested adapters below never see a JSON null
            // and the field stays null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "hasDuplicate":
                    // hasDuplicate is read as text: nextString turns a JSON number into a string,
                    // but a JSON boolean throws IllegalStateException.
                    model.hasDuplicate = in.nextString();
                    break;
                case "to":
                    model.to = in.nextString();
                    break;
                case "files":
                    model.files = filesAdapter.read(in);
                    break;
                case "newFolder":
                    model.newFolder = folderModelAdapter.read(in);
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return model;
    }
}
