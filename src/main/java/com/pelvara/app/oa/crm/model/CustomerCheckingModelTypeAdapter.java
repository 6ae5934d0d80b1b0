/*
 * Gson adapter that maps CustomerCheckingModel to a JSON object and back. Ids are written through
 * Gson's own long adapter and read back with nextLong. The string fields and ownerInfo are written
 * only when non-null, and the four counters are always written. Reading fills a new model one key
 * at a time and skips unknown keys, so absent keys stay zero or null.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class CustomerCheckingModelTypeAdapter extends TypeAdapter<CustomerCheckingModel> {
  private final TypeAdapter<UserMeta> userMetaTypeAdapter;
  private final TypeAdapter<Long> longTypeAdapter;

  /**
   * The type token is unused; both delegate adapters are fetched once and reused for every call.
   */
  public CustomerCheckingModelTypeAdapter(Gson gson, TypeToken<CustomerCheckingModel> typeToken) {
    this.userMetaTypeAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    // Using Gson's long adapter means the Gson instance's long policy applies: with
    // LongSerializationPolicy.STRING an id such as 42 is written as "42".
    this.longTypeAdapter = gson.getAdapter(TypeToken.get(long.class));
  }

  @Override
  public void write(JsonWriter jsonWriter, CustomerCheckingModel object) throws IOException {
    if(object == null) {
      jsonWriter.nullValue();
      return;
    }
    jsonWriter.beginObject();
    jsonWriter.name("customerId");
    longTypeAdapter.write(jsonWriter, object.customerId);
    if(object.customerName != null) {
      jsonWriter.name("customerName");
      jsonWriter.value(object.customerName);
    }
    jsonWriter.name("owner");
    longTypeAdapter.write(jsonWriter, object.owner);
    if(object.ownerInfo != null) {
      jsonWriter.name("ownerInfo");
      userMetaTypeAdapter.write(jsonWriter, object.ownerInfo);
    }
    jsonWriter.name("openseaId");
    longTypeAdapter.write(jsonWriter, object.openseaId);
    if(object.openseaName != null) {
      jsonWriter.name("openseaName");
      jsonWriter.value(object.openseaName);
    }
    jsonWriter.name("customerPhoneCount");
    jsonWriter.value(object.customerPhoneCount);
    jsonWriter.name("contactPhoneCount");
    jsonWriter.value(object.contactPhoneCount);
    jsonWriter.name("customerQQCount");
    jsonWriter.value(object.customerQQCount);
    jsonWriter.name("customerWeChatCount");
    jsonWriter.value(object.customerWeChatCount);
    jsonWriter.endObject();
  }

  @Override
  public CustomerCheckingModel read(JsonReader jsonReader) throws IOException {
    if (jsonReader.peek() == JsonToken.NULL) {
      jsonReader.nextNull();
      return null;
    }

    CustomerCheckingModel object = new CustomerCheckingModel();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      switch (jsonReader.nextName()) {
        case "customerId":
          // nextLong also parses a quoted numeric string, so ids written as "42" under the string
          // policy still read back as 42.
          object.customerId = jsonReader.nextLong();
          break;
        case "customerName":
          object.customerName = jsonReader.nextString();
          break;
        case "owner":
          object.owner = jsonReader.nextLong();
          break;
        case "ownerInfo":
          // Hands the whole nested value to the UserMeta adapter.
          object.ownerInfo = userMetaTypeAdapter.read(jsonReader);
          break;
        case "openseaId":
          object.openseaId = jsonReader.nextLong();
          break;
        case "openseaName":
          object.openseaName = jsonReader.nextString();
          break;
        case "customerPhoneCount":
          // Counts are read as long and cast to int, so a value past the int range wraps rather
          // than failing.
          object.customerPhoneCount = (int) jsonReader.nextLong();
          break;
        case "contactPhoneCount":
          object.contactPhoneCount = (int) jsonReader.nextLong();
          break;
        case "customerQQCount":
          object.customerQQCount = (int) jsonReader.nextLong();
          break;
        case "customerWeChatCount":
          object.customerWeChatCount = (int) jsonReader.nextLong();
          break;
        default:
          // skipValue consumes a nested value in full, which leaves the reader at the next key.
          jsonReader.skipValue();
          break;
      }
    }
    jsonReader.endObject();
    return object;
  }
}
