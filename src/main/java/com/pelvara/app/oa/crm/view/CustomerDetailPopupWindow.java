/*
 * Builds a full-width popup from a layout and forwards taps on four entries to a callback. The
 * panel slides in and out by animating its translationY. The dismissing flag is shared by dismiss
 * and dismissImmediately: it keeps a second dismiss from starting another slide while one is
 * running. dismissImmediately clears that flag and the translation so the next show starts clean.
 * Callers can switch the placeholder with showPlaceHolder or hidePlaceHolder.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;

/**
 * The "more" panel under a customer's detail buttons: location, opportunities, deal records and
 * contract refunds. It slides in and out; the placeholder cell keeps the entries in line with the
 * buttons above when the scoring entry is shown there.
 */
public class CustomerDetailPopupWindow extends PopupWindow {
    private final View contentView;
    private final View panel;
    private final View placeHolder;
    /**
     * True from the start of the slide-out until dismissImmediately runs; showAsDropDown clears it
     * as well.
     */
    private boolean dismissing;

    public interface OnClickCallback {
        void onClickLocation();

        void onClickOpportunity();

        void onClickCrmApproval();

        void onClickContractRefund();
    }

    public CustomerDetailPopupWindow(AppCompatActivity activity, final OnClickCallback callback) {
        // Inflated without a parent; the popup sets its own width and height below.
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_customer_detail_more, null);
        panel = contentView.findViewById(R.id.layout_panel);
        placeHolder = contentView.findViewById(R.id.view_placeholder);
        SafeClickListener clickListener = new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The slide-out starts before the callback runs, so the panel closes whatever the
                // entry opens; with a null callback a tap only closes the panel.
                dismiss();
                if (callback == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.layout_location) {
                    callback.onClickLocation();
                } else if (id == R.id.layout_opportunity) {
                    callback.onClickOpportunity();
                } else if (id == R.id.layout_crm_approval) {
                    callback.onClickCrmApproval();
                } else if (id == R.id.layout_contract_refund) {
                    callback.onClickContractRefund();
                }
            }
        };
        contentView.findViewById(R.id.layout_location).setOnClickListener(clickListener);
        contentView.findViewById(R.id.layout_opportunity).setOnClickListener(clickListener);
        contentView.findViewById(R.id.layout_crm_approval).setOnClickListener(clickListener);
        contentView.findViewById(R.id.layout_contract_refund).setOnClickListener(clickListener);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background together with outside touchability lets a touch outside the
        // window close it through dismiss(), so outside touches also get the slide-out animation.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public void showPlaceHolder() {
        placeHolder.setVisibility(View.VISIBLE);
    }

    public void hidePlaceHolder() {
        placeHolder.setVisibility(View.GONE);
    }

    @Override
    public void showAsDropDown(View anchor) {
        dismissing = false;
        super.showAsDropDown(anchor);
        // The panel starts one measured content height above its place and slides down to 0 over
        // 200 ms.
        ObjectAnimator.ofFloat(panel, "translationY", -contentView.getMeasuredHeight(), 0).setDuration(200).start();
    }

    /**
     * Slides the panel up, then closes the window.
     */
    @Override
    public void dismiss() {
        // Returning early when hidden or already closing means repeated calls, such as an outside
        // touch and an entry tap together, start only one animation.
        if (!isShowing() || dismissing) {
            return;
        }
        dismissing = true;
        // The panel slides up by its own height.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panel, "translationY", 0, -panel.getHeight()).setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The window really closes only here, once the slide has finished.
                dismissImmediately();
            }
        });
        animator.start();
    }

    /**
     * Closes the window without the animation, for a host that is going away.
     */
    public void dismissImmediately() {
        dismissing = false;
        if (isShowing()) {
            super.dismiss();
        }
        // The slide leaves the panel at minus its height, so the translation is reset here.
        panel.setTranslationY(0);
    }
}
