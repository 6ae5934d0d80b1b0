/*
 * Shows the outcome of a verification as an icon and a status line, choosing success or failure
 * resources from a flag set through setSuccess. The flag is read only when the view is built, so
 * it must be set before the fragment creates its view; left unset it defaults to false and the
 * failure state is shown.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;

public class AuthenticationResultFragment extends Fragment {
  private TextView statusView;
  private ImageView iconView;
  private boolean success;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.layout_account_authentication_result_fragment, container, false);
    iconView = (ImageView) rootView.findViewById(R.id.verify_icon);
    statusView = (TextView) rootView.findViewById(R.id.verify_status);
    // Each branch sets the icon, text colour and message together, so all three always match the
    // same outcome.
    if (success) {
      iconView.setImageResource(R.drawable.ic_account_verify_success);
      statusView.setTextColor(getResources().getColor(R.color.color_289BF0));
      statusView.setText(R.string.verify_status_success);
    } else {
      iconView.setImageResource(R.drawable.ic_account_verify_fail);
      statusView.setTextColor(getResources().getColor(R.color.color_FF5455));
      statusView.setText(R.string.verify_status_fail);
    }
    return rootView;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }
}
