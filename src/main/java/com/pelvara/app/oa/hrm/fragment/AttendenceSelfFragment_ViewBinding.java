/*
 * Connects an AttendenceSelfFragment to views inside a given root view and later disconnects them.
 * The constructor finds each view by id in source and stores it in the matching fragment field.
 * For five clickable views it also keeps the view here and attaches a listener that calls the
 * fragment's handler. unbind reverses this by nulling the fragment's fields and detaching those
 * five listeners, and it works only once per binding.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

@SuppressWarnings({"unchecked"})
public class AttendenceSelfFragment_ViewBinding implements Unbinder {
    // Holds the fragment until unbind; a null value marks this binding as already cleared.
    private AttendenceSelfFragment target;

    // These five views are kept here, not read back from the fragment, so unbind can still reach
    // them after it has nulled the fragment's fields.
    private View timeBtnView;
    private View showAllBtnView;
    private View errorBtnView;
    private View normalBtnView;
    private View overBtnView;

    // Each lookup throws, with the quoted description naming the field, if the id is missing from
    // source or the view has the wrong type, so a layout change fails here rather than later.
    @UiThread
    public AttendenceSelfFragment_ViewBinding(final AttendenceSelfFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: found untyped, cast into the fragment field, remembered
        // in a field of this class, then given its listener.
        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.time_btn, "field 'timeSelectBtn' and method 'onClickTimeSelect'");
        target.timeSelectBtn = Utils.castView(view, R.id.time_btn, "field 'timeSelectBtn'", TextView.class);
        timeBtnView = view;
        // The debouncing listener ignores repeat clicks that arrive before the previous one has
        // been handled, so a double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTimeSelect();
            }
        });
        // These three count labels are display-only and get no listener.
        target.errorCountTv = Utils.findRequiredViewAsType(source, R.id.attendance_error, "field 'errorCountTv'", TextView.class);
        target.normalCountTv = Utils.findRequiredViewAsType(source, R.id.attendance_normal, "field 'normalCountTv'", TextView.class);
        target.overCountTv = Utils.findRequiredViewAsType(source, R.id.attendance_over, "field 'overCountTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.show_all_btn, "field 'selfAllBtn' and method 'onClickShowAll'");
        target.selfAllBtn = Utils.castView(view, R.id.show_all_btn, "field 'selfAllBtn'", LinearLayout.class);
        showAllBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickShowAll();
            }
        });
        view = Utils.findRequiredView(source, R.id.error_btn, "field 'errorBtn' and method 'onClickError'");
        target.errorBtn = Utils.castView(view, R.id.error_btn, "field 'errorBtn'", LinearLayout.class);
        errorBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickError();
            }
        });
        view = Utils.findRequiredView(source, R.id.normal_btn, "field 'normalBtn' and method 'onClickNormal'");
        target.normalBtn = Utils.castView(view, R.id.normal_btn, "field 'normalBtn'", LinearLayout.class);
        normalBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickNormal();
            }
        });
        view = Utils.findRequiredView(source, R.id.over_btn, "field 'overBtn' and method 'onClickOver'");
        target.overBtn = Utils.castView(view, R.id.over_btn, "field 'overBtn'", LinearLayout.class);
        overBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOver();
            }
        });
        // The rest are display-only views with no click handling.
        target.upArrow = Utils.findRequiredViewAsType(source, R.id.up_arrow, "field 'upArrow'", ImageView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyview, "field 'emptyView'", LinearLayout.class);
        target.processBar = Utils.findRequiredViewAsType(source, R.id.process_bar, "field 'processBar'", ProgressBar.class);
    }

    // Must be called at most once; a second call finds target null and throws
    // IllegalStateException.
    @Override
    @CallSuper
    public void unbind() {
        AttendenceSelfFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the rest of the work means even a partly finished unbind counts
        // as done.
        this.target = null;

        target.recyclerView = null;
        target.timeSelectBtn = null;
        target.errorCountTv = null;
        target.normalCountTv = null;
        target.overCountTv = null;
        target.selfAllBtn = null;
        target.errorBtn = null;
        target.normalBtn = null;
        target.overBtn = null;
        target.upArrow = null;
        target.contentLayout = null;
        target.emptyView = null;
        target.processBar = null;

        // The listeners capture the fragment, so detaching them keeps the views from holding it
        // after unbind.
        timeBtnView.setOnClickListener(null);
        timeBtnView = null;
        showAllBtnView.setOnClickListener(null);
        showAllBtnView = null;
        errorBtnView.setOnClickListener(null);
        errorBtnView = null;
        normalBtnView.setOnClickListener(null);
        normalBtnView = null;
        overBtnView.setOnClickListener(null);
        overBtnView = null;
    }
}
