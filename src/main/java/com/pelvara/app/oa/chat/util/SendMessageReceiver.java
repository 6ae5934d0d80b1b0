/*
 * Receives a broadcast carrying a link's title, address, image, icon, sender name and text. It
 * builds a link card from these in the MessageAction singleton and opens the contact picker on the
 * current top activity so the user can choose where to forward the card. sendUrlCard is the
 * sending side and puts each value under the extra key that onReceive reads.
 */
package com.pelvara.app.oa.chat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

/**
 * 接收广播后构建一条链接卡片消息，并打开联系人选择页进行转发。
 */

public class SendMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        String imageUrl = intent.getStringExtra("image");
        String avatar = intent.getStringExtra("icon");
        String sender = intent.getStringExtra("name");
        String content = intent.getStringExtra("content");
        // content may be absent from the intent. Defaulting it to "" keeps length and substring
        // from being called on null.
        if (content == null) {
            content = "";
        }
        // The forward type and card are stored on the MessageAction singleton before the picker
        // launches with the handler from MessageAction.buildISelect.
        MessageAction.getInstance().forwardType = 8;
        // The text is cut to its first 50 characters: 120 characters become 50, while 30 are kept
        // whole.
        MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildUrlCardMessage(
                title, url, imageUrl, avatar, sender, content.substring(0, Math.min(50, content.length()))
        );

        // A single-select picker titled "选择联系人", given the chat ids that ChatListManager currently
        // reports as visible.
        ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(),
                MessageAction.buildISelect());
        ContactBookActivity.runActivity(WbgApplicationLike.topActivity, param, false);
    }

    public static void sendUrlCard(Context context,String title,String url,String imageUrl,String icon,String name,String content){
        // Every receiver registered for this action string gets these extras.
        Intent intent = new Intent("crm.weibangong.ai.SendMessageReceiver");
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        intent.putExtra("image",imageUrl);
        intent.putExtra("icon",icon);
        intent.putExtra("name",name);
        intent.putExtra("content",content);
        context.sendBroadcast(intent);
    }
}
