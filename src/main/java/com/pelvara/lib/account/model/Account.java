/*
 * Keeps the signed-in user's profile and server settings in a lazily created, process-wide
 * singleton. It mirrors them to SettingsStore and pushes the token, user id and request tag into
 * PelvaraRestClient. State is loaded on demand by isLogin or reInit through restore and replaced
 * by the update methods. Each change is written back on a fresh thread by saveInBackground, which
 * then posts a ProfileMessages event. Most getters fall back to an empty string, "0" or a fixed
 * boolean when nothing is loaded. Login, logout and company switching go to one static
 * LoginStatusListener registered with init.
 */
package com.pelvara.lib.account.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelvara.lib.account.activity.ChoiceCompanyActivity;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.event.ProfileMessages;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonConverter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class Account {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * logout sets it back to null, so the next getInstance starts from an empty Account.
     */
    private volatile static Account sInstance = null;
    /**
     * Null means no user is loaded, either because nobody is logged in or because restore has not
     * run yet; isLogin tells these apart by restoring once.
     */
    private Profile.ProfileBean profile;
    private AppSetting appSetting;

    private Account() {
    }

    public static Account getInstance() {
        if (sInstance == null) {
            synchronized (Account.class) {
                // Checked again inside the lock so two threads racing on first use still create
                // only one instance.
                if (sInstance == null) {
                    sInstance = new Account();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the stored user info only when nothing is in memory, so the first call after a process
     * start or after logout goes to SettingsStore; a stored, non-empty profile makes it true.
     */
    public boolean isLogin() {
        if (profile == null) {
            restore();
        }
        return profile != null;
    }

    /**
     * Loads both stored JSON blobs; an empty blob leaves the field as it was, so restore never
     * clears a loaded profile. It ends by writing the values back and posting ProfileMessages, so
     * even a plain isLogin check can raise that event.
     */
    private void restore() {
        String userInfo = SettingsStore.getInstance().getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            profile = JsonConverter.fromJson(checkFormat(userInfo), Profile.ProfileBean.class);
            // The tag joins organization id and user id with an underscore; a profile without an
            // organization gives for example "0_42", because the id getters return "0" for missing
            // ids.
            PelvaraRestClient.setTag(getOrganizationId() + "_" + getUserId());
        }
        String settings = SettingsStore.getInstance().getProfileSettings();
        if (!TextUtils.isEmpty(settings)) {
            appSetting = JsonConverter.fromJson(settings, AppSetting.class);
        }
        saveInBackground();
    }

    /**
     * Starts a new thread per call. The thread reads profile and appSetting when it runs, so it
     * saves whatever they hold at that moment; a null field is stored as an empty string, which
     * restore treats as absent.
     */
    private void saveInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    SettingsStore.getInstance().setUserInfo(JsonConverter.toJson(profile));
                } else {
                    SettingsStore.getInstance().setUserInfo("");
                }

                if (appSetting != null) {
                    SettingsStore.getInstance().setProfileSettings(JsonConverter.toJson(appSetting));
                } else {
                    SettingsStore.getInstance().setProfileSettings("");
                }
                // Posted only after both writes, so subscribers that read SettingsStore see the
                // new values.
                EventBus.getDefault().post(new ProfileMessages());
            }
        }).start();
    }

    /**
     * Rewrites the stored allProfiles entry through JsonUtils.parseJSONArray before conversion
     * into ProfileBean, whose allProfiles is an ArrayList of CompanyBean. A missing or empty
     * entry, or text that is not a JSON object, returns the input unchanged; a JSONException is
     * only printed.
     */
    private String checkFormat(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String allProfiles = obj.optString("allProfiles");
            if (!TextUtils.isEmpty(allProfiles)) {
                obj.remove("allProfiles");
                obj.put("allProfiles", JsonUtils.parseJSONArray(allProfiles));
                data = obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reloads from storage, then gives the client the token and the stored uid; the order matters
     * because getAccessToken reads the profile that restore just loaded.
     */
    public static void reInit() {
        getInstance().restore();
        PelvaraRestClient.setToken(getInstance().getAccessToken());
        PelvaraRestClient.setUserId(SettingsStore.getInstance().getUid());
    }

    /**
     * Replaces both profile and settings from a full profile response; a null argument is ignored
     * entirely. The uid comes from settings.HZUID and is both given to the client and stored, so
     * reInit can restore it later.
     */
    public void update(Profile profile) {
        if (profile != null) {
            this.profile = profile.profile;
            this.appSetting = profile.settings;
            PelvaraRestClient.setToken(this.profile.access_token);
            // Missing settings or a blank HZUID give an empty uid rather than null.
            String uid = this.appSetting == null || TextUtils.isEmpty(this.appSetting.HZUID) ? "" : this.appSetting.HZUID;
            PelvaraRestClient.setUserId(uid);
            SettingsStore.getInstance().setUid(uid);
            saveInBackground();
        }
    }

    /**
     * Replaces only the user part and keeps the current settings and uid.
     */
    public void update(Profile.ProfileBean profile) {
        if (profile != null) {
            this.profile = profile;
            PelvaraRestClient.setToken(this.profile.access_token);
            saveInBackground();
        }
    }

    /**
     * A missing profile or blank id gives "0", not an empty string as the other text getters do.
     */
    public String getUserId() {
        return profile != null && !TextUtils.isEmpty(profile.id) ? profile.id : "0";
    }

    public String getUserName() {
        return profile != null && !TextUtils.isEmpty(profile.fullname) ? profile.fullname : "";
    }

    public String getMobile() {
        return profile != null && !TextUtils.isEmpty(profile.mobile) ? profile.mobile : "";
    }

    public String getPhone() {
        return profile != null && !TextUtils.isEmpty(profile.phone) ? profile.phone : "";
    }

    public String getQQ() {
        return profile != null && !TextUtils.isEmpty(profile.qq) ? profile.qq : "";
    }

    public String getEmail() {
        return profile != null && !TextUtils.isEmpty(profile.email) ? profile.email : "";
    }

    public String getJoinAt() {
        return profile != null && !TextUtils.isEmpty(profile.joinedAt) ? profile.joinedAt : "";
    }

    public String getJobTitle() {
        return profile != null && !TextUtils.isEmpty(profile.jobTitle) ? profile.jobTitle : "";
    }

    public AppSetting getAppSetting() {
        return appSetting;
    }

    public String getAccessToken() {
        return profile != null && !TextUtils.isEmpty(profile.access_token) ? profile.access_token : "";
    }

    /**
     * The client token is always set, even to an empty or null value. The profile copy is changed
     * and saved only when a profile is loaded and the new token is not empty.
     */
    public void updateAccessToken(String accessToken) {
        if (profile != null && !TextUtils.isEmpty(accessToken)) {
            profile.access_token = accessToken;
            saveInBackground();
        }
        PelvaraRestClient.setToken(accessToken);
    }

    public void login(Context context) {
        onLogin(context);
    }

    /**
     * Wipes every stored setting and drops the singleton. The next getInstance returns a new
     * Account whose isLogin restores from the now empty store and returns false. The listener and
     * the server are not contacted here; doLogout does that.
     */
    public void logout() {
        SettingsStore.getInstance().clearAll();
        profile = null;
        sInstance = null;
    }

    /**
     * Number of entries in allProfiles, 0 when absent; doExchangeCompany opens the company chooser
     * only when this is above 0.
     */
    public int getCompanySize() {
        return profile != null && profile.allProfiles != null ? profile.allProfiles.size() : 0;
    }

    public String getLoginAccount() {
        return profile != null && !TextUtils.isEmpty(profile.loginAccount) ? profile.loginAccount : "";
    }

    public String getOrganizationId() {
        return profile != null && profile.organization != null && !TextUtils.isEmpty(profile.organization.id) ? profile.organization.id : "0";
    }

    public String getOrganizationName() {
        return profile != null && profile.organization != null && !TextUtils.isEmpty(profile.organization.fullname) ? profile.organization.fullname : "";
    }

    /**
     * TextUtils.equals treats two nulls as equal, so with a loaded profile whose id is null, a
     * null argument returns true.
     */
    public boolean isCurrentUserId(String userId) {
        return profile != null && TextUtils.equals(profile.id, userId);
    }

    /**
     * Role codes are strings here, so contains("1") matches only the string; the empty-list check
     * yields the same false that contains would.
     */
    public boolean isAdmin() {
        return profile != null && profile.roles != null && !profile.roles.isEmpty() ? profile.roles.contains("1") : false;
    }

    public boolean isAnnounceAdmin() {
        return profile != null && profile.roles != null && !profile.roles.isEmpty() ? profile.roles.contains("4") : false;
    }

    public boolean isHrmAdmin() {
        return profile != null && profile.roles != null && !profile.roles.isEmpty() ? profile.roles.contains("12") : false;
    }

    /**
     * featureRoles holds Integers, so this looks for the Integer 1, not the string "1".
     */
    public boolean isReportAdmin() {
        return profile != null && profile.featureRoles != null && !profile.featureRoles.isEmpty() ? profile.featureRoles.contains(1) : false;
    }

    public boolean isFieldLocationAdmin() {
        return profile != null && profile.roles != null && !profile.roles.isEmpty() ? profile.roles.contains("5") : false;
    }

    public String getRolesFieldLocationAdimin() {
        return "5";
    }

    /**
     * 是否开启登录和重要操作的短信验证
     */
    public boolean isSmsVertifyOpen() {
        return SettingsStore.getInstance().isSecuritySmsVerified();
    }

    public boolean isRoot() {
        return profile != null && profile.root;
    }

    public boolean isSubAccess() {
        return appSetting != null && appSetting.subAccess;
    }

    public Profile.ProfileBean getProfile() {
        return profile;
    }

    public boolean isDefaultAvatar() {
        return profile != null && profile.defaultAvatar;
    }


    public boolean isCompanyGroup() {
        return false;
    }

    public String getAvatar() {
        return profile != null && !TextUtils.isEmpty(profile.avatar) ? profile.avatar : "";
    }

    public String getIndustry() {
        return profile != null && !TextUtils.isEmpty(profile.industry) ? profile.industry : "";
    }

    /**
     * True when there is no profile, no role list, or exactly one role; an empty list gives false
     * because its size is 0.
     */
    public boolean getEmployee() {
        return profile == null || profile.roles == null || profile.roles.size() == 1;
    }

    /**
     * With no settings loaded, crm, agora and mail report enabled, while safeWaterMark and
     * isSubAccess report false; agora is true here even though a new AppSetting starts with it
     * false.
     */
    public boolean crmEnabled() {
        return appSetting == null || appSetting.crmEnabled;
    }

    public boolean agoraEnabled() {
        return appSetting == null || appSetting.agoraEnabled;
    }

    public boolean mailEnabled() {
        return appSetting == null || appSetting.mailEnabled;
    }

    public boolean safeWaterMark() {
        return appSetting != null && appSetting.safeWaterMark;
    }


    // ------------------------ url 解析 ---------------------------------------------------
    public String getSslHttpUrl() {
        // A blank or missing sslHttpApi falls back to ServerEnv.baseUrl, so this still answers
        // before settings are loaded.
        String url = appSetting == null ? "" : appSetting.sslHttpApi;
        if (TextUtils.isEmpty(url)) {
            url = ServerEnv.baseUrl;
        }
        return url;
    }

    public String getMqttUri() {
        // Reads sslMqttUri on API level 16 and above and mqttUri below it; setMqttUri writes the
        // same field for the same level, and a missing value becomes an empty string.
        String url = appSetting == null ? "" : (Build.VERSION.SDK_INT >= 16 ? appSetting.sslMqttUri : appSetting.mqttUri);
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }

    public void setMqttUri(String mqttUri) {
        if (appSetting == null) {
            // no settings saved yet (before the first login): the typed address starts them
            appSetting = new AppSetting();
        }
        if (Build.VERSION.SDK_INT >= 16) {
            appSetting.sslMqttUri = mqttUri;
        } else {
            appSetting.mqttUri = mqttUri;
        }
        saveInBackground();
    }

    /**
     * Like the other host getters below, returns the configured value when it is non-empty and an
     * empty string otherwise, in both ServerEnv modes.
     */
    public String getFileUri() {
        String url = appSetting == null ? "" : appSetting.fileUri;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getQiniuUri() {
        String url = appSetting == null ? "" : appSetting.qiniuUri;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getUpMaster() {
        String url = appSetting == null ? "" : appSetting.upMaster;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getMarketingUrl() {
        String url = appSetting == null ? "" : appSetting.marketingUrl;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getMobileUrl() {
        String url = appSetting == null ? "" : appSetting.mobileUrl;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getHybridSdkUrl() {
        String url = appSetting == null ? "" : appSetting.sdkUrl;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getMailHost() {
        String url = appSetting == null ? "" : appSetting.mailBaseUrl;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getKaoqinHost() {
        String url = appSetting == null ? "" : appSetting.kaoqinHost;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getIAHost() {
        String url = appSetting == null ? "" : appSetting.siriHost;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    public String getDocViewHost() {
        String url = appSetting == null ? "" : appSetting.docViewHost;
        if (TextUtils.isEmpty(url)) {
            if (ServerEnv.isProduction()) {
                url = "";
            } else {
                url = "";
            }
        }
        return url;
    }

    //  ================ 做登录逻辑 ============================================================
    private static LoginStatusListener sStatusListener;

    public static void init(LoginStatusListener listener) {
        sStatusListener = listener;
    }

    public interface LoginStatusListener {
        void onLogin(Context context);

        void onLogout(Activity activity);

        void onExchangeCompany(Context context);

        void onExchangeCompanySuccesed(Context context);
    }

    /**
     * Each of these forwarders does nothing when no listener has been registered with init.
     */
    public static void onLogin(Context context) {
        if (sStatusListener != null) {
            sStatusListener.onLogin(context);
        }
    }

    public static void onLogout(Activity activity) {
        if (sStatusListener != null) {
            sStatusListener.onLogout(activity);
        }
    }

    public static void onExchangeCompany(Context context) {
        if (sStatusListener != null) {
            sStatusListener.onExchangeCompany(context);
        }
    }

    public static void onExchangeCompanySuccessed(Context context) {
        if (sStatusListener != null) {
            sStatusListener.onExchangeCompanySuccesed(context);
        }
    }

    /**
     * On the login screen it only dismisses that screen's dialog. Elsewhere it calls the logout
     * endpoint and, in onFinish, sets the user status to true and hands the activity to the
     * listener; it does not clear local state itself. A null activity does nothing.
     */
    public static void doLogout(final Activity activity) {
        if (activity != null) {
            if (activity instanceof OALoginActivity) {
                ((OALoginActivity) activity).dismissDialog();
            } else {
                // A true user status selects "profile/logout" and false selects
                // "profile/experience/logout"; onFinish sets it back to true either way.
                String tag = SettingsStore.getInstance().getUserStatus() ? "logout" : "experience/logout";
                PelvaraRestClient.getBuilder("profile/" + tag).execute(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onFinish() {
                        SettingsStore.getInstance().setUserStatus(true);
                        Account.onLogout(activity);
                    }
                });
            }
        }
    }

    /**
     * Passes the current ProfileBean, which is Serializable, as "user_data" with
     * "_intent_exchange" set to true, starts ChoiceCompanyActivity and then tells the listener;
     * with an empty or missing company list nothing happens.
     */
    public static void doExchangeCompany(@NonNull Context context) {
        if (getInstance().getCompanySize() > 0) {
            Intent intent = new Intent(context, ChoiceCompanyActivity.class);
            intent.putExtra("user_data", Account.getInstance().getProfile());
            intent.putExtra("_intent_exchange", true);
            context.startActivity(intent);
            onExchangeCompany(context);
        }
    }

}
