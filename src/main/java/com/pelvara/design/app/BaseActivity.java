/*
 * Base activity for the app's screens. onCreate registers a local receiver that finishes the
 * activity on an exit action and starts statistics tracking; onDestroy unregisters it, cancels
 * REST requests tied to the activity and dismisses a showing loading dialog. It also sets up the
 * toolbar, reuses one loading dialog, and can hide the keyboard on short taps. It picks transition
 * animations on start and finish, and calls optional reflective start and stop hooks held in
 * static fields.
 */
package com.pelvara.design.app;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.DelayedProgressDialog;
import com.pelvara.lib.design.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity {

    /**
     * Per instance, so each subclass logs under its own simple name.
     */
    public String TAG = getClass().getSimpleName();

    /**
     * Static, so shared by all activities; startActivityForResult sets it on the custom animation
     * path.
     */
    public static boolean sNeedSpecAnim = false;

    /**
     * A short tap inside this view leaves the keyboard up; when null, any tap outside a focused
     * EditText hides it.
     */
    private View focusExemptView;

    protected DelayedProgressDialog loadingDialog;

    protected boolean zoomOutOnFinish = false;
    private boolean hideKeyboardOnTouch = false;

    /**
     * When set, startActivityForResult posts the transition on EventBus instead of overriding it.
     */
    private boolean useCustomAnimation = false;

    protected boolean useFinishAnimation = true;

    /**
     * One-shot: startActivityForResult clears it once it has picked the zoom transition.
     */
    protected boolean searchMode = false;

    /**
     * Times of the last down and up, compared in dispatchTouchEvent to tell a tap from a long
     * press.
     */
    long touchDownTime = 0;
    long touchUpTime = 0;

    /**
     * Called after a tap outside focusExemptView hides the keyboard; never called while no exempt
     * view is set.
     */
    public interface TouchOutsideListener {
        //在EditText或者ListView外面点击
        void onTouchOutside();
    }

    /**
     * 在EditText或者ListView等其他控件外部
     */
    protected TouchOutsideListener touchOutsideListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("crm.weibangong.ai.action.exitapp");
        // Every BaseActivity alive at broadcast time is registered, so one exit broadcast finishes
        // them all; onDestroy removes this registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, intentFilter);

        StatisticFacade.trackActivity(this);
    }

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("crm.weibangong.ai.action.exitapp")) {
                    finish();
                }
            }
        }
    };

    protected Toolbar toolbar;

    /**
     * Does nothing if the layout has no R.id.toolbar. Otherwise it runs setupToolbar, makes the
     * toolbar the action bar with an up arrow, and sends navigation taps to onBackPressed, at most
     * one per 600 ms through SafeClickListener.
     */
    protected void initToolbar2() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setupToolbar(toolbar);

            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    BaseActivity.this.onBackPressed();
                }
            });

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            View view = findViewById(R.id.title_bar_line);
            if (view != null) {
                // The divider line is shown only up to API 19; elevation shadows exist from API
                // 21.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 21
                if (toolbar.getParent() instanceof AppBarLayout
                        && shouldUseElevation()) {
                    AppBarLayout appBarLayout = (AppBarLayout) toolbar.getParent();
                    StateListAnimator stateListAnimator = new StateListAnimator();
                    // One entry for the empty state set matches every state, so this animator
                    // applies in any state of the app bar; the 1 ms duration makes it near
                    // immediate.
                    stateListAnimator.addState(new int[0], ObjectAnimator.ofFloat(view, "elevation", AndroidUtils.dipToPx(2.0F)).setDuration(1));
                    appBarLayout.setStateListAnimator(stateListAnimator);
                }
            }
        }
    }

    protected void setupToolbar(Toolbar toolbar) {
    }

    protected boolean shouldUseElevation() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs after super on resume and before super on pause, bracketing the foreground
        // time.
        StatisticFacade.trackActivityResume(this);
    }

    @Override
    protected void onPause() {
        StatisticFacade.trackActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped unless both onStopHook and detectorInstance are set; onStart does the same for
        // the start hook.
        invokeOnStopHook();
    }

    @Override
    protected void onStart() {
        super.onStart();
        invokeOnStartHook();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        PelvaraRestClient.cancelRequests(this);
        Logger.log(getClass().getSimpleName(), "onDestory");
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            // 状态 1 表示对话框未显示
            if (loadingDialog.getState() != 1) {
                loadingDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    /**
     * Every overload ends in showDialog(String, long); those without a delay pass 0.
     */
    public void showDialog() {
        showDialog(getResources().getString(R.string.please_wait));
    }

    public void showDialog(long delay) {
        showDialog(getResources().getString(R.string.please_wait), delay);
    }

    public void showDialog(String message) {
        showDialog(message, 0);
    }

    /**
     * The message is updated on each call, with a null or empty one replaced by the default text.
     * The dialog is shown only when the activity is not finishing and the dialog is in state 1, so
     * calls while it is up do not show it again.
     */
    public void showDialog(final String message, long delay) {
        //避免创建很多dialog实例
        if (loadingDialog == null) {
            loadingDialog = new DelayedProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (!TextUtils.isEmpty(message)) {
            loadingDialog.setMessage(message);
        } else {
            loadingDialog.setMessage(getResources().getString(R.string.please_wait));
        }

        if (!isFinishing() && loadingDialog.getState() == 1) {
            loadingDialog.showDelayed(delay);
        }

        // Replaced on each call; cancelling just dismisses.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    public void dismissDialog() {
        // Skipped while finishing; onDestroy then dismisses it unless it is in state 1.
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void enableTouchHideKeyboard(){
        hideKeyboardOnTouch = true;
    }

    protected void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    protected void setFocusExemptView(View view) {
        focusExemptView = view;
    }

    /**
     * Every event goes to super first, so views still receive it; the keyboard logic runs
     * afterwards and never changes the returned value, except that an exception is logged and
     * reported as false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        try {

            boolean event = super.dispatchTouchEvent(ev);
            boolean touched = false;

            if (!hideKeyboardOnTouch)
                return event;

            if (getCurrentFocus() == null){
                return event;
            }

            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                    // E.g. down at 1000 ms and up at 1650 ms gives 650, a tap; up at 1800 ms gives
                    // 800 and is ignored.
                    touchUpTime = System.currentTimeMillis();
                    //长按时不收起键盘
                    if (touchUpTime - touchDownTime <= 700) {
                        touched = true;
                    }
                    break;
                default:
                    break;
            }

            if (touched) {
                View currentFocus = getCurrentFocus();

                // A tap inside the focused EditText keeps the keyboard open.
                if (currentFocus instanceof EditText) {
                    if (isTouchInsideView(ev, currentFocus)) {
                        return event;
                    }
                }

                // Without an exempt view any other tap hides the keyboard; with one, only taps
                // outside it do, and only those notify touchOutsideListener.
                if (focusExemptView == null) {
                    hideSoftKeyboard(currentFocus);
                } else {
                    if (!isTouchInsideView(ev, focusExemptView)) {
                        hideSoftKeyboard(currentFocus);
                        if (touchOutsideListener != null) {
                            touchOutsideListener.onTouchOutside();
                        }
                    }
                }
            }
            return event;
        } catch (Exception e){
            Logger.error(e);
            return false;
        }
    }

    protected void hideSoftKeyboard(View focusView) {
        try{
            Context context = getApplicationContext();
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e){
            Logger.error(e);
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds using strict inequalities,
     * so edges count as outside: a 50 by 40 view at (100, 200) contains (120, 220) but not (100,
     * 220).
     */
    private boolean isTouchInsideView(MotionEvent event, View exemptView) {
        boolean isTouchInside;
        int[] location = new int[2];
        exemptView.getLocationOnScreen(location);
        isTouchInside = event.getRawX() > location[0] && event.getRawY() > location[1] &&
                event.getRawX() < location[0] + exemptView.getWidth() &&
                event.getRawY() < location[1] + exemptView.getHeight();
        return isTouchInside;
    }

    protected void enableCustomAnimation() {
        useCustomAnimation = true;
    }

    public void setBooleanIsSearch(boolean isSearchMode) {
        searchMode = isSearchMode;
    }

    /**
     * Calls super first, then chooses zoom-in with fade-out in search mode and push-left
     * otherwise. In custom mode the animation ids go out on EventBus as AnimationParams and
     * sNeedSpecAnim is set instead of overriding the pending transition.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (useCustomAnimation) {
            sNeedSpecAnim = true;
            if (searchMode) {
                searchMode = false;
                EventBus.getDefault().post(new AnimationParams(AnimUtils.getAnimId("zoomin"),AnimUtils.getAnimId("alphaout")));
            } else {
                EventBus.getDefault().post(new AnimationParams(AnimUtils.getAnimId("push_left_in"),AnimUtils.getAnimId("push_left_out")));
            }
        } else {
            if (searchMode) {
                searchMode = false;
                super.overridePendingTransition(AnimUtils.getAnimId("zoomin"),AnimUtils.getAnimId("alphaout"));
            } else {
                super.overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
            }
        }
    }

    protected void showMessageDialog(@StringRes int msg) {
        new MaterialDialog.Builder(this)
                .content(msg)
                .positiveText("知道了")
                .build()
                .show();
    }

    public static class AnimationParams {
        public int enterAnim ;
        public int exitAnim;

        public AnimationParams(int enter, int exit) {
            enterAnim = enter;
            exitAnim = exit;
        }
    }

    /**
     * Overrides the transition right after super.finish, as the framework requires; skipped if
     * useFinishAnimation is false, while finishActivity below always animates.
     */
    @Override
    public void finish() {
        super.finish();
        if (useFinishAnimation) {
            super.overridePendingTransition(AnimUtils.getAnimId("push_right_in"), AnimUtils.getAnimId("push_right_out"));
        }
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        super.overridePendingTransition(AnimUtils.getAnimId("push_right_in"), AnimUtils.getAnimId("push_right_out"));
    }

    public void showToast(int msgId) {
        Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Failure handler that hides the loading dialog and toasts the failure detail.
     */
    protected PelvaraRestClient.FailureCallback createErrorCallback() {
        return new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String error, String detail) {
                BaseActivity.this.dismissDialog();
                BaseActivity.this.showToast(detail);
            }
        };
    }

    /**
     * 快捷检查权限
     */
    protected boolean hasPermission2(@NonNull String permission) {
        return AndroidUtils.checkPermission(this, permission);
    }

    protected void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showView(View view) {
        if (view != null) {
            // isShown is also false when an ancestor is hidden, and then the view is still set
            // VISIBLE; a shown view is left alone.
            if (!view.isShown()) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setMenuItemVisible(MenuItem item, boolean visible) {
        if (item != null) {
            item.setVisible(visible);
        }
    }

    @Override
    public void onBackPressed() {
        // An exception from the default back handling is logged instead of thrown; the keyboard is
        // hidden only when super returns normally.
        try {
            super.onBackPressed();
            AndroidUtils.hideKeyboard(this);
        } catch (Exception e) {
            Logger.error("Activity", "onBackPressed", e);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Clears the static hook state shared by all instances, so later onStart and onStop calls skip
     * the hooks.
     */
    public static void cleanActivityDetection() {
        detectorClass = null;
        detectorInstance = null;
        onStartHook = null;
        onStopHook = null;
    }

    /**
     * Shared by all instances; each hook is invoked on detectorInstance with the activity as its
     * only argument.
     */
    private static Method onStartHook;
    private static Method onStopHook;
    private static Class detectorClass;
    private static Object detectorInstance;

    private void invokeOnStartHook() {
        if (onStartHook == null || detectorInstance == null) {
            return;
        }
        invokeMethod(onStartHook, detectorInstance, this);
    }

    private void invokeOnStopHook() {
        if (onStopHook == null || detectorInstance == null) {
            return;
        }
        invokeMethod(onStopHook, detectorInstance, this);
    }

    /**
     * Any exception, including one thrown by the invoked method, is logged and yields null; the
     * cast to T is unchecked.
     */
    private static <T> T invokeMethod(Method method, Object received, Object... params) {
        T result = null;
        try {
            result = (T) method.invoke(received, params);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }
}
