/*
 * Gson TypeAdapter that reads and writes ApprovalOptionsModel by hand. write emits only non-null
 * fields in a fixed order, and read fills a new model key by key while skipping unknown keys.
 * Nested model lists, relate, properties and value go to adapters fetched once from the Gson
 * instance in the constructor. Nested models therefore pass back through whatever adapter Gson has
 * for ApprovalOptionsModel. The children list of the first administrativeCascade model read is
 * kept in a static cache and handed to later ones until clearCache runs.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ApprovalOptionsModelTypeAdapter extends TypeAdapter<ApprovalOptionsModel> {

    private final TypeAdapter<List<ApprovalOptionsModel>> listAdapter;
    private final TypeAdapter<RelateModel> relateAdapter;
    private final TypeAdapter<Map<String, Object>> propertiesAdapter;
    private final TypeAdapter<Object> objectAdapter;

    // 级联城市数据量很大，需要缓存
    private static List<ApprovalOptionsModel> _cascadeCityCache = null;

    /**
     * After this call, the next administrativeCascade model parses its children again and refills
     * the cache.
     */
    public static void clearCache() {
        _cascadeCityCache = null;
    }

    /**
     * $Gson$Types builds the parameterized List<ApprovalOptionsModel> and Map<String, Object>
     * types. This lets Gson return adapters for those exact generic types instead of raw ones.
     */
    public ApprovalOptionsModelTypeAdapter(Gson gson, TypeToken<ApprovalOptionsModel> typeToken) {
        this.listAdapter = (TypeAdapter<List<ApprovalOptionsModel>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, ApprovalOptionsModel.class)));
        this.relateAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.propertiesAdapter = (TypeAdapter<Map<String, Object>>) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, Map.class, String.class, Object.class)));
        this.objectAdapter = gson.getAdapter(TypeToken.get(Object.class));
    }

    @Override
    public void write(JsonWriter out, ApprovalOptionsModel value) throws IOException {
        // A null model is written as JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.getId() != null) {
            out.name("id");
            out.value(value.getId());
        }
        if (value.getVersion() != null) {
            out.name("version");
            out.value(value.getVersion());
        }
        if (value.getName() != null) {
            out.name("name");
            out.value(value.getName());
        }
        if (value.getType() != null) {
            out.name("type");
            out.value(value.getType());
        }
        if (value.getAmount() != null) {
            out.name("amount");
            out.value(value.getAmount());
        }
        // The generic Object adapter writes value according to its runtime type, such as a string,
        // number, list or map.
        if (value.getValue() != null) {
            out.name("value");
            objectAdapter.write(out, value.getValue());
        }
        if (value.getDate() != null) {
            out.name("date");
            out.value(value.getDate());
        }
        if (value.getWeight() != null) {
            out.name("weight");
            out.value(value.getWeight());
        }
        if (value.getProperties() != null) {
            out.name("properties");
            propertiesAdapter.write(out, value.getProperties());
        }
        if (value.getChildren() != null) {
            out.name("children");
            listAdapter.write(out, value.getChildren());
        }
        if (value.getItems() != null) {
            out.name("items");
            listAdapter.write(out, value.getItems());
        }
        if (value.getRelate() != null) {
            out.name("relate");
            relateAdapter.write(out, value.getRelate());
        }
        out.endObject();
    }

    @Override
    public ApprovalOptionsModel read(JsonReader in) throws IOException {
        ApprovalOptionsModel option = null;
        // A JSON null yields a null model, not an empty one.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        option = new ApprovalOptionsModel();

        in.beginObject();
        // Keys can come in any order. Unknown keys are skipped with skipValue, so extra server
        // fields do not break parsing.
        while (in.hasNext()) {
            String jsonTag = in.nextName();
            switch (jsonTag) {
                case "id":
                    option.setId(nextStringOrNull(in));
                    break;
                case "version":
                    option.setVersion(nextStringOrNull(in));
                    break;
                case "name":
                    option.setName(nextStringOrNull(in));
                    break;
                case "type":
                    option.setType(nextStringOrNull(in));
                    break;
                case "amount":
                    option.setAmount(nextStringOrNull(in));
                    break;
                case "value":
                    option.setValue(objectAdapter.read(in));
                    break;
                case "date":
                    option.setDate(nextStringOrNull(in));
                    break;
                case "weight":
                    option.setWeight(nextStringOrNull(in));
                    break;
                case "properties":
                    option.setProperties(propertiesAdapter.read(in));
                    break;
                case "children":

                    // The type check only sees "type" if it came before "children" in the JSON
                    // object. If children appears first, getType() is still null, so the children
                    // are parsed normally and nothing is cached.
                    if ("administrativeCascade".equals(option.getType())) {
                        // 城市内嵌对象太大，需要缓存
                        if (_cascadeCityCache == null) {
                            // The first cascade model fills the cache with its own list instance.
                            // Later cascade models share that same list, so changing it through
                            // one model shows in all of them.
                            option.setChildren(listAdapter.read(in));
                            _cascadeCityCache = option.getChildren();
                        } else {
                            option.setChildren(_cascadeCityCache);
                            // The cached list replaces the JSON, but the array still has to be
                            // consumed. Without that, the next nextName call would hit the unread
                            // array and fail.
                            in.skipValue();
                        }
                    } else {
                        option.setChildren(listAdapter.read(in));
                    }
                    break;
                case "items":
                    option.setItems(listAdapter.read(in));
                    break;
                case "relate":
                    option.setRelate(relateAdapter.read(in));
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();

        return option;
    }

    /**
     * JSON null gives null. nextString also accepts a number and returns its text, so "weight": 3
     * becomes "3". A boolean throws IllegalStateException.
     */
    private static String nextStringOrNull(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }

}
