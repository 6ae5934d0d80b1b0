/*
 * Binds the attendance screen's views from an inflated view tree into the activity's fields and
 * sends taps on thirteen of them to the activity's single click(View) handler. The constructor
 * looks up every id, casts where the field has a narrower type, and keeps a private reference to
 * each clickable view. unbind() reverses this: it clears the activity's fields and detaches every
 * listener. Call the constructor once per view tree and unbind() at most once; a second unbind()
 * throws.
 */
package com.pelvara.app.oa.attendance.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class AttendanceActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind(), so a null value marks the bindings
   * as already cleared.
   */
  private AttendanceActivity target;

  /**
   * The clickable views are also held here so unbind() can still reach them and remove their
   * listeners after the activity's fields have been nulled.
   */
  private View viewChangeMapBtn;

  private View viewHelpBtn;

  private View viewReposition;

  private View viewSignBtn;

  private View viewSwitchMap;

  private View viewSwitchMapText;

  private View viewLastPunchView;

  private View viewMyAttend;

  private View viewMyAttend2;

  private View viewExceptAttend;

  private View viewNetRefresh;

  private View viewManageAttend;

  private View viewWifiInfo;

  /**
   * Every lookup is required: a missing id makes Utils throw at bind time, and the quoted text
   * names the field and method in that error, rather than leaving a null field to fail later.
   */
  @UiThread
  public AttendanceActivity_ViewBinding(AttendanceActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.mChangeMapBtn, "field 'mChangeMapBtn' and method 'click'");
    // castView checks the found view against ImageView and throws with the field description if
    // the layout declares a different widget type.
    target.mChangeMapBtn = Utils.castView(view, R.id.mChangeMapBtn, "field 'mChangeMapBtn'", ImageView.class);
    viewChangeMapBtn = view;
    // ButterKnife's debouncing listener ignores a tap while the previous debounced tap is still
    // pending re-enable on the main thread, so quick double taps reach click() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All thirteen listeners call the same click(View), which must tell the buttons apart by
        // the passed view, typically by its id.
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mHelpBtn, "field 'mHelpBtn' and method 'click'");
    target.mHelpBtn = Utils.castView(view, R.id.mHelpBtn, "field 'mHelpBtn'", ImageView.class);
    viewHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mReposition, "field 'mReposition' and method 'click'");
    target.mReposition = Utils.castView(view, R.id.mReposition, "field 'mReposition'", ImageView.class);
    viewReposition = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mSignBtn, "field 'mSignBtn' and method 'click'");
    target.mSignBtn = Utils.castView(view, R.id.mSignBtn, "field 'mSignBtn'", ImageView.class);
    viewSignBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mSwitchMap, "field 'mSwitchMap' and method 'click'");
    target.mSwitchMap = Utils.castView(view, R.id.mSwitchMap, "field 'mSwitchMap'", ImageView.class);
    viewSwitchMap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mSwitchMapText, "field 'mSwitchMapText' and method 'click'");
    target.mSwitchMapText = Utils.castView(view, R.id.mSwitchMapText, "field 'mSwitchMapText'", TextView.class);
    viewSwitchMapText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    // Views without a click handler are assigned straight into the activity and get no private
    // reference, because unbind() has no listener to remove from them.
    target.mMaskParent = Utils.findRequiredView(source, R.id.mMaskParent, "field 'mMaskParent'");
    // findRequiredViewAsType combines the required lookup and the type-checked cast in one call.
    target.mGaoDeMapView = Utils.findRequiredViewAsType(source, R.id.mGaoDeMapView, "field 'mGaoDeMapView'", MapView.class);
    target.mBottomBtns = Utils.findRequiredViewAsType(source, R.id.mBottomBtns, "field 'mBottomBtns'", LinearLayout.class);
    target.mBottomBar = Utils.findRequiredView(source, R.id.mBottomBar, "field 'mBottomBar'");
    target.mFrameLayout = Utils.findRequiredView(source, R.id.mFrameLayout, "field 'mFrameLayout'");
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.mEmpty_view, "field 'mEmptyView'", EmptyView.class);
    // mLastPunchView and the other clickable fields typed as plain View need no cast, so the found
    // view is stored as is.
    view = Utils.findRequiredView(source, R.id.mLastPunchView, "field 'mLastPunchView' and method 'click'");
    target.mLastPunchView = view;
    viewLastPunchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.myAttend, "field 'myAttend' and method 'click'");
    target.myAttend = view;
    viewMyAttend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.myAttend2, "field 'myAttend2' and method 'click'");
    target.myAttend2 = view;
    viewMyAttend2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mExceptAttend, "field 'mExceptAttend' and method 'click'");
    target.mExceptAttend = view;
    viewExceptAttend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mSignSpan = Utils.findRequiredViewAsType(source, R.id.mSignSpan, "field 'mSignSpan'", TextView.class);
    target.mSignSpanTitle = Utils.findRequiredViewAsType(source, R.id.mSignSpanTitle, "field 'mSignSpanTitle'", TextView.class);
    target.mSignspanView = Utils.findRequiredViewAsType(source, R.id.mSignspanView, "field 'mSignspanView'", LinearLayout.class);
    target.mCurTime = Utils.findRequiredViewAsType(source, R.id.mCurTime, "field 'mCurTime'", TextView.class);
    target.mSignText = Utils.findRequiredViewAsType(source, R.id.mSignText, "field 'mSignText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mNetRefresh, "field 'mNetRefresh' and method 'click'");
    target.mNetRefresh = view;
    viewNetRefresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mDay = Utils.findRequiredViewAsType(source, R.id.mDay, "field 'mDay'", TextView.class);
    target.mTextViewLastTime = Utils.findRequiredViewAsType(source, R.id.mTextViewLastTime, "field 'mTextViewLastTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mManageAttend, "field 'mManageAttend' and method 'click'");
    target.mManageAttend = view;
    viewManageAttend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mWifiInfo, "field 'mWifiInfo' and method 'click'");
    target.mWifiInfo = Utils.castView(view, R.id.mWifiInfo, "field 'mWifiInfo'", ImageView.class);
    viewWifiInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.click(v);
      }
    });
    target.mWifi_info_mseg = Utils.findRequiredView(source, R.id.mWifi_info_mseg, "field 'mWifi_info_mseg'");
    // The layout id is lowercase recyclerview while the field is mRecyclerView; renaming either
    // side breaks this lookup at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceActivity target = this.target;
    // A repeated unbind() fails fast here instead of dereferencing the already nulled private view
    // references below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so that the null check catches a second call even if the rest
    // of this method later throws.
    this.target = null;

    // Nulling the activity's view fields lets the detached view tree be collected while the
    // activity object still lives.
    target.mChangeMapBtn = null;
    target.mHelpBtn = null;
    target.mReposition = null;
    target.mSignBtn = null;
    target.mSwitchMap = null;
    target.mSwitchMapText = null;
    target.mMaskParent = null;
    target.mGaoDeMapView = null;
    target.mBottomBtns = null;
    target.mBottomBar = null;
    target.mFrameLayout = null;
    target.mEmptyView = null;
    target.mLastPunchView = null;
    target.myAttend = null;
    target.myAttend2 = null;
    target.mExceptAttend = null;
    target.mSignSpan = null;
    target.mSignSpanTitle = null;
    target.mSignspanView = null;
    target.mCurTime = null;
    target.mSignText = null;
    target.mNetRefresh = null;
    target.mDay = null;
    target.mTextViewLastTime = null;
    target.mManageAttend = null;
    target.mWifiInfo = null;
    target.mWifi_info_mseg = null;
    target.mRecyclerView = null;

    // Each anonymous listener captures target, so removing it keeps a surviving view from holding
    // the activity alive.
    viewChangeMapBtn.setOnClickListener(null);
    viewChangeMapBtn = null;
    viewHelpBtn.setOnClickListener(null);
    viewHelpBtn = null;
    viewReposition.setOnClickListener(null);
    viewReposition = null;
    viewSignBtn.setOnClickListener(null);
    viewSignBtn = null;
    viewSwitchMap.setOnClickListener(null);
    viewSwitchMap = null;
    viewSwitchMapText.setOnClickListener(null);
    viewSwitchMapText = null;
    viewLastPunchView.setOnClickListener(null);
    viewLastPunchView = null;
    viewMyAttend.setOnClickListener(null);
    viewMyAttend = null;
    viewMyAttend2.setOnClickListener(null);
    viewMyAttend2 = null;
    viewExceptAttend.setOnClickListener(null);
    viewExceptAttend = null;
    viewNetRefresh.setOnClickListener(null);
    viewNetRefresh = null;
    viewManageAttend.setOnClickListener(null);
    viewManageAttend = null;
    viewWifiInfo.setOnClickListener(null);
    viewWifiInfo = null;
  }
}
