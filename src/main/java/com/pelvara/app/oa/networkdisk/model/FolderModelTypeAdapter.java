/*
 * Gson adapter that turns a FolderModel into a JSON object and back field by field. Nested values
 * (authority groups, access list, authority set, file list, creator and child folders) go through
 * adapters fetched once from the same Gson instance in the constructor. Child folders are
 * therefore read and written with whatever adapter that instance resolves for FolderModel. Null
 * references are omitted on write and JSON nulls are skipped on read, so in both directions absent
 * fields stay at their Java defaults.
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
import java.util.Set;

public class FolderModelTypeAdapter extends TypeAdapter<FolderModel> {

    private final TypeAdapter<List<AuthorityGroup>> authorityGroupListTypeAdapter;

    private final TypeAdapter<List<NetDiskFileModel>> fileListTypeAdapter;

    private final TypeAdapter<UserMeta> userMetaTypeAdapter;

    private final TypeAdapter<List<Integer>> accessIntegerListTypeAdapter;

    private final TypeAdapter<Set<Integer>> authoritiesIntegerSetTypeAdapter;

    private final TypeAdapter<List<FolderModel>> folderListTypeAdapter;

    /**
     * $Gson$Types.newParameterizedTypeWithOwner builds generic types such as
     * List<NetDiskFileModel> at runtime. getAdapter then returns a TypeAdapter<?>, so each result
     * is cast through the raw TypeAdapter to fit its typed field.
     */
    public FolderModelTypeAdapter(Gson gson, TypeToken<FolderModel> typeToken) {
        fileListTypeAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, NetDiskFileModel.class)));
        authorityGroupListTypeAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AuthorityGroup.class)));
        accessIntegerListTypeAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Integer.class)));
        // UserMeta is a plain class, so its token needs no parameterized type and no cast.
        userMetaTypeAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        folderListTypeAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, FolderModel.class)));
        authoritiesIntegerSetTypeAdapter = (TypeAdapter) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, Set.class, Integer.class)));
    }

    @Override
    public void write(JsonWriter out, FolderModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();

        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        if (value.authorityGroups != null) {
            out.name("authorityGroups");
            authorityGroupListTypeAdapter.write(out, value.authorityGroups);
        }

        if (value.access != null) {
            out.name("access");
            accessIntegerListTypeAdapter.write(out, value.access);
        }
        if (value.currentUserAuthorities != null) {
            out.name("currentUserAuthorities");
            authoritiesIntegerSetTypeAdapter.write(out, value.currentUserAuthorities);
        }
        if (value.type != null) {
            out.name("type");
            out.value(value.type);
        }
        // level and topMarked are primitives and are always written; a folder with only id "a" and
        // level 2 set comes out as {"id":"a","level":2,"topMarked":false}.
        out.name("level");
        out.value(value.level);
        if (value.fileMetaDataDTOs != null) {
            out.name("fileMetaDataDTOs");
            fileListTypeAdapter.write(out, value.fileMetaDataDTOs);
        }
        if (value.children != null) {
            out.name("children");
            // Each child is written through the list adapter, so the whole subtree is nested under
            // children.
            folderListTypeAdapter.write(out, value.children);
        }
        if (value.parentId != null) {
            out.name("parentId");
            out.value(value.parentId);
        }
        if (value.creatorIdInfo != null) {
            out.name("creatorIdInfo");
            userMetaTypeAdapter.write(out, value.creatorIdInfo);
        }
        if (value.createdOrUpdatedAt != null) {
            out.name("createdOrUpdatedAt");
            out.value(value.createdOrUpdatedAt);
        }
        if (value.parentName != null) {
            out.name("parentName");
            out.value(value.parentName);
        }
        out.name("topMarked");
        out.value(value.topMarked);
        out.endObject();
    }

    @Override
    public FolderModel read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Fields start at Java defaults (null, 0, false) and are overwritten only for keys present
        // with non-null values.
        FolderModel value = new FolderModel();
        in.beginObject();
        // Keys are matched by name, so the input may list them in any order, not just the order
        // write uses.
        while (in.hasNext()) {
            String name = in.nextName();
            // A JSON null is consumed here, leaving the field at its default exactly as if the key
            // were missing.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    value.id = in.nextString();
                    break;
                case "name":
                    value.name = in.nextString();
                    break;
                case "authorityGroups":
                    value.authorityGroups = authorityGroupListTypeAdapter.read(in);
                    break;
                case "access":
                    value.access = accessIntegerListTypeAdapter.read(in);
                    break;
                case "currentUserAuthorities":
                    value.currentUserAuthorities = authoritiesIntegerSetTypeAdapter.read(in);
                    break;
                case "type":
                    value.type = in.nextString();
                    break;
                case "level":
                    // Read as a long and narrowed to int by the cast.
                    value.level = (int) in.nextLong();
                    break;
                case "fileMetaDataDTOs":
                    value.fileMetaDataDTOs = fileListTypeAdapter.read(in);
                    break;
                case "children":
                    // The children's parentId is not set here; FolderModel.initChildren does that
                    // linking.
                    value.children = folderListTypeAdapter.read(in);
                    break;
                case "parentId":
                    value.parentId = in.nextString();
                    break;
                case "creatorIdInfo":
                    value.creatorIdInfo = userMetaTypeAdapter.read(in);
                    break;
                case "createdOrUpdatedAt":
                    value.createdOrUpdatedAt = in.nextString();
                    break;
                case "parentName":
                    value.parentName = in.nextString();
                    break;
                case "topMarked":
                    // Must be a JSON boolean; nextBoolean throws IllegalStateException for other
                    // tokens.
                    value.topMarked = in.nextBoolean();
                    break;
                // Unrecognised keys have their whole value skipped, including nested objects or
                // arrays.
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return value;
    }
}
