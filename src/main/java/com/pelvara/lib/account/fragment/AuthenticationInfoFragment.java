/*
 * Shows an authentication summary: two labels and three extra-info lines filled from a Bundle
 * handed in beforehand, plus a verify button that reports the verify step to the host's
 * IStepAction. Both the bundle and the step action come through plain setters, so both must be set
 * before the view is created and before the button is tapped.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.IStepAction;

public class AuthenticationInfoFragment extends Fragment {
  private View rootView;
  private Button verifyButton;
  private Bundle argsBundle;
  private TextView label1View, label2View, extraInfo1View, extraInfo2View, extraInfo3View;
  private IStepAction stepAction;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.layout_account_authentication_info_fragment, container, false);
    verifyButton = (Button) rootView.findViewById(R.id.verify_btn);
    label1View = (TextView) rootView.findViewById(R.id.label_1);
    label2View = (TextView) rootView.findViewById(R.id.label_2);
    extraInfo1View = (TextView) rootView.findViewById(R.id.extra_info_1);
    extraInfo2View = (TextView) rootView.findViewById(R.id.extra_info_2);
    extraInfo3View = (TextView) rootView.findViewById(R.id.extra_info_3);
    // The bundle is read only here, when the view is built, so a bundle set afterwards never
    // reaches the current views. With no bundle, the text views keep their layout defaults.
    if (argsBundle != null) {
      label1View.setText(argsBundle.getString("_bundle_label_1"));
      label2View.setText(argsBundle.getString("_bundle_label_2"));
      extraInfo1View.setText(argsBundle.getString("_bundle_extra_info_1"));
      extraInfo2View.setText(argsBundle.getString("_bundle_extra_info_2"));
      extraInfo3View.setText(argsBundle.getString("_bundle_extra_info_3"));
    }
    verifyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // No extra data is passed. stepAction must already be set through setStepAction, or this
        // click throws a NullPointerException.
        stepAction.onNext(IStepAction.STEP_VERIFY, null);
      }
    });
    return rootView;
  }

  public void setArgsBundle(Bundle bundle) {
    this.argsBundle = bundle;
  }

  public void setStepAction(IStepAction stepAction) {
    this.stepAction = stepAction;
  }
}
