/*
 * Binds the five setting switches of IntelligentAssistantSettingActivity by id, each checked to be
 * a SwitchCompat, and clears those fields on unbind. The stored activity marks whether the binding
 * is live: unbind clears it first and throws if it is already null, so a second unbind fails
 * loudly. This class writes the activity's fields directly by name, so the field names must stay
 * in step with it.
 */
package com.pelvara.app.oa.crm.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class IntelligentAssistantSettingActivity_ViewBinding implements Unbinder {

    private IntelligentAssistantSettingActivity activity;

    @UiThread
    public IntelligentAssistantSettingActivity_ViewBinding(IntelligentAssistantSettingActivity activity, View view){
        this.activity = activity;
        // A missing id or a view of another type throws here, and the message names the field.
        activity.mSwitchAll = Utils.findRequiredViewAsType(view, R.id.switch_all, "field 'mSwitchAll'", SwitchCompat.class);
        activity.mSwitchNearbyCustomer = Utils.findRequiredViewAsType(view, R.id.switch_nearby_customer, "field 'mSwitchNearbyCustomer'", SwitchCompat.class);
        activity.mSwitchClue = Utils.findRequiredViewAsType(view, R.id.switch_clue, "field 'mSwitchClue'", SwitchCompat.class);
        activity.mSwitchWeather = Utils.findRequiredViewAsType(view, R.id.switch_weather, "field 'mSwitchWeather'", SwitchCompat.class);
        activity.mSwitchSuccessExp = Utils.findRequiredViewAsType(view, R.id.switch_success_exp, "field 'mSwitchSuccessExp'", SwitchCompat.class);

    }

    @CallSuper
    @Override
    public void unbind(){
        IntelligentAssistantSettingActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        activity.mSwitchAll = null;
        activity.mSwitchNearbyCustomer = null;
        activity.mSwitchClue = null;
        activity.mSwitchWeather = null;
        activity.mSwitchSuccessExp = null;

    }

}
