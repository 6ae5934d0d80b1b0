/*
 * Serializes ReportManagerModel.CommittedUsersEntity to and from JSON as a nested user record plus
 * a boolean delayed flag. The user record goes through a UserMeta adapter taken from the Gson
 * instance. write omits a null userIdInfo but always writes delayed.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class ReportManagerModel$CommittedUsersEntityTypeAdapter extends TypeAdapter<ReportManagerModel.CommittedUsersEntity> {
  private final TypeAdapter<UserMeta> userMetaAdapter;

  public ReportManagerModel$CommittedUsersEntityTypeAdapter(Gson gson,
      TypeToken<ReportManagerModel.CommittedUsersEntity> TypeToken) {
    // Looked up once here so that every write and read reuses the same UserMeta adapter.
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
  }

  @Override public void write(JsonWriter out, ReportManagerModel.CommittedUsersEntity value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    if (value.userIdInfo != null) {
      out.name("userIdInfo");
      userMetaAdapter.write(out, value.userIdInfo);
    }
    // delayed is a primitive and is written unconditionally, so the output carries this key even
    // when it is false.
    out.name("delayed");
    out.value(value.delayed);
    out.endObject();
  }

  @Override public ReportManagerModel.CommittedUsersEntity read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ReportManagerModel.CommittedUsersEntity instance = new ReportManagerModel.CommittedUsersEntity();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "userIdInfo":
        instance.userIdInfo = userMetaAdapter.read(in);
        break;
        case "delayed":
        // nextBoolean accepts only true or false literals, and a string value throws; a JSON null
        // is consumed above and leaves delayed false.
        instance.delayed = in.nextBoolean();
        break;
        default:
        // Unrecognized keys are skipped with their whole value, so extra fields do not fail the
        // read.
        in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
