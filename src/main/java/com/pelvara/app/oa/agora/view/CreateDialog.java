/*
 * Shows a full-screen dialog for choosing an audio or a video call over a blurred copy of the
 * current screen. onCreate binds the views, stretches the window, and captures and blurs the
 * activity's screen as the background. show slides the two option layouts up one after the other.
 * Each option passes a type number to AgoraCallManager.startAudioCall and then dismisses the
 * dialog. The context passed in must be a BaseActivity.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import jp.wasabeef.blurry.Blurry;

public class CreateDialog extends Dialog {

    @BindView(R.id.layout_create_audio)
    LinearLayout layout_createAudio;

    @BindView(R.id.layout_create_video)
    LinearLayout layout_createVideo;

    @BindView(R.id.background)
    ImageView background;

    public CreateDialog(@NonNull Context context) {
        super(context, R.style.Theme_Agora_Dialog);
        // The cast throws ClassCastException for any other context; the activity is needed later
        // for the screen capture, the blur and the call manager.
        activity = ((BaseActivity) context);
    }

    private BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_create_dialog_fragment);
        // Binding must come after setContentView, because the views it looks up exist only once
        // the layout has been inflated.
        ButterKnife.bind(this);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT in both directions makes the dialog cover the whole window, so the captured
        // screen fills the background.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // The capture can return null; in that case the background keeps whatever the layout gives
        // it.
        Bitmap bitmap = AndroidUtils.captureScreenWithoutStatusBar(activity);
        if (bitmap != null) {
            // The sharp bitmap is shown at once so the screen is not blank while Blurry renders
            // asynchronously; the blurred version then fades in over 300 ms.
            background.setImageBitmap(bitmap);
            Blurry.with(activity).async().animate(300).radius(25).sampling(8).from(bitmap).into(background);
        }
    }

    @Override
    public void show() {
        // super.show must run first, because the first show triggers onCreate, which binds the
        // layout fields that slideIn uses.
        super.show();
        // Audio starts after 200 ms and video after 300 ms; each animation lasts 300 ms, so the
        // two overlap and the video option lands 100 ms later.
        slideIn(layout_createAudio, 200);
        slideIn(layout_createVideo, 300);
    }

    private void slideIn(final View view, long delay) {
        // Kept invisible during the start delay; otherwise the view would show at its resting
        // place and then jump down 500 px when the animation began.
        view.setVisibility(View.INVISIBLE);

        //使用插值器实现回弹的效果
        final ValueAnimator traY = ObjectAnimator.ofFloat(500f, 0f);
        // The value is applied by the update listener below, not by a property on the target.
        traY.setTarget(view);
        traY.setInterpolator(new OvershootInterpolator());
        traY.setDuration(300);

        traY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 500 to 0 px and overshoots slightly past 0 before settling.
                // Alpha follows the animated fraction, for example 0.5 halfway through.
                float y = (float) animation.getAnimatedValue();
                view.setTranslationY(y);
                view.setAlpha(animation.getAnimatedFraction());
            }
        });

        traY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view becomes visible only when the delay is over and the first frame begins.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        traY.setStartDelay(delay);
        traY.start();
    }

    @OnClick(R.id.layout_create_audio)
    public void createAudio(View view) {
        // Passes type 0; the dialog is dismissed only after the call has been started.
        AgoraCallManager.getInstance().startAudioCall(activity, 0);
        this.dismiss();
    }

    @OnClick(R.id.layout_create_video)
    public void createVideo(View view) {
        // Calls the same method as the audio option, with type 2.
        AgoraCallManager.getInstance().startAudioCall(activity, 2);
        this.dismiss();
    }

    @OnClick(R.id.tv_close)
    public void onTvCloseClicked(View view) {
        this.dismiss();
    }
}
