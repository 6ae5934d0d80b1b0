/*
 * Connects an AudioChannelLogAdapter.ViewHolder to the single text view of its log row, and
 * detaches it later. The constructor fails if the row has no TextView with that id. unbind clears
 * the field and throws if called a second time.
 */
package com.pelvara.app.oa.agora.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class AudioChannelLogAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioChannelLogAdapter.ViewHolder target;

  @UiThread
  public AudioChannelLogAdapter$ViewHolder_ViewBinding(AudioChannelLogAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioChannelLogAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
  }
}
