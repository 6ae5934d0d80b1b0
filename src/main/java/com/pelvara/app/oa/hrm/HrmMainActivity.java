/*
 * Opens the HR screen after asking the server whether the HR feature is open. When the reply's
 * open flag is false, it hands off to a web page and closes; otherwise, or when the request fails,
 * it builds the native screen. setupView binds the click handlers and builds the password dialog,
 * so the attendance and salary buttons do nothing until the first reply arrives. The salary button
 * shows that dialog, and its password goes to a password-check endpoint before a payslip web page
 * opens. The attendance button probes an attendance endpoint and then opens the attendance screen.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hybrid.app.HybridActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@DeepLink("qywzk://hrm")
public class HrmMainActivity extends BaseActivity {

    /**
     * Built once at the end of setupView and reused for every salary click; it is null until the
     * feature check has answered.
     */
    private MaterialDialog salaryDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrm_main_layout);
        // The progress dialog stays up until the feature check answers, and both callbacks dismiss
        // it.
        showDialog();
        // savedInstanceState is final so that the anonymous callbacks below can pass it on to
        // setupView.
        PelvaraRestClient.getWithCallbacks(this, "feature/featureopen/2", null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String code, JSONObject jo) {
                dismissDialog();
                super.onJsonObject(code, jo);
                boolean status = JsonUtils2.getBoolean(jo, "open");
                // When the feature is closed, the web version replaces this screen: the URL
                // carries the access token and colour parameters, the uid goes as a header, and
                // finish removes this activity so Back does not return to it.
                if (!status) {
                    Uri uri = Uri.parse(Account.getInstance().getSslHttpUrl())
                            .buildUpon()
                            .appendEncodedPath("web-static/module/hrmFeatureIndex.html")
                            .appendQueryParameter("at", Account.getInstance().getAccessToken())
                            .appendQueryParameter("bgColor", "#5D75DB")
                            .appendQueryParameter("textColor", "#FFFFFF")
                            .build();
                    final Map<String, String> headers = new HashMap<>();
                    headers.put("HZUID", SettingsStore.getInstance().getUid());
                    HybridActivity.runActivity(HrmMainActivity.this, "人事管理", uri.toString(), headers);
                    finish();
                } else {
                    setupView(savedInstanceState, true);
                }
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int code, String rawResponse, String displayMessage) {
                dismissDialog();
                // A failed check still builds the native screen, but with both buttons hidden.
                setupView(savedInstanceState, false);
            }
        });
    }

    private void setupView(Bundle savedInstanceState, final boolean isOpen) {
        // Binding happens here rather than in onCreate, so the click handlers from the binding
        // class exist only once the feature check has answered.
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("人事管理");
        findViewById(R.id.salary_btn).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        findViewById(R.id.attendance_btn).setVisibility(isOpen ? View.VISIBLE : View.GONE);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("查看工资条");
        builder.inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.positiveText("确定");
        builder.negativeText("取消");
        // The dialog object is reused, so cancelling clears the typed password to keep it from
        // appearing the next time the dialog is shown.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull
                                final MaterialDialog dialog, @NonNull DialogAction which) {
                if (dialog.getInputEditText() != null) {
                    dialog.getInputEditText().setText("");
                }
            }
        });
        // The false argument disallows empty input, so the callback below runs only with a
        // non-empty password.
        builder.input(
                "请输入星河办公密码",
                "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull final MaterialDialog dialog, CharSequence input) {
                        // The password goes as a JSON body with a single password field; the reply
                        // carries no data, only success or an error.
                        JSONObject jo = new JSONObject();
                        JsonUtils2.putObject(jo, "password", input);
                        showDialog();
                        PelvaraRestClient.postWithResultCallback(HrmMainActivity.this, "user/passwordauth", null, jo.toString(), new ResponseCallback<WbgResponse<Void>>() {

                            @Override
                            public void onFinish() {
                                // The progress dialog opened before the post is dismissed here;
                                // onSuccess and onError do not dismiss it themselves.
                                super.onFinish();
                                dismissDialog();
                            }

                            @Override
                            public void onSuccess(WbgResponse<Void> response) {
                                // The password is cleared only after a successful check; on error
                                // the typed text stays in the field.
                                if (dialog.getInputEditText() != null) {
                                    dialog.getInputEditText().setText("");
                                }
                                Map<String, String> headers = new HashMap<>();
                                headers.put("HZUID", SettingsStore.getInstance().getUid());
                                headers.put("access_token", Account.getInstance().getAccessToken());
                                // This query is concatenated by hand, so each '#' is written as
                                // %23; left unencoded, it would start a URL fragment and the
                                // colour values would be lost.
                                String url = Account.getInstance().getMobileUrl() + "app/Hrm/index.html?bgColor=%235D75DB&textColor=%23ffffff";
                                HybridActivity.runActivity(HrmMainActivity.this, "工资条", url, headers);
                            }

                            @Override
                            public void onError(String code, String msg) {
                                super.onError(code, msg);
                                AppHelper.showToast(msg);
                            }
                        });

                    }
                });
        salaryDialog = builder.build();
    }

    @OnClick(R.id.attendance_btn)
    public void navAttendance() {
        // Both values are sent as the string "0", and the reply body is never read; a successful
        // reply only leads to the attendance screen.
        Map<String, String> params = new HashMap<>();
        params.put("attendanceMonth", "0");
        params.put("attendanceYear", "0");
        PelvaraRestClient.getWithCallbacks(this, "attendance/exception", params, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String code, JSONObject jo) {
                super.onJsonObject(code, jo);
                // Admin status is read from the account at click time and passed through as the
                // screen's only option.
                HrmAttendanceActivity.navHrmAttendanceActivity(HrmMainActivity.this, Account.getInstance().isHrmAdmin());
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int code, String rawResponse, String displayMessage) {
                // 错误码 40011 时只提示错误信息，其余情况照常进入考勤
                if (!TextUtils.equals("40011", rawResponse))
                    HrmAttendanceActivity.navHrmAttendanceActivity(HrmMainActivity.this, Account.getInstance().isHrmAdmin());
                else {
                    AppHelper.showToast(displayMessage);
                }
            }
        });
    }

    @OnClick(R.id.salary_btn)
    public void navSalary() {
        // Null until setupView has run; the isShowing check keeps a fast second click from showing
        // the dialog twice.
        if (salaryDialog != null && !salaryDialog.isShowing()) {
            salaryDialog.show();
        }
    }
}
