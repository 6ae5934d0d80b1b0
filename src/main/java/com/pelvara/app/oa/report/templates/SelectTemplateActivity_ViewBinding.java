/*
 * Connects SelectTemplateActivity's four view fields to views found by id in the given root, and
 * clears them again on unbind. The constructor must run before the activity touches those fields.
 * unbind may be called only once.
 */
package com.pelvara.app.oa.report.templates;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.emptyView.EmptyView;

public class SelectTemplateActivity_ViewBinding implements Unbinder {
	private SelectTemplateActivity target;
	
	@UiThread
	public SelectTemplateActivity_ViewBinding(SelectTemplateActivity selectTemplateActivity, View view) {
		this.target = selectTemplateActivity;
		
		// Each lookup fails with an exception naming the field if the id is missing from the
		// layout or the view has the wrong type.
		selectTemplateActivity.mEmptyView = Utils.findRequiredViewAsType(view, R.id.empty_view, "field 'mEmptyView'", EmptyView.class);
		selectTemplateActivity.mLayoutContent = Utils.findRequiredView(view, R.id.layout_content, "field 'mLayoutContent'");
		selectTemplateActivity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.template_list, "field 'mRecyclerView'", RecyclerView.class);
		selectTemplateActivity.closeBtn = Utils.findRequiredViewAsType(view, R.id.tv_close, "field 'closeBtn'", TextView.class);
	}
	
	@Override
	@CallSuper
	public void unbind() {
		SelectTemplateActivity selectTemplateActivity = this.target;
		// A null target means unbind already ran, so a second call throws instead of silently
		// passing.
		if(selectTemplateActivity == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.target = null;
			selectTemplateActivity.mEmptyView = null;
			selectTemplateActivity.mLayoutContent = null;
			selectTemplateActivity.mRecyclerView = null;
			selectTemplateActivity.closeBtn = null;
		}
	}
}
