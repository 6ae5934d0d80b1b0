/*
 * Full-screen popup offering two contact actions, animating three views kept in mViews: the title,
 * the create item and the link item. showAtLocation attaches the window and then staggers the
 * views in. The close button staggers them out in reverse and dismisses afterwards. Tapping an
 * action shrinks and fades the other views, grows and fades the tapped one, and only when that
 * animation ends calls the matching callback and resets the views.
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

import java.util.ArrayList;
import java.util.List;

public class CrmCustomerContactPopupWindow extends PopupWindow {
    /**
     * Bound to the constructing thread's looper; it runs every delayed animation step and the
     * delayed dismiss.
     */
    private Handler mHandler = new Handler();
    /**
     * List order sets the timing: index i enters after i*50 ms and leaves in reverse order.
     */
    private List<View> mViews;

    public interface OnSelectCallback{
        void onCreateContact();
        void onLinkContact();
    }

    public CrmCustomerContactPopupWindow(Context context,final OnSelectCallback callback){
        mViews = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView  = inflater.inflate(R.layout.popup_add_customer_contact,null);
        View title = popupView.findViewById(R.id.tv_title);
        View createContact = popupView.findViewById(R.id.tv_create_contact);
        // Both action items route to performClick, which tells them apart by view id.
        createContact.setOnClickListener(new SafeClickListener(){

            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        View linkContact = popupView.findViewById(R.id.tv_link_contact);
        linkContact.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                performClick(v,callback);
            }
        });
        // Title first, so it enters first and leaves last.
        mViews.add(title);
        mViews.add(createContact);
        mViews.add(linkContact);

        popupView.findViewById(R.id.tv_close).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                closeAnimation();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable window with a background drawable is what lets PopupWindow react to the back
        // key and outside touches.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Runs after super so the views are already attached when their animations start.
        showAnimation();
    }

    //显示动画
    private void showAnimation(){
        int size = mViews.size();
        for(int i=0;i< size;i++){
            final View v = mViews.get(i);
            // Hidden at once so no item shows at its rest position before its delayed start.
            v.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.VISIBLE);
                    // The title fades in over 400 ms; the action items slide up from 1000 px below
                    // with an overshoot.
                    if(v.getId() == R.id.tv_title){
                        ObjectAnimator translateY = ObjectAnimator.ofFloat(v,"alpha",0,1);
                        translateY.setDuration(400);
                        translateY.start();
                    }else{
                        ObjectAnimator translateY = ObjectAnimator.ofFloat(v,"translationY",1000,0);
                        translateY.setDuration(400);
                        translateY.setInterpolator(new OvershootInterpolator());
                        translateY.start();
                    }
                }
            },i*50);

        }
    }

    //关闭动画
    private void closeAnimation(){
        int size = mViews.size();
        for(int i=0;i< size;i++){
            final View v = mViews.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // reset leaves views INVISIBLE, so they are made visible before animating out.
                    v.setVisibility(View.VISIBLE);
                    if(v.getId() == R.id.tv_title){
                        ObjectAnimator translateY = ObjectAnimator.ofFloat(v,"alpha",1,0);
                        translateY.setDuration(100);
                        translateY.start();
                    }else{
                        ObjectAnimator translateY = ObjectAnimator.ofFloat(v,"translationY",0,1600);
                        translateY.setDuration(100);
                        translateY.setInterpolator(new OvershootInterpolator());
                        translateY.start();
                    }
                }
            },(size - i-1)*30);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mViews.size() * 30 + 200);
    }

    /**
     * The other views, including the title, shrink to half size and fade out. The tapped view
     * doubles in size while fading. Both animations take 100 ms.
     */
    private void performClick(View v,final OnSelectCallback listener){
        for(View view : mViews){
            if(view != v){
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view,"scaleX",1.0f,0.5f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view,"scaleY",1.0f,0.5f);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(view,"alpha",1.0f,0.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alpha).with(scaleX).with(scaleY);
                animatorSet.setDuration(100);
                animatorSet.start();
            }
        }
        final View item = v;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(item,"scaleX",1.0f,2.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(item,"scaleY",1.0f,2.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(item,"alpha",1.0f,0.0f);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alpha).with(scaleX).with(scaleY);
        animatorSet.setDuration(100);
        animatorSet.start();
        // Added after start but still notified, since the animation ends on a later frame.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With a null callback nothing is called and reset is skipped, leaving the views
                // scaled and transparent.
                if(listener!=null){
                    // Only the two action items carry click listeners; any other id does nothing
                    // but still reaches reset.
                    switch (item.getId()){
                        case R.id.tv_create_contact:
                            listener.onCreateContact();
                            break;
                        case R.id.tv_link_contact:
                            listener.onLinkContact();
                            break;
                        default:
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
     * Animates scale and alpha back to 1 while hiding each view at once, so the items reappear
     * only through the next showAnimation.
     */
    private void reset(){
        for(View view : mViews){
            view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
            view.setVisibility(View.INVISIBLE);
        }
    }
}
