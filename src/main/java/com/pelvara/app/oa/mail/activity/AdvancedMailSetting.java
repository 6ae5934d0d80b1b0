/*
 * Lets the user enter or review the POP and SMTP settings of a mail collect account and save them
 * to the mail server. onCreate reads the address, the password and two mode flags from the
 * launching Intent, then wires up the form and preloads it. In edit mode the preload is the stored
 * collect; in add mode it is the configuration the server suggests for the given login. Both
 * preloads end in fillCollectForm, and both save paths send the same JSON built by
 * buildCollectJson. The save button opens a progress dialog before the request, and each save
 * callback closes it before reporting success or failure.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * email account advanced setting
 *
 */
public class AdvancedMailSetting extends EmailBaseActivity implements View.OnClickListener {

    /**
     * These are the Intent extra keys shared by both actionStart variants and onCreate. The
     * login-setting flag uses the literal key "isLoginSetting" rather than a constant, so renaming
     * it means changing both places.
     */
    public static final String MAIL_ADDRESS = "mail_address";
    public static final String MAIL_PASS = "mail_pass";
    public static final String MAIL_EDIT = "mail_edit";
    @BindView(R.id.mail_address)
    EditText mailAddr;
    @BindView(R.id.mail_pop_address)
    EditText mailPopAddr;
    @BindView(R.id.mail_pop_password)
    EditText mailPopPass;
    @BindView(R.id.mail_pop_port)
    EditText mailPopPort;
    @BindView(R.id.mail_enable_pop_ssl)
    SwitchCompat mailPopSsl;
    @BindView(R.id.mail_smtp_address)
    EditText mailSmtpAddr;
    @BindView(R.id.mail_smtp_password)
    EditText mailSmtpPass;
    @BindView(R.id.mail_smtp_port)
    EditText mailSmtpPort;
    @BindView(R.id.mail_enable_smpt_ssl)
    SwitchCompat mailSmtpSsl;
    @BindView(R.id.mail_pop_username)
    EditText popUserName;
    @BindView(R.id.mail_smtp_username)
    EditText smtpUserName;
    /**
     * onCreate overwrites these from the Intent, so the empty-string defaults do not survive: a
     * missing extra leaves the field null.
     */
    private String savedMailAddress = "";
    private String savedMailPass = "";
    /**
     * editMode selects the getCollect preload and updateCollect over saveNewCollect. loginSetting
     * selects the login endpoint in saveNewCollect and decides what is stored on success. Neither
     * flag changes after onCreate.
     */
    private boolean editMode = false;
    private boolean loginSetting = false;

    /**
     * Opens the screen for an existing account (isEdit true) or a new one. No password is passed,
     * so savedMailPass stays null for this launch.
     */
    public static void actionStart(Activity context, String mailAddress, boolean isEdit) {
        Intent intent = new Intent(context, AdvancedMailSetting.class);
        intent.putExtra(MAIL_ADDRESS, mailAddress);
        intent.putExtra(MAIL_EDIT, isEdit);
        context.startActivity(intent);
    }

    /**
     * Opens the screen from the login flow with the entered credentials. MAIL_EDIT is never set
     * here, so onCreate always treats this launch as add mode. isLoginSetting then decides which
     * save endpoint is used.
     */
    public static void actionStart(Activity context, String mailAddress, String mailPass, boolean isLoginSetting) {
        Intent intent = new Intent(context, AdvancedMailSetting.class);
        intent.putExtra(MAIL_ADDRESS, mailAddress);
        intent.putExtra(MAIL_PASS, mailPass);
        intent.putExtra("isLoginSetting", isLoginSetting);
        context.startActivity(intent);
        StatisticFacade.trackCustomEvent("M00097");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_advanced_mail_setting);
        ButterKnife.bind(this);

        // Both actionStart variants put MAIL_ADDRESS, and the setText and setSelection calls below
        // rely on it. MAIL_PASS is present only for the login variant.
        savedMailAddress = getIntent().getStringExtra(MAIL_ADDRESS);
        savedMailPass = getIntent().getStringExtra(MAIL_PASS);
        editMode = getIntent().getBooleanExtra(MAIL_EDIT, false);
        loginSetting = getIntent().getBooleanExtra("isLoginSetting", false);

        setNaviTitle(getString(R.string.mail_advance_setting));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                AdvancedMailSetting.this.finish();
            }
        });
        // Save shows the progress dialog first and then branches on editMode. Only the request
        // callbacks dismiss that dialog.
        setNaviRightListener(getString(R.string.mail_save), new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDialog();
                if (editMode) {
                    updateCollect();
                } else {
                    saveNewCollect();
                }
            }
        });

        mailAddr.setText(savedMailAddress);
        mailAddr.setSelection(savedMailAddress.length());
        // When the address field loses focus, its text is copied into both the POP and SMTP user
        // name fields. This overwrites anything typed or loaded there.
        mailAddr.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    popUserName.setText(mailAddr.getText().toString());
                    smtpUserName.setText(mailAddr.getText().toString());
                }
            }
        });

        // Toggling SSL replaces the port text with the matching default port string resource, so a
        // port the user typed is lost whenever the switch changes. The SMTP switch below behaves
        // the same way.
        mailPopSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mailPopPort.setText(R.string.mail_default_pop_port_with_ssl);
                } else {
                    mailPopPort.setText(R.string.mail_default_pop_port);
                }
            }
        });

        mailSmtpSsl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mailSmtpPort.setText(R.string.mail_default_smtp_port_with_ssl);
                } else {
                    mailSmtpPort.setText(R.string.mail_default_smtp_port);
                }
            }
        });

        // In edit mode the address identifies the stored collect being updated, so the field is
        // locked.
        if (editMode) {
            mailAddr.setEnabled(false);
            mailAddr.setFocusable(false);
            mailPopAddr.setSelection(mailPopAddr.getText().toString().length());
        }

        // Edit mode fetches the saved collect; add mode asks the server for a configuration for
        // the given address and password. Both fill the form only when the reply arrives, so the
        // fields can stay empty until then.
        if (editMode) {
            loadSavedCollect();
        } else {
            loadCollectConfig();
        }
    }

    @Override
    public void onClick(View v) {
    }

    // for edit mode
    private void loadSavedCollect() {
        // Posts {"user": savedMailAddress} to getCollect and fills the form from results.collect.
        // A null jsonResult shows the raw result text as a toast. A reply without a results object
        // leaves the form unchanged.
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("user", savedMailAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithListener(this,
                MailUrlHelper.buildMailUrl("action/setting/getCollect.do"),
                MailUrlHelper.getAuthParams(),
                reqData.toString(),
                new RetryCallback() {
                    @Override
                    public void handleResult(String result, JSONObject jsonResult, JSONArray jsonArray, String statusCode) {
                        if (jsonResult != null) {
                            JSONObject resultObj = JsonUtils.getJSONObject(jsonResult, "results");
                            if (resultObj != null) {
                                JSONObject collect = JsonUtils.getJSONObject(resultObj, "collect");
                                fillCollectForm(collect);
                            }
                        } else {
                            showToast(result);
                        }
                    }
                });
    }

    /**
     * invoke only when user add a new email collect
     */
    private void loadCollectConfig() {
        // Adds the address and password to the auth parameter map, sends them with a GET, and
        // fills the form from the reply's collectConf object. On failure the raw result text is
        // shown.
        final Map params = MailUrlHelper.getAuthParams();
        params.put("collectUser", savedMailAddress);
        params.put("collectPass", savedMailPass);
        PelvaraRestClient.getWithListener(this,
                MailUrlHelper.buildMailUrl("action/login/getCollectConfLogin.do"),
                params,
                new RetryCallback() {
                    @Override
                    public void handleResult(String result, JSONObject jsonResult, JSONArray jsonArray, String statusCode) {
                        if (jsonResult != null) {
                            JSONObject collect = JsonUtils.getJSONObject(jsonResult, "collectConf");
                            fillCollectForm(collect);
                        } else {
                            showToast(result);
                        }
                    }
                });
    }

    /**
     * Posts the form JSON to updateCollect. On success it passes "finish_addaccount_page" to
     * EventBus.getDefault().post and closes this screen. On any failure it shows mail_updata_pass_toast,
     * whatever the status code was.
     */
    private void updateCollect() {
        PelvaraRestClient.postWithListener(this,
                MailUrlHelper.buildMailUrl("action/setting/updateCollect.do"),
                MailUrlHelper.getAuthParams(),
                buildCollectJson(),
                new RetryCallback() {
                    @Override
                    public void handleResult(String result, JSONObject jsonResult, JSONArray jsonArray, String statusCode) {
                        dismissDialog();
                        if (jsonResult != null) {
                            showToast(getString(R.string.email_option_succeed));
                            EventBus.getDefault().post("finish_addaccount_page");
                            AdvancedMailSetting.this.finish();
                        } else {
                            showToast(getString(R.string.mail_updata_pass_toast));
                        }
                    }
                });
    }

    /**
     * Adds a new collect account. loginSetting picks the endpoint: setCollectLogin when launched
     * from the login flow, setCollect otherwise. Both endpoints receive the same body from
     * buildCollectJson.
     */
    private void saveNewCollect() {
        StatisticFacade.trackCustomEvent("M00082");

        PelvaraRestClient.postWithListener(this,
                loginSetting ? MailUrlHelper.buildMailUrl("action/login/setCollectLogin.do") : MailUrlHelper.buildMailUrl("action/setting/setCollect.do"),
                MailUrlHelper.getAuthParams(),
                buildCollectJson(),
                new RetryCallback() {
                    @Override
                    public void handleResult(String result, JSONObject jsonResult, JSONArray jsonArray, String statusCode) {
                        dismissDialog();
                        if (jsonResult != null) {
                            // From the login flow, the reply's user, sid and groupId become the
                            // stored mail values that buildCollectJson reads back, and the mail
                            // list is opened. Otherwise only the userInfos account list is stored.
                            if (loginSetting) {
                                SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", JsonUtils.getString(jsonResult, "user"));
                                SettingsStore.getInstance().putString("com.weibangong.mail.mail_sid", JsonUtils.getString(jsonResult, "sid"));
                                SettingsStore.getInstance().putString("com.weibangong.mail.group_id", JsonUtils.getString(jsonResult, "groupId"));
                                EmailListActivity.startActivity(AdvancedMailSetting.this, true);
                            } else {
                                SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", JsonUtils.getString(jsonResult, "userInfos"));
                                EventBus.getDefault().post("refersh_folder_menu");
                            }

                            showToast(getString(R.string.email_option_succeed));
                            EventBus.getDefault().post("finish_addaccount_page");
                            AdvancedMailSetting.this.finish();
                        } else {
                            // Only the exact status "logerr-EXISTS" gets the duplicate-account
                            // toast. Every other failure opens a two-button dialog: the help
                            // button opens the help page under getMailHost2, and OK just closes
                            // the dialog.
                            if ("logerr-EXISTS".equals(statusCode)) {
                                showToast(getString(R.string.email_add_user_exits));
                            } else {
                                showDialog("", true,
                                        getString(R.string.mail_add_faild_toast),
                                        getString(R.string.mail_help),
                                        new SafeClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                HelpPageActivity.actionOpenUrl(AdvancedMailSetting.this, getString(R.string.mail_help), MailUrlHelper.getMailHost() + "/h5/help/index.html");
                                                if (mCustomTitleContentDialog != null) {
                                                    mCustomTitleContentDialog.dismiss();
                                                }
                                                StatisticFacade.trackCustomEvent("M00096");
                                            }
                                        },
                                        getString(R.string.mail_ok), new SafeClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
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

    /**
     * Builds the save body: sid, user and userIdentity come from SettingsStore, and collectVO
     * holds the trimmed form fields. Each SSL switch is sent as "1" or "0"; a checked POP switch
     * gives popSSL "1". A JSONException is only logged, so the returned string may lack the fields
     * after the failing put.
     */
    private String buildCollectJson() {
        JSONObject reqData = new JSONObject();

        try {
            reqData.put("sid", SettingsStore.getInstance().getString("com.weibangong.mail.mail_sid"))
                    .put("user", SettingsStore.getInstance().getString("com.weibangong.mail.mail_user"))
                    .put("userIdentity", SettingsStore.getInstance().getString("com.weibangong.mail.user_identity"));

            JSONObject collect = new JSONObject();
            collect.put("username", mailAddr.getText().toString().trim());
            collect.put("popUser", popUserName.getText().toString().trim());
            collect.put("popPass", mailPopPass.getText().toString().trim());
            collect.put("popAddr", mailPopAddr.getText().toString().trim());
            collect.put("popPort", mailPopPort.getText().toString().trim());
            collect.put("popSSL", mailPopSsl.isChecked() ? "1" : "0");
            collect.put("smtpUser", smtpUserName.getText().toString().trim());
            collect.put("smtpPass", mailSmtpPass.getText().toString().trim());
            collect.put("smtpAddr", mailSmtpAddr.getText().toString().trim());
            collect.put("smtpPort", mailSmtpPort.getText().toString().trim());
            collect.put("smtpSSL", mailSmtpSsl.isChecked() ? "1" : "0");

            reqData.put("collectVO", collect);
        } catch (JSONException e) {
            Logger.error(getClass().getName(), e.toString());
        }
        return reqData.toString();
    }

    /**
     * Copies a collect object from either preload into the form, using the same keys
     * buildCollectJson sends. A null collect leaves every field as it was. Any SSL value other
     * than exactly "0" turns the switch on.
     */
    private void fillCollectForm(JSONObject collect) {
        if (collect != null) {
            popUserName.setText(JsonUtils.getString(collect, "popUser"));
            mailPopPass.setText(JsonUtils.getString(collect, "popPass"));
            mailPopAddr.setText(JsonUtils.getString(collect, "popAddr"));
            mailPopSsl.setChecked("0".equals(JsonUtils.getString(collect, "popSSL")) ? false : true);
            mailPopPort.setText(JsonUtils.getString(collect, "popPort"));

            smtpUserName.setText(JsonUtils.getString(collect, "smtpUser"));
            mailSmtpPass.setText(JsonUtils.getString(collect, "smtpPass"));
            mailSmtpAddr.setText(JsonUtils.getString(collect, "smtpAddr"));
            mailSmtpSsl.setChecked("0".equals(JsonUtils.getString(collect, "smtpSSL")) ? false : true);
            mailSmtpPort.setText(JsonUtils.getString(collect, "smtpPort"));

            // Moves the cursor to the end of the newly filled POP address, because the
            // setSelection in onCreate ran before the reply arrived.
            if (editMode) {
                mailPopAddr.setSelection(mailPopAddr.getText().toString().length());
            }
        }
    }

}
