/*
 * Collects feedback text plus a module chosen from a list fetched from the server. onCreate builds
 * the form and requests feedback/types, whose names fill typeNames. The picker receives that array
 * and returns an index that onActivityResult stores in selectedType and shows in the label. Submit
 * checks that a module was picked and the text is non-empty, then posts content, type and module
 * as JSON. The text is copied to a static field on submit and restored on the next open until the
 * server answers, success or error, and clears it.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.FeedBackDate;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.statistic.StatisticFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    // 保存编辑框文字
    public static String textValue;
    private EditText contentInput;
    private TextView typeLabel;
    /**
     * Module names from feedback/types, null until that request succeeds.
     */
    private String[] typeNames;
    /**
     * Index into typeNames, where -1 means nothing chosen yet.
     */
    private int selectedType = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setTitle("提交");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // Saved before validation, so text rejected by the check below is still restored when
            // the screen is opened again.
            textValue = contentInput.getText().toString();
            profiledExec(textValue);
            StatisticFacade.trackCustomEvent("");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text);
        initToolbar2();
        setTitle("意见反馈");
        contentInput = (EditText) findViewById(R.id.edit_textview);// 输入框
        // Restores text from an earlier submit the server has not yet answered. The next line puts
        // the cursor at its end.
        contentInput.setText(textValue);// 保存输入框文字
        contentInput.setSelection(contentInput.getText().length());
        // The button and the label share onClick, so both open the picker.
        findViewById(R.id.textView_feedback_btn).setOnClickListener(this);
        typeLabel = (TextView) findViewById(R.id.textView_feedback_choose);
        typeLabel.setOnClickListener(this);

        contentInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 输入框为空时，返回键关闭页面
                if (contentInput.getText().length() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
                    FeedBackActivity.this.finish();
                    // Consuming the key stops the default back handling from also running.
                    return true;
                }
                return false;
            }
        });
        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. The restore in onCreate happens before this watcher is
                // added, so it fires no event.
                StatisticFacade.trackCustomEvent("");
            }
        });
        loadFeedbackTypes();
    }

    private void loadFeedbackTypes() {
        PelvaraRestClient.getWithResponseCallback(this, "feedback/types",
                null, new ResponseCallback<WbgResponse<FeedBackDate>>() {
                    @Override
                    public void onError(String error, String msg) {
                        Toast.makeText(FeedBackActivity.this,
                                "获取模块类型失败,请检查网络后重试", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<FeedBackDate> response) {
                        // Copied into a String[] because the names travel to the picker as an
                        // Intent array extra.
                        FeedBackDate dates = response.data;
                        typeNames = new String[dates.types.size()];
                        for (int i = 0; i < dates.types.size(); i++) {
                            typeNames[i] = dates.types.get(i);
                        }
                    }
                });
    }

    /**
     * 提交意见反馈
     *
     * @param text 内容
     */
    public void profiledExec(String text) {
        // The label only leaves this placeholder after onActivityResult sets it from typeNames, so
        // passing the check means a module was chosen.
        if (typeLabel.getText().toString().equals("请选择模块")
                || text.isEmpty()) {
            Toast.makeText(this, "请选择模块并填写反馈意见后提交", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("content", text);
            object.put("type", "1");
            // selectedType is valid whenever the label check passed, since onActivityResult always
            // sets both together.
            object.put("module", typeNames[selectedType]);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out with whatever fields
            // were added.
            Logger.printStackIfErrorEnabled(e);
        }
        PelvaraRestClient.postWithResponseCallback(this, "feedback", null, object.toString(),
                new ResponseCallback<WbgResponse<Void>>() {

                    @Override
                    public void onError(String error, String msg) {
                        Toast.makeText(FeedBackActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // The saved text is cleared on error too, so the next open starts empty
                        // even though nothing was sent.
                        textValue = "";
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        Toast.makeText(FeedBackActivity.this, R.string.feedback_info, Toast.LENGTH_SHORT).show();
                        textValue = "";
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Sends the names and the current index. The picker answers with result code 7001 and a
        // chooseResult extra when a row is tapped.
        Intent intent = new Intent(this, FeedBackChooseActivity.class);
        intent.putExtra("list", typeNames);
        intent.putExtra("selectitem", selectedType);
        startActivityForResult(intent, 7001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes are 7001 only when the picker returned a choice. Any other return goes to the
        // branch below.
        if (requestCode == 7001 && resultCode == 7001) {
            selectedType = data.getExtras().getInt("chooseResult");
            typeLabel.setText(typeNames[selectedType]);
            typeLabel.setTextColor(Color.parseColor("#000000"));
        } else {
            // 模块类型尚未加载时不做处理
            if (null != typeNames && typeNames.length > 0) {
                // Leaving the picker without a choice defaults to the first module: -1 becomes 0
                // and the label shows typeNames[0].
                if (selectedType == -1) selectedType = 0;
                typeLabel.setText(typeNames[selectedType]);
                typeLabel.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

}
