/*
 * Gson streaming adapter that turns a CollectionModel into a JSON object and back. String fields
 * are written and read directly, while the two UserMeta fields and the work, message and link
 * payloads go to adapters looked up from the Gson instance once in the constructor. Write omits
 * each null field, and read leaves absent or null fields at their Java null default; unknown keys
 * are skipped.
 */
package com.pelvara.app.oa.collection.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanritor.contact.UserMeta;

import java.io.IOException;

public class CollectionModelTypeAdapter extends TypeAdapter<CollectionModel> {
    /**
     * Gson returns whatever adapter it resolves for each class, which may be a registered custom
     * adapter or its reflective default.
     */
    private final TypeAdapter<CollectionLinksObject> linksObjectAdapter;
    private final TypeAdapter<CollectionMsgObject> msgObjectAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<CollectionWorkObject> workObjectAdapter;

    /**
     * The type token is unused; the four lookups happen once here, so every write and read reuses
     * the same instances.
     */
    public CollectionModelTypeAdapter(Gson gson, TypeToken<CollectionModel> type) {
        this.linksObjectAdapter = gson.getAdapter(TypeToken.get(CollectionLinksObject.class));
        this.msgObjectAdapter = gson.getAdapter(TypeToken.get(CollectionMsgObject.class));
        // One UserMeta adapter serves both createdByIdInfo and objectCreatedByIdInfo.
        this.userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        this.workObjectAdapter = gson.getAdapter(TypeToken.get(CollectionWorkObject.class));

    }

    @Override
    public void write(JsonWriter out, CollectionModel value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Keys go out in a fixed order, id first and linksObject last, skipping nulls; a model
        // with every field null writes {}.
        out.beginObject();
        if (value.id != null) {
            out.name("id");
            out.value(value.id);
        }
        if (value.favoriteObjectId != null) {
            out.name("favoriteObjectId");
            out.value(value.favoriteObjectId);
        }
        // The nested adapter writes exactly one JSON value right after the name.
        if (value.createdByIdInfo != null) {
            out.name("createdByIdInfo");
            userMetaAdapter.write(out, value.createdByIdInfo);
        }
        if (value.createdAt != null) {
            out.name("createdAt");
            out.value(value.createdAt);
        }
        if (value.objectCreatedById != null) {
            out.name("objectCreatedById");
            out.value(value.objectCreatedById);
        }
        if (value.objectCreatedByIdInfo != null) {
            out.name("objectCreatedByIdInfo");
            userMetaAdapter.write(out, value.objectCreatedByIdInfo);
        }
        if (value.favoriteObjectType != null) {
            out.name("favoriteObjectType");
            out.value(value.favoriteObjectType);
        }
        if (value.favoriteWorkObject != null) {
            out.name("favoriteWorkObject");
            workObjectAdapter.write(out, value.favoriteWorkObject);
        }
        if (value.msgObject != null) {
            out.name("msgObject");
            msgObjectAdapter.write(out, value.msgObject);
        }
        if (value.linksObject != null) {
            out.name("linksObject");
            linksObjectAdapter.write(out, value.linksObject);
        }

        out.endObject();
    }

    @Override
    public CollectionModel read(JsonReader in) throws IOException {
        // Returns null for a JSON null; for any token other than an object, beginObject throws
        // IllegalStateException.
        CollectionModel result = null;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return result;
        }
        result = new CollectionModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // This check runs before the switch, so a null under an unknown key is also consumed
            // here instead of by skipValue.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    // A JSON null for any field is consumed above and leaves the field null.
                    result.id = in.nextString();
                    break;
                case "favoriteObjectId":
                    // nextString also accepts a JSON number and returns its text, so a numeric id
                    // still parses; a boolean or object here throws.
                    result.favoriteObjectId = in.nextString();
                    break;
                case "createdByIdInfo":
                    result.createdByIdInfo = userMetaAdapter.read(in);
                    break;
                case "createdAt":
                    result.createdAt = in.nextString();
                    break;
                case "objectCreatedById":
                    result.objectCreatedById = in.nextString();
                    break;
                case "objectCreatedByIdInfo":
                    result.objectCreatedByIdInfo = userMetaAdapter.read(in);
                    break;
                case "favoriteObjectType":
                    result.favoriteObjectType = in.nextString();
                    break;
                case "favoriteWorkObject":
                    // Nested adapters consume the whole sub-object before the loop reads the next
                    // name.
                    result.favoriteWorkObject = workObjectAdapter.read(in);
                    break;
                case "msgObject":
                    result.msgObject = msgObjectAdapter.read(in);
                    break;
                case "linksObject":
                    result.linksObject = linksObjectAdapter.read(in);
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();

        return result;
    }
}
