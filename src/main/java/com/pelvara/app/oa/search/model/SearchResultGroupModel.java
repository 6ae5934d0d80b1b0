/*
 * Holds one group of search results: its found count, its document type id and the result
 * elements. A group is either filled from serialized data (Elements uses a Gson SerializedName) or
 * built from contacts by initFromUsers or initFromGroups. Those two set docTypeId to "102" and
 * "103" respectively. Elements holds one result and can turn its raw tag ids into LabelModel
 * objects and reorder them against a reference label list.
 */
package com.pelvara.app.oa.search.model;

import com.google.gson.annotations.SerializedName;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultGroupModel implements Serializable {
    private String matchesCnt;
    public String docTypeId;
    private String numFound;
    public ArrayList<Elements> elements;


    /**
     * Prefers numFound, falls back to matchesCnt, and returns 0 when both are null.
     */
    public int getFoundNum() {
        return numFound != null ? StringUtils.toInt(numFound) :  (matchesCnt != null ? StringUtils.toInt(matchesCnt) : 0);
    }

    /**
     * Counts every contact with isUser() true, but keeps only the first showNumWhenMany as
     * elements. For example, 5 users with showNumWhenMany 3 give 3 elements and numFound "5". A
     * value of 0 or less keeps no elements but still records the full count. Non-user contacts are
     * skipped entirely.
     */
    public void initFromUsers(List<Contact> usersOrDepartment, int showNumWhenMany) {
        elements = new ArrayList<>();
        int user_num = 0;
        for (Contact contact : usersOrDepartment) {
            if (contact.isUser()) {
                user_num++;
                if (elements.size() < showNumWhenMany) {
                    Elements element = new Elements();
                    element.initFromContact(contact);
                    elements.add(element);
                }
            }
        }
        numFound = String.valueOf(user_num);
        docTypeId = String.valueOf(102);
    }

    /**
     * Same scheme as initFromUsers, but for contacts with isGroup() true. The count of all groups
     * goes into numFound, and at most showNumWhenMany of them become elements.
     */
    public void initFromGroups(List<Contact> usersOrDepartment, int showNumWhenMany) {
        elements = new ArrayList<>();
        int group_num = 0;
        for (Contact contact : usersOrDepartment) {
            if (contact.isGroup()) {
                group_num++;
                if (elements.size() < showNumWhenMany) {
                    Elements element = new Elements();
                    element.initFromContact(contact);
                    elements.add(element);
                }
            }
        }
        numFound = String.valueOf(group_num);
        docTypeId = String.valueOf(103);
    }


    /**
     * 查询结果的单个文档
     */
    public static class Elements implements Serializable {
        /**
         * Starts as an empty list so initTagList can append to it without a null check.
         */
        public List<LabelModel> tagList = new ArrayList<>();
        public int numFound;
        public String docId;
        @SerializedName("createByInfo")
        public UserMeta userInfo;
        public UserMeta sourceIdInfo;
        public UserMeta instanceInfo;
        public String createAt;
        public String brief;
        public String title;
        public String content;
        public String dbId;
        public String instance;
        public String id;
        public String type;
        public String approvalDbId;
        public String approvalStatus;
        //新文件
        public CommonFileModel fileMeta;
        /**
         * Raw tag ids; initTagList resolves them into tagList.
         */
        public long[] tags;

        /**
         * For each id, in the order of tags, appends the first label in allLabelList with that id,
         * and skips ids with no match. It appends without clearing, so calling it twice duplicates
         * entries. For example, tags [7, 3] with labels of ids 3 and 7 gives tagList [label 7,
         * label 3].
         */
        public void initTagList(List<LabelModel> allLabelList) {
            if (tags == null || tags.length == 0) {
                return;
            }
            for (long tagId : tags) {
                for (LabelModel tag : allLabelList) {
                    if (tagId == tag.getId()) {
                        tagList.add(tag);
                        break;
                    }
                }
            }
        }

        /**
         * Walks allLabelList from last to first and moves each label found in tagList to the
         * front. Labels in both lists end up in allLabelList order, with the rest after them. For
         * example, all = [A, B, C] and tagList = [C, X, A]: C moves to the front, giving [C, X,
         * A]; B is absent; A moves to the front, giving [A, C, X]. Matching uses LabelModel.equals
         * through indexOf.
         */
        public void sortTagList(List<LabelModel> allLabelList) {
            if (tagList.isEmpty()|| allLabelList == null) {
                return;
            }
            for (int i = allLabelList.size() - 1; i >= 0; i--) {
                LabelModel recentLabel = allLabelList.get(i);
                int index = tagList.indexOf(recentLabel);
                if (index != -1) {
                    LabelModel label = tagList.remove(index);
                    tagList.add(0, label);
                }
            }
        }

        /**
         * Both docId and dbId take the contact's sId. createAt and content are set empty, since a
         * contact has neither.
         */
        public void initFromContact(Contact contact) {
            this.docId = contact.getSId();
            this.userInfo = new UserMeta();
            this.userInfo.initWithContact(contact);
            this.createAt = "";
            this.title = contact.getFullName();
            this.content = "";
            this.dbId = contact.getSId();
        }

        /**
         * Wraps every occurrence of keyword in the sender's full name in <em> tags, then appends
         * ": " and the content. For example, name "abc def" with keyword "abc" and content "hi"
         * gives "<em>abc</em> def: hi". Without sourceIdInfo, the result starts with ": ".
         */
        public String getSingleChatContent(String keyword) {
            String con = "";
            if (sourceIdInfo != null) {
                String name = sourceIdInfo.fullname.replace(keyword, "<em>" + keyword + "</em>");
                con = name;
            }
            con = con + ": " + content;
            return con;
        }
    }

    public static class FileMeta implements Serializable {
        public String id;
        public String name;
        public String type;
        public long length;
        public String url;
        public long sourceId;
        public UserMeta sourceIdInfo;
        public long targetId;
        public UserMeta targetIdInfo;
        public int targetType;
        public long carrierId;
    }
}
