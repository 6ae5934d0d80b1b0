/*
 * Serializes ContractModel for Gson by hand, field by field, instead of through reflection. The
 * constructor fetches delegate adapters once from the supplied Gson, for the nested types and for
 * long. write always emits numeric fields but emits string and object fields only when they are
 * non-null, and read fills a new ContractModel from whichever keys are present. Key strings must
 * match in write and read, and read skips unknown keys. A field added to ContractModel therefore
 * needs a name in write and a case in read, or it silently disappears from the JSON.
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

public class ContractModelTypeAdapter extends TypeAdapter<ContractModel> {
    private final TypeAdapter<List<CommonFileModel>> commonFilesAdapter;
    private final TypeAdapter<List<String>> stringListAdapter;
    private final TypeAdapter<UserMeta> userMetaAdapter;
    private final TypeAdapter<List<CrmCustomFieldModel>> customFieldsAdapter;
    private final TypeAdapter<Long> longAdapter;
    private final TypeAdapter<OpportunityModel> opportunityAdapter;

    public ContractModelTypeAdapter(Gson gson, TypeToken<ContractModel> typeToken) {
        // A class literal cannot express List<CommonFileModel>, so the parameterized type is built
        // at run time with $Gson$Types, and the cast to the typed token is unchecked.
        commonFilesAdapter = gson.getAdapter((TypeToken<List<CommonFileModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CommonFileModel.class)));
        stringListAdapter = gson.getAdapter((TypeToken<List<String>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, String.class)));
        userMetaAdapter = gson.getAdapter(TypeToken.get(UserMeta.class));
        customFieldsAdapter = gson.getAdapter((TypeToken<List<CrmCustomFieldModel>>) TypeToken.get($Gson$Types.newParameterizedTypeWithOwner(null, List.class, CrmCustomFieldModel.class)));
        // long.class yields Gson's registered adapter for long. Writing through it applies that
        // Gson's long serialization policy, which may emit the number as a quoted string. The read
        // side uses nextLong, which also accepts a quoted number.
        longAdapter = gson.getAdapter(TypeToken.get(long.class));
        opportunityAdapter = gson.getAdapter(TypeToken.get(OpportunityModel.class));
    }

    @Override
    public void write(JsonWriter out, ContractModel value) throws IOException {
        // A null model becomes a JSON null, which read turns back into null.
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginObject();
        out.name("id");
        longAdapter.write(out, value.id);
        out.name("createdAt");
        longAdapter.write(out, value.createdAt);
        out.name("tenantId");
        longAdapter.write(out, value.tenantId);
        out.name("updatedAt");
        longAdapter.write(out, value.updatedAt);
        // A null name writes no key at all. On read, an absent key leaves the field at its
        // default, so a null string round-trips as null.
        if (value.name != null) {
            out.name("name");
            out.value(value.name);
        }
        out.name("customerId");
        longAdapter.write(out, value.customerId);
        if (value.customerName != null) {
            out.name("customerName");
            out.value(value.customerName);
        }
        if (value.customerOwnerIdInfo != null) {
            out.name("customerOwnerIdInfo");
            userMetaAdapter.write(out, value.customerOwnerIdInfo);
        }
        // The nested opportunity is written through Gson's own adapter for OpportunityModel, so
        // its shape follows whatever Gson would produce for that type.
        if (value.opportunity != null) {
            out.name("opportunity");
            opportunityAdapter.write(out, value.opportunity);
        }
        // JsonWriter.value(double) throws for NaN or infinite values unless the writer is lenient,
        // so one such amount aborts the whole write.
        out.name("paidAmount");
        out.value(value.paidAmount);
        out.name("unPaidAmount");
        out.value(value.unPaidAmount);
        out.name("totalAmount");
        out.value(value.totalAmount);
        out.name("discount");
        out.value(value.discount);
        out.name("paidPercentage");
        out.value(value.paidPercentage);
        out.name("signedDate");
        longAdapter.write(out, value.signedDate);
        if (value.signedPersonInfo != null) {
            out.name("signedPersonInfo");
            userMetaAdapter.write(out, value.signedPersonInfo);
        }
        if (value.customerSignedPerson != null) {
            out.name("customerSignedPerson");
            out.value(value.customerSignedPerson);
        }
        out.name("payType");
        out.value(value.payType);
        out.name("startDate");
        longAdapter.write(out, value.startDate);
        out.name("endDate");
        longAdapter.write(out, value.endDate);
        if (value.contractNum != null) {
            out.name("contractNum");
            out.value(value.contractNum);
        }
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
        out.name("dealStatus");
        out.value(value.dealStatus);
        out.name("lockEdit");
        out.value(value.lockEdit);
        out.name("lockDelete");
        out.value(value.lockDelete);
        // A null operations list is left out here. read then leaves the field at its constructor
        // default, so null comes back as an empty list.
        if (value.operations != null) {
            out.name("operations");
            stringListAdapter.write(out, value.operations);
        }
        if (value.crmCustomFieldModels != null) {
            out.name("crmCustomFieldModels");
            customFieldsAdapter.write(out, value.crmCustomFieldModels);
        }
        out.endObject();
    }

    @Override
    public ContractModel read(JsonReader in) throws IOException {
        // Consumes a JSON null in place of the object so the reader stays positioned correctly for
        // the caller.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        // Starting from a new instance means absent keys keep defaults: 0 for numbers, null for
        // strings and objects, and an empty list for operations.
        ContractModel value = new ContractModel();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A null value for any key is consumed and skipped before the switch, because
            // nextLong, nextDouble and nextString throw on a null token. The field keeps its
            // default.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
                case "id":
                    value.id = in.nextLong();
                    break;
                case "createdAt":
                    value.createdAt = in.nextLong();
                    break;
                case "tenantId":
                    value.tenantId = in.nextLong();
                    break;
                case "updatedAt":
                    value.updatedAt = in.nextLong();
                    break;
                case "name":
                    // nextString also accepts a number token and returns its text, so "name": 123
                    // reads as "123".
                    value.name = in.nextString();
                    break;
                case "customerId":
                    value.customerId = in.nextLong();
                    break;
                case "customerName":
                    value.customerName = in.nextString();
                    break;
                case "customerOwnerIdInfo":
                    value.customerOwnerIdInfo = userMetaAdapter.read(in);
                    break;
                case "opportunity":
                    value.opportunity = opportunityAdapter.read(in);
                    break;
                case "paidAmount":
                    value.paidAmount = in.nextDouble();
                    break;
                case "unPaidAmount":
                    value.unPaidAmount = in.nextDouble();
                    break;
                case "totalAmount":
                    value.totalAmount = in.nextDouble();
                    break;
                case "discount":
                    value.discount = in.nextDouble();
                    break;
                case "paidPercentage":
                    value.paidPercentage = in.nextDouble();
                    break;
                case "signedDate":
                    value.signedDate = in.nextLong();
                    break;
                case "signedPersonInfo":
                    value.signedPersonInfo = userMetaAdapter.read(in);
                    break;
                case "customerSignedPerson":
                    value.customerSignedPerson = in.nextString();
                    break;
                case "payType":
                    // The long is narrowed to int, so an out-of-range value wraps instead of
                    // failing; for example, 4294967297 becomes 1.
                    value.payType = (int) in.nextLong();
                    break;
                case "startDate":
                    value.startDate = in.nextLong();
                    break;
                case "endDate":
                    value.endDate = in.nextLong();
                    break;
                case "contractNum":
                    value.contractNum = in.nextString();
                    break;
                case "description":
                    value.description = in.nextString();
                    break;
                case "attachments":
                    value.attachments = in.nextString();
                    break;
                case "newAttachments":
                    value.newAttachments = commonFilesAdapter.read(in);
                    break;
                case "dealStatus":
                    value.dealStatus = (int) in.nextLong();
                    break;
                case "lockEdit":
                    value.lockEdit = (int) in.nextLong();
                    break;
                case "lockDelete":
                    value.lockDelete = (int) in.nextLong();
                    break;
                case "operations":
                    value.operations = stringListAdapter.read(in);
                    break;
                case "crmCustomFieldModels":
                    value.crmCustomFieldModels = customFieldsAdapter.read(in);
                    break;
                // skipValue discards the whole value of an unrecognized key, including nested
                // objects or arrays, so extra server fields do not break parsing.
                default:
                    in.skipValue();
                    break;
            }
        }
        // endObject consumes the closing brace, leaving the reader after this object for the
        // enclosing adapter.
        in.endObject();
        return value;
    }
}
