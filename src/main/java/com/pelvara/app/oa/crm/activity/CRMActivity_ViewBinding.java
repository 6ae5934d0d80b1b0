/*
 * Looks up the child views of one CRMActivity screen by resource id and stores them in the
 * activity's fields, then later releases them. The constructor resolves every id under the given
 * source view and assigns each result straight into the target. unbind() walks the same field list
 * and sets each one to null. The only state shared between the two is the target reference, so the
 * required order is one construction followed by at most one unbind.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Implements ButterKnife's Unbinder so whoever created the binding can drop the activity's view
 * references through the one unbind() call.
 */
public class CRMActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() sets it to null, and that null is what
   * makes a second unbind() throw.
   */
  private CRMActivity target;

  /**
   * Marked for the UI thread because it reads the view hierarchy and writes view fields that the
   * activity uses on that thread.
   */
  @UiThread
  public CRMActivity_ViewBinding(CRMActivity target, View source) {
    // Stored first so unbind() can reach the same activity. If a lookup below throws, the
    // constructor aborts and the caller never receives this object.
    this.target = target;

    // ButterKnife's findRequiredViewAsType finds the id under source and casts it, throwing
    // IllegalStateException when the view is missing or has the wrong type. The quoted text only
    // names the field in that error. A throw partway through leaves the earlier fields already
    // assigned on the target and the later ones untouched.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // findRequiredView does no cast and returns a plain View, so any widget type at this id is
    // accepted; only its absence fails.
    target.layoutHeader = Utils.findRequiredView(source, R.id.layout_header, "field 'layoutHeader'");
    target.mBtnMyCustomer = Utils.findRequiredViewAsType(source, R.id.btn_customer_my, "field 'mBtnMyCustomer'", TextView.class);
    target.mBtnContact = Utils.findRequiredViewAsType(source, R.id.btn_contact, "field 'mBtnContact'", TextView.class);
    target.mBtnTakecard = Utils.findRequiredViewAsType(source, R.id.btn_takecard, "field 'mBtnTakecard'", TextView.class);
    target.mBtnCustomerCheck = Utils.findRequiredViewAsType(source, R.id.btn_customer_check, "field 'mBtnCustomerCheck'", TextView.class);
    target.mBtnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'mBtnMore'", TextView.class);
    // The icon and the red circle are kept as plain View, so the layout may change their widget
    // class without breaking this lookup.
    target.mIvNewIcon = Utils.findRequiredView(source, R.id.iv_new_icon, "field 'mIvNewIcon'");
    target.mIvRedCircleInMore = Utils.findRequiredView(source, R.id.iv_more_red, "field 'mIvRedCircleInMore'");
    target.layoutSelectScope = Utils.findRequiredView(source, R.id.layout_select_scope, "field 'layoutSelectScope'");
    // The ids bound from here on include several RecyclerViews, and each must actually be a
    // RecyclerView in the inflated layout or the cast check fails.
    target.mAvatarRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_avatar, "field 'mAvatarRecyclerView'", RecyclerView.class);
    target.mTvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'mTvContactName'", TextView.class);
    // The four count blocks each get two lookups: a container here and a TextView further down,
    // matched by the same id stem ("_count").
    target.layoutCustomerUnapproved = Utils.findRequiredView(source, R.id.layout_customer_unapproved_count, "field 'layoutCustomerUnapproved'");
    target.layoutCustomerRetention = Utils.findRequiredView(source, R.id.layout_customer_retention_count, "field 'layoutCustomerRetention'");
    target.layoutCustomerApproved = Utils.findRequiredView(source, R.id.layout_customer_approved_count, "field 'layoutCustomerApproved'");
    target.layoutCustomerFollowed = Utils.findRequiredView(source, R.id.layout_customer_follow_count, "field 'layoutCustomerFollowed'");
    target.tvCustomerUnapproved = Utils.findRequiredViewAsType(source, R.id.tv_customer_unapproved_count, "field 'tvCustomerUnapproved'", TextView.class);
    target.tvCustomerRetention = Utils.findRequiredViewAsType(source, R.id.tv_customer_retention_count, "field 'tvCustomerRetention'", TextView.class);
    target.tvCustomerApproved = Utils.findRequiredViewAsType(source, R.id.tv_customer_approved_count, "field 'tvCustomerApproved'", TextView.class);
    target.tvCustomerFollowed = Utils.findRequiredViewAsType(source, R.id.tv_customer_follow_count, "field 'tvCustomerFollowed'", TextView.class);
    target.layoutCustomerInsight = Utils.findRequiredView(source, R.id.layout_customer_insight, "field 'layoutCustomerInsight'");
    // The four insight stages are bound as four containers and then four TextViews, paired by the
    // trailing number 1 to 4.
    target.layoutCustomerInsightStage1 = Utils.findRequiredView(source, R.id.layout_customer_insight_stage1, "field 'layoutCustomerInsightStage1'");
    target.layoutCustomerInsightStage2 = Utils.findRequiredView(source, R.id.layout_customer_insight_stage2, "field 'layoutCustomerInsightStage2'");
    target.layoutCustomerInsightStage3 = Utils.findRequiredView(source, R.id.layout_customer_insight_stage3, "field 'layoutCustomerInsightStage3'");
    target.layoutCustomerInsightStage4 = Utils.findRequiredView(source, R.id.layout_customer_insight_stage4, "field 'layoutCustomerInsightStage4'");
    target.tvCustomerInsightStage1 = Utils.findRequiredViewAsType(source, R.id.tv_customer_insight_stage1, "field 'tvCustomerInsightStage1'", TextView.class);
    target.tvCustomerInsightStage2 = Utils.findRequiredViewAsType(source, R.id.tv_customer_insight_stage2, "field 'tvCustomerInsightStage2'", TextView.class);
    target.tvCustomerInsightStage3 = Utils.findRequiredViewAsType(source, R.id.tv_customer_insight_stage3, "field 'tvCustomerInsightStage3'", TextView.class);
    target.tvCustomerInsightStage4 = Utils.findRequiredViewAsType(source, R.id.tv_customer_insight_stage4, "field 'tvCustomerInsightStage4'", TextView.class);
    // tvKnowTourc is bound like every other TextView; the lookup depends only on
    // R.id.tv_know_tourc existing and being a TextView.
    target.tvKnowTourc = Utils.findRequiredViewAsType(source, R.id.tv_know_tourc, "field 'tvKnowTourc'", TextView.class);
    target.layoutFocusCustomer = Utils.findRequiredView(source, R.id.layout_focus_customer, "field 'layoutFocusCustomer'");
    // From here each list section binds the same three views: a RecyclerView, an "empty" TextView
    // and a "more" TextView, with ids sharing one stem.
    target.mFocusCustomerRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_focus_customer, "field 'mFocusCustomerRecyclerView'", RecyclerView.class);
    target.tvFocusCustomerEmpty = Utils.findRequiredViewAsType(source, R.id.tv_focus_customer_empty, "field 'tvFocusCustomerEmpty'", TextView.class);
    target.tvFocusCustomerMore = Utils.findRequiredViewAsType(source, R.id.tv_focus_customer_more, "field 'tvFocusCustomerMore'", TextView.class);
    target.layoutClue = Utils.findRequiredView(source, R.id.layout_clue, "field 'layoutClue'");
    target.mClueRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_clue, "field 'mClueRecyclerView'", RecyclerView.class);
    target.tvClueEmpty = Utils.findRequiredViewAsType(source, R.id.tv_clue_empty, "field 'tvClueEmpty'", TextView.class);
    target.tvClueMore = Utils.findRequiredViewAsType(source, R.id.tv_clue_more, "field 'tvClueMore'", TextView.class);
    target.mFollowRecordRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_follow_record, "field 'mFollowRecordRecyclerView'", RecyclerView.class);
    target.tvFollowRecordEmpty = Utils.findRequiredViewAsType(source, R.id.tv_follow_record_empty, "field 'tvFollowRecordEmpty'", TextView.class);
    target.tvFollowRecordMore = Utils.findRequiredViewAsType(source, R.id.tv_follow_record_more, "field 'tvFollowRecordMore'", TextView.class);
    // The two time selectors (here and the unfollowed-customer one below) add a container and a
    // TextView ahead of their section's three views.
    target.layoutSelectContractPlanTime = Utils.findRequiredView(source, R.id.layout_select_contract_plan_time, "field 'layoutSelectContractPlanTime'");
    target.tvContractPlanTime = Utils.findRequiredViewAsType(source, R.id.tv_select_contract_plan_time, "field 'tvContractPlanTime'", TextView.class);
    target.mContractPlanRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_contract_plan, "field 'mContractPlanRecyclerView'", RecyclerView.class);
    target.tvContractPlanEmpty = Utils.findRequiredViewAsType(source, R.id.tv_contract_plan_empty, "field 'tvContractPlanEmpty'", TextView.class);
    target.tvContractPlanMore = Utils.findRequiredViewAsType(source, R.id.tv_contract_plan_more, "field 'tvContractPlanMore'", TextView.class);
    target.mFallCommentRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_fall_comment_customer, "field 'mFallCommentRecyclerView'", RecyclerView.class);
    target.tvFallCommentEmpty = Utils.findRequiredViewAsType(source, R.id.tv_fall_comment_customer_empty, "field 'tvFallCommentEmpty'", TextView.class);
    target.tvFallCommentMore = Utils.findRequiredViewAsType(source, R.id.tv_fall_comment_customer_more, "field 'tvFallCommentMore'", TextView.class);
    target.mFallDealRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_fall_deal_customer, "field 'mFallDealRecyclerView'", RecyclerView.class);
    target.tvFallDealEmpty = Utils.findRequiredViewAsType(source, R.id.tv_fall_deal_customer_empty, "field 'tvFallDealEmpty'", TextView.class);
    target.tvFallDealMore = Utils.findRequiredViewAsType(source, R.id.tv_fall_deal_customer_more, "field 'tvFallDealMore'", TextView.class);
    target.layoutSelectUnfollowCustomerTime = Utils.findRequiredView(source, R.id.layout_select_unfollowed_customer_time, "field 'layoutSelectUnfollowCustomerTime'");
    target.tvUnFollowCustomerTime = Utils.findRequiredViewAsType(source, R.id.tv_select_unfollowed_customer_time, "field 'tvUnFollowCustomerTime'", TextView.class);
    target.mUnFollowCustomerRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_unfollowed_customer, "field 'mUnFollowCustomerRecyclerView'", RecyclerView.class);
    target.tvUnFollowCustomerEmpty = Utils.findRequiredViewAsType(source, R.id.tv_unfollowed_customer_empty, "field 'tvUnFollowCustomerEmpty'", TextView.class);
    target.tvUnFollowCustomerMore = Utils.findRequiredViewAsType(source, R.id.tv_unfollowed_customer_more, "field 'tvUnFollowCustomerMore'", TextView.class);
    // The final lookup casts to the design support library's FloatingActionButton, so a plain
    // button at R.id.fab would fail the cast check.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local so the field can be cleared before the activity's fields are nulled.
    CRMActivity target = this.target;
    // A second unbind() finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so the binding holds no activity reference and a later call
    // hits the check above.
    this.target = null;

    // Each reset drops the activity's reference to a view. After unbind, code in the activity that
    // reads these fields gets null.
    target.mToolbar = null;
    target.layoutHeader = null;
    target.mBtnMyCustomer = null;
    target.mBtnContact = null;
    target.mBtnTakecard = null;
    target.mBtnCustomerCheck = null;
    target.mBtnMore = null;
    target.mIvNewIcon = null;
    target.mIvRedCircleInMore = null;
    target.layoutSelectScope = null;
    target.mAvatarRecyclerView = null;
    target.mTvContactName = null;
    target.layoutCustomerUnapproved = null;
    target.layoutCustomerRetention = null;
    target.layoutCustomerApproved = null;
    target.layoutCustomerFollowed = null;
    target.tvCustomerUnapproved = null;
    target.tvCustomerRetention = null;
    target.tvCustomerApproved = null;
    target.tvCustomerFollowed = null;
    target.layoutCustomerInsight = null;
    target.layoutCustomerInsightStage1 = null;
    target.layoutCustomerInsightStage2 = null;
    target.layoutCustomerInsightStage3 = null;
    target.layoutCustomerInsightStage4 = null;
    target.tvCustomerInsightStage1 = null;
    target.tvCustomerInsightStage2 = null;
    target.tvCustomerInsightStage3 = null;
    target.tvCustomerInsightStage4 = null;
    target.tvKnowTourc = null;
    target.layoutFocusCustomer = null;
    target.mFocusCustomerRecyclerView = null;
    target.tvFocusCustomerEmpty = null;
    target.tvFocusCustomerMore = null;
    target.layoutClue = null;
    target.mClueRecyclerView = null;
    target.tvClueEmpty = null;
    target.tvClueMore = null;
    target.mFollowRecordRecyclerView = null;
    target.tvFollowRecordEmpty = null;
    target.tvFollowRecordMore = null;
    target.layoutSelectContractPlanTime = null;
    target.tvContractPlanTime = null;
    target.mContractPlanRecyclerView = null;
    target.tvContractPlanEmpty = null;
    target.tvContractPlanMore = null;
    target.mFallCommentRecyclerView = null;
    target.tvFallCommentEmpty = null;
    target.tvFallCommentMore = null;
    target.mFallDealRecyclerView = null;
    target.tvFallDealEmpty = null;
    target.tvFallDealMore = null;
    target.layoutSelectUnfollowCustomerTime = null;
    target.tvUnFollowCustomerTime = null;
    target.mUnFollowCustomerRecyclerView = null;
    target.tvUnFollowCustomerEmpty = null;
    target.tvUnFollowCustomerMore = null;
    // The reset list mirrors the constructor's assignments one for one. A field bound above but
    // missing here keeps its view after unbind.
    target.fab = null;
  }
}
