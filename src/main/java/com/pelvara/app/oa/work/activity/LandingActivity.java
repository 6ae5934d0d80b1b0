/*
 * Launch screen that waits one second, then decides which screen to open next. On create it
 * finishes at once if FeatureFlags.featureOne is off and it is not the task root. Otherwise, if
 * the stored user status is false, it uploads cached statistics, sets result 20 and logs out; it
 * then requests a home-screen shortcut on first install and posts a delayed message. The handler
 * calls enter(), which reads login and splash-ad state on a background task and then, on the UI
 * thread, starts one of three activities and finishes this one.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.FeatureFlags;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.core.database.MainDbHelper;
import com.pelvara.app.oa.core.util.ReflectUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.activity.SplashActivity;
import com.pelvara.lib.account.model.SplashModel;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LandingActivity extends BaseActivity {
    /**
     * The handler ignores the message's what value; any message it gets triggers enter().
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            enter();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);

        // When featureOne is true the task-root check is skipped, so even a non-root instance goes
        // on to the normal flow.
        if (!FeatureFlags.featureOne && !isTaskRoot()) {
            // 防止重复启动
            finish();
        } else {
            // 初始化
            boolean isLogin = isLoggedIn();
            // This check uses the status in SettingsStore, while resolveState later uses
            // Account.getInstance().isLogin(); the two can differ.
            if (!isLogin) {
                StatisticFacade.uploadCachedData(getApplicationContext(), true);

                setResult(20, new Intent());
                com.pelvara.lib.account.model.Account.doLogout(this);
            }
            createShortcutOnFirstInstall();

            // The what value 1000 has no meaning to the handler; only the 1000 ms delay matters.
            splashHandler.sendEmptyMessageDelayed(1000, 1000L);
        }
    }

    public void enter() {
        // The state is read in the callable and navigation happens in the continuation, which is
        // given Task.UI_THREAD_EXECUTOR as its executor.
        Task.callInBackground(new Callable<Pair<Boolean, Boolean>>() {
            @Override
            public Pair<Boolean, Boolean> call() throws Exception {
                return resolveState();
            }

            // Unencrypted database files are deleted before anything else, so this runs even when
            // the user is not logged in.
            public Pair<Boolean, Boolean> resolveState() throws Exception {
                // 删除明文数据库
                WbgApplicationLike.deleteNotEncryptedDatabaseFiles(LandingActivity.this);

                boolean isLogin = com.pelvara.lib.account.model.Account.getInstance().isLogin();
                boolean shouldJumpSplashAd = false;
                if (isLogin) {
                    MainDbHelper.getInstance().openWritable();
                    String data = SettingsStore.getInstance().getSplashData();
                    if (!TextUtils.isEmpty(data)) {
                        SplashModel splashModel = JsonUtils.fromJson(data, SplashModel.class);
                        long now = System.currentTimeMillis();
                        // A startAt or endAt of 0 removes that bound. For example, with startAt 0,
                        // endAt 5000 and now 6000, the window check fails and no ad is shown. The
                        // image-cache check runs last because && stops at the first false operand.
                        shouldJumpSplashAd = splashModel != null
                                && splashModel.items != null
                                && !splashModel.items.isEmpty()
                                && (splashModel.startAt == 0 || now >= splashModel.startAt)
                                && (splashModel.endAt == 0 || now <= splashModel.endAt)
                                && allItemsCached(splashModel.items);
                    }
                }
                return new Pair<>(isLogin, shouldJumpSplashAd);
            }
        }).continueWith(new Continuation<Pair<Boolean, Boolean>, Object>() {
            @Override
            public Object then(Task<Pair<Boolean, Boolean>> task) throws Exception {
                return navigate(task);
            }

            public Boolean navigate(Task<Pair<Boolean, Boolean>> task) throws Exception {
                Intent navigateIntent = new Intent(LandingActivity.this, OASplashActivity.class);
                try {
                    // (true, true) opens SplashActivity, (true, false) opens OAActivity, and
                    // (false, any) opens OASplashActivity. If the background task failed,
                    // getResult() is null and the unboxing throws, so the catch falls back to
                    // OASplashActivity.
                    navigateIntent = task.getResult().first
                            ? task.getResult().second
                            ? new Intent(LandingActivity.this, SplashActivity.class)
                            : new Intent(LandingActivity.this, OAActivity.class)
                            : new Intent(LandingActivity.this, OASplashActivity.class);
                } catch (Exception e) {
                    navigateIntent = new Intent(LandingActivity.this, OASplashActivity.class);
                } finally {
                    // Because this is in finally, an activity is always started and this one
                    // finished, whichever branch picked the intent.
                    startActivity(navigateIntent);
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns true only when every item's URL is already a key in Fresco's main disk cache. A null
     * or empty list, a null cache, or a single miss returns false, so the ad is shown only if all
     * of its images can load without the network.
     */
    private boolean allItemsCached(ArrayList<SplashModel.Item> splashItems) {
        if (splashItems == null || splashItems.isEmpty()) {
            return false;
        }
        FileCache fileCache = Fresco.getImagePipelineFactory().getMainFileCache();
        if (fileCache == null) {
            return false;
        }
        for (SplashModel.Item item : splashItems) {
            SimpleCacheKey cacheKey = new SimpleCacheKey(item.getUrl());
            boolean isCached = fileCache.hasKey(cacheKey);
            if (!isCached) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the user status in SettingsStore; onCreate uses it to decide whether to log out.
     */
    private boolean isLoggedIn() {
        return SettingsStore.getInstance().getUserStatus();
    }

    /**
     * 首次安装时在桌面创建快捷方式
     */
    private void createShortcutOnFirstInstall() {
        // The flag is cleared before the broadcast thread starts, so the shortcut is requested at
        // most once, even if the broadcast does nothing.
        if (getInstallAppFirstTime()) {
            setInstallAppFirstTime();
            new Thread() {
                @Override
                public void run() {
                    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    // 不允许重复创建
                    shortcut.putExtra("duplicate", false);
                    // 应用的名字
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                            getResources().getString(AnimUtils.getAppNameResId()));

                    // 快捷图标是一个Intent.ShortcutIconResource
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                                    AnimUtils.getAppIconResId()));
                    // With featureOne on, the shortcut targets the class found by name. If that
                    // lookup returns null, or the flag is off, it uses this activity's own class.
                    Class<?> launcherCls = null;
                    if (FeatureFlags.featureOne) {
                        launcherCls = ReflectUtil.findClass("com.pelvara.oa.OALandingActivity");
                    }
                    launcherCls = launcherCls == null ? LandingActivity.this.getClass() : launcherCls;
                    // 应用的哪个Activity接收这个Intent
                    Intent launchIntent = new Intent(getApplicationContext(),
                            launcherCls);
                    // The MAIN action and LAUNCHER category make the shortcut start the app the
                    // same way its launcher icon does.
                    launchIntent.setAction("android.intent.action.MAIN");
                    launchIntent.addCategory("android.intent.category.LAUNCHER");
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

                    // 发送广播，系统接受到广播之后在主界面生成快捷图标
                    sendBroadcast(shortcut);

                }
            }.start();
        }
    }

    /**
     * commit() writes synchronously, so the cleared flag is on disk before the shortcut thread
     * starts.
     */
    public static void setInstallAppFirstTime() {
        AppHelper.application
                .getSharedPreferences("install", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("installapptimes", false)
                .commit();
    }

    /**
     * Defaults to true when the key is absent, which covers a fresh install or cleared app data.
     */
    public static boolean getInstallAppFirstTime() {
        SharedPreferences sharedPreferences = AppHelper.application
                .getSharedPreferences("install", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("installapptimes", true);
    }
}
