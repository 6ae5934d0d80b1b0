/*
 * Converts CreateNoticeModel to and from a JSON object by hand, one field at a time. List and
 * nested-object fields are handed to delegate adapters that are fetched from the Gson instance
 * once, when the adapter is built. write emits each reference field only when it is non-null, but
 * always emits from and contentType. read starts from a freshly constructed model, fills only the
 * keys it recognises and skips the rest, so absent or null keys keep whatever defaults the model's
 * constructor gives.
 */
package com.pelvara.app.oa.announce.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreateNoticeModelTypeAdapter extends TypeAdapter<CreateNoticeModel> {
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    /**
     * Each delegate is resolved here once, not on every call. The parameterized types are built
     * with $Gson$Types so that Gson returns the adapter for a List or ArrayList of the right
     * element type, which is what the unchecked casts rely on.
     */
    public CreateNoticeModelTypeAdapter(Gson gson, TypeToken<CreateNoticeModel> typeToken) {
        relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        longAdapter = gson.getAdapter(TypeToken.get(Long.class));
        longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        // A separate ArrayList<Long> adapter is used for atUser and atGroup, so reading those keys
        // gives an ArrayList rather than whatever List implementation Gson picks for List<Long>.
        longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public void write(JsonWriter out, CreateNoticeModel value) throws IOException {
        // A null model becomes a JSON null token, not an empty object, which matches how read
        // treats a top-level NULL.
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            if (value.title != null) {
                out.name("title");
                out.value(value.title);
            }
            if (value.content != null) {
                out.name("content");
                out.value(value.content);
            }
            if (value.userScope != null) {
                out.name("userScope");
                longListAdapter.write(out, value.userScope);
            }
            if (value.groupScope != null) {
                out.name("groupScope");
                longListAdapter.write(out, value.groupScope);
            }
            if (value.attachments != null) {
                out.name("attachments");
                stringListAdapter.write(out, value.attachments);
            }
            if (value.newAttachments != null) {
                out.name("newAttachments");
                commonFileListAdapter.write(out, value.newAttachments);
            }
            if (value.atUser != null) {
                out.name("atUser");
                longArrayListAdapter.write(out, value.atUser);
            }
            if (value.atGroup != null) {
                out.name("atGroup");
                longArrayListAdapter.write(out, value.atGroup);
            }
            if (value.elementsObject != null) {
                out.name("elementsObject");
                elementsObjectAdapter.write(out, value.elementsObject);
            }
            if (value.relate != null) {
                out.name("relate");
                relateModelAdapter.write(out, value.relate);
            }
            if (value.tags != null) {
                out.name("tags");
                out.value(value.tags);
            }
            // from and contentType have no null check and are always written, and read takes them
            // back with nextLong and narrows them to int.
            out.name("from");
            out.value(value.from);
            out.name("contentType");
            out.value(value.contentType);
            // publicPeriodUntil goes through the Long adapter and is written only when set, so an
            // unset deadline leaves the key out entirely.
            if (value.publicPeriodUntil != null) {
                out.name("publicPeriodUntil");
                longAdapter.write(out, value.publicPeriodUntil);
            }
            if (value.receiptRequired != null) {
                out.name("receiptRequired");
                out.value(value.receiptRequired);
            }
            out.endObject();
        }
    }

    @Override
    public CreateNoticeModel read(JsonReader in) throws IOException {
        // The NULL token must be consumed so that the reader moves past it; otherwise the
        // enclosing reader would stop on the same token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        CreateNoticeModel createNoticeModel = new CreateNoticeModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Nulls are consumed before the switch because nextString and nextLong would throw on
            // a NULL token. Every case below relies on never seeing one.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "title":
                    // nextString also accepts a JSON number and returns its text; an explicit
                    // JSON null is consumed above and leaves the field at its default.
                    createNoticeModel.title = in.nextString();
                    break;
                case "content":
                    createNoticeModel.content = in.nextString();
                    break;
                case "userScope":
                    createNoticeModel.userScope = longListAdapter.read(in);
                    break;
                case "groupScope":
                    createNoticeModel.groupScope = longListAdapter.read(in);
                    break;
                case "attachments":
                    createNoticeModel.attachments = stringListAdapter.read(in);
                    break;
                case "newAttachments":
                    createNoticeModel.newAttachments = commonFileListAdapter.read(in);
                    break;
                case "atUser":
                    createNoticeModel.atUser = longArrayListAdapter.read(in);
                    break;
                case "atGroup":
                    createNoticeModel.atGroup = longArrayListAdapter.read(in);
                    break;
                case "elementsObject":
                    createNoticeModel.elementsObject = elementsObjectAdapter.read(in);
                    break;
                case "relate":
                    createNoticeModel.relate = relateModelAdapter.read(in);
                    break;
                case "tags":
                    createNoticeModel.tags = in.nextString();
                    break;
                case "from":
                    // nextLong accepts a JSON number or a numeric string, and the int cast keeps
                    // only the low 32 bits. For example, 3 or "3" gives 3, while 4294967297 gives
                    // 1.
                    createNoticeModel.from = (int) in.nextLong();
                    break;
                case "contentType":
                    createNoticeModel.contentType = (int) in.nextLong();
                    break;
                case "publicPeriodUntil":
                    // A JSON null is consumed above, so the field can only be set to a number or
                    // left untouched.
                    createNoticeModel.publicPeriodUntil = in.nextLong();
                    break;
                case "receiptRequired":
                    // nextString accepts a JSON string or a number, and for a number it returns
                    // the number's text.
                    createNoticeModel.receiptRequired = in.nextString();
                    break;
                default:
                    // skipValue consumes a whole nested object or array, so an unrecognised key of
                    // any shape is passed over without breaking the loop.
                    in.skipValue();
                    break;
            }
        }
        // endObject is needed after the loop so that the reader is left just after this object for
        // any enclosing parser.
        in.endObject();
        return createNoticeModel;
    }
}
