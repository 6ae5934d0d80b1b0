/*
 * Shows an image captcha during password reset and checks the typed code with the server before
 * opening the reset screen. The mobile number comes in as an intent extra and is used in both the
 * captcha download path and the verification request. onCreate routes three clickable views into
 * onClick. The next button posts the code, while the change-picture text and the image itself
 * fetch a new captcha through refreshPicCode. A failed verification shows the server's message,
 * reloads the captcha and clears the input.
 */
package com.pelvara.lib.account.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.ActivePic;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordPicAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "mobile" extra in onCreate and formatted into the captcha path, so it must be
     * set before loadCaptcha runs.
     */
    private String mobile;
    private EditText picEditText;
    private ImageView picImageView;
    private TextView errorTextView;
    /**
     * Last captcha image received; a successful load replaces it, and a reply without an image
     * leaves it as it was.
     */
    private Bitmap captchaBitmap = null;

    /**
     * Builds the launch intent; the "mobile" key must match the one read in onCreate.
     */
    public static Intent getIntent(Context context, String mobile) {
        Intent intent = new Intent(context, ResetPasswordPicAuthActivity.class);
        intent.putExtra("mobile", mobile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mobile");
        setContentView(R.layout.activity_reset_passward_pic_auth);
        initToolbar2();
        setTitle("忘记密码");
        findViewById(R.id.nextBtn).setOnClickListener(this);

        TextView changePic = (TextView) findViewById(R.id.change_pic);
        changePic.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        changePic.getPaint().setAntiAlias(true);//抗锯齿
        changePic.setTextColor(0xFF1B9CF1);
        changePic.setOnClickListener(this);

        picEditText = (EditText) findViewById(R.id.pic_edittext);
        picImageView = (ImageView) findViewById(R.id.pic_imgview);
        picImageView.setOnClickListener(this);

        errorTextView = (TextView) findViewById(R.id.error_textview);

        // Runs after mobile and picImageView are assigned, because loadCaptcha needs both.
        loadCaptcha();
    }

    private void loadCaptcha() {
        // A number such as "123" gives the path "verifycode/imgcode/123".
        String uri = String.format("verifycode/imgcode/%s", mobile);
        PelvaraRestClient.getWithResponseCallback(this, uri, null, new ResponseCallback<WbgResponse<ActivePic>>() {

            @Override
            public void onSuccess(WbgResponse<ActivePic> response) {
                // A reply with no data or no bitmap leaves the current image on screen.
                if (null != response.data) {
                    captchaBitmap = response.data.getBitmap();
                    if (captchaBitmap != null) {
                        picImageView.setImageBitmap(captchaBitmap);
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Toast.makeText(ResetPasswordPicAuthActivity.this, "图片获取失败，请重试！", Toast.LENGTH_LONG).show();
            }
        });

        // Shows whatever bitmap captchaBitmap already holds, so the view keeps an image even
        // before this request's reply sets a new one.
        if (captchaBitmap != null) {
            picImageView.setImageBitmap(captchaBitmap);
        }
    }

    private void verifyCaptcha() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // The typed code is sent as-is alongside the mobile number in the query parameters; the
        // request body is an empty JSON object.
        params.put("icode", picEditText.getText().toString());
        PelvaraRestClient.postWithCallbacks(ResetPasswordPicAuthActivity.this, "verifycode/verifyimgcode", params, new JSONObject().toString(), new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonValue(String url, Object jsonObject) {
                super.onJsonValue(url, jsonObject);
                Intent intent = new Intent(ResetPasswordPicAuthActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
                // The toast tells the user to request a new SMS code on the next screen.
                Toast.makeText(ResetPasswordPicAuthActivity.this, "请重新获取短信验证", Toast.LENGTH_LONG).show();
                // Finishing removes the captcha screen, so going back from the reset screen skips
                // it.
                finish();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int errorCode, String errorType, String errorMsg) {
                errorTextView.setText(errorMsg);
                errorTextView.setVisibility(View.VISIBLE);
                // Every failed attempt also loads a fresh image and clears the input, so the user
                // retypes against the new captcha.
                refreshPicCode();
            }
        });
    }


    /**
     * Fetches a new image and empties the input so a code for the old image is not resubmitted.
     */
    private void refreshPicCode() {
        loadCaptcha();
        picEditText.setText("");
    }

    @Override
    public void onClick(View view) {
        int viewid = view.getId();
        if (viewid == R.id.nextBtn) {
            verifyCaptcha();
        } else if (viewid == R.id.change_pic) {
            refreshPicCode();
            // Hides any earlier error once a new image is requested; tapping the image below does
            // the same.
            errorTextView.setVisibility(View.INVISIBLE);

        } else if (viewid == R.id.pic_imgview) {
            refreshPicCode();
            errorTextView.setVisibility(View.INVISIBLE);
        }
    }

}
