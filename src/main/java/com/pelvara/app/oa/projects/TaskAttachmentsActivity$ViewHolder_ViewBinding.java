/*
 * Binds the four row views of a TaskAttachmentsActivity.ViewHolder. The constructor looks up each
 * id under the given row view and assigns it to the holder's matching field, and
 * Utils.findRequiredViewAsType fails if a view is missing or of the wrong class. unbind later
 * clears the same fields.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskAttachmentsActivity$ViewHolder_ViewBinding implements Unbinder {
    private TaskAttachmentsActivity.ViewHolder target;

    @UiThread
    public TaskAttachmentsActivity$ViewHolder_ViewBinding(TaskAttachmentsActivity.ViewHolder target, View source) {
        this.target = target;

        target.fileImage = Utils.findRequiredViewAsType(source, R.id.file_image, "field 'fileImage'", ImageView.class);
        target.fileName = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'fileName'", TextView.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.right_button, "field 'rightButton'", ImageView.class);
        target.fileTime = Utils.findRequiredViewAsType(source, R.id.file_time, "field 'fileTime'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TaskAttachmentsActivity.ViewHolder target = this.target;
        // The target is nulled before the fields are cleared, so a second unbind call finds null
        // and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fileImage = null;
        target.fileName = null;
        target.rightButton = null;
        target.fileTime = null;
    }
}
