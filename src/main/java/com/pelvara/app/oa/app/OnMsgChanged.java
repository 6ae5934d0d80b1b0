/*
 * Lazily creates one shared instance, which holds no data, on the first getInst call.
 */
package com.pelvara.app.oa.app;

public class OnMsgChanged {

    private static OnMsgChanged  inst = null;

    public static OnMsgChanged getInst() {
        if (inst == null) {
            inst = new OnMsgChanged();
        }
        return inst;
    }

}
