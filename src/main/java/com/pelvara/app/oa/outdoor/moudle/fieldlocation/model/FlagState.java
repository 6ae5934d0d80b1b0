/*
 * Holds a public enabled flag; create() returns one already enabled.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.model;

public class FlagState {
    public boolean enabled;

    public static FlagState create() {
        FlagState flagState = new FlagState();
        flagState.enabled = true;
        return flagState;
    }
}
