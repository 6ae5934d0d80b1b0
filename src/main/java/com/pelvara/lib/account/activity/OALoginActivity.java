/*
 * Login screen. It skips straight to the main app for an existing session, prefills the last
 * username, and on submit posts the credentials to host + "/auth/login". When SSL or a region
 * other than "0" is set, the host comes from Account's SSL URL; otherwise a lookup at
 * security/idc/ plus the encoded username supplies it first. On success the token is stored, and
 * then company choice starts or the account is finalised and LoginEvent(1) is posted, which this
 * activity also receives and finishes on. The JUST_LOGIN extra decides whether the main app opens
 * and whether Back posts LoginEvent(2).
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Idc;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.store.AccountUtil;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class OALoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Used both as the SharedPreferences file name and as the key inside it.
     */
    public static final String USERNAME = "login_username";
    private EditText usernameEdit, passwordEdit;
    /**
     * Intent extra read with a default of false wherever it is checked.
     */
    public static final String JUST_LOGIN = "just_login";

    private View logoView;
    private ScrollView scrollView;

    public static Intent getIntent(@NonNull Context context) {
        // Same as asking for justLogin false.
        return getIntent(context, false);
    }

    public static Intent getIntent(@NonNull Context context, boolean justLogin) {
        Intent intent = new Intent(context, OALoginActivity.class);
        intent.putExtra(JUST_LOGIN, justLogin);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Only screens opened with JUST_LOGIN post LoginEvent(2); the activity finishes either
        // way.
        if (getIntent().getBooleanExtra(JUST_LOGIN, false)) {
            EventBus.getDefault().post(new LoginEvent(2));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules closing, so the rest of onCreate still runs after openMainApp.
        if (Account.getInstance().isLogin() && SettingsStore.getInstance().getUserStatus()) {
            AccountUtil.openMainApp(this);
            finish();
        }
        setContentView(R.layout.loginex);

        initToolbar2();
        // 触摸隐藏键盘
        enableTouchHideKeyboard();
        // 注册事件
        EventBus.getDefault().register(this);

        setTitle(R.string.login);
        scrollView = (ScrollView) findViewById(R.id.scrollview_content);
        usernameEdit = (EditText) findViewById(R.id.username);
        passwordEdit = (EditText) findViewById(R.id.password);
        logoView = findViewById(R.id.login_logo);

        usernameEdit.setText(loadUsername());
        passwordEdit.setOnFocusChangeListener(this);

        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.resetPass).setOnClickListener(this);
        findViewById(R.id.tel_note).setOnClickListener(this);

        StatisticFacade.trackTextChange(usernameEdit, "");
        StatisticFacade.trackTextChange(passwordEdit, "");

        // Same condition login() uses to pick the host; in that mode the debug environment entry
        // is shown.
        if (ServerEnv.useSsl || !TextUtils.equals(ServerEnv.regionCode, "0")) {
            findViewById(R.id.super_debug).setVisibility(View.VISIBLE);
            findViewById(R.id.super_debug).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OALoginActivity.this, DebugChangeEnvActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private String loadUsername() {
        return getSharedPreferences(USERNAME, MODE_PRIVATE).getString(USERNAME, "");
    }

    private void saveUsername(String username) {
        // commit writes synchronously, so the name is stored before the request is sent.
        getSharedPreferences(USERNAME, MODE_PRIVATE).edit().putString(USERNAME, username).commit();
    }

    public void login() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Empty fields stop here with a toast and no request.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_errortip01, Toast.LENGTH_SHORT).show();
            return;
        }
        if (ServerEnv.useSsl || !TextUtils.equals(ServerEnv.regionCode, "0")) {
            String host = Account.getInstance().getSslHttpUrl();
            // Removes one trailing slash, so appending "/auth/login" does not produce a doubled
            // slash.
            if (host.endsWith("/")) host = host.substring(0, host.length() - 1);
            loginExec(host, username, password);
        } else {
            loginByIdc(username, password);
        }
    }

    private void loginByIdc(final String username, final String password) {
        // Asks which data-centre host serves this username; the username is appended to the path
        // as one encoded segment.
        String idcUri = Account.getInstance().getSslHttpUrl() + "security/idc/";
        // A cached answer delivered to onCacheSuccess is handled exactly like a fresh one, and
        // both go on to loginExec.
        PelvaraRestClient.getBuilder(idcUri + Uri.encode(username))
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .execute(new ResponseCallback<WbgResponse<Idc>>() {
                    @Override
                    public void onSuccess(WbgResponse<Idc> response) {
                        // The looked-up host is used as returned, without the slash trimming of
                        // the SSL path.
                        String host = response.data.host;
                        loginExec(host, username, password);
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<Idc> response) {
                        onSuccess(response);
                    }

                    @Override
                    public void onError(String code, String message) {
                        AppHelper.showToast(message);
                    }
                });
    }

    public void loginExec(String host, final String username, String password) {
        // Saved before the request, so the username is remembered even when login fails.
        saveUsername(username);
        String loginUri = host + "/auth/login";
        // Closed in onFinish whatever the outcome.
        showDialog();
        JSONObject params = new JSONObject();
        // The request body is a JSON object with "username" and "password" keys.
        JsonUtils2.putObject(params, "username", username);
        JsonUtils2.putObject(params, "password", password);
        PelvaraRestClient.postBuilder(loginUri)
                .jsonBody(params.toString())
                .execute(new ResponseCallback<WbgResponse<Profile>>() {

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(WbgResponse<Profile> response) {
                        Profile profile = response.data;
                        if (profile != null) {

                            // 将登录Token配置到网络库
                            PelvaraRestClient.setToken(profile.profile.access_token);

                            List<Profile.CompanyBean> companyList = profile.getCompanyList();
                            // A non-empty company list goes to company selection; an empty list
                            // applies the profile directly below.
                            if (companyList.size() > 0) {
                                // 单个公司情况
                                if (companyList.size() == 1) {
                                    // When navigateByStatus returns false, handling ends here: no
                                    // company page opens and setUserStatus(true) is skipped.
                                    if (!AccountUtil.navigateByStatus(OALoginActivity.this, profile.profile, companyList.get(0)))
                                        return;
                                }
                                // 启动公司选择页面
                                startActivity(ChoiceCompanyActivity.getIntent(
                                        OALoginActivity.this,
                                        profile.settings.host,
                                        profile.profile,
                                        getIntent().getBooleanExtra(JUST_LOGIN, false)));
                            } else {
                                // 更新账户信息
                                Account.getInstance().update(profile);
                                // 更新产品配置
                                ProductVersionConfig.init(profile.settings);
                                // The environment is reloaded only when settings came back and the
                                // current environment is production.
                                if (null != profile.settings && ServerEnv.isProduction()) {
                                    ServerEnv.reloadEnv();
                                }
                                // Runs after the account and product configuration are updated.
                                Account.getInstance().login(OALoginActivity.this);

                                boolean justLogin = getIntent().getBooleanExtra(JUST_LOGIN, false);
                                // A just-login caller gets LoginEvent(1) instead of the main app.
                                if (!justLogin)
                                    AccountUtil.openMainApp(OALoginActivity.this);

                                // This activity is registered too, so onEventMainThread receives
                                // this event and finishes.
                                EventBus.getDefault().post(new LoginEvent(1));
                            }

                            // 记录登录状态
                            SettingsStore.getInstance().setUserStatus(true);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        // The server message is shown, and the saved username is kept.
                        Toast.makeText(OALoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_button) {
            login();
            StatisticFacade.trackCustomEvent("M10007");
        } else if (id == R.id.resetPass) {
            startActivity(new Intent(OALoginActivity.this, ResetPasswordActivity.class));
            StatisticFacade.trackCustomEvent("M10006");
        } else if (id == R.id.tel_note) {
            AndroidUtils.callPhone(this, "400-000-0000");
        }
    }

    /**
     * EventBus delivers posted LoginEvents here on the main thread; only status 1 closes the
     * screen, and status 2 is ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.loginStatus == 1) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving by Back is reported once through onBackPressed, so key presses post nothing here.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.password && hasFocus) {
            // 100 ms after the password field gains focus, the form scrolls to the logo's bottom
            // edge, moving the logo out of view above the fields.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, logoView.getBottom());
                }
            }, 100L);
        }
    }

}
