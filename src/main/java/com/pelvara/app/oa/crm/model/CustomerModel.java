/*
 * Holds a serializable customer record for the CRM screens: contact details, owner, classification
 * codes, open-sea data, location, contacts, custom fields and public status and timestamp fields.
 * Most state is private behind getters and setters. The static convertAssociate methods turn a
 * customer into AssociateData and back. Id and name travel in the id and title fields, and the
 * fields marked @Expose travel as a JSON string in meta. The list overloads apply the single-item
 * conversions element by element, keeping order.
 */
package com.pelvara.app.oa.crm.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerModel extends CrmModel implements Serializable {
    /**
     * Java serialization only accepts stored or passed instances whose value matches this one, so
     * changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -2310581867208734740L;

    private long id;

    private String phone;

    private String qq;

    private String weChat;

    private String fax;

    @Expose
    private String address;

    private String url;

    private String zipcode;

    private String description;

    @Expose
    private String name;

    /**
     * 客户负责人
     */
    private UserMeta ownerInfo;

    /**
     * 客户级别
     */
    private int level;

    /**
     * 客户来源
     */
    private int source;

    /**
     * 客户类别
     */
    private int category;

    /**
     * 公海id
     */
    private long openseaId;

    @Expose
    private String coordinate;

    @Expose
    private String place;

    private double openSeaScore;

    private double openSeaStar;

    /**
     * Starts as an empty list, but setOperations replaces the reference, so it can become whatever
     * list or null the caller passes. getOperations hands out the live list, not a copy.
     */
    private List<String> operations = new ArrayList<>();

    private ArrayList<CrmCustomFieldModel> crmCustomFieldModels;

    @Expose
    private PoiData poiData;

    /**
     * 距离当前位置距离
     */
    private String distance;


    /**
     * 联系人
     */
    @Expose
    private List<ContactModel> contacts = new ArrayList<>();

    public String statusName;
    private int status;
    public long updatedAt;
    public long createdAt;
    public UserMeta createdByIdInfo;
    public long bindAt;
    public long followupAt;
    public long fallAtDeal;
    public long fallAtComment;
    public int isForbiddenModify;
    public int fallAtDealDays;
    public int fallAtCommentDays;
    public String attachments;
    public List<CommonFileModel> newAttachments;
    public float customerScore;
    public int dealStatus;

    public List<String> getOperations() {
        return operations;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWeChat() {
        return weChat;
    }

    public String getFax() {
        return fax;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public int getLevel() {
        return level;
    }

    public int getSource() {
        return source;
    }

    public int getCategory() {
        return category;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setCategory(int category) {
        this.category = category;
    }


    public long getOpenseaId() {
        return openseaId;
    }

    public void setOpenseaId(long openseaId) {
        this.openseaId = openseaId;
    }

    public double getOpennSeaScore() {
        return openSeaScore;
    }

    public void setOpenSeaScore(double openSeaScore) {
        this.openSeaScore = openSeaScore;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public double getOpenSeaStar() {
        return openSeaStar;
    }

    public void setOpenSeaStar(double openSeaStar) {
        this.openSeaStar = openSeaStar;
    }

    public ArrayList<CrmCustomFieldModel> getCrmCustomFieldModels() {
        return crmCustomFieldModels;
    }

    public void setCrmCustomFieldModels(ArrayList<CrmCustomFieldModel> crmCustomFieldModels) {
        this.crmCustomFieldModels = crmCustomFieldModels;
    }

    public PoiData getPoiData() {
        return poiData;
    }

    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public List<ContactModel> getContact() {
        return contacts;
    }

    /**
     * Copies the given contacts into the existing list instead of keeping the caller's list, so
     * later changes to that list don't reach this model. The list must not be null, because addAll
     * is called on it directly.
     */
    public void setContact(List<ContactModel> list) {
        contacts.clear();
        contacts.addAll(list);
    }


    public static AssociateData convertAssociate(CustomerModel customer) {
        AssociateData data = new AssociateData();
        if (customer != null) {
            data.id = String.valueOf(customer.id);
            data.title = customer.name;
            data.meta = JsonUtils.createGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()).toJson(customer);
        }
        return data;
    }

    /**
     * Reverses the method above. When meta is present it is parsed into a new CustomerModel, then
     * id and title overwrite id and name, so they win over any name held in meta. Without meta,
     * only id and name are set. A null associate yields a default CustomerModel with id 0.
     */
    public static CustomerModel convertAssociate(AssociateData associate) {
        CustomerModel customer = new CustomerModel();
        if (associate != null) {
            if (associate.meta != null) {
                customer = JsonUtils.fromJson(associate.meta, CustomerModel.class);
            }
            customer.setId(StringUtils.toLong(associate.id));
            customer.setName(associate.title);
        }
        return customer;
    }

    /**
     * A null list gives an empty list. Each element, null included, maps to one AssociateData in
     * the same position.
     */
    public static List<AssociateData> convertAssociate(List<CustomerModel> customers) {
        ArrayList<AssociateData> list = new ArrayList<>();
        if (customers != null) {
            for (CustomerModel customer : customers) {
                list.add(convertAssociate(customer));
            }
        }
        return list;
    }

    /**
     * List<AssociateData> and List<CustomerModel> have the same erasure, so this cannot be another
     * convertAssociate overload and needs its own name. It mirrors the method above in the
     * opposite direction.
     */
    public static List<CustomerModel> convertAssociate2(List<AssociateData> associates) {
        ArrayList<CustomerModel> list = new ArrayList<>();
        if (associates != null) {
            for (AssociateData associate : associates) {
                list.add(convertAssociate(associate));
            }
        }
        return list;
    }
}
