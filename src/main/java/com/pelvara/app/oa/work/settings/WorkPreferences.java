/*
 * Each setting lives under one key in the per-user part of SettingsStore and is reached through a
 * static getter and setter; the class holds no state of its own. Each getter supplies the value
 * used while its key has never been written: true for most notification switches, the notification
 * tip and new-app marks, false for quiet hours and the pending workbench upload, and 0 for times
 * and counters. Some counters and flags are written here without a matching getter. Two of the
 * questionnaire methods share one key.
 */
package com.pelvara.app.oa.work.settings;

import com.pelvara.lib.account.store.SettingsStore;

/**
 * The current user's settings and counters of the main screen: notification switches and quiet
 * hours, the workbench order, unread counts and one-time tips. Kept per user in SettingsStore.
 */
public class WorkPreferences {

    /**
     * These strings are the keys the store persists under. Renaming one leaves existing users'
     * stored values behind, and the getter falls back to its default.
     */
    private static final String MESSAGE_SWITCH = "work_message_switch";
    private static final String VOICE_SWITCH = "work_voice_switch";
    private static final String SHAKE_SWITCH = "work_shake_switch";
    private static final String SHOW_NOTIFICATION_DETAIL = "work_show_notification_detail";
    private static final String ACCEPT_REPLY_NOTIFICATION = "work_accept_reply_notification";
    private static final String NO_DISTURB_MODEL = "work_no_disturb_model";
    private static final String NO_DISTURB_START = "work_no_disturb_start";
    private static final String NO_DISTURB_END = "work_no_disturb_end";
    private static final String NOTIFICATION_TIP = "work_notification_tip";
    private static final String OFFICE_APP_SEQUENCE = "work_office_app_sequence";
    private static final String SYNCHRONIZE_APP_SEQUENCE = "work_synchronize_app_sequence";
    private static final String NEW_APP_PREFIX = "work_new_app_";
    private static final String FEED_UNREAD = "work_feed_unread";
    private static final String MAIL_UNREAD = "work_mail_unread";
    private static final String COMMENT_UNREAD = "work_comment_unread";
    private static final String DRAFT_UNREAD = "work_draft_unread";
    private static final String DRAFT_TIP = "work_draft_tip";
    private static final String NOTIFICATION_UNREAD = "work_notification_unread";
    private static final String QUESTIONNAIRE_UPDATE_FLAG = "work_questionnaire_update_flag";
    private static final String SUBJECT_UNREAD = "work_subject_unread";
    private static final String SUBJECT_UPDATE_TIME = "work_subject_update_time";

    /**
     * The store is looked up on each call instead of being cached in a field, so nothing is kept
     * in this class between calls.
     */
    private static SettingsStore store() {
        return SettingsStore.getInstance();
    }

    // ---------------------------------------------------------------- notifications

    public static boolean isMessageSwitch() {
        // The default of true means the switch reads as on until the user has turned it off once.
        return store().getUserBoolean(MESSAGE_SWITCH, true);
    }

    public static void setMessageSwitch(boolean on) {
        store().putUserBoolean(MESSAGE_SWITCH, on);
    }

    public static boolean isVoiceSwitch() {
        return store().getUserBoolean(VOICE_SWITCH, true);
    }

    public static void setVoiceSwitch(boolean on) {
        store().putUserBoolean(VOICE_SWITCH, on);
    }

    public static boolean isShakeSwitch() {
        return store().getUserBoolean(SHAKE_SWITCH, true);
    }

    public static void setShakeSwitch(boolean on) {
        store().putUserBoolean(SHAKE_SWITCH, on);
    }

    public static boolean isShowNotificationDetailSwitch() {
        return store().getUserBoolean(SHOW_NOTIFICATION_DETAIL, true);
    }

    public static void setShowNotificationDetailSwitch(boolean on) {
        store().putUserBoolean(SHOW_NOTIFICATION_DETAIL, on);
    }

    public static boolean isAcceptReplyNotificationSwitch() {
        return store().getUserBoolean(ACCEPT_REPLY_NOTIFICATION, true);
    }

    public static void setAcceptReplyNotificationSwitch(boolean on) {
        store().putUserBoolean(ACCEPT_REPLY_NOTIFICATION, on);
    }

    public static boolean isNoDisturbModelSwitch() {
        // Quiet hours default to off, unlike the switches above, which default to on.
        return store().getUserBoolean(NO_DISTURB_MODEL, false);
    }

    public static void setNoDisturbModelSwitch(boolean on) {
        store().putUserBoolean(NO_DISTURB_MODEL, on);
    }

    /** 0 while unset. */
    public static long getNoDisturbStartTime() {
        // Start and end are separate keys, and nothing here checks that the start comes before the
        // end. A reader sees 0 for whichever of the two has not been set yet.
        return store().getUserLong(NO_DISTURB_START, 0);
    }

    public static void setNoDisturbStartTime(long time) {
        store().putUserLong(NO_DISTURB_START, time);
    }

    /** 0 while unset. */
    public static long getNoDisturbEndTime() {
        return store().getUserLong(NO_DISTURB_END, 0);
    }

    public static void setNoDisturbEndTime(long time) {
        store().putUserLong(NO_DISTURB_END, time);
    }

    /** Whether the tip about too many notifications may still be shown. */
    public static boolean isNotificationTip() {
        return store().getUserBoolean(NOTIFICATION_TIP, true);
    }

    public static void setNotificationTip(boolean show) {
        store().putUserBoolean(NOTIFICATION_TIP, show);
    }

    // ---------------------------------------------------------------- workbench

    /** The workbench as JSON, "" while none is stored. */
    public static String getOfficeAppSequence() {
        return store().getUserString(OFFICE_APP_SEQUENCE);
    }

    public static void setOfficeAppSequence(String sequence) {
        // The string is stored as given. Building and parsing the JSON is left to the callers.
        store().putUserString(OFFICE_APP_SEQUENCE, sequence);
    }

    /** Whether the stored order still has to be sent to the server. */
    public static boolean isSynchronizeAppSequence() {
        // Defaults to false, so a user whose order was never stored has nothing queued for upload.
        return store().getUserBoolean(SYNCHRONIZE_APP_SEQUENCE, false);
    }

    public static void setSynchronizeAppSequence(boolean pending) {
        store().putUserBoolean(SYNCHRONIZE_APP_SEQUENCE, pending);
    }

    /** An app keeps its "new" mark until it has been opened once. */
    public static boolean isNewApp(String key) {
        // The store key is the prefix followed by the caller's key; for example, key "7" is read
        // as "work_new_app_7". With the default of true, an app counts as new until
        // clearNewAppFlag writes false under exactly the same key string.
        return store().getUserBoolean(NEW_APP_PREFIX + key, true);
    }

    public static void clearNewAppFlag(String key) {
        store().putUserBoolean(NEW_APP_PREFIX + key, false);
    }

    // ---------------------------------------------------------------- unread counts and tips

    public static int getFeedUnreadCount() {
        // Unread counters default to 0 while nothing has been stored for the current user.
        return store().getUserInt(FEED_UNREAD, 0);
    }

    public static void setFeedUnreadCount(int count) {
        store().putUserInt(FEED_UNREAD, count);
    }

    public static int getMailUnreadCount() {
        return store().getUserInt(MAIL_UNREAD, 0);
    }

    public static void setCommentUnreadCount(int count) {
        store().putUserInt(COMMENT_UNREAD, count);
    }

    public static void setDraftUnreadCount(int count) {
        store().putUserInt(DRAFT_UNREAD, count);
    }

    public static int getDraftTip() {
        return store().getUserInt(DRAFT_TIP, 0);
    }

    public static void setDraftTip(int tip) {
        store().putUserInt(DRAFT_TIP, tip);
    }

    public static int getNotificationUnreadCount() {
        return store().getUserInt(NOTIFICATION_UNREAD, 0);
    }

    public static void setNotificationUnreadCount(int count) {
        store().putUserInt(NOTIFICATION_UNREAD, count);
    }

    public static void setQuestionnaireUnreadCount(int count) {
        // Writes the same key as setQuestionnaireUpdateFlag, so getQuestionnaireUpdateFlag returns
        // whichever of the two values was written last.
        store().putUserInt(QUESTIONNAIRE_UPDATE_FLAG, count);
    }

    public static int getQuestionnaireUpdateFlag() {
        return store().getUserInt(QUESTIONNAIRE_UPDATE_FLAG, 0);
    }

    public static void setQuestionnaireUpdateFlag(int flag) {
        store().putUserInt(QUESTIONNAIRE_UPDATE_FLAG, flag);
    }

    public static void setSubjectUnreadCount(int count) {
        store().putUserInt(SUBJECT_UNREAD, count);
    }

    public static void setSubjectUpdateTime(long time) {
        // The time is stored as a long under its own key, separate from the int subject counter
        // above.
        store().putUserLong(SUBJECT_UPDATE_TIME, time);
    }
}
