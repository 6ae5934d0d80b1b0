/*
 * Wires the views of the schedule alert dialog to its fields and click methods, and undoes that
 * wiring. The constructor looks up the content, time and count text views and the right button by
 * id, and hooks both buttons to the dialog's clickRight and clickLeft. unbind clears the same
 * fields and listeners, and it may run only once per binding.
 */
package com.pelvara.app.oa.outdoor.moudle.plan.rebuild;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class BaseScheduleAlertActivity$ScheduleAlertDialog_ViewBinding implements Unbinder {
    private BaseScheduleAlertActivity.ScheduleAlertDialog target;

    /**
     * Kept only so unbind can detach the click listeners; the left button has no field on the
     * dialog, only a click method.
     */
    private View rightButtonView;
    private View leftButtonView;

    @UiThread
    public BaseScheduleAlertActivity$ScheduleAlertDialog_ViewBinding(final BaseScheduleAlertActivity
            .ScheduleAlertDialog target, View source) {
        this.target = target;

        View view;
        // Each lookup fails with the quoted field description if the layout lacks the id or the
        // view is not a TextView.
        target.schedule_content = Utils.findRequiredViewAsType(source, R.id.confirm_text, "field 'schedule_content'", TextView.class);
        target.schedule_time = Utils.findRequiredViewAsType(source, R.id.confirm_time, "field 'schedule_time'", TextView.class);
        target.schedule_num = Utils.findRequiredViewAsType(source, R.id.confirm_num, "field 'schedule_num'", TextView.class);
        view = Utils.findRequiredView(source, R.id.bt_right, "field 'rightButton' and method 'clickRight'");
        target.rightButton = Utils.castView(view, R.id.bt_right, "field 'rightButton'", TextView.class);
        rightButtonView = view;
        // The debouncing listener drops further clicks until the main thread has moved past the
        // current one, so a quick double tap cannot advance or close twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRight();
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_left, "method 'clickLeft'");
        leftButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLeft();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BaseScheduleAlertActivity.ScheduleAlertDialog target = this.target;
        // A second unbind finds target already null and throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.schedule_content = null;
        target.schedule_time = null;
        target.schedule_num = null;
        target.rightButton = null;

        rightButtonView.setOnClickListener(null);
        rightButtonView = null;
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;
    }
}
