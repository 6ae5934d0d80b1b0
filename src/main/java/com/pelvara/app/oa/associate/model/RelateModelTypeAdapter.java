/*
 * Serializes RelateModel to and from JSON with Gson, writing each non-null association list under
 * its field name and reading it back into the matching field. Lists are handled by one adapter for
 * List<AssociateData> obtained from the Gson instance at construction. write and read use the same
 * thirteen names, so output from write reads back into an equal set of fields.
 */
package com.pelvara.app.oa.associate.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

/**
 * RelateModel的Gson适配器
 */
public class RelateModelTypeAdapter extends TypeAdapter<RelateModel> {

    private final TypeAdapter<List<AssociateData>> associateListAdapter;

    public RelateModelTypeAdapter(Gson gson, TypeToken<RelateModel> type) {
        // $Gson$Types builds the parameterized type List<AssociateData> at run time, so Gson
        // returns a list adapter that knows the element type. The cast is unchecked but matches
        // the requested type.
        associateListAdapter = (TypeAdapter<List<AssociateData>>) gson.getAdapter(TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, AssociateData.class)));
    }

    @Override
    public void write(JsonWriter out, RelateModel value) throws IOException {
        // A null model becomes a JSON null, and read turns a JSON null back into null.
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // A null list is left out of the object entirely, while an empty list is written as [].
        // Read gives back null for a left-out name, so the null/empty distinction survives a round
        // trip.
        if (value.customer != null) {
            out.name("customer");
            associateListAdapter.write(out, value.customer);
        }
        if (value.contract != null) {
            out.name("contract");
            associateListAdapter.write(out, value.contract);
        }
        if (value.crmContact != null) {
            // The JSON name is the field name crmContact, not the key constant crm_contact.
            out.name("crmContact");
            associateListAdapter.write(out, value.crmContact);
        }
        if (value.approval != null) {
            out.name("approval");
            associateListAdapter.write(out, value.approval);
        }
        if (value.project != null) {
            out.name("project");
            associateListAdapter.write(out, value.project);
        }
        if (value.report != null) {
            out.name("report");
            associateListAdapter.write(out, value.report);
        }
        if (value.task != null) {
            out.name("task");
            associateListAdapter.write(out, value.task);
        }
        if (value.schedule != null) {
            out.name("schedule");
            associateListAdapter.write(out, value.schedule);
        }
        if (value.vote != null) {
            out.name("vote");
            associateListAdapter.write(out, value.vote);
        }
        if (value.outdoor != null) {
            out.name("outdoor");
            associateListAdapter.write(out, value.outdoor);
        }
        if (value.outdoorPlan != null) {
            out.name("outdoorPlan");
            associateListAdapter.write(out, value.outdoorPlan);
        }
        if (value.share != null) {
            out.name("share");
            associateListAdapter.write(out, value.share);
        }
        if (value.announce != null) {
            out.name("announce");
            associateListAdapter.write(out, value.announce);
        }

        // Fields are always written in this fixed order whatever order they were set in.
        out.endObject();
    }

    @Override
    public RelateModel read(JsonReader in) throws IOException {
        RelateModel object;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            object = null;
        } else {
            object = new RelateModel();
            in.beginObject();
            // Names may come in any order. A name seen twice keeps the later list.
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "customer":
                        object.customer = associateListAdapter.read(in);
                        break;
                    case "contract":
                        object.contract = associateListAdapter.read(in);
                        break;
                    case "crmContact":
                        object.crmContact = associateListAdapter.read(in);
                        break;
                    case "approval":
                        object.approval = associateListAdapter.read(in);
                        break;
                    case "project":
                        object.project = associateListAdapter.read(in);
                        break;
                    case "report":
                        object.report = associateListAdapter.read(in);
                        break;
                    case "task":
                        object.task = associateListAdapter.read(in);
                        break;
                    case "schedule":
                        object.schedule = associateListAdapter.read(in);
                        break;
                    case "vote":
                        object.vote = associateListAdapter.read(in);
                        break;
                    case "outdoor":
                        object.outdoor = associateListAdapter.read(in);
                        break;
                    case "outdoorPlan":
                        object.outdoorPlan = associateListAdapter.read(in);
                        break;
                    case "share":
                        object.share = associateListAdapter.read(in);
                        break;
                    case "announce":
                        object.announce = associateListAdapter.read(in);
                        break;
                    default:
                        // Unknown names are skipped with their whole value, so extra server fields
                        // do not break parsing. Fields absent from the JSON stay null.
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
        }
        return object;
    }
}
