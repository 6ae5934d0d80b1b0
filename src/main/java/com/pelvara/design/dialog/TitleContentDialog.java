/*
 * Builds a dialog with an optional title, a caller-supplied content view and one or two buttons.
 * These sit inside a full-window ContentLayout that dims the background and scales the card in and
 * out. show displays the window and then posts the show animation, while dismiss starts the
 * dismiss animation, whose callback ends in safeDismiss closing the window. A Runnable steps the
 * animation about every 16 ms by reposting itself on the layout. A global layout listener on the
 * activity's content view moves the card when the keyboard appears, and the Context must be an
 * Activity.
 */
package com.pelvara.design.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.design.utils.DisplayUtils;
import com.pelvara.lib.design.R;

public class TitleContentDialog extends Dialog {

    private ContentLayout contentView;
    private Activity activity;

    /**
     * NONE means hidden with zero scale and alpha, NORMAL means fully shown, and SHOWING and
     * DISMISSING animate between them.
     */
    private static enum AnimState {
        SHOWING, DISMISSING, NORMAL, NONE
    }

    private class ContentLayout extends RelativeLayout {
        private View dialogView;
        private LinearLayout doubleButtonBar;
        private LinearLayout singleButtonBar;
        private LinearLayout contentContainer;
        private TextView titleView;

        private DismissCallback dismissCallback;

        private View.OnClickListener confirmListener;
        private String confirmText;

        private View.OnClickListener cancelListener;
        private String cancelText;

        /**
         * Applied by drawChild each frame: scale is taken about the layout's center, and alpha is
         * the black dim, from 0 to 150.
         */
        private float scale;
        private int alpha = 0;

        /**
         * Kept so the listener can be added on attach and removed on detach.
         */
        private View keyboardContent;
        private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

        public ContentLayout(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setWillNotDraw(false);
            animator = new AnimationTask();

            this.removeAllViews();
            dialogView = inflate(getContext(), R.layout.titlecontent_dialog, null);

            // Card width is three quarters of the shorter screen side in either orientation, e.g.
            // 810 pixels on a 1080 by 1920 screen.
            int width = (int) DisplayUtils.getScreenWidth(getContext());
            int height = (int) DisplayUtils.getScreenHeight(getContext());
            // 取屏幕短边的 3/4 作为弹出框宽度
            float dialogWidth = (width > height) ? (height * 0.75F) : (width * 0.75F);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            this.addView(dialogView, lp);

            titleView = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
            contentContainer = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_content);
            doubleButtonBar = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_btn_double);
            singleButtonBar = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_btn_single);

            adjustForKeyboard();
        }

        /**
         * 兼容输入框键盘弹出时的窗口大小
         */
        private void adjustForKeyboard() {
            // Casts the context to Activity, so the layout must be built with one, as the dialog
            // constructor does.
            Activity activity = (Activity) getContext();
            final View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            keyboardContent = content;
            keyboardListener =
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        private boolean keyboardShown;

                        @Override
                        public void onGlobalLayout() {

                            Rect r = new Rect();
                            //r will be populated with the coordinates of your view that area still visible.
                            content.getWindowVisibleDisplayFrame(r);

                            // Height missing from the visible frame beyond the status bar; over
                            // 100 pixels is taken as the keyboard being open.
                            int heightDiff = content.getRootView().getHeight() - (r.bottom - r.top) - DisplayUtils.getStatusBarHeight(getContext());
                            // 键盘已弹出
                            final boolean nowShown = heightDiff > 100;
                            // Acts only when the shown state flips, so the layout change made
                            // here, which triggers another global layout, does not reapply the
                            // margin.
                            if (nowShown != keyboardShown) {
                                keyboardShown = nowShown;
                                try {
                                    RelativeLayout.LayoutParams lp = (LayoutParams) dialogView.getLayoutParams();
                                    if (keyboardShown) {
                                        int[] pos = new int[2];
                                        dialogView.getLocationInWindow(pos);
                                        // Sets the top margin to the button bar's top minus the
                                        // card's window y; a card at y 600 with the bar at 400
                                        // gets -200.
                                        lp.topMargin = -pos[1] + doubleButtonBar.getTop();
                                    } else {
                                        lp.topMargin = 0;
                                    }
                                    dialogView.setLayoutParams(lp);
                                } catch (Exception e) {

                                }
                            }
                        }
                    };
        }

        /**
         * An empty or null title hides the title view rather than showing blank text.
         */
        public void setTitle(String title) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }

        /**
         * Replaces any earlier content. Reuses the view's own RelativeLayout params forced to
         * match parent; missing or other-typed params throw inside the try and are replaced by new
         * ones.
         */
        public void setContent(View content) {
            contentContainer.removeAllViews();
            LayoutParams lp;
            try {
                lp = (LayoutParams) content.getLayoutParams();
                lp.width = LayoutParams.MATCH_PARENT;
                lp.height = LayoutParams.MATCH_PARENT;
            } catch (Exception e) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            contentContainer.addView(content, lp);
        }

        /**
         * Text and listener are stored and the bars rebuilt at once, and again when the show
         * animation starts.
         */
        public void setConfirmButton(String text, View.OnClickListener listener) {
            confirmText = text;
            confirmListener = listener;
            refreshButtons();
        }

        public void setCancelButton(String text, View.OnClickListener listener) {
            cancelText = text;
            cancelListener = listener;
            refreshButtons();
        }

        /**
         * With both listeners set, the two-button bar is shown. With one set, the single button
         * uses that one's text and listener. With neither
         * set, the bars are left as they are.
         */
        private void refreshButtons() {
            if (confirmListener != null && cancelListener != null) {
                Button confirmButton = (Button) doubleButtonBar.findViewById(R.id.btn_dialog_confirm);
                Button cancelButton = (Button) doubleButtonBar.findViewById(R.id.btn_dialog_cancel);
                confirmButton.setText(confirmText);
                confirmButton.setOnClickListener(confirmListener);
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(cancelListener);
                doubleButtonBar.setVisibility(View.VISIBLE);
                singleButtonBar.setVisibility(View.GONE);
            } else if (confirmListener != null || cancelListener != null) {
                Button singleButton = (Button) singleButtonBar.findViewById(R.id.btn_dialog);
                singleButton.setText(confirmListener != null ? confirmText : cancelText);
                singleButton.setOnClickListener(confirmListener != null ? confirmListener : cancelListener);
                doubleButtonBar.setVisibility(View.GONE);
                singleButtonBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            canvas.save();
            // Scales every child about the center and paints the black dim before drawing it,
            // inside save and restore so the transform does not carry over to other draws.
            canvas.scale(this.scale, this.scale, getWidth() / 2, getHeight() / 2);
            canvas.drawARGB(this.alpha, 0, 0, 0);
            boolean success = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return success;
        }

        public void startShowAnimation() {
            refreshButtons();
            animator.transitionTo(AnimState.SHOWING);
        }

        /**
         * The callback is stored before the transition so the last dismiss frame can call it.
         */
        public void startDismissAnimation(DismissCallback callback) {
            dismissCallback = callback;
            animator.transitionTo(AnimState.DISMISSING);
        }

        private AnimationTask animator;

        private class AnimationTask implements Runnable {
            /**
             * state is the running animation; pendingState records a dismiss asked for mid-show,
             * to start once the show finishes.
             */
            private AnimState state = AnimState.NONE;
            private AnimState pendingState = AnimState.NONE;

            /**
             * Frames per animation; at 1000/60, which is 16 ms in integer division, a show lasts
             * about 190 ms.
             */
            private int scalePeriod = 12;
            private int n = 0;

            void transitionTo(AnimState to) {
                // SHOWING starts only from NONE; a second show request while animating or shown is
                // ignored.
                if (state == AnimState.NONE && to == AnimState.SHOWING) {
                    reset();
                    state = AnimState.SHOWING;
                    pendingState = AnimState.NONE;
                    ContentLayout.this.post(this);
                }
                if (state == AnimState.SHOWING && to == AnimState.NORMAL) {
                    reset();
                    state = AnimState.NORMAL;
                    ContentLayout.this.post(this);
                }
                // A dismiss during SHOWING is deferred; from any other state it resets n and
                // starts dismissing at once.
                if (state == AnimState.SHOWING && to == AnimState.DISMISSING) {
                    pendingState = AnimState.DISMISSING;
                } else if (to == AnimState.DISMISSING) {
                    reset();
                    state = AnimState.DISMISSING;
                    ContentLayout.this.post(this);
                }
            }

            AnimState getState() {
                return state;
            }

            void reset() {
                // Removes queued frames so a restarted animation never runs two frame chains at
                // once.
                ContentLayout.this.removeCallbacks(this);
                state = AnimState.NONE;
                n = 0;
            }

            public void run() {
                if (state == AnimState.SHOWING) {
                    // Show: the dim rises linearly to 150 while the scale grows to 1.1 in the
                    // first half and settles back to 1. At n 3, t is 0.25, scale 0.55 and alpha
                    // 37; at n 9, t is 0.75, t2 0.5, scale 1.05 and alpha 112.
                    float t = n / (float) scalePeriod;
                    alpha = ((int) (150 * t));
                    float t1 = Math.min(1, 2 * t);
                    float t2 = Math.min(1, Math.max(0, 2 * t - 1));
                    if (t1 < 1) {
                        scale = t1 * 1.1F;
                    } else {
                        scale = (1 - t2) * (1.1F - 1.0F) + 1;
                    }
                }
                if (state == AnimState.DISMISSING) {
                    // n also advances at the frame-count step below, so dismiss moves two steps
                    // per frame (n 1, 3, 5 and on) and ends on the seventh frame. Meanwhile the
                    // scale shrinks from about 1.1 to 1 and then to 0 as the dim fades.
                    n++;
                    float t = n / (float) scalePeriod;
                    alpha = ((int) (150 * (1 - t)));
                    float t1 = Math.min(1, 2 * t);
                    float t2 = Math.min(1, Math.max(0, 2 * t - 1));
                    if (t1 < 1) {
                        scale = (1 - t1) * (1.1F - 1.0F) + 1;
                    } else {
                        scale = 1 - t2;
                    }
                }
                if (state == AnimState.NORMAL) {
                    alpha = (150);
                    scale = 1;
                }
                if (state == AnimState.NONE) {
                    alpha = (0);
                    scale = 0;
                }
                // After the last frame a show either becomes NORMAL or, with a dismiss pending,
                // switches straight to DISMISSING from n 0; a finished dismiss resets to NONE and
                // calls the callback.
                if (state != AnimState.NORMAL) {
                    if (n < scalePeriod) {
                        n++;
                    } else {
                        if (state == AnimState.SHOWING) {
                            if (pendingState == AnimState.NONE) {
                                transitionTo(AnimState.NORMAL);
                            } else {
                                reset();
                                state = AnimState.DISMISSING;
                            }
                        } else if (state == AnimState.DISMISSING) {
                            reset();
                            if (dismissCallback != null) {
                                dismissCallback.onDismissed();
                            }
                        }
                    }
                }
                // Only animating states repost; NORMAL and NONE stop the chain, and invalidate
                // redraws with the new values either way.
                if (state != AnimState.NORMAL && state != AnimState.NONE) {
                    ContentLayout.this.postDelayed(this, 1000 / 60);
                }
                ContentLayout.this.invalidate();
            }
        }

        @Override
        protected void onAttachedToWindow() {
            // Restarts a show or dismiss in progress from its first frame, with no leftover queued
            // frames.
            final AnimState state = animator.getState();
            animator.reset();
            animator.transitionTo(state);
            keyboardContent.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            animator.reset();
            // Unregisters from the activity's content view so the listener does not stay attached
            // after the dialog goes.
            keyboardContent.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
            super.onDetachedFromWindow();
        }
    }


    public TitleContentDialog(Activity activity) {
        this(activity, false);
    }

    /**
     * Full screen hides the title and sets the window fullscreen flag; requestWindowFeature has to
     * come before any content is set, which the order here keeps.
     */
    public TitleContentDialog(Activity activity, boolean isFullScreen) {
        super(activity, R.style.CustomDialogTheme);
        if (isFullScreen) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.activity = activity;
        contentView = new ContentLayout(activity);
        // This two-argument call is not overridden, so it installs ContentLayout as the window
        // content; the one-argument override below puts views inside the card instead.
        this.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        if (!this.activity.isFinishing()) {
            super.show();
            // The start is posted with zero delay so it runs after show returns, and the activity
            // is checked again in case it began finishing meanwhile.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TitleContentDialog.this.activity.isFinishing()) {
                        contentView.startShowAnimation();
                    }
                }
            }, 0);
        }
    }

    @Override
    public void dismiss() {
        // With the activity alive, the window closes only after the dismiss animation; a finishing
        // activity gets an immediate dismiss when showing.
        if (!activity.isFinishing()) {
            contentView.startDismissAnimation(new DismissCallback() {
                @Override
                public void onDismissed() {
                    safeDismiss();
                }
            });
        } else if (isShowing()) {
            super.dismiss();
        }
    }

    public void safeDismiss() {
        // Hides the soft keyboard before closing, and does nothing if the dialog is hidden or the
        // activity is finishing.
        if (isShowing() && !activity.isFinishing()) {
            DisplayUtils.hideKeyboard(this.activity);
            super.dismiss();
        }
    }

    public void setTitle(String title) {
        contentView.setTitle(title);
    }

    /**
     * Unlike Dialog's version, this fills the card's content area and keeps the title and buttons.
     */
    @Override
    public void setContentView(View view) {
        contentView.setContent(view);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        contentView.setConfirmButton(text, listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        contentView.setCancelButton(text, listener);
    }

    private static interface DismissCallback {
        public void onDismissed();
    }

}
