/*
 * Static helpers that store chat settings and drafts. Voice tips go through SettingsStore's
 * per-user strings. Chat drafts live in one cached "chat_preferences" file, keyed by user id plus
 * chat id. Project group ids, emotion first-use flags, group notice read flags and group notice
 * JSON each use their own preference file, which is opened on every call. Writes use apply, so
 * they reach disk asynchronously.
 */
package com.pelvara.app.oa.chat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.model.GroupNotice;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChatPreferences {

    /**
     * Set lazily by getChatPreferences and reused afterwards.
     */
    private static volatile SharedPreferences preferences;

    /**
     * 存储列表数据
     */
    public static void saveVoiceTips(List<String> datas) {
        // A "*" follows each tip, so ["a","b"] becomes "a*b*". A tip that itself contains "*"
        // comes back as separate tips when loaded.
        StringBuilder sb = new StringBuilder();
        for (String voiceTip : datas) {
            sb.append(voiceTip).append("*");
        }
        saveVoiceTipText(sb.toString());
    }

    /**
     * 读取存储的列表数据
     */
    public static List<String> loadVoiceTips() {
        String voiceTips = readVoiceTipText();
        List<String> list = null;
        if (!TextUtils.isEmpty(voiceTips)) {
            // Splitting "a*b*" on a literal star gives ["a","b"], because split drops trailing
            // empty strings. The empty check also drops the blanks that doubled stars create, as
            // in "a**b".
            String[] strings = voiceTips.split("\\*");
            list = new ArrayList<>();
            for (String str : strings) {
                if (!TextUtils.isEmpty(str)) {
                    list.add(str);
                }
            }
        }else{
            // An empty or missing stored string yields an empty list, never null.
            list = new ArrayList<>();
        }
        return list;
    }

    private static void saveVoiceTipText(String text) {
        SettingsStore.getInstance().putUserString("set_voice_tip", text);
    }

    private static String readVoiceTipText() {
        return SettingsStore.getInstance().getUserString("set_voice_tip");
    }

    public static String getChatEdit(String chatId) {
        // The key joins the user id, the chat id and "_chat_edit" with no separator, so drafts are
        // kept per user and per chat.
        String key = Account.getInstance().getUserId() + chatId + "_chat_edit";
        return getChatPreferences().getString(key, "");
    }

    private static SharedPreferences getChatPreferences() {
        if (preferences == null) {
            preferences = AppHelper.application.getSharedPreferences("chat_preferences", Context.MODE_MULTI_PROCESS);
        }
        return preferences;
    }

    public static void saveChatEdit(String chatId, String content) {
        String key = Account.getInstance().getUserId() + chatId + "_chat_edit";
        getChatPreferences().edit().putString(key, content).apply();
    }

    /**
     * Stores userId under groupId as the key. getProjectGroupId returns 0 when nothing was stored.
     */
    public static void saveProjectGroupId(String groupId, long userId) {
        SharedPreferences preferences = AppHelper.application.getSharedPreferences("project_group_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(groupId, userId);
        editor.apply();
    }

    public static long getProjectGroupId(String groupId) {
        SharedPreferences preferences = AppHelper.application.getSharedPreferences("project_group_id", Context.MODE_PRIVATE);
        return preferences.getLong(groupId, 0);
    }


    public static void saveEmotionFirstUse(int uid, boolean isFirstUse) {
        SharedPreferences sP = AppHelper.application.getSharedPreferences("action_emotion_first_use", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        // The uid, as a decimal string, serves as the key.
        editor.putBoolean(uid + "", isFirstUse);
        editor.apply();
    }

    public static boolean isGroupNoticeRead(String targetId) {
        SharedPreferences sP = AppHelper.application.getSharedPreferences("group_notice_readed", Context.MODE_PRIVATE);
        return sP.getBoolean(targetId, false);
    }

    public static void setGroupNoticeRead(String targetId, boolean read) {
        SharedPreferences sP = AppHelper.application.getSharedPreferences("group_notice_readed", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        editor.putBoolean(targetId, read);
        editor.apply();
    }

    /**
     * Serialises the whole notice to JSON under its targetId in string form. getGroupNotice must
     * be called with that same string form of the id.
     */
    public static void saveGroupNotice(GroupNotice gn) {
        SharedPreferences sP = AppHelper.application.getSharedPreferences("group_notice_content", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sP.edit();
        editor.putString(gn.getTargetId() + "", JsonUtils2.toJsonString(gn));
        editor.apply();
    }

    public static GroupNotice getGroupNotice(String targetId) {
        SharedPreferences sP = AppHelper.application.getSharedPreferences("group_notice_content", Context.MODE_PRIVATE);
        String content = sP.getString(targetId, "");
        // A missing or empty entry gives null, not a default notice.
        if ("".equals(content))
            return null;
        return JsonUtils2.fromJsonString(content,GroupNotice.class);
    }
}
