/*
 * Serializes CreateOutdoorModel to a JSON object and back with Gson streaming, covering the fields
 * it inherits from BasicCreateModel as well as its own. The constructor fetches one delegate
 * adapter for each nested or list type from the Gson instance. write and read send the matching
 * fields through those delegates, while strings and numbers go straight to the writer or reader.
 * write leaves out null references, and read accepts keys in any order.
 */
package com.pelvara.app.oa.outdoor.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** GSON custom parser for class CreateOutdoorModel */
public class CreateOutdoorModelTypeAdapter extends TypeAdapter<CreateOutdoorModel> {
  /**
   * Delegates are final and set once in the constructor, so write and read reuse them rather than
   * looking them up on every call.
   */
  private final TypeAdapter<RelateModel> relateModelAdapter;
  private final TypeAdapter<List<ODOffsetInfo>> odOffsetInfoListAdapter;
  /**
   * Serves both newAttachments and mAttachFiles, so the two lists share one element format.
   */
  private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
  /**
   * Shared by userScope, groupScope and reportToIds, which all hold lists of Long.
   */
  private final TypeAdapter<List<Long>> longListAdapter;
  private final TypeAdapter<List<String>> stringListAdapter;
  /**
   * atUser and atGroup are passed to this adapter's write, so they are typed as ArrayList of Long
   * rather than List.
   */
  private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
  private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;
  private final TypeAdapter<List<LocalFileWrapper>> localFileWrapperListAdapter;
  private final TypeAdapter<List<LabelModel>> labelModelListAdapter;

  /**
   * The casts below are unchecked because TypeToken.get on a Type built at runtime returns a
   * wildcard-typed token.
   */
  @SuppressWarnings("unchecked")
  public CreateOutdoorModelTypeAdapter(Gson gson, TypeToken<CreateOutdoorModel> type) {
    relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
    // newParameterizedTypeWithOwner with a null owner builds the generic type List of ODOffsetInfo
    // at runtime, which a raw List.class token cannot express, and Gson returns an adapter for
    // that element type.
    odOffsetInfoListAdapter = (TypeAdapter<List<ODOffsetInfo>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ODOffsetInfo.class)));
    commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
    longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
    stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
    elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    localFileWrapperListAdapter = (TypeAdapter<List<LocalFileWrapper>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LocalFileWrapper.class)));
    labelModelListAdapter = (TypeAdapter<List<LabelModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, LabelModel.class)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public void write(JsonWriter jsonWriter, CreateOutdoorModel object) throws IOException {
    // A null model becomes JSON null, and read turns that null back into a null model.
    if (object == null) {
      jsonWriter.nullValue();
      return;
    }
    // Keys are written in the order of the statements below, and read does not depend on that
    // order.
    jsonWriter.beginObject();
    // Each reference field is written only when non-null, so its key is absent rather than null.
    // For example, a model with title null and content "a" yields a content key and no title key.
    if (object.title != null) {
      jsonWriter.name("title");
      jsonWriter.value(object.title);
    }
    if (object.content != null) {
      jsonWriter.name("content");
      jsonWriter.value(object.content);
    }
    if (object.userScope != null) {
      jsonWriter.name("userScope");
      longListAdapter.write(jsonWriter, object.userScope);
    }
    if (object.groupScope != null) {
      jsonWriter.name("groupScope");
      longListAdapter.write(jsonWriter, object.groupScope);
    }
    if (object.attachments != null) {
      jsonWriter.name("attachments");
      stringListAdapter.write(jsonWriter, object.attachments);
    }
    if (object.newAttachments != null) {
      jsonWriter.name("newAttachments");
      commonFileModelListAdapter.write(jsonWriter, object.newAttachments);
    }
    if (object.atUser != null) {
      jsonWriter.name("atUser");
      longArrayListAdapter.write(jsonWriter, object.atUser);
    }
    if (object.atGroup != null) {
      jsonWriter.name("atGroup");
      longArrayListAdapter.write(jsonWriter, object.atGroup);
    }
    if (object.elementsObject != null) {
      jsonWriter.name("elementsObject");
      elementsObjectAdapter.write(jsonWriter, object.elementsObject);
    }
    if (object.relate != null) {
      jsonWriter.name("relate");
      relateModelAdapter.write(jsonWriter, object.relate);
    }
    if (object.tags != null) {
      jsonWriter.name("tags");
      jsonWriter.value(object.tags);
    }
    // from is a primitive int, so it has no null check and is always written, 0 included.
    jsonWriter.name("from");
    jsonWriter.value(object.from);
    if (object.coordinate != null) {
      jsonWriter.name("coordinate");
      jsonWriter.value(object.coordinate);
    }
    if (object.province != null) {
      jsonWriter.name("province");
      jsonWriter.value(object.province);
    }
    if (object.city != null) {
      jsonWriter.name("city");
      jsonWriter.value(object.city);
    }
    if (object.district != null) {
      jsonWriter.name("district");
      jsonWriter.value(object.district);
    }
    if (object.place != null) {
      jsonWriter.name("place");
      jsonWriter.value(object.place);
    }
    if (object.poi != null) {
      jsonWriter.name("poi");
      jsonWriter.value(object.poi);
    }
    // mapServiceVendor starts as "1" in the model, so it is written unless a caller has set it to
    // null.
    if (object.mapServiceVendor != null) {
      jsonWriter.name("mapServiceVendor");
      jsonWriter.value(object.mapServiceVendor);
    }
    if (object.customerId != null) {
      jsonWriter.name("customerId");
      jsonWriter.value(object.customerId);
    }
    if (object.reportToIds != null) {
      jsonWriter.name("reportToIds");
      longListAdapter.write(jsonWriter, object.reportToIds);
    }
    if (object.receiptRequired != null) {
      jsonWriter.name("receiptRequired");
      jsonWriter.value(object.receiptRequired);
    }
    if (object.rootStatus != null) {
      jsonWriter.name("rootStatus");
      jsonWriter.value(object.rootStatus);
    }
    if (object.allowRoot != null) {
      jsonWriter.name("allowRoot");
      jsonWriter.value(object.allowRoot);
    }
    if (object.tagList != null) {
      jsonWriter.name("tagList");
      labelModelListAdapter.write(jsonWriter, object.tagList);
    }
    // mAttachFiles and mPictures go into the JSON like any other field, with no special handling
    // here.
    if (object.mAttachFiles != null) {
      jsonWriter.name("mAttachFiles");
      commonFileModelListAdapter.write(jsonWriter, object.mAttachFiles);
    }
    if (object.mPictures != null) {
      jsonWriter.name("mPictures");
      localFileWrapperListAdapter.write(jsonWriter, object.mPictures);
    }
    if (object.startAt != null) {
      jsonWriter.name("startAt");
      jsonWriter.value(object.startAt);
    }
    if (object.endAt != null) {
      jsonWriter.name("endAt");
      jsonWriter.value(object.endAt);
    }
    if (object.userId != null) {
      jsonWriter.name("userId");
      jsonWriter.value(object.userId);
    }
    // Written unconditionally like from, so an unset outdoorTag appears as 0.
    jsonWriter.name("outdoorTag");
    jsonWriter.value(object.outdoorTag);
    if (object.uuid != null) {
      jsonWriter.name("uuid");
      jsonWriter.value(object.uuid);
    }
    if (object.leaveCoordinate != null) {
      jsonWriter.name("leaveCoordinate");
      jsonWriter.value(object.leaveCoordinate);
    }
    if (object.leavePlace != null) {
      jsonWriter.name("leavePlace");
      jsonWriter.value(object.leavePlace);
    }
    // Also primitive and always present. leaveExceptionDistance below is a string and is written
    // only when set.
    jsonWriter.name("leaveException");
    jsonWriter.value(object.leaveException);
    if (object.leaveExceptionDistance != null) {
      jsonWriter.name("leaveExceptionDistance");
      jsonWriter.value(object.leaveExceptionDistance);
    }
    if (object.offsets != null) {
      jsonWriter.name("offsets");
      odOffsetInfoListAdapter.write(jsonWriter, object.offsets);
    }
    // Closes the object opened above. Every name written must already have its value, or the
    // writer fails here.
    jsonWriter.endObject();
  }

  @SuppressWarnings("unchecked")
  @Override
  public CreateOutdoorModel read(JsonReader jsonReader) throws IOException {
    // A JSON null in place of the object is consumed and mapped to null, which leaves the reader
    // past it.
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }
    // Starts from a fresh model, so fields missing from the JSON keep their declared defaults. For
    // example, mapServiceVendor stays "1" and outdoorTag stays 0.
    CreateOutdoorModel result = new CreateOutdoorModel();
    jsonReader.beginObject();
    // Loops until the closing brace. If a key repeats, the later value wins because each case
    // simply assigns.
    while (jsonReader.hasNext()) {
      // Dispatch is on exact, case-sensitive key names that match those written by write.
      switch (jsonReader.nextName()) {
        case "title": {
          // nextString throws if the value is JSON null, so a string key explicitly set to null
          // cannot be read; write never emits such keys. A JSON number is accepted and returned as
          // its text.
          result.title = jsonReader.nextString();
          break;
        }
        case "content": {
          result.content = jsonReader.nextString();
          break;
        }
        case "userScope": {
          // Nested and list values are read by the same delegate that wrote them, which keeps both
          // directions in step.
          result.userScope = longListAdapter.read(jsonReader);
          break;
        }
        case "groupScope": {
          result.groupScope = longListAdapter.read(jsonReader);
          break;
        }
        case "attachments": {
          result.attachments = stringListAdapter.read(jsonReader);
          break;
        }
        case "newAttachments": {
          result.newAttachments = commonFileModelListAdapter.read(jsonReader);
          break;
        }
        case "atUser": {
          result.atUser = longArrayListAdapter.read(jsonReader);
          break;
        }
        case "atGroup": {
          result.atGroup = longArrayListAdapter.read(jsonReader);
          break;
        }
        case "elementsObject": {
          result.elementsObject = elementsObjectAdapter.read(jsonReader);
          break;
        }
        case "relate": {
          result.relate = relateModelAdapter.read(jsonReader);
          break;
        }
        case "tags": {
          result.tags = jsonReader.nextString();
          break;
        }
        case "from": {
          // nextLong also accepts a quoted number, but a fractional value such as 1.5 throws. The
          // cast keeps only the low 32 bits, so 4294967297 becomes 1.
          result.from = (int) jsonReader.nextLong();
          break;
        }
        case "coordinate": {
          result.coordinate = jsonReader.nextString();
          break;
        }
        case "province": {
          result.province = jsonReader.nextString();
          break;
        }
        case "city": {
          result.city = jsonReader.nextString();
          break;
        }
        case "district": {
          result.district = jsonReader.nextString();
          break;
        }
        case "place": {
          result.place = jsonReader.nextString();
          break;
        }
        case "poi": {
          result.poi = jsonReader.nextString();
          break;
        }
        case "mapServiceVendor": {
          result.mapServiceVendor = jsonReader.nextString();
          break;
        }
        case "customerId": {
          result.customerId = jsonReader.nextString();
          break;
        }
        case "reportToIds": {
          result.reportToIds = longListAdapter.read(jsonReader);
          break;
        }
        case "receiptRequired": {
          result.receiptRequired = jsonReader.nextString();
          break;
        }
        case "rootStatus": {
          result.rootStatus = jsonReader.nextString();
          break;
        }
        case "allowRoot": {
          result.allowRoot = jsonReader.nextString();
          break;
        }
        case "tagList": {
          result.tagList = labelModelListAdapter.read(jsonReader);
          break;
        }
        case "mAttachFiles": {
          result.mAttachFiles = commonFileModelListAdapter.read(jsonReader);
          break;
        }
        case "mPictures": {
          result.mPictures = localFileWrapperListAdapter.read(jsonReader);
          break;
        }
        case "startAt": {
          result.startAt = jsonReader.nextString();
          break;
        }
        case "endAt": {
          result.endAt = jsonReader.nextString();
          break;
        }
        case "userId": {
          result.userId = jsonReader.nextString();
          break;
        }
        case "outdoorTag": {
          // Same narrowing as from: values outside the int range wrap rather than fail.
          result.outdoorTag = (int) jsonReader.nextLong();
          break;
        }
        case "uuid": {
          result.uuid = jsonReader.nextString();
          break;
        }
        case "leaveCoordinate": {
          result.leaveCoordinate = jsonReader.nextString();
          break;
        }
        case "leavePlace": {
          result.leavePlace = jsonReader.nextString();
          break;
        }
        case "leaveException": {
          result.leaveException = (int) jsonReader.nextLong();
          break;
        }
        case "leaveExceptionDistance": {
          result.leaveExceptionDistance = jsonReader.nextString();
          break;
        }
        case "offsets": {
          result.offsets = odOffsetInfoListAdapter.read(jsonReader);
          break;
        }
        // An unknown key has its whole value skipped, nested objects and arrays included, so extra
        // fields do not break parsing.
        default: {
          jsonReader.skipValue();
        }
      }
    }
    // After the loop hasNext is false, so this consumes the closing brace and completes the
    // object.
    jsonReader.endObject();
    return result;
  }
}
