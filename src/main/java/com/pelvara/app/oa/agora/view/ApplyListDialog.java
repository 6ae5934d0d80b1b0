/*
 * Shows the principal ids that have applied in the current broadcast session in a cancelable
 * dialog. loadApplyList fetches the list by session id, refills one shared list in place, reports
 * it to the owning activity and then shows the dialog. The first show runs onCreate, which builds
 * the RecyclerView adapter around that same list. Because the list instance never changes, the
 * adapter and callers of getPrincipalIds see every later refill.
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
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.adapter.VideoChannelApplyAdapter;
import com.pelvara.app.oa.agora.model.Principal;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplyListDialog extends Dialog {

    private AgoraVideoChannelActivity activity;
    private VideoChannelApplyAdapter adapter;
    private boolean sidePanel;
    private List<Long> principalIds;

    public ApplyListDialog(@NonNull Context context, boolean sidePanel) {
        super(context, R.style.Theme_Agora_Dialog);
        // The context must be an AgoraVideoChannelActivity or this cast throws ClassCastException;
        // the activity supplies the progress dialog, the toasts and the apply-list callback.
        this.activity = (AgoraVideoChannelActivity) context;
        this.sidePanel = sidePanel;
        principalIds = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_apply_dialog);
        applyLayout(sidePanel);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_apply);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // This runs on the first show, so a list loaded before then is handed over here; later
        // loads reach the adapter directly in onSuccess.
        adapter = new VideoChannelApplyAdapter(activity);
        adapter.setPrincipalIds(principalIds);
        rv.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each call rewrites the window attributes, so calling it again with the other flag moves a
     * dialog that already exists to the other placement.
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

    public void loadApplyList() {
        activity.showDialog();
        PelvaraRestClient.getBuilder("agora/broadcast/apply_list/" + AgoraCallManager.getInstance().getSessionId())
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<List<Principal>>>() {
                    @Override
                    public void onSuccess(WbgResponse<List<Principal>> response) {
                        activity.dismissDialog();
                        // The list is cleared and refilled in place rather than replaced, which
                        // keeps the instance the adapter already holds. A null data payload leaves
                        // it empty, and a duplicate id from the server is added twice.
                        principalIds.clear();
                        if (response.data != null) {
                            for (Principal principal : response.data) {
                                principalIds.add(principal.principalId);
                            }
                        }
                        activity.updateApply(principalIds);
                        // The adapter is null until the dialog has been shown once; in that case
                        // show() below runs onCreate, which builds the adapter from the refilled
                        // list.
                        if (adapter != null) {
                            adapter.setPrincipalIds(principalIds);
                        }
                        show();
                    }

                    // On failure the dialog is not shown and the list keeps its previous contents.
                    @Override
                    public void onError(String errorCode, String msg) {
                        activity.dismissDialog();
                        activity.showToast(msg);
                    }
                });
    }

    /**
     * Does nothing while the dialog is hidden, or before its first show when no adapter exists
     * yet.
     */
    public void refresh() {
        if (isShowing()) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public List<Long> getPrincipalIds() {
        return principalIds;
    }
}
