/*
 * A Gson TypeAdapter that writes and reads StatisticRankItem field by field and hands the nested
 * principalIdInfo to Gson's own adapter for UserMeta. On write, a null amount or principalIdInfo
 * is left out. On read, null values and unknown keys are skipped, so any field not present keeps
 * its default.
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

public class StatisticRankItemTypeAdapter extends TypeAdapter<StatisticRankItem> {
    private final  TypeAdapter<UserMeta> userMetaAdapter;
    public StatisticRankItemTypeAdapter(Gson gson, TypeToken<StatisticRankItem> type) {
        // The UserMeta adapter is looked up once, here, and reused for every read and write.
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
    }

    @Override
    public void write(JsonWriter out, StatisticRankItem value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("principalId");
        // Numeric fields are always written, even when they are 0.
        out.value(value.principalId);
        out.name("count");
        out.value(value.count);
        if (value.amount != null) {
            out.name("amount");
            out.value(value.amount);
        }
        out.name("rating");
        out.value(value.rating);
        out.name("index");
        out.value(value.index);
        if (value.principalIdInfo != null) {
            out.name("principalIdInfo");
            // The nested object is written inline, inside this object.
            userMetaAdapter.write(out, value.principalIdInfo);
        }
        out.endObject();
    }

    @Override
    public StatisticRankItem read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // A top-level JSON null yields a null item.
            in.nextNull();
            return null;
        }
        StatisticRankItem instance = new StatisticRankItem();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Consuming an explicit null here is why no case below has to handle one.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "principalId":
                    // The cast keeps only the low 32 bits of the long. A fractional number makes
                    // nextLong throw NumberFormatException.
                    instance.principalId = (int) in.nextLong();
                    break;
                case "count":
                    instance.count = (int) in.nextLong();
                    break;
                case "amount":
                    // An explicit JSON null is consumed above and leaves the field at its default.
                    instance.amount = in.nextString();
                    break;
                case "rating":
                    instance.rating = (int) in.nextLong();
                    break;
                case "index":
                    instance.index = (int) in.nextLong();
                    break;
                case "principalIdInfo":
                    // A JSON null here is consumed above, so principalIdInfo stays null.
                    instance.principalIdInfo = userMetaAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped together with any nested value.
                    in.skipValue();
            }
        }
        in.endObject();
        return instance;
    }
}
