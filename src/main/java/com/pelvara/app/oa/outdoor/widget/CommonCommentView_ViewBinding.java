/*
 * Wires CommonCommentView's @BindView fields to views found by id under a source view, and clears
 * them again in unbind. Each lookup goes through Utils.findRequiredView or findRequiredViewAsType,
 * which throw an exception naming the field when the id is absent or, for the typed form, when the
 * view has another class. unbind nulls the stored target before touching the fields, so a second
 * call hits the null check and throws IllegalStateException.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.design.link.LinkConsumableTextView;

public class CommonCommentView_ViewBinding implements Unbinder {
  private CommonCommentView target;

  @UiThread
  public CommonCommentView_ViewBinding(CommonCommentView target, View source) {
    this.target = target;

    // mRootView and mAtLayout are looked up untyped to match their plain View fields; the other
    // lookups cast to their declared widget types.
    target.mRootView = Utils.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.photoView, "field 'mPhotoView'", SimpleDraweeView.class);
    target.mUnreadTipIV = Utils.findRequiredViewAsType(source, R.id.unread_tip, "field 'mUnreadTipIV'", ImageView.class);
    target.mUserNameTV = Utils.findRequiredViewAsType(source, R.id.username, "field 'mUserNameTV'", TextView.class);
    target.mCreateTimeTV = Utils.findRequiredViewAsType(source, R.id.creatTime, "field 'mCreateTimeTV'", TextView.class);
    target.mReplyIV = Utils.findRequiredViewAsType(source, R.id.imageview_reply, "field 'mReplyIV'", ImageView.class);
    target.mCommentContentTV = Utils.findRequiredViewAsType(source, R.id.comment_content, "field 'mCommentContentTV'", LinkConsumableTextView.class);
    target.mAtUsersTV = Utils.findRequiredViewAsType(source, R.id.at_users, "field 'mAtUsersTV'", TextView.class);
    target.mAttachmentFrameLayout = Utils.findRequiredViewAsType(source, R.id.attachment_list, "field 'mAttachmentFrameLayout'", FrameLayout.class);
    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.vs_reference, "field 'mViewStub'", ViewStub.class);
    target.mAtLayout = Utils.findRequiredView(source, R.id.at_layout, "field 'mAtLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonCommentView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes the null check above reject repeated
    // unbinds.
    this.target = null;

    target.mRootView = null;
    target.mPhotoView = null;
    target.mUnreadTipIV = null;
    target.mUserNameTV = null;
    target.mCreateTimeTV = null;
    target.mReplyIV = null;
    target.mCommentContentTV = null;
    target.mAtUsersTV = null;
    target.mAttachmentFrameLayout = null;
    target.mViewStub = null;
    target.mAtLayout = null;
  }
}
