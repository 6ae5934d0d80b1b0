/*
 * Holds a CRM contact's fields with plain getters and setters and converts between ContactModel
 * and AssociateData. Forwards, id becomes the string id, name becomes the title, and the Exposed
 * fields are serialised as meta JSON. Backwards, the meta is parsed into a contact when it can be,
 * and id and title are then written over whatever the meta held. The list variants map element by
 * element and turn a null list into an empty one.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A CRM contact: a person at a customer. Read from the server with Gson; the Exposed fields also
 * travel in the associate meta JSON (and inside a customer's meta, as its contacts).
 */
public class ContactModel implements Serializable {
    /**
     * Fixed so Java serialisation keeps reading saved instances as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Six fields are Exposed: id, name, phone, title, customerId and customerName. Only these are
     * written into the associate meta.
     */
    @Expose
    private long id;

    @Expose
    private String name;

    @Expose
    private String phone;

    @Expose
    private String title;

    /**
     * Not Exposed, like the fields below it without the annotation. So it is not in the meta and
     * does not come back through convertAssociate(AssociateData).
     */
    private String email;

    private String department;

    private String address;

    private String description;

    /**
     * 名片图片
     */
    private String card;

    /**
     * 所属客户
     */
    @Expose
    private long customerId;

    @Expose
    private String customerName;

    /**
     * Starts as an empty list, but setOperations can replace it with null.
     */
    private List<String> operations = new ArrayList<>();

    /**
     * Null until set.
     */
    private ArrayList<CrmCustomFieldModel> crmCustomFieldModels;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public ArrayList<CrmCustomFieldModel> getCrmCustomFieldModels() {
        return crmCustomFieldModels;
    }

    public void setCrmCustomFieldModels(ArrayList<CrmCustomFieldModel> crmCustomFieldModels) {
        this.crmCustomFieldModels = crmCustomFieldModels;
    }

    /**
     * A null contact yields an empty AssociateData. The meta holds only the Exposed fields.
     */
    public static AssociateData convertAssociate(ContactModel contact) {
        AssociateData data = new AssociateData();
        if (contact != null) {
            // A contact with id 42 gets the id "42".
            data.id = String.valueOf(contact.id);
            data.title = contact.name;
            // The Gson used here skips every field without @Expose, so email, card, operations and
            // custom fields stay out of the meta.
            data.meta = JsonUtils.createGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()).toJson(contact);
        }
        return data;
    }

    /**
     * Rebuilds the contact from the meta JSON; the associate id and title win over the meta.
     */
    public static ContactModel convertAssociate(AssociateData associate) {
        // The fallback when there is no meta, or when parsing it gives null. The contact then
        // carries only id and name.
        ContactModel contact = new ContactModel();
        if (associate != null) {
            if (associate.meta != null) {
                ContactModel fromMeta = JsonUtils.fromJson(associate.meta, ContactModel.class);
                if (fromMeta != null) {
                    contact = fromMeta;
                }
            }
            // Written after the meta is read, so the associate wins: meta name "A" with title "B"
            // ends up as "B".
            contact.setId(StringUtils.toLong(associate.id));
            contact.setName(associate.title);
        }
        return contact;
    }

    /**
     * A null list gives an empty list. Each element is passed to convertAssociate(ContactModel),
     * so a null element becomes an AssociateData with nothing filled in.
     */
    public static List<AssociateData> convertAssociate(List<ContactModel> contacts) {
        ArrayList<AssociateData> list = new ArrayList<>();
        if (contacts != null) {
            for (ContactModel contact : contacts) {
                list.add(convertAssociate(contact));
            }
        }
        return list;
    }

    /**
     * Needs a name of its own, since List<AssociateData> and List<ContactModel> erase to the same
     * type and cannot overload. A null element becomes a fresh ContactModel.
     */
    public static List<ContactModel> convertAssociate2(List<AssociateData> associates) {
        ArrayList<ContactModel> list = new ArrayList<>();
        if (associates != null) {
            for (AssociateData associate : associates) {
                list.add(convertAssociate(associate));
            }
        }
        return list;
    }
}
