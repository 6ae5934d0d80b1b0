/*
 * Reads and writes CustomerPrincipal as a JSON object through a hand-written Gson adapter. The
 * constructor fetches delegate adapters from the given Gson once. Write and read then use them for
 * the owner info and the two lists, while the two ids are handled as longs. Missing, null and
 * unknown keys leave the matching field at its Java default.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.ArrayList;

public class CustomerPrincipalTypeAdapter extends TypeAdapter<CustomerPrincipal> {
    private final TypeAdapter<ArrayList<PrincipalModel>> principalsAdapter;
    private final TypeAdapter<UserMeta> ownerInfoAdapter;
    private final TypeAdapter<ArrayList<String>> opreationsAdapter;
    private final TypeAdapter<Long> longAdapter;

    public CustomerPrincipalTypeAdapter(Gson gson, final TypeToken<CustomerPrincipal> $typeToken) {
        // The parameterized types are built at runtime so Gson returns element-aware adapters for
        // ArrayList<PrincipalModel> and ArrayList<String>. The casts only restate those types.
        principalsAdapter = gson.getAdapter((TypeToken<ArrayList<PrincipalModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, PrincipalModel.class)));
        ownerInfoAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        opreationsAdapter = gson.getAdapter((TypeToken<ArrayList<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, String.class)));
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, CustomerPrincipal value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        out.name("customerId");
        longAdapter.write(out, value.customerId);
        out.name("owner");
        longAdapter.write(out, value.owner);
        if (value.ownerInfo != null) {
            out.name("ownerInfo");
            ownerInfoAdapter.write(out, value.ownerInfo);
        }
        if (value.principals != null) {
            out.name("principals");
            principalsAdapter.write(out, value.principals);
        }
        if (value.opreations != null) {
            out.name("opreations");
            opreationsAdapter.write(out, value.opreations);
        }
        out.endObject();
    }

    @Override
    public CustomerPrincipal read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CustomerPrincipal instance = new CustomerPrincipal();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch(name) {
                case "customerId":
                    instance.customerId = in.nextLong();
                    break;
                case "owner":
                    instance.owner = in.nextLong();
                    break;
                case "ownerInfo":
                    instance.ownerInfo = ownerInfoAdapter.read(in);
                    break;
                case "principals":
                    instance.principals = principalsAdapter.read(in);
                    break;
                case "opreations":
                    instance.opreations = opreationsAdapter.read(in);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return instance;
    }
}
