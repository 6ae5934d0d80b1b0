/*
 * Lazily creates one shared instance, which holds no data, on the first getInst call.
 */
package com.pelvara.app.oa.app;

public class OnMsgSyncChanged {

    private static OnMsgSyncChanged  inst = null;

    public static OnMsgSyncChanged getInst() {
        if (inst == null) {
            inst = new OnMsgSyncChanged();
        }
        return inst;
    }

}
