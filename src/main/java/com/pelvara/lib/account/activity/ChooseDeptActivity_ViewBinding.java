/*
 * Connects ChooseDeptActivity's department list to its field and passes item clicks to onItemClick
 * with only the position. unbind clears the field and the listener, and it may run only once.
 */
package com.pelvara.lib.account.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.lib.account.R;

public class ChooseDeptActivity_ViewBinding implements Unbinder {
  private ChooseDeptActivity target;

  /**
   * Kept so unbind can remove the click listener from the same view.
   */
  private View deptListView;

  @UiThread
  public ChooseDeptActivity_ViewBinding(final ChooseDeptActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, and the error message names both the
    // field and the method.
    view = Utils.findRequiredView(source, R.id.listview_deptname, "field 'listview_deptname' and method 'onItemClick'");
    target.listview_deptname = Utils.castView(view, R.id.listview_deptname, "field 'listview_deptname'", ListView.class);
    deptListView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseDeptActivity target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview_deptname = null;

    ((AdapterView<?>) deptListView).setOnItemClickListener(null);
    deptListView = null;
  }
}
