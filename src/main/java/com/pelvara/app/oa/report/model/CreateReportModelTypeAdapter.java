/*
 * Converts CreateReportModel to and from JSON for Gson by hand, covering both the fields it
 * declares and those it inherits. The constructor fetches a delegate adapter from the Gson
 * instance once for each list or nested model type. write and read pass those values to the
 * delegates and handle strings and numbers directly. Every name write emits is also recognized by
 * read, and read accepts the names in any order.
 */
package com.pelvara.app.oa.report.model;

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

public class CreateReportModelTypeAdapter extends TypeAdapter<CreateReportModel> {
    /**
     * Delegates are fetched once in the constructor and reused for each nested value in write and
     * read.
     */
    private final TypeAdapter<List<ElementModel>> elementModelListAdapter;
    private final TypeAdapter<RelateModel> relateModelAdapter;
    private final TypeAdapter<List<CommonFileModel>> commonFileModelListAdapter;
    private final TypeAdapter<List<Long>> longListAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    /**
     * atUser and atGroup are declared as ArrayList rather than List, so they need their own
     * adapter that yields an ArrayList on read.
     */
    private final TypeAdapter<ArrayList<Long>> longArrayListAdapter;
    private final TypeAdapter<BasicDetailModel.ElementsObject> elementsObjectAdapter;

    public CreateReportModelTypeAdapter(Gson gson, TypeToken<CreateReportModel> type) {
        // newParameterizedTypeWithOwner builds the runtime type List<ElementModel> so that Gson
        // resolves the element type; the cast back to the generic adapter type is unchecked.
        this.elementModelListAdapter = (TypeAdapter<List<ElementModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, ElementModel.class)));
        this.relateModelAdapter = gson.getAdapter(TypeToken.get(RelateModel.class));
        this.commonFileModelListAdapter = (TypeAdapter<List<CommonFileModel>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        this.longListAdapter = (TypeAdapter<List<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, Long.class)));
        this.stringListAdapter = (TypeAdapter<List<String>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        this.longArrayListAdapter = (TypeAdapter<ArrayList<Long>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, Long.class)));
        this.elementsObjectAdapter = gson.getAdapter(TypeToken.get(BasicDetailModel.ElementsObject.class));
    }

    /**
     * Null reference fields are left out of the object entirely rather than written as JSON null,
     * so they appear only as missing names.
     */
    public void write(JsonWriter jsonWriter, CreateReportModel createReportModel) throws IOException {
        if(createReportModel == null) {
            jsonWriter.nullValue();
        } else {
            jsonWriter.beginObject();
            if(createReportModel.title != null) {
                jsonWriter.name("title");
                jsonWriter.value(createReportModel.title);
            }

            if(createReportModel.content != null) {
                jsonWriter.name("content");
                jsonWriter.value(createReportModel.content);
            }

            if(createReportModel.userScope != null) {
                jsonWriter.name("userScope");
                this.longListAdapter.write(jsonWriter, createReportModel.userScope);
            }

            if(createReportModel.groupScope != null) {
                jsonWriter.name("groupScope");
                this.longListAdapter.write(jsonWriter, createReportModel.groupScope);
            }

            if(createReportModel.attachments != null) {
                jsonWriter.name("attachments");
                this.stringListAdapter.write(jsonWriter, createReportModel.attachments);
            }

            if(createReportModel.newAttachments != null) {
                jsonWriter.name("newAttachments");
                this.commonFileModelListAdapter.write(jsonWriter, createReportModel.newAttachments);
            }

            if(createReportModel.atUser != null) {
                jsonWriter.name("atUser");
                this.longArrayListAdapter.write(jsonWriter, createReportModel.atUser);
            }

            if(createReportModel.atGroup != null) {
                jsonWriter.name("atGroup");
                this.longArrayListAdapter.write(jsonWriter, createReportModel.atGroup);
            }

            if(createReportModel.elementsObject != null) {
                jsonWriter.name("elementsObject");
                this.elementsObjectAdapter.write(jsonWriter, createReportModel.elementsObject);
            }

            if(createReportModel.relate != null) {
                jsonWriter.name("relate");
                this.relateModelAdapter.write(jsonWriter, createReportModel.relate);
            }

            if(createReportModel.tags != null) {
                jsonWriter.name("tags");
                jsonWriter.value(createReportModel.tags);
            }

            // from is written without a null check, and type is a primitive int, so both always
            // appear, widened to long; an unset type goes out as 0.
            jsonWriter.name("from");
            jsonWriter.value((long)createReportModel.from);
            if(createReportModel.reportDate != null) {
                jsonWriter.name("reportDate");
                jsonWriter.value(createReportModel.reportDate);
            }

            jsonWriter.name("type");
            jsonWriter.value((long)createReportModel.type);
            if(createReportModel.reportToIds != null) {
                jsonWriter.name("reportToIds");
                this.longListAdapter.write(jsonWriter, createReportModel.reportToIds);
            }

            if(createReportModel.receiptRequired != null) {
                jsonWriter.name("receiptRequired");
                jsonWriter.value(createReportModel.receiptRequired);
            }

            if(createReportModel.templateId != null) {
                jsonWriter.name("templateId");
                jsonWriter.value(createReportModel.templateId);
            }

            if(createReportModel.templateFormattedContent != null) {
                jsonWriter.name("templateFormattedContent");
                this.elementModelListAdapter.write(jsonWriter, createReportModel.templateFormattedContent);
            }

            if(createReportModel.conferenceId != null) {
                jsonWriter.name("conferenceId");
                jsonWriter.value(createReportModel.conferenceId);
            }

            jsonWriter.endObject();
        }
    }

    /**
     * A JSON null yields a null model. Otherwise fields start from the no-arg constructor's
     * defaults and only names present in the input overwrite them, so a repeated name keeps its
     * last value.
     */
    public CreateReportModel read(JsonReader jsonReader) throws IOException {
        if(jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        } else {
            CreateReportModel createReportModel = new CreateReportModel();
            jsonReader.beginObject();

            while(jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                switch(nextName) {
                    case "title":
                        // nextString accepts a JSON string or number and returns the number's
                        // text; a JSON null for this or any other string field makes JsonReader
                        // throw IllegalStateException.
                        createReportModel.title = jsonReader.nextString();
                        break;
                    case "content":
                        createReportModel.content = jsonReader.nextString();
                        break;
                    case "userScope":
                        createReportModel.userScope = this.longListAdapter.read(jsonReader);
                        break;
                    case "groupScope":
                        createReportModel.groupScope = this.longListAdapter.read(jsonReader);
                        break;
                    case "attachments":
                        createReportModel.attachments = this.stringListAdapter.read(jsonReader);
                        break;
                    case "newAttachments":
                        createReportModel.newAttachments = this.commonFileModelListAdapter.read(jsonReader);
                        break;
                    case "atUser":
                        createReportModel.atUser = this.longArrayListAdapter.read(jsonReader);
                        break;
                    case "atGroup":
                        createReportModel.atGroup = this.longArrayListAdapter.read(jsonReader);
                        break;
                    case "elementsObject":
                        createReportModel.elementsObject = this.elementsObjectAdapter.read(jsonReader);
                        break;
                    case "relate":
                        createReportModel.relate = this.relateModelAdapter.read(jsonReader);
                        break;
                    case "tags":
                        createReportModel.tags = jsonReader.nextString();
                        break;
                    case "from":
                        // The long is narrowed to int, so values outside the int range wrap:
                        // 4294967297 becomes 1.
                        createReportModel.from = (int)jsonReader.nextLong();
                        break;
                    case "reportDate":
                        createReportModel.reportDate = jsonReader.nextString();
                        break;
                    case "type":
                        createReportModel.type = (int)jsonReader.nextLong();
                        break;
                    case "reportToIds":
                        createReportModel.reportToIds = this.longListAdapter.read(jsonReader);
                        break;
                    case "receiptRequired":
                        createReportModel.receiptRequired = jsonReader.nextString();
                        break;
                    case "templateId":
                        createReportModel.templateId = jsonReader.nextString();
                        break;
                    case "templateFormattedContent":
                        createReportModel.templateFormattedContent = this.elementModelListAdapter.read(jsonReader);
                        break;
                    case "conferenceId":
                        createReportModel.conferenceId = jsonReader.nextString();
                        break;
                    // Unknown names are skipped together with their whole value, so extra fields
                    // in the input do not stop the read.
                    default:
                        jsonReader.skipValue();
                }
            }

            // endObject needs every value in the object to have been consumed; the loop has read
            // or skipped each one.
            jsonReader.endObject();
            return createReportModel;
        }
    }
}
