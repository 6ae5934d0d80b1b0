/*
 * Hand-written Gson adapter that turns a CreateTaskModel into a JSON object and back, covering
 * both the fields inherited from BasicCreateModel and the task fields. The constructor fetches one
 * nested adapter per nested type from the Gson instance, and write and read then reuse them for
 * lists, files, relate data, elements and the parent id. Plain strings and ints go straight
 * through the JsonWriter or JsonReader. Writing leaves out null references, and reading skips null
 * values and unknown keys, so the two sides round-trip the same key set.
 */
package com.pelvara.app.oa.projects.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateTaskModelTypeAdapter extends TypeAdapter<CreateTaskModel> {
  private final TypeAdapter<RelateModel> relateModelAdapter;
  private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
  private final TypeAdapter<ParentId> parentIdAdapter;
  private final TypeAdapter<List<Long>> longListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
  private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

  /**
   * Each nested adapter is looked up once here rather than on every call. The parameterized list
   * types are built with $Gson$Types and cast, because getAdapter on a raw Type gives an adapter
   * typed only by that Type.
   */
  public CreateTaskModelTypeAdapter(Gson gson, TypeToken<CreateTaskModel> type) {
    this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    this.parentIdAdapter = gson.getAdapter(TypeToken.get(ParentId.class));
    this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    this.longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
    this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
  }

  @Override
  public void write(JsonWriter out, CreateTaskModel value) throws IOException {
    if (value == null) {
      // A null model becomes a JSON null, which read turns back into a null model.
      out.nullValue();
      return;
    }

    out.beginObject();
    if (value.title != null) {
      out.name("title");
      out.value(value.title);
    }
    if (value.content != null) {
      out.name("content");
      out.value(value.content);
    }
    if (value.userScope != null) {
      out.name("userScope");
      longListAdapter.write(out, value.userScope);
    }
    if (value.groupScope != null) {
      out.name("groupScope");
      longListAdapter.write(out, value.groupScope);
    }
    if (value.attachments != null) {
      out.name("attachments");
      stringListAdapter.write(out, value.attachments);
    }
    if (value.newAttachments != null) {
      out.name("newAttachments");
      commonFileListAdapter.write(out, value.newAttachments);
    }
    if (value.atUser != null) {
      out.name("atUser");
      longArrayListAdapter.write(out, value.atUser);
    }
    if (value.atGroup != null) {
      out.name("atGroup");
      longArrayListAdapter.write(out, value.atGroup);
    }
    if (value.elementsObject != null) {
      out.name("elementsObject");
      elementsObjectAdapter.write(out, value.elementsObject);
    }
    if (value.relate != null) {
      out.name("relate");
      relateModelAdapter.write(out, value.relate);
    }
    if (value.tags != null) {
      out.name("tags");
      out.value(value.tags);
    }
    // from and priority have no null check, so they are written on every call, even when they hold
    // their default value.
    out.name("from");
    out.value(value.from);
    if (value.dueDate != null) {
      out.name("dueDate");
      out.value(value.dueDate);
    }
    if (value.principalIds != null) {
      out.name("principalIds");
      longListAdapter.write(out, value.principalIds);
    }
    if (value.customerId != null) {
      out.name("customerId");
      out.value(value.customerId);
    }
    if (value.parent != null) {
      out.name("parent");
      parentIdAdapter.write(out, value.parent);
    }
    out.name("priority");
    out.value(value.priority);
    out.endObject();
  }

  @Override
  public CreateTaskModel read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }

    CreateTaskModel result = new CreateTaskModel();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();
      // A key whose value is JSON null is consumed and ignored, so that field keeps the default of
      // a new CreateTaskModel instead of being set to null.
      if (in.peek() == JsonToken.NULL) {
        in.nextNull();
        continue;
      }
      switch (name) {
      case "userScope":
        // userScope, groupScope and principalIds all go through the same List<Long> adapter.
        // atUser and atGroup use the ArrayList<Long> adapter.
        result.userScope = longListAdapter.read(in);
        break;

      case "groupScope":
        result.groupScope = longListAdapter.read(in);
        break;

      case "attachments":
        result.attachments = stringListAdapter.read(in);
        break;

      case "newAttachments":
        result.newAttachments = commonFileListAdapter.read(in);
        break;

      case "atUser":
        result.atUser = longArrayListAdapter.read(in);
        break;

      case "atGroup":
        result.atGroup = longArrayListAdapter.read(in);
        break;

      case "title":
        // JsonReader.nextString also accepts a bare number and returns its text, so a numeric
        // title, content, tags, dueDate or customerId still reads as a string.
        result.title = in.nextString();
        break;

      case "content":
        result.content = in.nextString();
        break;

      case "elementsObject":
        result.elementsObject = elementsObjectAdapter.read(in);
        break;

      case "from":
        // from and priority are read as long and narrowed to int, so a value outside the int range
        // keeps only its low 32 bits; for example, 4294967297 becomes 1.
        result.from = (int) in.nextLong();
        break;

      case "tags":
        result.tags = in.nextString();
        break;

      case "relate":
        result.relate = relateModelAdapter.read(in);
        break;
      case "dueDate":
        result.dueDate = in.nextString();
        break;

      case "priority":
        result.priority = (int) in.nextLong();
        break;

      case "principalIds":
        result.principalIds = longListAdapter.read(in);
        break;

      case "customerId":
        result.customerId = in.nextString();
        break;

      case "parent":
        result.parent = parentIdAdapter.read(in);
        break;

      // Unknown keys have their whole value skipped, nested objects included, so the reader stays
      // positioned for the next name.
      default:
        in.skipValue();
        break;
      }
    }
    in.endObject();
    return result;
  }
}
