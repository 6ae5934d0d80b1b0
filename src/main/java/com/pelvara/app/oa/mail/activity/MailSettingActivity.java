/*
 * Shows the mail accounts as header rows, a new-mail reminder switch kept in step with the server,
 * and edit and delete actions for each account. Account rows come from values in SettingsStore.
 * Clicking a row records its group id and address in selectedGroupId and selectedMailUser, which
 * the action sheet then uses. Deleting posts to the server, and the returned account list is
 * written back to SettingsStore and announced with EventBus strings. This activity also listens
 * for those strings and either rebuilds its headers or finishes; it registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.api.MailUrlHelper;
import com.pelvara.app.oa.mail.api.RetryCallback;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailSettingActivity extends EmailBaseActivity {
    private SwitchCompat notifySwitch;
    private LinearLayout headerLayout;

    /**
     * Set when the delete action targets the account stored as current in mailUser.
     * requestAccountList reads it to decide whether to pick a new current account and which event
     * to post.
     */
    private boolean deleteCurrentAccount = false;
    /**
     * Must be reset right after the revert, or every later user toggle would be ignored and never
     * reach the server.
     */
    private boolean ignoreSwitchChange = false;
    private String mailUser = "";
    /**
     * Filled by a header click from the row's tag, and read by the action sheet items and the
     * delete request.
     */
    private String selectedGroupId = "";
    private String selectedMailUser = "";
    /**
     * Read once in onCreate. buildAccountHeaders consults this field, not a fresh store value, in
     * its single-account branch.
     */
    private String groupId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.mail_setting_layout);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_onoff);
        mailUser = SettingsStore.getInstance().getString("com.weibangong.mail.mail_user");
        groupId = SettingsStore.getInstance().getString("com.weibangong.mail.group_id");
        setNaviTitle(getString(R.string.mail_setting));
        setNaviLeftListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                MailSettingActivity.this.finish();
            }
        });
        buildAccountHeaders();
        StatisticFacade.trackCustomEvent("M00093");
        //初始化时，应该根据返回的值进行设置。
        notifySwitch.setChecked(true);
        // The listener is attached after the initial setChecked, so that call does not post to the
        // server; later programmatic setChecked calls in loadRemindSetting do fire it and send a
        // request, while the revert on failure does not.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ignoreSwitchChange) {
                    setRemindSwitch(isChecked);
                }
            }
        });
        loadRemindSetting();
    }

    /**
     * Rebuilds all account rows from scratch, so it can be called again on refresh events. An
     * empty or missing account list means a single account held in mail_user and group_id;
     * otherwise each array entry gives one row. The trailing add row, tagged "-1", is shown only
     * when no account has group id "2". Example: entries with group ids "1" and "3" give two rows
     * plus the add row.
     */
    private void buildAccountHeaders() {
        headerLayout.removeAllViews();
        boolean needAdd = false;
        String accounts = SettingsStore.getInstance().getString("com.weibangong.mail.user_accounts");
        if (accounts == null || "".equals(accounts)) {
            createAccountHeaderView(headerLayout, SettingsStore.getInstance().getString("com.weibangong.mail.mail_user"), SettingsStore.getInstance().getString("com.weibangong.mail.group_id"), false);
            if ("2".equals(groupId)) {
                needAdd = true;
            }
        } else {
            try {
                JSONArray jsonArray = JsonUtils.parseJSONArray(accounts);
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String username = jsonArray.getJSONObject(i).getString("username");
                        String groupid = jsonArray.getJSONObject(i).getString("groupid");
                        createAccountHeaderView(headerLayout, username, groupid, false);
                        if ("2".equals(groupid)) {
                            needAdd = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!needAdd) {
            createAccountHeaderView(headerLayout, getString(R.string.mail_add_other_email_txt), "-1", true);
        }
    }

    /**
     * Sends the new switch state; on failure the switch is flipped back without sending another
     * request.
     */
    void setRemindSwitch(final boolean isChecked) {
        showDialog();
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String msg) {
                dismissDialog();
                // Success is judged only by a non-null object. On success nothing else changes,
                // since the switch already shows the new state.
                if (jsonObject == null) {
                    AppHelper.showToast(error);
                    ignoreSwitchChange = true;
                    notifySwitch.setChecked(!isChecked);
                    ignoreSwitchChange = false;
                }
            }
        };
        // The body is {"remind":{"mailSwitchTap":1}} when switched on and 0 when switched off.
        JSONObject params = new JSONObject();//参数
        JSONObject remind = new JSONObject();
        JsonUtils2.putInt(remind, "mailSwitchTap",
                isChecked ? 1 : 0);
        JsonUtils2.putObject(params, "remind", remind);
        PelvaraRestClient.postWithResultCallback(this, MailUrlHelper.buildMailUrl("action/setting/setRemind.do"),
                MailUrlHelper.getAuthParams(), params.toString(), resultCallback);
    }

    /**
     * Fetches the stored reminder state and applies it to the switch, replacing the default
     * checked state set in onCreate. On failure the switch keeps its current state and only a
     * toast is shown.
     */
    void loadRemindSetting() {
        PelvaraRestClient.ResultCallback resultCallback = new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject jsonObject, JSONArray jsonArray, String msg) {
                if (jsonObject != null) {
                    boolean on = JsonUtils2.getBoolean(jsonObject, "remind/mailSwitchTap");
                    notifySwitch.setChecked(on);
                } else {
                    AppHelper.showToast(error);
                }
            }
        };
        PelvaraRestClient.getWithResultCallback(this, MailUrlHelper.buildMailUrl("action/setting/getRemind.do"),
                MailUrlHelper.getAuthParams(), resultCallback);
    }

    /**
     * Inflates one account row, adds it to header and returns it. Group ids "1" and "3" show a
     * blue label, and any other id hides it. isAdd marks the add row, which gets the plus icon and
     * blue text. The tag joins group id and address with "::", and the click handler splits it
     * back apart.
     */
    private View createAccountHeaderView(ViewGroup header, String name, String groupid, boolean isAdd) {
        View folderView = LayoutInflater.from(this).inflate(R.layout.mail_folder_header_layout, header, false);
        RelativeLayout layout = (RelativeLayout) folderView.findViewById(R.id.layout1);
        LinearLayout.LayoutParams layoutPs = (LinearLayout.LayoutParams) layout.getLayoutParams();
        if (layoutPs != null) {
            layoutPs.setMargins(0, AndroidUtils.dipToPx(20F), 0, 0);
            layout.setLayoutParams(layoutPs);
        }
        ImageView addImg = (ImageView) folderView.findViewById(R.id.add_img);
        ImageView selectedImg = (ImageView) folderView.findViewById(R.id.userSelectedImg);
        selectedImg.setVisibility(View.GONE);
        TextView showEmail = (TextView) folderView.findViewById(R.id.user_email);
        TextView showCompany = (TextView) folderView.findViewById(R.id.show_company);
        if ("1".equals(groupid)) {
            showCompany.setText(getString(R.string.mail_company_email));
            showCompany.setTextColor(getResources().getColor(R.color.mail_blue));
            showCompany.setVisibility(View.VISIBLE);
        } else if ("3".equals(groupid)) {
            showCompany.setText(getString(R.string.mail_company_email_public));
            showCompany.setTextColor(getResources().getColor(R.color.mail_blue));
            showCompany.setVisibility(View.VISIBLE);
        } else {
            showCompany.setVisibility(View.GONE);
        }
        showEmail.setText(name);
        if (isAdd) {
            addImg.setVisibility(View.VISIBLE);
            showEmail.setTextColor(getResources().getColor(R.color.mail_blue));
        } else {
            addImg.setVisibility(View.GONE);
        }
        folderView.setTag(groupid + "::" + name);
        folderView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                String tagString = (String) v.getTag();
                try {
                    String[] tags = tagString.split("::");
                    if (tags.length > 1) {
                        selectedGroupId = tags[0];
                        selectedMailUser = tags[1];
                    }
                    // The add row opens the add-account screen, rows with group id "2" open the
                    // edit/delete sheet, and other rows do nothing on click.
                    if ("-1".equals(selectedGroupId)) {
                        AddAccountActivity.startActivity(MailSettingActivity.this, false);
                    } else if ("2".equals(selectedGroupId)) {
                        showAccountActionSheet();
                    }
                } catch (Exception e) {

                }
            }
        });

        View headSeparator = folderView.findViewById(R.id.head_line);
        headSeparator.setVisibility(View.GONE);
        header.addView(folderView);
        return folderView;
    }

    /**
     * EventBus delivers every posted object here on the main thread, but only three strings are
     * acted on. The refresh string rebuilds the rows in place. The delete-refresh and finish-all
     * strings close this screen, including when this activity posted them itself.
     */
    public void onEventMainThread(Object object) {
        if (object instanceof String) {
            String objStr = (String) object;
            if ("refersh_folder_menu".equals(objStr)) {
                buildAccountHeaders();
            } else if ("finish_all_emailactivity".equals(objStr) || "refersh_folder_menu_del".equals(objStr)) {
                finish();
            }
        }
    }

    /**
     * Posts a request whose response carries the remaining accounts under userInfos, then rewrites
     * the stored account keys from it. If the object has no parsable userInfos array, nothing
     * changes beyond dismissing the dialog.
     */
    private void requestAccountList(String url, String params) {
        showDialog();
        PelvaraRestClient.postWithResultCallback(this, url, MailUrlHelper.getAuthParams(), params, new RetryCallback() {
            @Override
            public void handleResult(String error, JSONObject object, JSONArray jsonArray, String msg) {
                dismissDialog();
                if (object != null) {
                    String array = JsonUtils.getString(object, "userInfos");
                    JSONArray jsonMail = JsonUtils.parseJSONArray(array);
                    if (jsonMail != null) {
                        // With no accounts left, the current account keys are cleared and the
                        // add-account screen opens. Every listening mail screen, this one
                        // included, is then told to finish.
                        if (jsonMail.length() == 0) {
                            SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", "");
                            SettingsStore.getInstance().putString("com.weibangong.mail.group_id", "");
                            AddAccountActivity.startActivity(MailSettingActivity.this, true);
                            finish();
                            EventBus.getDefault().post("finish_all_emailactivity");
                        } else {
                            // A single account is stored through mail_user and group_id, not the
                            // list, matching how buildAccountHeaders reads it.
                            if (jsonMail.length() == 1) {
                                SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", "");
                            } else {
                                SettingsStore.getInstance().putString("com.weibangong.mail.user_accounts", JsonUtils.getString(object, "userInfos"));
                            }
                            try {
                                // When the deleted account was the current one, the first
                                // remaining entry becomes current, with its group id, address and
                                // identity stored, and the delete-refresh event makes this screen
                                // finish. Otherwise the current account is left as it is, and the
                                // plain refresh event rebuilds the rows here.
                                if (deleteCurrentAccount) {
                                    SettingsStore.getInstance().putString("com.weibangong.mail.group_id", jsonMail.getJSONObject(0).getString("groupid"));
                                    SettingsStore.getInstance().putString("com.weibangong.mail.mail_user", jsonMail.getJSONObject(0).getString("username"));
                                    SettingsStore.getInstance().putString("com.weibangong.mail.user_identity", jsonMail.getJSONObject(0).getString("userIdentity"));
                                    EventBus.getDefault().post("refersh_folder_menu_del");
                                } else {
                                    EventBus.getDefault().post("refersh_folder_menu");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    showToast(error);
                }
            }
        });
    }


    /**
     * Offers edit and delete for the account chosen in the last header click. Edit opens the
     * password screen for selectedMailUser. Delete asks for confirmation first, and on confirm
     * posts that address to the delete endpoint through requestAccountList.
     */
    private void showAccountActionSheet() {
        List<ActionSheetItem> actionSheetItems = new ArrayList<>();
        actionSheetItems.add(new ActionSheetItem(getString(R.string.mail_list_edit), R.color.mail_blue, new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                MailUpdatePassActivtiy.actionStart(MailSettingActivity.this, selectedMailUser);
            }
        }));
        actionSheetItems.add(new ActionSheetItem(getString(R.string.mail_list_delete), R.color.mail_blue, new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                // Computed before the confirmation dialog, so cancelling leaves the flag set; it
                // is only read when a delete request returns.
                deleteCurrentAccount = mailUser.equals(selectedMailUser);
                showDialog("", true, getString(R.string.mail_delete_toast), getString(R.string.mail_list_delete), new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (null != mCustomTitleContentDialog) {
                            mCustomTitleContentDialog.dismiss();
                        }
                        JSONObject postParams = new JSONObject();
                        try {
                            postParams.put("user", selectedMailUser);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestAccountList(MailUrlHelper.buildMailUrl("action/setting/delCollectUser.do"), postParams.toString());
                    }
                }, getString(R.string.mail_cancel), new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (null != mCustomTitleContentDialog) {
                            mCustomTitleContentDialog.dismiss();
                        }
                    }
                });
            }
        }));
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this, actionSheetItems, true);
        actionSheetDialog.setDismissOnClick(true);
        actionSheetDialog.show();
    }

    /**
     * Unregistering pairs with the register call in onCreate, so EventBus stops delivering events
     * to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
