/*
 * Connects FunnelStatisticsActivity's view fields to views found under a source root, and later
 * detaches them. The constructor looks up each required view by id, casts it to the field's type
 * and assigns it on the target. It also routes a debounced click on the department selector to the
 * target's handler. unbind nulls every field and removes that click listener, and it may run only
 * once per binding.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.view.FunnelView;
import com.pelvara.design.widget.iconview.IconCompoundText;

public class FunnelStatisticsActivity_ViewBinding implements Unbinder {
    private FunnelStatisticsActivity target;

    /**
     * Kept apart from the target so that unbind can still remove the click listener after the
     * target's own field has been cleared.
     */
    private View conditionDepartmentView;

    /**
     * Every lookup uses a required view, so a layout missing any of these ids fails here instead
     * of leaving a null field. The description strings name the field and method for that error
     * message.
     */
    @UiThread
    public FunnelStatisticsActivity_ViewBinding(final FunnelStatisticsActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.condition_department_choosedata, "field 'condition_department_choosedata' and method 'condition_department_choosedata_Click'");
        target.condition_department_choosedata = Utils.castView(view, R.id.condition_department_choosedata, "field 'condition_department_choosedata'", IconCompoundText.class);
        conditionDepartmentView = view;
        // DebouncingOnClickListener filters rapid repeated taps, so only the first tap of a burst
        // reaches condition_department_choosedata_Click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.condition_department_choosedata_Click();
            }
        });
        target.cover_layout = Utils.findRequiredView(source, R.id.cover_layout, "field 'cover_layout'");
        target.textview_funnel_nodata = Utils.findRequiredViewAsType(source, R.id.textview_funnel_nodata, "field 'textview_funnel_nodata'", TextView.class);
        target.layout_funnel = Utils.findRequiredViewAsType(source, R.id.layout_funnel, "field 'layout_funnel'", FunnelView.class);
        target.textview_funnel_wincount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_wincount, "field 'textview_funnel_wincount'", TextView.class);
        target.textview_funnel_lostcount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_lostcount, "field 'textview_funnel_lostcount'", TextView.class);
        target.textview_funnel_name = Utils.findRequiredViewAsType(source, R.id.textview_funnel_name, "field 'textview_funnel_name'", TextView.class);
        target.textview_funnel_percentage = Utils.findRequiredViewAsType(source, R.id.textview_funnel_percentage, "field 'textview_funnel_percentage'", TextView.class);
        target.textview_funnel_countnumber = Utils.findRequiredViewAsType(source, R.id.textview_funnel_countnumber, "field 'textview_funnel_countnumber'", TextView.class);
        target.textview_funnel_stageAmount = Utils.findRequiredViewAsType(source, R.id.textview_funnel_stageAmount, "field 'textview_funnel_stageAmount'", TextView.class);
    }

    /**
     * The target reference is cleared before the fields, so a second call finds null and throws
     * IllegalStateException instead of running twice.
     */
    @Override
    @CallSuper
    public void unbind() {
        FunnelStatisticsActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.condition_department_choosedata = null;
        target.cover_layout = null;
        target.textview_funnel_nodata = null;
        target.layout_funnel = null;
        target.textview_funnel_wincount = null;
        target.textview_funnel_lostcount = null;
        target.textview_funnel_name = null;
        target.textview_funnel_percentage = null;
        target.textview_funnel_countnumber = null;
        target.textview_funnel_stageAmount = null;

        // The listener is removed last, through the retained view, so the view stops holding the
        // anonymous listener that refers to the target.
        conditionDepartmentView.setOnClickListener(null);
        conditionDepartmentView = null;
    }
}
