/*
 * Shows the two ways files can open by default, online preview or WPS, and stores the user's
 * choice through PreviewSettings. onCreate binds the views before showDefaultPreviewMode reads the
 * stored mode, so the check marks show the saved setting on entry. checkOnline and checkWps then
 * update both rows together and save the new mode.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.preview.PreviewSettings;
import com.pelvara.design.app.BaseActivity;

public class FileOpenDefaultSettingsActivity extends BaseActivity {

    @BindView(R.id.tv_online_first)
    TextView mTVOnline;
    @BindView(R.id.tv_wps_first)
    TextView mTVWps;

    public static void run(Context context) {
        Intent intent = new Intent(context, FileOpenDefaultSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_open_default_settings);
        ButterKnife.bind(this);

        initToolbar2();
        setTitle(R.string.file_default_open);

        showDefaultPreviewMode();
    }

    private void showDefaultPreviewMode() {
        // 0 and 1 both show online preview as the default, 2 shows WPS
        switch (PreviewSettings.getDefaultPreviewMode()) {
            // A mode outside 0–2 matches no case and leaves both rows as the layout draws them.
            case 0:
                setCheckedDrawable(mTVOnline, true);
                setCheckedDrawable(mTVWps, false);
                break;
            case 1:
                setCheckedDrawable(mTVOnline, true);
                setCheckedDrawable(mTVWps, false);
                break;
            case 2:
                setCheckedDrawable(mTVOnline, false);
                setCheckedDrawable(mTVWps, true);
                break;
        }
    }

    private void setCheckedDrawable(TextView tv, boolean needCheck) {
        if (tv != null) {
            Drawable check;
            if (needCheck) {
                check = getResources().getDrawable(R.drawable.ic_check_blue);
            } else {
                // An unchecked row gets a transparent drawable rather than having its left
                // drawable cleared.
                check = getResources().getDrawable(R.drawable.ic_transparent);
            }
            if (check != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first or the icon has zero size; the minimum size is used for them.
                check.setBounds(0, 0, check.getMinimumWidth(), check.getMinimumHeight());
                tv.setCompoundDrawables(check, null, null, null);
            }
        }
    }

    public void checkOnline(View view) {
        setCheckedDrawable(mTVOnline, true);
        setCheckedDrawable(mTVWps, false);

        // Choosing online always stores 1, never 0, although both values read back as online.
        PreviewSettings.setDefaultPreviewMode(1);
    }

    public void checkWps(View view) {
        setCheckedDrawable(mTVOnline, false);
        setCheckedDrawable(mTVWps, true);

        // 2 is the only value that marks the WPS row.
        PreviewSettings.setDefaultPreviewMode(2);
    }
}
