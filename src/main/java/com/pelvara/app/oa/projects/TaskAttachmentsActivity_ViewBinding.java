/*
 * Wires the activity's tvImgs, tvFiles and container fields to views found by id under the source
 * view, and unbind clears them again; a second unbind throws because the stored target is already
 * null.
 */
package com.pelvara.app.oa.projects;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class TaskAttachmentsActivity_ViewBinding implements Unbinder {
    private TaskAttachmentsActivity target;

    @UiThread
    public TaskAttachmentsActivity_ViewBinding(TaskAttachmentsActivity target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field name in its message when the id is absent or the
        // view is not of the given class.
        target.tvImgs = Utils.findRequiredViewAsType(source, R.id.tv_imgs, "field 'tvImgs'", TextView.class);
        target.tvFiles = Utils.findRequiredViewAsType(source, R.id.tv_files, "field 'tvFiles'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TaskAttachmentsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvImgs = null;
        target.tvFiles = null;
        target.container = null;
    }
}
