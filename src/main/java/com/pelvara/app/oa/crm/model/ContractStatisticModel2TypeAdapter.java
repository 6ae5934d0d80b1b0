/*
 * Converts ContractStatisticModel2 to and from a JSON object with the keys date, index, receivable
 * and paidAmount, and writes all four keys every time. A null model maps to JSON null in both
 * directions. Reading fills a fresh instance key by key, so a missing key keeps the new object's
 * default and an unknown key is skipped.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ContractStatisticModel2TypeAdapter extends TypeAdapter<ContractStatisticModel2> {
  private final TypeAdapter<Long> longTypeAdapter;

  public ContractStatisticModel2TypeAdapter(Gson gson, TypeToken<ContractStatisticModel2> typeToken) {
    // The type token argument is not used; only Gson's adapter for primitive long is looked up,
    // and it is used to write date.
    this.longTypeAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter jsonWriter, ContractStatisticModel2 object) throws IOException {
    if(object == null) {
      jsonWriter.nullValue();
      return;
    }
    jsonWriter.beginObject();
    jsonWriter.name("date");
    longTypeAdapter.write(jsonWriter, object.date);
    jsonWriter.name("index");
    jsonWriter.value(object.index);
    jsonWriter.name("receivable");
    jsonWriter.value(object.receivable);
    jsonWriter.name("paidAmount");
    jsonWriter.value(object.paidAmount);
    jsonWriter.endObject();
  }

  @Override
  public ContractStatisticModel2 read(JsonReader jsonReader) throws IOException {
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }

    ContractStatisticModel2 object = new ContractStatisticModel2();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      switch (jsonReader.nextName()) {
        case "date":
          object.date = jsonReader.nextLong();
          break;
        case "index":
          // index arrives as a long and is cast to int, so a value above the int range wraps
          // instead of failing.
          object.index = (int) jsonReader.nextLong();
          break;
        case "receivable":
          object.receivable = jsonReader.nextDouble();
          break;
        case "paidAmount":
          object.paidAmount = jsonReader.nextDouble();
          break;
        default:
          jsonReader.skipValue();
          break;
      }
    }
    jsonReader.endObject();
    return object;
  }
}
