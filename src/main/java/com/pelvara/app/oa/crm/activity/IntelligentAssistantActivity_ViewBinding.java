/*
 * Binds the intelligent assistant screen's views into IntelligentAssistantActivity's fields and
 * clears them again, in the form ButterKnife's Unbinder expects. The constructor looks up each
 * view by id inside the given root view and writes it straight into the activity's fields. unbind
 * drops those references and works only once per binding.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class IntelligentAssistantActivity_ViewBinding implements Unbinder {

    private IntelligentAssistantActivity activity;

    @UiThread
    public IntelligentAssistantActivity_ViewBinding(IntelligentAssistantActivity activity, View view){
        this.activity = activity;
        // Each findRequired call throws when the id is absent or the view has another type, and
        // the quoted field name appears in that failure message.
        activity.scrollView = Utils.findRequiredViewAsType(view, R.id.view_scroll_parent, "field 'scrollView'", ScrollView.class);
        activity.ivLogo = Utils.findRequiredViewAsType(view, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        activity.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        activity.layoutParent = Utils.findRequiredViewAsType(view, R.id.layout_card_parent, "field 'layoutParent'", LinearLayout.class);
        // btnSetting is looked up without a type check and kept as a plain View.
        activity.btnSetting = Utils.findRequiredView(view, R.id.btn_setting, "field 'btnSetting'");

        // The stubs are bound as ViewStub objects, so the activity has to inflate them itself.
        activity.viewStub1 =  Utils.findRequiredViewAsType(view, R.id.view_stub1, "field 'viewStub1'", ViewStub.class);
        activity.viewStub2 =  Utils.findRequiredViewAsType(view, R.id.view_stub2, "field 'viewStub2'", ViewStub.class);
        activity.viewStub3 =  Utils.findRequiredViewAsType(view, R.id.view_stub3, "field 'viewStub3'", ViewStub.class);
    }

    @CallSuper
    @Override
    public void unbind(){
        // The stored activity doubles as the bound flag: null means unbind already ran, so a
        // second call throws rather than passing silently.
        IntelligentAssistantActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so the binding stops holding the activity.
        this.activity = null;
        activity.scrollView = null;

        activity.ivLogo = null;
        activity.tvTitle = null;
        activity.layoutParent = null;
        activity.btnSetting = null;
        activity.viewStub1 = null;
        activity.viewStub2 = null;
        activity.viewStub3 = null;

    }

}
