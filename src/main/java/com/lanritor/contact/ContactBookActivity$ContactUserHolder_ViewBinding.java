/*
 * ButterKnife view binding for ContactBookActivity.ContactUserHolder: the constructor fills each
 * of the holder's view fields from the row view by id, and unbind clears them. The holder's
 * ButterKnife.bind call uses this class, so its field list must match the @BindView fields of
 * ContactUserHolder.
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

public class ContactBookActivity$ContactUserHolder_ViewBinding implements Unbinder {
  private ContactBookActivity.ContactUserHolder target;

  @UiThread
  public ContactBookActivity$ContactUserHolder_ViewBinding(ContactBookActivity.ContactUserHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type. mUnderlineView is fetched as a plain View without a type check.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.photoLayout = Utils.findRequiredViewAsType(source, R.id.photo_layout, "field 'photoLayout'", RelativeLayout.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mJobTitleView = Utils.findRequiredViewAsType(source, R.id.mJobTitleView, "field 'mJobTitleView'", TextView.class);
    target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.mStatusIcon, "field 'mStatusIcon'", ImageView.class);
    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.row_layout, "field 'rowLayout'", RelativeLayout.class);
    target.mUnderlineView = Utils.findRequiredView(source, R.id.mUnderlineView, "field 'mUnderlineView'");
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.mCheckBox, "field 'mCheckBox'", CheckBox.class);
    target.mManagerView = Utils.findRequiredViewAsType(source, R.id.mManagerView, "field 'mManagerView'", TextView.class);
  }

  /**
   * Works only once: a second call finds target null and throws, and the holder's fields are
   * nulled so that it stops referring to the views.
   */
  @Override
  @CallSuper
  public void unbind() {
    ContactBookActivity.ContactUserHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
