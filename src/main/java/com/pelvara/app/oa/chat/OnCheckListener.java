/*
 * Callback that receives a list position and its new checked state.
 */
package com.pelvara.app.oa.chat;

public interface OnCheckListener {
    public void onCheck(int position, boolean checked);
}
