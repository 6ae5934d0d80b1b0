/*
 * Full-screen popup offering create options for contracts, payment records and invoices, with
 * staggered entry, exit and selection animations. The constructor uses optionType to decide which
 * option rows are shown and which go into views, and only views listed there take part in the
 * enter and exit animations. showAtLocation reveals the listed views one by one, and the close
 * button plays the reverse and then dismisses. Tapping an option runs a shrink-and-grow animation,
 * then calls the CreateOptionListener method chosen by the tapped view's id and resets the views.
 * All delayed steps run through one Handler created with the popup.
 */
package com.pelvara.app.oa.projects.contract.popup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractCreatePopup extends PopupWindow {

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * popup; every delayed show, hide and dismiss step runs there.
     */
    private Handler handler = new Handler();

    /**
     * The order of this list matters: a view's index sets its enter delay of i*30 ms and its
     * reverse exit delay, and the title is always first.
     */
    public List<View> views = new ArrayList<>();

    public ContractCreatePopup(Context context, final CreateOptionListener listener, int optionType){
        super();
        final View contentView = LayoutInflater.from(context).inflate(R.layout.contract_select_create_layout,null);

        final View titleView = contentView.findViewById(R.id.tv_title);

        final View contractReceiveView = contentView.findViewById(R.id.contract_receive);
        // All six options share animateOptionSelected; which listener method runs is decided later
        // from the clicked view's id.
        contractReceiveView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOptionSelected(v,listener);
            }
        });
        final View contractPaymentView = contentView.findViewById(R.id.contract_payment);
        contractPaymentView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOptionSelected(v,listener);
            }
        });

        final View recordReceiveView = contentView.findViewById(R.id.record_receive);
        recordReceiveView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOptionSelected(v,listener);
            }
        });
        final View recordPaymentView = contentView.findViewById(R.id.record_payment);
        recordPaymentView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOptionSelected(v,listener);
            }
        });

        final View invoiceReceiveView = contentView.findViewById(R.id.invoice_receive);
        invoiceReceiveView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOptionSelected(v,listener);
            }
        });
        final View invoicePaymentView = contentView.findViewById(R.id.invoice_payment);
        invoicePaymentView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                animateOptionSelected(v,listener);
            }
        });

        // The title and the two contract rows are listed for every optionType.
        views.add(titleView);
        views.add(contractReceiveView);
        views.add(contractPaymentView);
        // Types 8, 12 and 13 hide the four record and invoice rows and leave them out of views,
        // and type 10 lists all seven views. Any other value leaves those four rows as the layout
        // defines them and out of views, so the enter and exit animations never touch them.
        if (optionType == 8){
            recordReceiveView.setVisibility(View.GONE);
            recordPaymentView.setVisibility(View.GONE);
            invoiceReceiveView.setVisibility(View.GONE);
            invoicePaymentView.setVisibility(View.GONE);
        } else if (optionType == 10){
            views.add(recordReceiveView);
            views.add(recordPaymentView);
            views.add(invoiceReceiveView);
            views.add(invoicePaymentView);
        } else if (optionType == 12){
            //申请付款
            recordReceiveView.setVisibility(View.GONE);
            recordPaymentView.setVisibility(View.GONE);
            invoiceReceiveView.setVisibility(View.GONE);
            invoicePaymentView.setVisibility(View.GONE);
            // The two contract rows are reused with new icons and labels, but their ids stay
            // contract_receive and contract_payment, so taps still call onContractReceive and
            // onContractPayment. The casts require these rows and the title to be TextViews in the
            // layout.
            applyIconAndText(context.getResources().getDrawable(R.drawable.record_payment_img),
                    (TextView) contractReceiveView,
                    context.getString(R.string.contract_apply_payment),
                    AndroidUtils.dipToPx(10.0F));
            applyIconAndText(context.getResources().getDrawable(R.drawable.invoice_payment_img),
                    (TextView) contractPaymentView,
                    context.getString(R.string.contract_payment_invoice1),
                    AndroidUtils.dipToPx(10.0F));
            ((TextView) titleView).setText("新增");

        } else if (optionType == 13){
            //申请收款
            recordReceiveView.setVisibility(View.GONE);
            recordPaymentView.setVisibility(View.GONE);
            invoiceReceiveView.setVisibility(View.GONE);
            invoicePaymentView.setVisibility(View.GONE);
            // Same reuse as type 12, with the receive icons and labels; taps again reach
            // onContractReceive and onContractPayment.
            applyIconAndText(context.getResources().getDrawable(R.drawable.record_receive_img),
                    (TextView) contractReceiveView,
                    context.getString(R.string.contract_apply_receive),
                    AndroidUtils.dipToPx(10.0F));
            applyIconAndText(context.getResources().getDrawable(R.drawable.invoice_receive_img),
                    (TextView) contractPaymentView,
                    context.getString(R.string.contract_receive_invoice),
                    AndroidUtils.dipToPx(10.0F));
            ((TextView) titleView).setText("新增");

        }
        // This is the only caller of startExitAnimation, so only the close button plays the exit
        // sequence before dismissing.
        contentView.findViewById(R.id.tv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                startExitAnimation();
            }
        });
        this.setContentView(contentView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, with a background set, which is the usual PopupWindow setup that lets the
        // back key dismiss it; MATCH_PARENT in both directions makes it cover the screen.
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Puts the icon above the text, with padding given in pixels, which is why callers convert 10
     * dp first. A null drawable or view leaves the view unchanged.
     */
    public void applyIconAndText(Drawable drawable, final TextView textView, String text, int padding){
        if(drawable == null || textView == null){
            return;
        }
        // setCompoundDrawables draws a drawable only within bounds that are already set, so the
        // bounds are set to its minimum size first.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(padding);
        textView.setText(text);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        startEnterAnimation();
    }

    /**
     * Each listed view is shown after i*30 ms. The title fades in over 300 ms, and the others
     * slide up from 1000 px below with an overshoot. With seven views, the last starts at 180 ms
     * and ends near 480 ms.
     */
    private void startEnterAnimation(){
        int size = views.size();
        for (int i = 0; i < size; i ++){
            final View view = views.get(i);
            // Hiding every view at once keeps each row from appearing at its final place before
            // its turn comes.
            view.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title){
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,"alpha",new float[]{0.0f,1.0f});
                        translationY.setDuration(300);
                        translationY.start();
                    } else {
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,"translationY",new float[]{1000,0});
                        translationY.setDuration(300);
                        translationY.setInterpolator(new OvershootInterpolator());
                        translationY.start();
                    }
                }
            },i*30);

        }

    }

    /**
     * Runs in reverse: view i starts after (size-i-1)*30 ms, so the last row leaves first and the
     * title last, and each animation lasts 100 ms. With three views, the title starts at 60 ms and
     * fades out by 160 ms, and dismiss runs at 3*30+300 = 390 ms.
     */
    private void startExitAnimation(){
        int size = views.size();
        for (int i = 0; i < size; i ++){
            final View view = views.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A view left INVISIBLE by resetViews is made visible again so that its exit
                    // movement can be seen.
                    view.setVisibility(View.VISIBLE);
                    if (view.getId() == R.id.tv_title){
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,"alpha",new float[]{1.0f,0.0f});
                        translationY.setDuration(100);
                        translationY.start();
                    } else {
                        ObjectAnimator translationY = ObjectAnimator.ofFloat(view,"translationY",new float[]{0,1200});
                        translationY.setDuration(100);
                        translationY.setInterpolator(new OvershootInterpolator());
                        translationY.start();
                    }
                }
            },(size-i-1)*30);

        }
        // Dismiss must come after the last exit animation ends, so if the 30 ms step or the 100 ms
        // duration changes, this delay must stay longer than the last start plus its duration.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },size*30+300);

    }


    /**
     * Every listed view other than the clicked one shrinks to half size and fades out, while the
     * clicked view doubles in size and fades, all over 100 ms. A clicked row that is visible but
     * not listed still gets its own animation and callback.
     */
    private void animateOptionSelected(final View clickedView, final CreateOptionListener listener){
        for (View view : views) {
            if (view != clickedView){
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,"scaleX",new float[]{1.0f,0.5f});
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view,"scaleY",new float[]{1.0f,0.5f});
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view,"alpha",new float[]{1.0f,0.0f});
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alpha).with(scaleX).with(scaleY);
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(clickedView,"scaleX",new float[]{1.0f,2.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(clickedView,"scaleY",new float[]{1.0f,2.0f});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(clickedView,"alpha",new float[]{1.0f,0.0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(scaleX).with(scaleY);
        animatorSet.setDuration(100);
        animatorSet.start();
        // The listener is attached right after start and still receives the end call, since that
        // comes once the 100 ms run finishes; it belongs only to the clicked view's set.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // With a null listener no method runs and resetViews is skipped, so the views stay
                // shrunk and transparent; the popup is not dismissed here in either case.
                if (listener != null ){
                    switch (clickedView.getId()){
                        case R.id.contract_receive:
                            //合同收款
                            listener.onContractReceive();
                            break;
                        case R.id.contract_payment:
                            //合同付款
                            listener.onContractPayment();
                            break;
                        case R.id.record_receive:
                            //收款记录
                            listener.onRecordReceive();
                            break;
                        case R.id.record_payment:
                            //付款记录
                            listener.onRecordPayment();
                            break;
                        case R.id.invoice_receive:
                            //发票开出记录
                            listener.onInvoiceReceive();
                            break;
                        case R.id.invoice_payment:
                            //付款发票记录
                            listener.onInvoicePayment();
                            break;
                        default:
                            break;
                    }
                    // Resetting after the listener call returns prepares the views for the next
                    // showAtLocation.
                    resetViews();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Scale and alpha animate back to 1 while each view is already INVISIBLE, so the restore is
     * never seen and the next startEnterAnimation begins from normal size and full opacity;
     * translationY is left alone because the entry animation sets it anyway.
     */
    private void resetViews(){
        for (View view : views) {
            view.animate().scaleX(1).scaleY(1).alpha(1);
            view.setVisibility(View.INVISIBLE);
        }
    }
}
