/*
 * Converts a BasicCreateModel to and from JSON with Gson, one field at a time. The constructor
 * looks up Gson adapters once for the nested and list-typed fields. write and read then hand those
 * values to the adapters and handle strings and numbers directly. write leaves out null fields,
 * but always writes from. read fills a new model from any keys it recognises and skips the rest,
 * so a model written and then read back keeps its non-null fields.
 */
package com.pelvara.app.oa.core.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BasicCreateModelTypeAdapter extends TypeAdapter<BasicCreateModel> {
    /**
     * These adapters are fetched once per adapter instance and reused on every write and read.
     */
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    public BasicCreateModelTypeAdapter(Gson gson, TypeToken<BasicCreateModel> type) {
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        // Building the parameterized type List<CommonFileModel> gives Gson an element-aware
        // adapter, so each element is converted as a CommonFileModel rather than a raw map. The
        // cast only tells the compiler the generic type.
        this.commonFileListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    @Override
    public void write(JsonWriter out, BasicCreateModel value) throws IOException {
        // A null model is written as JSON null, and read turns JSON null back into a null model.
        if (value == null) {
            out.nullValue();
        } else {
            out.beginObject();
            // A null field is left out of the object completely, so readers see no key at all
            // rather than a null value.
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
                this.longListAdapter.write(out, value.userScope);
            }

            if (value.groupScope != null) {
                out.name("groupScope");
                this.longListAdapter.write(out, value.groupScope);
            }

            if (value.attachments != null) {
                out.name("attachments");
                this.stringListAdapter.write(out, value.attachments);
            }

            if (value.newAttachments != null) {
                out.name("newAttachments");
                this.commonFileListAdapter.write(out, value.newAttachments);
            }

            if (value.atUser != null) {
                out.name("atUser");
                this.longArrayListAdapter.write(out, value.atUser);
            }

            if (value.atGroup != null) {
                out.name("atGroup");
                this.longArrayListAdapter.write(out, value.atGroup);
            }

            if (value.elementsObject != null) {
                out.name("elementsObject");
                this.elementsObjectAdapter.write(out, value.elementsObject);
            }

            if (value.relate != null) {
                out.name("relate");
                this.relateModelAdapter.write(out, value.relate);
            }

            if (value.tags != null) {
                out.name("tags");
                out.value(value.tags);
            }

            // from is a primitive int, so it is always written. An unset value appears as 0.
            out.name("from");
            out.value(value.from);
            out.endObject();
        }
    }

    @Override
    public BasicCreateModel read(JsonReader reader) throws IOException {
        BasicCreateModel model = null;
        // The null token has to be consumed with nextNull, or the reader stays stuck on it.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
        } else {
            model = new BasicCreateModel();
            reader.beginObject();

            // The outer loop runs only once: the inner loop reads every name and value pair, then
            // endObject closes the object and the break leaves.
            while (true) {
                while (reader.hasNext()) {
                    String _name = reader.nextName();
                    switch (_name) {
                        case "title":
                            // nextString expects a string, or a number that JsonReader turns into
                            // text. A JSON null under title, content or tags makes it throw
                            // instead of giving null.
                            model.title = reader.nextString();
                            break;
                        case "content":
                            model.content = reader.nextString();
                            break;
                        case "userScope":
                            model.userScope = this.longListAdapter.read(reader);
                            break;
                        case "groupScope":
                            model.groupScope = this.longListAdapter.read(reader);
                            break;
                        case "attachments":
                            model.attachments = this.stringListAdapter.read(reader);
                            break;
                        case "newAttachments":
                            model.newAttachments = this.commonFileListAdapter.read(reader);
                            break;
                        case "atUser":
                            model.atUser = this.longArrayListAdapter.read(reader);
                            break;
                        case "atGroup":
                            model.atGroup = this.longArrayListAdapter.read(reader);
                            break;
                        case "elementsObject":
                            model.elementsObject = this.elementsObjectAdapter.read(reader);
                            break;
                        case "relate":
                            model.relate = this.relateModelAdapter.read(reader);
                            break;
                        case "tags":
                            model.tags = reader.nextString();
                            break;
                        case "from":
                            // The value is read as a long and then narrowed to int, so values
                            // outside the int range wrap around. For example, 4294967297 becomes
                            // 1.
                            model.from = (int) reader.nextLong();
                            break;
                        default:
                            // Unknown keys are skipped along with their whole value, nested
                            // objects included, so the reader stays lined up for the next name.
                            reader.skipValue();
                    }
                }

                // endObject needs every value read or skipped first, which the inner loop
                // guarantees.
                reader.endObject();
                break;
            }
        }

        return model;
    }
}
