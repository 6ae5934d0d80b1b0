/*
 * Gson adapter that writes a ProjectActivityCreate as an object with optional id and projectNews
 * keys and reads it back. projectNews goes through the adapter Gson resolves for the declared
 * BasicCreateModel type, not the runtime type of the value.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.model.BasicCreateModel;

import java.io.IOException;

public class ProjectActivityCreateTypeAdapter extends TypeAdapter<ProjectActivityCreate> {
  private final TypeAdapter<BasicCreateModel> basicCreateModelAdapter;

  public ProjectActivityCreateTypeAdapter(Gson gson, TypeToken<ProjectActivityCreate> type) {
    this.basicCreateModelAdapter = gson.getAdapter(TypeToken.get(BasicCreateModel.class));
  }

  @Override
  public void write(JsonWriter out, ProjectActivityCreate value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    out.beginObject();
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.projectNews != null) {
      out.name("projectNews");
      basicCreateModelAdapter.write(out, value.projectNews);
    }
    out.endObject();
  }

  @Override
  public ProjectActivityCreate read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    ProjectActivityCreate result = new ProjectActivityCreate();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
      case "id":
        result.id = in.nextString();
        break;

      case "projectNews":
        result.projectNews = basicCreateModelAdapter.read(in);
        break;

      default:
        in.skipValue();
        break;
      }
    }
    in.endObject();
    return result;
  }
}
