/*
 * Callbacks a detail screen implements to show one approval: title bar, flow status, notify
 * people, committer, associated data and bottom tool bar, plus the progress dialog and finishing.
 * Each setter takes one of the plain holder classes declared below, whose public fields carry
 * text, flags and click listeners. ApprovalFlowStatusModel builds its row of StatusItem entries
 * through static factories, and each factory fixes the item type and decides which resource fields
 * it fills.
 */
package com.pelvara.app.oa.approval.core;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.UserMeta;

import java.util.List;

/**
 * desc 所有View设置主要逻辑在这里
 */
public interface IApprovalDetailView {
    void setTitleBar(TitleBarModel model);
    void showProgressDialog();
    void dismissProgressDialog();
    void setFormDetail(ApprovalDetailModel data);
    void setApproalStatus(ApprovalFlowStatusModel model);
    void setNotifyPeople(NotifyPeopleModel model);
    void setApprovalCommiter(ApprovalCommiterModel model);
    void setAssociateData(ApprovalDetailModel data);
    void setBottomTool(BottomToolModel model);
    /**
     * The StatusEvent passed in tells the screen what it finishes with, such as a close, refresh
     * or delete status.
     */
    void finishActivity(StatusEvent event);

    class TitleBarModel {
        public String title;
        public String leftText;
        public String rightText;
        public SafeClickListener leftListener;
        public SafeClickListener rightListener;
        public int rightActionType;
    }

    class ApprovalFlowStatusModel {
        public SafeClickListener clickListener;
        public boolean flowMode = false;
        public boolean flowEnabled = false;
        public String title;
        /**
         * Starts as the blue status color until a caller sets another color resource.
         */
        public int statusColor = R.color.approval_status_blue;
        public List<StatusItem> items;
        public String flowType;

        /**
         * Tells the renderer which StatusItem fields to read: ICON uses iconRes, LABEL uses text,
         * drawableRes and colorRes, and TEXT uses text and colorRes.
         */
        public enum ContentItemType {
            ICON,
            LABEL,
            TEXT
        }

        /**
         * Puts the icon into drawableRes, not iconRes, so a label carries its drawable next to the
         * text.
         */
        public static StatusItem createLabel(String text, @DrawableRes int icon, @ColorRes int color){
            StatusItem item = new StatusItem();
            item.text = text;
            item.type = ContentItemType.LABEL;
            item.drawableRes = icon;
            item.colorRes = color;
            return item;
        }

        public static StatusItem createText(String text, @ColorRes int color){
            StatusItem item = new StatusItem();
            item.text = text;
            item.type = ContentItemType.TEXT;
            item.colorRes =color;
            return item;
        }

        /**
         * Resolves the string resource through AppHelper when the item is built, so the item
         * stores plain text.
         */
        public static StatusItem createTextFromRes(@StringRes int text, @ColorRes int color){
            StatusItem item = new StatusItem();
            item.text = AppHelper.getString(text);
            item.type = ContentItemType.TEXT;
            item.colorRes = color;
            return item;
        }

        /**
         * Sets only iconRes, leaving text null and colorRes 0.
         */
        public static StatusItem createIcon(@DrawableRes int icon){
            StatusItem item = new StatusItem();
            item.iconRes = icon;
            item.type = ContentItemType.ICON;
            return item;
        }

        public static class StatusItem {
            public ContentItemType type;
            public String text;
            /**
             * Filled only by createIcon.
             */
            public @DrawableRes int iconRes;
            /**
             * Filled only by createLabel.
             */
            public @DrawableRes int drawableRes;
            public @ColorRes int colorRes;
        }
    }

    class NotifyPeopleModel {
        public String names;
        public SafeClickListener clickListener;
    }

    class ApprovalCommiterModel {
        public UserMeta owner;
        public String number;
        public String subtitle;
        public String startTime;
        public String periodTip;
        public SafeClickListener clickListener;
        public boolean dealingMark;
        /**
         * Defaults to 0 until a caller sets a status.
         */
        public int status = 0;
    }



    class BottomToolModel {
        public int toolType;
        public SafeClickListener reeditListener;
        public SafeClickListener deleteListener;
        public SafeClickListener repealListener;
        public SafeClickListener rejectListener;
        public SafeClickListener approveListener;
    }
}
