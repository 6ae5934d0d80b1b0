/*
 * Connects an OAActivity to the views of its layout: each field is looked up by id in the given
 * source view and cast to the expected type, and the five tab containers also get click listeners
 * that forward to target.onTabClick. The lookups use Butter Knife's required variants, so a
 * missing id or a wrong type fails in the constructor instead of leaving a null field. The
 * clickable views are kept here so unbind can detach their listeners after it clears every field
 * on the target; a second unbind throws.
 */
package com.pelvara.app.oa.work.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

/**
 * Holds the target until unbind, which uses a null target to detect a repeated call.
 */
public class OAActivity_ViewBinding implements Unbinder {
  private OAActivity target;

  /**
   * Kept only so unbind can remove the listener; the same view is also stored in
   * target.tab_chatlist.
   */
  private View tabChatlistView;

  private View tabOpportunityView;

  private View tabCrmView;

  private View tabDashboardView;

  private View tabMeInfoView;

  @UiThread
  public OAActivity_ViewBinding(final OAActivity target, View source) {
    this.target = target;

    View view;
    // Each description string appears in the error message if its lookup fails.
    target.tab_bars = Utils.findRequiredViewAsType(source, R.id.tab_bars, "field 'tab_bars'", ViewGroup.class);
    // Found once as a plain View so the same reference serves both the field and the listener.
    view = Utils.findRequiredView(source, R.id.chatlist_num_frame, "field 'tab_chatlist' and method 'onTabClick'");
    target.tab_chatlist = Utils.castView(view, R.id.chatlist_num_frame, "field 'tab_chatlist'", LinearLayout.class);
    tabChatlistView = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a quick double
    // tap calls onTabClick once. All five tabs share that handler, which receives the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_opportunity, "field 'tab_opportunity' and method 'onTabClick'");
    target.tab_opportunity = Utils.castView(view, R.id.tab_opportunity, "field 'tab_opportunity'", LinearLayout.class);
    tabOpportunityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_crm, "field 'tab_crm' and method 'onTabClick'");
    target.tab_crm = Utils.castView(view, R.id.tab_crm, "field 'tab_crm'", LinearLayout.class);
    tabCrmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_dashboard, "field 'tab_dashboard' and method 'onTabClick'");
    target.tab_dashboard = Utils.castView(view, R.id.tab_dashboard, "field 'tab_dashboard'", LinearLayout.class);
    tabDashboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_me_info, "field 'tab_me_info' and method 'onTabClick'");
    target.tab_me_info = Utils.castView(view, R.id.tab_me_info, "field 'tab_me_info'", LinearLayout.class);
    tabMeInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    // Labels and icons are bound without listeners.
    target.text_chat = Utils.findRequiredViewAsType(source, R.id.text_chat, "field 'text_chat'", TextView.class);
    target.text_opportunity = Utils.findRequiredViewAsType(source, R.id.text_opportunity, "field 'text_opportunity'", TextView.class);
    target.text_crm = Utils.findRequiredViewAsType(source, R.id.text_crm, "field 'text_crm'", TextView.class);
    target.text_dashboard = Utils.findRequiredViewAsType(source, R.id.text_dashboard, "field 'text_dashboard'", TextView.class);
    target.text_me_info = Utils.findRequiredViewAsType(source, R.id.text_me_info, "field 'text_me_info'", TextView.class);
    target.icon_chat = Utils.findRequiredViewAsType(source, R.id.icon_chat, "field 'icon_chat'", ImageView.class);
    target.icon_opportunity = Utils.findRequiredViewAsType(source, R.id.icon_opportunity, "field 'icon_opportunity'", ImageView.class);
    target.icon_crm = Utils.findRequiredViewAsType(source, R.id.icon_crm, "field 'icon_crm'", ImageView.class);
    target.icon_dashboard = Utils.findRequiredViewAsType(source, R.id.icon_dashboard, "field 'icon_dashboard'", ImageView.class);
    target.icon_me_info = Utils.findRequiredViewAsType(source, R.id.icon_me_info, "field 'icon_me_info'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OAActivity target = this.target;
    // The target is cleared first, so a repeated call fails here instead of touching fields that
    // are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab_bars = null;
    target.tab_chatlist = null;
    target.tab_opportunity = null;
    target.tab_crm = null;
    target.tab_dashboard = null;
    target.tab_me_info = null;
    target.text_chat = null;
    target.text_opportunity = null;
    target.text_crm = null;
    target.text_dashboard = null;
    target.text_me_info = null;
    target.icon_chat = null;
    target.icon_opportunity = null;
    target.icon_crm = null;
    target.icon_dashboard = null;
    target.icon_me_info = null;

    // Listeners are removed as well, since each one holds a reference to the target.
    tabChatlistView.setOnClickListener(null);
    tabChatlistView = null;
    tabOpportunityView.setOnClickListener(null);
    tabOpportunityView = null;
    tabCrmView.setOnClickListener(null);
    tabCrmView = null;
    tabDashboardView.setOnClickListener(null);
    tabDashboardView = null;
    tabMeInfoView.setOnClickListener(null);
    tabMeInfoView = null;
  }
}
