/*
 * Holds one ChatMessage in a public field and has no logic.
 */
package com.pelvara.app.oa.app;

import com.pelvara.app.oa.chat.model.ChatMessage;

public class OnMsgArrived {
    public ChatMessage msg;
}
