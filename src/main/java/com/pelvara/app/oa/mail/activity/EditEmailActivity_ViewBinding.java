/*
 * Binds the views of EditEmailActivity's mail-compose layout and wires its buttons, following
 * ButterKnife's Unbinder pattern. The constructor looks up eight views by id and stores them
 * straight into the activity's fields. It then finds five clickable views, keeps each in a field
 * and gives each a DebouncingOnClickListener that forwards to activity.click. unbind reverses
 * this: it clears the activity's fields, detaches each listener and drops the held views. unbind
 * may run only once; a second call throws IllegalStateException because the activity reference is
 * already null.
 */
package com.pelvara.app.oa.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;

public class EditEmailActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, so it also serves as the already-unbound flag.
   */
  private EditEmailActivity activity;

  /**
   * The five button fields are kept only so that unbind can remove their listeners.
   */
  private View addBccButton;

  private View addCcButton;

  private View addToButton;

  private View ccBccButton;

  private View editOriginalButton;

  @UiThread
  public EditEmailActivity_ViewBinding(EditEmailActivity activity, View source) {
    this.activity = activity;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view has the wrong
    // type; the quoted string names the field in that error.
    activity.toView = Utils.findRequiredViewAsType(source, R.id.ll_mail_to, "field 'toView'", ContactAutoLayout.class);
    activity.ccView = Utils.findRequiredViewAsType(source, R.id.ll_mail_cc, "field 'ccView'", ContactAutoLayout.class);
    activity.bccView = Utils.findRequiredViewAsType(source, R.id.ll_mail_bcc, "field 'bccView'", ContactAutoLayout.class);
    activity.subjectView = Utils.findRequiredViewAsType(source, R.id.et_mail_subject, "field 'subjectView'", EditText.class);
    activity.addAttachView = Utils.findRequiredViewAsType(source, R.id.iv_add_attach, "field 'addAttachView'", ImageView.class);
    activity.contentView = Utils.findRequiredViewAsType(source, R.id.et_mail_content, "field 'contentView'", EditText.class);
    activity.originalView = Utils.findRequiredViewAsType(source, R.id.wv_email_original, "field 'originalView'", WebView.class);
    activity.attachLayout = Utils.findRequiredViewAsType(source, R.id.ll_attachments, "field 'attachLayout'", AttachLayout.class);
    // All five click targets share the activity's single click method, which tells them apart by
    // the view passed in; the debouncing listener drops clicks that arrive too close together.
    view = Utils.findRequiredView(source, R.id.iv_add_bcc, "method 'click'");
    addBccButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_cc, "method 'click'");
    addCcButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add_to, "method 'click'");
    addToButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cc_bcc, "method 'click'");
    ccBccButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.click(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_edit_original, "method 'click'");
    editOriginalButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.click(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditEmailActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call fails at the check above instead of
    // clearing again.
    this.activity = null;

    activity.toView = null;
    activity.ccView = null;
    activity.bccView = null;
    activity.subjectView = null;
    activity.addAttachView = null;
    activity.contentView = null;
    activity.originalView = null;
    activity.attachLayout = null;

    // Removing the listeners releases the anonymous classes, which hold a reference back to the
    // activity.
    addBccButton.setOnClickListener(null);
    addBccButton = null;
    addCcButton.setOnClickListener(null);
    addCcButton = null;
    addToButton.setOnClickListener(null);
    addToButton = null;
    ccBccButton.setOnClickListener(null);
    ccBccButton = null;
    editOriginalButton.setOnClickListener(null);
    editOriginalButton = null;
  }
}
