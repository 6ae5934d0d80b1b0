package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

/**
 * CRM平台弹窗
 */
public class CrmPlatformPopupWindow extends PopupWindow
{
    /**
     * Button panel that slides; its current height sets the slide distance in both directions.
     */
    private View mLayoutButtons;

    /**
     * Cover layer that fades with the panel and, when tapped, dismisses the window.
     */
    private View mCoverLayout;

    private View mTodoRedCircle;

    private View mClueNewIcon;

    private OnClickCallback mCallBack;

    /**
     * These flags are set when an enter animation starts or resumes and cleared when it ends, so
     * a call while one is running does not start it again.
     */
    private boolean isAlphaAnimating, isTranslationAnimating;

    /**
     * Every button and the cover share mListener, which switches on the view id.
     */
    public CrmPlatformPopupWindow(Context context, @NonNull OnClickCallback callback)
    {
        super();
        final View view = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform, null);
        mCallBack = callback;
        mLayoutButtons = view.findViewById(R.id.ll_buttons);
        view.findViewById(R.id.btn_customer_sub).setOnClickListener(mListener);
        view.findViewById(R.id.btn_contract).setOnClickListener(mListener);
        view.findViewById(R.id.btn_opensea).setOnClickListener(mListener);
        view.findViewById(R.id.btn_statistic).setOnClickListener(mListener);
        view.findViewById(R.id.btn_crm_todo).setOnClickListener(mListener);
        view.findViewById(R.id.btn_opportunity).setOnClickListener(mListener);
        view.findViewById(R.id.btn_business).setOnClickListener(mListener);
        view.findViewById(R.id.btn_clue).setOnClickListener(mListener);
        view.findViewById(R.id.btn_report).setOnClickListener(mListener);
        view.findViewById(R.id.btn_schedule).setOnClickListener(mListener);
        view.findViewById(R.id.btn_outdoor).setOnClickListener(mListener);
        view.findViewById(R.id.btn_task).setOnClickListener(mListener);
        view.findViewById(R.id.btn_disk).setOnClickListener(mListener);
        mCoverLayout = view.findViewById(R.id.cover_layout);
        mCoverLayout.setOnClickListener(mListener);
        mTodoRedCircle = view.findViewById(R.id.iv_crm_todo_red);
        mClueNewIcon = view.findViewById(R.id.iv_clue_new_icon);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Width fills the screen and height wraps the content, except on API 24 where
        // showAsDropDown sets a fixed height.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // Animation style 0 turns off the window's own animation, leaving only the object
        // animators below.
        setAnimationStyle(0);

        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Removed at once so later layouts, such as the red dot toggling, do not replay
                // the enter animation.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The slide started at show had no height yet, so it starts again, measured.
                isTranslationAnimating = false;
                enterAnimation();
            }
        });
    }

    @Override
    public void showAsDropDown(View parent)
    {
        // On API 24 only, the height becomes the room below the anchor's visible bottom: a 1920 px
        // tall display with the anchor ending at 200 px gives 1720 px.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
        {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);
            int height = parent.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }

        super.showAsDropDown(parent);
        // Called here and again from the first global layout; the busy flags keep the second call
        // from starting the running fade again, and the slide restarts there with the panel's height.
        enterAnimation();
    }

    /**
     * Every call to dismiss, the cover tap included, animates first; the window closes only from
     * exitAnimation's end callback.
     */
    @Override
    public void dismiss()
    {
        exitAnimation();
    }

    /**
     * Closes without the exit animation, for callers that must not wait 300 ms.
     */
    public void dismissImmediately()
    {
        super.dismiss();
    }

    public void hideTodoRedCircle()
    {
        mTodoRedCircle.setVisibility(View.GONE);
    }

    public void showTodoRedCircle()
    {
        mTodoRedCircle.setVisibility(View.VISIBLE);
    }

    public void hideClueNewIcon()
    {
        mClueNewIcon.setVisibility(View.GONE);
    }

    public void showClueNewIcon()
    {
        mClueNewIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 出现动画
     */
    private void enterAnimation()
    {
        ObjectAnimator showAlphaAnimator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0.0f, 1.0f);
        showAlphaAnimator.setDuration(300);
        // At show time the panel height is 0, so this slide runs from 0 to 0; the call from
        // onGlobalLayout reads the measured height, so 600 px gives a slide from -600 to 0.
        ObjectAnimator showTranslationAnimator = ObjectAnimator.ofFloat(mLayoutButtons, "translationY", -mLayoutButtons.getHeight(), 0);
        showTranslationAnimator.setDuration(300);
        // A slide started again replaces the running one instead of running beside it.
        showTranslationAnimator.setAutoCancel(true);

        showAlphaAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                isAlphaAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
                isAlphaAnimating = true;
            }

            @Override
            public void onAnimationResume(Animator animation)
            {
                super.onAnimationResume(animation);
                isAlphaAnimating = true;
            }
        });

        showTranslationAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                isTranslationAnimating = false;
            }

            @Override
            public void onAnimationStart(Animator animation)
            {
                super.onAnimationStart(animation);
                isTranslationAnimating = true;
            }

            @Override
            public void onAnimationResume(Animator animation)
            {
                super.onAnimationResume(animation);
                isTranslationAnimating = true;
            }
        });

        // Both animators are built on each call, but only those not already running start, so the
        // fade runs once while the slide may restart.
        if (!isAlphaAnimating)
        {
            showAlphaAnimator.start();
        }

        if (!isTranslationAnimating)
        {
            showTranslationAnimator.start();
        }
    }

    /**
     * 消失动画
     */
    private void exitAnimation()
    {
        // Has no busy flags: each call starts a new pair, and the panel moves up by its current
        // height over 300 ms.
        ObjectAnimator exitAlphaAnimator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1.0f, 0.0f);
        exitAlphaAnimator.setDuration(300);
        ObjectAnimator exitTranslationAnimator = ObjectAnimator.ofFloat(mLayoutButtons, "translationY", 0, -mLayoutButtons.getHeight());
        exitTranslationAnimator.setDuration(300);
        exitAlphaAnimator.start();
        exitTranslationAnimator.start();

        // The window closes when the cover fade ends rather than the slide, and both last 300 ms,
        // so they finish together.
        exitAlphaAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                CrmPlatformPopupWindow.super.dismiss();
            }
        });
    }

    /**
     * One method per button, called by mListener; the cover has no entry because it dismisses
     * instead.
     */
    public interface OnClickCallback
    {
        void onClickSubCustomer();
        void onClickContract();
        void onClickOpenSea();
        void onClickStatistic();
        void onClickCrmApproval();
        void onClickOpportunity();
        void onClickBusiness();
        void onClickClue();
        void onClickReport();
        void onClickSchedule();
        void onClickOutdoor();
        void onClickTask();
        void onClickDisk();
    }

    /**
     * A field initializer, so it is set before the constructor body runs even though it is
     * declared later, and the buttons wired there receive it.
     */
    private SafeClickListener mListener = new SafeClickListener()
    {
        @Override
        public void onSingleClick(View view)
        {
            if (mCallBack != null)
            {
                switch (view.getId())
                {
                    case R.id.btn_customer_sub:
                        mCallBack.onClickSubCustomer();
                        break;

                    case R.id.btn_contract:
                        mCallBack.onClickContract();
                        break;

                    case R.id.btn_opensea:
                        mCallBack.onClickOpenSea();
                        break;

                    case R.id.btn_statistic:
                        mCallBack.onClickStatistic();
                        break;

                    case R.id.btn_crm_todo:
                        mCallBack.onClickCrmApproval();
                        break;

                    case R.id.btn_opportunity:
                        mCallBack.onClickOpportunity();
                        break;

                    case R.id.btn_business:
                        mCallBack.onClickBusiness();
                        break;

                    case R.id.btn_clue:
                        mCallBack.onClickClue();
                        break;

                    case R.id.btn_report:
                        mCallBack.onClickReport();
                        break;

                    case R.id.btn_schedule:
                        mCallBack.onClickSchedule();
                        break;

                    case R.id.btn_outdoor:
                        mCallBack.onClickOutdoor();
                        break;

                    case R.id.btn_task:
                        mCallBack.onClickTask();
                        break;

                    case R.id.btn_disk:
                        mCallBack.onClickDisk();
                        break;

                    // The cover tap goes to this class's animated dismiss, not to the callback.
                    case R.id.cover_layout:
                        dismiss();
                        break;
                }
            }
        }
    };
}
