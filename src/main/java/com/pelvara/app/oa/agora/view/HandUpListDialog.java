/*
 * Shows the principal ids with raised hands in the current channel in a cancelable dialog.
 * loadHandUpList requests the list with the session id as channelId and stores the returned list.
 * It then reports the list to the owning activity, passes it to the adapter if one exists and
 * shows the dialog. The first show builds the adapter in onCreate. Each successful load replaces
 * the stored list with the response's instance, so callers of getHandUpList must fetch it again
 * after a load.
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
import com.pelvara.app.oa.agora.adapter.VideoChannelHandUpAdapter;
import com.pelvara.app.oa.agora.model.VideoDataInfo;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class HandUpListDialog extends Dialog {

    private AgoraVideoChannelActivity activity;
    private VideoChannelHandUpAdapter adapter;
    private boolean sidePanel;
    private List<Long> handUpList;

    public HandUpListDialog(@NonNull Context context, boolean sidePanel) {
        super(context, R.style.Theme_Agora_Dialog);
        // A context that is not an AgoraVideoChannelActivity makes this cast throw
        // ClassCastException.
        this.activity = (AgoraVideoChannelActivity) context;
        this.sidePanel = sidePanel;
        handUpList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_video_hand_up_dialog);
        applyLayout(sidePanel);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_hands);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created on the first show and uses whatever list the latest load stored.
        adapter = new VideoChannelHandUpAdapter(activity);
        adapter.setPrincipalIds(handUpList);
        rv.setAdapter(adapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Each call rewrites the window attributes, so calling it with the other flag switches the
     * placement of a dialog that already exists.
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

    public void loadHandUpList() {
        activity.showDialog();
        PelvaraRestClient.getBuilder("agora/broadcast/hand_up/list")
                .tag(this)
                .param("channelId", AgoraCallManager.getInstance().getSessionId())
                .execute(new ResponseCallback<WbgResponse<VideoDataInfo>>() {
                    @Override
                    public void onSuccess(WbgResponse<VideoDataInfo> response) {
                        activity.dismissDialog();
                        // The field is replaced by the list from the response, so an existing
                        // adapter has to be pointed at the new instance below.
                        handUpList = response.data.handUpList;
                        activity.updateHandUp(handUpList);
                        // Before the first show there is no adapter; show() then runs onCreate,
                        // which reads the new field value.
                        if (adapter != null) {
                            adapter.setPrincipalIds(handUpList);
                        }
                        show();
                    }

                    // A failed request keeps the previous list and does not show the dialog.
                    @Override
                    public void onError(String errorCode, String msg) {
                        activity.dismissDialog();
                        activity.showToast(msg);
                    }
                });

    }

    /**
     * Does nothing while the dialog is hidden or before the adapter exists.
     */
    public void refresh() {
        if (isShowing()) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    public List<Long> getHandUpList() {
        return handUpList;
    }
}
