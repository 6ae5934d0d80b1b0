/*
 * Full-screen popup that offers five create actions: comment, report, task, schedule and outside.
 * Each action view animates in, and when tapped animates out before the choice is reported through
 * OnSelectCallback. mContentViews holds the title plus the five action views and drives every
 * animation. showAnimation staggers them in, closeAnimation staggers them out in reverse and then
 * dismisses, and performClick shrinks the others while the tapped view grows and fades. All delays
 * are posted to mHandler, so show and close take visible effect only as the queued runnables run.
 * Nothing here dismisses the window after a selection; when a callback is set, reset restores the
 * views afterwards.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAddPopupWindow extends PopupWindow {

    /**
     * Created with the constructing thread's Looper, so the popup must be built on a thread that
     * has one, normally the UI thread. Every staggered step is posted here.
     */
    private Handler mHandler = new Handler();

    /**
     * Title first, then the five actions in layout order. This list order sets the stagger order
     * for both show and close.
     */
    public List<View> mContentViews = new ArrayList<>();

    public CommentAddPopupWindow(Context context, final OnSelectCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_add_crm_comment, null);
        View tvTitle = view.findViewById(R.id.tv_title);
        View tvAddComment = view.findViewById(R.id.view_add_comment);
        tvAddComment.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        View tvAddReport = view.findViewById(R.id.view_add_report);
        tvAddReport.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        View tvAddTask = view.findViewById(R.id.view_add_task);
        tvAddTask.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        View tvAddSchedule = view.findViewById(R.id.view_add_schedule);
        tvAddSchedule.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        View tvAddOutside = view.findViewById(R.id.view_add_outside);
        tvAddOutside.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        mContentViews.add(tvTitle);
        mContentViews.add(tvAddComment);
        mContentViews.add(tvAddReport);
        mContentViews.add(tvAddTask);
        mContentViews.add(tvAddSchedule);
        mContentViews.add(tvAddOutside);
        view.findViewById(R.id.tv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        BitmapDrawable dw = new BitmapDrawable();
        setBackgroundDrawable(dw);
    }

    /**
     * The entry animation is tied to this override; the other show methods of PopupWindow do not
     * run it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Hides every view at once, then reveals each one i*50 ms later: the title at 0 ms and the
     * five actions from 50 to 250 ms. The title fades in over 400 ms. Each action rises from 600
     * dp below over 400 ms with an overshoot tension of 1.
     */
    private void showAnimation() {
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mContentViews.get(i);
            // Views are made invisible before their runnables are posted, so none is drawn in its
            // resting place before its turn.
            view.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                        alpha.setDuration(400);
                        alpha.start();

                    } else {
                        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationY", AndroidUtils.dipToPx(600), 0);
                        translate.setDuration(400);
                        translate.setInterpolator(new OvershootInterpolator(1));
                        translate.start();
                    }

                }
            }, i * 50);

        }

    }

    /**
     * Runs in reverse order with 30 ms steps. With six views, the last action leaves at 0 ms and
     * the title at 150 ms, each over 100 ms, so the last animation ends at 250 ms. dismiss is
     * posted at size*30+200, which is 380 ms, after every exit animation has finished.
     */
    private void closeAnimation() {
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View view = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title) {
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
                        alpha.setDuration(100);
                        alpha.start();

                    } else {
                        ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationY", 0, AndroidUtils.dipToPx(600));
                        translate.setDuration(100);
                        // Uses the default OvershootInterpolator tension of 2, unlike the tension
                        // of 1 used on entry.
                        translate.setInterpolator(new OvershootInterpolator());
                        translate.start();
                    }

                }
            }, (size - i - 1) * 30);

        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, size * 30 + 200);

    }

    /**
     * Every view except the tapped one shrinks to half size and fades out over 100 ms, while the
     * tapped view doubles in size and fades out over the same 100 ms. The callback fires only when
     * the tapped view's animation ends.
     */
    private void performClick(View clickView, final OnSelectCallback callback) {
        for (View view : mContentViews) {
            if (view != clickView) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.5f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alpha).with(scaleX).with(scaleY);
                animatorSet.setDuration(100).start();
            }
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(scaleX).with(scaleY);
        animatorSet.setDuration(100).start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    // view_add_schedule maps to onCreateInformComment; every other action maps to
                    // the method of the same name. An id not in the switch calls nothing but still
                    // reaches reset.
                    switch (clickView.getId()) {
                        case R.id.view_add_comment:
                            callback.onCreateCrmComment();
                            break;
                        case R.id.view_add_schedule:
                            callback.onCreateInformComment();
                            break;
                        case R.id.view_add_report:
                            callback.onCreateReportComment();
                            break;
                        case R.id.view_add_task:
                            callback.onCreateTaskComment();
                            break;
                        case R.id.view_add_outside:
                            callback.onCreateOutsideComment();
                            break;
                    }
                    // Runs after the callback, so the host reacts to the choice before the views
                    // are restored.
                    reset();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Animates scale and alpha back to 1 with ViewPropertyAnimator's default timing, undoing the
     * shrink and fade from performClick, and makes each view visible.
     */
    private void reset() {
        for (View view : mContentViews) {
            view.animate().scaleX(1f).scaleY(1f).alpha(1f);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Host hooks, one for each action view. One of them is called per tap, after the tapped view's
     * animation ends.
     */
    public interface OnSelectCallback {

        public void onCreateCrmComment();

        public void onCreateReportComment();

        public void onCreateTaskComment();

        public void onCreateOutsideComment();

        public void onCreateInformComment();
    }

}
