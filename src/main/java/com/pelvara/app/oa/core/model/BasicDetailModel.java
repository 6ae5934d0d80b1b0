/*
 * Holds the fields of a detail record that BasicDetailModelTypeAdapter reads from and writes to
 * JSON, with the nested ElementsObject and Liker types handled by their own adapters. Every field
 * is public and mutable, and none has an initializer, so any field whose key is missing from the
 * JSON stays null. For the creator, the getters prefer the embedded createdByIdInfo object and
 * fall back to the raw createdById, resolving the name through a contact lookup. The class and its
 * nested types are Serializable, so instances can also be passed as Java-serialized objects.
 */
package com.pelvara.app.oa.core.model;

import android.text.TextUtils;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.report.model.EModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BasicDetailModel implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -7218022578887232763L;

    public static class ElementsObject implements Serializable {

        private static final long serialVersionUID = -2927812851876644656L;

        /**
         * These helper methods require voteList to be non-null. A new instance starts with an
         * empty list, but a JSON reader may assign a different list or null here.
         */
        public ArrayList<VoteModel> voteList = new ArrayList<>();

        /**
         * Returns the live list rather than a copy, so changes made through it alter this object.
         */
        public List<VoteModel> getVotes() {
            return voteList;
        }

        public void addVote(VoteModel model) {
            this.voteList.add(model);
        }

        public void addVotes(List<VoteModel> list) {
            this.voteList.addAll(list);
        }

        public void removeVote(VoteModel model) {
            // ArrayList.remove(Object) removes only the first element that equals model, using
            // VoteModel's equals, and does nothing if there is no match.
            voteList.remove(model);
        }
    }

    public static class Liker implements Serializable {

        private static final long serialVersionUID = 4257846793176629094L;
        public String id;
        public String createdById;
        public String createdAt;
    }

    public String id;
    public String createdById;
    public UserMeta createdByIdInfo;
    public String createdAt;
    public String title;
    public String content;
    public String type;
    public String commentCount;
    public String likeCount;
    public String[] attachments;
    public Long[] scope;
    public Long[] atScope;
    public Long[] userScope;
    public ArrayList<Long> atUser;
    public ArrayList<Long> atGroup;
    public ArrayList<Liker> likeList;
    public ArrayList<String> readReceipt;
    public ArrayList<UserMeta> readReceiptInfo;
    public ArrayList<String> unreadReceipt;
    public ArrayList<UserMeta> unreadReceiptInfo;
    public List<CommonFileModel> newAttachments;
    public Long[] reportToIds;
    /**
     * These five lists carry user details for the matching id fields above; for example, scopeInfo
     * goes with scope.
     */
    public ArrayList<UserMeta> scopeInfo, atUserInfo, atGroupInfo, atScopeInfo, reportToIdsInfo;

    public CustomerModel associateCustomer;//相关客户
    public String customerId;

    public ElementsObject elementsObject; //elementsObject里有Votes字段

    public RelateModel relate;

    public String templateId; // 模板id
    public List<EModel> returnFormatedContent; // 模板基础信息

    public String tags;
    public List<LabelModel> tagList;

    /**
     * The id inside createdByIdInfo wins even when createdById is also set; the method returns
     * null only when the info object is absent and createdById is null.
     */
    public String getCreatedById() {
        if (createdByIdInfo != null) {
            return createdByIdInfo.id;
        }
        return createdById;
    }

    public String getCreatedByName() {
        return getCreatedByName("");
    }

    /**
     * The name is chosen in this order. First comes createdByIdInfo.fullname, used even if it is
     * null. Then comes the contact found for a non-empty createdById, used only if the contact is
     * valid. Otherwise the method returns the given default. For example, with no info object and
     * createdById "", the default is returned unchanged.
     */
    public String getCreatedByName(String defalut) {
        String ret = defalut;
        if (createdByIdInfo != null) {
            ret = createdByIdInfo.fullname;
        } else if (!TextUtils.isEmpty(createdById)) {
            Contact contact = Contact.fromId(createdById);
            if (Contact.isValidContact(contact)) {
                ret = contact.getFullName();
            }
        }
        return ret;
    }

    /**
     * Returns "" when there is no info object, but returns the avatar as it stands, possibly null,
     * when there is one.
     */
    public String getCreatedByAvatar(){
        if (createdByIdInfo != null) {
            return  createdByIdInfo.avatar;
        }
        return "";
    }
}
