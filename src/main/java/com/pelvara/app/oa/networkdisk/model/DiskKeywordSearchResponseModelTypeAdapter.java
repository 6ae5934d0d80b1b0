/*
 * Serializes a DiskKeywordSearchResponseModel, which holds a list of NetDiskFileModel under
 * fileMetaDataDTOs and a list of FolderModel under folders. Each list is read and written by a
 * List adapter obtained from Gson at construction, which hands each element to that element type's
 * adapter. Null lists are left out on write. On read, unknown keys are skipped and absent keys
 * leave a list null.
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

public class DiskKeywordSearchResponseModelTypeAdapter extends TypeAdapter<DiskKeywordSearchResponseModel> {
    private final TypeAdapter<List<NetDiskFileModel>> fileMetaDataDTOsAdapter;
    private final TypeAdapter<List<FolderModel>> foldersAdapter;

    public DiskKeywordSearchResponseModelTypeAdapter(Gson gson, TypeToken<DiskKeywordSearchResponseModel> typeToken) {
        // The parameterized List types are built at runtime so that Gson can supply element-aware
        // collection adapters; the raw cast drops the wildcard type that getAdapter returns.
        this.fileMetaDataDTOsAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NetDiskFileModel.class)));
        this.foldersAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, FolderModel.class)));
    }

    @Override
    public void write(JsonWriter out, DiskKeywordSearchResponseModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.folders != null) {
            out.name("folders");
            foldersAdapter.write(out, value.folders);
        }
        if (value.fileMetaDataDTOs != null) {
            out.name("fileMetaDataDTOs");
            fileMetaDataDTOsAdapter.write(out, value.fileMetaDataDTOs);
        }
        out.endObject();
    }

    @Override
    public DiskKeywordSearchResponseModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        DiskKeywordSearchResponseModel value = new DiskKeywordSearchResponseModel();
        in.beginObject();
        while (in.hasNext()) {
            // With no null check before the switch, a "folders": null value goes to the list
            // delegate; Gson's collection adapter consumes the null and returns null.
            switch (in.nextName()) {
                case "folders":
                    value.folders = foldersAdapter.read(in);
                    break;
                case "fileMetaDataDTOs":
                    value.fileMetaDataDTOs = fileMetaDataDTOsAdapter.read(in);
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
