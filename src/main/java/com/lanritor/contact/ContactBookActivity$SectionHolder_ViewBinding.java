/*
 * ButterKnife binding for SectionHolder: finds the row_title TextView and nulls it again on
 * unbind.
 */
package com.lanritor.contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ContactBookActivity$SectionHolder_ViewBinding implements Unbinder {
  private ContactBookActivity.SectionHolder target;

  @UiThread
  public ContactBookActivity$SectionHolder_ViewBinding(ContactBookActivity.SectionHolder target,
      View source) {
    this.target = target;

    target.rowTitle = Utils.findRequiredViewAsType(source, R.id.row_title, "field 'rowTitle'", TextView.class);
  }

  /**
   * Allowed once; a repeat call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ContactBookActivity.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowTitle = null;
  }
}
