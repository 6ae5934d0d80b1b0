/*
 * Builds the form for creating or editing a calendar schedule, then sends it to the schedule cache
 * as a new or updated entry, or sends it to the draft service as a draft. The launch helpers pack
 * a mode and extras. initArgs turns them into one mutable ScheduleData, and initViews copies that
 * data into the bound views. Pickers, child screens and onActivityResult write each change back
 * into that same object. The shared mode field chooses the title, the menu and the save path in
 * getApi. DraftActionHandler changes mode to a draft value just before submitting. A separate
 * free-time check fills the suggest row from a server query or from a model that is passed in.
 */
package com.pelvara.app.oa.calendar.activity;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.manager.DateUtils;
import com.pelvara.app.oa.calendar.manager.ScheduleCache;
import com.pelvara.app.oa.calendar.model.ScheduleData;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.app.oa.calendar.model.SuggestRequestModel;
import com.pelvara.app.oa.calendar.model.SuggestTimeModel;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.views.items.CommonItemView;
import com.pelvara.app.oa.core.views.items.EditableItemView;
import com.pelvara.app.oa.draft.DraftActionListener;
import com.pelvara.app.oa.draft.DraftHelper;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.activity.PoiSearchActivity;
import com.pelvara.app.oa.work.settings.RemindHelper;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.appmsg.AppMsg;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The deep link route launches this screen with the is_deep_link_flag extra, which initArgs checks
 * before any other mode extra. Such a launch ignores TYPE_MODE and the contact-id extra and reads
 * its own query extras in applyDeepLinkArgs.
 */
@DeepLink("qywzk://schedule/create")
public class ScheduleCreateActivity extends BaseCreateActivity {

    /**
     * These extra keys are shared between the static runActivity launchers, which write them, and
     * initArgs and its apply helpers, which read them back.
     */
    public static final String CONTACTSMODES = "_contactsmodel";
    public static final String DRAFT_MODEL = "_draftmodel";
    public static final String IS_FROM_DRAFT = "isfromdraft";
    public static final String TYPE_MODE = "type_mode";
    public static final String SCHEDULE_DATA = "schedule_data";
    public static final String UPDATE_TYPE = "update_type";
    public static final String UPDATE_START = "update_start";
    public static final String SCHEDULE_CREATE_TIME = "schedule_create_time";
    /**
     * ContentLengthWatcher enforces this character limit on the content field, trimming any
     * insertion that would push the text past it.
     */
    public static final int MAX_NUM_CONTENT = 5000;

    /**
     * Request codes for the child screens. onActivityResult accepts each one only together with
     * its own result code, from 100 to 107, or 1 for the suggest screen.
     */
    public static final int REQUEST_REPEAT_TYPE = 16;
    public static final int REQUEST_REPEAT_FREQUENCY = 32;
    public static final int REQUEST_REPEAT_END = 48;
    public static final int REQUEST_ALERT_TIME = 64;
    public static final int REQUEST_SELECT_LOCATION = 80;
    public static final int REQUEST_SUGGEST = 96;

    /**
     * Values for mode. The launchers set the first two and the last two, or deep-link detection
     * sets TYPE_DEEPLINK. TYPE_SAVE_DRAFT and TYPE_UPDATE_DRAFT are assigned only by
     * DraftActionHandler right before submit, so getApi can send the form to the draft endpoints.
     */
    public static final int TYPE_UPDATE = 0x1;  //编辑
    public static final int TYPE_CREATE = 0x2;  //新建
    public static final int TYPE_SAVE_DRAFT = 0x3;  //保存草稿
    public static final int TYPE_UPDATE_DRAFT = 0x4;  //编辑草稿
    public static final int TYPE_FROM_DRAFT = 0x5;   //从草稿新建
    public static final int TYPE_DEEPLINK = 0x6; //deeplink

    /**
     * States for the free-time row, applied by setSuggestState. TYPE_ERROR has no case there and
     * leaves the row as it is. checkFreeTime reads that value as "compute again from the server"
     * instead.
     */
    public static final int TYPE_NORMAL = 16;
    public static final int TYPE_CHECKING = 17;    //空闲检测中
    public static final int TYPE_CONFLICT = 18;    //时间通检测到冲突
    public static final int TYPE_IDLE = 19;    //时间通未检测到冲突
    public static final int TYPE_ERROR = 20;   //接口调用异常

    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    @BindView(R.id.start_text)
    TextView tv_start;
    @BindView(R.id.linear_layout)
    LinearLayout linear_layout;
    @BindView(R.id.item_content)
    EditableItemView item_content;
    @BindView(R.id.item_location)
    CommonItemView item_location;
    @BindView(R.id.start_date_content)
    TextView tv_startDate;
    @BindView(R.id.start_time_content)
    TextView tv_startTime;
    @BindView(R.id.end_date_content)
    TextView tv_endDate;
    @BindView(R.id.end_time_content)
    TextView tv_endTime;
    @BindView(R.id.item_invite_content)
    CommonItemView item_invite;
    @BindView(R.id.suggest_content_layout)
    LinearLayout layout_suggest;
    @BindView(R.id.item_notify_content)
    CommonItemView item_notify;
    @BindView(R.id.item_remind_content)
    CommonItemView item_remind;
    @BindView(R.id.item_repeat_content)
    CommonItemView item_repeatType;
    @BindView(R.id.item_repeat_step)
    CommonItemView item_repeatFrequency;
    @BindView(R.id.item_repeat_end_type)
    CommonItemView item_repeatEndType;
    @BindView(R.id.associate_layout)
    LinearLayout layout_associate;
    @BindView(R.id.associate_container)
    FrameLayout associate_container;
    @BindView(R.id.note_content)
    EditText et_note;
    @BindView(R.id.suggest_check)
    TextView tv_suggest_check;
    @BindView(R.id.suggest_title)
    TextView tv_suggest_title;
    @BindView(R.id.more_layout)
    LinearLayout layout_more;
    @BindView(R.id.note_layout)
    LinearLayout layout_note;

    /**
     * Last location result. applyDraftArgs rebuilds it from the draft, and the location result in
     * onActivityResult replaces it.
     */
    private PoiData poiData;
    /**
     * The single model that every field edit writes into. applyDraftArgs replaces it with one
     * rebuilt from the draft, and collectSchedule fills it from the views before saving.
     */
    private ScheduleData schedule;
    private DraftModel draft;
    /**
     * startDayIndex is the weekday index of the last time picked in the dialog. originalDayIndex
     * is the start's weekday index when the start picker opened. The confirm listener compares the
     * two to move a weekly repeat day. updateType and updateStart come from the edit extras and
     * are passed through to updateSchedule.
     */
    private int updateType, startDayIndex, originalDayIndex;
    private long updateStart; //更新标志区间时间
    private int mode = TYPE_CREATE;
    private int modeBeforeDraft = TYPE_CREATE;
    private long pickerStartAt, pickerEndAt;
    private TimePickerDialog.Builder dateTimePicker;
    private ValueAnimator suggestAnimator;
    /**
     * Current invited contacts. The contact picker and the suggest result clear and refill this
     * list in place, and collectSchedule turns it into the invited model.
     */
    private ArrayList<Contact> invitees = new ArrayList<>();
    /**
     * Tells the shared date-time dialog whether its callbacks write the start or the end time.
     * clickStartAt and clickEndAt set it just before showing the dialog.
     */
    private boolean editingStart = true;
    private boolean endTouched = false;     //结束时间被手动选择后，修改开始时间不再联动结束时间

    /**
     * Opens this screen in edit mode for an existing schedule and finishes the calling activity.
     * Invited user, department and group ids are flattened into one string list under
     * CONTACTSMODES, where initArgs resolves them back to contacts.
     */
    public static void runActivity(Activity activity, ScheduleData data, long updateStart, int updateType) {
        Intent intent = new Intent(activity, ScheduleCreateActivity.class);
        List<String> ids = new ArrayList<>();
        ScheduleInvited invited = data.getInvited();
        if (invited.singleInviteItems != null) {
            for (Long id : invited.singleInviteItems) {
                // The signed-in user is left out of the invitee list, so the editor only shows
                // other people. The Long is unboxed and compared with the parsed account id.
                if (id != StringUtils.toLong(Account.getInstance().getUserId())) {
                    ids.add(String.valueOf(id));
                }
            }
        }
        if (invited.departmentInviteItems != null) {
            for (Long id : invited.departmentInviteItems) {
                ids.add(String.valueOf(id));
            }
        }
        if (invited.groupInviteItems != null) {
            for (Long id : invited.groupInviteItems) {
                ids.add(String.valueOf(id));
            }
        }
        intent.putExtra(CONTACTSMODES, (Serializable) ids);
        intent.putExtra(SCHEDULE_DATA, data);
        intent.putExtra(TYPE_MODE, TYPE_UPDATE);
        intent.putExtra(UPDATE_TYPE, updateType);
        intent.putExtra(UPDATE_START, updateStart);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Reopens a saved draft. It builds the same flattened invitee id list from the draft's invited
     * model, skipped entirely when that model is null, and flags the launch as coming from a
     * draft. No UPDATE_TYPE extra is sent, so applyUpdateArgs later reads updateType as 0.
     */
    public static void runActivity(Context context, DraftModel model) {
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(DRAFT_MODEL, model);
        List<String> ids = new ArrayList<>();
        if (model.invited != null) {
            if (model.invited.singleInviteItems != null) {
                for (Long id : model.invited.singleInviteItems) {
                    // This launcher compares ids as strings, while the edit launcher compares them
                    // as numbers. Either way the current user is filtered out of the single
                    // invitees.
                    if (!String.valueOf(id).equals(Account.getInstance().getUserId())) {
                        ids.add(String.valueOf(id));
                    }
                }
            }
            if (model.invited.departmentInviteItems != null) {
                for (Long id : model.invited.departmentInviteItems) {
                    ids.add(String.valueOf(id));
                }
            }
            if (model.invited.groupInviteItems != null) {
                for (Long id : model.invited.groupInviteItems) {
                    ids.add(String.valueOf(id));
                }
            }
        }
        intent.putExtra(CONTACTSMODES, (Serializable) ids);
        intent.putExtra(IS_FROM_DRAFT, true);
        intent.putExtra(TYPE_MODE, TYPE_FROM_DRAFT);
        context.startActivity(intent);
    }

    /**
     * Starts a blank creation whose start is derived from createTime in applyCreateArgs.
     */
    public static void runActivity(Context context, long createTime) {
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(SCHEDULE_CREATE_TIME, createTime);
        intent.putExtra(TYPE_MODE, TYPE_CREATE);
        context.startActivity(intent);
    }

    /**
     * Same as the blank creation, but a new ScheduleData carrying only the relation is passed
     * along. initArgs keeps it, and initViews loads the relation into the associate view.
     */
    public static void runActivity(Context context, long createTime, RelateModel model) {
        Intent intent = new Intent(context, ScheduleCreateActivity.class);
        intent.putExtra(SCHEDULE_CREATE_TIME, createTime);
        ScheduleData data = new ScheduleData();
        data.setRelate(model);
        intent.putExtra(SCHEDULE_DATA, data);
        intent.putExtra(TYPE_MODE, TYPE_CREATE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound before initArgs and initViews run, because both touch the bound
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_create_layout);
        ButterKnife.bind(this);

        initArgs();
        initViews();
    }

    /**
     * Resolves the mode and the starting ScheduleData from the intent, then lets one apply helper
     * adjust times, title and related fields for that mode.
     */
    private void initArgs() {
        // The associate manager is built here because initViews adds its detail view and loads the
        // relation, and collectSchedule later reads its create model.
        relevanceHandler = new AssociateManager.Builder(this).addTypes("customer", "contract").build();

        Intent intent = getIntent();
        schedule = (ScheduleData) intent.getSerializableExtra(SCHEDULE_DATA);
        // A fresh schedule starts with alertTime -1. initViews only shows a remind label when
        // alert equals 1.
        if (schedule == null) {
            schedule = new ScheduleData();
            schedule.setAlertTime(-1L);
        }

        // A deep-link launch skips TYPE_MODE, CONTACTSMODES and IS_FROM_DRAFT. Invitees then come
        // only from the toids extra in applyDeepLinkArgs, and active keeps its inherited value.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            mode = TYPE_DEEPLINK;
        } else {
            mode = intent.getIntExtra(TYPE_MODE, TYPE_CREATE);
            ArrayList<String> ids = (ArrayList<String>) intent.getSerializableExtra(CONTACTSMODES);
            // The string ids packed by the launchers are converted back to longs and resolved into
            // Contact objects for the invite row.
            invitees = ContactManager.getInstance().getContacts((Collection<Long>) Contact.toLongIds(ids));
            active = intent.getBooleanExtra(IS_FROM_DRAFT, false);
        }

        // Any other TYPE_MODE value matches no branch here, so the schedule keeps the times it
        // came with.
        if (mode == TYPE_CREATE) {
            applyCreateArgs(intent);
        } else if (mode == TYPE_UPDATE) {
            applyUpdateArgs(intent);
        } else if (mode == TYPE_FROM_DRAFT) {
            applyDraftArgs(intent);
        } else if (mode == TYPE_DEEPLINK) {
            applyDeepLinkArgs(intent);
        }

        // Computed only after the apply helpers, because they round or replace startAt.
        startDayIndex = DateUtils.dayOfWeekIndex(schedule.getStartAt());

        // Rebuilds the toolbar menu so onCreateOptionsMenu sees the mode resolved above.
        invalidateOptionsMenu();
    }

    private void applyCreateArgs(Intent intent) {
        setTitle("新建日程");

        // With no SCHEDULE_CREATE_TIME extra, the current time is used. The end is always set one
        // hour (3,600,000 ms) after the rounded start.
        long startTime = DateUtils.roundUpToFiveMinutes(intent.getLongExtra(SCHEDULE_CREATE_TIME, System.currentTimeMillis()));
        schedule.setStartAt(startTime);
        schedule.setEndAt(startTime + 3600000L);
    }

    private void applyUpdateArgs(Intent intent) {
        setTitle("编辑日程");

        // Both values default to 0 when the extras are missing, as they are for draft launches.
        updateType = intent.getIntExtra(UPDATE_TYPE, 0);
        updateStart = intent.getLongExtra(UPDATE_START, 0L);

        schedule.setStartAt(DateUtils.roundUpToFiveMinutes(schedule.getStartAt()));
        schedule.setEndAt(DateUtils.roundUpToFiveMinutes(schedule.getEndAt()));

        // When updateType equals TYPE_UPDATE, repeat type and status are cleared, so the edited
        // occurrence is saved without a repeat rule.
        if (updateType == TYPE_UPDATE) {
            schedule.setRepeatType(0);
            schedule.setRepeatStatus(0);
        }
    }

    private void applyDraftArgs(Intent intent) {
        setTitle("新建日程");

        // The draft extra is required here. A missing draft throws IllegalArgumentException rather
        // than building an empty form.
        draft = (DraftModel) intent.getSerializableExtra(DRAFT_MODEL);

        if (draft != null) {
            // Replaces the intent's schedule with one rebuilt from the draft. poiData is then
            // refilled from the draft's location text and its coordinate JSON, when that JSON
            // parses.
            schedule = ScheduleData.builder(draft);
            if (poiData == null) {
                poiData = new PoiData();
            }
            poiData.addressTitle = schedule.getLocation();
            double[] coordinate = CoordinateUtils.parseLatLngJson(schedule.getCoordinate());
            if (coordinate != null) {
                poiData.latitude = coordinate[0];
                poiData.longitude = coordinate[1];
            }
        } else {
            throw new IllegalArgumentException("草稿箱数据不允许为空!");
        }
        // Draft launches reuse the edit rules: the times get rounded, the title becomes the edit
        // title, and the repeat reset applies only if updateType equals TYPE_UPDATE.
        applyUpdateArgs(intent);
    }

    private void applyDeepLinkArgs(Intent intent) {
        setTitle("新建日程");

        // Deep-link invitees come from the toids extra, not from CONTACTSMODES. Empty content, loc
        // and note extras leave the schedule's own values in place.
        ArrayList<Long> ids = Contact.toIds(intent.getStringExtra("toids"));
        invitees = ContactManager.getInstance().getContacts((Collection<Long>) ids);
        String title = intent.getStringExtra("content");
        if (!TextUtils.isEmpty(title)) {
            schedule.setContent(title);
        }
        String loc = intent.getStringExtra("loc");
        if (!TextUtils.isEmpty(loc)) {
            schedule.setLoc(loc);
        }
        String note = intent.getStringExtra("note");
        if (!TextUtils.isEmpty(note)) {
            schedule.setNote(note);
        }

        String startAt = intent.getStringExtra("startAt");
        String endAt = intent.getStringExtra("endAt");

        String conferenceId = intent.getStringExtra("conferenceId");
        String chamberId = intent.getStringExtra("chamberId");
        // The conference and chamber ids are stored only as a pair. If either one is empty,
        // neither is kept.
        if (!TextUtils.isEmpty(conferenceId) && !TextUtils.isEmpty(chamberId)) {
            schedule.setConferenceId(conferenceId);
            schedule.setChamberId(chamberId);
        }

        // If either time extra is missing, both times fall back to now and now plus one hour, each
        // rounded separately. Otherwise both strings are parsed as millisecond values and rounded.
        if (TextUtils.isEmpty(startAt) || TextUtils.isEmpty(endAt)) {
            long currentTimeMillis = System.currentTimeMillis();
            schedule.setStartAt(DateUtils.roundUpToFiveMinutes(currentTimeMillis));
            schedule.setEndAt(DateUtils.roundUpToFiveMinutes(currentTimeMillis + 3600000L));
        } else {
            schedule.setStartAt(DateUtils.roundUpToFiveMinutes(StringUtils.toLong(startAt)));
            schedule.setEndAt(DateUtils.roundUpToFiveMinutes(StringUtils.toLong(endAt)));
        }

        if (updateType == TYPE_UPDATE) {
            schedule.setRepeatType(0);
            schedule.setRepeatStatus(0);
        }
    }

    private void initViews() {
        initToolbar2();

        // The transition animates the rows that clickMore, unClickMore and the repeat result show
        // or hide.
        linear_layout.setLayoutTransition(new LayoutTransition());

        item_content.setContent(schedule.getContent());
        item_content.addTextChangedListener(new ContentLengthWatcher());
        item_content.getEditableView().setOnFocusChangeListener(new FocusListener());

        item_location.setContent(schedule.getLocation());

        tv_startDate.setText(DateUtils.formatMonthDayWeekday(schedule.getStartAt()));
        tv_startTime.setText(DateUtils.formatTime(schedule.getStartAt()));
        tv_endDate.setText(DateUtils.formatMonthDayWeekday(schedule.getEndAt()));
        tv_endTime.setText(DateUtils.formatTime(schedule.getEndAt()));

        item_invite.setContent(Contact.buildContactsString(invitees));
        // When opened from IM, the invite row loses its right-hand drawable, and clickInvite also
        // ignores taps.
        if ("IM".equals(getIntent().getStringExtra("from"))) {
            item_invite.setDrawableRightStyle(0);
        }
        // The free-time row only appears when there is at least one invitee. The picker and the
        // suggest result show or hide it again.
        if (invitees.size() > 0) {
            layout_suggest.setVisibility(View.VISIBLE);
        }

        item_notify.setContent(Contact.buildIdsString(schedule.getNotifyIds()));

        item_remind.setVisibility(View.VISIBLE);
        // The remind label is filled only when alert is 1, so a fresh schedule with alertTime -1
        // shows an empty remind row.
        if (schedule.getAlert() == 1) {
            item_remind.setContent(RemindHelper.getRemindLabel(getApplicationContext(), schedule.getAlertTime()));
        }

        item_repeatType.setVisibility(View.VISIBLE);
        int repeatType = schedule.getRepeatType();

        if (schedule.isRepeatSchedule()) {
            item_repeatType.setContent(ScheduleRepeatTypeActivity.getRepeatTypeString(repeatType));
        }
        // The frequency and end rows are shown only for a repeating schedule with a non-zero
        // repeat type. Otherwise they keep their layout visibility.
        if (schedule.isRepeatSchedule() && repeatType != 0) {
            item_repeatFrequency.setVisibility(View.VISIBLE);
            item_repeatFrequency.setContent(ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(repeatType, schedule.getRepeatFrequency(), schedule.getRepeatFrequencyDetail()));

            item_repeatEndType.setVisibility(View.VISIBLE);
            setRepeatEndType(schedule.getRepeatEnd(), schedule.getRepeatEndType());
        }

        layout_associate.setVisibility(View.VISIBLE);
        associate_container.addView(relevanceHandler.getDetailView().getView());
        relevanceHandler.loadModel(schedule.getRelate());

        et_note.setText(schedule.getNote());
        et_note.setHintTextColor(getResources().getColor(R.color.color_cccccc));
        et_note.setOnFocusChangeListener(new FocusListener());
        layout_note.addView(attachmentContainer.getLayout());
        attachmentContainer.setImagePaths(schedule.getAttachments());
        attachmentContainer.setPendingFiles(schedule.getNewAttachments());

        // New schedules keep the optional rows folded unless the associate manager already holds a
        // relation. Edit and draft modes always unfold them.
        if (mode == TYPE_CREATE || mode == TYPE_DEEPLINK) {
            if (relevanceHandler.isEmpty()) {
                unClickMore();
            } else {
                clickMore();
            }
        } else {
            clickMore();
        }

        // One dialog builder serves both time fields. Minutes move in steps of 5, and editingStart
        // decides which field each callback writes.
        dateTimePicker = new TimePickerDialog.Builder(this)
                .setMinuteStep(5)
                .addFlags(31)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int millisecond, int halfDayIndex) {
                        // Runs while the user scrolls the picker. startDayIndex is updated even
                        // when the end is being edited.
                        long timeMillis = TimePickerDialog.toTimeMillis(year, monthOfYear, dayOfMonth, hourOfDay, minute, millisecond);
                        startDayIndex = DateUtils.dayOfWeekIndex(timeMillis);
                        if (editingStart) {
                            schedule.setStartAt(timeMillis);
                            tv_startDate.setText(DateUtils.formatMonthDayWeekday(timeMillis));
                            tv_startTime.setText(DateUtils.formatTime(timeMillis));
                            // Until the end has been picked by hand, every start change drags the
                            // end along to start plus one hour. For example, a start moved to
                            // 14:00 sets the end to 15:00.
                            if (!endTouched) {
                                long endAt = timeMillis + 3600000L;
                                schedule.setEndAt(endAt);
                                tv_endDate.setText(DateUtils.formatMonthDayWeekday(endAt));
                                tv_endTime.setText(DateUtils.formatTime(endAt));
                            }
                        } else {
                            schedule.setEndAt(timeMillis);
                            tv_endDate.setText(DateUtils.formatMonthDayWeekday(timeMillis));
                            tv_endTime.setText(DateUtils.formatTime(timeMillis));
                        }
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int millisecond, int halfDayIndex) {
                        // On confirm, an out-of-daytime start only shows a warning and is still
                        // kept.
                        if (!DateUtils.isDaytime(schedule.getStartAt())) {
                            showAlertAppMsg(getString(R.string.schedule_appmsg_aworktime));
                        }
                        // A repeating schedule's weekday list is shifted from the day the start
                        // had when the picker opened to the newly picked day, and the frequency
                        // label is redrawn.
                        if (editingStart && schedule.isRepeatSchedule()) {
                            schedule.setRepeatFrequencyDetail(removeRepeatFrequencyDetail(schedule.getRepeatFrequencyDetail(), startDayIndex, originalDayIndex));
                            String repeatContentString = ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(schedule.getRepeatType(), schedule.getRepeatFrequency(), schedule.getRepeatFrequencyDetail());
                            item_repeatFrequency.setContent(repeatContentString);
                        }
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int millisecond, int halfDayIndex) {
                        // The negative button restores the start and end that were set when the
                        // picker opened, undoing any change made while scrolling.
                        schedule.setStartAt(pickerStartAt);
                        schedule.setEndAt(pickerEndAt);
                        tv_startDate.setText(DateUtils.formatMonthDayWeekday(pickerStartAt));
                        tv_startTime.setText(DateUtils.formatTime(pickerStartAt));
                        tv_endDate.setText(DateUtils.formatMonthDayWeekday(pickerEndAt));
                        tv_endTime.setText(DateUtils.formatTime(pickerEndAt));
                    }
                });

        bindInput(et_note);

        setupAttachmentButtons(findViewById(R.id.bottom_bar), 3);

        // Focus starts in the content field, with the caret placed after any prefilled text.
        item_content.getFocus();
        item_content.setSelection(item_content.getContent().length());
    }

    @Override
    protected void onDestroy() {
        // Stops the looping "checking" animation if a free-time request was started and its
        // callback has not yet cancelled it.
        if (suggestAnimator != null) {
            suggestAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Rewrites a '#'-separated weekday list so that newDayIndex replaces oldDayIndex. When the two
     * are equal, the input is returned unchanged. For example, "1#3" with new 5 and old 1 becomes
     * the sorted set {3,5}, which is output as "3#5".
     */
    public String removeRepeatFrequencyDetail(String repeatFrequencyDetail, int newDayIndex, int oldDayIndex) {
        if (newDayIndex != oldDayIndex) {
            // The TreeSet drops duplicate days and keeps the output sorted in ascending order.
            Set<Integer> daySet = new TreeSet<>();
            if (!TextUtils.isEmpty(repeatFrequencyDetail)) {
                String[] split = repeatFrequencyDetail.split("#");
                for (String s : split) {
                    if (!TextUtils.isEmpty(s)) {
                        daySet.add(StringUtils.toInt(s));
                    }
                }
            }
            if (!daySet.contains(newDayIndex)) {
                daySet.add(newDayIndex);
            }
            // newDayIndex is always in the set and differs from oldDayIndex, so the set is never
            // empty here and the trailing '#' trim below has a separator to drop.
            daySet.remove(oldDayIndex);
            StringBuilder builder = new StringBuilder();
            for (Integer i : daySet) {
                builder.append(i).append("#");
            }
            repeatFrequencyDetail = builder.substring(0, builder.length() - 1);
        }

        return repeatFrequencyDetail;
    }

    @OnClick(R.id.item_location)
    public void clickLocation() {
        StatisticFacade.trackEvent("M10094");
        StatisticFacade.trackEvent("M10296");
        // Sets the inherited searchMode flag before the location search opens.
        searchMode = true;
        PoiData data = new PoiData();
        data.addressTitle = item_location.getContent().trim();
        double[] coordinate = CoordinateUtils.parseLatLngJson(schedule.getCoordinate());
        // The picker is seeded with the current location text and, when the stored coordinate
        // parses to at least two values, latitude and longitude in that order.
        if (coordinate != null && coordinate.length >= 2) {
            data.latitude = coordinate[0];
            data.longitude = coordinate[1];
        }
        PoiSearchActivity.actionStartFromScheduleForResult(this, data, schedule);
    }

    @OnClick(R.id.start_at_layout)
    public void clickStartAt() {
        this.prepareForInput();
        // The start's weekday is captured before the dialog opens. The confirm listener compares
        // it with the picked day to move a weekly repeat day.
        this.originalDayIndex = DateUtils.dayOfWeekIndex(schedule.getStartAt());
        this.startDayIndex = this.originalDayIndex;
        this.pickerStartAt = schedule.getStartAt();
        this.pickerEndAt = schedule.getEndAt();
        this.editingStart = true;
        dateTimePicker.setDateMillis(schedule.getStartAt());
        hideSoftKeyboard(item_content.getEditableView());
        dateTimePicker.build()
                .show();
        // Any time edit resets the free-time row, so a result checked against the old times is not
        // left on screen.
        setSuggestState(TYPE_NORMAL);
        StatisticFacade.trackEvent("M10090");
        StatisticFacade.trackEvent("M10292");
    }

    @OnClick(R.id.end_at_layout)
    public void clickEndAt() {
        this.prepareForInput();
        this.editingStart = false;
        this.pickerStartAt = schedule.getStartAt();
        this.pickerEndAt = schedule.getEndAt();
        // After the end has been opened once, later start changes no longer move the end.
        this.endTouched = true;
        dateTimePicker.setDateMillis(schedule.getEndAt());
        hideSoftKeyboard(item_content.getEditableView());
        dateTimePicker.build()
                .show();
        setSuggestState(TYPE_NORMAL);
        StatisticFacade.trackEvent("M10293");
    }

    @OnClick(R.id.item_invite_content)
    public void clickInvite() {
        // The whole picker is disabled for IM launches.
        if(!"IM".equals(getIntent().getStringExtra("from"))){
            this.prepareForInput();
            ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                    getResources().getString(R.string.invited), Contact.extractIds(invitees), new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> data, int from) {
                            // The picked ids replace the invitee list completely. An empty pick
                            // hides the free-time row.
                            invitees.clear();
                            invitees.addAll(ContactManager.getInstance().getContacts((Collection<Long>) data));
                            item_invite.setContent(Contact.buildIdsString(data));
                            if (invitees.size() > 0) {
                                layout_suggest.setVisibility(View.VISIBLE);
                            } else {
                                layout_suggest.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
            // The current user is passed as a grayed id in both contact pickers.
            ArrayList<Long> grayIds = new ArrayList<>();
            grayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
            param.selectedGrayIds = grayIds;
            ContactBookActivity.runActivity(ScheduleCreateActivity.this, param);
            setSuggestState(TYPE_NORMAL);
            StatisticFacade.trackEvent("M10295");
        }
    }

    @OnClick(R.id.item_notify_content)
    public void clickNotify() {
        this.prepareForInput();
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                getResources().getString(R.string.schedule_notify), schedule.getNotifyIds(), new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> data, int from) {
                        // Notify ids are stored directly on the schedule, not in a separate list
                        // like invitees.
                        schedule.setNotifyIds(data);
                        item_notify.setContent(Contact.buildIdsString(data));
                        return true;
                    }
                });
        ArrayList<Long> grayIds = new ArrayList<>();
        grayIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        param.selectedGrayIds = grayIds;
        ContactBookActivity.runActivity(ScheduleCreateActivity.this, param);
    }

    @OnClick(R.id.suggest_title)
    public void clickSuggestTitle() {
        this.prepareForInput();
        Intent intent = new Intent(this, ScheduleSuggestActivity.class);
        // The suggest screen receives startAt as a string plus the current invitees. Its result
        // re-runs checkFreeTime with the model it sends back.
        intent.putExtra("startAt", String.valueOf(schedule.getStartAt()));
        intent.putExtra("invited", invitees);
        startActivityForResult(intent, REQUEST_SUGGEST);
    }

    @OnClick(R.id.suggest_check)
    public void clickSuggestTime() {
        this.prepareForInput();
        // With a null model, checkFreeTime always queries the server instead of reusing a local
        // result.
        checkFreeTime((SuggestTimeModel) null);
    }

    /**
     * Unfolds the optional rows. The repeat frequency and end rows are not shown here; initViews
     * and the repeat type result control them.
     */
    @OnClick(R.id.more_layout)
    public void clickMore() {
        this.prepareForInput();
        item_remind.setVisibility(View.VISIBLE);
        item_repeatType.setVisibility(View.VISIBLE);
        item_notify.setVisibility(View.VISIBLE);
        layout_associate.setVisibility(View.VISIBLE);
        layout_more.setVisibility(View.GONE);
    }

    /**
     * Folds every optional row, including the repeat detail rows, and shows the "more" entry
     * instead.
     */
    public void unClickMore() {
        item_remind.setVisibility(View.GONE);
        item_notify.setVisibility(View.GONE);
        item_repeatType.setVisibility(View.GONE);
        item_repeatFrequency.setVisibility(View.GONE);
        item_repeatEndType.setVisibility(View.GONE);
        layout_associate.setVisibility(View.GONE);
        layout_more.setVisibility(View.VISIBLE);
    }

    /**
     * The chosen time returns with result code 103. It updates alertTime only, not the alert flag.
     */
    @OnClick(R.id.item_remind_content)
    public void clickAlert() {
        this.prepareForInput();
        Intent intent = new Intent(this, ScheduleAlertTimeActivity.class);
        intent.putExtra("alertTime", schedule.getAlertTime());
        startActivityForResult(intent, REQUEST_ALERT_TIME);
        StatisticFacade.trackEvent("M10294");
    }

    /**
     * Returns with result code 100. A new type resets the frequency to 1 and the weekday list to
     * the start's day.
     */
    @OnClick(R.id.item_repeat_content)
    public void clickRepeatType() {
        this.prepareForInput();
        Intent intent = new Intent(this, ScheduleRepeatTypeActivity.class);
        intent.putExtra("repeatType", schedule.getRepeatType());
        startActivityForResult(intent, REQUEST_REPEAT_TYPE);
        StatisticFacade.trackEvent("M10537");
    }

    /**
     * Sends the current start and repeat settings so the child screen can edit them. The result
     * returns with result code 101.
     */
    @OnClick(R.id.item_repeat_step)
    public void clickRepeatFrequency() {
        this.prepareForInput();
        Intent intent = new Intent(this, ScheduleRepeatFrequencyActivity.class);
        intent.putExtra("startAt", schedule.getStartAt());
        intent.putExtra("repeatType", schedule.getRepeatType());
        intent.putExtra("repeatFrequency", schedule.getRepeatFrequency());
        intent.putExtra("repeatFrequencyDetail", schedule.getRepeatFrequencyDetail());
        startActivityForResult(intent, REQUEST_REPEAT_FREQUENCY);
    }

    /**
     * Sends the current repeatEnd and start. The result returns with result code 102 and updates
     * repeatEnd only.
     */
    @OnClick(R.id.item_repeat_end_type)
    public void clickRepeatEnd() {
        this.prepareForInput();
        Intent intent = new Intent(this, ScheduleRepeatEndTypeActivity.class);
        intent.putExtra("repeatEnd", schedule.getRepeatEnd());
        intent.putExtra("startAt", schedule.getStartAt());
        startActivityForResult(intent, REQUEST_REPEAT_END);
        StatisticFacade.trackEvent("M10542");
    }

    @OnClick(R.id.associate_layout)
    public void clickAssociate() {
        this.prepareForInput();
        relevanceHandler.refresh();
    }

    @OnClick(R.id.note_layout)
    public void clickNote() {
        this.prepareForInput();
        et_note.requestFocus();
        AndroidUtils.showSoftInput(ScheduleCreateActivity.this, et_note);
        scrollToView(et_note);
        StatisticFacade.trackEvent("M10095");
        StatisticFacade.trackEvent("M10297");
    }

    /**
     * A draft launch always asks what to do with the draft. Otherwise the screen closes silently
     * only when content, note, location and both attachment lists are empty. Times, invitees and
     * repeat settings are not considered.
     */
    @Override
    public void onBackPressed() {
        this.prepareForInput();
        if (active) {
            DraftHelper.showDraftChangeDialog(this, new DraftActionHandler());
        } else if (TextUtils.isEmpty(item_content.getContent().trim())
                && TextUtils.isEmpty(et_note.getText().toString().trim())
                && TextUtils.isEmpty(item_location.getContent().trim())
                && attachmentContainer.getPendingFiles().isEmpty()
                && attachmentContainer.getFiles().isEmpty()) {
            super.onBackPressed();
        } else {
            DraftHelper.showSaveDraftDialog(this, new DraftActionHandler());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The edit menu appears only for TYPE_UPDATE. The add menu covers the creation modes. The
        // draft save modes set later by DraftActionHandler inflate nothing if the menu is rebuilt.
        if (mode == TYPE_UPDATE) {
            getMenuInflater().inflate(R.menu.schedule_toolbar_menu_edit, menu);
        } else if (mode == TYPE_FROM_DRAFT || mode == TYPE_CREATE || mode == TYPE_DEEPLINK) {
            getMenuInflater().inflate(R.menu.schedule_toolbar_menu_add, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Edit and add share one save path, and validateAndSave finishes both.
            case R.id.edit:
            case R.id.add:
                StatisticFacade.trackEvent("M10099");
                StatisticFacade.trackEvent("M10301");
                this.validateAndSave();
                break;
        }

        return true;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty content, end not after
     * start, length under 15 minutes (900,000 ms), then repeat rules. For example, 10:00 to 10:10
     * is 600,000 ms and gets the minimum-time message.
     */
    private void validateAndSave() {
        if (TextUtils.isEmpty(item_content.getContent().trim())) {
            // Scrolls so the content row's top margin is at the top of the view, then lets the row
            // show its required-field state.
            scroll_view.scrollTo(0, item_content.getTop() - ((LinearLayout.LayoutParams) item_content.getLayoutParams()).topMargin);
            item_content.checkRequiredFiledValid();
        } else {
            AndroidUtils.hideKeyboard(this);
            long endAt = schedule.getEndAt();
            long startAt = schedule.getStartAt();
            if (endAt <= startAt) {
                showAlertAppMsg(getString(R.string.schedule_appmsg_startendTime));
            } else if (endAt - startAt < 900000L) {
                showAlertAppMsg(getString(R.string.schedule_appmsg_min_time));
            } else {
                // A non-zero repeat type requires start and end on the same day. With end type 1,
                // the repeat end time must not be before the start.
                if (schedule.getRepeatType() != 0) {
                    if (!DateUtils.isSameDay(startAt, endAt)) {
                        showAlertAppMsg(getString(R.string.schedule_appmsg_norepeat));
                        return;
                    }
                    if (schedule.getRepeatEndType() == 1 && schedule.getRepeatEndTime() < startAt) {
                        showAlertAppMsg(getString(R.string.schedule_appmsg_repeatendtime));
                        return;
                    }
                }
                // A repeating schedule tied to a chamber needs a confirmation dialog. Only the
                // positive button submits.
                if (schedule.isRepeatSchedule() && !TextUtils.isEmpty(schedule.getChamberId())) {
                    new MaterialDialog.Builder(this).
                            content(R.string.schedule_dialog_chamber_repeat)
                            .negativeText(R.string.schedule_dialog_cancel).
                            positiveText(R.string.schedule_dialog_ok).
                            onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    loadBlacklistStatus();
                                }
                            }).show();
                } else {
                    loadBlacklistStatus();
                }
            }
        }
    }

    public void showAlertAppMsg(String text) {
        // Shows a 3,000 ms banner inside the R.id.appmsg container instead of a toast.
        AppMsg appMsg = AppMsg.make(this, text, new AppMsg.Config(3000, R.color.schedule_appmsg_alertcolor), R.layout.schedule_appmsg_alert);
        appMsg.setAnimation(R.anim.push_in_from_top, R.anim.push_out_from_top);
        appMsg.setContainerId(R.id.appmsg);
        appMsg.show();
    }

    /**
     * Starts the request for the current mode itself and always returns null. The draft modes
     * reach here only after DraftActionHandler has changed mode.
     */
    @Override
    protected RequestConfig getApi() {
        switch (mode) {
            case TYPE_CREATE:
                saveNewSchedule();
                break;
            case TYPE_UPDATE:
                updateSchedule();
                break;
            case TYPE_DEEPLINK:
                saveNewSchedule();
                break;
            case TYPE_SAVE_DRAFT:
                saveNewDraft();
                break;
            case TYPE_UPDATE_DRAFT:
                updateExistingDraft();
                break;
            case TYPE_FROM_DRAFT:
                saveNewSchedule();
                break;
        }
        return null;
    }

    /**
     * 从控件获取数据填充model
     */
    private ScheduleData collectSchedule() {
        // Copies the current view values into the shared schedule. Location and note are trimmed,
        // but content is saved as typed.
        schedule.setId(schedule.getId());
        schedule.setContent(item_content.getContent());
        schedule.setLoc(item_location.getContent().trim());
        schedule.setInvited(ScheduleInvited.buildInvited(invitees));
        schedule.setNote(et_note.getText().toString().trim());
        schedule.setAttachments(attachmentContainer.getUrls());
        schedule.setNewAttachments(attachmentContainer.getPendingFiles());
        schedule.setRelate(relevanceHandler.getCreateModel());

        return schedule;
    }

    /**
     * Builds a DraftModel from the freshly collected schedule. Draft attachments come from the
     * attachment container, not from the schedule.
     */
    private DraftModel buildDraft() {
        ScheduleData data = collectSchedule();
        DraftModel model = new DraftModel();
        // Keeping the opened draft's id makes updateExistingDraft target that draft. A new draft
        // leaves the id unset.
        if (draft != null) {
            model.id = draft.id;
        }

        model.content = data.getContent();
        model.loc = data.getLocation();
        model.coordinate = data.getCoordinate();
        model.startAt = data.getStartAt();
        model.endAt = data.getEndAt();
        model.alert = data.getAlert();
        model.alertTime = data.getAlertTime();
        model.invited = data.getInvited();
        model.note = data.getNote();
        model.chamberId = data.getChamberId();
        model.conferenceId = data.getConferenceId();
        model.workType = "107";
        model.repeatStatus = data.getRepeatStatus();
        model.repeatType = data.getRepeatType();
        model.repeatFrequency = data.getRepeatFrequency();
        model.repeatFrequencyDetail = data.getRepeatFrequencyDetail();
        model.repeatEnd = data.getRepeatEnd();
        model.attachments = attachmentContainer.getFiles();
        model.newAttachments = attachmentContainer.getPendingFiles();
        model.relate = data.getRelate();
        model.notifyIds = data.getNotifyIds();

        return model;
    }

    /**
     * 新建日程
     */
    private void saveNewSchedule() {
        // On success, the associate deselect event is posted, the deep-link refresh broadcast is
        // sent when applicable, and the success toast is shown.
        showDialog();
        ScheduleCache.getInstance().createSchedule(collectSchedule(), new ScheduleCache.ScheduleCallback() {
            @Override
            public void onScheduleSuccess(ScheduleData data) {
                dismissDialog();
                EventBus.getDefault().post(AssociateCheckEvent.deselect(107));
                sendRefreshBroadcast();
                showToast(getString(R.string.schedule_add_successfully));
                // A schedule created from a draft deletes that draft, and this branch does not
                // call finish.
                if (active) {
                    DraftHelper.deleteDraft(ScheduleCreateActivity.this, draft.id);
                } else {
                    // Deep-link callers get a JSON summary of the new schedule as the activity
                    // result: id, name, create time, title, and attach set to 1 when attachments
                    // exist.
                    if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
                        JSONObject object = new JSONObject();
                        JsonUtils2.putLong(object, "id", StringUtils.toLong(data.getId()));
                        JsonUtils2.putObject(object, "name", data.getTitle());
                        JsonUtils2.putLong(object, "createTime", data.getCreateAt());
                        JsonUtils2.putObject(object, "objectType", "107");
                        JsonUtils2.putObject(object, "title", item_content.getContent());
                        JsonUtils2.putInt(object, "attach", attachmentContainer.isEmpty() ? 0 : 1);
                        Intent intent = new Intent();
                        intent.putExtra("create_result_data", object.toString());
                        setResult(RESULT_OK, intent);
                    }

                    finish();
                }
            }

            @Override
            public void onScheduleError(String code, String message) {
                dismissDialog();
                // On failure, the select event is posted instead of deselect.
                EventBus.getDefault().post(AssociateCheckEvent.select(107));
                showToast(message);
            }
        });
    }

    private void sendRefreshBroadcast() {
        // The refresh broadcast is sent only for deep-link launches.
        if (mode == TYPE_DEEPLINK) {
            sendBroadcast(new Intent("crm.weibangong.ai.action.jswebactivity"));
        }
    }

    /**
     * 编辑日程
     */
    private void updateSchedule() {
        showDialog();

        ScheduleCache.getInstance().updateSchedule(collectSchedule(), updateStart, updateType, new ScheduleCache.ScheduleCallback() {
            @Override
            public void onScheduleSuccess(ScheduleData data) {
                dismissDialog();
                // Schedules linked to a chamber get a reminder that the meeting content must be
                // updated by hand instead of the plain success toast.
                if (data.isRelateChamber()) {
                    showToast("日程内容已经更改，请手动更新会议助手内容");
                } else {
                    showToast("更新成功");
                }
                sendRefreshBroadcast();
                finish();
            }

            @Override
            public void onScheduleError(String code, String message) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    /**
     * 保存草稿
     */
    private void saveNewDraft() {
        // The dialog is dismissed in onFinish, so it closes after both success and error. Only
        // success finishes the screen.
        showDialog();
        RequestConfig config = DraftHelper.createDraftRequest(this, buildDraft());
        config.setCallback(new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String message) {
                mode = modeBeforeDraft;
                Toast.makeText(ScheduleCreateActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> wbgResponse) {
                AppHelper.showToast("保存成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        PelvaraRestClient.execute(config);
    }

    /**
     * 更新草稿
     */
    private void updateExistingDraft() {
        showDialog();
        RequestConfig config = DraftHelper.updateDraftRequest(this, buildDraft());
        config.setCallback(new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String message) {
                mode = modeBeforeDraft;
                AppHelper.showToast(message);
            }

            @Override
            public void onSuccess(WbgResponse<Void> wbgResponse) {
                // Updating an existing draft also posts a refresh event. Saving a new draft does
                // not.
                DraftHelper.postRefreshEvent();
                AppHelper.showToast("保存成功");
                finish();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        PelvaraRestClient.execute(config);
    }

    /**
     * 查看空闲时间
     */
    private void checkFreeTime(final SuggestTimeModel model) {
        // A passed-in model is first checked locally against the current times. Only a TYPE_ERROR
        // result falls through to the server request below.
        final long startTime = schedule.getStartAt();
        final long endTime = schedule.getEndAt();
        final int checkSuggest;

        // An end time not after the start aborts the check with a banner, and the suggest state
        // stays as it was.
        if (endTime <= startTime) {
            showAlertAppMsg(getString(R.string.schedule_appmsg_startendTime));
        } else {
            if (model != null) {
                checkSuggest = SuggestTimeModel.checkSuggest(model, startTime, endTime);
                if (checkSuggest != TYPE_ERROR) {
                    setSuggestState(checkSuggest);
                    return;
                }
            }
            setSuggestState(TYPE_CHECKING);

            SuggestRequestModel requestModel = new SuggestRequestModel();
            requestModel.setStartDate(String.valueOf(startTime));
            requestModel.setEndDate(String.valueOf(endTime));

            List<String> userIds = new ArrayList<>();
            List<String> groupIds = new ArrayList<>();

            // Users go in refUsers. Groups and departments both go in refGroups. A contact
            // matching neither is left out.
            for (Contact contact : invitees) {
                if (contact.isUser()) {
                    userIds.add(contact.getSId());
                }
                if (contact.isGroup() || contact.isDepart()) {
                    groupIds.add(contact.getSId());
                }
            }

            requestModel.setRefUsers(userIds);
            requestModel.setRefGroups(groupIds);

            // The animation keeps rewriting the button text until the callback cancels it.
            startSuggestAnimation();
            PelvaraRestClient.postWithResultCallback(this, "schedule/sug",
                    null, SuggestRequestModel.buildPostString(requestModel),
                    new PelvaraRestClient.ResultCallback() {
                        @Override
                        public void onResult(String url, JSONObject result, JSONArray array, String errMsg) {
                            stopSuggestAnimation();
                            // A response that cannot be parsed restores the normal state, so the
                            // check button becomes tappable again.
                            SuggestTimeModel suggestModel = SuggestTimeModel.parseResponse(result);
                            if (suggestModel != null) {
                                int state = SuggestTimeModel.checkSuggest(suggestModel, startTime, endTime);
                                setSuggestState(state);
                            } else {
                                setSuggestState(TYPE_NORMAL); // 解析失败时恢复为初始状态
                            }

                        }
                    });
        }
    }

    /**
     * 设置检测时间的状态
     *
     * @param state 当前检测状态
     */
    private void setSuggestState(int state) {
        // Only TYPE_CHECKING disables the suggest title. Conflict and idle disable the check
        // button until a time or invitee change resets it to TYPE_NORMAL.
        switch (state) {
            case TYPE_CONFLICT:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_conflict));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.schedule_conflict_color));
                tv_suggest_title.setEnabled(true);
                break;
            case TYPE_IDLE:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_no_conflict));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.schedule_no_conflict_color));
                tv_suggest_title.setEnabled(true);
                break;
            case TYPE_CHECKING:
                tv_suggest_check.setEnabled(false);
                tv_suggest_check.setText(getString(R.string.schedule_checking));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.official_blue));
                tv_suggest_title.setEnabled(false);
                break;
            case TYPE_NORMAL:
                tv_suggest_check.setEnabled(true);
                tv_suggest_check.setText(getString(R.string.schedule_check));
                tv_suggest_check.setBackgroundColor(getResources().getColor(R.color.official_blue));
                tv_suggest_title.setEnabled(true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs both its request code and its own result code. Any other combination,
        // including a cancelled screen, leaves the schedule unchanged.
        if (requestCode == REQUEST_REPEAT_TYPE && resultCode == 100) {
            int repeatType = data.getIntExtra("repeatType", 0);

            // Repeat status follows the type: 0 for no repeat, 1 for anything else.
            if (repeatType == 0) {
                schedule.setRepeatStatus(0);
            } else {
                schedule.setRepeatStatus(1);
            }
            schedule.setRepeatType(repeatType);
            item_repeatType.setContent(ScheduleRepeatTypeActivity.getRepeatTypeString(repeatType));

            if (!schedule.isRepeatSchedule()) {
                item_repeatFrequency.setVisibility(View.GONE);
                item_repeatEndType.setVisibility(View.GONE);
            } else {
                item_repeatFrequency.setVisibility(View.VISIBLE);
                item_repeatEndType.setVisibility(View.VISIBLE);
                // Choosing a repeat type resets the frequency to 1 and the weekday list to the
                // start's weekday alone, discarding earlier frequency choices.
                schedule.setRepeatFrequency(1);

                String detail = String.valueOf(DateUtils.dayOfWeekIndex(schedule.getStartAt()));
                schedule.setRepeatFrequencyDetail(detail);

                item_repeatFrequency.setContent(ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(repeatType, schedule.getRepeatFrequency(), schedule.getRepeatFrequencyDetail()));
                setRepeatEndType(schedule.getRepeatEnd(), schedule.getRepeatEndType());
            }
        } else if (requestCode == REQUEST_REPEAT_FREQUENCY && resultCode == 101) {
            // A missing frequency extra defaults to 1. The detail string is stored as returned,
            // even when it is null.
            int repeatFrequency = data.getIntExtra("repeatFrequency", 1);
            schedule.setRepeatFrequency(repeatFrequency);
            String repeatFrequencyDetail = data.getStringExtra("repeatFrequencyDetail");
            schedule.setRepeatFrequencyDetail(repeatFrequencyDetail);
            item_repeatFrequency.setContent(ScheduleRepeatFrequencyActivity.getRepeatFrequencyString(schedule.getRepeatType(), repeatFrequency, repeatFrequencyDetail));
        } else if (requestCode == REQUEST_REPEAT_END && resultCode == 102) {
            long repeatEnd = data.getLongExtra("repeatEnd", 0L);
            schedule.setRepeatEnd(repeatEnd);
            // Only repeatEnd changes here. The label is redrawn with the schedule's existing end
            // type.
            setRepeatEndType(repeatEnd, schedule.getRepeatEndType());
        } else if (requestCode == REQUEST_ALERT_TIME && resultCode == 103) {
            // A missing alertTime extra defaults to -1.
            long alertTime = data.getLongExtra("alertTime", -1L);
            schedule.setAlertTime(alertTime);
            item_remind.setContent(ScheduleAlertTimeActivity.getAlertTimeString(getApplicationContext(), alertTime));
        } else if (requestCode == REQUEST_SELECT_LOCATION && resultCode == 107) {
            poiData = (PoiData) data.getSerializableExtra("data_poi");
            ScheduleData model = (ScheduleData) data.getSerializableExtra("scheduleData");
            // A returned schedule with a chamber id overrides the times, location and conference
            // ids and clears the coordinate. The time labels are redrawn because the start and end
            // may have moved.
            if (model != null && !TextUtils.isEmpty(model.getChamberId())) {
                schedule.setStartAt(model.getStartAt());
                schedule.setEndAt(model.getEndAt());
                schedule.setLoc(model.getLocation());
                schedule.setChamberId(model.getChamberId());
                schedule.setConferenceId(model.getConferenceId());
                schedule.setCoordinate("");
                tv_startDate.setText(DateUtils.formatMonthDayWeekday(schedule.getStartAt()));
                tv_startTime.setText(DateUtils.formatTime(schedule.getStartAt()));
                tv_endDate.setText(DateUtils.formatMonthDayWeekday(schedule.getEndAt()));
                tv_endTime.setText(DateUtils.formatTime(schedule.getEndAt()));
            } else {
                schedule.setChamberId("");
                schedule.setConferenceId("");
                schedule.setLoc(poiData.addressTitle);
                // A negative latitude is stored as an empty coordinate. Otherwise both values
                // become a JSON array of strings; for example, 31.2 and 121.5 become
                // ["31.2","121.5"].
                if (poiData.latitude < 0) {
                    schedule.setCoordinate("");
                } else {
                    schedule.setCoordinate("[\"" + poiData.latitude + "\",\"" + poiData.longitude + "\"]");
                }
            }
            item_location.setContent(schedule.getLocation());
        } else if (requestCode == REQUEST_SUGGEST && resultCode == 1) {
            // The returned contacts replace the invitees. When any remain, checkFreeTime reuses
            // the returned model and needs no server call unless its check reports TYPE_ERROR.
            List<Contact> contacts = (List<Contact>) data.getSerializableExtra("invited");
            SuggestTimeModel model = (SuggestTimeModel) data.getSerializableExtra("suggestTimeModel");
            invitees.clear();
            invitees.addAll(contacts);
            item_invite.setContent(Contact.buildContactsString(contacts));
            if (invitees.size() > 0) {
                layout_suggest.setVisibility(View.VISIBLE);
                checkFreeTime(model);
            } else {
                layout_suggest.setVisibility(View.GONE);
                setSuggestState(TYPE_NORMAL);
            }
        }
    }

    /**
     * End type 0 means forever, 1 means an end time taken from repeatEnd, and 2 means a maximum
     * count, with repeatEnd cast to int. Any other type leaves the row text unchanged.
     */
    public void setRepeatEndType(long repeatEnd, int repeatEndType) {
        if (repeatEndType == 0) {
            String repeatEndString = ScheduleRepeatEndTypeActivity.getRepeatForeverString(getApplicationContext());
            item_repeatEndType.setContent(repeatEndString);
        }
        if (repeatEndType == 1) {
            String repeatEndString = ScheduleRepeatEndTypeActivity.getRepeatEndTimeString(repeatEnd);
            item_repeatEndType.setContent("截止到 " + repeatEndString);
        }
        if (repeatEndType == 2) {
            String repeatEndString = ScheduleRepeatEndTypeActivity.getRepeatMaxNumsString((int) repeatEnd);
            item_repeatEndType.setContent("重复" + repeatEndString);
        }
    }

    /**
     * Moves focus to the start label and hides the keyboard, so any focused text field loses focus
     * before a dialog or child screen opens.
     */
    private void prepareForInput() {
        tv_start.requestFocus();
        AndroidUtils.hideKeyboard(this);
    }

    /**
     * The view is only used to post the delay. After 250 ms the scroll view moves a fixed 150 dp
     * down, whatever the view's position.
     */
    private void scrollToView(final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.smoothScrollBy(0, AndroidUtils.dipToPx(150.0F));
            }
        }, 250L);
    }

    /**
     * Cycles the values 0 to 4 every 2,000 ms, forever, until cancelled. A new animator is created
     * on each call.
     */
    private void startSuggestAnimation() {
        suggestAnimator = new ValueAnimator();
        suggestAnimator.setDuration(2000L);
        suggestAnimator.setIntValues(0, 1, 2, 3, 4);
        suggestAnimator.setInterpolator(new LinearInterpolator());
        suggestAnimator.setRepeatCount(ValueAnimator.INFINITE);
        suggestAnimator.setRepeatMode(ValueAnimator.RESTART);
        suggestAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();

                // Values 0 to 3 write one to three dots or none. The final value 4 matches no
                // branch, so the last text stays until the cycle restarts.
                if (value == 0) {
                    tv_suggest_check.setText("检测中.");
                }
                if (value == 1) {
                    tv_suggest_check.setText("检测中..");
                }
                if (value == 2) {
                    tv_suggest_check.setText("检测中...");
                }
                if (value == 3) {
                    tv_suggest_check.setText("检测中");
                }
            }
        });

        suggestAnimator.start();
    }

    private void stopSuggestAnimation() {
        // Only reached after startSuggestAnimation has assigned suggestAnimator.
        suggestAnimator.cancel();
    }

    private class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Switches on the focused view's id. The content case is matched against
            // schedule_content, which is the id of the content row's editable view.
            switch (v.getId()) {
                case R.id.schedule_content:
                    if (hasFocus) {
                        StatisticFacade.trackEvent("M10291");
                    } else {
                        // Losing focus sets the content row back to a white background.
                        item_content.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                    break;
                case R.id.item_location:
                    if (hasFocus) {
                        // Location focus swaps the location icon and recolors the content row's
                        // title. Losing focus restores both.
                        item_location.setDrawableLeft(R.drawable.schedule_location_press);
                        item_content.setTitleColor(R.color.text_blue);
                        StatisticFacade.trackEvent("M10094");
                        StatisticFacade.trackEvent("M10296");
                    } else {
                        item_location.setDrawableLeft(R.drawable.schedule_location);
                        item_content.setTitleColor(R.color.color_666666);
                    }
                    break;
                case R.id.note_content:
                    if (hasFocus) {
                        // When the note gains focus, it is scrolled into view the same way
                        // clickNote does.
                        scrollToView(v);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class ContentLengthWatcher implements TextWatcher {
        /**
         * Re-entry guard. It is set false before the watcher rewrites the field, so the nested
         * onTextChanged fired by setContent skips trimming, then both calls set it back to true.
         */
        boolean suppressing = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int caretPosition = Selection.getSelectionEnd(s);
            StringBuilder builder = new StringBuilder(s);
            int overMax = 0;

            // Trims only insertions (count != 0) that leave the text over 5,000 characters.
            // Deletions and text already at or under the limit pass untouched.
            if (builder.length() > MAX_NUM_CONTENT && count != 0 && suppressing) {
                suppressing = false;
                // If the text was already over the limit before this insertion, the whole inserted
                // range from start to the caret is removed, and overMax stays 0.
                if (builder.length() - count > MAX_NUM_CONTENT) {//如果当前已超出最大限制
                    builder.delete(start, caretPosition);
                } else {
                    // Otherwise the part of the insertion that still fits is kept. For example,
                    // 4,990 chars plus a 20-char paste at 4,990 gives overMax 10, deletes 5,000 to
                    // 5,010, and puts the caret at 5,000.
                    overMax = MAX_NUM_CONTENT - (builder.length() - count);
                    builder.delete(start + overMax, caretPosition);
                }
                item_content.setContent(builder);
                item_content.setSelection(overMax + start);
                showAlertAppMsg(getString(R.string.schedule_appmsg_max_content_length, MAX_NUM_CONTENT));
            }

            suppressing = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 草稿箱保存对话框的状态监听
     */
    private class DraftActionHandler implements DraftActionListener {
        /**
         * Both save choices change mode before submit, so getApi routes the form to the draft
         * endpoints instead of the schedule cache.
         */
        @Override
        public void saveAsDraft() {
            modeBeforeDraft = mode;
            mode = TYPE_SAVE_DRAFT;
            loadBlacklistStatus();
        }

        @Override
        public void saveChanges() {
            modeBeforeDraft = mode;
            mode = TYPE_UPDATE_DRAFT;
            loadBlacklistStatus();
        }

        @Override
        public void discardChanges() {
            finish();
        }

        @Override
        public void deleteDraft() {
            // Deleting here uses the opened draft's id and does not finish the screen.
            DraftHelper.deleteDraft(ScheduleCreateActivity.this, draft.id);
        }
    }
}
