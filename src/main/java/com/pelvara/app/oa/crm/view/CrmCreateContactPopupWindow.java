/*
 * Builds a full-screen popup that offers three ways to add a contact (taking a card, entering one
 * by hand, importing) below a title. Showing the window staggers an entrance animation over the
 * title and the three options, and the close button plays a faster exit in reverse order before
 * dismissing. Tapping an option shrinks and fades the other views, grows and fades the tapped one,
 * and only when that animation ends calls the matching OnSelectCallback method and resets the
 * views. The shared Handler and mContentViews list drive the timing and order of all these
 * animations.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmCreateContactPopupWindow extends PopupWindow {

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * window, and all delayed animation steps run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Order sets the animation order: index 0 is the title and 1 to 3 are the options, so the
     * entrance goes top to bottom and the exit bottom to top.
     */
    public  List<View> mContentViews = new ArrayList<>();

    /**
     * The three option views share one click path through performClick, which tells them apart by
     * view id, so each option's id must match a case there.
     */
    public CrmCreateContactPopupWindow(Context context, final OnSelectCallback callback) {
        View root = LayoutInflater.from(context).inflate(R.layout.layout_add_contact, null);
        final View title = root.findViewById(R.id.tv_title);
        final View takeCard = root.findViewById(R.id.tv_take_card);
        takeCard.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        final View addContact = root.findViewById(R.id.tv_add_contact);
        addContact.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        final View importContact = root.findViewById(R.id.tv_import_contact);
        importContact.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v, callback);
            }
        });
        // The title goes first because showAnimation and closeAnimation derive each view's delay
        // from its index.
        mContentViews.add(title);
        mContentViews.add(takeCard);
        mContentViews.add(addContact);
        mContentViews.add(importContact);
        root.findViewById(R.id.tv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });
        // MATCH_PARENT in both directions makes the popup cover its whole parent, and focusable
        // lets it take key input such as back.
        setContentView(root);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A non-null background drawable is what lets a PopupWindow close on an outside touch or
        // the back key.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * The window is shown first so the content views are attached before showAnimation hides them
     * and schedules their entrance.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        showAnimation();
    }

    /**
     * Each view is hidden, then revealed after index times 50 ms: the title fades in at 0 ms, and
     * the options start at 50, 100 and 150 ms, each sliding up from 400 dp below over 400 ms with
     * an overshoot.
     */
    private void showAnimation() {
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);
            // Hiding first stops the views from flashing at their final place before their delayed
            // start.
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 0, 1);
                        animator.setDuration(400);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", AndroidUtils.dipToPx(400.0F), 0);
                        animator.setDuration(400);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, i * 50);
        }
    }

    /**
     * Delays run backwards, (size - i - 1) * 30 ms, so with four views import starts at 0, add at
     * 30, take card at 60 and title at 90 ms, each lasting 100 ms.
     */
    private void closeAnimation() {
        final int size = mContentViews.size();
        for (int i = 0; i < size; i++) {
            final View child = mContentViews.get(i);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made visible again because reset leaves views INVISIBLE, and the exit would
                    // not be seen otherwise.
                    child.setVisibility(View.VISIBLE);
                    if (child.getId() == R.id.tv_title) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "alpha", 1, 0);
                        animator.setDuration(100);
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, AndroidUtils.dipToPx(400.0F));
                        animator.setDuration(100);
                        animator.setInterpolator(new OvershootInterpolator());
                        animator.start();
                    }
                }
            }, (size - i - 1) * 30);
        }
        // Dismisses at size * 30 + 200 ms, 320 ms for four views, which is after the last exit
        // animation ends at 190 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CrmCreateContactPopupWindow.this.dismiss();
            }
        }, mContentViews.size() * 30 + 200);
    }

    /**
     * Every view other than the tapped one shrinks to half size and fades out in 100 ms, while the
     * tapped view doubles and fades in the same 100 ms.
     */
    private void performClick(final View view, final OnSelectCallback callback) {
        for (View v : mContentViews) {
            if (v == view) continue;
            ObjectAnimator animatorX1 = ObjectAnimator.ofFloat(v, "scaleX", 1, 0.5f);
            ObjectAnimator animatorY1 = ObjectAnimator.ofFloat(v, "scaleY", 1, 0.5f);
            ObjectAnimator animatorA1 = ObjectAnimator.ofFloat(v, "alpha", 1, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(animatorA1).with(animatorX1).with(animatorY1);
            set.setDuration(100);
            set.start();
        }
        ObjectAnimator animatorX2 = ObjectAnimator.ofFloat(view, "scaleX", 1, 2);
        ObjectAnimator animatorY2 = ObjectAnimator.ofFloat(view, "scaleY", 1, 2);
        ObjectAnimator animatorA2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.play(animatorA2).with(animatorX2).with(animatorY2);
        animatorSet2.setDuration(100);
        animatorSet2.start();
        // The listener is added after start, but onAnimationEnd only arrives on a later frame, so
        // it is still called.
        animatorSet2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With no callback this returns before reset, so the views stay scaled and faded.
                if (callback == null) {
                    return;
                }
                // The tapped view's id picks the callback, and a view with any other id calls none
                // of them but still reaches reset.
                switch (view.getId()) {
                    case R.id.tv_add_contact:
                        callback.onCreateContactByUser();
                        break;
                    case R.id.tv_take_card:
                        callback.onTakeCard();
                        break;
                    case R.id.tv_import_contact:
                        callback.onImportContact();
                        break;
                }
                reset();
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
     * Starts a ViewPropertyAnimator back to scale 1 and alpha 1, and sets every view INVISIBLE so
     * the next showAnimation can reveal them again; the popup itself stays open.
     */
    private void reset() {
        for (View v : mContentViews) {
            v.animate().scaleX(1).scaleY(1).alpha(1);
            v.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnSelectCallback {
        void onTakeCard();

        void onImportContact();

        void onCreateContactByUser();
    }
}
