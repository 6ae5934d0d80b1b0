/*
 * Shows a drop-down PopupWindow that gathers filters for the outdoor list and, on confirm, packs
 * them into an ODSearchType for the SearchListener. The filters are chosen contacts, outdoor
 * types, a start and end date, and labels. Each picker writes back through a setter
 * (setContactIds, setOutdoorTypes, setStartTime, setEndTime), and each setter updates both the
 * field and its TextView, so state and display stay in step. Type selection runs in a separate
 * activity, so the host must forward its result to onActivityResult. showWithFilter and
 * applyFilter reload earlier criteria before the user edits them.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.outdoor.ODTypeSelectActivity;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.app.oa.outdoor.model.ODSearchType;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;

public class ODOutdoorListFilterView extends PopupWindow {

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

    /**
     * Derived from contactIds by resolveContacts, which splits the chosen contacts into users and
     * departments; confirm sends them as toIds and toDeparts.
     */
    private List<Long> userIds, departIds;
    private List<Long> contactIds;
    private List<Long> outdoorTypes;
    /**
     * Zero means no date chosen: the setters show empty text for it, and validateInput treats it
     * as unset.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Stays null until the label view first reports a change; after that it holds "" for no
     * labels, or the label view's id string.
     */
    private String labelIds;
    private boolean dirty = false;

    private Context context;

    private SearchListener searchListener;


    public ODOutdoorListFilterView(Context context) {
        this(context, null);

    }

    public ODOutdoorListFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ODOutdoorListFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }


    /**
     * A background drawable, even a transparent one, together with focusable and
     * outside-touchable, lets a tap outside the popup dismiss it.
     */
    private void initViews() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.od_filter_item, null);
        setContentView(contentView);
        // Must run after setContentView and before any listener is attached, because every
        // @BindView field is null until the binding fills it.
        ButterKnife.bind(this, contentView);
        mLabelView.setEditable(true);
        mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
            @Override
            public void onDataChanged(List<LabelModel> datas) {
                // Removing the last label stores an empty string rather than null, so mLabels can
                // be "" as well as null.
                if (datas == null || datas.isEmpty()) {
                    labelIds = "";
                } else {
                    labelIds = mLabelView.getIdString();
                }
            }
        });
        mPeopleText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Opens the contact book in multi-select mode, passing the current contactIds. A
                // null selection leaves the previous choice unchanged, and the callback always
                // returns true.
                ContactBookParam param = ContactBookParam.buildMultiSelectNoGroupParam("选择部门、员工",
                        contactIds, new ContactBookParam.SelectCallback() {
                            @Override
                            public boolean onSelect(List<Long> contactIds, int type) {
                                if (contactIds != null) {
                                    Logger.error("ODOutdoorListFilterView", "选择员工" + contactIds);
                                    setContactIds(contactIds);
                                }
                                return true;
                            }
                        });

                ContactBookActivity.runActivity(context, param);
            }
        });
        mTypeText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 10001 is the request code onActivityResult checks, so the two values must match.
                ODTypeSelectActivity.runActivityForResult(context, outdoorTypes, 10001);
            }
        });
        mStartTimeText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Seeds the picker with the current time when no start date is set yet.
                long currTime = startTime == 0 ? System.currentTimeMillis() : startTime;

                // The dialog is seeded at 00:00:00. The date-set, positive and negative listeners
                // all call setStartTime with the same value, so closing the dialog by either
                // button still commits the date shown.
                new TimePickerDialog.Builder(context)
                        .addFlags(7)
                        .setDateMillis(currTime)
                        .setMaxTime(System.currentTimeMillis())
                        .setHour(0)
                        .setMinute(0)
                        .setSecond(0)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int millis) {
                                long start = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                                setStartTime(start);
                            }
                        })
                        .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millis) {
                                long start = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                                setStartTime(start);
                            }
                        })
                        .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millis) {
                                long start = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                                setStartTime(start);
                            }
                        })
                        .build().show();
            }
        });
        mEndTimeText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                long currTime = endTime == 0 ? System.currentTimeMillis() : endTime;
                // the end time always covers the whole selected day
                new TimePickerDialog.Builder(context)
                        .addFlags(7)
                        .setDateMillis(currTime)
                        .setMaxTime(System.currentTimeMillis())
                        .setHour(0)
                        .setMinute(0)
                        .setSecond(0)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int millis) {
                                // The hour, minute and second from the dialog are ignored and
                                // replaced by 23:59:59. For example, picking the same day for
                                // start and end gives 00:00:00 and 23:59:59, which passes the
                                // start <= end check.
                                long endTime = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
                                setEndTime(endTime);
                            }
                        })
                        .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millis) {
                                long endTime = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
                                setEndTime(endTime);
                            }
                        })
                        .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millis) {
                                long endTime = TimePickerDialog.toTimeMillis(year, month, day, 23, 59, 59);
                                setEndTime(endTime);
                            }
                        })
                        .build().show();
            }
        });

        mConfirmText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // On failure a toast is shown and the popup stays open with its inputs intact.
                if (validateInput()) {
                    ODSearchType searchType = new ODSearchType();
                    // The lists are handed over as the references held in this popup.
                    searchType.contactIds = contactIds;
                    searchType.startTime = startTime;
                    searchType.endTime = endTime;
                    searchType.outdoorType = outdoorTypes;
                    searchType.toIds = userIds;
                    searchType.toDeparts = departIds;
                    searchType.mLabels = labelIds;

                    if (searchListener != null) {
                        searchListener.onSearch(searchType);
                    }
                    // Dismisses only after the listener has run; with no listener set, confirm
                    // just closes the popup.
                    dismiss();
                }
            }
        });

        mClearText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Resets the pickers and their text only; nothing is reported until confirm is
                // pressed.
                setContactIds(null);
                setOutdoorTypes((List<Long>) null);
                setStartTime(0);
                setEndTime(0);

            }
        });

    }


    public void showWithFilter(View parent, ODSearchType searchType) {
        // Shows the popup first and then loads the filter; the views are bound in the constructor,
        // so they already exist either way.
        showAsDropDown(parent);
        applyFilter(searchType);

    }

    public void applyFilter(ODSearchType searchType) {
        // A null filter leaves the current selections unchanged.
        if (searchType != null) {
            setStartTime(searchType.startTime);
            setEndTime(searchType.endTime);
            setContactIds(searchType.contactIds);
            setOutdoorTypes(searchType.outdoorType);
        }
    }

    public void setOutdoorTypes(List<Long> types) {
        this.outdoorTypes = types;
        // Runs on every call, including a null list after Clear, so the displayed text always
        // matches outdoorTypes.
        String typeText = MutipleFilter.getOutdoorTypes(outdoorTypes);
        mTypeText.setText(typeText);
    }


    public void setStartTime(long startTime) {
        // Shows only the date part (DateUtils.datePattern), although the stored millis may carry a
        // time of day.
        String timeText = startTime == 0 ? "" : DateUtils.formatMillis(startTime, DateUtils.datePattern);
        mStartTimeText.setText(timeText);
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        String timeText = endTime == 0 ? "" : DateUtils.formatMillis(endTime, DateUtils.datePattern);
        mEndTimeText.setText(timeText);
        this.endTime = endTime;
    }


    /**
     * Stores the ids, updates the text, then re-derives userIds and departIds, so all three stay
     * consistent after any change.
     */
    public void setContactIds(List<Long> contactIds) {
        this.contactIds = contactIds;
        String cText = Contact.buildIdsString(contactIds);
        mPeopleText.setText(cText);

        resolveContacts(this.contactIds);
    }

    private void resolveContacts(List<Long> contactIds) {

        // If the lookup returns null, the previous userIds and departIds are kept. Contacts that
        // are neither a department nor a user are dropped. Example: department 5 and user 9 give
        // departs [5] and ids [9].
        List<Contact> contacts = ContactManager.getInstance().getContacts(contactIds);
        if (contacts != null ){

            List<Long> departs = new ArrayList<>();
            List<Long> ids = new ArrayList<>();

            for (Contact contact : contacts) {
                if (contact.isDepart()) {
                    departs.add(contact.getId());
                } else if (contact.isUser()) {
                    ids.add(contact.getId());
                }
            }

            this.userIds = ids;
            setDepartIds(departs);
        }
    }


    private void setDepartIds(List<Long> departIds) {
        this.departIds = departIds;
    }

    /**
     * Both dates must be set or both unset. Start 0 with end 0 passes (no date filter); a start
     * with no end, or an end with no start, is rejected; start 2000 with end 1000 is rejected with
     * the end-time error.
     */
    private boolean validateInput() {
        if (startTime != 0 && endTime == 0) {
            Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (endTime != 0 && startTime == 0) {
            Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (endTime != 0 && startTime > endTime) {
            Toast.makeText(context, context.getString(R.string.end_time_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * A PopupWindow receives no activity results itself, so the hosting activity must call this.
     * Only request 10001 with RESULT_OK replaces the types, read from the "type" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {
                List<Long> types = (List<Long>) data.getSerializableExtra("type");
                setOutdoorTypes(types);
            }
        }
    }

    /**
     * Holds a single listener; setting a new one replaces the old one.
     */
    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public interface SearchListener {
        void onSearch(ODSearchType searchType);
    }


}
