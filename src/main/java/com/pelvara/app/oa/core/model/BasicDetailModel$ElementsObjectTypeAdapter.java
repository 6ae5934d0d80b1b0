/*
 * Converts BasicDetailModel.ElementsObject to and from a JSON object that holds at most one key,
 * "voteList". The list contents are handed to a Gson adapter for ArrayList<VoteModel>, which the
 * constructor looks up once and both write and read reuse. Any other key in the input is skipped.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.VoteModel;

import java.io.IOException;
import java.util.ArrayList;

public class BasicDetailModel$ElementsObjectTypeAdapter extends TypeAdapter<BasicDetailModel.ElementsObject> {
    private final TypeAdapter<ArrayList<VoteModel>> voteListAdapter;

    @SuppressWarnings("unchecked")
    public BasicDetailModel$ElementsObjectTypeAdapter(Gson gson, TypeToken<BasicDetailModel.ElementsObject> type) {
        // newParameterizedTypeWithOwner builds the generic type ArrayList<VoteModel> at runtime,
        // so Gson returns an adapter that knows the element type; TypeToken.get(Type) is untyped,
        // which is why the cast is unchecked.
        this.voteListAdapter = (TypeAdapter<ArrayList<VoteModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, VoteModel.class)));
    }

    @Override
    public void write(JsonWriter out, BasicDetailModel.ElementsObject value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.voteList != null) {
            out.name("voteList");
            this.voteListAdapter.write(out, value.voteList);
        }
        out.endObject();
    }

    @Override
    public BasicDetailModel.ElementsObject read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A fresh ElementsObject already holds an empty voteList, so input with no "voteList" key
        // yields an empty list rather than null; an explicit null under that key is passed to the
        // list adapter, and that adapter decides the result.
        BasicDetailModel.ElementsObject elementsObject = new BasicDetailModel.ElementsObject();
        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "voteList":
                    elementsObject.voteList = this.voteListAdapter.read(in);
                    break;
                default:
                    // Unknown keys are skipped whole, including nested objects or arrays, so extra
                    // fields in the input do not stop parsing.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return elementsObject;
    }
}
