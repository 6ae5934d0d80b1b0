/*
 * ButterKnife view binding for ContactBookActivity.DepartHolder, used by the holder's
 * ButterKnife.bind call. It fills the holder's bound view fields from the row by id. The holder's
 * textView field has no binding and is never set here, and unbind reverses the assignments.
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

public class ContactBookActivity$DepartHolder_ViewBinding implements Unbinder {
  private ContactBookActivity.DepartHolder target;

  @UiThread
  public ContactBookActivity$DepartHolder_ViewBinding(ContactBookActivity.DepartHolder target,
      View source) {
    this.target = target;

    // Lookups throw with the field name when a view is missing or has the wrong type; mUnderline
    // is taken as a plain View.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.mAvatarView, "field 'mAvatarView'", SimpleDraweeView.class);
    target.mDepartText = Utils.findRequiredViewAsType(source, R.id.mDepartText, "field 'mDepartText'", TextView.class);
    target.mNameView = Utils.findRequiredViewAsType(source, R.id.mNameView, "field 'mNameView'", TextView.class);
    target.mUnderline = Utils.findRequiredView(source, R.id.mUnderline, "field 'mUnderline'");
    target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.mCheckbox, "field 'mCheckbox'", CheckBox.class);
    target.mRightArrow = Utils.findRequiredViewAsType(source, R.id.mRightArrow, "field 'mRightArrow'", ImageView.class);
    target.indexView = Utils.findRequiredViewAsType(source, R.id.indexView, "field 'indexView'", LinearLayout.class);
    target.mNumber = Utils.findRequiredViewAsType(source, R.id.mNumber, "field 'mNumber'", TextView.class);
  }

  /**
   * A second unbind throws because target was already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    ContactBookActivity.DepartHolder target = this.target;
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
