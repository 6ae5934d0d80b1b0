/*
 * Connects the activity's view fields to the views with matching IDs inside a source view and
 * releases them on unbind; ButterKnife's bind call in the activity constructs it.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class SuccessExpCommentActivity_ViewBinding implements Unbinder {
  private SuccessExpCommentActivity target;

  /**
   * Looks each field up by ID in source; a missing view, or for typed fields a view of another
   * class, fails at once, and the quoted field name appears in that failure message.
   */
  @UiThread
  public SuccessExpCommentActivity_ViewBinding(SuccessExpCommentActivity target, View source) {
    this.target = target;

    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'mTvContactName'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTvContent'", TextView.class);
    target.mBtnGet = Utils.findRequiredViewAsType(source, R.id.btn_get, "field 'mBtnGet'", Button.class);
    target.mBtnNoHelp = Utils.findRequiredViewAsType(source, R.id.btn_no_help, "field 'mBtnNoHelp'", Button.class);
    target.mIvLeft = Utils.findRequiredView(source, R.id.iv_left, "field 'mIvLeft'");
    target.mIvRight = Utils.findRequiredView(source, R.id.iv_right, "field 'mIvRight'");
    target.mTvListMode = Utils.findRequiredView(source, R.id.tv_list_mode, "field 'mTvListMode'");
    target.mTvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'mTvCompanyName'", TextView.class);
  }

  /**
   * Nulls every bound field so the activity no longer holds its views; clearing target first makes
   * a second call fail with IllegalStateException instead of running twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    SuccessExpCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvTitle = null;
    target.mTvContactName = null;
    target.mTvTime = null;
    target.mTvContent = null;
    target.mBtnGet = null;
    target.mBtnNoHelp = null;
    target.mIvLeft = null;
    target.mIvRight = null;
    target.mTvListMode = null;
    target.mTvCompanyName = null;
  }
}
