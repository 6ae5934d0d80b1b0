/*
 * Binds an AgoraSelectContactActivity to its layout: the constructor finds the two count text
 * views, the guest and audience lists and the confirm text view inside source, assigns them to the
 * activity, and sends confirm taps to its ok method through a debouncing listener. unbind reverses
 * this once, nulling the fields and detaching that listener.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AgoraSelectContactActivity_ViewBinding implements Unbinder {
  private AgoraSelectContactActivity target;

  /**
   * Kept so unbind can still remove the confirm listener after the activity's tv_ok field has been
   * nulled.
   */
  private View okView;

  @UiThread
  public AgoraSelectContactActivity_ViewBinding(final AgoraSelectContactActivity target,
      View source) {
    this.target = target;

    View view;
    target.tv_guest_number = Utils.findRequiredViewAsType(source, R.id.tv_guest_number, "field 'tv_guest_number'", TextView.class);
    target.tv_audience_number = Utils.findRequiredViewAsType(source, R.id.tv_audience_number, "field 'tv_audience_number'", TextView.class);
    target.rv_guest = Utils.findRequiredViewAsType(source, R.id.rv_guest, "field 'rv_guest'", RecyclerView.class);
    target.rv_audience = Utils.findRequiredViewAsType(source, R.id.rv_audience, "field 'rv_audience'", RecyclerView.class);
    // A missing id throws with this description, which names both the field and the ok handler it
    // feeds.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'ok'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraSelectContactActivity target = this.target;
    // A second unbind throws here rather than running again on an already cleared activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_guest_number = null;
    target.tv_audience_number = null;
    target.rv_guest = null;
    target.rv_audience = null;
    target.tv_ok = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
