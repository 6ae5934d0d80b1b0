/*
 * Lets the user manage the participants of the current call, which is held by the AgoraCallManager
 * singleton. Each row action from AgoraManagerAdapter either opens a confirmation dialog that
 * calls the manager, or mutes the user at once. A select mode, entered from the options menu and
 * left with back or by confirming, puts the adapter in edit mode, swaps the visible menu item and
 * shows a bar whose button kicks every selected user. Main-thread event callbacks reload the list
 * on join, removal, mute-state and channel-time events. A channel-end event hangs up and moves to
 * the finish screen.
 */
package com.pelvara.app.oa.agora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.adapter.AgoraManagerAdapter;
import com.pelvara.app.oa.agora.event.ChannelEndEvent;
import com.pelvara.app.oa.agora.event.ChannelTimeEvent;
import com.pelvara.app.oa.agora.event.LeaveChannelEvent;
import com.pelvara.app.oa.agora.event.UserJoinedEvent;
import com.pelvara.app.oa.agora.event.UserMuteStateEvent;
import com.pelvara.app.oa.agora.event.UserRemoveEvent;
import com.pelvara.design.app.BaseActivity;
import com.lanritor.contact.ContactBookActivity;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AgoraManagerActivity extends BaseActivity {
    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.tv_ok)
    TextView tv_ok;

    @BindView(R.id.ll_ok)
    LinearLayout ll_ok;
    /**
     * Cached in onCreate; several callbacks call AgoraCallManager.getInstance() again and reach
     * the same singleton.
     */
    private AgoraCallManager agoraManager;
    private AgoraManagerAdapter adapter;
    /**
     * True while the list is in multi-select editing; onPrepareOptionsMenu and onBackPressed read
     * it, and only setSelectMode changes it.
     */
    private boolean selectMode;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, AgoraManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_manager_activity);
        initToolbar2();
        setTitle("会议管理");

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Must be assigned before any dialog or event callback reads agoraManager.
        this.agoraManager = AgoraCallManager.getInstance();

        setupList();
    }


    private void setupList() {
        // The confirm button starts at a count of 0; onSelectedCountChanged rewrites it as the
        // selection changes.
        tv_ok.setText(getResources().getString(R.string.agora_contact_ok, 0));

        adapter = new AgoraManagerAdapter(this);
        adapter.setListener(new AgoraManagerAdapter.OnUserActionListener() {//用户操作监听
            @Override
            public void onToAudience(View view, long userId) {//转为观众
                showSwitchToGuestDialog(userId);
            }

            @Override
            public void onToGuest(View view, long userId) {//转为嘉宾
                showSwitchToAudienceDialog(userId);
            }

            @Override
            public void onRemove(View view, long userId) {//移除会议
                showRemoveDialog(userId);
            }

            @Override
            public void onSelectedCountChanged(int selectCount) {//选中改变
                tv_ok.setText(getResources().getString(R.string.agora_contact_ok, selectCount));
            }

            @Override
            public void onMute(View view, long userId) {//禁麦
                // Muting happens immediately, with no confirmation dialog, unlike the other row
                // actions.
                AgoraCallManager.getInstance().muteUser(userId);
            }
        });
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
    }

    private void showSwitchToGuestDialog(final long userId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定切换嘉宾为观众吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        // The callback dismisses the dialog before calling the manager; userId is final so the
        // anonymous class can capture it.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                AgoraCallManager.getInstance().inviteAudienceSlot(AgoraManagerActivity.this,userId);
            }
        });
        builder.show();
    }

    private void showSwitchToAudienceDialog(final long userId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content("确定切换观众为嘉宾吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                AgoraCallManager.getInstance().inviteGuestSlot(AgoraManagerActivity.this,userId);
            }
        });
        builder.show();
    }

    private void showRemoveDialog(final long userId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // The prompt depends on whether agoraManager currently counts userId as a guest; any other
        // user gets the audience wording.
        if (agoraManager.isGuest(userId))
            builder.content("确定将嘉宾移除会议吗？");
        else
            builder.content("确定将观众移除会议吗？");
        builder.positiveText("确定");
        builder.negativeText("取消");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                AgoraCallManager.getInstance().kickUser(userId);
            }
        });
        builder.show();
    }

    //菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_delete_all, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the inflated menu has at least two items: index 0 is visible outside select mode
        // and index 1 inside it, so reordering the menu resource changes which item appears.
        if (selectMode) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(true);
        } else {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_all:
                // Entering select mode also reveals the confirm bar; select_all passes straight to
                // the adapter.
                setSelectMode(true);
                ll_ok.setVisibility(View.VISIBLE);
                break;
            case R.id.select_all:
                adapter.selectAll();
                break;

        }
        return true;
    }

    //全选移除
    @OnClick(R.id.tv_ok)
    public void ok(View v) {
        // A null or empty selection shows a toast and stays in select mode. A non-empty selection
        // leaves select mode first, then asks the manager to kick all the selected users in one
        // call.
        List<Long> selectedUserIds = adapter.getSelectedUserIds();
        if (selectedUserIds != null && selectedUserIds.size() > 0) {
            setSelectMode(false);
            ll_ok.setVisibility(View.GONE);
            agoraManager.kickUsers(selectedUserIds, false);
        } else {
            showToast("勾选人员不能为空");
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves select mode and hides the confirm bar first; only a later back press closes
        // the screen.
        if (selectMode) {
            setSelectMode(false);
            ll_ok.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    private void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which swaps the
        // visible item to match selectMode.
        invalidateOptionsMenu();//刷新菜单
        adapter.setEditMode(this.selectMode);
    }


    /**
     * Each of these handlers only reloads the adapter. Because they run on the main thread, they
     * can update the list directly.
     */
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
        // Only code 1 ends the call here; events with any other code are ignored.
        if (event.code == 1) leaveChannel();
    }

    private void leaveChannel() {
        dismissDialog();
        // The hang-up outcome does not change the result, because onError runs the same steps as
        // onSuccess. In both cases the code calls ContactBookActivity.closeAllActivity, opens
        // ChannelFinishActivity, posts LeaveChannelEvent and finishes this screen.
        agoraManager.hangUp(new AgoraCallManager.CallCallback() {
            @Override
            public void onSuccess() {
                ContactBookActivity.closeAllActivity();
                ChannelFinishActivity.runActivity(AgoraManagerActivity.this, agoraManager.getSessionId(), -1, 2,agoraManager.getCallState());
                EventBus.getDefault().post(new LeaveChannelEvent());
                AgoraManagerActivity.this.finish();
            }

            @Override
            public void onError(String s) {
                onSuccess();
            }

        });
    }

}
