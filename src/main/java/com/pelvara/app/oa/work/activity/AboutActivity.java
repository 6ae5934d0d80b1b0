package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.Calendar;

/**
 * Desction:关于
 */
@DeepLink("qywzk://setting/about")
public class AboutActivity extends BaseActivity {

    /**
     * Counts icon taps. Taps one to eight raise it from 0 to 8, the ninth sees 8 > 7, shows the
     * toast and resets it to 0.
     */
    private int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_about);
        initToolbar2();
        setTitle("关于");

        ((TextView) findViewById(R.id.version)).setText(getVersion());
        findViewById(R.id.about_icon_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tapCount > 7) {
                    Toast.makeText(AboutActivity.this, "183\n2017-08-24 19:53:06", Toast.LENGTH_LONG).show();
                    tapCount = 0;
                } else {
                    tapCount += 1;
                }
            }
        });

        findViewById(R.id.cell_phone1).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                StatisticFacade.trackCustomEvent("");
                // Hands the fixed number to the dialer helper. Nothing is read from settings or
                // the account.
                AndroidUtils.callPhone(AboutActivity.this, "4001234567");    // 电话
            }
        });

        TextView textView = (TextView) findViewById(R.id.copyright);
        assert textView != null;
        textView.setText(getCopyright());
    }

    public String getVersion() {
        // Built from a fixed literal, giving "V1.0.1" regardless of the installed package version.
        return String.format("V%s", "1.0.1");
    }

    public String getCopyright() {
        return getString(R.string.copyright, Integer.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }
}
