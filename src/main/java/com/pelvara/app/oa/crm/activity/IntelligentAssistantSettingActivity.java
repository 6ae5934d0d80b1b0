/*
 * Shows and edits the intelligent assistant recommendation switches: one master switch and four
 * sub-switches. onCreate binds the views, attaches one shared listener to all five switches, then
 * fetches the stored values through IntelligentAssistantHelper and applies them. The
 * ignoreSwitchChanges flag is shared by every path that touches the switches. It starts true, so
 * nothing is saved while the switches are set from code, and it turns false only after the fetched
 * values are applied. After that, each user toggle sends one update for that switch's key. A
 * failed update restores the old state with the flag raised again.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.util.IntelligentAssistantHelper;

import java.util.HashMap;

public class IntelligentAssistantSettingActivity extends RootActivity {

    @BindView(R.id.switch_all)
    SwitchCompat mSwitchAll;

    @BindView(R.id.switch_nearby_customer)
    SwitchCompat mSwitchNearbyCustomer;

    @BindView(R.id.switch_clue)
    SwitchCompat mSwitchClue;

    @BindView(R.id.switch_weather)
    SwitchCompat mSwitchWeather;

    @BindView(R.id.switch_success_exp)
    SwitchCompat mSwitchSuccessExp;

    // Set while switches are changed from code, so that no save request is sent
    private boolean ignoreSwitchChanges = true;

    /**
     * One listener serves all five switches and tells them apart by identity. It does nothing
     * while the flag is set, which covers the time before the fetched values are applied.
     */
    private  CompoundButton.OnCheckedChangeListener switchChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (ignoreSwitchChanges) return;
            // Turning the master switch off disables the four sub-switches but leaves their
            // checked state alone. Only the master's own key is saved; the sub-switch values are
            // not sent again.
            if (buttonView == mSwitchAll) {
                mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
                mSwitchClue.setEnabled(mSwitchAll.isChecked());
                mSwitchWeather.setEnabled(mSwitchAll.isChecked());
                mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
                // isChecked is the new state and is saved as is; if the save fails, the switch is
                // set back to !isChecked.
                saveSwitch(mSwitchAll, "isRecommend", isChecked);
            } else if (buttonView == mSwitchNearbyCustomer) {
                saveSwitch(mSwitchNearbyCustomer, "isRecommendCustomerLbs", isChecked);
            } else if (buttonView == mSwitchClue) {
                saveSwitch(mSwitchClue, "isRecommendLeads", isChecked);
            } else if (buttonView == mSwitchWeather) {
                saveSwitch(mSwitchWeather, "isRecommendWeather", isChecked);
            } else if (buttonView == mSwitchSuccessExp) {
                saveSwitch(mSwitchSuccessExp, "isRecommendCustomerSucexp", isChecked);
            }

        }
    };

    public static Intent buildIntent(Context context) {
        return new Intent(context, IntelligentAssistantSettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant_setting);
        ButterKnife.bind(this);
        initViews();
        loadSettings();
    }

    private void initViews() {
        setupToolbar();
        setTitle("智能助手");
        mSwitchAll.setOnCheckedChangeListener(switchChangeListener);
        mSwitchNearbyCustomer.setOnCheckedChangeListener(switchChangeListener);
        mSwitchClue.setOnCheckedChangeListener(switchChangeListener);
        mSwitchWeather.setOnCheckedChangeListener(switchChangeListener);
        mSwitchSuccessExp.setOnCheckedChangeListener(switchChangeListener);
    }

    /**
     * The loading indicator stays up until the fetch answers either way. On error the switches
     * keep their layout defaults and the flag stays raised.
     */
    private void loadSettings() {
        showLoading();
        IntelligentAssistantHelper.fetchSettings(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                // The first callback value must be a key-to-int map; any other type throws
                // ClassCastException here.
                HashMap<String, Integer> param = (HashMap<String, Integer>) objects[0];
                applySettings(param);
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(IntelligentAssistantSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void applySettings(HashMap<String, Integer> param) {
        // Raised so that the setChecked calls below do not send saves for values that came from
        // the server.
        ignoreSwitchChanges = true;
        // A key counts as on only when it is present and equals 1. For {isRecommend=1,
        // isRecommendLeads=0}, the master switch is checked, the clue switch is unchecked, and
        // every switch whose key is missing is unchecked too.
        mSwitchAll.setChecked(param.containsKey("isRecommend") && param.get("isRecommend").intValue() == 1);
        mSwitchNearbyCustomer.setChecked(param.containsKey("isRecommendCustomerLbs") && param.get("isRecommendCustomerLbs").intValue() == 1);
        mSwitchClue.setChecked(param.containsKey("isRecommendLeads") && param.get("isRecommendLeads").intValue() == 1);
        mSwitchWeather.setChecked(param.containsKey("isRecommendWeather") && param.get("isRecommendWeather").intValue() == 1);
        mSwitchSuccessExp.setChecked(param.containsKey("isRecommendCustomerSucexp") && param.get("isRecommendCustomerSucexp").intValue() == 1);
        // The sub-switches take their enabled state from the master, the same rule the listener
        // applies on a user toggle.
        mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
        mSwitchClue.setEnabled(mSwitchAll.isChecked());
        mSwitchWeather.setEnabled(mSwitchAll.isChecked());
        mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
        ignoreSwitchChanges = false;
    }

    /**
     * The switch already shows the new state before the request is sent, so only the failure path
     * changes the UI.
     */
    private void saveSwitch(final SwitchCompat switchView, String key, final boolean enable) {
        showLoading();
        IntelligentAssistantHelper.updateSwitch(this, key, enable, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
            }

            @Override
            public void onError(String msg) {
                dismissLoading();
                Toast.makeText(IntelligentAssistantSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Raising the flag first means the revert below is not sent as an update of its
                // own. For the master switch, the sub-switches' enabled state is worked out again
                // from the restored value.
                ignoreSwitchChanges = true;
                switchView.setChecked(!enable);
                if (switchView == mSwitchAll) {
                    mSwitchNearbyCustomer.setEnabled(mSwitchAll.isChecked());
                    mSwitchClue.setEnabled(mSwitchAll.isChecked());
                    mSwitchWeather.setEnabled(mSwitchAll.isChecked());
                    mSwitchSuccessExp.setEnabled(mSwitchAll.isChecked());
                }
                ignoreSwitchChanges = false;
            }
        });
    }

}
