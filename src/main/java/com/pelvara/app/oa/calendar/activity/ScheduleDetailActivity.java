/*
 * Shows one calendar schedule, lets the viewer respond to its invitation or manage it, and opens
 * an external map app to route to its place. The data either comes in the launching intent or is
 * fetched by id; loading then chains schedule fetch, comments fetch and a second schedule fetch,
 * which feeds loadFromCache to fill the header views. The invite status on the loaded
 * ScheduleData decides which bottom bar and menu are shown, and accept, refuse, edit and delete
 * calls go through ScheduleCache before the view is patched locally. For repeating schedules each
 * action asks whether it covers the current or later occurrences and sends the occurrence's day
 * key (objectAt) with it. A one-shot location fix and a navigate tap are tracked as two bits, and
 * the map dialog only opens once both have happened.
 */
package com.pelvara.app.oa.calendar.activity;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.baidu.location.BDLocation;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.adapter.BaseDialogAdapter;
import com.pelvara.app.oa.calendar.event.ScheduleDataHolder;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.database.WorkDetailsDao;
import com.pelvara.app.oa.core.dialog.MapItemDialog;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.outdoor.location.BaiduLocationHelper;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.work.settings.RemindHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.TimeUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DeepLink("qywzk://schedule/detail")
public class ScheduleDetailActivity extends DetailActivity
        implements View.OnClickListener, MapItemDialog.MapSelectListener {
    public static final String TAG = "schedule_detail_activity";
    /**
     * Request code for the comment screen; onActivityResult reloads comments when it returns
     * RESULT_OK.
     */
    public static final int CODE_REQUEST_COMMENT = 1000;
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_LOCATION = 101;
    /**
     * Request code this activity is started with from the day list, also matched in
     * onActivityResult to reload comments on RESULT_OK.
     */
    public static final int CODE_REQUEST_NOTIFY = 1001;
    public static final String IS_FROM_DAY_SCHEDULE = "is_from_day_schedule";
    /**
     * Current schedule; replaced on every successful fetch, on loadFromCache and on EventBus
     * events, so inner callbacks must read it through ScheduleDetailActivity.this rather than a
     * captured copy.
     */
    private ScheduleData scheduleData;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.schedule_creator_avatar)
    SimpleDraweeView iv_createAvatar;
    @BindView(R.id.schedule_creator_name)
    TextView tv_createName;
    @BindView(R.id.schedule_create_time)
    TextView tv_createAt;
    @BindView(R.id.schedule_content)
    TextView tv_content;
    @BindView(R.id.iv_schedule_finish)
    ImageView iv_finished;

    @BindView(R.id.schedule_time_start)
    TextView tv_startAt;
    @BindView(R.id.schedule_point_start)
    View v_pointStart;
    @BindView(R.id.schedule_time_start_layout)
    LinearLayout layout_startAt;
    @BindView(R.id.schedule_time_end)
    TextView tv_endAt;
    @BindView(R.id.schedule_time_end_layout)
    LinearLayout layout_endAt;
    @BindView(R.id.schedule_creator_layout)
    LinearLayout layout_creator;
    @BindView(R.id.schedule_creator_content)
    TextView tv_creator;
    @BindView(R.id.schedule_associate_layout)
    LinearLayout layout_associate;
    @BindView(R.id.attachment_container)
    LinearLayout layout_attachment;

    @BindView(R.id.schedule_remind_layout)
    LinearLayout layout_alert;
    @BindView(R.id.schedule_remind_content)
    TextView tv_alert;
    @BindView(R.id.schedule_note_content)
    TextView tv_note;
    @BindView(R.id.schedule_notify_layout)
    LinearLayout layout_notify;
    @BindView(R.id.schedule_notify_content)
    TextView tv_notify;
    @BindView(R.id.schedule_invite_content)
    TextView tv_invite;
    @BindView(R.id.schedule_invite_layout)
    LinearLayout layout_invite;
    @BindView(R.id.schedule_invite_notice_layout)
    LinearLayout layout_inviteNotice;
    @BindView(R.id.schedule_loc_content)
    TextView tv_loc;
    @BindView(R.id.schedule_loc_layout)
    LinearLayout layout_loc;
    @BindView(R.id.schedule_conference)
    TextView tv_conference;
    @BindView(R.id.schedule_accept_layout)
    RelativeLayout layout_accept;
    @BindView(R.id.schedule_refuse_layout)
    RelativeLayout layout_refuse;
    @BindView(R.id.schedule_comment_layout)
    RelativeLayout layout_comment;
    @BindView(R.id.schedule_repeat_layout)
    LinearLayout layout_repeat;
    @BindView(R.id.schedule_repeat_content)
    TextView tv_repeat;
    @BindView(R.id.schedule_note_layout)
    LinearLayout layout_note;
    @BindView(R.id.detail_layout)
    LinearLayout layout_scheduleDetail;
    @BindView(R.id.bottom_tool_layout)
    LinearLayout layout_bottomLayout;
    @BindView(R.id.schedule_main_layout)
    RelativeLayout layout_content;
    @BindView(R.id.content_no_exsit)
    TextView tv_error;
    @BindView(R.id.schedule_empty_layout)
    LinearLayout layout_empty;
    @BindView(R.id.schedule_parent)
    View v_parent;
    @BindView(R.id.schedule_loc_nav)
    View v_loc_nav;
    /**
     * Read by onPrepareOptionsMenu to show or hide the "more" item; every change must be followed
     * by invalidateOptionsMenu for it to take effect.
     */
    private boolean moreMenuVisible;
    private boolean fromDaySchedule;
    /**
     * 是否由深度链接跳转
     */
    private boolean fromDeepLink;
    /**
     * The four original* fields hold the occurrence values from the intent, captured only when the
     * screen is opened from the day list with data; applyLocalChanges writes them back over each
     * server response.
     */
    private long originalStartAt;
    private long originalEndAt;
    private long originalNoticedAt;
    private int originalCurrentN;
    /**
     * Gate for loadDetail: the detail refresh is skipped until the comment list has
     * loaded at least once.
     */
    private boolean commentsLoaded = false;
    //定位flag
    private int locationFlags = 0;
    private PoiData currentLocation;
    /**
     * Day key of the occurrence being shown, sent as "objectAt" to the schedule and comment
     * requests and to edit or delete calls on repeating schedules.
     */
    private long objectAt;
    private BaiduLocationHelper locationHelper;

    /**
     * Passes only the id, so onCreate finds no "schedule_data" extra and fetches the schedule from
     * the server.
     */
    public static void navScheduleDetailActivity(Context ctx, String scheduleId) {
        Intent intent = new Intent(ctx, ScheduleDetailActivity.class);
        intent.putExtra("id", scheduleId);
        ctx.startActivity(intent);
    }

    /**
     * Passes the full schedule plus the day-list flag so onCreate keeps this occurrence's times;
     * the result comes back under CODE_REQUEST_NOTIFY.
     */
    public static void navScheduleDetailActivity(Activity activity, ScheduleData scheduleData) {
        Intent intent = new Intent(activity, ScheduleDetailActivity.class);
        intent.putExtra("id", scheduleData.getId());
        intent.putExtra("schedule_data", scheduleData);
        intent.putExtra("is_from_day_schedule", true);
        activity.startActivityForResult(intent, CODE_REQUEST_NOTIFY);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // objectId, objectType and title are set before super.onCreate because the DetailActivity
        // setup that follows reads them.
        fromDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (fromDeepLink) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = getIntent().getStringExtra("id");
        }
        // The same type value is returned by getBizType and passed to CommentActivity, so the
        // three must stay in step.
        objectType = String.valueOf(107);
        fromDaySchedule = getIntent().getBooleanExtra(IS_FROM_DAY_SCHEDULE, false);
        scheduleData = (ScheduleData) getIntent().getSerializableExtra("schedule_data");
        // With intent data the day-list occurrence values are saved for applyLocalChanges; without
        // it the schedule is requested by id right away.
        if (scheduleData != null) {
            if (fromDaySchedule) {
                originalStartAt = scheduleData.getStartAt();
                originalEndAt = scheduleData.getEndAt();
                originalNoticedAt = scheduleData.getNoticedAt();
                originalCurrentN = scheduleData.getCurrentN();
                // objectAt starts as the day key of the occurrence's start so later requests
                // address that occurrence, e.g. an occurrence starting mid-afternoon maps to the
                // key DateUtils.startOfDay gives for that day.
                objectAt = DateUtils.startOfDay(originalStartAt);
            }
        } else {
            loadScheduleFromServer();
        }
        title = getResources().getString(R.string.work_schedule);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView() {
        View headerView = View.inflate(this, R.layout.schedule_detail_header, null);
        return headerView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Views are bound here, after super.initViews, and the EventBus registration is paired
        // with the unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setTitle(R.string.schedule_detail);
        // The header is shown at once and the base progress bar hidden; loading feedback comes
        // from showDialog instead.
        listHeaderView.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.GONE);

        //附件
        attachmentContainer2 = new AttachmentContainer(this, false);
        // The attachment container is created empty here; showNote fills it when the schedule has
        // attachments.
        layout_attachment.addView(attachmentContainer2.getLayout());

        //关联
        layout_associate.addView(associateManager.getDetailView().getView());

        bottomLayoutView.setText(getResources().getString(R.string.input_comment));

        // Location is asked for only when neither fine nor coarse access is granted; if either one
        // is held the fix starts immediately.
        if (!hasPermission2(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission2(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(ScheduleDetailActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_LOCATION);
        } else {
            requestLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_LOCATION) {
            // Only the first result (fine location) is checked; an empty array, as when the
            // request is cancelled, counts as denied and the user just gets a hint, and a later
            // navigate tap shows the hint again instead of waiting for a fix.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Snackbar.make(v_parent, "定位权限被禁止, 您将无法获取准确导航至日程地点,\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
            } else {
                requestLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering ScheduleDataHolder
        // events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        if (locationHelper != null) {
            locationHelper.stop();
            locationHelper = null;
        }
        super.onDestroy();
    }

    /**
     * First-load path: on success it applies the day-list overrides, then loads comments, whose
     * success triggers loadDetail for the actual binding.
     */
    private void loadScheduleFromServer() {
        showDialog();
        Map<String, String> paramsMap = new HashMap<>();
        // When called from onCreate scheduleData is still null, so this first request carries no
        // objectAt parameter.
        if (scheduleData != null)
            paramsMap.put("objectAt", String.valueOf(objectAt));
        PelvaraRestClient.getWithResultCallback(AppHelper.application, "schedule/" + objectId, paramsMap, new ResponseCallback<WbgResponse<ScheduleData>>() {
            @Override
            public void onSuccess(WbgResponse<ScheduleData> response) {
                scheduleData = response.data;
                // objectId is taken from the response so that later requests and cache keys use
                // the server's id.
                objectId = scheduleData.getId();
                applyLocalChanges();
                loadComments();
            }

            @Override
            public void onError(String code, String msg) {
                onRequestError(code, msg);
            }
        });
    }

    @Override
    protected void loadComments() {
        // Does nothing until a schedule is present, since the objectAt choice below depends on
        // whether it repeats.
        if (scheduleData != null) {
            showDialog();
            Map<String, String> paramsMap = new HashMap<>(2);

            paramsMap.put("objectType", objectType);
            paramsMap.put("objectId", objectId);
            // objectAt is sent only for repeating schedules, so each occurrence gets its own
            // comment list.
            if (scheduleData.isRepeatSchedule())
                paramsMap.put("objectAt", String.valueOf(objectAt));

            PelvaraRestClient.getWithResultCallback(this, "comments/list/withLog", paramsMap, new ResponseCallback<WbgResponse<List<Comment>>>() {
                @Override
                public void onSuccess(WbgResponse<List<Comment>> response) {
                    bindComments(response.data);
                    // The first comment's objectId replaces the current one and the list is cached
                    // under it; an empty list leaves objectId unchanged and caches nothing.
                    if (response.data != null && response.data.size() > 0) {
                        objectId = response.data.get(0).objectId;
                        cacheComments(objectId, objectType, response.data);
                    }
                    // Setting the flag before the call is what lets loadDetail run;
                    // without it the detail would never be rebound after comments load.
                    commentsLoaded = true;
                    loadDetail();
                }

                @Override
                public void onError(String code, String msg) {
                    onRequestError(code, msg);
                }
            });
        }

    }

    @Override
    protected void loadDetail() {
        if (commentsLoaded) {
            showDialog();
            Map<String, String> paramsMap = new HashMap<>();
            if (scheduleData != null)
                paramsMap.put("objectAt", String.valueOf(objectAt));
            PelvaraRestClient.getWithResultCallback(AppHelper.application, "schedule/" + objectId, paramsMap, new ResponseCallback<WbgResponse<ScheduleData>>() {
                @Override
                public void onSuccess(WbgResponse<ScheduleData> response) {
                    dismissDialog();
                    // The fetched data goes through applyLocalChanges before binding so a day-list
                    // occurrence keeps its own times, then the result is cached as JSON under
                    // objectId and objectType.
                    scheduleData = response.data;
                    objectId = scheduleData.getId();
                    applyLocalChanges();
                    loadFromCache(scheduleData.toString());

                    cacheJson(objectId, objectType, scheduleData.toJsonObject());
                }

                @Override
                public void onError(String code, String msg) {
                    onRequestError(code, msg);
                }
            });
        }

    }

    /**
     * An empty error code keeps the screen open with the load-failed view; any non-empty code
     * closes the screen and drops the cached detail for this object.
     */
    public void onRequestError(String code, String msg) {
        dismissDialog();
        showToast(msg);
        if (TextUtils.isEmpty(code)) {
            showEmptyView();
        } else {
            finish();
            WorkDetailsDao.getInstance().deleteDetail(objectId, objectType);
        }
    }

    @Override
    protected void bindComments(List<Comment> commentList) {
        super.bindComments(commentList);
        // The "no comments" view stays hidden even when the list is empty.
        noCommentView.setVisibility(View.GONE);
    }

    @Override
    protected void loadFromCache(String completedData) {
        // The schedule is rebuilt from the given string, so callers pass either its toString or
        // Gson JSON; if parsing yields null nothing below runs.
        scheduleData = ScheduleData.builder(completedData);
        if (scheduleData != null) {

            // creatorId is read by refreshInviteStatus, onMoreClicked and navInviteDetail, so it
            // must be set before those can act.
            creatorId = scheduleData.getCreatedByIdInfo().id;
            refreshInviteStatus();
            changeInviteStatus(scheduleData.getInviteStatus());

            iv_createAvatar.setImageURI(ImageUtil.getImageUrl(scheduleData.getCreatedByIdInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            tv_createName.setText(scheduleData.getCreatedByIdInfo().fullname);
            tv_createAt.setText(TimeUtils.formatSmartDateTime(String.valueOf(scheduleData.getCreateAt())));
            iv_finished.setVisibility(scheduleData.isFinished() ? View.VISIBLE : View.GONE);
            tv_content.setText(scheduleData.getContent().trim());

            long startAt = scheduleData.getStartAt();
            long endAt = scheduleData.getEndAt();
            // Same-day example: a 09:00–10:30 schedule shows "date 09:00 - 10:30" on one line with
            // the start dot hidden; a schedule spanning days shows full start and end date-times
            // on two lines.
            if (DateUtils.isSameDay(startAt, endAt)) {  //同一天
                hideView(v_pointStart);
                String date = DateUtils.formatDateTime(startAt, false);
                String sTime = DateUtils.formatTime(startAt);
                String eTime = DateUtils.formatTime(endAt);
                tv_startAt.setText(String.format("%s %s - %s", date, sTime, eTime));

            } else {
                showView(v_pointStart);
                showView(layout_endAt);
                tv_startAt.setText(DateUtils.formatDateTime(startAt, true));
                tv_endAt.setText(DateUtils.formatDateTime(endAt, true));
            }

            showNote();
            // A null location is replaced by an empty string so the trim below cannot throw, and
            // the empty text then hides the location row.
            if (scheduleData.getLocation() == null) {
                scheduleData.setLoc("");
            }
            //地点
            setTextOrHide(layout_loc, tv_loc, scheduleData.getLocation().trim());
            // The conference line appears only when a conference id exists; its text then says
            // whether the chamber is related.
            if (TextUtils.isEmpty(scheduleData.getConferenceId())) {
                hideView(tv_conference);
            } else {
                showView(tv_conference);
                if (scheduleData.isRelateChamber()) {
                    tv_conference.setText(getString(R.string.schedule_conference_ok));
                } else {
                    tv_conference.setText(getString(R.string.schedule_conference_no));
                }
            }

            // 负责人
            showView(layout_creator);
            setTextOrHide(layout_creator, tv_creator, scheduleData.getCreatedByIdInfo().fullname);

            //参与者
            if (scheduleData.getInvited() == null) {
                hideView(layout_invite);
            } else {
                String summary = formatAcceptSummary(scheduleData.getInvited().accepted, scheduleData.getInvited().total);
                setTextOrHide(layout_invite, tv_invite, summary);
            }

            // 通知人
            if (Account.getInstance().isCurrentUserId(scheduleData.getCreateById())) {
                // The creator always sees the notify row, showing "无" when no one is listed; other
                // users see it only when there are notify targets.
                if (scheduleData.getNotifyIdsInfo() != null &&
                        scheduleData.getNotifyIdsInfo().size() > 0) {
                    setTextOrHide(layout_notify, tv_notify, Contact.buildIdsString(scheduleData.getNotifyIds()));
                } else {
                    setTextOrHide(layout_notify, tv_notify, "无");
                }
            } else {
                if (scheduleData.getNotifyIdsInfo() != null &&
                        scheduleData.getNotifyIdsInfo().size() > 0) {
                    String notifyIds = Contact.buildIdsString(scheduleData.getNotifyIds());
                    setTextOrHide(layout_notify, tv_notify, notifyIds);
                } else {
                    hideView(layout_notify);
                }
            }

            //提醒
            if (scheduleData.getAlert() != 0) {
                // The remind row is filled only when an alert is set; with alert 0 its visibility
                // is left as the layout had it.
                String alertString = RemindHelper.getRemindLabel(this, scheduleData.getAlertTime());
                setTextOrHide(layout_alert, tv_alert, alertString);
            }

            //重复
            if (scheduleData.isRepeatSchedule()) {
                showView(layout_repeat);
                String repeatText = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(scheduleData.getRepeatType(), scheduleData.getRepeatFrequency(), scheduleData.getRepeatFrequencyDetail());
                // End type 2 appends a repeat count, 1 an end date, 0 the "forever" label; any
                // other value leaves only the frequency text.
                if (scheduleData.getRepeatEndType() == 2) {
                    repeatText += " 重复" + scheduleData.getRepeatMaxNums() + "次";
                } else if (scheduleData.getRepeatEndType() == 1) {
                    repeatText += " 截止到 " + ScheduleRepeatEndTypeActivity.getRepeatEndTimeString(scheduleData.getRepeatEndTime());
                } else if (scheduleData.getRepeatEndType() == 0) {
                    repeatText += " " + ScheduleRepeatEndTypeActivity.getRepeatForeverString(getApplicationContext());
                }
                tv_repeat.setText(repeatText);
            } else {
                hideView(layout_repeat);
            }

            //关联
            associateManager.loadModel(scheduleData.getRelate());
            if (!associateManager.isEmpty()) {
                showView(layout_associate);
            }
            // The header is made visible again because showEmptyView or showDeleteView may have
            // hidden the detail area before.
            listHeaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the schedule with status 3 when the current user neither created it nor is invited,
     * which changeInviteStatus turns into a read-only view with the more menu hidden.
     */
    private void refreshInviteStatus() {
        //如果此日程跟自己无关，即非创建人，非参与者
        if (scheduleData != null) {
            if (!(Account.getInstance().isCurrentUserId(creatorId)
                    || scheduleData.IsInvited())) {
                scheduleData.setInviteStatus(3);
            }
        }
    }

    /**
     * Status 0 is the only case that shows the invite notice, removes the top margin and switches
     * to the bottom tool layout; 1 and 2 show the comment bar with a 16dp margin and the more
     * menu; 3 shows the comment bar without the menu; unknown values change only the detail
     * visibility and the menu refresh.
     */
    public void changeInviteStatus(int inviteStatus) {
        showView(layout_scheduleDetail);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout_content.getLayoutParams();
        switch (inviteStatus) {
            case 0:
                showView(layout_inviteNotice);
                layoutParams.topMargin = 0;
                layout_content.setLayoutParams(layoutParams);
                hideCommentBar();
                moreMenuVisible = false;
                break;
            case 1:
                hideView(layout_inviteNotice);
                layoutParams.topMargin = AndroidUtils.dipToPx(16.0f);
                layout_content.setLayoutParams(layoutParams);
                showCommentBar();
                moreMenuVisible = true;
                break;
            case 2:
                hideView(layout_inviteNotice);
                layoutParams.topMargin = AndroidUtils.dipToPx(16.0f);
                layout_content.setLayoutParams(layoutParams);
                showCommentBar();
                moreMenuVisible = true;
                break;
            case 3:
                hideView(layout_inviteNotice);
                layoutParams.topMargin = AndroidUtils.dipToPx(16.0f);
                layout_content.setLayoutParams(layoutParams);
                moreMenuVisible = false;
                hideView(layout_bottomLayout);
                showCommentBar();
                break;
            default:
                break;
        }
        // Needed so onPrepareOptionsMenu runs again and applies the new moreMenuVisible value.
        invalidateOptionsMenu();
    }

    /**
     * The comment bar and the bottom tool layout are exclusive: each helper shows one with its
     * divider line and hides the other with its divider.
     */
    private void showCommentBar() {
        showView(bottomLayoutView);
        findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
        hideView(layout_bottomLayout);
        findViewById(R.id.comment_layout_line_tool).setVisibility(View.GONE);
    }

    private void hideCommentBar() {
        showView(layout_bottomLayout);
        findViewById(R.id.comment_layout_line_tool).setVisibility(View.VISIBLE);
        hideView(bottomLayoutView);
        findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
    }

    /**
     * Reads scheduleData without a null check, so it must only be called after a schedule is
     * bound.
     */
    public void showNote() {
        //查看是否有描述
        if (scheduleData.getNote() != null && !TextUtils.isEmpty(scheduleData.getNote().trim())) {
            showView(layout_note);
            showView(tv_note);
            tv_note.setText(scheduleData.getNote());
            LinkUtils.linkify(tv_note, this);
        }
        // 查看是否有旧的附件
        if (scheduleData.getAttachments() != null && scheduleData.getAttachments().size() > 0) {
            showView(layout_note);
            showView(layout_attachment);
            List<String> attachments = scheduleData.getAttachments();
            String[] stringArray = new String[attachments.size()];
            attachments.toArray(stringArray);
            setAttachmentUrls(stringArray);
        }
        // 查看新附件是否有内容
        if (scheduleData.getNewAttachments() != null && scheduleData.getNewAttachments().size() > 0) {
            showView(layout_note);
            showView(layout_attachment);
            ArrayList<CommonFileModel> models = new ArrayList<>();
            for (CommonFileModel model : scheduleData.getNewAttachments()) {
                models.add(model);
            }
            showAttachments(models);
        }
    }

    @Override
    protected void onCommentBarClick() {
        // For repeating schedules the comment screen gets the occurrence's day key, matching the
        // objectAt used when loading comments.
        Intent intent = CommentActivity.getIntent(this, null, objectId, 107);
        if (scheduleData.isRepeatSchedule())
            intent.putExtra("_intent_schedule_repeat", DateUtils.startOfDay(scheduleData.getStartAt()));
        startActivityForResult(intent, CODE_REQUEST_COMMENT);
    }

    @Override
    protected int getBizType() {
        return 107;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem more = menu.findItem(R.id.more);
        more.setVisible(moreMenuVisible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event is still passed to super so the base class can handle its own items.
        if (item.getItemId() == R.id.more) {
            onMoreClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.schedule_ico_conference, R.id.schedule_conference})
    public void navConference() {
        // When this screen was opened from the conference itself, only a toast is shown instead of
        // opening it again.
        if ("conference".equals(getIntent().getStringExtra("from"))) {
            showToast(R.string.schedule_conference_has_opened);
        } else if (!TextUtils.isEmpty(scheduleData.getConferenceId())
                && scheduleData.isRelateChamber()) {
            HybridUriDispatch.dispatch(this, scheduleData.getConferenceId(), "schedule");
        }
    }

    @OnClick({R.id.schedule_loc_nav})
    public void navToMap() {
        // Records the tap first; if no fix has arrived yet, a progress dialog waits and
        // requestLocation opens the map once bit 0x1 is set. Example: tap first gives 0x2, the
        // later fix makes 0x3 and opens the dialog; fix first gives 0x1, the tap then makes 0x3
        // and opens it directly.
        if (!hasPermission2(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission2(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Snackbar.make(v_parent, "定位权限被禁止, 您将无法获取准确导航至日程地点,\n您可以去设置>权限管理中打开", Snackbar.LENGTH_LONG).show();
            return;
        }
        locationFlags |= 0x2;
        if ((locationFlags & 0x1) == 0) {
            showDialog("正在获取当前位置...");
        } else {
            openMapApp();
        }
    }

    @OnClick({R.id.schedule_invite_layout})
    public void navInviteDetail() {
        Intent intent = new Intent(this, ScheduleInvitedDetailActivity.class);
        intent.putExtra("id", objectId);
        intent.putExtra("createdById", creatorId);
        startActivity(intent);
    }

    @OnClick(R.id.schedule_notify_layout)
    public void navNotify() {
        ScheduleNotifyActivity.runActivity(this, scheduleData);
    }

    @OnClick(R.id.v_accept)
    public void navAccept() {
        onAcceptClicked();
    }

    @OnClick(R.id.v_refuse)
    public void navRefuse() {
        onRefuseClicked();
    }

    @OnClick(R.id.v_comment)
    public void navComment() {
        onCommentBarClick();
    }

    /**
     * Reached only after a location fix (from navToMap or onLocated), so the map callbacks can
     * rely on currentLocation being set; an empty location text stops here with a hint.
     */
    private void openMapApp() {
        if (TextUtils.isEmpty(tv_loc.getText().toString())) {
            Snackbar.make(v_parent, R.string.wrong_location, Snackbar.LENGTH_SHORT).show();
            return;
        }

        MapItemDialog dialog = new MapItemDialog(this);
        dialog.setTitle(getString(R.string.find_way_by));
        dialog.setView(dialog.buildView());
        dialog.setListener(this);
        dialog.show();
    }

    /**
     * Non-repeating schedules use operation type 0 with objectAt 0; repeating ones ask first and
     * send type 1 for the current occurrence or 2 for later ones, both with the day key of the
     * start time.
     */
    private void onAcceptClicked() {
        if (!scheduleData.isRepeatSchedule()) {
            acceptSchedule(0, 0);
        } else {
            showRepeatChoice(new RepeatChoiceCallback() {
                @Override
                public void onCurrentChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    acceptSchedule(1, DateUtils.startOfDay(scheduleData.getStartAt()));
                }

                @Override
                public void onLaterChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    acceptSchedule(2, DateUtils.startOfDay(scheduleData.getStartAt()));
                }
            });
        }
    }

    private void onRefuseClicked() {
        // The statistic event is sent on every refuse tap, before any dialog or request.
        StatisticFacade.trackCustomEvent("M10079");
        if (!scheduleData.isRepeatSchedule()) {
            refuseSchedule(0, 0);
        } else {
            showRepeatChoice(new RepeatChoiceCallback() {
                @Override
                public void onCurrentChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    refuseSchedule(1, DateUtils.startOfDay(scheduleData.getStartAt()));
                }

                @Override
                public void onLaterChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    refuseSchedule(2, DateUtils.startOfDay(scheduleData.getStartAt()));
                }
            });
        }
    }

    private void acceptSchedule(int opType, long objectAt) {
        showDialog();
        // The callback's own scheduleData parameter shadows the field, so the success path updates
        // the field explicitly through ScheduleDetailActivity.this.
        ScheduleCache.getInstance().acceptInvite(objectId, opType, objectAt, new ScheduleCache.ScheduleCallback() {
            @Override
            public void onScheduleSuccess(ScheduleData scheduleData) {
                dismissDialog();
                ScheduleDetailActivity.this.scheduleData.setInviteStatus(1);
                // The accepted count is raised locally instead of refetching, and getInvited must
                // be non-null here since it is dereferenced.
                ScheduleDetailActivity.this.scheduleData.getInvited().accepted++;
                applyLocalChanges();
                refreshInviteStatus();
                // Setting a LayoutTransition before removing the invite notice animates its
                // removal; the view is removed, not hidden, so a later status 0 has no notice to
                // show.
                layout_scheduleDetail.setLayoutTransition(new LayoutTransition());
                layout_scheduleDetail.removeView(layout_inviteNotice);
                showCommentBar();
                cacheJson(objectId, objectType, ScheduleDetailActivity.this.scheduleData.toJsonObject());
                String summary = formatAcceptSummary(ScheduleDetailActivity.this.scheduleData.getInvitedAcceptSum(), ScheduleDetailActivity.this.scheduleData.getInvitedSum());
                setTextOrHide(layout_invite, tv_invite, summary);
                moreMenuVisible = true;
                invalidateOptionsMenu();
                showToast("接受成功");
            }

            @Override
            public void onScheduleError(String errCode, String errMsg) {
                dismissDialog();
                showToast("接受失败");
            }
        });
    }

    private void refuseSchedule(int opType, long objectAt) {
        showDialog();
        ScheduleCache.getInstance().refuseInvite(objectId, opType, objectAt, new ScheduleCache.ScheduleCallback() {
            @Override
            public void onScheduleSuccess(ScheduleData scheduleData) {
                dismissDialog();
                if (ScheduleDetailActivity.this.scheduleData.getInviteStatus() == 1) {
                    ScheduleDetailActivity.this.scheduleData.getInvited().accepted--;
                }
                ScheduleDetailActivity.this.scheduleData.setInviteStatus(2);
                // Mirrors the accept path with status 2 and the refused count, and the summary is
                // rebuilt from the updated ScheduleInvited counts.
                ScheduleDetailActivity.this.scheduleData.getInvited().refused++;
                applyLocalChanges();
                refreshInviteStatus();
                layout_scheduleDetail.setLayoutTransition(new LayoutTransition());
                layout_scheduleDetail.removeView(layout_inviteNotice);
                showCommentBar();
                String summary = formatInvitedSummary(ScheduleDetailActivity.this.scheduleData.getInvited());
                setTextOrHide(layout_invite, tv_invite, summary);
                moreMenuVisible = true;
                invalidateOptionsMenu();
                showToast("拒绝成功");
            }

            @Override
            public void onScheduleError(String errCode, String errMsg) {
                dismissDialog();
                showToast("拒绝失败");
            }
        });
    }

    private void onMoreClicked() {
        // Before the first bind creatorId is null and the tap is ignored.
        if (this.creatorId == null) {
            return;
        }

        // The creator gets edit and delete; anyone else gets the dialog that toggles their accept
        // or refuse answer.
        if (Account.getInstance().isCurrentUserId(creatorId)) {
            showEditDeleteDialog();
        } else {
            showAcceptRefuseDialog();
        }
    }

    private void showEditDeleteDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        String[] items = {getString(R.string.edit), getString(R.string.delete)};
        BaseDialogAdapter adapter = new BaseDialogAdapter(items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) getLayoutInflater().inflate(R.layout.schedule_dialog_text_item, parent, false);
                view.setText(getItem(position));
                view.setTextColor(Color.parseColor("#333333"));
                // Position 1 is the delete entry, drawn in red; selection index 0 edits and 1
                // deletes, matching the items array order.
                if (position == 1) {
                    view.setTextColor(Color.parseColor("#FA5046"));
                }
                return view;
            }
        };
        builder.adapter(adapter, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                dialog.dismiss();
                if (which == 0) {
                    editSchedule();
                } else if (which == 1) {
                    deleteSchedule();
                }
            }
        }).show();
    }

    private void editSchedule() {
        // Non-repeating schedules open the editor with objectAt 0 and type 0; repeating ones pass
        // the current objectAt with type 1 or 2 from the repeat choice.
        if (!scheduleData.isRepeatSchedule()) {
            ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData, 0, 0);
        } else {
            showRepeatChoice(new RepeatChoiceCallback() {
                @Override
                public void onCurrentChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData, objectAt, 1);
                }

                @Override
                public void onLaterChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    ScheduleCreateActivity.runActivity(ScheduleDetailActivity.this, scheduleData, objectAt, 2);
                }
            });
        }
    }

    private void deleteSchedule() {
        // A single schedule gets an explicit confirm dialog; for repeating ones the
        // current-or-later choice acts as the confirmation.
        if (!scheduleData.isRepeatSchedule()) {
            new MaterialDialog.Builder(this)
                    .content(R.string.schedule_dialog_delete_content)
                    .negativeText(R.string.schedule_dialog_cancel)
                    .positiveText(R.string.schedule_dialog_delete)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            confirmDelete(0, 0, ScheduleDetailActivity.this.scheduleData);
                        }
                    }).show();
        } else {
            showRepeatChoice(new RepeatChoiceCallback() {
                @Override
                public void onCurrentChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(objectAt, 1, ScheduleDetailActivity.this.scheduleData);
                }

                @Override
                public void onLaterChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    confirmDelete(objectAt, 2, ScheduleDetailActivity.this.scheduleData);
                }
            });
        }
    }

    /**
     * Arguments are objectAt then opType here, the reverse of the order used in deleteSchedule's
     * callers' intent, so keep them aligned when editing. With a related chamber the negative
     * button still deletes the schedule while keeping the chamber, and the positive one deletes
     * both; without a chamber it deletes at once.
     */
    private void confirmDelete(final long objectAt, final int opType, final ScheduleData scheduleData) {
        if (scheduleData.isRelateChamber()) {
            new MaterialDialog.Builder(this)
                    .content(R.string.schedule_dialog_delete_chamber)
                    .negativeText(R.string.schedule_dialog_cancel)
                    .positiveText(R.string.schedule_dialog_ok)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteScheduleRequest(objectAt, opType, false, scheduleData);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteScheduleRequest(objectAt, opType, true, scheduleData);
                        }
                    }).show();
        } else {
            deleteScheduleRequest(objectAt, opType, false, scheduleData);
        }
    }

    private void deleteScheduleRequest(long objectAt, int opType, boolean deleteChamber, ScheduleData scheduleData) {
        showDialog();
        // On success the list screen is told to refresh only when opened by deep link, and this
        // activity finishes; on failure it stays open.
        ScheduleCache.getInstance().deleteSchedule(opType, objectAt, deleteChamber, scheduleData, new ScheduleCache.ScheduleCallback() {
            @Override
            public void onScheduleSuccess(ScheduleData _scheduleData) {
                dismissDialog();
                showToast("删除成功");
                sendRefreshBroadcast();
                finish();
            }

            @Override
            public void onScheduleError(String errCode, String errMsg) {
                dismissDialog();
                showToast("删除失败");
            }
        });
    }

    private void sendRefreshBroadcast() {
        if (fromDeepLink) {
            sendBroadcast(new Intent("crm.weibangong.ai.action.jswebactivity"));
        }
    }

    /**
     * Callback for showRepeatChoice: one method per button of the current-or-later dialog.
     */
    public interface RepeatChoiceCallback {
        void onCurrentChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which);

        void onLaterChosen(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public void showAcceptRefuseDialog() {
        View view = View.inflate(this, R.layout.schedule_accept_refuse_layout, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        final TextView action = (TextView) view.findViewById(R.id.action);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(view, false).build();
        // Status 1 offers refusing (red text), status 2 offers accepting; for any other status the
        // dialog shows the layout's default texts with no action attached.
        if (this.scheduleData.getInviteStatus() == 1) {
            title.setText(String.format(getString(R.string.schedule_accepted), this.scheduleData.getCreatedByIdInfo().fullname));
            action.setText(R.string.refuse);
            action.setTextColor(Color.parseColor("#FA5046"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onRefuseClicked();
                }
            });
        } else if (this.scheduleData.getInviteStatus() == 2) {
            title.setText(String.format(getString(R.string.schedule_refused), this.scheduleData.getCreatedByIdInfo().fullname));
            action.setText(R.string.accept);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onAcceptClicked();
                }
            });
        }
        dialog.show();
    }

    /**
     * The negative button stands for the current occurrence and the positive for later ones; each
     * callback runs before the dialog is dismissed.
     */
    private void showRepeatChoice(final RepeatChoiceCallback callback) {
        new MaterialDialog.Builder(this)
                .content(getString(R.string.schedule_tip_title))
                .negativeText(R.string.schedule_current).negativeColor(getResources().getColor(R.color.official_blue)).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onCurrentChosen(dialog, which);
                        dialog.dismiss();
                    }
                }).positiveText(R.string.schedule_later).positiveColor(getResources().getColor(R.color.official_blue)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        callback.onLaterChosen(dialog, which);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both returns reload comments, and a successful comment load then refreshes the schedule
        // detail as well.
        if (requestCode == CODE_REQUEST_COMMENT) {
            if (resultCode == RESULT_OK) {
                loadComments();
            }
        } else if (requestCode == CODE_REQUEST_NOTIFY) {
            if (resultCode == RESULT_OK) {
                loadComments();
            }
        }
    }

    /**
     * Called by EventBus on the main thread when a ScheduleDataHolder is posted; the schedule is
     * serialized with Gson so loadFromCache can rebuild it the same way as other paths.
     */
    public void onEventMainThread(ScheduleDataHolder scheduleHolder) {
        scheduleData = scheduleHolder.schedule;
        loadFromCache(new Gson().toJson(scheduleData));
    }

    /**
     * For a day-list launch the server's times are replaced by the occurrence's saved ones;
     * objectAt is always recomputed from the resulting start time.
     */
    private void applyLocalChanges() {
        if (fromDaySchedule) {
            scheduleData.setCurrentN(originalCurrentN);
            scheduleData.setStartAt(originalStartAt);
            scheduleData.setEndAt(originalEndAt);
            scheduleData.setNoticedAt(originalNoticedAt);
        }
        objectAt = DateUtils.startOfDay(scheduleData.getStartAt());
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an empty string when there are no invitees, which setTextOrHide turns into a hidden
     * row; e.g. 2 accepted of 5 gives the format string filled with 2 and 5.
     */
    private String formatAcceptSummary(int acceptedCount, int invitedCount) {
        if (invitedCount <= 0) {
            return "";
        }
        return String.format(getString(R.string.schedule_format_accept), acceptedCount, invitedCount);
    }

    /**
     * Same text as formatAcceptSummary but read from a ScheduleInvited; only a total of exactly 0
     * gives the empty string.
     */
    private String formatInvitedSummary(ScheduleInvited invited) {
        if (invited.total == 0) {
            return "";
        }
        return String.format(getString(R.string.schedule_format_accept), invited.accepted, invited.total);
    }

    /**
     * Changes only views that are VISIBLE, so INVISIBLE ones keep that state and null views are
     * ignored.
     */
    protected void hideView(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Empty or null text hides the whole row rather than showing a blank value.
     */
    private void setTextOrHide(ViewGroup layout, TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            showView(layout);
            textView.setText(text);
        } else {
            hideView(layout);
        }
    }

    /**
     * Failure state: hides details and both bottom bars, clears the comment list, paints the grey
     * background and hides the more menu.
     */
    public void showEmptyView() {
        hideView(layout_scheduleDetail);
        moreMenuVisible = false;
        hideView(layout_bottomLayout);
        hideView(bottomLayoutView);
        hideView(noCommentView);
        findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
        showView(layout_empty);
        commentListView.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        commentListView.setAdapter(null);
        if (tv_error != null) {
            tv_error.setText("加载失败~");
        }
        dismissDialog();
        invalidateOptionsMenu();
    }

    /**
     * Same as the failure state but with a white background and the "deleted" message.
     */
    public void showDeleteView() {
        hideView(layout_scheduleDetail);
        moreMenuVisible = false;
        hideView(layout_bottomLayout);
        hideView(bottomLayoutView);
        hideView(noCommentView);
        findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
        commentListView.setBackgroundColor(getResources().getColor(R.color.color_white));
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        commentListView.setAdapter(null);
        showView(layout_empty);
        if (tv_error != null) {
            tv_error.setText("该日程已经被删除~");
        }
        dismissDialog();
    }

    private void requestLocation() {
        // A new helper is created per call and stopped after its first fix, so each call yields at
        // most one location.
        final BaiduLocationHelper helper = new BaiduLocationHelper();
        locationHelper = helper;
        helper.setCallback(new BaiduLocationHelper.BaiduLocationCallback() {
            @Override
            public void onLocated(BDLocation bdLocation) {
                helper.stop();
                locationHelper = null;
                if (currentLocation == null) {
                    currentLocation = new PoiData();
                }
                currentLocation.mapVendor = 1;
                // The Baidu fix is converted before storing, and mapVendor is set to match; the
                // Baidu route URI below declares coord_type=gcj02 for these values.
                double[] latLng = CoordinateUtils.convertBaiduToAmap(bdLocation.getLatitude(), bdLocation.getLongitude());
                currentLocation.latitude = latLng[0];
                currentLocation.longitude = latLng[1];
                currentLocation.province = bdLocation.getProvince();
                currentLocation.cityCode = bdLocation.getCityCode();
                currentLocation.city = bdLocation.getCity();
                currentLocation.district = bdLocation.getDistrict();
                currentLocation.addressTitle = String.format(getString(R.string.location_poi_info_title), bdLocation.getAddrStr());
                currentLocation.addressDetail = bdLocation.getAddrStr();
                locationFlags |= 0x1;
                // Opens the map only when the user has already tapped navigate; otherwise the fix
                // is just kept for the next tap.
                if ((locationFlags & 0x3) == 0x3) {
                    dismissDialog();
                    openMapApp();
                }
            }
        });
        helper.start();
    }

    @Override
    public void onBaiduMapSelected() {
        // Without stored coordinates the route is asked for by the location text from the screen;
        // with them both ends are given as latitude and longitude, the start from currentLocation.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            try {
                Intent intent = Intent.parseUri("intent://map/direction?origin=我的位置&destination="
                        + Uri.encode(tv_loc.getText().toString()) + "&mode=driving&src=YOUR_APP_NAME"
                        + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                Logger.error(TAG, "FAILED to launch Baidu map");
                Snackbar.make(v_parent, R.string.failed_to_launch_baidu_map, Snackbar.LENGTH_LONG).show();
            }
        } else {
            //拼装百度地图路径要素：起点为当前位置，终点为日程地点
            try {
                // parseLatLngJson returns latitude at index 0 and longitude at index 1, the same
                // order the origin uses.
                double[] latLng = CoordinateUtils.parseLatLngJson(scheduleData.getCoordinate());
                StringBuilder uri = new StringBuilder("intent://map/direction?")
                        .append("origin=latlng:").append(currentLocation.latitude)
                        .append(",").append(currentLocation.longitude)
                        .append("|name:我的位置")
                        .append("&destination=latlng:").append(latLng[0])
                        .append(",").append(latLng[1])
                        .append("|name:").append(Uri.encode(scheduleData.getLocation()))
                        .append("&mode=driving&coord_type=gcj02&src=YOUR_APP_NAME")
                        .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");

                Logger.debug("map " + TAG, " Baidu: " + uri.toString());
                Intent intent = Intent.parseUri(uri.toString(), 0);
                startActivity(intent);
            } catch (URISyntaxException e) {
                Logger.error(TAG, "FAILED to launch Baidu map");
                Snackbar.make(v_parent, R.string.failed_to_launch_baidu_map, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onGaodeMapSelected() {
        // Without coordinates a keyword navigation by the location text is launched; with them a
        // route from the current fix to the schedule point is built.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("androidamap://keywordNavi?sourceApplication=YOUR_APP_NAME" +
                    "&keyword=" + tv_loc.getText().toString() + "&style=2"));
            startActivity(intent);
        } else {
            //拼装高德地图路径要素：起点为当前位置，终点为日程地点
            double[] latLng = CoordinateUtils.parseLatLngJson(scheduleData.getCoordinate());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            StringBuilder uri = new StringBuilder("androidamap://route?sourceApplication=YOUR_APP_NAME")
                    .append("&slat=").append(currentLocation.latitude)
                    .append("&slon=").append(currentLocation.longitude)
                    .append("&sname=").append("我的位置")
                    .append("&dlat=").append(latLng[0])
                    .append("&dlon=").append(latLng[1])
                    .append("&dname=").append(scheduleData.getLocation())
                    .append("&dev=0")
                    .append("&m=0")
                    .append("&t=2");

            Logger.debug("map " + TAG, " Gaode: " + uri.toString());

            intent.setData(Uri.parse(uri.toString()));
            startActivity(intent);
        }
    }

    @Override
    public void onTencentMapSelected() {

        // Same split as the other map apps: a name-based route without coordinates, otherwise a
        // route between the current fix and the parsed schedule coordinates.
        if (TextUtils.isEmpty(scheduleData.getCoordinate())) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=CurrentLocation&to="
                    + tv_loc.getText().toString().trim() + "&referer=YOUR_APP_NAME"));
            startActivity(intent);
        } else {
            //拼装腾讯地图路径要素：起点为当前位置，终点为日程地点
            double[] latLng = CoordinateUtils.parseLatLngJson(scheduleData.getCoordinate());
            Intent intent = new Intent();

            StringBuilder uri = new StringBuilder("qqmap://map/routeplan?")
                    .append("type=drive&from=我的位置")
                    .append("&fromcoord=").append(currentLocation.latitude).append(",").append(currentLocation.longitude)
                    .append("&to=").append(scheduleData.getLocation())
                    .append("&tocoord=").append(latLng[0]).append(",").append(latLng[1])
                    .append("&coord_type=2")
                    .append("&policy=0")
                    .append("&referer=YOUR_APP_NAME");
            Logger.debug("map " + TAG, " Tencent: " + uri.toString());

            intent.setData(Uri.parse(uri.toString()));
            startActivity(intent);
        }
    }
}
