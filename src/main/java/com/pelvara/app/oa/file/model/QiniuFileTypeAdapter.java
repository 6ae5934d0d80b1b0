/*
 * Converts QiniuFile to and from a flat JSON object by hand, field by field, covering both the
 * fields inherited from CommonFileModel and the subclass's own. The nested sourceIdInfo object is
 * passed to Gson's own adapter for FileUserMeta. write leaves out null string fields but always
 * writes editable. read accepts keys in any order and skips keys it does not know.
 */
package com.pelvara.app.oa.file.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;

public class QiniuFileTypeAdapter extends TypeAdapter<QiniuFile> {
    private final TypeAdapter<CommonFileModel.FileUserMeta> fileUserMetaAdapter;

    public QiniuFileTypeAdapter(Gson gson, TypeToken<QiniuFile> type) {
        // The nested adapter is looked up once here and reused by every write and read call.
        this.fileUserMetaAdapter = gson.getAdapter(TypeToken.get(CommonFileModel.FileUserMeta.class));
    }

    @Override
    public void write(JsonWriter writer, QiniuFile value) throws IOException {
        // A null file becomes a JSON null, which read turns back into null.
        if(value == null){
            writer.nullValue();
            return;
        }
        writer.beginObject();
        // Leaving null fields out means read keeps them at their default, so null survives a round
        // trip.
        if(value.id != null) {
            writer.name("id");
            writer.value(value.id);
        }
        if(value.name != null) {
            writer.name("name");
            writer.value(value.name);
        }
        if(value.type != null) {
            writer.name("type");
            writer.value(value.type);
        }
        if(value.length != null) {
            writer.name("length");
            writer.value(value.length);
        }
        if(value.createdAt != null) {
            writer.name("createdAt");
            writer.value(value.createdAt);
        }
        if(value.url != null) {
            writer.name("url");
            writer.value(value.url);
        }
        // editable is written unconditionally, so it appears in every non-null object this adapter
        // produces.
        writer.name("editable");
        writer.value(value.editable);
        if(value.sourceIdInfo != null) {
            writer.name("sourceIdInfo");
            fileUserMetaAdapter.write(writer, value.sourceIdInfo);
        }
        if(value.key != null) {
            writer.name("key");
            writer.value(value.key);
        }
        if(value.version != null) {
            writer.name("version");
            writer.value(value.version);
        }
        // createAt, this class's own field, and createdAt, the inherited one, are separate keys,
        // and both are written when set.
        if(value.createAt != null) {
            writer.name("createAt");
            writer.value(value.createAt);
        }
        if(value.width != null) {
            writer.name("width");
            writer.value(value.width);
        }
        if(value.height != null) {
            writer.name("height");
            writer.value(value.height);
        }
        writer.endObject();
    }

    @Override
    public QiniuFile read(JsonReader reader) throws IOException {
        // The null check must come before beginObject, which would throw on a null token.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        QiniuFile result = new QiniuFile();
        reader.beginObject();
        while (reader.hasNext()) {
            // Each key sets one field; if a key repeats in the input, the last value wins.
            switch(reader.nextName()) {
                case "id" :
                    // JsonReader.nextString also accepts a number and returns its text, but throws
                    // IllegalStateException on a JSON null or a nested value.
                    result.id = reader.nextString();
                    break;
                case "name" :
                    result.name = reader.nextString();
                    break;
                case "type" :
                    result.type = reader.nextString();
                    break;
                case "length" :
                    result.length = reader.nextString();
                    break;
                case "createdAt" :
                    result.createdAt = reader.nextString();
                    break;
                case "url" :
                    result.url = reader.nextString();
                    break;
                case "editable" :
                    // nextBoolean throws if the value is not a JSON boolean, for example the
                    // string "true".
                    result.editable = reader.nextBoolean();
                    break;
                case "sourceIdInfo":
                    result.sourceIdInfo = fileUserMetaAdapter.read(reader);
                    break;
                case "key":
                    result.key = reader.nextString();
                    break;
                case "version":
                    result.version = reader.nextString();
                    break;
                case "createAt":
                    result.createAt = reader.nextString();
                    break;
                case "width":
                    result.width = reader.nextString();
                    break;
                case "height":
                    result.height = reader.nextString();
                    break;
                default:
                    // skipValue consumes an unknown value whole, including nested objects or
                    // arrays, so the reader stays on the next key.
                    reader.skipValue();
                    break;
            }
        }
        // endObject requires every value to have been consumed, which the default branch ensures.
        reader.endObject();
        return result;
    }}
