/*
 * Finds the activity's five annotated views by id inside a given root view and stores them in its
 * fields; unbind sets those fields back to null.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectChatLocationActivity_ViewBinding implements Unbinder {
  private SelectChatLocationActivity target;

  @UiThread
  public SelectChatLocationActivity_ViewBinding(SelectChatLocationActivity target, View source) {
    this.target = target;

    target.mPoiListView = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mPoiListView'", RecyclerView.class);
    target.mChangeMapBtn = Utils.findRequiredViewAsType(source, R.id.change_btn, "field 'mChangeMapBtn'", ImageView.class);
    target.mLocateBtn = Utils.findRequiredViewAsType(source, R.id.locate_btn, "field 'mLocateBtn'", ImageView.class);
    target.mHelpBtn = Utils.findRequiredViewAsType(source, R.id.help_btn, "field 'mHelpBtn'", ImageView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChatLocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPoiListView = null;
    target.mChangeMapBtn = null;
    target.mLocateBtn = null;
    target.mHelpBtn = null;
    target.mSwipeRefreshView = null;
  }
}
