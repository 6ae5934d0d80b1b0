/*
 * Finds the activity's six annotated views by id inside a given root view and stores them in its
 * fields; unbind sets those fields back to null.
 */
package com.pelvara.app.oa.outdoor.other.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;

public class SelectChatPoiSearchActivity_ViewBinding implements Unbinder {
  private SelectChatPoiSearchActivity target;

  @UiThread
  public SelectChatPoiSearchActivity_ViewBinding(SelectChatPoiSearchActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has the wrong type, and the
    // quoted field name goes into that error.
    target.mLLtSearch = Utils.findRequiredViewAsType(source, R.id.layout_search_bar, "field 'mLLtSearch'", LinearLayout.class);
    target.mEdtSearch = Utils.findRequiredViewAsType(source, R.id.edit_text_search, "field 'mEdtSearch'", EditText.class);
    target.mTxtSearchResult = Utils.findRequiredViewAsType(source, R.id.search_result, "field 'mTxtSearchResult'", TextView.class);
    target.mRclPoiList = Utils.findRequiredViewAsType(source, R.id.poi_list, "field 'mRclPoiList'", RecyclerView.class);
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshView'", CustomSwipeRefreshView.class);
    // mViewEmpty is looked up as a plain View with no type check, although the activity casts it
    // to TextView.
    target.mViewEmpty = Utils.findRequiredView(source, R.id.empty_view, "field 'mViewEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectChatPoiSearchActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLLtSearch = null;
    target.mEdtSearch = null;
    target.mTxtSearchResult = null;
    target.mRclPoiList = null;
    target.mSwipeRefreshView = null;
    target.mViewEmpty = null;
  }
}
