/*
 * Binds the activity's list and change card by id and routes clicks on the card to changeProgress
 * through a debouncing listener. unbind undoes all of it.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class OpportunityProgressActivity_ViewBinding implements Unbinder {
  private OpportunityProgressActivity target;

  private View cvChangeView;

  @UiThread
  public OpportunityProgressActivity_ViewBinding(final OpportunityProgressActivity target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cv_change, "field 'cvChange' and method 'changeProgress'");
    target.cvChange = Utils.castView(view, R.id.cv_change, "field 'cvChange'", CardView.class);
    // The card view is kept apart from the target field so unbind can still remove its click
    // listener after cvChange has been nulled.
    cvChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeProgress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpportunityProgressActivity target = this.target;
    // A second unbind throws because target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.cvChange = null;

    cvChangeView.setOnClickListener(null);
    cvChangeView = null;
  }
}
