/*
 * Screen for adding a mail account by address and password. The add button is enabled only when
 * both fields have text, and the error line shows while the account is not a valid address. A
 * press with a valid address posts the credentials, together with stored mail session values, to
 * one of two endpoints chosen by the loginSetting flag from the launch intent. On success it
 * stores server values and posts an EventBus string so other screens refresh. On failure it offers
 * help or the advanced settings screen, and another screen can close it by posting a finish
 * string.
 */
package com.pelvara.app.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.LineEditText;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAccountActivity extends EmailBaseActivity {
    /**
     * Posting this string on the default EventBus closes the screen; onEventMainThread compares
     * against the same literal.
     */
    public static final String FINISH_ADDACOUNT_PAGE = "finish_addaccount_page";
    /**
     * Intent extra key. When true, submit goes to the login endpoint and replaces the stored
     * session; when false, it adds a collected account and stores the account list.
     */
    public static final String ISLOGINSETTING = "isLoginSetting";
    private boolean loginSetting = false;

    public static void startActivity(Context mContext, boolean isLoginSetting) {
        Intent intent = new Intent(mContext, AddAccountActivity.class);
        intent.putExtra(ISLOGINSETTING, isLoginSetting);
        mContext.startActivity(intent);
    }

    /**
     * These fields are filled by the generated binding when ButterKnife.bind runs in onCreate, so
     * they must not be private.
     */
    @BindView(R.id.user_account)
    LineEditText accoutView;
    @BindView(R.id.password)
    LineEditText passView;
    @BindView(R.id.error_message)
    TextView errorView;
    @BindView(R.id.add_btn)
    Button addBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_email_account);

        ButterKnife.bind(this);

        // Paired with the unregister in onDestroy, so the bus stops delivering events to this
        // screen once it is destroyed.
        EventBus.getDefault().register(this);

        // The pressed look marks the button as inactive, the same look the watcher gives it while
        // a field is empty.
        addBtn.setPressed(true);

        setNaviTitle(getString(R.string.mail_add_account));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                AddAccountActivity.this.finish();
            }
        });
        loginSetting = getIntent().getBooleanExtra(ISLOGINSETTING, false);
        setNaviRightListener(R.drawable.ic_more_vert_black, new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // This path needs only non-empty trimmed fields; it does not check the e-mail
                // format.
                String account = accoutView.getText().toString().trim();
                String pwd = passView.getText().toString().trim();
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {

                    AdvancedMailSetting.actionStart(AddAccountActivity.this, account, pwd, loginSetting);
                } else {
                    showToast(R.string.mail_errMsg_empty_account);
                }
            }
        });
        enableTouchHideKeyboard();
        // Type 1 is the account field, which also toggles the error line; type 2 only updates the
        // button.
        bindValidation(accoutView, 1);
        bindValidation(passView, 2);
    }

    private void bindValidation(EditText editText, final int type) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length is checked without trimming, so a field holding only spaces still enables
                // the button, even though submit sends trimmed values.
                if (accoutView.getText().toString().length() > 0 && passView.getText().toString().length() > 0) {
                    addBtn.setPressed(false);
                    addBtn.setEnabled(true);
                } else {
                    addBtn.setPressed(true);
                    addBtn.setEnabled(false);
                }
                if (type == 1) {
                    // An empty account hides the error line, so a cleared field does not show an
                    // error before the user types.
                    if (isAccountEmail() || accoutView.getText().toString().length() == 0)
                        errorView.setVisibility(View.INVISIBLE);
                    else
                        errorView.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * EventBus calls this on the main thread for any posted object, and anything other than the
     * finish string is ignored.
     */
    public void onEventMainThread(Object event) {
        if (event instanceof String && "finish_addaccount_page".equals(event.toString())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void submitAccount() {
        StatisticFacade.trackCustomEvent("M00082");
        JSONObject jsonObject = new JSONObject();
        try {
            // The session values stored by an earlier login identify the user to the server; in
            // login mode the success branch overwrites them.
            jsonObject.put("sid", SettingsStore.getInstance().getString("com.weibangong.mail.mail_sid"))
                    .put("user", SettingsStore.getInstance().getString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SettingsStore.getInstance().getString("com.weibangong.mail.user_identity"));
            JSONObject collectVO = new JSONObject();
            collectVO.put("username", accoutView.getText().toString().trim())
                    .put("password", passView.getText().toString().trim());
            jsonObject.put("collectVO", collectVO);
        } catch (JSONException e) {
            Logger.log(getClass().getName(), e.toString());
        }
        // handleResult dismisses this dialog first, whether the call succeeds or fails.
        showDialog();
        PelvaraRestClient.postWithJsonCallback(AddAccountActivity.this, loginSetting ? MailUrlHelper.buildMailUrl("action/login/setCollectLogin.do") : MailUrlHelper.buildMailUrl("action/setting/setCollect.do"), MailUrlHelper.getAuthParams(), jsonObject.toString(), new RetryCallback() {

            @Override
            public void handleResult(String url, JSONObject result, JSONArray list, String errorCode) {
                dismissDialog();
                // A null result means failure, and errorCode tells the cases apart.
                if (result != null) {
                    if (loginSetting) {
                        SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", JsonUtils.getString(result, "user"));
                        SettingsStore.getInstance().putString("com.weibangong.mail.mail_sid", JsonUtils.getString(result, "sid"));
                        SettingsStore.getInstance().putString("com.weibangong.mail.group_id", JsonUtils.getString(result, "groupId"));
                        EventBus.getDefault().post("refersh_folder_menu_del");
                    } else {
                        SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", JsonUtils.getString(result, "userInfos"));
                        EventBus.getDefault().post("refersh_folder_menu");
                    }
                    showToast(getString(R.string.email_option_succeed));
                    finish();
                } else {
                    // An account that already exists gets only a toast, and the screen stays open
                    // so the user can change the input.
                    if ("logerr-EXISTS".equals(errorCode)) {
                        showToast(getString(R.string.email_add_user_exits));
                    } else {
                        // The help button opens the help page and the OK button opens advanced
                        // settings with the current trimmed input; both close the dialog if it is
                        // showing.
                        showDialog("", true, getString(R.string.mail_add_faild_toast), getString(R.string.mail_help), new SafeClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_help), MailUrlHelper.getMailHost() + "/h5/help/index.html");
                                if (mCustomTitleContentDialog != null) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                                StatisticFacade.trackCustomEvent("M00096");
                            }
                        }, getString(R.string.mail_ok), new SafeClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                AdvancedMailSetting.actionStart(AddAccountActivity.this, accoutView.getText().toString().trim(), passView.getText().toString().trim(), loginSetting);
                                if (mCustomTitleContentDialog != null) {
                                    mCustomTitleContentDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private boolean isAccountEmail() {
        // Tests the untrimmed text, so an address with surrounding spaces may fail here even
        // though submit trims it.
        return StringUtils.isEmail(accoutView.getText().toString());
    }

    @OnClick({R.id.add_btn, R.id.help_btn, R.id.mail_policy})
    void click(View view) {
        switch (view.getId()) {
            case R.id.add_btn:
                // The address format is checked only at press time; enabling the button requires
                // only non-empty fields.
                if (isAccountEmail()) submitAccount();
                else errorView.setVisibility(View.VISIBLE);
                break;
            case R.id.help_btn:
                HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_help), MailUrlHelper.getMailHost() + "/h5/help/index.html");
                StatisticFacade.trackCustomEvent("M00096");
                break;
            case R.id.mail_policy:
                HelpPageActivity.actionOpenUrl(AddAccountActivity.this, getString(R.string.mail_private_policy), MailUrlHelper.getMailHost() + "/h5/privacy.html");
                StatisticFacade.trackCustomEvent("M00095");
                break;
        }
    }
}
