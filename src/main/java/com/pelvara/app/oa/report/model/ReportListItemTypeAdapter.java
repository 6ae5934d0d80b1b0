/*
 * Converts ReportListItem objects to and from JSON with Gson's streaming API, field by field. The
 * constructor fetches delegate adapters from the Gson instance once: for the user record, the
 * label list, the attachment list and primitive long. write and read reuse those adapters for the
 * nested values. write always emits id, type, createdAt and createdById, and drops any other field
 * that is null. read accepts keys in any order, ignores JSON nulls and unknown keys, and leaves
 * absent fields as the constructor set them.
 */
package com.pelvara.app.oa.report.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReportListItemTypeAdapter extends TypeAdapter<ReportListItem> {
  private final TypeAdapter<UserMeta> userMetaAdapter;
  private final TypeAdapter<List<LabelModel>> labelListAdapter;
  private final TypeAdapter<Long> longAdapter;
  private final TypeAdapter<ArrayList<CommonFileModel>> commonFileListAdapter;

  @SuppressWarnings("unchecked")
  public ReportListItemTypeAdapter(Gson gson, TypeToken<ReportListItem> TypeToken) {
    // The parameter is named TypeToken, so TypeToken.get here is the static factory called through
    // that parameter; the parameter's own value is not otherwise read.
    this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    // A class literal cannot carry generic arguments, so List<LabelModel> is built as a runtime
    // Type with no owner; getAdapter returns a wildcard-typed adapter for such a token, hence the
    // unchecked cast.
    this.labelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
    // The primitive-long adapter is held as TypeAdapter<Long>, so each value passed to it is boxed
    // and written as a JSON number.
    this.longAdapter = gson.getAdapter(TypeToken.get(long.class));
    this.commonFileListAdapter = (TypeAdapter<ArrayList<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, CommonFileModel.class)));
  }

  @Override public void write(JsonWriter out, ReportListItem value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    // Keys are written in this fixed order, but read does not depend on it because it dispatches
    // on each name.
    out.beginObject();
    out.name("id");
    longAdapter.write(out, value.id);
    // A null reference is left out entirely rather than written as null, so reading the output
    // back leaves that field null as well.
    if (value.title != null) {
      out.name("title");
      out.value(value.title);
    }
    out.name("type");
    longAdapter.write(out, value.type);
    out.name("createdAt");
    longAdapter.write(out, value.createdAt);
    out.name("createdById");
    longAdapter.write(out, value.createdById);
    if (value.createdByIdInfo != null) {
      out.name("createdByIdInfo");
      userMetaAdapter.write(out, value.createdByIdInfo);
    }
    if (value.newAttachments != null) {
      out.name("newAttachments");
      commonFileListAdapter.write(out, value.newAttachments);
    }
    if (value.content != null) {
      out.name("content");
      out.value(value.content);
    }
    if (value.templateName != null) {
      out.name("templateName");
      out.value(value.templateName);
    }
    if (value.tagList != null) {
      out.name("tagList");
      labelListAdapter.write(out, value.tagList);
    }
    out.endObject();
  }

  @Override public ReportListItem read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    ReportListItem instance = new ReportListItem();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      // A JSON null for any key is consumed before the switch, so the field keeps the value the
      // no-argument constructor gave it.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
        case "id":
        // nextLong also accepts a numeric string such as "42", but it throws on fractional
        // values like 1.5. A JSON null is consumed above and leaves the field at its default.
        instance.id = in.nextLong();
        break;
        case "title":
        instance.title = in.nextString();
        break;
        case "type":
        instance.type = in.nextLong();
        break;
        case "createdAt":
        instance.createdAt = in.nextLong();
        break;
        case "createdById":
        instance.createdById = in.nextLong();
        break;
        case "createdByIdInfo":
        instance.createdByIdInfo = userMetaAdapter.read(in);
        break;
        case "newAttachments":
        instance.newAttachments = commonFileListAdapter.read(in);
        break;
        case "content":
        instance.content = in.nextString();
        break;
        case "templateName":
        instance.templateName = in.nextString();
        break;
        case "tagList":
        instance.tagList = labelListAdapter.read(in);
        break;
        // skipValue drops the whole value, including nested objects or arrays, so extra input
        // fields do not fail the read.
        default:
        in.skipValue();
      }
    }
    in.endObject();
    return instance;
  }
}
