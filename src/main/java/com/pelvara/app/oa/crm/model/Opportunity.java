/*
 * Opportunity bundles one opportunity record (item), its list of operation strings, the progress
 * stage definition that lists its stages, and its field rules. Each lookup method scans
 * progressStage.progressStageItem in list order. The win and lose checks find the first item of
 * the matching type and compare its id with item.stageId. Every lookup returns false, "" or null
 * when item, progressStage or the item list is null, and createEmpty fills all four fields with
 * fresh objects so callers can use the object before data arrives.
 */
package com.pelvara.app.oa.crm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Opportunity implements Serializable {
    private static final long serialVersionUID = 7224637854879255874L;
    /**
     * These values match the type codes in ProgressStageItem.type, where 0 marks an ordinary
     * stage.
     */
    public static final int OPPORTUNITY_LOSE = 1;   //商机丢单
    public static final int OPPORTUNITY_WIN = 2;    //商机赢单

    public OpportunityModel item;

    public List<String> operations;

    public ProgressStage progressStage;

    public FieldRuleModel fieldRule;

    public static Opportunity createEmpty() {
        Opportunity opportunity = new Opportunity();
        opportunity.item = new OpportunityModel();
        opportunity.operations = new ArrayList<>();
        opportunity.progressStage = new ProgressStage();
        opportunity.fieldRule = new FieldRuleModel();
        return opportunity;
    }

    /**
     * 当前商机是否赢单
     */
    public boolean isWin() {
        boolean isWin = false;
        if (this.item != null && this.progressStage != null && this.progressStage.progressStageItem != null) {
            for (ProgressStageItem progressStageItem : this.progressStage.progressStageItem) {
                if (progressStageItem.type == OPPORTUNITY_WIN) {
                    if (this.item.stageId == progressStageItem.id) {
                        isWin = true;
                    }
                    // The loop stops at the first win-type item even when its id differs, so a
                    // later win-type item is never checked. For example, stageId 5 with win items
                    // of ids 3 and then 5 returns false.
                    break;
                }
            }
        }
        return isWin;
    }

    /**
     * 赢单name
     */
    public String getWinName() {
        // Stays "" when no win-type item exists or when any guard below fails.
        String winName = "";
        if (this.item != null && this.progressStage != null && this.progressStage.progressStageItem != null) {
            for (ProgressStageItem progressStageItem : this.progressStage.progressStageItem) {
                if (progressStageItem.type == OPPORTUNITY_WIN) {
                    winName = progressStageItem.stageName;
                    break;
                }
            }
        }
        return winName;
    }

    /**
     * 当前商机是否丢单
     */
    public boolean isLose() {
        boolean isLose = false;
        if (this.item != null && this.progressStage != null && this.progressStage.progressStageItem != null) {
            for (ProgressStageItem progressStageItem : this.progressStage.progressStageItem) {
                if (progressStageItem.type == OPPORTUNITY_LOSE) {
                    if (this.item.stageId == progressStageItem.id) {
                        isLose = true;
                    }
                    // As in isWin, only the first lose-type item is compared with item.stageId.
                    break;
                }
            }
        }
        return isLose;
    }


    /**
     * 丢单name
     */
    public String getLoseName() {
        // Stays "" when no lose-type item exists or when any guard below fails.
        String loseName = "";
        if (this.item != null && this.progressStage != null && this.progressStage.progressStageItem != null) {
            for (ProgressStageItem progressStageItem : this.progressStage.progressStageItem) {
                if (progressStageItem.type == OPPORTUNITY_LOSE) {
                    loseName = progressStageItem.stageName;
                    break;
                }
            }
        }
        return loseName;
    }

    /**
     * 根据Id查询progress
     */
    public ProgressStageItem getProgressById(int id) {
        // The guard also requires item to be non-null, so null is returned whenever item is null,
        // even though the search never reads it. When ids repeat, the first match is returned.
        if (this.item != null && this.progressStage != null && this.progressStage.progressStageItem != null) {
            for (ProgressStageItem progressStageItem : this.progressStage.progressStageItem) {
                if (progressStageItem.id == id) {
                    return progressStageItem;
                }
            }
        }
        return null;
    }

    /**
     * 根据Id 返回进度name
     */
    public String getProgressNameById(int id) {
        // Stays "" when no stage has this id. When ids repeat, the first match supplies the name.
        String progressTitle = "";
        if (this.item != null && this.progressStage != null && this.progressStage.progressStageItem != null) {
            for (ProgressStageItem progressStageItem : this.progressStage.progressStageItem) {
                if (progressStageItem.id == id) {
                    progressTitle = progressStageItem.stageName;
                    break;
                }
            }
        }
        return progressTitle;
    }
}
