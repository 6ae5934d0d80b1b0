/*
 * Shows a full-screen popup with a title and two entries, one for a CRM approval and one for a
 * contract refund. When shown through showAtLocation, the three views stagger in: the title fades
 * and the entries slide up 500 dp. The close button reverses this and dismisses afterwards.
 * Tapping an entry shrinks and fades the other views while the tapped one grows and fades; then
 * the matching OnSelectCallback method runs and all views are reset to hidden. Delays go through
 * one Handler, and the order of mViews sets the stagger.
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
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建CRM审批单的popupwindow
 */
public class CreateCrmApprovalPopupWindow extends PopupWindow {

    /**
     * Tied to the constructing thread's looper; the runnables posted to it are not cancelled
     * anywhere in this class.
     */
    private Handler mHandler = new Handler();

    /**
     * Title first, then the two entries; each view's index drives its show and close delay.
     */
    private List<View> mViews = new ArrayList<>();

    public CreateCrmApprovalPopupWindow(Context context, final OnSelectCallback callback){
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popup_create_crm_approval, null);
        View tvTitle = contentView.findViewById(R.id.tv_title);
        View tvCreateCrmApproval = contentView.findViewById(R.id.tv_create_crm_approval);
        // Both entries go through performClick, which chooses the callback by view id; the title
        // has no listener and so never reaches it.
        tvCreateCrmApproval.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        View tvCreateContractRefund = contentView.findViewById(R.id.tv_create_contract_refund);
        tvCreateContractRefund.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        mViews.add(tvTitle);
        mViews.add(tvCreateCrmApproval);
        mViews.add(tvCreateContractRefund);
        contentView.findViewById(R.id.tv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });
        setContentView(contentView);
        setWidth(-1);
        setHeight(-1);
        setFocusable(true);
        // A non-null background with focusable set lets the back key and outside touches dismiss
        // the window, which skips closeAnimation.
        setBackgroundDrawable(new BitmapDrawable());
    }
    /**
     * Shows first so the views are attached, then starts the entrance; only this override triggers
     * it.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Hides all three views, then reveals view i after i * 50 ms, giving 0, 50 and 100 ms. The
     * title fades in over 400 ms; each entry starts 500 dp below, converted to pixels by dipToPx,
     * and overshoots back to 0.
     */
    private void showAnimation(){
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mViews.get(i);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if(child.getId() == R.id.tv_title){
                        ObjectAnimator mAlpha = ObjectAnimator.ofFloat(child, "alpha", 0,1f);
                        mAlpha.setDuration(400);
                        mAlpha.start();
                    }else{
                        ObjectAnimator mTranslationY = ObjectAnimator.ofFloat(child, "translationY", AndroidUtils.dipToPx(500), 0);
                        mTranslationY.setDuration(400);
                        mTranslationY.setInterpolator(new OvershootInterpolator());
                        mTranslationY.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * Reverse stagger: view i waits (size - i - 1) * 30 ms, so the refund entry leaves at 0, the
     * approval entry at 30 and the title at 60 ms. Each exit lasts 100 ms and all end by 160 ms,
     * before dismiss at 3 * 30 + 200 = 290 ms.
     */
    private void closeAnimation(){
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made visible again because reset may have hidden the views after a
                    // selection.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator mAlpha = ObjectAnimator.ofFloat(child, "alpha", 1f, 0f);
                        mAlpha.setDuration(100);
                        mAlpha.start();
                    } else {
                        ObjectAnimator mTranslationY = ObjectAnimator.ofFloat(child, "translationY", 0, AndroidUtils.dipToPx(500));
                        mTranslationY.setDuration(100);
                        mTranslationY.setInterpolator(new OvershootInterpolator());
                        mTranslationY.start();
                    }
                }
            }, (size-i-1) * 30);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size()*30 + 200);
    }

    /**
     * The other views go to half scale and zero alpha in 100 ms while the tapped view doubles and
     * fades. Only the tapped view's set carries the listener that dispatches the callback when it
     * ends; the window is left showing.
     */
    private void performClick(final View clickView,final OnSelectCallback callback){
        for (View mContentView : mViews) {
            if (mContentView != clickView) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mContentView, "scaleX", 1f, 0.5f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mContentView, "scaleY", 1f, 0.5f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mContentView, "alpha", 1f, 0.0f);
                AnimatorSet mContentViewAniSet = new AnimatorSet();
                mContentViewAniSet.play(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                mContentViewAniSet.setDuration(100);
                mContentViewAniSet.start();

            }
        }
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(clickView, "scaleX", 1f, 2f);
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
                // A null callback skips both the dispatch and reset, leaving the views shrunk and
                // transparent.
                if (callback != null) {
                    switch (clickView.getId()) {
                        case R.id.tv_create_crm_approval:
                            callback.onCreateCrmApproval();
                            break;
                        case R.id.tv_create_contract_refund:
                            callback.onCreateContractRefund();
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
     * Starts ViewPropertyAnimator moves back to scale 1 and alpha 1 and hides each view at once,
     * so the next showAnimation begins from restored, hidden views.
     */
    private void reset() {
        // 将视图状态恢复
        for (View mContentView : mViews) {
            mContentView.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
            mContentView.setVisibility(View.INVISIBLE);
        }
    }
    public interface OnSelectCallback {
        void onCreateCrmApproval();
        void onCreateContractRefund();
    }
}
