/*
 * Shows the channel's current users in a list and lets the user pick one to swap roles with the
 * audience member whose id arrived in the launch intent. runActivity packs that id under
 * "audienceId". onCreate reads it back, binds views, passes itself to the default EventBus and
 * builds the adapter. The menu's change item then sends changeRoles through the shared
 * AgoraCallManager. User, mute and time events only refresh the adapter, while a channel end event
 * with code 1 hangs up and moves to ChannelFinishActivity.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.adapter.AgoraConfirmUserAdapter;
import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.app.oa.agora.event.ChannelTimeEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteStateEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

/**
 * 确认与会人员姓名
 */
public class AgoraConfirmContactActivity extends BaseActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * Id of the audience member to swap with; 0 is treated as missing because it is also the
     * getLongExtra default.
     */
    private long audienceId;

    private AgoraConfirmUserAdapter adapter;

    private AgoraCallManager callManager;

    public static void runActivity(Context context, long audienceId) {
        Intent intent = new Intent(context, AgoraConfirmContactActivity.class);
        intent.putExtra("audienceId", audienceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_confirm_contact_activity);
        initToolbar2();
        setTitle("嘉宾列表");
        // ButterKnife.bind must follow setContentView because it looks up recycler in the inflated
        // layout, and setupList needs recycler set.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        callManager = AgoraCallManager.getInstance();
        audienceId = getIntent().getLongExtra("audienceId", 0);
        if (audienceId == 0) {
            showToast("未知错误");
            finish();
        }
        setupList();
    }

    /**
     * Creates the adapter and attaches it with a vertical LinearLayoutManager; the menu and every
     * event handler call into adapter, so this must run first.
     */
    private void setupList() {
        adapter = new AgoraConfirmUserAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.change:
                // A selected id of 0L is treated as no selection and stops before the progress
                // dialog is shown or any request is made.
                long guestId = adapter.getSelectedUserId();
                if (guestId == 0L) {
                    showToast("勾选人员不能为空");
                    return true;
                }
                showDialog();
                // The guest picked in the list and audienceId go to changeRoles; on success the
                // progress dialog is closed and the activity finishes.
                callManager.changeRoles(guestId, audienceId, new AgoraCallManager.CallCallback() {
                    @Override
                    public void onSuccess() {
                        dismissDialog();
                        finish();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        dismissDialog();
                    }
                });
                break;
        }
        return true;
    }

    public void onEventMainThread(UserJoinedEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(UserRemoveEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(UserMuteStateEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(ChannelTimeEvent event) {
        adapter.refresh();
    }

    public void onEventMainThread(ChannelEndEvent event) {
        // Only code 1 is handled; any other ChannelEndEvent code is ignored on this screen.
        if (event.code == 1) {
            handleChannelEnd();
        }
    }

    private void handleChannelEnd() {
        dismissDialog();
        // The same cleanup runs whether hangUp succeeds or fails, because onError simply calls
        // onSuccess.
        callManager.hangUp(new AgoraCallManager.CallCallback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                // The session id and call state are read from callManager at this point, after
                // hangUp has reported back.
                ChannelFinishActivity.runActivity(AgoraConfirmContactActivity.this,
                        callManager.getSessionId(), -1, 2,
                        callManager.getCallState());
                EventBus.getDefault().post(new LeaveChannelEvent());
                finish();
            }

            @Override
            public void onError(String errorMsg) {
                onSuccess();
            }
        });
    }
}
