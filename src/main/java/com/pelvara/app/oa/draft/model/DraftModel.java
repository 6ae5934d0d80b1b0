/*
 * Holds one draft for every module in a single flat object, and only the fields of the draft's
 * module are filled. Two helpers sort a list of ids into user and group lists by looking each id
 * up in ContactManager. contentType marks rich text, and toString renders the whole draft as JSON.
 */
package com.pelvara.app.oa.draft.model;

import android.support.annotation.Nullable;

import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.projects.model.ParentId;
import com.pelvara.app.oa.projects.model.SelectProjectModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DraftModel implements Serializable {

    /**
     * A fixed ID keeps Java-serialized drafts readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1891231698776165632L;

    public String id;
    public String title;
    public String content;
    public List<CommonFileModel> attachments;
    /**
     * workType is kept as a string; the draft list converts it to an int to choose styling.
     */
    public String workType;

    // 以下为各个模块独有字段
    public ArrayList<Long> userScope;
    public ArrayList<Long> groupScope;

    //汇报
    public Template reportTemplateDTO;
    public String chamberId;
    public String conferenceId;
    public String customerId;
    public List<CommonFileModel> newAttachments;
    public CustomerModel associateCustomer;
    public List<ElementModel> templateFormattedContent;
    public String templateId;
    public List<Long> notifyIds;
    public ArrayList<Long> reportToIds;
    public String coordinate;
    public BasicDetailModel.ElementsObject elementsObject;
    public String reportDate;
    public String type;         //1日报，2周报，3月报

    //日程
    public String loc, note, tags;
    public ScheduleInvited invited;
    public List<LabelModel> tagList;
    public String createdAt;
    public String createdById;
    /**
     * The draft list treats a zero startAt or endAt as unset.
     */
    public long startAt;
    public long endAt;
    public long repeatEnd;
    public String repeatFrequencyDetail;
    public long repeatEndAt;
    public String repeatExclude;
    public int repeatType, repeatFrequency, repeatStatus;
    public String updatedAt;
    public RelateModel relate;


    //任务
    public ArrayList<Long> principalIds;
    public SelectProjectModel parentProject;
    public ParentId parent;
    public String receiptRequired;
    public String dueDate;
    public int priority;

    //公告
    public long publicPeriodUntil;
    public int alert;
    public long alertTime;

    /**
     * atUser and atGroup are filled only by buildAtScope.
     */
    public ArrayList<Long> atUser;
    public ArrayList<Long> atGroup;
    public int contentType;

    /**
     * A null or empty ids list returns early and keeps any earlier userScope and groupScope.
     */
    public void buildScope(@Nullable List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Fresh lists are made on every non-empty call, so the previous scope is dropped.
        userScope = new ArrayList<>();
        groupScope = new ArrayList<>();
        for (Long id : ids) {
            UserObj userObj = ContactManager.getInstance().getUser(id.longValue());
            // Ids that resolve to a valid user go to userScope, and every other id goes to
            // groupScope. For example, [5, 9] where only 5 is a known user gives userScope [5] and
            // groupScope [9].
            if (UserObj.isValidUser(userObj)) {
                userScope.add(id);
            } else {
                groupScope.add(id);
            }
        }
    }

    /**
     * Splits mention ids the same way as buildScope, with the same early return on null or empty
     * input.
     */
    public void buildAtScope(List<Long> atIds) {
        if (atIds == null || atIds.isEmpty()) return;
        atUser = new ArrayList<>();
        atGroup = new ArrayList<>();
        for (Long id : atIds) {
            UserObj userObj = ContactManager.getInstance().getUser(id.longValue());
            if (UserObj.isValidUser(userObj)) {
                atUser.add(id);
            } else {
                atGroup.add(id);
            }
        }
    }

    public boolean isRichText(){
        // Only the value 1 counts as rich text, so any other value reads as plain text.
        return contentType == 1;
    }

    public void setRichText(boolean isRichText){
        this.contentType = isRichText ? 1 : 0;
    }

    @Override
    public String toString() {
        // Serializes the whole draft with JsonUtils, so it can be used for logging or inspection.
        return JsonUtils.toJson(this);
    }
}
