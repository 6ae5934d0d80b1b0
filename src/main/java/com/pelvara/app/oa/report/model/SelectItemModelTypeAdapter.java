/*
 * Converts SelectItemModel to and from JSON with direct streaming calls and no delegate adapters.
 * write always emits selectedItem and emits addContent only when it is non-null. read accepts the
 * keys in any order and skips nulls and unknown keys.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class SelectItemModelTypeAdapter extends TypeAdapter<SelectItemModel> {
  /**
   * Neither argument is used: the two fields are an int and a String, which the reader and writer
   * handle directly.
   */
  public SelectItemModelTypeAdapter(Gson gson, TypeToken<SelectItemModel> TypeToken) {
  }

  @Override public void write(JsonWriter out, SelectItemModel value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("selectedItem");
    out.value(value.selectedItem);
    if (value.addContent != null) {
      out.name("addContent");
      out.value(value.addContent);
    }
    out.endObject();
  }

  @Override public SelectItemModel read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    SelectItemModel instance = new SelectItemModel();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "selectedItem":
        // The long is cast to int without a range check. A null token is consumed above, giving 0.
        instance.selectedItem = (int) in.nextLong();
        break;
        case "addContent":
        instance.addContent = in.nextString();
        break;
        // Unknown keys are skipped along with their entire value, so extra fields do not fail the
        // read.
        default:
        in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
