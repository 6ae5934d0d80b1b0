/*
 * Converts AuthorityGroup to and from a JSON object with up to four list-valued keys, delegating
 * each list to an adapter obtained from Gson once in the constructor. Writing omits any null
 * field. Reading fills the fields directly rather than through the setters, so groups and
 * groupsInfo each come only from their own keys and no metadata is resolved from the ids.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;
import java.util.List;

/**
 * Json 解析
 *
 */
public class AuthorityGroupTypeAdapter extends TypeAdapter<AuthorityGroup> {
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<UserMeta>> userMetaListAdapter;
    private final TypeAdapter<List<Integer>> integerListAdapter;

    public AuthorityGroupTypeAdapter(Gson gson, TypeToken<AuthorityGroup> typeToken) {
        // Builds the List<UserMeta>, List<Long> and List<Integer> types at runtime to ask Gson for
        // element-aware list adapters; the raw casts fit them to the declared field types.
        this.userMetaListAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, UserMeta.class)));
        this.longListAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.integerListAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get(
                $Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class)));
    }

    @Override
    public void write(JsonWriter out, AuthorityGroup value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        // Keys are written in the order groups, authorities, currentUserAuthorities, groupsInfo,
        // while read accepts them in any order.
        out.beginObject();
        if (value.groups != null) {
            out.name("groups");
            longListAdapter.write(out, value.groups);
        }
        if (value.authorities != null) {
            out.name("authorities");
            integerListAdapter.write(out, value.authorities);
        }
        if (value.currentUserAuthorities != null) {
            out.name("currentUserAuthorities");
            integerListAdapter.write(out, value.currentUserAuthorities);
        }
        if (value.groupsInfo != null) {
            out.name("groupsInfo");
            userMetaListAdapter.write(out, value.groupsInfo);
        }
        out.endObject();
    }

    @Override
    public AuthorityGroup read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        AuthorityGroup result = new AuthorityGroup();
        in.beginObject();
        // A JSON null for a list key is handed to the list adapter as is, and unrecognised keys
        // are skipped so extra keys in the input do not stop parsing.
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "groups":
                    result.groups = longListAdapter.read(in);
                    break;
                case "authorities":
                    result.authorities = integerListAdapter.read(in);
                    break;
                case "currentUserAuthorities":
                    result.currentUserAuthorities = integerListAdapter.read(in);
                    break;
                case "groupsInfo": {
                    result.groupsInfo = userMetaListAdapter.read(in);
                    break;
                }
                default: {
                    in.skipValue();
                    break;
                }
            }
        }
        in.endObject();
        return result;
    }
}
