/*
 * Connects each field of OpportunityProgressActivity.ViewHolder to its view in the row layout by
 * id, and releases those references again. Every lookup is required and checked against the
 * field's type. A row layout that lacks one of the ids, or holds the wrong view type there, fails
 * at construction with the quoted field name in the message.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class OpportunityProgressActivity$ViewHolder_ViewBinding implements Unbinder {
  private OpportunityProgressActivity.ViewHolder target;

  @UiThread
  public OpportunityProgressActivity$ViewHolder_ViewBinding(OpportunityProgressActivity.ViewHolder target,
      View source) {
    // Kept so that unbind later nulls the fields of this same holder.
    this.target = target;

    target.cardview = Utils.findRequiredViewAsType(source, R.id.cardview, "field 'cardview'", CardView.class);
    target.ivTriangle = Utils.findRequiredViewAsType(source, R.id.iv_triangle, "field 'ivTriangle'", ImageView.class);
    target.ivLine = Utils.findRequiredViewAsType(source, R.id.iv_line, "field 'ivLine'", ImageView.class);
    target.tvStageName = Utils.findRequiredViewAsType(source, R.id.tv_stageName, "field 'tvStageName'", TextView.class);
    target.tvPercentage = Utils.findRequiredViewAsType(source, R.id.tv_percentage, "field 'tvPercentage'", TextView.class);
    target.tvPercentageInfo = Utils.findRequiredViewAsType(source, R.id.tv_percentage_info, "field 'tvPercentageInfo'", TextView.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ImageView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.progressNum = Utils.findRequiredViewAsType(source, R.id.progressNum, "field 'progressNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityProgressActivity.ViewHolder target = this.target;
    // Unbinding works only once: the target is read and then cleared before the fields, so a
    // second call throws IllegalStateException instead of touching a holder that has already been
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardview = null;
    target.ivTriangle = null;
    target.ivLine = null;
    target.tvStageName = null;
    target.tvPercentage = null;
    target.tvPercentageInfo = null;
    target.ivProgress = null;
    target.tvProgress = null;
    target.progressNum = null;
  }
}
