/*
 * Edits one contact's name, job title, departments and join date. onCreate resolves the user from
 * the id extra, and setupViews fills four labels and wires each row to a text dialog, the
 * department picker or the date picker. Every confirmed edit ends in updateUserField, which PUTs a
 * one-key JSON body to contacts/{sId} and, on success, writes the value's display form into that
 * row's label. The join-date flow shares the year, month and day fields between
 * parseDateIntoFields, the picker listener and confirmJoinDate, and keeps previousJoinAt for
 * rolling back.
 */
package com.lanritor.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.OnDateSetListener;
import com.pelvara.design.dialog.OnTimeClickListener;
import com.pelvara.design.dialog.timepicker.TimePickerDialogBuilder;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工详情编辑信息
 */
public class UserDetailsEditActivity extends BaseActivity {

    /**
     * 编辑用户信息的类型
     */
    public static final int ENTRYDATE = 1;

    /**
     * Carries the user id as a String; onCreate reads it back with a String cast.
     */
    public static final String EXTRA_USER = "user";
    /**
     * Keys sent in the JSON body of the contact update request.
     */
    public static final String COLUMN_FULLNAME = "fullname";
    public static final String COLUMN_JOBTITLE = "jobTitle";
    public static final String COLUMN_ALLDEPARTMENTIDS = "allDepartmentIds";
    /**
     * 姓名长度限制
     */
    private final int maxNameLength = 16;
    /**
     * 职位长度限制
     */
    private final int maxJobTitleLength = 20;
    private TextView nameView;
    private TextView departmentView;
    private TextView positionView;
    private TextView joinAtView;
    /**
     * Current departments of the user; they seed the picker's initial selection, build the id
     * array that is sent, and drive the department label.
     */
    private List<DepartObj> departments;
    private Dialog dateDialog;
    /**
     * Join date parts with a 1-based month, as set by parseDateIntoFields; the picker listener
     * overwrites them and confirmJoinDate reads them.
     */
    private int year, month, day;
    private OnDateSetListener dateSetListener = new OnDateSetListener() {
        @Override
        public void onDateSet(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay, int type) {
            year = startYear;
            month = startMonth;
            day = startDay;
        }
    };
    /**
     * Stays null when the extra is missing or the id does not resolve; setupViews dereferences it
     * without a check.
     */
    private UserObj user;
    /**
     * Join date string captured before a local change, used by onError to undo it.
     */
    private String previousJoinAt;

    /**
     * Starts the screen without requesting a result, so the RESULT_OK set on back reaches no
     * caller from this path.
     */
    public static void actionUserDetailsEdit(Context context, String userId) {
        Intent intent = new Intent(context, UserDetailsEditActivity.class);
        intent.putExtra(EXTRA_USER, userId);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so a caller that used startActivityForResult receives
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details_edit_layout);
        if (getIntent().hasExtra(EXTRA_USER)) {
            String userMeta = (String) getIntent().getSerializableExtra(EXTRA_USER);
            user = UserObj.fromUserId(userMeta);
        }
        initToolbar2();
        setupViews();
    }

    // 初始化Views
    private void setupViews() {
        setTitle(R.string.contact_edit_str);
        //姓名
        findViewById(R.id.btn_name).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                EditText editText = new EditText(UserDetailsEditActivity.this);
                // ENTRYDATE equals 1, which showEditDialog handles as the name field.
                showEditDialog(editText, nameView, ENTRYDATE);
            }
        });

        //部门
        findViewById(R.id.btn_department).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                openDepartmentPicker();
            }
        });

        //岗位
        findViewById(R.id.btn_position).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                EditText editText = new EditText(UserDetailsEditActivity.this);
                // Type 2 selects the job title branch of showEditDialog.
                showEditDialog(editText, positionView, 2);
            }
        });

        //入职时间
        findViewById(R.id.btn_intime).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showJoinDatePicker();
            }
        });

        nameView = (TextView) findViewById(R.id.textview_name);
        departmentView = (TextView) findViewById(R.id.textview_department);
        positionView = (TextView) findViewById(R.id.textview_position);
        joinAtView = (TextView) findViewById(R.id.textview_intime);

        nameView.setText(user.getFullName());
        departments = ContactManager.getInstance().getDepartsOfMember(user.getId());
        departmentView.setText(Contact.buildContactsString(departments));
        positionView.setText(user.getJobTitle());
        // joinAt holds milliseconds as text, or an empty string when unset, and is shown here as
        // an ISO date.
        joinAtView.setText(DateUtils.formatDateIso(user.getJoinAt()));
    }

    // 显示入职时间
    private void showJoinDatePicker() {
        // Seeds year, month and day from the label; an empty or unparseable label leaves the
        // previous values, which are zero before any date is set.
        parseDateIntoFields(joinAtView.getText().toString());

        // The dialog is rebuilt on each open so that it shows the values seeded above.
        if (dateDialog == null || !dateDialog.isShowing()) {
            dateDialog = createDateDialog();
            dateDialog.setCanceledOnTouchOutside(true);
        }
        // Avoids calling show on a dialog that is already on screen.
        if (!dateDialog.isShowing()) {
            dateDialog.show();
        }
    }

    /**
     * 跳转到组织列表
     */
    private void openDepartmentPicker() {
        ChooseParentOrgActivity.ChooseParentOrgParam param = new ChooseParentOrgActivity.ChooseParentOrgParam();
        param.multiSelect = true;
        param.showRoot = true;
        // Current departments are passed as the picker's initial selection.
        param.initialIds = Contact.extractIds(departments);

        param.callback = new ChooseParentOrgActivity.ParentOrgSelectListener() {
            @Override
            public boolean onSelected(List<Long> orgIds) {
                updateDepartments(orgIds);
                return true;
            }
        };
        ChooseParentOrgActivity.runActivity(UserDetailsEditActivity.this, param);
    }

    protected Dialog createDateDialog() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The third setDate argument is the number of years from the seeded year up to the current
        // year; the other numbers are passed through as given.
        final int maxYear = calendar.get(Calendar.YEAR);

        return new TimePickerDialogBuilder(this).
                addFlags(7)
                .setDate(year, 50, maxYear - year)
                .setMonth(month)
                .setDay(day)
                .setDateSetListener(dateSetListener)
                .setPositiveListener(new OnTimeClickListener() {
                    @Override
                    public void onClick(View view, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay, int type) {
                        // Confirming reads the shared date fields, not these callback arguments.
                        confirmJoinDate();
                    }
                })
                .build();
    }

    /**
     * Rejects dates after the current time with a toast and saves nothing.
     */
    private void confirmJoinDate() {
        // If parsing fails, nothing is saved.
        long date = 0;
        try {
            // Parts are joined without zero padding, so month 3 and day 7 give a string ending in
            // -3-7.
            date = StringUtils.parseDate(year + "-" + month + "-" + day);
            if (date > System.currentTimeMillis()) {
                Toast.makeText(this, R.string.in_time_remind_text, Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // Local model and label are updated before the server call; a failed PUT restores them.
        previousJoinAt = user.getJoinAt();
        user.setJoinAt(String.valueOf(date));
        joinAtView.setText(DateUtils.formatDateIso(String.valueOf(date)));
        // Drops the reference so the next open builds a new dialog.
        dateDialog = null;
        // 更新入职时间
        updateUserField("joinedAt", Long.valueOf(date), joinAtView);
    }

    /**
     * Parses a yyyy-MM-dd label into the shared fields; Calendar months start at 0, hence the +1,
     * so a label ending -03-07 gives month 3 and day 7. Parse errors are printed and leave the
     * fields unchanged.
     */
    private void parseDateIntoFields(String startDate) {

        try {
            if (!TextUtils.isEmpty(startDate)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy'-'MM'-'dd");
                Date date = format.parse(startDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the picked ids, updates the list and label at once, then sends the new id array; on
     * error only a Long value is rolled back, so the list and label keep the new departments.
     */
    void updateDepartments(List<Long> orgIds) {
        departments = ContactManager.getInstance().getDeparts(orgIds);
        departmentView.setText(Contact.buildContactsString(departments));
        // 更新部门
        updateUserField(COLUMN_ALLDEPARTMENTIDS, buildDepartmentIds(), departmentView);
    }

    /**
     * Sends each department's server id, in list order.
     */
    private JSONArray buildDepartmentIds() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < departments.size(); ++i) {
            array.put(departments.get(i).getSId());
        }
        return array;
    }

    /**
     * 弹出编辑对话框的方法。
     */
    private void showEditDialog(final EditText editText, final TextView textView,
                                final int type) {
        // Type 5 switches to an email keyboard, but the confirm switch handles only types 1 and 2;
        // any other type falls to default and sends nothing.
        if (type == 5) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        editText.setText(textView.getText()); // 设置文本输入框的默认值
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入");
        // 设置提示信息的图标
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(editText);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Limits count characters after trimming: more than 16 for a name or 20
                        // for a title shows a toast and skips the request; otherwise the local
                        // model is updated before the request is sent.
                        String text = editText.getText().toString().trim();
                        String fieldName;
                        boolean needUpdate = false;
                        switch (type) {
                            case ENTRYDATE:
                                fieldName = COLUMN_FULLNAME;
                                if (text.length() <= maxNameLength) {
                                    needUpdate = true;
                                    // This model change is not undone if the request fails;
                                    // onError restores only the join date.
                                    user.setName(text);
                                } else {
                                    Toast.makeText(
                                            UserDetailsEditActivity.this,
                                            getResources().getString(R.string.name_hint) + maxNameLength + getResources().getString(R.string.size_hint),
                                            Toast.LENGTH_SHORT).show();
                                    fieldName = "";
                                }
                                break;
                            case 2:
                                fieldName = COLUMN_JOBTITLE;
                                if (text.length() <= maxJobTitleLength) {
                                    needUpdate = true;
                                    user.setJobTitle(text);
                                } else {
                                    Toast.makeText(
                                            UserDetailsEditActivity.this,
                                            getResources().getString(R.string.position_hint) + maxJobTitleLength + getResources().getString(R.string.size_hint),
                                            Toast.LENGTH_SHORT).show();
                                    fieldName = "";
                                }
                                break;
                            default:
                                fieldName = "";
                                break;
                        }
                        if (needUpdate) {
                            updateUserField(fieldName, text, textView);
                        }
                    }
                });

        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Editable text = editText.getText();
                Selection.setSelection(text, text.length());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
    }

    /**
     * 更改服务器后，更新用户界面展示的内容
     *
     * @param fieldName  key
     * @param fieldValue value
     * @param textView   内容
     */
    private void updateUserField(String fieldName, Object fieldValue,
                                 final TextView textView) {
        // Shows a progress dialog that both callbacks dismiss. If putting the key throws, the body
        // is sent without it. On success the label shows toDisplayString of the value; on error
        // only a Long value, the join date, is restored, and the server message is toasted.
        showDialog();
        JSONObject data = new JSONObject();
        try {
            data.put(fieldName, fieldValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final Object finalFieldValue = fieldValue;
        PelvaraRestClient.putWithResponseCallback(this, "contacts/" + user.getSId(), null, data.toString(), new ResponseCallback<WbgResponse<Void>>() {

            @Override
            public void onError(String code, String msg) {
                dismissDialog();
                if (finalFieldValue instanceof Long) {
                    user.setJoinAt(previousJoinAt);
                    joinAtView.setText(DateUtils.formatDateIso(previousJoinAt));
                }
                Toast.makeText(UserDetailsEditActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                dismissDialog();
                textView.setText(toDisplayString(finalFieldValue));
            }
        });
    }


    /**
     * Maps an update value back to label text: a Long is formatted as an ISO date, a JSONArray is
     * rebuilt from departments rather than from the array itself, a String is used as is; other
     * types give null and exceptions give an empty string.
     */
    private String toDisplayString(Object value) {
        String ret = null;
        try {
            if (value instanceof Long) {
                ret = DateUtils.formatDateIso(String.valueOf(value));
            } else if (value instanceof JSONArray) {
                ret = Contact.buildContactsString(departments);
            } else if (value instanceof String) {
                ret = (String) value;
            }
        } catch (Exception e) {
            Logger.error(e);
            ret = "";
        }
        return ret;
    }
}
