package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.ODOffsetAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user tick the attendance punches a visit stands for, among the intervals the server
 * offers. Confirm hands the ticked ones to the listener and closes the dialog.
 */
public class ODOffsetDialog extends Dialog implements View.OnClickListener {

    private final List<ODOffsetInfo> intervals;
    private final List<ODOffsetInfo> selected;
    private ODOffsetAdapter adapter;
    private OnConfirmListener confirmListener;

    public interface OnConfirmListener {
        void onConfirm(List<ODOffsetInfo> offsetInfoList);
    }

    public ODOffsetDialog(Activity activity, List<ODOffsetInfo> intervals, List<ODOffsetInfo> selected) {
        super(activity, R.style.Theme_at_her);
        this.intervals = intervals == null ? new ArrayList<ODOffsetInfo>() : new ArrayList<>(intervals);
        this.selected = selected == null ? new ArrayList<ODOffsetInfo>() : new ArrayList<>(selected);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * The ticked punches as one line, for example "上班09:00打卡、下班18:00打卡"; empty for none.
     */
    public static String summarize(List<ODOffsetInfo> offsets) {
        StringBuilder builder = new StringBuilder();
        if (offsets != null) {
            for (ODOffsetInfo info : offsets) {
                if (builder.length() > 0) {
                    builder.append("、");
                }
                builder.append(ODOffsetAdapter.formatOffset(info));
            }
        }
        return builder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_offset_dialog);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            win.setAttributes(lp);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ODOffsetAdapter(getContext());
        adapter.setItems(intervals);
        adapter.setOffsets(selected);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.mEmptyTV).setVisibility(intervals.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.mConfirmTV).setOnClickListener(this);
        findViewById(R.id.mCancelTV).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mConfirmTV && confirmListener != null) {
            confirmListener.onConfirm(new ArrayList<>(adapter.getOffsets()));
        }
        dismiss();
    }
}
