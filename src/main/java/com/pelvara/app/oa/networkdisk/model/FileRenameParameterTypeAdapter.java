/*
 * Gson adapter that writes a FileRenameParameter as a JSON object and reads it back field by
 * field, delegating the nested fileId to the adapter Gson supplies for IdMeta.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FileRenameParameterTypeAdapter extends TypeAdapter<FileRenameParameter> {


  /**
   * Looked up once in the constructor, so every write and read of fileId reuses it.
   */
  private final TypeAdapter<IdMeta> fileIdMetaTypeAdapter;

  public FileRenameParameterTypeAdapter(Gson gson, TypeToken<FileRenameParameter> typeToken) {
    fileIdMetaTypeAdapter = gson.getAdapter(TypeToken.get(IdMeta.class));
  }

  @Override
  public void write(JsonWriter out, FileRenameParameter value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    out.beginObject();

    // Null fields are left out rather than written as JSON null, so a parameter with only
    // newFileName set becomes {"newFileName":"x"}.
    if (value.folderId != null) {
      out.name("folderId");
      out.value(value.folderId);
    }
    if (value.fileId != null) {
      out.name("fileId");
      fileIdMetaTypeAdapter.write(out, value.fileId);
    }
    if (value.newFileName != null) {
      out.name("newFileName");
      out.value(value.newFileName);
    }

    out.endObject();
  }

  @Override
  public FileRenameParameter read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    FileRenameParameter value = new FileRenameParameter();

    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "folderId":
          // A JSON null value is consumed above and leaves the field null, like a missing key.
          value.folderId = in.nextString();
          break;

        case "fileId":
          value.fileId = fileIdMetaTypeAdapter.read(in);
          break;

        case "newFileName":
          // JsonReader.nextString also accepts a number token and returns its text.
          value.newFileName = in.nextString();
          break;

        // Unknown keys are skipped, so extra fields in the input do not break parsing.
        default:
          in.skipValue();
      }
    }
    in.endObject();
    return value;
  }
}
