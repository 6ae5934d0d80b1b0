/*
 * Lets the user re-enter the password of one mail account, whose address arrives as the
 * "mail_address" intent extra and is shown read-only. Saving posts the store's session values plus
 * a collectVO of address and password to the update endpoint, and the screen closes on success.
 * The right navigation button opens the advanced settings for the same address. The activity also
 * finishes when the "finish_addaccount_page" string is posted on EventBus; registration is tied to
 * onCreate and onDestroy.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailUpdatePassActivtiy extends EmailBaseActivity{

    @BindView(R.id.mail_address)
    EditText mailAddr;
    @BindView(R.id.mail_pass)
    EditText mail_pass;
    @BindView(R.id.add_btn)
    Button save;
    private String mailAddress = "";
    /**
     * Starts the screen with the address in the "mail_address" extra, which onCreate reads back.
     */
    public static void actionStart(Activity act, String mailUser){
        Intent intent = new Intent(act, MailUpdatePassActivtiy.class);
        intent.putExtra("mail_address",mailUser);
        act.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setting_update_pass);
        // Binding must run before any field is used, because mailAddr, mail_pass and save are
        // filled by the binding.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mailAddress = getIntent().getStringExtra("mail_address");
        mailAddr.setText(mailAddress);
        // Disabled and unfocusable, so the user cannot change the address that is later sent in
        // collectVO.
        mailAddr.setEnabled(false);
        mailAddr.setFocusable(false);
        setNaviTitle(getString(R.string.mail_list_edit));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                MailUpdatePassActivtiy.this.finish();
            }
        });
        setNaviRightListener(R.drawable.mail_setting_right_menu, new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                AdvancedMailSetting.actionStart(MailUpdatePassActivtiy.this,mailAddress,true);
            }
        });
        save.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A password that is empty once trimmed is rejected, as it is trimmed
                // before sending.
                if(!"".equals(mail_pass.getText().toString().trim())){
                    updatePassword();
                }else{
                    showToast(R.string.mail_input_passward);
                }
            }
        });
    }
    /**
     * The top-level user and userIdentity come from the store's current account, while collectVO
     * carries the address shown on screen, which may belong to a different account. If building
     * the body throws, the error is only logged and the request still goes out with the fields put
     * so far.
     */
    private void updatePassword(){
        showDialog();
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("sid",SettingsStore.getInstance().getString("com.weibangong.mail.mail_sid")).put("user",
                    SettingsStore.getInstance().getString("com.weibangong.mail.mail_user")).put("userIdentity",SettingsStore.getInstance().getString("com.weibangong.mail.user_identity"));
            JSONObject collectVo = new JSONObject();
            collectVo.put("username",mailAddr.getText().toString().trim());
            collectVo.put("password",mail_pass.getText().toString().trim());
            postParams.put("collectVO",collectVo);
        } catch (JSONException e) {
            Logger.log(this.getClass().getName(), e.toString());
        }
        PelvaraRestClient.postWithResultCallback(this, MailUrlHelper.buildMailUrl("action/setting/updateCollect.do"), MailUrlHelper.getAuthParams(), postParams.toString(), new RetryCallback() {
            @Override
            public void handleResult(String error, JSONObject object, JSONArray jsonArray, String msg) {
                dismissDialog();
                // A null object is the failure case; the screen stays open so the user can try
                // again.
                if(object != null) {
                    showToast(getString(R.string.email_option_succeed));
                    MailUpdatePassActivtiy.this.finish();
                }else{
                    showToast(getString(R.string.mail_updata_pass_toast));
                }
            }
        });
    }
    /**
     * Any other posted object or string is ignored.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof String) {
            String objStr = (String) object;
            if ("finish_addaccount_page".equals(objStr)) {
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
