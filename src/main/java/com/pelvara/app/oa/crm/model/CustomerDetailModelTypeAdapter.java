/*
 * Gson adapter that converts CustomerDetailModel to a JSON object and back. Four delegate adapters
 * are resolved once in the constructor: a List<String> adapter for operations, adapters for
 * UserMeta and PoiData, and Gson's long adapter for the ids. Writing leaves out name, operations,
 * ownerInfo and poiData when they are null, and always writes the counters, ids and score. Reading
 * starts from a new model, fills the keys it knows and skips the rest.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.List;

public class CustomerDetailModelTypeAdapter extends TypeAdapter<CustomerDetailModel> {
  private final TypeAdapter<List<String>> stringListTypeAdapter;
  private final TypeAdapter<UserMeta> userMetaTypeAdapter;
  private final TypeAdapter<PoiData> poiDataTypeAdapter;
  private final TypeAdapter<Long> longTypeAdapter;

  public CustomerDetailModelTypeAdapter(Gson gson, TypeToken<CustomerDetailModel> typeToken) {
    // Builds the parameterized type List<String> with Gson's internal $Gson$Types helper; the cast
    // is unchecked but matches the type built, and Gson returns whatever adapter it has for that
    // type.
    this.stringListTypeAdapter = gson.getAdapter((TypeToken<List<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
    this.userMetaTypeAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    this.poiDataTypeAdapter = gson.getAdapter(TypeToken.get(PoiData.class));
    // Gson's long adapter follows the instance's long serialization policy, so ids may be written
    // as numbers or as strings.
    this.longTypeAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter jsonWriter, CustomerDetailModel object) throws IOException {
    if(object == null) {
      jsonWriter.nullValue();
      return;
    }
    jsonWriter.beginObject();
    jsonWriter.name("id");
    // id, owner and openseaId go through that adapter; reading them back with nextLong works for
    // either form, since nextLong also parses numeric strings.
    longTypeAdapter.write(jsonWriter, object.id);
    if(object.name != null) {
      jsonWriter.name("name");
      jsonWriter.value(object.name);
    }
    jsonWriter.name("owner");
    longTypeAdapter.write(jsonWriter, object.owner);
    jsonWriter.name("contactCount");
    jsonWriter.value(object.contactCount);
    jsonWriter.name("opportunityCount");
    jsonWriter.value(object.opportunityCount);
    jsonWriter.name("jointCount");
    jsonWriter.value(object.jointCount);
    jsonWriter.name("contractCount");
    jsonWriter.value(object.contractCount);
    jsonWriter.name("dealApprovalCount");
    jsonWriter.value(object.dealApprovalCount);
    if(object.operations != null) {
      jsonWriter.name("operations");
      stringListTypeAdapter.write(jsonWriter, object.operations);
    }
    if(object.ownerInfo != null) {
      jsonWriter.name("ownerInfo");
      userMetaTypeAdapter.write(jsonWriter, object.ownerInfo);
    }
    if(object.poiData != null) {
      jsonWriter.name("poiData");
      poiDataTypeAdapter.write(jsonWriter, object.poiData);
    }
    jsonWriter.name("openseaId");
    longTypeAdapter.write(jsonWriter, object.openseaId);
    jsonWriter.name("customerScore");
    jsonWriter.value(object.customerScore);
    jsonWriter.endObject();
  }

  @Override
  public CustomerDetailModel read(JsonReader jsonReader) throws IOException {
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }

    CustomerDetailModel object = new CustomerDetailModel();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      switch (jsonReader.nextName()) {
        case "id":
          object.id = jsonReader.nextLong();
          break;
        case "name":
          object.name = jsonReader.nextString();
          break;
        case "owner":
          object.owner = jsonReader.nextLong();
          break;
        case "contactCount":
          // Counts come in as long and are cast to int; a value past the int range wraps.
          object.contactCount = (int) jsonReader.nextLong();
          break;
        case "opportunityCount":
          object.opportunityCount = (int) jsonReader.nextLong();
          break;
        case "jointCount":
          object.jointCount = (int) jsonReader.nextLong();
          break;
        case "contractCount":
          object.contractCount = (int) jsonReader.nextLong();
          break;
        case "dealApprovalCount":
          object.dealApprovalCount = (int) jsonReader.nextLong();
          break;
        case "operations":
          // The model declares no initial list, so operations stays null when the key is absent; a
          // present array gives a list from the delegate.
          object.operations = stringListTypeAdapter.read(jsonReader);
          break;
        case "ownerInfo":
          object.ownerInfo = userMetaTypeAdapter.read(jsonReader);
          break;
        case "poiData":
          object.poiData = poiDataTypeAdapter.read(jsonReader);
          break;
        case "openseaId":
          object.openseaId = jsonReader.nextLong();
          break;
        case "customerScore":
          // The double is narrowed to float, so a score such as 87.5 survives exactly, but digits
          // beyond float precision are dropped.
          object.customerScore = (float) jsonReader.nextDouble();
          break;
        default:
          // Unrecognised keys are skipped whole, so the next nextName call lands on a key.
          jsonReader.skipValue();
          break;
      }
    }
    jsonReader.endObject();
    return object;
  }
}
