/*
 * Shows a full-screen popup with two section titles and four action entries, and staggers them in
 * when shown: the titles fade in and the entries slide up from below. Tapping an entry shrinks and
 * fades the other views while the tapped one grows and fades. When that ends, the matching
 * OnSelectCallback method runs and the views are reset to hidden. The close button plays the
 * entrance backwards and dismisses once the exit animations have had time to finish. All delayed
 * steps go through one Handler, and the order of mContentViews sets both stagger orders.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>
 * 合同新建弹窗：新建计划、记录、评论、通知四个按钮，从屏幕下方滑入。
 * </b>
 */

public class ContractPopupWindow extends PopupWindow {

    /**
     * Created on the constructing thread, so every delayed animation and the final dismiss run on
     * that thread's looper; nothing in this class cancels the posted runnables.
     */
    private Handler mHandler = new Handler();

    /**
     * Order matters: a view's index sets its delay on both show and close, with the titles placed
     * where they sit in the layout; each entry is dereferenced by the animations, so none may be
     * null.
     */
    public List<View> mContentViews = new ArrayList<>();

    public ContractPopupWindow(Context context, final OnSelectCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.layout_contract_add, null);

        View moneyTitle = contentView.findViewById(R.id.tv_contract_money_title);
        View commentTitle = contentView.findViewById(R.id.tv_contract_comment_title);

        View plan = contentView.findViewById(R.id.tv_add_contract_plan);
        View record = contentView.findViewById(R.id.tv_add_contract_record);
        View comment = contentView.findViewById(R.id.tv_add_contract_comment);
        View inform = contentView.findViewById(R.id.tv_add_contract_inform);

        mContentViews.add(moneyTitle);
        mContentViews.add(plan);
        mContentViews.add(record);
        mContentViews.add(commentTitle);
        mContentViews.add(comment);
        mContentViews.add(inform);

        // All four entries go through performClick, which picks the callback method by view id, so
        // a new entry needs both a listener here and a case there.
        plan.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        record.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        comment.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        inform.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });

        // Close does not dismiss directly; closeAnimation dismisses only after its exit animations
        // have played.
        contentView.findViewById(R.id.tv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });

        setContentView(contentView);
        //设置宽度，LinearLayout.LayoutParams.MATCH_PARENT表示跟随父视图
        setWidth(-1);
        //设置高度，LinearLayout.LayoutParams.MATCH_PARENT表示跟随父视图
        setHeight(-1);

        setFocusable(true);
        // A non-null background with focusable set lets the back key and outside touches dismiss
        // the window, which skips closeAnimation.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Only this override starts the entrance; the window is shown first so the views are attached
     * when their animations begin.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Hides every view at once, then reveals view i after i * 50 ms, so with six views the last
     * starts at 250 ms. Titles fade from 0 to full alpha over 300 ms; entries start 1000 px below
     * their place and overshoot back to 0.
     */
    private void showAnimation() {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);

                    if(child.getId() == R.id.tv_contract_money_title || child.getId() == R.id.tv_contract_comment_title){
                        ObjectAnimator mAlpha = ObjectAnimator.ofFloat(child, "alpha", 0,1f);
                        mAlpha.setDuration(300);
                        mAlpha.start();
                    }else{
                        ObjectAnimator mTranslationY = ObjectAnimator.ofFloat(child, "translationY", 1000f, 0);
                        mTranslationY.setDuration(300);
                        mTranslationY.setInterpolator(new OvershootInterpolator());
                        mTranslationY.start();
                    }
                }
            },i * 50);
        }
    }

    /**
     * Runs the stagger backwards: view i waits (size - i - 1) * 30 ms, so with six views the
     * inform entry leaves at 0 ms and the money title at 150 ms. Each exit lasts 100 ms and the
     * last ends at 250 ms, well before dismiss at 6 * 30 + 300 = 480 ms.
     */
    private void closeAnimation() {
        int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forced visible because reset may have hidden the views after an earlier
                    // selection.
                    child.setVisibility(View.VISIBLE);
                    if(child.getId() == R.id.tv_contract_money_title || child.getId() == R.id.tv_contract_comment_title){
                        ObjectAnimator mAlpha = ObjectAnimator.ofFloat(child, "alpha", 1f,0f);
                        mAlpha.setDuration(100);
                        mAlpha.start();
                    }else{
                        // Entries drop 1500 px, further than the 1000 px they rose from, and the
                        // overshoot carries them briefly past that before settling.
                        ValueAnimator mTranslationY = ObjectAnimator.ofFloat(child, "translationY", 0, 1500f);
                        mTranslationY.setDuration(100);
                        mTranslationY.setInterpolator(new OvershootInterpolator());
                        mTranslationY.start();
                    }
                }
            }, (size - i - 1) * 30);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mContentViews.size()*30 + 300);
    }

    /**
     * Every other view goes to half scale and zero alpha in 100 ms while the tapped view doubles
     * and fades in the same time. Only the tapped view's set has a listener, and its end decides
     * which callback runs; the window itself is left showing.
     */
    private void performClick(final View clickView,final OnSelectCallback callback) {

        for (View mContentView : mContentViews) {
            if (mContentView != clickView) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mContentView, "scaleX", 1f, 0.5f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mContentView, "scaleY", 1f, 0.5f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mContentView, "alpha", 1f, 0.0f);
                AnimatorSet mContentViewAniSet = new AnimatorSet();
                mContentViewAniSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                mContentViewAniSet.setDuration(100);

                mContentViewAniSet.start();

            }
        }ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(clickView, "scaleY", 1f, 2f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(clickView, "alpha", 1f, 0.0f);
        AnimatorSet mContentViewAniSet = new AnimatorSet();
        mContentViewAniSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
        mContentViewAniSet.setDuration(100);
        mContentViewAniSet.start();
        mContentViewAniSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With a null callback neither the dispatch nor reset happens, so the views stay
                // shrunk and transparent.
                if (callback != null) {
                    switch (clickView.getId()) {
                        case R.id.tv_add_contract_plan:
                            callback.onCreateContractPlan();
                            break;
                        case R.id.tv_add_contract_record:
                            callback.onCreateContractRecord();
                            break;
                        case R.id.tv_add_contract_comment:
                            callback.onCreateContractComment();
                            break;
                        case R.id.tv_add_contract_inform:
                            callback.onCreateContractInform();
                            break;
                    }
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
     * animate() starts ViewPropertyAnimator moves back to scale 1 and alpha 1, while setVisibility
     * hides each view at once, so the restore happens out of sight before the next showAnimation.
     */
    private void reset() {
        // 将视图状态恢复
        for (View mContentView : mContentViews) {
            mContentView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
            mContentView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * One method per action entry; each tap calls at most one of them, after the tapped view's
     * animation ends.
     */
    public interface OnSelectCallback {
        void onCreateContractPlan();

        void onCreateContractRecord();

        void onCreateContractComment();

        void onCreateContractInform();
    }

}
