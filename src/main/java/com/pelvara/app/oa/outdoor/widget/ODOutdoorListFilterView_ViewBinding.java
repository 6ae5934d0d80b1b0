/*
 * Fills the filter popup's seven view fields by looking up their ids in the content view, and
 * clears them again on unbind. ButterKnife.bind(this, contentView) in ODOutdoorListFilterView
 * creates this class with the popup as target. After unbind the popup's fields are null, and a
 * second unbind throws.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;

public class ODOutdoorListFilterView_ViewBinding implements Unbinder {
  private ODOutdoorListFilterView target;

  /**
   * findRequiredViewAsType throws, naming the field in its message, when an id is missing from the
   * layout or its view has the wrong type.
   */
  @UiThread
  public ODOutdoorListFilterView_ViewBinding(ODOutdoorListFilterView target, View source) {
    this.target = target;

    target.mPeopleText = Utils.findRequiredViewAsType(source, R.id.mPeopleText, "field 'mPeopleText'", TextView.class);
    target.mTypeText = Utils.findRequiredViewAsType(source, R.id.mTypeText, "field 'mTypeText'", TextView.class);
    target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.mStartTimeText, "field 'mStartTimeText'", TextView.class);
    target.mEndTimeText = Utils.findRequiredViewAsType(source, R.id.mEndTimeText, "field 'mEndTimeText'", TextView.class);
    target.mLabelView = Utils.findRequiredViewAsType(source, R.id.mLabelView, "field 'mLabelView'", LabelView.class);
    target.mConfirmText = Utils.findRequiredViewAsType(source, R.id.mConfirmText, "field 'mConfirmText'", TextView.class);
    target.mClearText = Utils.findRequiredViewAsType(source, R.id.mClearText, "field 'mClearText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and then nulls target before clearing the fields, so a repeated call hits the null
    // check and throws instead of clearing twice.
    ODOutdoorListFilterView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPeopleText = null;
    target.mTypeText = null;
    target.mStartTimeText = null;
    target.mEndTimeText = null;
    target.mLabelView = null;
    target.mConfirmText = null;
    target.mClearText = null;
  }
}
