/*
 * Bundles one time selection's record statistics into a single event: seven CrmStatisticsModel
 * lists, one per record kind, plus the ids of the staff counted. The constructor copies each
 * non-empty input into a list owned by the event, so later additions to the caller's list do not
 * reach it, while the elements themselves are shared.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmStatisticsModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnRecordCurveChangedEvent implements Serializable {

    public long selectTime;

    /**
     * Stored as passed; the constructor does not check its value.
     */
    public int resultType;

    public ArrayList<CrmStatisticsModel> normalItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> outdoorItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> reportItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> taskItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> scheduleItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> projectItems = new ArrayList<>();
    public ArrayList<CrmStatisticsModel> approvalItems = new ArrayList<CrmStatisticsModel>();
    /**
     * 参加统计的员工id集合
     */
    public ArrayList<Long> contactsModels = new ArrayList<>();


    /**
     * Arguments are positional and share one list type, so swapping two of them compiles but files
     * the data under the wrong kind.
     */
    public OnRecordCurveChangedEvent(long selectTime, int resultType, List<CrmStatisticsModel> normalList,
                                     List<CrmStatisticsModel> outdoorList, List<CrmStatisticsModel> reportList,
                                     List<CrmStatisticsModel> taskList, List<CrmStatisticsModel> scheduleList, List<CrmStatisticsModel> projectList,
                                     List<CrmStatisticsModel> approvalList, List<Long> contactsList) {
        this.selectTime = selectTime;
        this.resultType = resultType;

        // A list that CollectionUtils.isNotEmpty rejects is skipped, leaving that field an empty
        // list rather than null; the same holds for each branch below.
        if (CollectionUtils.isNotEmpty(normalList)) {
            normalItems.addAll(normalList);
        }
        if (CollectionUtils.isNotEmpty(outdoorList)) {
            outdoorItems.addAll(outdoorList);
        }
        if (CollectionUtils.isNotEmpty(reportList)) {
            reportItems.addAll(reportList);
        }
        if (CollectionUtils.isNotEmpty(taskList)) {
            taskItems.addAll(taskList);
        }
        if (CollectionUtils.isNotEmpty(scheduleList)) {
            scheduleItems.addAll(scheduleList);
        }
        if (CollectionUtils.isNotEmpty(projectList)) {
            projectItems.addAll(projectList);
        }
        if (CollectionUtils.isNotEmpty(approvalList)) {
            approvalItems.addAll(approvalList);
        }
        if (CollectionUtils.isNotEmpty(contactsList)) {
            contactsModels.addAll(contactsList);
        }
    }
}
