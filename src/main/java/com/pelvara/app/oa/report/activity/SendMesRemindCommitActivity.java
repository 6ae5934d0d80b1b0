/*
 * Sends one reminder message to people who have not submitted a report. The screen shows editable
 * text prefilled with the report date, collects target user ids, and posts the text and all ids in
 * a single batch request from the menu's commit item. The ids come either from a single
 * "target_id" intent extra or, when that extra is missing or empty, from a server query for
 * uncommitted users started in onCreate. targetIds is the state shared by the loading path and
 * submitRemind, which sends whatever the list holds when the item is tapped.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMesRemindCommitActivity extends RootActivity {

    /**
     * Recipients of the reminder; filled either in onCreate or by the uncommitted-users response,
     * then read by submitRemind.
     */
    private ArrayList<String> targetIds = new ArrayList<>();
    private EditText remindText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmes_to_remind_commit);
        String reportdate = getIntent().getStringExtra("reportdate");

        remindText = (EditText) findViewById(R.id.tv_remind_text);
        if (remindText != null) {
            // The "reportdate" extra is substituted into the R.string.remind_text format, and
            // Locale.CHINA fixes number formatting regardless of the device locale.
            remindText.setText(String.format(Locale.CHINA, getString(R.string.remind_text), reportdate));
        }

        initActionBar();

        String targetId = getIntent().getStringExtra("target_id");
        ActionBar supportActionBar = getSupportActionBar();
        // An empty or missing target_id means every uncommitted user is reminded, so their ids are
        // fetched from the server; otherwise only that one id is used.
        if (TextUtils.isEmpty(targetId)) {
            if (supportActionBar != null)
                supportActionBar.setTitle("发企信给所有未提交的人");
            loadUncommittedUsers();
        } else {
            if (supportActionBar != null)
                supportActionBar.setTitle("发企信给未提交的人");
            targetIds.add(targetId);
        }
    }

    private void loadUncommittedUsers() {
        showLoading();

        HashMap<String, String> params = new HashMap<>(5);
        // The query uses report type 1 and date 0 when the intent lacks the "type" or "date"
        // extras, and both values are sent as strings.
        params.put("type", String.valueOf(getIntent().getIntExtra("type", 1)));
        params.put("reportDate", String.valueOf(getIntent().getLongExtra("date", 0)));
        params.put("commit", "0"); // 只获取未提交情况

        PelvaraRestClient.getWithCallbacks(this, "reports/statistics/users", params,
                new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String url, JSONObject jsonObj) {
                // The JSON is re-parsed into ReportManagerModel. A response without
                // uncommittedUsersInfo adds nothing to targetIds, but the loading indicator still
                // closes.
                ReportManagerModel model = JsonUtils.fromJson(jsonObj.toString(), ReportManagerModel.class);

                if (model.uncommittedUsersInfo != null) {
                    for (UserMeta data : model.uncommittedUsersInfo) {
                        targetIds.add(data.id);
                    }
                }
                dismissLoading();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String uri, String message) {
                // A failure only shows the server message; targetIds keeps whatever it held and
                // the screen stays open.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        MenuItem submitItem = menu.findItem(R.id.menu_item_report_text_commit);
        submitItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_report_text_commit:
                submitRemind();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void submitRemind() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The body has the shape {"messageContent": trimmed text, "targetIds": [id, ...]}. A
            // JSONException is only logged, and the request is still sent with the fields put
            // before it.
            jsonObject.put("messageContent", remindText.getText().toString().trim());
            JSONArray ids = new JSONArray();
            for (String id : targetIds) {
                ids.put(id);
            }

            jsonObject.put("targetIds", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(this, "assistant/remind/batch", null, jsonObject.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(SendMesRemindCommitActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(SendMesRemindCommitActivity.this, "提醒成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the caller the reminder went out. The screen closes only on
                // success, so after an error the text stays for another try.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
