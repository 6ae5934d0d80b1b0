/*
 * A named progress definition that owns its stage items. getProgressSum counts the ordinary stages
 * and adds one. handleProgress gives the lose item the same order as the win item, so the two
 * share one position when items are sorted by ProgressStageItem.compareTo.
 */
package com.pelvara.app.oa.crm.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgressStage implements Serializable {
    private static final long serialVersionUID = 5999642529863758321L;
    public int id;
    public String progressName;
    public int type;
    public String createdById;
    public UserMeta createdByIdInfo;
    public long createdAt;
    public List<ProgressStageItem> progressStageItem = new ArrayList<>();

    public int getProgressSum() {
        if (progressStageItem == null || progressStageItem.size() == 0) {
            return 0;
        }
        int typeCount = 0;
        for (ProgressStageItem progressStageItem : progressStageItem) {
            if (progressStageItem.type == 0) {
                typeCount++;
            }
        }
        // The single extra count does not depend on how many type 1 or 2 items exist. For example,
        // items of types 0, 0, 0, 1 and 2 give 4.
        return typeCount + 1;
    }

    public void handleProgress() {
        if (progressStageItem == null || progressStageItem.size() == 0) {
            return;
        }
        ProgressStageItem winProgressItem = null;
        ProgressStageItem loseProgressItem = null;
        // If a type repeats, the last item of that type in the list is the one kept.
        for (ProgressStageItem progressStageItem : this.progressStageItem) {
            if (progressStageItem.type == 1) {
                loseProgressItem = progressStageItem;
            }
            if (progressStageItem.type == 2) {
                winProgressItem = progressStageItem;
            }
        }
        // Nothing changes unless both a win item and a lose item exist.
        if (winProgressItem == null || loseProgressItem == null) {
            return;
        }
        loseProgressItem.order = winProgressItem.order;
    }
}
