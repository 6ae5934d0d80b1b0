/*
 * Connects CreateDialog's view fields and click handlers to the views under a root view, and
 * undoes that connection in unbind. The constructor looks up each required id, casts it where a
 * field needs it, stores it into the dialog, and attaches click listeners that forward to the
 * dialog's methods. The clickable views are also kept here so that unbind can detach their
 * listeners. unbind may succeed only once.
 */
package com.pelvara.app.oa.agora.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class CreateDialog_ViewBinding implements Unbinder {
  private CreateDialog target;

  private View createAudioView;
  private View createVideoView;
  private View closeView;

  @UiThread
  public CreateDialog_ViewBinding(CreateDialog target, View rootView) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the message names the field and method that
    // needed it, for the error text.
    view = Utils.findRequiredView(rootView, R.id.layout_create_audio, "field 'layout_createAudio' and method 'createAudio'");
    target.layout_createAudio = Utils.castView(view, R.id.layout_create_audio, "field 'layout_createAudio'", LinearLayout.class);
    createAudioView = view;
    // DebouncingOnClickListener filters rapid repeated taps, so one quick double tap does not
    // start two calls.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createAudio(clickedView);
      }
    });
    view = Utils.findRequiredView(rootView, R.id.layout_create_video, "field 'layout_createVideo' and method 'createVideo'");
    target.layout_createVideo = Utils.castView(view, R.id.layout_create_video, "field 'layout_createVideo'", LinearLayout.class);
    createVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createVideo(clickedView);
      }
    });
    // The background only needs a typed field and has no click handler, so no view reference is
    // kept for it.
    target.background = Utils.findRequiredViewAsType(rootView, R.id.background, "field 'background'", ImageView.class);
    // The close view has a click handler but no field, so it is looked up without a cast.
    view = Utils.findRequiredView(rootView, R.id.tv_close, "method 'onTvCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onTvCloseClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later unbind is caught by the check above.
    this.target = null;

    target.layout_createAudio = null;
    target.layout_createVideo = null;
    target.background = null;

    createAudioView.setOnClickListener(null);
    createAudioView = null;
    createVideoView.setOnClickListener(null);
    createVideoView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
