/*
 * Butter Knife view binding for ContactBookActivity: the constructor looks up four required views
 * inside the source view and assigns them to the activity's fields, and unbind nulls those fields
 * and drops the target reference.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;

public class ContactBookActivity_ViewBinding implements Unbinder {

    private ContactBookActivity target;

    @UiThread
    public ContactBookActivity_ViewBinding(ContactBookActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the view is missing or has the wrong type.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", PinnedHeaderListView.class);
        target.mAvatarListView = Utils.findRequiredViewAsType(source, R.id.mAvatarListView, "field 'mAvatarListView'", RecyclerView.class);
        target.mSelectOk = Utils.findRequiredViewAsType(source, R.id.mSelectOk, "field 'mSelectOk'", TextView.class);
        target.selectParent = Utils.findRequiredViewAsType(source, R.id.selectParent, "field 'selectParent'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactBookActivity target = this.target;
        // A second unbind throws because the target was already cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mListView = null;
        target.mAvatarListView = null;
        target.mSelectOk = null;
        target.selectParent = null;
    }
}
