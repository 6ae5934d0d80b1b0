/*
 * Binds SearchByTypeActivity's views for ButterKnife. The constructor looks up 18 views by id in
 * the activity's content view and stores each on a field of the activity, casting to the declared
 * class where one is given. unbind detaches the activity and nulls the same 18 fields, so the
 * activity no longer references those views. The constructor is marked to run on the UI thread.
 */
package com.pelvara.app.oa.search.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.design.view.ITCILayout;
import com.pelvara.design.widget.refreshable.PullToRefreshBase;

public class SearchByTypeActivity_ViewBinding implements Unbinder {
    private SearchByTypeActivity target;

    @UiThread
    public SearchByTypeActivity_ViewBinding(SearchByTypeActivity target, View source) {
        this.target = target;

        // Each findRequiredViewAsType throws if the id is missing from the layout or the view is
        // not of the given class, and its message names the field.
        target.mPullToRefreshWidget = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'mPullToRefreshWidget'", PullToRefreshBase.class);
        target.mDeletableEditTextSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mDeletableEditTextSearchView'", EditText.class);
        // findRequiredView checks only that the view is present and returns a plain View, so
        // mEmptyView, mViewFilterLayout and mViewFilterHeader need no particular class.
        target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mTextViewSearchType = Utils.findRequiredViewAsType(source, R.id.search_type, "field 'mTextViewSearchType'", TextView.class);
        target.mViewFilterLayout = Utils.findRequiredView(source, R.id.filter_layout, "field 'mViewFilterLayout'");
        target.mViewFilterHeader = Utils.findRequiredView(source, R.id.filter_header, "field 'mViewFilterHeader'");
        target.mTextViewFilterSwitchBtn = Utils.findRequiredViewAsType(source, R.id.filter_switch, "field 'mTextViewFilterSwitchBtn'", TextView.class);
        // mButtonFilter and mButtonClear are bound as TextView, so any view extending TextView at
        // those ids is accepted.
        target.mButtonFilter = Utils.findRequiredViewAsType(source, R.id.filter_btn, "field 'mButtonFilter'", TextView.class);
        target.mButtonClear = Utils.findRequiredViewAsType(source, R.id.filter_clear_btn, "field 'mButtonClear'", TextView.class);
        target.returnTopImageView = Utils.findRequiredViewAsType(source, R.id.remind_top_imageView, "field 'returnTopImageView'", ImageView.class);
        // The seven factor views share one ITCILayout type and differ only by id.
        target.mFactorCategory = Utils.findRequiredViewAsType(source, R.id.factor_category, "field 'mFactorCategory'", ITCILayout.class);
        target.mFactorStatus = Utils.findRequiredViewAsType(source, R.id.factor_status, "field 'mFactorStatus'", ITCILayout.class);
        target.mFactorDocType = Utils.findRequiredViewAsType(source, R.id.factor_doc_type, "field 'mFactorDocType'", ITCILayout.class);
        target.mFactorTemplate = Utils.findRequiredViewAsType(source, R.id.factor_template, "field 'mFactorTemplate'", ITCILayout.class);
        target.mFactorContact = Utils.findRequiredViewAsType(source, R.id.factor_contact, "field 'mFactorContact'", ITCILayout.class);
        target.mFactorStartTime = Utils.findRequiredViewAsType(source, R.id.factor_start_time, "field 'mFactorStartTime'", ITCILayout.class);
        target.mFactorEndTime = Utils.findRequiredViewAsType(source, R.id.factor_end_time, "field 'mFactorEndTime'", ITCILayout.class);
        target.mLabelView = Utils.findRequiredViewAsType(source, R.id.label_view, "field 'mLabelView'", LabelView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchByTypeActivity target = this.target;
        // Calling unbind twice throws, because target is set to null before the fields are
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This list must mirror the constructor's; a field left out here stays referenced after
        // unbind.
        target.mPullToRefreshWidget = null;
        target.mDeletableEditTextSearchView = null;
        target.mEmptyView = null;
        target.mTextViewSearchType = null;
        target.mViewFilterLayout = null;
        target.mViewFilterHeader = null;
        target.mTextViewFilterSwitchBtn = null;
        target.mButtonFilter = null;
        target.mButtonClear = null;
        target.returnTopImageView = null;
        target.mFactorCategory = null;
        target.mFactorStatus = null;
        target.mFactorDocType = null;
        target.mFactorTemplate = null;
        target.mFactorContact = null;
        target.mFactorStartTime = null;
        target.mFactorEndTime = null;
        target.mLabelView = null;
    }
}
