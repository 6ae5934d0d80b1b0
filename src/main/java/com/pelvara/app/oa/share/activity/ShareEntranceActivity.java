/*
 * Receives content that other apps share in, as text or as one or more files, and offers two
 * targets. The targets are sending to a contact as a message, plus posting a new share for text or
 * saving to the network disk for files. onCreate handles the intent at once when logged in;
 * otherwise it registers on EventBus and opens login, and onEventMainThread finishes or resumes
 * once a LoginEvent arrives. handleShareIntent dispatches by action and MIME type to showTextShare
 * or handleSendMultipleFiles, which relabel the two buttons and bind their clicks; each click
 * checks a ProductVersionConfig switch first and shows an UpgradeDialog when that feature is
 * disabled.
 */
package com.pelvara.app.oa.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.LoginEvent;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.module.UpgradeDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 分享界面，处理从其他应用分享进来的文本和文件
 */

public class ShareEntranceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_entrance);

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareEntranceActivity.this.finish();
            }
        });
        if (Account.getInstance().isLogin()) {
            handleShareIntent();
        } else {
            // Registration happens only on this path, before login opens, so the later LoginEvent
            // reaches onEventMainThread.
            EventBus.getDefault().register(this);
            Intent intent = OALoginActivity.getIntent(this, true);
            startActivity(intent);
        }
    }

    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // ACTION_VIEW opens one file from its data URI; a null URI only shows a toast and the
        // screen stays open.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                handleSendFile(uri);
            } else {
                Toast.makeText(ShareEntranceActivity.this, "加载资源出错，无法打开文件～", Toast.LENGTH_SHORT).show();
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null) {
            // For text types, subject and text are joined with a space when both exist (subject
            // "A", text "B" gives "A B"). With neither, a stream extra is treated as a file; with
            // no stream either, nothing is bound and the screen stays as laid out.
            if (type.startsWith("text/")) {
                String sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedSubject != null) {
                    if (sharedText != null) {
                        sharedText = sharedSubject + " " + sharedText;
                    } else {
                        sharedText = sharedSubject;
                    }
                }
                if (sharedText != null) {
                    showTextShare(sharedText);
                } else if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                    Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    handleSendFile(uri);
                }
            } else {
                // Any non-text single send passes the stream URI even when it is null;
                // handleSendFile then passes an empty list.
                Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                handleSendFile(uri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // A missing list becomes an empty one so the buttons are still bound; any other
            // action, or a send without a MIME type, closes the screen.
            handleSendMultipleFiles(imageUris != null ? imageUris : new ArrayList<Uri>());
        } else {
            finish();
        }
    }

    void showTextShare(final String text) {
        Logger.debug("share text ", text);
        ((ImageView) findViewById(R.id.img_share_btn1)).setImageResource(R.drawable.share_to_contact);
        ((TextView) findViewById(R.id.text_share_btn1)).setText(R.string.share_to_contact_people);
        ((ImageView) findViewById(R.id.img_share_btn2)).setImageResource(R.drawable.share_to_share);
        ((TextView) findViewById(R.id.text_share_btn2)).setText(R.string.share_to_share);
        findViewById(R.id.share_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                    new UpgradeDialog(ShareEntranceActivity.this).show();
                } else {
                    // The text to forward is left on the MessageAction singleton, with forwardType
                    // 7, before the contact picker starts rather than passed in the intent.
                    MessageAction.getInstance().forwardType = 7;
                    MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildTextMessage(text);
                    ContactBookParam contactBookParam = ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect());
                    ContactBookActivity.runActivity(ShareEntranceActivity.this, contactBookParam);
                    finish();
                }
            }
        });

        findViewById(R.id.share_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isShareDisable()) {
                    new UpgradeDialog(ShareEntranceActivity.this).show();
                } else {
                    Bundle bundle = new Bundle();
                    // Shared text reaches ShareActivity under the "share_form_other_app" key.
                    bundle.putString("share_form_other_app", text);
                    ShareActivity.runActivity(ShareEntranceActivity.this, bundle);
                    finish();
                }
            }
        });
    }

    /**
     * A null URI yields an empty list, so both buttons are still bound but carry no paths.
     */
    public void handleSendFile(Uri imageUri) {
        ArrayList<Uri> imageUris = new ArrayList<Uri>(1);
        if (imageUri != null) {
            imageUris.add(imageUri);
        }
        handleSendMultipleFiles(imageUris);
    }

    /**
     * 把分享进来的文件转为本地路径，供发送给联系人或存入网盘
     */
    public void handleSendMultipleFiles(ArrayList<Uri> imageUris) {
        ((ImageView) findViewById(R.id.img_share_btn1)).setImageResource(R.drawable.share_to_contact);
        ((TextView) findViewById(R.id.text_share_btn1)).setText(R.string.share_to_contact_people);
        ((ImageView) findViewById(R.id.img_share_btn2)).setImageResource(R.drawable.share_to_cloud_disk);
        ((TextView) findViewById(R.id.text_share_btn2)).setText(R.string.share_to_cloud_disk);
        // The loop stops at the first null URI and drops the rest, so [a, null, b] only considers
        // a. URIs without a resolvable path or inside the app's data directory are skipped, so
        // paths may end up empty.
        final ArrayList<String> paths = new ArrayList<String>(imageUris.size());
        for (Uri imageUri : imageUris) {
            if (imageUri == null) {
                break;
            }
            String pathFromUri = FileUtils.getPathFromUri(imageUri);
            if (pathFromUri != null && !isInsideAppDataDir(pathFromUri)) {
                Logger.debug("upload file : ", FileUtils.getPathFromUri(imageUri));
                paths.add(pathFromUri);
            }
        }
        findViewById(R.id.share_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                    new UpgradeDialog(ShareEntranceActivity.this).show();
                } else {
                    // Files are forwarded as forwardType 6 with the path list set on the same
                    // singleton.
                    MessageAction.getInstance().forwardType = 6;
                    MessageAction.getInstance().pathList = paths;
                    ContactBookParam contactBookParam = ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect());
                    ContactBookActivity.runActivity(ShareEntranceActivity.this, contactBookParam);
                    finish();
                }

            }
        });

        findViewById(R.id.share_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isNetdiskDisable()) {
                    new UpgradeDialog(ShareEntranceActivity.this).show();
                } else {
                    // The same path list, possibly empty, goes to the network disk chooser.
                    NetDiskNavigator.getInstance().choosePaths(ShareEntranceActivity.this, paths);
                    finish();
                }
            }
        });
    }

    /**
     * Both paths are made canonical so relative segments and links resolve before comparing. The
     * match covers the data directory itself or anything below it; the separator suffix keeps a
     * sibling such as "<dataDir>2" from matching. An IOException counts as inside, so that path is
     * left out.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // Login status 2 closes the screen, a login that succeeded handles the share; either way
        // the activity unregisters after the first login event.
        if (event.loginStatus == 2) {
            finish();
        } else if (Account.getInstance().isLogin()) {
            handleShareIntent();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Covers the activity closing before any login event has arrived.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
