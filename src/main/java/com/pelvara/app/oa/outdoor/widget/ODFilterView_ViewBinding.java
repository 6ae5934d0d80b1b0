/*
 * Binds ODFilterView in ButterKnife's style. The constructor finds each annotated view in the
 * inflated layout, casts it into the matching ODFilterView field and routes its clicks to the
 * click method of the same name. unbind undoes this once, nulling the fields and detaching the
 * listeners so the views stop calling the target.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;

public class ODFilterView_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null here means the binding has already been
   * released.
   */
  private ODFilterView target;

  /**
   * Each view field keeps a clickable view only so that unbind can remove its listener; mLabelView
   * has no click handler and therefore no such field.
   */
  private View viewPeopleText;

  private View viewTypeText;

  private View viewStartTimeText;

  private View viewEndTimeText;

  private View viewConfirmText;

  private View viewClearText;

  private View viewTranseLayout;

  @UiThread
  public ODFilterView_ViewBinding(ODFilterView target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the id is absent from the source, so
    // every bound id must exist in the layout ODFilterView inflates.
    view = Utils.findRequiredView(source, R.id.mPeopleText, "field 'mPeopleText' and method 'clickPeopleText'");
    target.mPeopleText = Utils.castView(view, R.id.mPeopleText, "field 'mPeopleText'", TextView.class);
    viewPeopleText = view;
    // DebouncingOnClickListener ignores clicks that follow a handled one in rapid succession, so a
    // quick double tap runs clickPeopleText once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPeopleText();
      }
    });
    view = Utils.findRequiredView(source, R.id.mTypeText, "field 'mTypeText' and method 'clickTypeText'");
    target.mTypeText = Utils.castView(view, R.id.mTypeText, "field 'mTypeText'", TextView.class);
    viewTypeText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTypeText();
      }
    });
    view = Utils.findRequiredView(source, R.id.mStartTimeText, "field 'mStartTimeText' and method 'clickStartTimeText'");
    target.mStartTimeText = Utils.castView(view, R.id.mStartTimeText, "field 'mStartTimeText'", TextView.class);
    viewStartTimeText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickStartTimeText();
      }
    });
    view = Utils.findRequiredView(source, R.id.mEndTimeText, "field 'mEndTimeText' and method 'clickEndTimeText'");
    target.mEndTimeText = Utils.castView(view, R.id.mEndTimeText, "field 'mEndTimeText'", TextView.class);
    viewEndTimeText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEndTimeText();
      }
    });
    // Bound without a listener, because ODFilterView only reads this view and registers its own
    // data-change listener on it.
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.mLabelView, "field 'mLabelView'", LabelView.class);
    view = Utils.findRequiredView(source, R.id.mConfirmText, "field 'mConfirmText' and method 'clickConfirmText'");
    target.mConfirmText = Utils.castView(view, R.id.mConfirmText, "field 'mConfirmText'", TextView.class);
    viewConfirmText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickConfirmText();
      }
    });
    view = Utils.findRequiredView(source, R.id.mClearText, "field 'mClearText' and method 'clickClearText'");
    target.mClearText = Utils.castView(view, R.id.mClearText, "field 'mClearText'", TextView.class);
    viewClearText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickClearText();
      }
    });
    // Taps on this surrounding layout call clickTranseLayout, which hides the panel without
    // confirming.
    view = Utils.findRequiredView(source, R.id.filter_transe_layout, "field 'mFileterTranseLayout' and method 'clickTranseLayout'");
    target.mFileterTranseLayout = Utils.castView(view, R.id.filter_transe_layout, "field 'mFileterTranseLayout'", LinearLayout.class);
    viewTranseLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTranseLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ODFilterView target = this.target;
    // A second unbind throws instead of doing nothing, because target is set to null right after
    // this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, a click method that reads them would fail on null, which is
    // why every listener is detached next.
    target.mPeopleText = null;
    target.mTypeText = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mLabelView = null;
    target.mConfirmText = null;
    target.mClearText = null;
    target.mFileterTranseLayout = null;

    viewPeopleText.setOnClickListener(null);
    viewPeopleText = null;
    viewTypeText.setOnClickListener(null);
    viewTypeText = null;
    viewStartTimeText.setOnClickListener(null);
    viewStartTimeText = null;
    viewEndTimeText.setOnClickListener(null);
    viewEndTimeText = null;
    viewConfirmText.setOnClickListener(null);
    viewConfirmText = null;
    viewClearText.setOnClickListener(null);
    viewClearText = null;
    viewTranseLayout.setOnClickListener(null);
    viewTranseLayout = null;
  }
}
