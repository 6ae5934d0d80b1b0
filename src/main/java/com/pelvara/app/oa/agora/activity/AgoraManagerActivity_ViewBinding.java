/*
 * Binds AgoraManagerActivity's views for ButterKnife: it fills the recycler, confirm text and
 * confirm bar fields and routes confirm-text clicks to ok(View), and unbind clears them again.
 */
package com.pelvara.app.oa.agora.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AgoraManagerActivity_ViewBinding implements Unbinder {
  private AgoraManagerActivity target;

  private View viewTvOk;

  @UiThread
  public AgoraManagerActivity_ViewBinding(final AgoraManagerActivity target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // tv_ok is both a field and a click target, so the view is found once, cast for the field and
    // kept in viewTvOk so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tv_ok' and method 'ok'");
    target.tv_ok = Utils.castView(view, R.id.tv_ok, "field 'tv_ok'", TextView.class);
    viewTvOk = view;
    // The debouncing listener ignores rapid repeat taps, so a quick double tap calls ok at most
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ok(v);
      }
    });
    target.ll_ok = Utils.findRequiredViewAsType(source, R.id.ll_ok, "field 'll_ok'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AgoraManagerActivity target = this.target;
    // A second unbind throws here because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.tv_ok = null;
    target.ll_ok = null;

    // Removing the listener drops the listener's reference to the activity along with the view
    // reference.
    viewTvOk.setOnClickListener(null);
    viewTvOk = null;
  }
}
