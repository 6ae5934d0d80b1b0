/*
 * Serializes ContractStatisticModel1 for Gson by hand. date goes through Gson's long adapter, and
 * index and the two amounts go straight to JsonWriter. read fills a new instance by key and skips
 * nulls and unknown keys, so a missing key leaves 0.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ContractStatisticModel1TypeAdapter extends TypeAdapter<ContractStatisticModel1> {
    private final TypeAdapter<Long> longAdapter;

    public ContractStatisticModel1TypeAdapter(Gson gson, TypeToken<ContractStatisticModel1> typeToken) {
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, ContractStatisticModel1 value) throws IOException {
        // A null model is written as JSON null, which read returns as null.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("date");
        // Writing date through the long adapter applies the Gson long policy, and nextLong on read
        // also accepts a quoted number.
        longAdapter.write(out, value.date);
        out.name("index");
        out.value(value.index);
        out.name("totalAmount");
        // A NaN or infinite amount makes JsonWriter throw unless it is lenient.
        out.value(value.totalAmount);
        out.name("paidAmount");
        out.value(value.paidAmount);
        out.endObject();
    }

    @Override
    public ContractStatisticModel1 read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        ContractStatisticModel1 value = new ContractStatisticModel1();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A null value is consumed and skipped, so the field stays 0 instead of nextLong
            // throwing.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "date":
                    value.date = in.nextLong();
                    break;
                case "index":
                    // The cast wraps values outside int range; for example, 4294967297 becomes 1.
                    value.index = (int) in.nextLong();
                    break;
                case "totalAmount":
                    value.totalAmount = in.nextDouble();
                    break;
                case "paidAmount":
                    value.paidAmount = in.nextDouble();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }
}
