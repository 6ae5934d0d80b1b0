/*
 * Gson streaming adapter for CollectionWorkObject that writes string fields directly and hands the
 * two string arrays and the attachment file list to adapters resolved from Gson. Null fields are
 * omitted on write and left null on read; unknown keys are skipped.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.List;

public class CollectionWorkObjectTypeAdapter extends TypeAdapter<CollectionWorkObject> {
    /**
     * One String[] adapter is shared by principalIds and attachments.
     */
    private final TypeAdapter<List<CommonFileModel>> fileListAdapter;
    private final TypeAdapter<String[]> stringArrayAdapter;

    public CollectionWorkObjectTypeAdapter(Gson gson, TypeToken<CollectionWorkObject> type) {
        // Builds the runtime type List<CommonFileModel> so Gson returns an adapter for that
        // element type; the lookup is typed as TypeAdapter<?>, so the cast is unchecked.
        this.fileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.stringArrayAdapter = gson.getAdapter(TypeToken.get(String[].class));
    }

    @Override
    public void write(JsonWriter out, CollectionWorkObject value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.title != null) {
            out.name("title");
            out.value(value.title);
        }
        if (value.content != null) {
            out.name("content");
            out.value(value.content);
        }
        if (value.place != null) {
            out.name("place");
            out.value(value.place);
        }
        if (value.poi != null) {
            out.name("poi");
            out.value(value.poi);
        }
        if (value.dueDate != null) {
            out.name("dueDate");
            out.value(value.dueDate);
        }
        // principalIds is written between dueDate and endAt, not in declaration order; read
        // matches keys by name, so the order does not matter there.
        if (value.principalIds != null) {
            out.name("principalIds");
            stringArrayAdapter.write(out, value.principalIds);
        }
        if (value.endAt != null) {
            out.name("endAt");
            out.value(value.endAt);
        }
        if (value.outdoorType != null) {
            out.name("outdoorType");
            out.value(value.outdoorType);
        }
        // attachments and principalIds go through the same array adapter and come out as JSON
        // arrays.
        if (value.attachments != null) {
            out.name("attachments");
            stringArrayAdapter.write(out, value.attachments);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            fileListAdapter.write(out, value.newAttachments);
        }
        out.endObject();
    }

    @Override
    public CollectionWorkObject read(JsonReader in) throws IOException {
        CollectionWorkObject result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return result;
        }
        result = new CollectionWorkObject();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Because nulls are consumed here, a JSON null for an array or list leaves the field
            // null and never reaches the nested adapter.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "title":
                    // A JSON null for any field is consumed above and leaves the field null.
                    result.title = in.nextString();
                    break;
                case "content":
                    result.content = in.nextString();
                    break;
                case "place":
                    result.place = in.nextString();
                    break;
                case "poi":
                    result.poi = in.nextString();
                    break;
                case "dueDate":
                    result.dueDate = in.nextString();
                    break;
                case "principalIds":
                    // The array adapter consumes the whole JSON array before the loop reads the
                    // next name.
                    result.principalIds = stringArrayAdapter.read(in);
                    break;
                case "endAt":
                    result.endAt = in.nextString();
                    break;
                case "outdoorType":
                    result.outdoorType = in.nextString();
                    break;
                case "attachments":
                    result.attachments = stringArrayAdapter.read(in);
                    break;
                case "newAttachments":
                    // newAttachments and attachments are separate keys; both may be present, and
                    // CollectionModel counts them separately.
                    result.newAttachments = fileListAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped with their full value, nested or not.
                    in.skipValue();
            }
        }
        in.endObject();

        return result;
    }
}
