/*
 * Lists the people notified about a schedule passed in the intent, and lets the schedule's creator
 * replace them through the contact picker. For a repeating schedule a dialog first asks whether
 * the change covers this occurrence or this and later ones, which sets notifyTime and notifyType.
 * The picker callback writes the new ids onto scheduleData and saves through ScheduleCache.
 * Success replaces scheduleData with the returned copy, posts it on EventBus, refreshes the list
 * and sets RESULT_OK. Failure restores the fields that were changed. NotifyAdapter reads
 * notifyUsers directly, so every change to that field is followed by notifyDataSetChanged.
 */
package com.pelvara.app.oa.calendar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.event.ScheduleDataHolder;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.contact.UserObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScheduleNotifyActivity extends BaseActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    View empty_view;
    @BindView(R.id.empty_image)
    ImageView empty_image;
    @BindView(R.id.tv_empty_title)
    TextView tv_empty_title;
    @BindView(R.id.tv_empty_hint)
    TextView tv_empty_hint;

    /**
     * Replaced from scheduleData at startup and after each successful save.
     */
    private List<UserMeta> notifyUsers;
    private NotifyAdapter adapter;
    private ScheduleData scheduleData;
    /**
     * Both are set in selectNotifyTime and passed to updateSchedule: 0/0 for a non-repeating
     * schedule; otherwise the start of the occurrence's day with type 1 for this occurrence or
     * type 2 for this and later ones.
     */
    private long notifyTime;
    private int notifyType;
    /**
     * Snapshot taken just before the selection is applied; it is used only to restore scheduleData
     * when the save fails.
     */
    private List<Long> previousNotifyIds;
    private int previousRepeatType, previousRepeatStatus;

    public static final String SCHEDULE_DATA = "scheduleData";

    /**
     * Uses request code 1001; the caller gets RESULT_OK with a "notify" extra only after a
     * successful save.
     */
    public static void runActivity(Activity activity, ScheduleData data) {
        Intent intent = new Intent(activity, ScheduleNotifyActivity.class);
        intent.putExtra(SCHEDULE_DATA, data);
        activity.startActivityForResult(intent, 1001);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_notify_layout);
        ButterKnife.bind(this);
        initToolbar2();
        // Must run before initViews, which reads the notify users from scheduleData.
        readScheduleData();
        initViews();
    }

    private void readScheduleData() {
        scheduleData = (ScheduleData) getIntent().getSerializableExtra(SCHEDULE_DATA);
    }

    private void initViews() {
        setTitle(R.string.schedule_notify);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotifyAdapter();
        recyclerView.setAdapter(adapter);
        // The initial list comes from the passed data; no request is made on opening.
        notifyUsers = scheduleData.getNotifyIdsInfo();
        refreshEmptyState(notifyUsers);
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_schedule, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the schedule's creator sees the notify action.
        boolean isOwner = Account.getInstance().isCurrentUserId(scheduleData.getCreateById());
        menu.findItem(R.id.notify).setVisible(isOwner);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.notify) {
            selectNotifyTime();
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectNotifyTime() {
        if (!scheduleData.isRepeatSchedule()) {
            // Both fields are reset to 0 so that values left over from an earlier repeating choice
            // are not reused.
            notifyTime = 0;
            notifyType = 0;
            pickContacts();
            return;
        }
        // repeating schedule: ask whether to change only this occurrence or this and later ones
        new MaterialDialog.Builder(this)
                .content(getString(R.string.schedule_tip_title))
                .negativeText(R.string.schedule_current)
                .negativeColor(getResources().getColor(R.color.official_blue))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Type 1 changes this occurrence only. The repeat fields are cleared once
                        // recipients are picked, so the saved copy is a single event starting at
                        // the start of that day.
                        notifyTime = DateUtils.startOfDay(scheduleData.getStartAt());
                        notifyType = 1;
                        dialog.dismiss();
                        pickContacts();
                    }
                }).positiveText(R.string.schedule_later)
                .positiveColor(getResources().getColor(R.color.official_blue))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Type 2 leaves the repeat fields as they are when onSelect runs; only
                        // type 1 clears them.
                        notifyTime = DateUtils.startOfDay(scheduleData.getStartAt());
                        notifyType = 2;
                        dialog.dismiss();
                        pickContacts();
                    }
                }).show();
    }


    private void pickContacts() {
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                getResources().getString(R.string.schedule_notify),
                scheduleData.getNotifyIds(), new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        // notifyIds is changed on scheduleData before submitting. If the save
                        // fails, the previous selection and repeat settings are put back.
                        previousNotifyIds = scheduleData.getNotifyIds();
                        previousRepeatType = scheduleData.getRepeatType();
                        previousRepeatStatus = scheduleData.getRepeatStatus();
                        scheduleData.setNotifyIds(ids);
                        if (notifyType == 1) {
                            scheduleData.setRepeatType(0);
                            scheduleData.setRepeatStatus(0);
                        }
                        submitNotifyIds();
                        return true;
                    }
                });
        ArrayList<Long> ids = new ArrayList<>();
        // The current user's id, converted to a Long, is placed in the picker's selectedGrayIds.
        ids.add(Long.valueOf(StringUtils.toLong(Account.getInstance().getUserId())));
        param.selectedGrayIds = ids;
        ContactBookActivity.runActivity(this, param);
    }

    private void submitNotifyIds() {
        showDialog();
        // The request carries the occurrence time and type chosen in selectNotifyTime.
        ScheduleCache.getInstance().updateSchedule(scheduleData, notifyTime, notifyType, new ScheduleCache.ScheduleCallback() {
            @Override
            public void onScheduleSuccess(ScheduleData data) {
                // The returned copy replaces the local one, so the displayed notify users come
                // from the saved result rather than from the picked ids.
                scheduleData = data;
                EventBus.getDefault().post(new ScheduleDataHolder(scheduleData));
                notifyUsers = scheduleData.getNotifyIdsInfo();
                refreshEmptyState(notifyUsers);
                adapter.notifyDataSetChanged();
                dismissDialog();
                Intent intent = new Intent();
                intent.putExtra("notify", true);
                // The activity stays open; the caller receives this result when it finishes.
                setResult(RESULT_OK, intent);
                showToast("知会人员更新成功");
            }

            @Override
            public void onScheduleError(String errorCode, String errorMsg) {
                // Undoes the changes made in onSelect, so the local copy matches what was last
                // saved.
                scheduleData.setNotifyIds(previousNotifyIds);
                scheduleData.setRepeatType(previousRepeatType);
                scheduleData.setRepeatStatus(previousRepeatStatus);
                dismissDialog();
                showToast("知会人员更新失败");
            }
        });
    }

    private void refreshEmptyState(List<UserMeta> data) {
        // A null or empty list shows the empty view with its hint instead of the list.
        if (data != null && data.size() != 0) {
            empty_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            empty_view.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            empty_image.setImageResource(R.drawable.empty_notify);
            tv_empty_title.setText("暂无知会人");
            tv_empty_hint.setText("点击右上角添加知会人");
        }
    }

    /**
     * An inner class, so it reads the activity's current notifyUsers field on every call; a null
     * list counts as zero rows.
     */
    private class NotifyAdapter extends RecyclerView.Adapter<ScheduleViewHolder> {

        @Override
        public void onBindViewHolder(ScheduleViewHolder holder, int position) {
            fillHolder(holder, position);
        }

        @Override
        public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return notifyUsers == null ? 0 : notifyUsers.size();
        }

        public ScheduleViewHolder newHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.schedule_notify_item, parent, false);
            return new ScheduleViewHolder(view);
        }

        public void fillHolder(ScheduleViewHolder holder, int position) {
            holder.bindUser(notifyUsers.get(position));
        }
    }


    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar) SimpleDraweeView avatar;
        @BindView(R.id.name) TextView name;
        @BindView(R.id.job) TextView job;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindUser(final UserMeta user) {
            avatar.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(user.fullname);
            // Group entries get no job line and no click action; the listener is cleared because a
            // recycled view may still hold one from a previous user row.
            if (user.isGroup()) {
                job.setVisibility(View.GONE);
                itemView.setOnClickListener(null);
            } else {
                job.setVisibility(View.VISIBLE);
                // The job title is looked up by the user's id rather than taken from UserMeta.
                UserObj userObj = UserObj.fromUserId(user.id);
                job.setText(userObj.getJobTitle());
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(itemView.getContext(), user.id);
                    }
                });
            }
        }
    }
}
