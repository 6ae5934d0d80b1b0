/*
 * Binds a ContactUserHolder to the views of one user row: the constructor looks up each required
 * view by id in source and stores it in the matching holder field, and unbind clears those fields
 * again.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ContactListActivity$ContactUserHolder_ViewBinding implements Unbinder {
  private ContactListActivity.ContactUserHolder target;

  @UiThread
  public ContactListActivity$ContactUserHolder_ViewBinding(ContactListActivity.ContactUserHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view has a different
    // type; the quoted field name appears in that error message.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photo_layout, "field 'photoLayout'", RelativeLayout.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mJobTitleView = Utils.findRequiredViewAsType(source, R.id.mJobTitleView, "field 'mJobTitleView'", TextView.class);
    target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.mStatusIcon, "field 'mStatusIcon'", ImageView.class);
    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.row_layout, "field 'rowLayout'", RelativeLayout.class);
    // mUnderlineView is declared as a plain View, so it is looked up without a type check.
    target.mUnderlineView = Utils.findRequiredView(source, R.id.mUnderlineView, "field 'mUnderlineView'");
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'mCheckBox'", CheckBox.class);
    target.mManagerView = Utils.findRequiredViewAsType(source, R.id.mManagerView, "field 'mManagerView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity.ContactUserHolder target = this.target;
    // The target is cleared on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views.
    target.mAvatarView = null;
    target.mDepartText = null;
    target.photoLayout = null;
    target.mNameView = null;
    target.mJobTitleView = null;
    target.mStatusIcon = null;
    target.rowLayout = null;
    target.mUnderlineView = null;
    target.mCheckBox = null;
    target.mManagerView = null;
  }
}
