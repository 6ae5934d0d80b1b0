/*
 * Serializes ReportManagerModel.ReportListEntity.ItemsEntity to and from JSON. It uses a delegate
 * UserMeta adapter for createdByIdInfo and a primitive-long adapter for createdAt. The int and
 * boolean fields are written directly with out.value. Null string and user fields are omitted on
 * write. On read, keys may come in any order, and nulls and unknown keys are skipped.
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

public class ReportManagerModel$ReportListEntity$ItemsEntityTypeAdapter extends TypeAdapter<ReportManagerModel.ReportListEntity.ItemsEntity> {
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<Long> longAdapter;

  public ReportManagerModel$ReportListEntity$ItemsEntityTypeAdapter(Gson gson,
      TypeToken<ReportManagerModel.ReportListEntity.ItemsEntity> TypeToken) {
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override public void write(JsonWriter out, ReportManagerModel.ReportListEntity.ItemsEntity value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    out.beginObject();
    // id is a String here, so it is written as a JSON string. A numeric id in the input still
    // reads, because nextString returns a number token as its text: 42 becomes "42".
    if (value.id != null) {
      out.name("id");
      out.value(value.id);
    }
    if (value.createdByIdInfo != null) {
      out.name("createdByIdInfo");
      userMetaAdapter.write(out, value.createdByIdInfo);
    }
    out.name("createdAt");
    longAdapter.write(out, value.createdAt);
    // commentCount, likeCount, type and delayed are primitives and are always written, so values
    // of 0 and false appear in the output.
    out.name("commentCount");
    out.value(value.commentCount);
    out.name("likeCount");
    out.value(value.likeCount);
    if (value.title != null) {
      out.name("title");
      out.value(value.title);
    }
    out.name("type");
    out.value(value.type);
    if (value.content != null) {
      out.name("content");
      out.value(value.content);
    }
    out.name("delayed");
    out.value(value.delayed);
    out.endObject();
  }

  @Override public ReportManagerModel.ReportListEntity.ItemsEntity read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ReportManagerModel.ReportListEntity.ItemsEntity instance = new ReportManagerModel.ReportListEntity.ItemsEntity();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "id":
        instance.id = in.nextString();
        break;
        case "createdByIdInfo":
        instance.createdByIdInfo = userMetaAdapter.read(in);
        break;
        case "createdAt":
        instance.createdAt = in.nextLong();
        break;
        case "commentCount":
        // The long is narrowed to int with no range check, so 4294967297 keeps only its low 32
        // bits and reads as 1. The same applies to likeCount and type.
        instance.commentCount = (int) in.nextLong();
        break;
        case "likeCount":
        instance.likeCount = (int) in.nextLong();
        break;
        case "title":
        instance.title = in.nextString();
        break;
        case "type":
        instance.type = (int) in.nextLong();
        break;
        case "content":
        instance.content = in.nextString();
        break;
        case "delayed":
        instance.delayed = in.nextBoolean();
        break;
        default:
        in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
