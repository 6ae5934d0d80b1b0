/*
 * Serializes ReportManagerModel.ReportListEntity, a total plus a list of item entries, to and from
 * JSON. The list goes through the adapter the Gson instance supplies for List<ItemsEntity>, which
 * in turn uses whatever adapter that Gson holds for each element. total is always written, and
 * items only when it is non-null. read skips nulls and unknown keys.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class ReportManagerModel$ReportListEntityTypeAdapter extends TypeAdapter<ReportManagerModel.ReportListEntity> {
  private final TypeAdapter<List<ReportManagerModel.ReportListEntity.ItemsEntity>> itemsAdapter;

  @SuppressWarnings("unchecked")
  public ReportManagerModel$ReportListEntityTypeAdapter(Gson gson,
      TypeToken<ReportManagerModel.ReportListEntity> TypeToken) {
    // List<ItemsEntity> is built at runtime because a class literal cannot express it; the cast
    // narrows the wildcard adapter that getAdapter returns.
    this.itemsAdapter = (TypeAdapter<List<ReportManagerModel.ReportListEntity.ItemsEntity>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ReportManagerModel.ReportListEntity.ItemsEntity.class)));
  }

  @Override public void write(JsonWriter out, ReportManagerModel.ReportListEntity value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    out.name("total");
    // total is written as stored and is never checked against the size of items, so the two can
    // differ.
    out.value(value.total);
    if (value.items != null) {
      out.name("items");
      itemsAdapter.write(out, value.items);
    }
    out.endObject();
  }

  @Override public ReportManagerModel.ReportListEntity read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ReportManagerModel.ReportListEntity instance = new ReportManagerModel.ReportListEntity();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "total":
        // Narrowed from long to int without a range check, so 2147483648 reads as -2147483648.
        instance.total = (int) in.nextLong();
        break;
        case "items":
        instance.items = itemsAdapter.read(in);
        break;
        default:
        in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
