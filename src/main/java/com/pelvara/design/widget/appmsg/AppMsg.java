package com.pelvara.design.widget.appmsg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * A message that slides into a container of the screen (at its top, by default the content
 * view) and goes away again after its duration, without covering the keyboard as a toast would.
 */
public class AppMsg {

    /**
     * How long the message stays, in milliseconds, and its background colour resource.
     */
    public static class Config {
        final int duration;
        final int backgroundColorRes;

        public Config(int duration, int backgroundColorRes) {
            this.duration = duration;
            this.backgroundColorRes = backgroundColorRes;
        }
    }

    private final Activity activity;
    private final View view;
    private final Config config;
    private int containerId = android.R.id.content;
    private int inAnimation;
    private int outAnimation;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private AppMsg(Activity activity, View view, Config config) {
        this.activity = activity;
        this.view = view;
        this.config = config;
    }

    /**
     * A message with the given text, drawn from layoutRes: its TextView with the id
     * android.R.id.message, or the layout itself if it is a TextView.
     */
    public static AppMsg make(Activity activity, String text, Config config, int layoutRes) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        TextView textView = view instanceof TextView ? (TextView) view
                : (TextView) view.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setText(text);
        }
        if (config.backgroundColorRes != 0) {
            view.setBackgroundColor(activity.getResources().getColor(config.backgroundColorRes));
        }
        return new AppMsg(activity, view, config);
    }

    public void setAnimation(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    /**
     * The view the message is shown in; it must be a ViewGroup.
     */
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public boolean isShowing() {
        return view.getParent() != null;
    }

    /**
     * Shows the message at the top of its container; a message already shown stays as it is.
     */
    public void show() {
        ViewGroup container = (ViewGroup) activity.findViewById(containerId);
        if (container == null || isShowing()) {
            return;
        }
        container.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (inAnimation != 0) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, inAnimation));
        }
        view.postDelayed(hide, config.duration);
    }

    private void hide() {
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        if (outAnimation == 0) {
            parent.removeView(view);
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(activity, outAnimation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
