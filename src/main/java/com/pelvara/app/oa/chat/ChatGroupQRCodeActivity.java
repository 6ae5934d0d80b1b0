/*
 * Shows a group chat's join QR code and lets the user save it or send it to a contact. onCreate
 * resolves the group Contact from the intent id, fills the header and requests the join code; a
 * successful reply stores the code's id and text and hands off to makeQrcode, which renders a
 * bitmap asynchronously. The progress dialog opened before the request is closed on every end
 * path: request error, render success or render failure. Saving needs write-storage permission,
 * requested with code 1 and resumed in onRequestPermissionsResult, and recommending needs the
 * qrcodeId from the reply.
 */
package com.pelvara.app.oa.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.qrcode.zxing.QRCodeHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.util.PhotoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupQRCodeActivity extends BaseActivity {
    /**
     * Intent extra key for the group id; runActivity writes it and onCreate reads it back.
     */
    public static final String GROUP_ID = "group_id";
    @BindView(R.id.iv_group_qrcode)
    ImageView iv_group_qrcode;
    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.tv_qrcode_msg)
    TextView tv_qrcode_msg;
    @BindView(R.id.iv_group_icon)
    SimpleDraweeView iv_group_icon;
    /**
     * Group contact resolved from the intent id; recommend later replaces it with a freshly
     * resolved copy of the same id.
     */
    private Contact groupContact;
    /**
     * Set as soon as rendering starts, before the result is known; it blocks a second render and
     * gates saving.
     */
    private boolean qrcodeCreated;
    /**
     * Id and code from the join reply; both stay null until the request succeeds, and recommend
     * refuses to run while qrcodeId is empty.
     */
    private String qrcodeId;
    private String qrcodeCode;

    public static void runActivity(Context context, String groupId) {
        Intent intent = new Intent(context, ChatGroupQRCodeActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_qrcode_activity);
        initToolbar2();
        ButterKnife.bind(this);
        setTitle(R.string.chat_qrcode);
        String groupId = getIntent().getStringExtra(GROUP_ID);
        // The join request, the QR URL and the recommended message are all built from this
        // contact's getSId().
        groupContact = Contact.fromId(groupId);
        // The request is asynchronous, so the header fill on the next call runs before any reply
        // arrives.
        loadQrcode();
        showGroupInfo();
    }

    private void loadQrcode() {
        showDialog();
        // GET chat-QRCode/join/<group sId>; an empty errMsg is treated as success and the fields
        // are read from root.
        PelvaraRestClient.getWithResultCallback(this, "chat-QRCode/join/" + groupContact.getSId(), null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String errMsg, JSONObject root, JSONArray ary, String url) {
                if (TextUtils.isEmpty(errMsg)) {
                    qrcodeId = JsonUtils2.getString(root, "id");
                    qrcodeCode = JsonUtils2.getString(root, "code");
                    // The code text is shown under the image as well as being encoded in it.
                    tv_qrcode_msg.setText(qrcodeCode);
                    makeQrcode();
                } else {
                    // On a request error the dialog must be closed here, because makeQrcode, whose
                    // callbacks close it otherwise, is never reached.
                    dismissDialog();
                    showToast(errMsg);
                }
            }
        });
    }

    private void showGroupInfo() {
        // Fills the header with the contact's small avatar and full name; recommend calls it again
        // after re-resolving the contact.
        iv_group_icon.setImageURI(ImageUtil.getImageUrl(groupContact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        tv_group_name.setText(groupContact.getFullName());
    }

    public void makeQrcode() {
        if (!qrcodeCreated) {
            qrcodeCreated = true;
            // For example qrcodeId "abc" and group sId "42" give <ssl base
            // url>chat-QRCode/abc?groupId=42.
            String codeUrl = Account.getInstance().getSslHttpUrl() + "chat-QRCode/" + qrcodeId + "?groupId=" + groupContact.getSId();
            // The 180dp size is converted to pixels first; both callbacks close the dialog opened
            // in loadQrcode.
            QRCodeHelper.create2DCodeAsync(codeUrl, AndroidUtils.dipToPx(180.0F), Color.parseColor("#000000"), new QRCodeHelper.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    iv_group_qrcode.setImageBitmap(bitmap);
                    dismissDialog();
                }

                @Override
                public void onFailure() {
                    qrcodeCreated = false;
                    dismissDialog();
                    showToast("获取二维码失败");
                }
            });
        }
    }

    @OnClick(R.id.save_qrcode)
    public void saveQRCode(View view) {
        // Request code 1 ties this request to the case 1 branch of onRequestPermissionsResult.
        if (hasPermission2(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveQRCodeToFile();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    private void saveQRCodeToFile() {
        // This only checks that rendering began and has not failed; what gets saved is a capture of the whole
        // activity screen, not the bitmap itself.
        if (!qrcodeCreated) {
            showToast("获取二维码信息失败,无法保存");
        } else {
            // The screen capture is passed to PhotoUtils.scanMediaFile, and an empty returned path
            // is reported as a failure.
            String picPath = PhotoUtils.saveBitmapWithScan(AndroidUtils.captureScreen(this));
            if (TextUtils.isEmpty(picPath)) {
                showToast("保存二维码出错");
            } else {
                showToast("保存二维码成功,保存路径:" + picPath);
            }
        }
    }

    @OnClick(R.id.recommend)
    public void recommend(View view) {
        if (TextUtils.isEmpty(qrcodeId)) {
            showToast("获取二维码信息失败,无法推荐");
        } else {
            // Re-resolving by id lets the header and the forwarded message use the contact's
            // current name and avatar.
            groupContact = Contact.fromId(groupContact.getSId());
            showGroupInfo();
            ChatMessage chatMessage = MessageAction.buildJoinGroupMessage(qrcodeId, groupContact);
            // The message and forward type are placed on the MessageAction singleton before the
            // contact picker opens, with the picker's selection handling taken from
            // MessageAction.buildISelect.
            MessageAction.getInstance().forwardType = 4;
            MessageAction.getInstance().forwardMessage = chatMessage;
            ContactBookParam param = ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect());
            ContactBookActivity.runActivity(this, param);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQRCodeToFile();
                } else {
                    showToast("权限被禁止，无法保存二维码");
                }
                break;
            default:
                break;
        }
    }
}
