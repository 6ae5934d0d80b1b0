/*
 * Builds and shows a list dialog of actions for one chat message. The constructor works out the
 * labels at once from the message's type checks, its sendStatus, whether the current account sent
 * it and whether it was opened from history. show hands those labels to a MaterialDialog and maps
 * the tapped label back to a call on MessageActionListener or SpeakerModeListener. Dispatch goes
 * by label text, so buildActions and the callback must use the same string resources.
 */
package com.pelvara.app.oa.chat.voice;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息的操作面板，会根据消息类型，发送状态等，呈现出不同的操作选项
 */
public class MessageActionMenu {
    private Context context;
    private MaterialDialog.Builder dialogBuilder;
    private List<String> actions = new ArrayList<>();
    private String title;
    private SpeakerModeListener speakerListener;
    private MessageActionListener actionListener;
    private ChatMessage message;
    /**
     * When true, revoke is not offered, even for the sender's own sent message.
     */
    private boolean fromHistory;

    /**
     * message must not be null, since buildActions calls its methods straight away. A null
     * listener still lets its labels appear, but tapping them does nothing.
     */
    public MessageActionMenu(Context context, String title, SpeakerModeListener speakerListener, MessageActionListener l, ChatMessage message, boolean fromHistory) {
        this.context = context;
        this.dialogBuilder = new MaterialDialog.Builder(context);
        this.title = title;
        this.speakerListener = speakerListener;
        this.actionListener = l;
        this.message = message;
        this.fromHistory = fromHistory;
        buildActions();
    }

    /**
     * Labels are appended in a fixed order: copy, delete, forward, collect, speaker mode, revoke,
     * save to netdisk. For example, a text message from the current user with sendStatus 0,
     * outside history and with every other type check false, gives copy, forward, collect and
     * revoke.
     */
    private void buildActions() {
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.action_choice);
        }
        if (message.isText()) {
            addAction(context.getString(R.string.message_action_copy));
        }
        // Any non-zero sendStatus counts as not sent. It adds delete and rules out forward,
        // collect and revoke, since isSentByMe also needs sendStatus 0.
        boolean sending = message.sendStatus != 0;
        if (sending) {
            //未发送成功的消息可以删除
            addAction(context.getString(R.string.message_action_delete));
        }
        //除卡片消息和语音消息外
        if (!message.isMsgCard() && !message.isIntelligentReport() && !message.isAudio()
                && !message.isJoinGroupWeiMi() && !message.isWeiMiVoice() && !sending) {
            addAction(context.getString(R.string.message_action_forward));
        }
        if (!message.isCardMessage() && !message.isActionEmotion() && !message.isJoinGroupMsg() && !message.isJoinGroupWeiMi() && !message.isUrlCardMessage() && !sending) {
            addAction(context.getString(R.string.message_action_collection));
        }

        // The label offers the other mode: in MODE_IN_CALL it offers the loudspeaker, in any other
        // mode the earpiece.
        if (message.isAudio()) {
            int strId;
            AudioManager meng = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int audioMode = meng.getMode();
            if (AudioManager.MODE_IN_CALL == audioMode) {
                strId = R.string.use_loudspeaker_mode;
            } else {
                strId = R.string.use_earphone_mode;
            }
            String str = context.getString(strId);
            addAction(str);
        }

        if (isSentByMe(message) && !fromHistory) {
            //只有本人发送的消息可以撤回
            addAction(context.getString(R.string.message_action_revoke));
        }

        if (message.isDocument()) {
            addAction(context.getString(R.string.save_to_netdisk));
        }
    }

    private void addAction(String action) {
        if (actions == null)
            actions = new ArrayList<>();
        actions.add(action);
    }

    /**
     * Null-safe. True only when sourceId is the logged-in account's id and sendStatus is 0.
     */
    public static boolean isSentByMe(ChatMessage msg) {
        return msg != null && Account.getInstance().isCurrentUserId(msg.sourceId) && msg.sendStatus == 0;
    }

    public void show() {
        dialogBuilder.title(title)
                .items(actions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Matching on the label rather than on which keeps dispatch right
                        // whichever labels buildActions left out.
                        if (TextUtils.equals(text, context.getString(R.string.message_action_copy))) {
                            if (actionListener != null) {
                                actionListener.onCopy();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.message_action_delete))) {
                            if (actionListener != null) {
                                actionListener.onDelete();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.message_action_forward))) {
                            if (actionListener != null) {
                                actionListener.onForward();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.use_loudspeaker_mode))) {
                            // Both speaker labels make the same call; the listener has to work out
                            // for itself which mode to switch to.
                            if (speakerListener != null) {
                                //扬声器模式
                                speakerListener.onSpeakerModeChanged();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.use_earphone_mode))) {
                            if (speakerListener != null) {
                                //听筒模式
                                speakerListener.onSpeakerModeChanged();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.message_action_revoke))) {
                            //撤回消息
                            if (actionListener != null) {
                                actionListener.onRevoke();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.message_action_collection))) {
                            //加入收藏
                            if (actionListener != null) {
                                actionListener.onCollect();
                            }
                        } else if (TextUtils.equals(text, context.getString(R.string.save_to_netdisk))) {
                            //保存至个人网盘
                            if (actionListener != null) {
                                actionListener.onSaveToNetdisk();
                            }
                        }
                    }
                }).build().show();
    }


    /**
     * Receives a tap on either speaker-mode label without being told which one it was.
     */
    public interface SpeakerModeListener {
        void onSpeakerModeChanged();
    }

    /**
     * Each method answers one label, and is only reachable when buildActions added that label.
     */
    public interface MessageActionListener {
        void onCopy();

        void onDelete();

        void onForward();

        void onCollect();

        void onRevoke();

        void onSaveToNetdisk();
    }

}
