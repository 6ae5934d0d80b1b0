/*
 * Binds DashBoardActivity's view fields to the views of a layout, wires four clickable areas to
 * its handler methods, and releases all of them again in unbind. The constructor looks up each
 * view by resource id in source and casts it to the field's type. A missing view or a wrong type
 * makes ButterKnife's Utils throw, and the quoted description goes into the message. The four
 * click targets are also held in this object's own fields, so unbind can detach their listeners
 * after nulling every field on the target. unbind may be called once only; a second call throws.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.DashBoard;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.widget.chart.CrmBarChart;

/**
 * Holds the activity only between construction and unbind. A null target means the bindings have
 * already been cleared.
 */
public class DashBoardActivity_ViewBinding implements Unbinder {
  private DashBoardActivity target;

  /**
   * Kept here as well as on the activity, because unbind must still reach this view to remove its
   * click listener after the activity field is nulled.
   */
  private View viewLayoutChart;

  /**
   * Held for the same reason: unbind removes its click listener after clearing the activity's
   * field.
   */
  private View viewLayoutSelectDashboard;

  /**
   * Held so unbind can detach its click listener once the target field is cleared.
   */
  private View viewLayoutSelectFunnel;

  /**
   * Held so unbind can detach its click listener once the target field is cleared.
   */
  private View viewLayoutSelectTrend;

  /**
   * Must run on the UI thread, and source must contain every required id, otherwise construction
   * fails partway.
   */
  @UiThread
  public DashBoardActivity_ViewBinding(final DashBoardActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    // Finds and casts in one call; the quoted string only names the field in the failure message.
    target.mAvatarRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_avatar, "field 'mAvatarRecyclerView'", RecyclerView.class);
    target.mTvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'mTvContactName'", TextView.class);
    // Bound without a type, so the field receives a plain View.
    target.layoutSelectScope = Utils.findRequiredView(source, R.id.layout_select_scope, "field 'layoutSelectScope'");
    target.layoutSelectSalesTime = Utils.findRequiredView(source, R.id.layout_select_sales_time, "field 'layoutSelectSalesTime'");
    target.tvSalesInfoTime = Utils.findRequiredViewAsType(source, R.id.tv_select_sales_time, "field 'tvSalesInfoTime'", TextView.class);
    target.layoutCreateCustomer = Utils.findRequiredView(source, R.id.layout_create_customer_count, "field 'layoutCreateCustomer'");
    target.layoutCreateContact = Utils.findRequiredView(source, R.id.layout_create_contact_count, "field 'layoutCreateContact'");
    target.layoutOutside = Utils.findRequiredView(source, R.id.layout_outside_count, "field 'layoutOutside'");
    target.layoutApproval = Utils.findRequiredView(source, R.id.layout_approval_count, "field 'layoutApproval'");
    target.layoutCreateContract = Utils.findRequiredView(source, R.id.layout_create_contract_count, "field 'layoutCreateContract'");
    target.layoutCreateOpportunity = Utils.findRequiredView(source, R.id.layout_create_opportunity, "field 'layoutCreateOpportunity'");
    target.tvCreateCustomer = Utils.findRequiredViewAsType(source, R.id.tv_create_customer_count, "field 'tvCreateCustomer'", TextView.class);
    target.tvCreateContact = Utils.findRequiredViewAsType(source, R.id.tv_create_contact_count, "field 'tvCreateContact'", TextView.class);
    target.tvOutSide = Utils.findRequiredViewAsType(source, R.id.tv_outside_count, "field 'tvOutSide'", TextView.class);
    target.tvApproval = Utils.findRequiredViewAsType(source, R.id.tv_approval_count, "field 'tvApproval'", TextView.class);
    target.tvCreateContract = Utils.findRequiredViewAsType(source, R.id.tv_create_contract_count, "field 'tvCreateContract'", TextView.class);
    target.tvCreateOpportunity = Utils.findRequiredViewAsType(source, R.id.tv_create_opportunity_count, "field 'tvCreateOpportunity'", TextView.class);
    // Custom view types are checked by the same cast, so the layout must declare exactly these
    // classes or a subclass.
    target.dashboard_crmplatform_dashboard = Utils.findRequiredViewAsType(source, R.id.dashboard_crmplatform_dashboard, "field 'dashboard_crmplatform_dashboard'", DashBoard.class);
    target.lineralayout_dashboard_suggest = Utils.findRequiredViewAsType(source, R.id.Lineralayout_dashboard_suggest, "field 'lineralayout_dashboard_suggest'", LinearLayout.class);
    target.contract_platform_contract = Utils.findRequiredViewAsType(source, R.id.contract_platform_contract, "field 'contract_platform_contract'", CrmBarChart.class);
    // Looked up once and used twice, as the target field and as the click source. The description
    // names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.layout_chart, "field 'layout_chart' and method 'layout_chart_onClick'");
    target.layout_chart = Utils.castView(view, R.id.layout_chart, "field 'layout_chart'", LinearLayout.class);
    viewLayoutChart = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the previous click's
    // re-enable has run on the main thread, then forwards to the activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is a final parameter so that the anonymous listener can call into the activity.
        target.layout_chart_onClick();
      }
    });
    // The remaining text and layout fields are bound the same way, without listeners.
    target.textview_dashboard_aims = Utils.findRequiredViewAsType(source, R.id.textview_dashboard_aims, "field 'textview_dashboard_aims'", TextView.class);
    target.textview_dashboard_contract = Utils.findRequiredViewAsType(source, R.id.textview_dashboard_contract, "field 'textview_dashboard_contract'", TextView.class);
    target.textview_dashboard_back = Utils.findRequiredViewAsType(source, R.id.textview_dashboard_back, "field 'textview_dashboard_back'", TextView.class);
    target.textview_dashboard_datechoose = Utils.findRequiredViewAsType(source, R.id.textview_dashboard_datechoose, "field 'textview_dashboard_datechoose'", TextView.class);
    target.textview_dashboard_aimsstatu = Utils.findRequiredViewAsType(source, R.id.textview_dashboard_aimsstatu, "field 'textview_dashboard_aimsstatu'", TextView.class);
    target.textview_trend_contractmoney = Utils.findRequiredViewAsType(source, R.id.textview_trend_contractmoney, "field 'textview_trend_contractmoney'", TextView.class);
    target.textview_trend_backmoney = Utils.findRequiredViewAsType(source, R.id.textview_trend_backmoney, "field 'textview_trend_backmoney'", TextView.class);
    target.textview_trend_datechoose = Utils.findRequiredViewAsType(source, R.id.textview_trend_datechoose, "field 'textview_trend_datechoose'", TextView.class);
    target.textview_dashboard_aimsicon = Utils.findRequiredViewAsType(source, R.id.textview_dashboard_aimsicon, "field 'textview_dashboard_aimsicon'", TextView.class);
    target.textview_funnel_nodata = Utils.findRequiredViewAsType(source, R.id.textview_funnel_nodata, "field 'textview_funnel_nodata'", TextView.class);
    target.textview_trend_nodata = Utils.findRequiredViewAsType(source, R.id.textview_trend_nodata, "field 'textview_trend_nodata'", TextView.class);
    // FunnelView is bound through the typed lookup, so a plain layout with this id fails the cast.
    target.layout_funnel = Utils.findRequiredViewAsType(source, R.id.layout_funnel, "field 'layout_funnel'", FunnelView.class);
    target.lineraLayout_funnel_lw = Utils.findRequiredViewAsType(source, R.id.lineraLayout_funnel_lw, "field 'lineraLayout_funnel_lw'", LinearLayout.class);
    target.textview_funnel_wincount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_wincount, "field 'textview_funnel_wincount'", TextView.class);
    target.textview_funnel_lostcount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_lostcount, "field 'textview_funnel_lostcount'", TextView.class);
    target.textview_funnel_name = Utils.findRequiredViewAsType(source, R.id.textview_funnel_name, "field 'textview_funnel_name'", TextView.class);
    target.textview_funnel_percentage = Utils.findRequiredViewAsType(source, R.id.textview_funnel_percentage, "field 'textview_funnel_percentage'", TextView.class);
    target.textview_funnel_countnumber = Utils.findRequiredViewAsType(source, R.id.textview_funnel_countnumber, "field 'textview_funnel_countnumber'", TextView.class);
    target.textview_funnel_stageAmount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_stageAmount, "field 'textview_funnel_stageAmount'", TextView.class);
    target.textview_funnel_datechoose = Utils.findRequiredViewAsType(source, R.id.textview_funnel_datechoose, "field 'textview_funnel_datechoose'", TextView.class);
    // Second clickable area, bound the same way as layout_chart.
    view = Utils.findRequiredView(source, R.id.layout_select_dashboard, "field 'layout_select_dashboard' and method 'layout_select_dashboard_click'");
    target.layout_select_dashboard = Utils.castView(view, R.id.layout_select_dashboard, "field 'layout_select_dashboard'", RelativeLayout.class);
    viewLayoutSelectDashboard = view;
    // Each area gets its own listener instance, so each forwards to a different activity method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layout_select_dashboard_click();
      }
    });
    // Third clickable area, bound the same way.
    view = Utils.findRequiredView(source, R.id.layout_select_funnel, "field 'layout_select_funnel' and method 'layout_select_funnel_click'");
    target.layout_select_funnel = Utils.castView(view, R.id.layout_select_funnel, "field 'layout_select_funnel'", RelativeLayout.class);
    viewLayoutSelectFunnel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layout_select_funnel_click();
      }
    });
    // Fourth clickable area, bound the same way.
    view = Utils.findRequiredView(source, R.id.layout_select_trend, "field 'layout_select_trend' and method 'layout_select_trend_click'");
    target.layout_select_trend = Utils.castView(view, R.id.layout_select_trend, "field 'layout_select_trend'", RelativeLayout.class);
    viewLayoutSelectTrend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layout_select_trend_click();
      }
    });
  }

  /**
   * Clears the activity's fields first, then the listeners on the four retained views. Call it
   * once, after the views are no longer needed.
   */
  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets this.target be cleared before the activity's fields are nulled through it.
    DashBoardActivity target = this.target;
    // A second unbind finds target already null and fails here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the old layout's views, so they can be
    // released.
    target.mAvatarRecyclerView = null;
    target.mTvContactName = null;
    target.layoutSelectScope = null;
    target.layoutSelectSalesTime = null;
    target.tvSalesInfoTime = null;
    target.layoutCreateCustomer = null;
    target.layoutCreateContact = null;
    target.layoutOutside = null;
    target.layoutApproval = null;
    target.layoutCreateContract = null;
    target.layoutCreateOpportunity = null;
    target.tvCreateCustomer = null;
    target.tvCreateContact = null;
    target.tvOutSide = null;
    target.tvApproval = null;
    target.tvCreateContract = null;
    target.tvCreateOpportunity = null;
    target.dashboard_crmplatform_dashboard = null;
    target.lineralayout_dashboard_suggest = null;
    target.contract_platform_contract = null;
    target.layout_chart = null;
    target.textview_dashboard_aims = null;
    target.textview_dashboard_contract = null;
    target.textview_dashboard_back = null;
    target.textview_dashboard_datechoose = null;
    target.textview_dashboard_aimsstatu = null;
    target.textview_trend_contractmoney = null;
    target.textview_trend_backmoney = null;
    target.textview_trend_datechoose = null;
    target.textview_dashboard_aimsicon = null;
    target.textview_funnel_nodata = null;
    target.textview_trend_nodata = null;
    target.layout_funnel = null;
    target.lineraLayout_funnel_lw = null;
    target.textview_funnel_wincount = null;
    target.textview_funnel_lostcount = null;
    target.textview_funnel_name = null;
    target.textview_funnel_percentage = null;
    target.textview_funnel_countnumber = null;
    target.textview_funnel_stageAmount = null;
    target.textview_funnel_datechoose = null;
    target.layout_select_dashboard = null;
    target.layout_select_funnel = null;
    target.layout_select_trend = null;

    // Listeners are removed through the retained views because the activity fields are already
    // null. Otherwise these views would keep listeners that reference the activity.
    viewLayoutChart.setOnClickListener(null);
    viewLayoutChart = null;
    viewLayoutSelectDashboard.setOnClickListener(null);
    viewLayoutSelectDashboard = null;
    viewLayoutSelectFunnel.setOnClickListener(null);
    viewLayoutSelectFunnel = null;
    viewLayoutSelectTrend.setOnClickListener(null);
    viewLayoutSelectTrend = null;
  }
}
