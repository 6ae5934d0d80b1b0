/*
 * Gson adapter that writes CrmCustomFieldModel as a JSON object and reads it back. The int fields
 * are always written, while name, value and optionList are left out when null; optionList is
 * handed to the OptionList adapter that Gson supplies. Reading starts from a new model, so any key
 * the JSON lacks keeps the constructor's default, such as the empty OptionList.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CrmCustomFieldModelTypeAdapter extends TypeAdapter<CrmCustomFieldModel> {
  private final TypeAdapter<CrmCustomFieldModel.OptionList> optionListTypeAdapter;

  /**
   * The type token is ignored; only the nested OptionList adapter is looked up, once, at
   * construction.
   */
  public CrmCustomFieldModelTypeAdapter(Gson gson, TypeToken<CrmCustomFieldModel> typeToken) {
    this.optionListTypeAdapter = gson.getAdapter(TypeToken.get(CrmCustomFieldModel.OptionList.class));
  }

  @Override
  public void write(JsonWriter jsonWriter, CrmCustomFieldModel object) throws IOException {
    if(object == null) {
      jsonWriter.nullValue();
      return;
    }
    jsonWriter.beginObject();
    jsonWriter.name("id");
    jsonWriter.value(object.id);
    jsonWriter.name("type");
    jsonWriter.value(object.type);
    if(object.name != null) {
      jsonWriter.name("name");
      jsonWriter.value(object.name);
    }
    if(object.value != null) {
      jsonWriter.name("value");
      jsonWriter.value(object.value);
    }
    jsonWriter.name("orderIndex");
    jsonWriter.value(object.orderIndex);
    jsonWriter.name("required");
    jsonWriter.value(object.required);
    if(object.optionList != null) {
      jsonWriter.name("optionList");
      optionListTypeAdapter.write(jsonWriter, object.optionList);
    }
    jsonWriter.endObject();
  }

  @Override
  public CrmCustomFieldModel read(JsonReader jsonReader) throws IOException {
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }

    CrmCustomFieldModel object = new CrmCustomFieldModel();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      switch (jsonReader.nextName()) {
        case "id":
          // Numbers are read as long and cast down, so a value beyond the int range wraps.
          object.id = (int) jsonReader.nextLong();
          break;
        case "type":
          object.type = (int) jsonReader.nextLong();
          break;
        case "name":
          // nextString also accepts a JSON number and returns its text, so 12 becomes "12".
          object.name = jsonReader.nextString();
          break;
        case "value":
          object.value = jsonReader.nextString();
          break;
        case "orderIndex":
          object.orderIndex = (int) jsonReader.nextLong();
          break;
        case "required":
          object.required = (int) jsonReader.nextLong();
          break;
        case "optionList":
          // Replaces the default OptionList with whatever the delegate adapter reads.
          object.optionList = optionListTypeAdapter.read(jsonReader);
          break;
        default:
          // Unknown keys are consumed whole, nested objects included, so the loop stays on the
          // next key.
          jsonReader.skipValue();
          break;
      }
    }
    jsonReader.endObject();
    return object;
  }
}
