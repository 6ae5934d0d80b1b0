/*
 * Wires nine views of a ViewEmailActivity's layout to that activity's single onClick method, and
 * undoes the wiring later. The constructor looks up each view by resource id inside the given
 * source view, keeps a reference to it, and sets a debouncing click listener that forwards the
 * clicked view to target.onClick. Because all nine views share one handler, onClick must tell them
 * apart by the clicked view. unbind must be called at most once: it detaches every listener and
 * drops all references, so the binding can't keep the activity alive.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class ViewEmailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and unbind uses a null value here to detect a second
   * call.
   */
  private ViewEmailActivity target;

  /**
   * Each View field keeps its bound view only so unbind can remove the listener; unbind sets all
   * of them to null.
   */
  private View starView;

  private View replyView;

  private View trashView;

  private View moreView;

  private View foldHeaderView;

  private View unfoldHeaderView;

  private View bccView;

  private View ccView;

  private View toView;

  @UiThread
  public ViewEmailActivity_ViewBinding(ViewEmailActivity target, View source) {
    this.target = target;

    // One local variable is reused for each of the nine views in turn.
    View view;
    // findRequiredView throws if the id is missing from source; the description string only goes
    // into that error message.
    starView = Utils.findRequiredView(source, R.id.mail_star, "method 'onClick'");
    view = starView;
    // ButterKnife's DebouncingOnClickListener drops a repeat click that arrives before the
    // previous one has finished dispatching, so fast double taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    replyView = Utils.findRequiredView(source, R.id.mail_reply_or_transmit, "method 'onClick'");
    view = replyView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    trashView = Utils.findRequiredView(source, R.id.mail_trash, "method 'onClick'");
    view = trashView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    moreView = Utils.findRequiredView(source, R.id.mail_more, "method 'onClick'");
    view = moreView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    foldHeaderView = Utils.findRequiredView(source, R.id.tv_mail_fold_header, "method 'onClick'");
    view = foldHeaderView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    unfoldHeaderView = Utils.findRequiredView(source, R.id.tv_mail_unfold_header, "method 'onClick'");
    view = unfoldHeaderView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    bccView = Utils.findRequiredView(source, R.id.view_all_bcc, "method 'onClick'");
    view = bccView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    ccView = Utils.findRequiredView(source, R.id.view_all_cc, "method 'onClick'");
    view = ccView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    // toView is the last of the nine bindings; unbind releases them in the same order.
    toView = Utils.findRequiredView(source, R.id.view_all_to, "method 'onClick'");
    view = toView;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind fails here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener removes the anonymous class's reference to the activity from the view.
    starView.setOnClickListener(null);
    starView = null;
    replyView.setOnClickListener(null);
    replyView = null;
    trashView.setOnClickListener(null);
    trashView = null;
    moreView.setOnClickListener(null);
    moreView = null;
    foldHeaderView.setOnClickListener(null);
    foldHeaderView = null;
    unfoldHeaderView.setOnClickListener(null);
    unfoldHeaderView = null;
    bccView.setOnClickListener(null);
    bccView = null;
    ccView.setOnClickListener(null);
    ccView = null;
    toView.setOnClickListener(null);
    toView = null;
  }
}
