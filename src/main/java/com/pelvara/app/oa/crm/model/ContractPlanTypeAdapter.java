/*
 * Serializes ContractPlan for Gson field by field, with delegate adapters from the supplied Gson
 * for the attachment list, the operations list, UserMeta and long. Numbers are always written,
 * while strings and nested objects are written only when non-null. read starts from a new
 * ContractPlan and ignores null values and unknown keys. A new field needs both a name in write
 * and a case in read.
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
import com.lanritor.file.model.CommonFileModel;

import java.io.IOException;
import java.util.List;

public class ContractPlanTypeAdapter extends TypeAdapter<ContractPlan> {
    private final TypeAdapter<List<CommonFileModel>> commonFilesAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<Long> longAdapter;

    public ContractPlanTypeAdapter(Gson gson, TypeToken<ContractPlan> typeToken) {
        // Generic class literals do not exist, so List<CommonFileModel> and List<String> are
        // assembled with $Gson$Types and cast without a check.
        commonFilesAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        stringListAdapter = gson.getAdapter((TypeToken<List<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        // Routing id, contractId, owner and paidDate through this adapter makes them follow the
        // Gson instance's long serialization policy, and nextLong on read also accepts quoted
        // numbers.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
    }

    @Override
    public void write(JsonWriter out, ContractPlan value) throws IOException {
        // A null plan is written as JSON null, matching the NULL check in read.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("id");
        longAdapter.write(out, value.id);
        out.name("contractId");
        longAdapter.write(out, value.contractId);
        // Omitting null strings means an absent key on read, which leaves the field null.
        if (value.contractName != null) {
            out.name("contractName");
            out.value(value.contractName);
        }
        out.name("stage");
        out.value(value.stage);
        // A NaN or infinite receivable or paidAmount makes JsonWriter throw unless it is lenient.
        out.name("receivable");
        out.value(value.receivable);
        out.name("owner");
        longAdapter.write(out, value.owner);
        if (value.ownerInfo != null) {
            out.name("ownerInfo");
            userMetaAdapter.write(out, value.ownerInfo);
        }
        out.name("paidDate");
        longAdapter.write(out, value.paidDate);
        if (value.description != null) {
            out.name("description");
            out.value(value.description);
        }
        if (value.attachments != null) {
            out.name("attachments");
            out.value(value.attachments);
        }
        if (value.newAttachments != null) {
            out.name("newAttachments");
            commonFilesAdapter.write(out, value.newAttachments);
        }

        out.name("paidAmount");
        out.value(value.paidAmount);
        out.name("payType");
        out.value(value.payType);
        out.name("isInvoice");
        out.value(value.isInvoice);
        if (value.customerName != null) {
            out.name("customerName");
            out.value(value.customerName);
        }
        // A null operations list is omitted, so reading it back yields the default empty list
        // rather than null.
        if (value.operations != null) {
            out.name("operations");
            stringListAdapter.write(out, value.operations);
        }
        out.endObject();
    }

    @Override
    public ContractPlan read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        ContractPlan value = new ContractPlan();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // Skipping a null value here keeps nextLong and nextDouble from throwing on null
            // tokens, and the field keeps its default.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    value.id = in.nextLong();
                    break;
                case "contractId":
                    value.contractId = in.nextLong();
                    break;
                case "contractName":
                    value.contractName = in.nextString();
                    break;
                case "stage":
                    // Narrowing wraps values beyond int range; for example, 2147483648 becomes
                    // -2147483648.
                    value.stage = (int) in.nextLong();
                    break;
                case "receivable":
                    value.receivable = in.nextDouble();
                    break;
                case "owner":
                    value.owner = in.nextLong();
                    break;
                case "ownerInfo":
                    value.ownerInfo = userMetaAdapter.read(in);
                    break;
                case "paidDate":
                    value.paidDate = in.nextLong();
                    break;
                case "description":
                    // nextString throws if this key holds a non-string value; a JSON null is
                    // consumed above and leaves the field null.
                    value.description = in.nextString();
                    break;
                case "attachments":
                    value.attachments = in.nextString();
                    break;
                case "newAttachments":
                    value.newAttachments = commonFilesAdapter.read(in);
                    break;
                case "paidAmount":
                    value.paidAmount = in.nextDouble();
                    break;
                case "payType":
                    value.payType = (int) in.nextLong();
                    break;
                case "isInvoice":
                    value.isInvoice = (int) in.nextLong();
                    break;
                case "customerName":
                    value.customerName = in.nextString();
                    break;
                case "operations":
                    value.operations = stringListAdapter.read(in);
                    break;
                // Unknown keys have their full value skipped, whether scalar, array or object.
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        return value;
    }
}
