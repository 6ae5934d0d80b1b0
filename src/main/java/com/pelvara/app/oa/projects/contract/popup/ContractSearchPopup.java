/*
 * Dropdown filter panel for a contract list. The user picks a type, a status, a date range and, on
 * some pages, a person, and each pick opens another screen. The host activity must pass that
 * screen's result into onActivityResult, which updates the popup's fields and labels. The choices
 * stay in fields until OK copies them into a map handed to the FilterListener; Reset clears both.
 * pageType and pageSubType decide which labels and rows refreshLabels shows and what the status
 * picker is given.
 */
package com.pelvara.app.oa.projects.contract.popup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractSelectTimeActivity;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractSearchPopup extends PopupWindow {


    /**
     * Used to inflate views, read strings and launch pickers. Because the pickers report back to
     * this activity, their results arrive through onActivityResult below.
     */
    private BaseActivity activity;
    private TextView statusTxt, dateTxt, nameTxt, personTxt;
    private TextView contractTypeText, contractStatusText, signDateText, personValue;
    /**
     * 0 means no bound was chosen. Set from the date picker result and passed back to the picker
     * when it is reopened.
     */
    private long signBeginDate, signEndDate;
    /**
     * 0 means no person chosen. Set by the contact-book select callback.
     */
    private long personId;
    /**
     * Id from the single-select picker, kept as returned, including "0".
     */
    private String contractType = "";
    private String contractStatus = "";
    private View contractTypeLayout, typeLine, personLine, personLayout;
    /**
     * Defaults, used when a constructor argument is -1.
     */
    private int pageType = 8;
    private int pageSubType = 2;
    public FilterListener filterListener;
    /**
     * One map is reused across OK presses. The listener receives this same instance, which Reset
     * later clears.
     */
    private Map<String, String> filterParams = new HashMap<>();

    public ContractSearchPopup(BaseActivity activity) {
        // With -1 for both, pageType stays 8 and pageSubType stays 2. No branch of refreshLabels
        // matches 8, so the layout's own labels show.
        this(-1, -1, activity);
    }

    public ContractSearchPopup(int pageType, int pageSubType, BaseActivity activity) {
        super(activity);
        this.activity = activity;
        if (pageType != -1) {
            this.pageType = pageType;
        }
        if (pageSubType != -1) {
            this.pageSubType = pageSubType;
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Dismiss on touches above the content; swallow touches below or outside it
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getY is relative to the popup. For content 600 px tall, a press at -20
                // dismisses, one at 650 is consumed, and one at 300 returns false so the content
                // handles it.
                final int y = (int) event.getY();
                final int contentHeight = getContentView().getMeasuredHeight();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < 0) {
                        dismiss();
                        return true;
                    } else if (y > contentHeight) {
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });
        // Inflated without a parent, so the root's layout params are ignored; the width and height
        // set above size the popup.
        View view = LayoutInflater.from(activity).inflate(R.layout.contract_search_pop_layout, null);
        setContentView(view);
        statusTxt = (TextView) view.findViewById(R.id.status_txt);
        dateTxt = (TextView) view.findViewById(R.id.date_txt);
        nameTxt = (TextView) view.findViewById(R.id.tv_name);
        personTxt = (TextView) view.findViewById(R.id.person_txt);
        signDateText = (TextView) view.findViewById(R.id.sign_date_text);
        // Each value view hides itself when its text becomes empty and shows when text is set.
        // Watchers fire only on changes, so initial visibility comes from the layout.
        signDateText.addTextChangedListener(new TextVisibilityWatcher(signDateText));
        contractStatusText = (TextView) view.findViewById(R.id.contract_status_text);
        contractStatusText.addTextChangedListener(new TextVisibilityWatcher(contractStatusText));
        contractTypeText = (TextView) view.findViewById(R.id.contract_type_text);
        contractTypeText.addTextChangedListener(new TextVisibilityWatcher(contractTypeText));
        personValue = (TextView) view.findViewById(R.id.person_value);
        personValue.addTextChangedListener(new TextVisibilityWatcher(personValue));

        contractTypeLayout = view.findViewById(R.id.contract_type_layout);
        // clickListener is already non-null here because field initializers run before the
        // constructor body.
        contractTypeLayout.setOnClickListener(clickListener);
        typeLine = view.findViewById(R.id.type_line);
        personLine = view.findViewById(R.id.person_line);
        personLayout = view.findViewById(R.id.person_layout);

        view.findViewById(R.id.contract_status_layout).setOnClickListener(clickListener);
        view.findViewById(R.id.sign_date_layout).setOnClickListener(clickListener);
        personLayout.setOnClickListener(clickListener);
        view.findViewById(R.id.reset).setOnClickListener(clickListener);
        view.findViewById(R.id.ok).setOnClickListener(clickListener);

        // Must run after every view above is found, since it touches them.
        refreshLabels();
    }

    private void refreshLabels() {
        // Page type 9 relabels status, date and person according to whether pageSubType is 2,
        // hides the type row and shows the person row. Type 14 relabels and hides the type row.
        // Type 11 relabels name, status and date but keeps the type row.
        if (pageType == 9) {
            statusTxt.setText(activity.getString(pageSubType == 2 ? R.string.contract_amount_status : R.string.contract_payment_status));
            dateTxt.setText(activity.getString(pageSubType == 2 ? R.string.contract_receive_date : R.string.contract_payment_date));
            personTxt.setText(activity.getString(pageSubType == 2 ? R.string.contract_gathering_str : R.string.contract_payment_str));
            contractTypeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
            personLayout.setVisibility(View.VISIBLE);
            personLine.setVisibility(View.VISIBLE);
        } else if (pageType == 14) {
            statusTxt.setText(activity.getString(R.string.contract_invoice_status));
            dateTxt.setText(activity.getString(R.string.contract_invoice_time1));
            contractTypeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
        } else if (pageType == 11) {
            nameTxt.setText(ContractFormatter.getAmountTypeLabel(activity, pageSubType));
            statusTxt.setText(activity.getString(R.string.contract_terms_status));
            dateTxt.setText(activity.getString(R.string.contract_execute_date));
        }
    }

    public interface FilterListener {
        void onFilter(Map<String, String> stringMap);
    }

    /**
     * A PopupWindow cannot receive activity results itself, so the host must forward its
     * onActivityResult here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads personId, which the select callback in clickListener set. This runs whatever the
        // resultCode and data are.
        if (requestCode == 1002) {
            personValue.setText(ContactManager.getInstance().getUser(personId).getFullName());
        }
        if (data != null) {
            // An id of "0" stays in contractType but blanks the label, and the label's watcher
            // then hides it.
            if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
                contractType = data.getStringExtra("single_select_id_key");
                String name = data.getStringExtra("single_select_title_key");
                setContractTypeText(TextUtils.equals("0", contractType) ? "" : name);
            } else if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
                contractType = data.getStringExtra("single_select_id_key");
                String name = data.getStringExtra("single_select_title_key");
                setContractTypeText(TextUtils.equals("0", contractType) ? "" : name);
            } else if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
                contractStatus = data.getStringExtra("single_select_id_key");
                String name = data.getStringExtra("single_select_title_key");
                setStatusText(TextUtils.equals("0", contractStatus) ? "" : name);
            } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                // A missing extra reads as 0, which means no bound.
                signBeginDate = data.getLongExtra("select_begin_date", 0);
                signEndDate = data.getLongExtra("select_end_date", 0);
                StringBuilder builder = new StringBuilder();
                // With both dates set the text is the begin date, two spaces, then the end date.
                // With only an end date it is just that date. With neither, the text is empty,
                // which hides the label.
                if (signBeginDate != 0) {
                    builder.append("").append(DateUtils.formatDateIfNonZero(signBeginDate)).append("  ");
                }
                if (signEndDate != 0) {
                    builder.append("").append(DateUtils.formatDateIfNonZero(signEndDate));
                }

                setSignDateText(builder.toString());
            }
        }
    }

    /**
     * The text change drives this label's visibility through its watcher.
     */
    public void setStatusText(String statusStr) {
        if (contractStatusText != null) {
            contractStatusText.setText(statusStr);
        }
    }

    public void setContractTypeText(String statusStr) {
        if (contractTypeText != null) {
            contractTypeText.setText(statusStr);
        }
    }

    public void setSignDateText(String statusStr) {
        if (signDateText != null) {
            signDateText.setText(statusStr);
        }
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            // With no FilterListener set, every row, Reset and OK are ignored, so
            // setFilterListener must be called before the popup does anything.
            if (filterListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.contract_type_layout:
                    // Page type 11 picks through selectSecDict instead of the contract-type list.
                    // Both calls receive the current contractType.
                    if (pageType == 11) {
                        ProjectSingleHelper.getInstance().selectSecDict(activity, contractType, 1);
                    } else {
                        ProjectSingleHelper.getInstance().selectContractType(activity, contractType);
                    }
                    break;
                case R.id.contract_status_layout:
                    // The status choices are requested with the current pageType and pageSubType.
                    ProjectSingleHelper.getInstance().selectStatus(activity, pageType, pageSubType, contractStatus);
                    break;
                case R.id.sign_date_layout:
                    ContractSelectTimeActivity.startSelectTime(activity, signBeginDate, signEndDate);
                    break;
                case R.id.reset:
                    // Clearing the labels hides them through their watchers. The fields return to
                    // the same values they start with.
                    contractStatusText.setText("");
                    contractTypeText.setText("");
                    signDateText.setText("");
                    personValue.setText("");
                    filterParams.clear();
                    contractType = "";
                    contractStatus = "";
                    signBeginDate = 0;
                    signEndDate = 0;
                    personId = 0;
                    break;
                case R.id.ok:
                    // Type and status are sent as stored. Unset dates and an unset person are sent
                    // as empty strings rather than 0.
                    filterParams.put("type", contractType);
                    filterParams.put("status", contractStatus);
                    filterParams.put("signTimeStart", signBeginDate == 0 ? "" : String.valueOf(signBeginDate));
                    filterParams.put("signTimeFinish", signEndDate == 0 ? "" : String.valueOf(signEndDate));
                    filterParams.put("", personId == 0 ? "" : String.valueOf(personId));
                    if (filterListener != null) {
                        filterListener.onFilter(filterParams);
                    }
                    // Dismissal comes after notifying, so the listener has the filter before the
                    // popup closes.
                    dismiss();
                    break;
                case R.id.person_layout:
                    ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("", new ContactBookParam.SelectCallback() {
                        @Override
                        public boolean onSelect(List<Long> ids, int type) {
                            // Only the first id is kept; a null or empty list leaves the previous
                            // personId.
                            if (ids != null && ids.size() > 0) {
                                personId = ids.get(0);
                            }
                            return true;
                        }
                    });
                    // Request code 1002 matches the branch in onActivityResult that shows the
                    // chosen person's name.
                    ContactBookActivity.runActivityForResult(activity, param, 1002);
                    break;


            }
        }
    };

    /**
     * Keeps a filter value label visible only while it has text.
     */
    private static class TextVisibilityWatcher implements TextWatcher {
        private TextView textView;

        public TextVisibilityWatcher(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // GONE rather than INVISIBLE, so an empty value frees its space in the row.
            textView.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        }
    }
}
