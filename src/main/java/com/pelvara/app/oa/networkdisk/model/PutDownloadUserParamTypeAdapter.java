/*
 * Gson adapter that hand-maps PutDownloadUserParam to and from a flat JSON object with keys id,
 * editable and userId. write leaves out null strings but always emits editable. read fills a fresh
 * instance key by key, so absent keys keep their defaults.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PutDownloadUserParamTypeAdapter extends TypeAdapter<PutDownloadUserParam> {

    /**
     * Both arguments are ignored: every field is a string or a boolean, so no nested adapters need
     * to be looked up.
     */
    public PutDownloadUserParamTypeAdapter(Gson gson, TypeToken<PutDownloadUserParam> type) {
    }

    @Override
    public void write(JsonWriter out, PutDownloadUserParam value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        // editable is a primitive and can never be null, so it is always written; a default
        // instance serialises as {"editable":false}.
        out.name("editable");
        out.value(value.editable);
        if (value.userId != null) {
            out.name("userId");
            out.value(value.userId);
        }
        out.endObject();
    }

    @Override
    public PutDownloadUserParam read(JsonReader in) throws IOException {
        // A JSON null at the top level is consumed and returns null instead of an empty object.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Keys missing from the JSON leave id and userId null and editable false.
        PutDownloadUserParam model = new PutDownloadUserParam();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    model.id = in.nextString();
                    break;
                case "editable":
                    model.editable = in.nextBoolean();
                    break;
                case "userId":
                    model.userId = in.nextString();
                    break;
                // Unknown keys are skipped, so new server fields do not break parsing. A JSON null
                // in any field is consumed above and leaves the field at its default.
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return model;
    }
}
