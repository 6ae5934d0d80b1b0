/*
 * Shows one regularization reminder and lets the user act on it once. loadRemind takes the item
 * passed in the intent and refetches it by id; bindRemind then fills in the employee's details and
 * shows the action buttons only for receive type 2. For a finished item (status 2), bindRemind
 * shows the matching status line instead of the buttons. Each action (remind, set a new date
 * through the picker, or change automatically) first swaps the buttons for a status line and then
 * posts to the finish endpoint with its action number 1, 2 or 3. On success the screen broadcasts
 * a RegularizationEvent and shows a toast; on failure the buttons come back.
 */
package com.pelvara.app.oa.hrm;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.RegularizationEvent;
import com.pelvara.app.oa.hrm.model.RemindItem;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

public class HrmRegularizationActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    // 弹窗
    AlertDialog alertDialog, changeTimeDialog, autoChangeDialog;
    /**
     * Set to today's date in bindRemind; this activity is its listener, so the picked date arrives
     * in onDateSet.
     */
    DatePickerDialog dateDialog;

    // 时间
    Calendar calendar = Calendar.getInstance();

    @BindView(R.id.regularization_main)
    LinearLayout mainView;

    @BindView(R.id.avatar)
    SimpleDraweeView avatar;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.department)
    TextView department;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.entry_date)
    TextView entryDate;

    @BindView(R.id.regularization_date)
    TextView regularizationDate;

    @BindView(R.id.regularization_alert_layout)
    LinearLayout regularizationLayout;

    @BindView(R.id.regularization_alert_tv)
    TextView regularizationAlertTv;

    @BindView(R.id.regularization_process_layout)
    LinearLayout regularizationProcessLayout;

    @BindView(R.id.regularization_alert_btn)
    Button regularizationAlertBtn;

    @BindView(R.id.regularization_change_time)
    TextView regularizationChangeTimeBtn;

    @BindView(R.id.regularization_auto_change)
    TextView regularizationAutoChangeBtn;

    /**
     * Toast texts indexed by action number, so entry 0 is an unused placeholder and finishRemind's
     * type must be 1 to 3; for example, type 2 shows index 2.
     */
    private static final String[] resultMessages = {
            "",
            "提醒成功",
            "变更成功",
            "设置成功"
    };

    /**
     * Makes onDateSet act only on the first callback after each showing of the picker;
     * onClickChangeTime resets it before showing the picker again.
     */
    boolean dateChanged = false;
    /**
     * Starts as the intent extra, then is replaced by the server's copy; bindRemind and every
     * action read it.
     */
    RemindItem remindItem;

    /**
     * loadRemind reads the item back with getSerializableExtra under the same key; only its id is
     * used until the server replies.
     */
    public static void navHrmRegularizationActivity(Context context, RemindItem remindItem) {
        Intent intent = new Intent(context, HrmRegularizationActivity.class);
        intent.putExtra("_intent_remind_item", remindItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_regularization_activity_layout);
        initToolbar2();
        // Binding runs before loadRemind, so the views exist by the time the server reply reaches
        // bindRemind.
        ButterKnife.bind(this);
        loadRemind();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // A repeated callback for the same pick is ignored, so one showing of the picker posts at
        // most one date change.
        if (!dateChanged) {
            dateChanged = true;
            String msg = getResources().getString(R.string.regularization_change_time_alert);
            showAlert(msg);
            // 获取到的月份，比月份显示数值少一
            calendar.clear();
            // clear zeroes every field first, so changeDate is local midnight of the picked day
            // instead of carrying the current time of day.
            calendar.set(year, month, dayOfMonth);
            finishRemind(2, calendar.getTimeInMillis());
        }
    }

    @OnClick(R.id.regularization_alert_btn)
    public void onClickAlert() {
        if (alertDialog == null) {
            // Built once and reused, so its message keeps the name from the item that was current
            // at the first click.
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage(String.format("提醒%s填写转正申请", remindItem.remindUserName))
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String message = String.format(getResources().getString(R.string.regularization_alert), remindItem.remindUserName);
                            // The status line appears before the request is sent; finishRemind's
                            // failure branch restores the buttons. Type 1 sends changeDate 0.
                            showAlert(message);
                            finishRemind(1, 0);
                        }
                    })
                    .create();
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @OnClick(R.id.regularization_change_time)
    public void onClickChangeTime() {
        if (changeTimeDialog == null) {
            changeTimeDialog = new AlertDialog.Builder(this)
                    .setMessage(String.format("重新设定%s的转正日期", remindItem.remindUserName))
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // dateDialog exists only after bindRemind has run, that is,
                            // after the server returned the reminder.
                            if (dateDialog != null && !dateDialog.isShowing()) {
                                dateChanged = false;
                                dateDialog.show();
                            }
                        }
                    })
                    .create();
        }
        if (!changeTimeDialog.isShowing()) {
            changeTimeDialog.show();
        }

    }

    @OnClick(R.id.regularization_auto_change)
    public void onClickAutoChange() {
        if (autoChangeDialog == null) {
            autoChangeDialog = new AlertDialog.Builder(this)
                    .setMessage("转正日到期将自动转正")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String msg = String.format(getResources().getString(R.string.regularization_auto_change_alert), remindItem.receiveUserName);
                            showAlert(msg);
                            // Type 3 also sends changeDate 0.
                            finishRemind(3, 0);
                        }
                    })
                    .create();
        }
        if (!autoChangeDialog.isShowing()) {
            autoChangeDialog.show();
        }
    }

    /**
     * Swaps the action buttons for a status line, so after an action the same item cannot be
     * acted on again unless the server refuses it.
     */
    private void showAlert(String alert) {
        regularizationProcessLayout.setVisibility(View.GONE);
        regularizationLayout.setVisibility(View.VISIBLE);
        regularizationAlertTv.setText(alert);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void bindRemind() {
        setTitle("人事管理");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // The picker opens on today's date; Calendar's month is zero-based, which is the form
        // DatePickerDialog takes.
        dateDialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Animates the swaps between the action buttons and the status line.
        mainView.setLayoutTransition(new LayoutTransition());

        // Only receive type 2 gets the action buttons; any other type hides them.
        if (2 == remindItem.receiveType) {
            regularizationProcessLayout.setVisibility(View.VISIBLE);
        } else {
            regularizationProcessLayout.setVisibility(View.GONE);
        }

        if (remindItem != null) {
            avatar.setImageURI(ImageUtil.getImageUrl(remindItem.remindUserAvatar, ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(remindItem.remindUserName);
            title.setText(remindItem.remindUserJobTitle);
            department.setText(remindItem.remindUserDepartment);
            entryDate.setText(DateUtils.formatDateSafe(String.valueOf(remindItem.remindUserJoinAt)));
            regularizationDate.setText(DateUtils.formatDateSafe(String.valueOf(remindItem.remindUserRegularDate)));
            // Status 2 means the item was already finished, so the status line for its action
            // replaces the buttons; types other than 1 to 3 match no case and leave the layout as
            // set above.
            if (2 == remindItem.status) {
                switch (remindItem.type) {
                    case 1: {
                        String message = String.format(getResources().getString(R.string.regularization_alert), remindItem.remindUserName);
                        showAlert(message);
                        break;
                    }
                    case 2: {
                        String msg = getResources().getString(R.string.regularization_change_time_alert);
                        showAlert(msg);
                        break;
                    }
                    case 3: {
                        // When the current user finished the item, a second-person word replaces
                        // the name; otherwise the finisher's name is used.
                        String name = Account.getInstance().isCurrentUserId(String.valueOf(remindItem.finishUserId)) ? "你" : remindItem.finishUserName;
                        String msg = String.format(getResources().getString(R.string.regularization_auto_change_alert), name);
                        showAlert(msg);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs from onCreate: it reads the extra, then reloads the item by id from
     * the server.
     */
    private void loadRemind() {
        if (getIntent().hasExtra("_intent_remind_item")) {
            Serializable serializable = getIntent().getSerializableExtra("_intent_remind_item");
            // The instanceof check drops an extra of any other type, leaving remindItem null, so
            // no request is made and the views stay unfilled.
            if (serializable instanceof RemindItem) {
                remindItem = (RemindItem) serializable;
            }
        }
        if (remindItem != null) {
            showDialog();
            PelvaraRestClient.getWithResultCallback(this, String.format("remind/%s", remindItem.id), null, new ResponseCallback<WbgResponse<RemindItem>>() {

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }

                @Override
                public void onSuccess(WbgResponse<RemindItem> response) {
                    super.onSuccess(response);
                    // The server copy replaces the extra; a reply with null data sets remindItem
                    // to null and skips binding.
                    remindItem = response.data;
                    if (remindItem != null) {
                        bindRemind();
                    }
                }
            });
        }
    }

    private void finishRemind(final int type, long time) {
        JSONObject jsonObject = new JSONObject();
        // changeDate is 0 for actions 1 and 3; only action 2 passes the picked date in
        // milliseconds.
        JsonUtils2.putLong(jsonObject, "id", remindItem.id);
        JsonUtils2.putInt(jsonObject, "type", type);
        JsonUtils2.putLong(jsonObject, "changeDate", time);
        showDialog();
        PelvaraRestClient.postWithCallbacks(this, "remind/finish", null, jsonObject.toString(), new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String s, JSONObject jsonObject) {
                super.onJsonObject(s, jsonObject);
                // RegularizationEvent is posted so other screens can refresh.
                dismissDialog();
                EventBus.getDefault().post(new RegularizationEvent());
                // type indexes resultMessages; for example, type 3 shows index 3.
                AppHelper.showToast(resultMessages[type]);
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String code, String message) {
                // Nothing was saved, so the status line gives way to the action buttons again.
                dismissDialog();
                regularizationLayout.setVisibility(View.GONE);
                regularizationProcessLayout.setVisibility(View.VISIBLE);
                AppHelper.showToast(message);
            }
        });
    }
}
