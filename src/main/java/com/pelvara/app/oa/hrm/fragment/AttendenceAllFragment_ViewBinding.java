/*
 * Connects the summary fragment's annotated fields to its inflated layout and sends clicks on the
 * time-select button to onClickSelectTime. The constructor looks up five views by id and assigns
 * them. It keeps the button in timeSelectView so unbind can remove its listener later. unbind
 * clears the fields, the listener and both stored references, and throws IllegalStateException if
 * it is called a second time.
 */
package com.pelvara.app.oa.hrm.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AttendenceAllFragment_ViewBinding implements Unbinder {
    private AttendenceAllFragment target;

    /**
     * Kept only so unbind can detach the click listener from the button.
     */
    private View timeSelectView;

    @UiThread
    public AttendenceAllFragment_ViewBinding(final AttendenceAllFragment target, View source) {
        this.target = target;

        View view;
        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.left_btn, "field 'leftBtn'", ImageView.class);
        target.rightBtn = Utils.findRequiredViewAsType(source, R.id.right_btn, "field 'rightBtn'", ImageView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.record_time, "field 'time'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.endTimeHint = Utils.findRequiredViewAsType(source, R.id.record_time_hint, "field 'endTimeHint'", TextView.class);
        // Throws, naming onClickSelectTime, if the layout has no time_select_btn.
        view = Utils.findRequiredView(source, R.id.time_select_btn, "method 'onClickSelectTime'");
        timeSelectView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession. This works
        // together with the fragment's own isShowing check on the picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickSelectTime();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AttendenceAllFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what makes the check above reject a repeated unbind.
        this.target = null;

        target.leftBtn = null;
        target.rightBtn = null;
        target.time = null;
        target.recyclerView = null;
        target.endTimeHint = null;

        // The listener captures the fragment, so removing it releases that reference along with
        // the fields.
        timeSelectView.setOnClickListener(null);
        timeSelectView = null;
    }
}
