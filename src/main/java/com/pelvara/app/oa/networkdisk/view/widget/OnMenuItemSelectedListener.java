package com.pelvara.app.oa.networkdisk.view.widget;

public interface OnMenuItemSelectedListener {

    boolean onMenuItemSelected(int position);
}
