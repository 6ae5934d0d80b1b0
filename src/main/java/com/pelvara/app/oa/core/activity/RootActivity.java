package com.pelvara.app.oa.core.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

/**
 * Base of the CRM screens. Its setContentView puts the screen's layout under a toolbar (unless
 * the layout brings its own toolbar), and it offers a loading dialog, a message dialog with one
 * or two buttons and a full-screen overlay.
 */
public class RootActivity extends BaseActivity {

    /**
     * Receives a chosen time range.
     */
    public interface TimeCallback {
        void onTimeSelected(long startTime, long endTime);
    }

    /** The root of the content set by setContentView. */
    protected View rootView;

    /** The toolbar under other names: views below it are laid out from its height. */
    protected View associateHelper;
    protected View a;

    /** Set by screens that the main screen hosts as one of its tabs. */
    protected boolean isInMainTab;
    protected boolean inMainTabActivity;

    protected boolean initialized;

    private AlertDialog messageDialog;
    private FrameLayout overlayContainer;
    private AsyncTask<?, ?, ?> task;

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        View ownToolbar = view.findViewById(R.id.toolbar);
        if (ownToolbar != null) {
            rootView = view;
            toolbar = (Toolbar) ownToolbar;
        } else {
            ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_root, null);
            toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            ViewGroup content = (ViewGroup) root.findViewById(R.id.root_content);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            content.addView(view, params);
            rootView = root;
        }
        associateHelper = toolbar;
        a = toolbar;
        if (!shouldShowToolbar()) {
            hideToolbar();
        }
        super.setContentView(rootView);
    }

    /**
     * A title view that the screen's toolbar holds (a title with its menu, or a search field)
     * stands in place of the toolbar's title once the screen has shown it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toolbar != null && getSupportActionBar() != null
                && (shownInToolbar(R.id.tv_text_with_icon) || shownInToolbar(R.id.et_search))) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private boolean shownInToolbar(int id) {
        View view = toolbar.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Whether the toolbar is shown; screens that draw their own title bar return false.
     */
    protected boolean shouldShowToolbar() {
        return true;
    }

    /**
     * Makes the toolbar the action bar, with a back arrow that goes back.
     */
    protected void setupToolbar() {
        if (!shouldShowToolbar()) {
            hideToolbar();
            return;
        }
        initToolbar2();
    }

    // The same toolbar setup under the names the screens call it by.
    protected void initToolbar() {
        setupToolbar();
    }

    protected void initActionBar() {
        setupToolbar();
    }

    protected void initTitleBar() {
        setupToolbar();
    }

    protected void initTitleView() {
        setupToolbar();
    }

    protected void initRootViews() {
        setupToolbar();
    }

    protected void a() {
        setupToolbar();
    }

    protected void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public void showLoading() {
        showDialog();
    }

    public void dismissLoading() {
        super.dismissDialog();
    }

    /**
     * Closes the message dialog and the loading dialog.
     */
    @Override
    public void dismissDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = null;
        super.dismissDialog();
    }

    public void showDialog(String title, boolean cancelable, String content, String positiveText,
                           SafeClickListener positiveListener) {
        showDialog(title, cancelable, content, positiveText, positiveListener, null, null);
    }

    public void showDialog(String title, boolean cancelable, View content, String positiveText,
                           SafeClickListener positiveListener) {
        showMessageDialog(title, cancelable, null, content, positiveText, positiveListener, null, null);
    }

    public void showDialog(String title, boolean cancelable, String content, String positiveText,
                           SafeClickListener positiveListener, String negativeText,
                           SafeClickListener negativeListener) {
        showMessageDialog(title, cancelable, content, null, positiveText, positiveListener, negativeText, negativeListener);
    }

    /**
     * The buttons call their listeners and leave closing the dialog to them (dismissDialog).
     */
    private void showMessageDialog(String title, boolean cancelable, String message, View content,
                                   String positiveText, final SafeClickListener positiveListener,
                                   String negativeText, final SafeClickListener negativeListener) {
        if (isFinishing()) {
            return;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (content != null) {
            builder.setView(content);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveText, null);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeText != null && negativeListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
        messageDialog = dialog;
    }

    /**
     * Lays a view over the whole screen, placed by params; the layer takes every touch. A
     * cancelable overlay goes away on a tap outside the view, a dimmed one darkens the screen.
     */
    public void showOverLay(RelativeLayout overlay, RelativeLayout.LayoutParams params, boolean cancelable, boolean dim) {
        dismissOverLay();
        final FrameLayout container = new FrameLayout(this);
        RelativeLayout holder = new RelativeLayout(this);
        if (overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        holder.addView(overlay, params);
        container.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (dim) {
            container.setBackgroundColor(0x66000000);
        }
        final boolean dismissOnTouch = cancelable;
        final View shown = overlay;
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean inside = event.getX() >= shown.getLeft() && event.getX() < shown.getRight()
                        && event.getY() >= shown.getTop() && event.getY() < shown.getBottom();
                if (dismissOnTouch && !inside && event.getAction() == MotionEvent.ACTION_UP) {
                    dismissOverLay();
                }
                return true;
            }
        });
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        decor.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayContainer = container;
    }

    public void dismissOverLay() {
        if (overlayContainer != null) {
            ViewGroup parent = (ViewGroup) overlayContainer.getParent();
            if (parent != null) {
                parent.removeView(overlayContainer);
            }
            overlayContainer = null;
        }
    }

    /**
     * Keeps a background task of this screen, cancelled when the screen goes away.
     */
    public void setTask(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    protected void onDestroy() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        dismissOverLay();
        super.onDestroy();
    }
}
