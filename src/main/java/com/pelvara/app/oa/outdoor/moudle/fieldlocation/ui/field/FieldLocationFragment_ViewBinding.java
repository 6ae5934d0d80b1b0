/*
 * Connects FieldLocationFragment's annotated fields and click handlers to the inflated layout. The
 * constructor finds each view by id, casts it to the field's type and stores it on the target. The
 * start button and the wave view also get debounced click listeners that call clickTurnButton and
 * clickWaveView. unbind undoes this by clearing the fields and removing the two listeners.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.LocationWaveView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class FieldLocationFragment_ViewBinding implements Unbinder {
  private FieldLocationFragment target;

  /**
   * The two clickable views are kept so that unbind can detach their listeners after the target's
   * fields are cleared.
   */
  private View viewTurnBtn;
  private View viewWaveView;

  @UiThread
  public FieldLocationFragment_ViewBinding(final FieldLocationFragment target, View source) {
    this.target = target;

    View view;
    target.mODMapView = Utils.findRequiredViewAsType(source, R.id.mapview, "field 'mODMapView'", ODMapView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.mSwipeRefreshView, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    target.mHeaderListView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mHeaderListView'", PinnedHeaderListView.class);
    // Looked up as a plain View first because the same view is both the mTurnOnBtn field and the
    // click source; the description names both in any missing-view error.
    view = Utils.findRequiredView(source, R.id.turn_btn, "field 'mTurnOnBtn' and method 'clickTurnButton'");
    target.mTurnOnBtn = Utils.castView(view, R.id.turn_btn, "field 'mTurnOnBtn'", ImageView.class);
    viewTurnBtn = view;
    // ButterKnife's debouncing listener suppresses rapid repeated clicks before it calls the
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickTurnButton();
      }
    });
    target.mIntroduText = Utils.findRequiredViewAsType(source, R.id.incro_text, "field 'mIntroduText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.waveview, "field 'mLocationWaveView' and method 'clickWaveView'");
    target.mLocationWaveView = Utils.castView(view, R.id.waveview, "field 'mLocationWaveView'", LocationWaveView.class);
    viewWaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickWaveView();
      }
    });
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmptyView, "field 'mEmptyView'", EmptyView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FieldLocationFragment target = this.target;
    // target also serves as the bound flag: a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mODMapView = null;
    target.mSwipeRefreshView = null;
    target.mHeaderListView = null;
    target.mTurnOnBtn = null;
    target.mIntroduText = null;
    target.mLocationWaveView = null;
    target.mEmptyView = null;

    viewTurnBtn.setOnClickListener(null);
    viewTurnBtn = null;
    viewWaveView.setOnClickListener(null);
    viewWaveView = null;
  }
}
