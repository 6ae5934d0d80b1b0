/*
 * Lazily creates one shared instance, which holds no data, on the first getInst call.
 */
package com.pelvara.app.oa.app;

public class OnNetChanged {

    private static OnNetChanged  inst = null;

    public static OnNetChanged getInst() {
        if (inst == null) {
            inst = new OnNetChanged();
        }
        return inst;
    }
}
