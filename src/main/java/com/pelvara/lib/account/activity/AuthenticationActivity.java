/*
 * Runs a second-step SMS verification flow inside one container, switching between an info
 * fragment, a keyboard fragment for typing the code and a result fragment. Launch options arrive
 * as a config Bundle under "_bundle_config_key" and are read once in readIntentExtras, before any
 * view or fragment is built. The fragments report progress through onNext, which requests a code,
 * moves between screens or posts the typed code for checking. Every outcome is also posted to the
 * verification record endpoint, and finish() hands the shared resultBundle back to the caller by
 * callback, EventBus or activity result, depending on authMethod.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.event.AccountResult;
import com.pelvara.lib.account.fragment.AuthenticationInfoFragment;
import com.pelvara.lib.account.fragment.AuthenticationResultFragment;
import com.pelvara.lib.account.fragment.KeyboardFragment;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AuthenticationCallback;
import com.pelvara.lib.account.model.IStepAction;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 二次认证的页面
 */
public class AuthenticationActivity extends BaseActivity implements IStepAction {

    /**
     * Keys of the config Bundle; readIntentExtras reads the show-info, auto-close and
     * module-source keys, and the whole bundle is handed to the info fragment, while
     * BUNDLE_RESULT_SUCCESS is the key of the success flag written into the result bundle.
     */
    public static final String BUNDLE_SHOW_INFO = "_bundle_show_info";
    public static final String BUNDLE_AUTO_CLOSE_RESULT = "_bundle_auto_close_result";
    public static final String BUNDLE_LABEL_1 = "_bundle_label_1";
    public static final String BUNDLE_EXTRA_INFO_1 = "_bundle_extra_info_1";
    public static final String BUNDLE_LABEL_2 = "_bundle_label_2";
    public static final String BUNDLE_EXTRA_INFO_2 = "_bundle_extra_info_2";
    public static final String BUNDLE_EXTRA_INFO_3 = "_bundle_extra_info_3";
    public static final String BUNDLE_RESULT_SUCCESS = "_bundle_result_success";
    public static final String BUNDLE_MODULE_SOURCE = "_bundle_module_source";

    /**
     * The fragment now on screen; showFragment hides it when switching, and onClose and
     * updateTitle compare it by identity with the three fragments below.
     */
    private Fragment currentFragment;

    private TextView titleView;
    private View backButton;
    private View closeButton;

    private AuthenticationInfoFragment infoFragment;
    private KeyboardFragment keyboardFragment;
    private AuthenticationResultFragment resultFragment;

    private MaterialDialog dialog;

    /**
     * Sent as "source" in every request; with no config bundle it stays 0, while a config bundle
     * without the key gives -1, which turns off both code requests and verification.
     */
    private int moduleSource;

    private Bundle configBundle;
    private boolean showInfo = false;
    /**
     * This default holds only when no config bundle arrives; a config bundle lacking the key
     * yields false, because getBoolean falls back to false.
     */
    private boolean autoCloseResult = true;
    /**
     * Chooses how finish() returns the result: "callback", "eventBus" or "activityForResult"; any
     * other value returns nothing.
     */
    private String authMethod = "activityForResult";
    /**
     * Starts empty so that closing before any verification still delivers a result whose success
     * flag reads false; set to null when the user confirms cancelling, which suppresses delivery
     * in finish().
     */
    private Bundle resultBundle = new Bundle();

    /**
     * 以回调方式启动认证页面
     *
     * @param srcCtx 源Context
     */
    public static void authenticationForCallback(Context srcCtx, Bundle bundle, AuthenticationCallback callback) {

        // The launching activity's search flag is set before the null check, so a null callback
        // throws only after that flag has changed, but before anything is stashed or started.
        if (srcCtx instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) srcCtx;
            activity.setBooleanIsSearch(true);
        }

        Intent intent = new Intent(srcCtx, AuthenticationActivity.class);
        if (callback == null) {
            throw new IllegalArgumentException("callback must NOT be null");
        }
        // Stored under this class name, the same key finish() uses to take it back.
        AppHelper.stash(AuthenticationActivity.class.getName(), callback);
        if (bundle != null) {
            // Marks the launch so finish() answers through the stashed callback; with a null
            // bundle no config extra is sent, only the method travels as its own extra, and the
            // activity keeps its other defaults.
            bundle.putString("_bundle_auth_method", "callback");
            intent.putExtra("_bundle_config_key", bundle);
        } else {
            intent.putExtra("_bundle_auth_method", "callback");
        }
        srcCtx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fragments are built, since infoFragment receives configBundle and
        // the first screen is chosen from showInfo.
        readIntentExtras();

        setContentView(R.layout.layout_account_authentication_activity);

        titleView = (TextView) this.findViewById(R.id.auth_title);
        backButton = this.findViewById(R.id.verify_back_btn);
        closeButton = this.findViewById(R.id.verity_close_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });


        // Each fragment is created once and reused; showFragment hides and shows them instead of
        // replacing them.
        infoFragment = new AuthenticationInfoFragment();
        infoFragment.setStepAction(this);
        infoFragment.setArgsBundle(configBundle);

        keyboardFragment = new KeyboardFragment();
        keyboardFragment.setStepAction(this);

        resultFragment = new AuthenticationResultFragment();

        // Confirmation that onClose shows while the code screen is up.
        dialog = new MaterialDialog.Builder(this).content(R.string.verify_cancel_hint)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Nulling the bundle makes finish() skip delivery to the caller, and 3 is
                        // the result recorded for a cancelled verification.
                        resultBundle = null;
                        recordVerification(3);
                        finish();
                    }
                })
                .build();

        // When starting straight on the code screen, the code is requested here; with the info
        // screen first, onNext steps 2 or 3 request it instead.
        if (!showInfo) {
            requestSmsCode();
        }

        showFragment(showInfo ? infoFragment : keyboardFragment, showInfo ?
                R.string.verify_title : R.string.input_verify_code_title);
    }

    private void readIntentExtras() {
        // Each key missing from a present bundle falls back to false, "activityForResult" or -1.
        if (getIntent().hasExtra("_bundle_auth_method")) {
            authMethod = getIntent().getStringExtra("_bundle_auth_method");
        }
        if (getIntent().hasExtra("_bundle_config_key")) {
            configBundle = getIntent().getBundleExtra("_bundle_config_key");
            if (configBundle != null) {
                showInfo = configBundle.getBoolean(BUNDLE_SHOW_INFO);
                autoCloseResult = configBundle.getBoolean(BUNDLE_AUTO_CLOSE_RESULT);
                authMethod = configBundle.getString("_bundle_auth_method", "activityForResult");
                moduleSource = configBundle.getInt(BUNDLE_MODULE_SOURCE, -1);
            }
        }
    }

    @Override
    public void onNext(int nextStep, Bundle data) {
        // Steps sent by the fragments: 1 shows the info screen, 2 requests a code and opens the
        // keyboard, 3 only requests a code, and 4 verifies the code sent under
        // "_bundle_verify_code".
        switch (nextStep) {
            case STEP_START:
                showFragment(infoFragment, R.string.verify_title);
                break;
            case STEP_VERIFY:
                requestSmsCode();
                //show input verify code;
                showFragment(keyboardFragment, R.string.input_verify_code_title);
                break;
            case STEP_SEND_CODE:
                requestSmsCode();
                break;
            case STEP_RESULT:
                String code = data.getString("_bundle_verify_code");
                verifySmsCode(code);
                break;
            default:
                break;
        }
    }

    public void onClose() {
        // The info and result screens close at once; on the code screen the dialog is shown
        // instead, and only when it is not already showing and the activity is not finishing.
        if (currentFragment == resultFragment || currentFragment == infoFragment) {
            finish();
        } else {
            if (dialog != null && !isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    @Override
    public void finish() {
        // Delivery happens before super.finish(); a null resultBundle means the caller hears
        // nothing. Example: closing the info screen straight away leaves the initial empty bundle,
        // so a callback gets onResult(false, that bundle).
        if (resultBundle == null && "callback".equals(authMethod)) {
            // The stashed callback is taken back unheard, so the next launch answers through its
            // own callback and not through this one.
            AppHelper.takeValue(AuthenticationActivity.class.getName());
        }
        if (resultBundle != null) {
            switch (authMethod) {
                case "callback":
                    // Reads back the callback stashed by authenticationForCallback; a stored value
                    // of any other type is ignored.
                    Object obj = AppHelper.takeValue(AuthenticationActivity.class.getName());
                    if (obj instanceof AuthenticationCallback) {
                        AuthenticationCallback callback = (AuthenticationCallback) obj;
                        callback.onResult(resultBundle.getBoolean(BUNDLE_RESULT_SUCCESS), resultBundle);
                    }
                    break;
                case "eventBus":
                    AccountResult accountResult = new AccountResult();
                    accountResult.success = resultBundle.getBoolean(BUNDLE_RESULT_SUCCESS);
                    accountResult.extras = resultBundle;
                    EventBus.getDefault().post(accountResult);
                    break;
                case "activityForResult":
                    Intent data = new Intent();
                    // The whole bundle travels under Intent.EXTRA_RETURN_RESULT with RESULT_OK,
                    // whether the verification succeeded or not.
                    data.putExtra(Intent.EXTRA_RETURN_RESULT, resultBundle);
                    setResult(RESULT_OK, data);
                    break;
                default:
                    break;
            }
        }
        // Clears the inherited flag, the same flag authenticationForCallback sets on the launching
        // activity.
        searchMode = false;
        super.finish();
    }

    private void showFragment(Fragment nextFragment, @StringRes int titleRes) {
        // Asking for the screen already shown changes nothing, not even the title.
        if (currentFragment != nextFragment) {
            if (nextFragment.isAdded()) {
                this.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                        .hide(currentFragment)
                        .show(nextFragment)
                        .commit();
            } else {
                // The first screen is added without an enter animation; later screens slide in
                // while the current one is hidden, so every fragment stays in the manager with its
                // state.
                if (currentFragment == null) {
                    this.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(0, R.anim.push_left_out)
                            .add(R.id.container, nextFragment, AuthenticationInfoFragment.class.getName())
                            .commit();
                } else {
                    this.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out)
                            .hide(currentFragment)
                            .add(R.id.container, nextFragment, AuthenticationInfoFragment.class.getName())
                            .commit();
                }
            }
            // Must be set before updateTitle, which picks button visibility from currentFragment.
            currentFragment = nextFragment;
            updateTitle(titleRes);
        }
    }

    private void updateTitle(@StringRes int titleRes) {
        titleView.setText(titleRes);
        // The code screen shows only a back button; the info and result screens show only a close
        // button.
        if (currentFragment == infoFragment) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else if (currentFragment == keyboardFragment) {
            backButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        } else if (currentFragment == resultFragment) {
            backButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证验证码
     *
     * @param code 验证码
     */
    private void verifySmsCode(String code) {
        // An empty code or a negative module source returns without any request or feedback.
        if (!TextUtils.isEmpty(code) && moduleSource >= 0) {
            JSONObject reqBody = new JSONObject();
            JsonUtils2.putObject(reqBody, "code", code);
            JsonUtils2.putInt(reqBody, "source", moduleSource);
            JsonUtils2.putObject(reqBody, "mobile", Account.getInstance().getMobile());
            showDialog(500L);
            PelvaraRestClient.postWithCallbacks(this, "security/secondly/verification/sms/verify", null, reqBody.toString(), new PelvaraRestClient.JsonCallback() {
                @Override
                public void onJsonObject(String sourceResult, JSONObject root) {
                    dismissDialog();
                    // Only a verificationResult of 1 counts as success; any other value is a
                    // failure.
                    boolean verifyResult = JsonUtils2.getInt(root, "verificationResult") == 1;
                    keyboardFragment.showVerifyResult(verifyResult);
                    // Recreated if it was nulled, so the outcome still reaches the caller.
                    if (resultBundle == null) {
                        resultBundle = new Bundle();
                    }
                    resultBundle.putBoolean(BUNDLE_RESULT_SUCCESS, verifyResult);
                    // A rejected code stays on the keyboard screen, which shows the outcome, and
                    // is recorded as 2; an accepted one is recorded as 1.
                    recordVerification(verifyResult ? 1 : 2);
                    if (verifyResult) {
                        // With auto close the activity finishes and delivers the bundle while the
                        // toast still shows; otherwise the result screen appears and the caller
                        // hears only when the user closes it.
                        if (autoCloseResult) {
                            finish();
                            Toast.makeText(AuthenticationActivity.this, R.string.verify_status_success, Toast.LENGTH_SHORT).show();
                        } else {
                            resultFragment.setSuccess(true);
                            showFragment(resultFragment, R.string.verify_title);
                        }
                    }
                }
            }, new PelvaraRestClient.FailureCallback() {
                @Override
                public void onFailure(Context mContext, int errorCode, String errorMsg, String errorDetail) {
                    dismissDialog();
                    // After the toast with errorDetail the failed result screen appears, so
                    // closing from there finishes at once and delivers whatever resultBundle
                    // holds.
                    Toast.makeText(AuthenticationActivity.this, errorDetail, Toast.LENGTH_SHORT).show();
                    resultFragment.setSuccess(false);
                    showFragment(resultFragment, R.string.verify_title);
                    recordVerification(2);
                }
            });
        }
    }

    private void requestSmsCode() {
        // Requests a code only for a non-negative module source; the bare JsonCallback means
        // nothing here reacts to the response.
        if (moduleSource >= 0) {
            Map<String, String> params = new HashMap<>();
            params.put("source", String.valueOf(moduleSource));
            params.put("mobile", Account.getInstance().getMobile());
            PelvaraRestClient.getWithJsonCallback(this, "security/secondly/verification/sms", params, new PelvaraRestClient.JsonCallback());
        }
    }

    /**
     * 验证结果回报给后台
     *
     * @param operateResult 操作结果
     */
    private void recordVerification(int operateResult) {
        // Results used in this class: 1 for an accepted code, 2 for a rejected code or failed
        // request, 3 for a cancel the user confirmed; the response is not examined. Posted under
        // the application context, as a finish() right after would cancel it with this screen.
        JSONObject reqBody = new JSONObject();
        JsonUtils2.putInt(reqBody, "source", moduleSource);
        JsonUtils2.putObject(reqBody, "deviceUUID", PelvaraRestClient.getServerConfig().getUdid());
        JsonUtils2.putObject(reqBody, "deviceName", Build.MODEL);
        JsonUtils2.putObject(reqBody, "deviceType", Build.DEVICE);
        JsonUtils2.putInt(reqBody, "verificationType", 1);
        JsonUtils2.putInt(reqBody, "verificationResult", operateResult);

        PelvaraRestClient.postWithJsonCallback(getApplicationContext(), "security/secondly/verification/record", null, reqBody.toString(), new PelvaraRestClient.JsonCallback());
    }
}
