/*
 * Gson adapter for IdMeta that writes id when non-null and editable always, and reads both back by
 * key, skipping nulls and unknown keys.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IdMetaTypeAdapter extends TypeAdapter<IdMeta> {

  public IdMetaTypeAdapter(Gson gson, TypeToken<IdMeta> typeToken) {
  }

  @Override
  public void write(JsonWriter out, IdMeta value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }

    out.beginObject();

    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    // editable is a primitive, so it is written even when false; an IdMeta with id "7" and
    // editable false gives {"id":"7","editable":false}.
    out.name("editable");
    out.value(value.editable);
    out.endObject();
  }

  @Override
  public IdMeta read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    IdMeta value = new IdMeta();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      // A null value leaves the field as constructed: id null, editable false.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "editable":
          value.editable = in.nextBoolean();
          break;
        case "id":
          value.id = in.nextString();
          break;
        // Other keys are skipped whole.
        default:
          in.skipValue();
      }
    }
    in.endObject();
    return value;
  }
}
