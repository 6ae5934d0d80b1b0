/*
 * Lists the companies from the passed profile, sorted by name, and signs the user in to the one
 * they pick. A list item or the last button calls loginChoiceCompany, which posts the company id
 * to auth/runas, on the passed host when one is given. On success it finds that company in the
 * response, and AccountUtil.navigateByStatus decides whether to go on; if so, applyProfile runs
 * one second later to store the profile and log in. openNextScreen then checks on a background
 * thread whether a current splash with all its images cached is available. On the UI thread it
 * opens the splash screen or the main app, posts events and finishes, with isExchange from the
 * intent deciding whether settings are cleared and ExchangeEvent is posted.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.CompanyItemAdapter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.model.SplashModel;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.account.store.AccountUtil;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCompanyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ArrayList<Profile.CompanyBean> companies = new ArrayList<>();
    /**
     * Intent extra key read in onCreate to set isExchange; getIntent does not add it, so callers
     * put it in themselves.
     */
    public static final String INTENT_EXCHANGE_COMPANY = "_intent_exchange";

    private boolean isExchange = false; // 判断是切换到该企业(true)还是加入该企业(false)

    /**
     * Id of the profile's current organisation, matched by enterLastCompany; it stays "" when
     * there is none, and the last button is hidden then.
     */
    private String lastOrganizationId = "";

    /**
     * fromLogin is stored as "just_login", which later stops openNextScreen from opening the main
     * app when no splash is cached; host becomes the base of the runas request.
     */
    public static Intent getIntent(Context context, String host,
                                   Profile.ProfileBean profileBean, boolean fromLogin) {
        Intent intent = new Intent(context, ChoiceCompanyActivity.class);
        intent.putExtra("user_data", profileBean);
        intent.putExtra("just_login", fromLogin);
        intent.putExtra("host", host);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chioce_company);
        initToolbar2();

        if (getIntent().hasExtra(INTENT_EXCHANGE_COMPANY)) {
            isExchange = getIntent().getBooleanExtra(INTENT_EXCHANGE_COMPANY, false);
        }
        setTitle(getResources().getText(R.string.company_choice));
        ListView companyListView = (ListView) this.findViewById(R.id.company_list);
        Profile.ProfileBean dataBean = (Profile.ProfileBean) getIntent().getSerializableExtra("user_data");
        // With no profile or no companies there is nothing to pick, so the screen closes at once.
        if (dataBean == null || ListUtils.isListEmpty(dataBean.allProfiles)) {
            finish();
            return;
        }
        // The list from the intent is sorted in place, and the adapter is built on this same
        // sorted list, so a list position in onItemClick indexes it directly.
        companies = dataBean.allProfiles;
        Collections.sort(companies, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByFullname((Profile.CompanyBean) o1, (Profile.CompanyBean) o2);
            }

            // 按公司名称排序
            public int compareByFullname(Profile.CompanyBean company1, Profile.CompanyBean company2) {
                // Uses String.compareTo, which compares case-sensitively by UTF-16 code units, so
                // "B" sorts before "a".
                return company1.organization.fullname.compareTo(company2.organization.fullname);
            }
        });
        companyListView.setAdapter(new CompanyItemAdapter(this, companies));
        companyListView.setOnItemClickListener(this);
        Button lastBtn = (Button) findViewById(R.id.last_btn);
        if (dataBean.organization == null) {
            lastBtn.setVisibility(View.GONE);
            findViewById(R.id.text_note_2).setVisibility(View.GONE);
        } else {
            lastOrganizationId = dataBean.organization.id;
            lastBtn.setText(dataBean.organization.fullname);
            lastBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        StatisticFacade.trackCustomEvent("M10008");
        if (!isExchange) {
            // Cached statistics are uploaded only when joining, not when switching.
            StatisticFacade.uploadCachedData(getApplicationContext(), true);
        }
        loginChoiceCompany(companies.get(position).id, this);
    }

    public void loginChoiceCompany(final String companyId, final Context context) {
        showDialog();
        JSONObject params = new JSONObject();
        try {
            params.put("id", companyId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String host = getIntent().getStringExtra("host");
        if (TextUtils.isEmpty(host)) {
            host = "auth/runas";
        } else {
            if (!host.startsWith("https://") && !host.startsWith("http://")) {
                host = "https://" + host;
            }
            host = host + "/auth/runas";
        }

        PelvaraRestClient.postWithJsonCallback(this, host, null, params.toString(),
                new ResponseCallback<WbgResponse<Profile>>() {
                    @Override
                    public void onError(String errorCode, String msg) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(final WbgResponse<Profile> response) {
                        final Profile data = response.data;
                        // A null payload just closes the progress dialog.
                        if (data != null) {
                            Profile.CompanyBean company = null;
                            // Linear search for the chosen id in the returned list; if it is
                            // absent, company stays null and only the dialog is closed.
                            List<Profile.CompanyBean> companyList = data.getCompanyList();
                            for (int i = 0; i < companyList.size(); i++) {
                                if (companyList.get(i).id.equals(companyId)) {
                                    company = companyList.get(i);
                                    break;
                                }
                            }
                            // navigateByStatus returns whether login should go on; when it returns
                            // false, the user stays on this screen with the dialog closed.
                            if (company != null && AccountUtil.navigateByStatus(ChoiceCompanyActivity.this, data.profile, company)) {
                                // clear runs before logout, and applyProfile runs one second later
                                // on the UI thread; the progress dialog stays open until
                                // applyProfile closes it.
                                clear();
                                Account.getInstance().logout();
                                AppHelper.runOnUiThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        applyProfile(data);
                                    }
                                }, 1000);
                            } else {
                                dismissDialog();
                            }
                        } else {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    private void applyProfile(Profile data) {
        // The profile is stored before login is called, and the environment is reloaded only when
        // settings came back and ServerEnv reports production.
        Account.getInstance().update(data);
        if (data.settings != null && ServerEnv.isProduction()) {
            ServerEnv.reloadEnv();
        }
        Account.getInstance().login(this);
        dismissDialog();
        openNextScreen();
    }

    private void openNextScreen() {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Runs on a background thread through Task.callInBackground, because it parses
                // JSON and queries Fresco's disk cache.
                String splashJson = SettingsStore.getInstance().getSplashData();
                boolean isSplashCached = false;
                if (!TextUtils.isEmpty(splashJson)) {
                    SplashModel model = JsonUtils.fromJson(splashJson, SplashModel.class);
                    long now = System.currentTimeMillis();
                    // The splash counts as ready only when it has items, the current time lies
                    // within its window, and every image is cached; 0 for startAt or endAt means
                    // no bound, so startAt 0 with endAt 0 always passes the time test.
                    if (model != null && model.items != null
                            && !model.items.isEmpty()
                            && (model.startAt == 0 || now >= model.startAt)
                            && (model.endAt == 0 || now <= model.endAt)
                            && areSplashImagesCached(model.items)) {
                        isSplashCached = true;
                    }
                }
                return isSplashCached;
            }
        };

        Task.callInBackground(callable).continueWith(new Continuation<Boolean, Boolean>() {
            @Override
            public Boolean then(Task<Boolean> task) throws Exception {
                if (isExchange) {
                    EventBus.getDefault().post(new ExchangeEvent());
                }
                // Boolean.TRUE.equals treats a null result as false, so a callable that failed
                // counts as no splash. When no splash is ready and just_login is true, no screen
                // is started here and the activity only finishes.
                if (Boolean.TRUE.equals(task.getResult())) {
                    startActivity(new Intent(ChoiceCompanyActivity.this, SplashActivity.class));
                } else if (!getIntent().getBooleanExtra("just_login", false)) {
                    AccountUtil.openMainApp(ChoiceCompanyActivity.this);
                }
                // LoginEvent is posted on every path, after ExchangeEvent when switching.
                EventBus.getDefault().post(new LoginEvent(1));
                ChoiceCompanyActivity.this.dismissDialog();
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 判断闪屏启动页的所有图片是否已经被缓存
     *
     * @param items 闪屏启动页的数据
     * @return 如果都已经被缓存返回<code>true</code>，否则返回<code>false</code>
     */
    private boolean areSplashImagesCached(ArrayList<SplashModel.Item> items) {
        if (items == null || items.isEmpty()) {
            return false;
        }

        // A missing main file cache is treated as not cached.
        FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
        if (fileCache == null) {
            return false;
        }

        for (SplashModel.Item item : items) {
            // The cache key is the raw URL string; one uncached image makes the whole set count as
            // not cached.
            if (!fileCache.hasKey(new SimpleCacheKey(item.getUrl()))) {
                return false;
            }
        }

        return true;
    }

    public void clear() {
        // Has an effect only when switching; joining after login keeps the stored settings.
        if (isExchange) {
            SettingsStore.getInstance().clearAll();
            Account.onExchangeCompanySuccessed(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.last_btn) {
            StatisticFacade.trackCustomEvent("M10008");
            enterLastCompany();
        }
    }

    private void enterLastCompany() {
        // Uses the first company whose organisation id matches lastOrganizationId; if none
        // matches, the click does nothing.
        for (Profile.CompanyBean company : companies) {
            if (!lastOrganizationId.equals(company.organization.id)) {
                continue;
            }
            if (!isExchange) {
                StatisticFacade.uploadCachedData(getApplicationContext(), true);
            }
            loginChoiceCompany(company.id, this);
            break;
        }
    }

    /**
     * Posted on EventBus after a switch has completed; it carries no data.
     */
    public class ExchangeEvent {

    }
}
