/*
 * Binds a DepartHolder to the views of one department row: each required view is found by id in
 * source and stored in the holder, and unbind nulls those fields.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

public class ContactListActivity$DepartHolder_ViewBinding implements Unbinder {
  private ContactListActivity.DepartHolder target;

  @UiThread
  public ContactListActivity$DepartHolder_ViewBinding(ContactListActivity.DepartHolder target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes this throw, naming the field in the message.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    // mUnderline is a plain View, so no cast or type check is needed.
    target.mUnderline = Utils.findRequiredView(source, R.id.mUnderline, "field 'mUnderline'");
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.mCheckbox, "field 'mCheckbox'", CheckBox.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
    target.indexView = Utils.findRequiredViewAsType(source, R.id.indexView, "field 'indexView'", LinearLayout.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.mNumber, "field 'mNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactListActivity.DepartHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mDepartText = null;
    target.mNameView = null;
    target.mUnderline = null;
    target.mCheckbox = null;
    target.mRightArrow = null;
    target.indexView = null;
    target.mNumber = null;
  }
}
