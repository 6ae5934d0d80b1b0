/*
 * Full-screen filter panel for outdoor records, hidden at first. clickFilter toggles it, and each
 * time it opens it copies contacts, types and times from the given ODSearchType into its own lists
 * and labels. The user edits people through ContactBookActivity, types through
 * ODTypeSelectActivity and dates through two TimePickerDialogs. The type result goes to the host,
 * which must forward it to onActivityResult. Confirm checks the time range with checkTime, packs
 * the state into a new ODSearchType for FilterCallBack.onConfirm and hides the panel, with chosen
 * contacts split into user ids and department ids.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.outdoor.ODTypeSelectActivity;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.app.oa.outdoor.model.ODSearchType;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;

public class ODFilterView extends LinearLayout {

    public static final String TAG = "ODFilterView";

    /**
     * Request code for ODTypeSelectActivity; onActivityResult applies a result only when it
     * carries this code together with RESULT_OK.
     */
    private static final int FILTER_TYPE_REQUEST = 10001;
    private Context mContext;
    /**
     * clickFilter reads this to choose between show and hide, and only those two methods change
     * it.
     */
    private boolean isShow;
    private FilterCallBack mFilterCallBack;
    private ODSearchType mODSearchType;
    /**
     * Label ids as returned by LabelView.getIdString, or an empty string once the label list is
     * empty; only the listener set in initView writes it.
     */
    private String mLabTags;

    @BindView(R.id.mPeopleText)
    TextView mPeopleText;
    @BindView(R.id.mTypeText)
    TextView mTypeText;
    @BindView(R.id.mStartTimeText)
    TextView mStartTimeText;
    @BindView(R.id.mEndTimeText)
    TextView mEndTimeText;
    @BindView(R.id.mLabelView)
    LabelView mLabelView;
    @BindView(R.id.mConfirmText)
    TextView mConfirmText;
    @BindView(R.id.mClearText)
    TextView mClearText;
    @BindView(R.id.filter_transe_layout)
    LinearLayout mFileterTranseLayout;

    /**
     * Every id picked in the contact book, users and departments mixed; setPartContactIds splits
     * it into mPartContactIds for users and mDepartmentIds for departments.
     */
    private List<Long> mContactIds = new ArrayList<>();
    private List<Long> mPartContactIds = new ArrayList<>();
    private List<Long> mDepartmentIds = new ArrayList<>();
    private List<Long> mTypeIds = new ArrayList<>();
    /**
     * Zero means no time chosen; checkTime accepts the pair only when both or neither are zero.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;


    public ODFilterView(Context context) {
        this(context, null);
    }

    public ODFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ODFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // With attachToRoot true the inflated layout is this view itself, so ButterKnife binds the
        // fields against the panel; initView must run after binding because it uses mLabelView.
        View layout = LayoutInflater.from(context).inflate(R.layout.od_filter_item, this, true);
        ButterKnife.bind(this, layout);
        initView();
    }

    private void initView() {
        // Starting hidden matches isShow's initial false, so the first clickFilter shows the
        // panel.
        this.setVisibility(GONE);
        mLabelView.setEditable(true);
        mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
            @Override
            public void onDataChanged(List<LabelModel> list) {
                // A null or empty list resets the tags to an empty string rather than keeping the
                // previous ids.
                if (list != null && !list.isEmpty()) {
                    mLabTags = mLabelView.getIdString();
                } else {
                    mLabTags = "";
                }
            }
        });
    }

    /**
     * The stored search type is replaced on every call, including a call that closes the panel.
     */
    public void clickFilter(ODSearchType mODSearchType) {
        this.mODSearchType = mODSearchType;
        if (!isShow) {
            show();
        } else {
            hide();
        }
    }

    private void show() {
        this.setVisibility(VISIBLE);
        isShow = true;

        // Contacts and types are rebuilt from the search type, but the times are overwritten only
        // by non-zero values, so a zero there keeps whatever time was held before.
        mContactIds.clear();
        mTypeIds.clear();
        if (mODSearchType != null) {
            if (mODSearchType.contactIds != null && !mODSearchType.contactIds.isEmpty()) {
                mContactIds.addAll(mODSearchType.contactIds);
            }
            if (mODSearchType.outdoorType != null && !mODSearchType.outdoorType.isEmpty()) {
                mTypeIds.addAll(mODSearchType.outdoorType);
            }
            if (mODSearchType.startTime != 0) {
                mStartTime = mODSearchType.startTime;
            }
            if (mODSearchType.endTime != 0) {
                mEndTime = mODSearchType.endTime;
            }
            // Refreshes the labels and the derived user and department lists from the copied
            // state; this whole block is skipped when no search type was given.
            setStartTime(mStartTime);
            setEndTime(mEndTime);
            setContactIds(new ArrayList<>(mContactIds));
            setPartContactIds(mContactIds);
            setTypeIds(new ArrayList<>(mTypeIds));
        }
        if (mFilterCallBack != null) {
            mFilterCallBack.onShow();
        }

    }

    private void hide() {
        this.setVisibility(GONE);
        isShow = false;
        if (mFilterCallBack != null) {
            mFilterCallBack.onHide();
        }
    }

    @OnClick(R.id.mPeopleText)
    public void clickPeopleText() {
        // Hands mContactIds to the contact book param; the callback replaces mContactIds with the
        // picked ids and then recomputes the user and department split from the new list.
        final ContactBookParam param = ContactBookParam.buildMultiSelectNoGroupParam("选择部门、员工", mContactIds,  new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> ids, int type) {
                if (ids != null) {
                    Logger.error(TAG, "选择员工" + ids);
                    setContactIds(ids);
                    setPartContactIds(mContactIds); //获取部门权限下的的员工人
                }
                return true;
            }
        });
        ContactBookActivity.runActivity(mContext, param);
    }

    @OnClick(R.id.mTypeText)
    public void clickTypeText() {
        // The result is delivered to the host activity, not to this view, so the host must pass it
        // to onActivityResult for the new types to be applied.
        ODTypeSelectActivity.runActivityForResult(mContext, mTypeIds, FILTER_TYPE_REQUEST);
    }

    @OnClick(R.id.mStartTimeText)
    public void clickStartTimeText() {
        // The picker opens on the stored start time, or on the current time when none is set, and
        // setMaxTime keeps the pick from going past the present moment.
        long dateMillis = mStartTime == 0 ? System.currentTimeMillis() : mStartTime;

        new TimePickerDialog.Builder(mContext)
                .addFlags(7)
                .setDateMillis(dateMillis)
                .setMaxTime(System.currentTimeMillis())
                .setHour(0)
                .setMinute(0)
                .setSecond(0)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int isShowSecond) {
                        // All three listeners store the reported time as the start; the builder
                        // presets hour, minute and second to zero.
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        setStartTime(time);
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int isShowSecond) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        setStartTime(time);
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int isShowSecond) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                        setStartTime(time);
                    }
                })
                .build().show();

    }

    @OnClick(R.id.mEndTimeText)
    public void clickEndTimeText() {
        long dateMillis = mEndTime == 0 ? System.currentTimeMillis() : mEndTime;

        new TimePickerDialog.Builder(mContext)
                .addFlags(7)
                .setDateMillis(dateMillis)
                .setMaxTime(System.currentTimeMillis())
                .setHour(0)
                .setMinute(0)
                .setSecond(0)
                .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int isShowSecond) {
                        // The end is forced to 23:59:59 of the picked day whatever time the picker
                        // reports, so a start and end on the same day D cover the whole of day D.
                        long time = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
                        setEndTime(time);
                    }
                })
                .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int isShowSecond) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
                        setEndTime(time);
                    }
                })
                .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                    @Override
                    public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int isShowSecond) {
                        long time = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
                        setEndTime(time);
                    }
                })
                .build().show();
    }

    @OnClick(R.id.mConfirmText)
    public void clickConfirmText() {
        // When the check fails, checkTime has already shown a toast and the panel stays open.
        if (checkTime()) {
            ODSearchType ODSearchType = new ODSearchType();
            // The result receives copies of this view's lists, so the next show, which clears and
            // refills them, leaves the object handed to onConfirm as it was.
            ODSearchType.contactIds = new ArrayList<>(mContactIds);
            ODSearchType.startTime = mStartTime;
            ODSearchType.endTime = mEndTime;
            ODSearchType.outdoorType = new ArrayList<>(mTypeIds);
            ODSearchType.toIds = new ArrayList<>(mPartContactIds);
            ODSearchType.toDeparts = new ArrayList<>(mDepartmentIds);
            ODSearchType.mLabels = mLabTags;

            if (mFilterCallBack != null) {
                mFilterCallBack.onConfirm(ODSearchType);
            }
            hide();
        }
    }

    @OnClick(R.id.mClearText)
    public void clickClearText() {
    }

    @OnClick(R.id.filter_transe_layout)
    public void clickTranseLayout() {
        hide();
    }

    public void setTypeIds(List<Long> ids) {
        mTypeIds.clear();
        if (ids != null) {
            mTypeIds.addAll(ids);
            // The label changes only when MutipleFilter yields non-empty text, so an empty type
            // list leaves the previous label text in place.
            String nowText = MutipleFilter.getOutdoorTypes(mTypeIds);
            if (!TextUtils.isEmpty(nowText)) {
                mTypeText.setText(nowText);
            }
        }
    }

    public void setStartTime(long time) {
        // Zero blanks the label; any other value is shown with DateUtils.datePattern. Either way
        // it becomes the stored time, and setEndTime below works the same way.
        mStartTimeText.setText(time == 0 ? "" : DateUtils.formatMillis(time, DateUtils.datePattern));
        mStartTime = time;
    }

    public void setEndTime(long time) {
        mEndTimeText.setText(time == 0 ? "" : DateUtils.formatMillis(time, DateUtils.datePattern));
        mEndTime = time;
    }

    /**
     * 点击选择员工，初始化数据
     */
    public void setContactIds(List<Long> contactIds) {
        // The ids are copied, not kept, so mContactIds stays the one owned list that the other
        // methods clear and refill; a null argument leaves it empty.
        mContactIds.clear();
        if (contactIds != null) {
            mContactIds.addAll(contactIds);
        }
        String nowText = Contact.buildIdsString(mContactIds);
        mPeopleText.setText(nowText);
    }

    /**
     * 获取部门权限下的的员工人,部门ids和人ids是分开存放的
     */
    public void setPartContactIds(List<Long> contactIds) {
        // Contacts that are neither departments nor users are dropped. Example: a department 5 and
        // users 7 and 9 give mPartContactIds [7, 9] and mDepartmentIds [5].
        List<Contact> contacts = ContactManager.getInstance().getContacts(contactIds);
        mPartContactIds.clear();

        // When the manager returns null, the user list stays emptied but mDepartmentIds keeps its
        // old contents.
        if (contacts != null) {
            List<Long> ids = new ArrayList<>();
            List<Long> departmentIds = new ArrayList<>();
            for (Contact c : contacts) {
                if (c.isDepart()) {
                    departmentIds.add(c.getId());
                } else if (c.isUser()) {
                    ids.add(c.getId());
                }
            }
            mPartContactIds.addAll(ids);
            setDepartmentIds(departmentIds);
        }
    }

    public void setDepartmentIds(List<Long> contactIds) {
        mDepartmentIds.clear();
        if (contactIds != null) {
            mDepartmentIds.addAll(contactIds);
        }

    }

    /**
     * Accepts either no times at all or a complete range whose start is not after its end.
     * Example: a start with no end fails with the end-time toast; start 1000 with end 500 fails
     * with end_time_error; both zero passes.
     */
    private boolean checkTime() {
        boolean isCheck = true;
        if (mStartTime != 0 && mEndTime == 0) {
            isCheck = false;
            Toast.makeText(mContext, "请选择结束时间", Toast.LENGTH_SHORT).show();
        } else if (mEndTime != 0 && mStartTime == 0) {
            isCheck = false;
            Toast.makeText(mContext, "请选择开始时间", Toast.LENGTH_SHORT).show();
        } else if (mEndTime != 0 && mStartTime > mEndTime) {
            isCheck = false;
            Toast.makeText(mContext, mContext.getString(R.string.end_time_error), Toast.LENGTH_SHORT).show();
        }
        return isCheck;
    }

    /**
     * Only stores the search type; the lists and labels are filled from it the next time show
     * runs.
     */
    public void setODSearchType(ODSearchType ODSearchType) {
        this.mODSearchType = ODSearchType;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILTER_TYPE_REQUEST && resultCode == Activity.RESULT_OK) {
            // The types come back as a serializable extra under "type", and setTypeIds copies them
            // into mTypeIds.
            List<Long> ids = (List<Long>) data.getSerializableExtra("type");
            setTypeIds(ids);
        }
    }


    public void setFilterCallBack(FilterCallBack filterCallBack) {
        mFilterCallBack = filterCallBack;
    }

    /**
     * Host hooks: onShow and onHide follow every show and hide, and onConfirm runs just before the
     * panel hides after a valid confirm.
     */
    public interface FilterCallBack {
        void onShow();

        void onConfirm(ODSearchType ODSearchType);

        void onHide();
    }
}
