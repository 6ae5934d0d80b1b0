/*
 * Connects ScheduleActivity's fields and click handlers to a view tree. The constructor looks up
 * each required view by id, casts it to the field's type and assigns it, then attaches listeners
 * that call create and clickCancel. unbind reverses this: it nulls the fields, removes both
 * listeners, and refuses a second call.
 */
package com.pelvara.app.oa.calendar.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.calendar.CalendarView;

public class ScheduleActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private ScheduleActivity target;

    /**
     * The clicked views are kept so that unbind can remove their listeners.
     */
    private View viewFab;
    private View viewNetClose;

    @UiThread
    public ScheduleActivity_ViewBinding(final ScheduleActivity target, View source) {
        this.target = target;

        View view;
        target.scheduleView = Utils.findRequiredViewAsType(source, R.id.schedule_list_fragment, "field 'scheduleView'", LinearLayout.class);
        target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarView'", CalendarView.class);
        target.mStatusView = Utils.findRequiredViewAsType(source, R.id.mNetStatusBar, "field 'mStatusView'", RelativeLayout.class);
        // The button view is looked up once and serves both as the field and as the click source
        // for create.
        view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'create'");
        target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
        viewFab = view;
        // DebouncingOnClickListener drops taps that come in quick succession, so a burst of taps
        // calls create once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.create(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mNetClose, "method 'clickCancel'");
        viewNetClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickCancel(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ScheduleActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scheduleView = null;
        target.mCalendarView = null;
        target.mStatusView = null;
        target.fab = null;

        viewFab.setOnClickListener(null);
        viewFab = null;
        viewNetClose.setOnClickListener(null);
        viewNetClose = null;
    }
}
