/*
 * Debug screen that switches the server environment. The two preset buttons save env index 0 or 1,
 * and the go button applies the typed API and MQTT addresses and saves index 3. Each action first
 * runs resetEnvAndDatabase, which saves -1 and deletes the local database files, then reloads the
 * environment and finishes. The fields open filled with the current base URL and MQTT URI.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.io.File;

public class DebugChangeEnvActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.releasebtn)
    Button releaseBtn;
    @BindView(R.id.testbtn)
    Button testBtn;

    @BindView(R.id.api_server_port)
    EditText mApiServerPortEdt;
    @BindView(R.id.mqtt_ip)
    EditText mMqttIpEdt;
    @BindView(R.id.gobtn)
    Button goBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_changeenv_layout);

        ButterKnife.bind(this);
        releaseBtn.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        mApiServerPortEdt.setText(ServerEnv.baseUrl);

        mMqttIpEdt.setText(Account.getInstance().getMqttUri());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.releasebtn) {
            resetEnvAndDatabase();
            // Saved after the reset, so it replaces the -1 that resetEnvAndDatabase stored; the
            // reverse order would leave -1.
            ServerEnv.saveEnvIndex(0);
            ServerEnv.reloadEnv();
            finish();
        } else if (id == R.id.testbtn) {
            resetEnvAndDatabase();
            ServerEnv.saveEnvIndex(1);
            ServerEnv.reloadEnv();
            finish();
        } else if (id == R.id.gobtn) {
            // getText on an EditText is normally non-null, so the trimmed API address is also
            // checked to keep blank input from being applied as an empty address. The MQTT address
            // may stay empty: before the first login there is none, and the login brings it.
            if (mApiServerPortEdt.getText() != null && mMqttIpEdt.getText() != null
                    && mApiServerPortEdt.getText().toString().trim().length() > 0) {
                // Both addresses are read and trimmed before the reset, then applied as one
                // AppSetting ahead of saveEnvIndex(3) and reloadEnv.
                final String sslHttpApi = mApiServerPortEdt.getText().toString().trim();
                final String sslMqttUri = mMqttIpEdt.getText().toString().trim();
                resetEnvAndDatabase();
                AppSetting setting = new AppSetting();
                setting.sslHttpApi = sslHttpApi;
                setting.sslMqttUri = sslMqttUri;
                ServerEnv.applySetting(setting);
                ServerEnv.saveEnvIndex(3);
                ServerEnv.reloadEnv();
                finish();
            } else {
                AppHelper.showToast("请输入地址");
            }
        }
    }

    // 重置环境并删除本地数据库文件
    private void resetEnvAndDatabase() {
        ServerEnv.saveEnvIndex(-1);
        // Only the parent folder of the database path for the name "test" is used, as the
        // directory holding the app's databases.
        File dbFolder = this.getDatabasePath("test").getParentFile();
        // Returns early when the folder is missing or empty.
        if (!dbFolder.exists() || dbFolder.listFiles().length == 0) {
            return;
        }
        try {
            File sk = dbFolder;
            if (sk.isDirectory()) {
                File[] files = sk.listFiles();
                for (File file : files) {
                    if (file != null && file.isFile()) {
                        String fileName = file.getAbsolutePath();
                        // Matches any file whose path contains weibangong.db, including names that
                        // go on after it such as "weibangong.db-journal"; the result of delete is
                        // not checked.
                        if (fileName.contains("weibangong.db")) {
                            file.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
