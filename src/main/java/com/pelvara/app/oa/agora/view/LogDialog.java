/*
 * Displays a list of log entries in a cancelable dialog, placed either as a right side panel or as
 * a bottom sheet. showLogs stores the entries and shows the dialog. The first show runs onCreate,
 * which builds the adapter from the stored entries. Later calls hand the new entries to the
 * existing adapter.
 */
package com.pelvara.app.oa.agora.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.adapter.VideoChannelLogAdapter;
import com.pelvara.app.oa.agora.model.LogInfo;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class LogDialog extends Dialog {

    /**
     * Null until showLogs is first called.
     */
    private List<LogInfo.LogModel> logs;
    private boolean sidePanel;
    private VideoChannelLogAdapter adapter;

    public LogDialog(@NonNull Context context, boolean sidePanel) {
        super(context, R.style.Theme_Agora_Dialog);
        this.sidePanel = sidePanel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_log_dialog);
        applyLayout(sidePanel);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_logs);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Takes the entries showLogs stored just before the first show; if the dialog is shown
        // some other way first, the adapter receives null.
        adapter = new VideoChannelLogAdapter(getContext());
        adapter.setLogs(logs);
        rv.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call rewrites the window attributes, so calling it with the other flag moves a dialog
     * that already exists.
     */
    public void applyLayout(boolean sidePanel) {
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full-height panel on the right, or full-width sheet at the bottom
        if (sidePanel) {
            lp.gravity = Gravity.RIGHT;
            lp.width = AndroidUtils.dipToPx(400.0F);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = AndroidUtils.dipToPx(400.0F);
        }
        window.setAttributes(lp);
    }

    /**
     * logInfo must not be null, because its logs field is read directly; a null logs list is
     * passed on as it is.
     */
    public void showLogs(LogInfo logInfo) {
        logs = logInfo.logs;
        if (adapter != null) {
            adapter.setLogs(logs);
        }
        show();
    }
}
