/*
 * Base class for every menu action. It stores the context and target, builds the ActionSheetItem
 * labelled with the given name, and on click runs the subclass's execute on the stored target
 * before closing the sheet.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvara.design.dialog.actionsheet.ActionSheetItem;

public abstract class DiskActionItem implements ActionHandler, ActionSheetItem.ClickListener {
    public Context context;
    public Object target;
    public ActionSheetItem item;

    public DiskActionItem(Context context, Object target, String name) {
        this.context = context;
        this.target = target;
        item = new ActionSheetItem(name, this);
    }

    @Override
    public void onItemClick(View v, Dialog d) {
        // Subclasses' execute therefore always receives this same target field.
        execute(target);
        if (d != null) {
            d.dismiss();
        }
    }

}
