/*
 * Shows one attachment: it opens a file already on disk, or downloads it first, then hands it to
 * the image viewer, to the app that openWithWps starts, or to an app the user picks.
 * navAttachmentPreviewActivity packs the model, the source and the downloaded flag into the
 * intent, and onCreate reads them back. onCreate binds the views, then goes to openDownloadedFile
 * for local files or to startDownload after a network check. The download listener drives the
 * progress bar and, on success, routes the file through openFile. The attachment, fileSource,
 * downloadFile and downloaded fields are shared by the menu, the click handlers and the listener,
 * and every exit path sets result code 101.
 */
package com.pelvara.app.oa.file.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.session.ServerEnv;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Handles clicks on online_preview and cancel_preview, which are registered in initViews;
 * later code may replace the cancel_preview listener so it opens the file instead.
 */
public class AttachmentPreviewActivity extends BaseActivity implements View.OnClickListener {
    private NumberProgressBar progressBar;
    private CommonFileModel attachment;
    /**
     * Set only in startDownload; its getPath is the on-disk location used by the success callback
     * and by openFile.
     */
    private DownloadFile downloadFile;
    /**
     * Comes from the intent and becomes true in onDownloadSuccess; onCreateOptionsMenu reads it to
     * decide whether the open item is shown.
     */
    private boolean downloaded;
    private FileSource fileSource;
    private TextView pointText, cancelPreview, onlinePreview;
    private View progressLayout;

    /**
     * The three extra keys must match the ones onCreate reads; fileSource travels as its name()
     * and comes back through valueOf, so a null source fails here.
     */
    public static void navAttachmentPreviewActivity(Context context, CommonFileModel commonFileModel, boolean downloaded, FileSource fileSource) {
        Intent intent = new Intent(context, AttachmentPreviewActivity.class);
        intent.putExtra("_attachment_new", commonFileModel);
        intent.putExtra("_file_source", fileSource.name());
        intent.putExtra("_is_downloaded", downloaded);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_load);
        initToolbar2();
        attachment = (CommonFileModel) getIntent().getSerializableExtra("_attachment_new");
        downloaded = getIntent().getBooleanExtra("_is_downloaded", false);
        fileSource = FileSource.valueOf(getIntent().getStringExtra("_file_source"));
        // Views are bound first because openDownloadedFile and the download listener both use
        // progressLayout, pointText, cancelPreview and onlinePreview.
        initViews();
        if (downloaded) {
            openDownloadedFile();
        } else {
            // -1：无网络，0：移动网络，1：WiFi
            int networkType = NetworkUtils.getNetworkType(this);
            // Any network type other than -1, 0 or 1 matches no case, so neither a dialog nor a
            // download starts.
            switch (networkType) {
                case 0:
                    // The length string is parsed and compared with 2*1024*1024 = 2,097,152 bytes;
                    // for example "3000000" asks for confirmation before a mobile download, while
                    // "500000" starts at once.
                    if (StringUtils.toLong(attachment.length) >=2*1024*1024) {
                        new MaterialDialog.Builder(this)
                                .content(getResources().getString(R.string.download_network_notice))
                                .positiveText(getString(R.string.confirm))
                                .negativeText(getString(R.string.cancel))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    // Only this callback starts the download; dismissing the
                                    // dialog leaves the screen idle with the progress layout still
                                    // showing.
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        startDownload();
                                    }
                                }).build().show();
                    } else {
                        startDownload();
                    }

                    break;
                case 1:
                    startDownload();
                    break;
                case -1:
                    // No callback is attached here, so confirming only closes the notice and does
                    // not retry the download.
                    new MaterialDialog.Builder(this)
                            .content(getResources().getString(R.string.network_unavailable))
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .build().show();
                    break;
            }
        }
    }

    private void initViews() {
        setTitle(getResources().getString(R.string.attachment_download));
        progressBar = (NumberProgressBar) findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.attachment_type_icon)).setImageResource(FileUtils.getFileIconRes(attachment.name));
        ((TextView) findViewById(R.id.file_name)).setText(attachment.name);
        cancelPreview = (TextView) findViewById(R.id.cancel_preview);
        onlinePreview = (TextView) findViewById(R.id.online_preview);
        progressLayout = findViewById(R.id.progress_layout);
        pointText = (TextView) findViewById(R.id.point);
        cancelPreview.setOnClickListener(this);
        onlinePreview.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_preview, menu);
        if (fileSource != FileSource.NET_DISK) {
            menu.findItem(R.id.save).setVisible(true);
        }
        if (downloaded) {
            menu.findItem(R.id.open).setVisible(true);
        }
        if (TextUtils.isEmpty(attachment.url) || attachment.url.startsWith("file://")) {
            menu.findItem(R.id.save).setVisible(false);
            menu.findItem(R.id.send).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.default_open:
                FileOpenDefaultSettingsActivity.run(this);
                break;
            case R.id.save:
                // An empty first list and a one-element list holding this attachment are passed to
                // the net-disk chooser.
                NetDiskNavigator.getInstance().chooseFolderAndFiles(this, new ArrayList(), Collections.singletonList(attachment));
                break;
            case R.id.collect:
                // The collection entry is keyed by the current user id and the attachment id, with
                // its length and name; the two leading arguments are null.
                CollectionUtil.collectAttachMessage(this, null, null, Account.getInstance().getUserId(), attachment.id,
                        attachment.length, attachment.name);
                break;
            case R.id.open:
                // Uses the same path that getFilePath derives, and opens only when that path is an
                // existing regular file; otherwise an error toast is shown.
                File file = new File(getFilePath());
                if (file.exists() && file.isFile()) {
                    try {
                        FilePreviewHelper.openFile(this, file);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                        Logger.printStackIfErrorEnabled(e);
                    }
                } else {
                    Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.send:
                // The file to forward is put on the MessageAction singleton with forwardType 2
                // before the single-select contact book opens over the visible chat ids.
                MessageAction.getInstance().forwardType = 2;
                MessageAction.getInstance().forwardFile = attachment;
                ContactBookActivity.runActivity(this, ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(),
                        MessageAction.buildISelect()), false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openDownloadedFile() {
        // Dispatches a local file by extension. An image opens in ScanImagesActivity as a one-item
        // list at index 0 and this screen finishes. An office, PDF or text file goes to
        // openWithWps, which finishes on success. Everything else gets a hint and an app chooser.
        if (isImageFile(attachment.name)) {
            ArrayList<String> strings = new ArrayList<String>();
            strings.add(getFilePath());
            ScanImagesActivity.ActionForPreviewWithFileSource(this, strings, 0, fileSource);
            finish();
        } else if (isOfficeDocument(attachment.name)) {
            try {
                openWithWps(new File(getFilePath()));
            } catch (ActivityNotFoundException e) {
                // Reached only when the explicit component is missing; the screen stays open and
                // switches to fallback options.
                progressLayout.setVisibility(View.GONE);
                String pointString = getString(R.string.unsuport_with_wps_download);
                // Colors the hint in design_blue, from where the fixed substring begins to the end
                // of the string.
                SpannableStringBuilder builder = StringUtils.colorRange(getResources().getColor(R.color.design_blue),
                        pointString, pointString.indexOf("http://t.cn/zRxhOd4"), pointString.length());
                pointText.setText(builder);
                pointText.setVisibility(View.VISIBLE);
                updateOnlinePreview();
                cancelPreview.setVisibility(View.VISIBLE);
                cancelPreview.setText(R.string.choose_app);
                // Replaces the listener set in initViews, so this button now opens the
                // file through FilePreviewHelper instead of cancelling; if no app handles it, a
                // dialog explains that.
                cancelPreview.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        File file = new File(getFilePath());
                        try {
                            FilePreviewHelper.openFile(AttachmentPreviewActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            new AlertDialog.Builder(AttachmentPreviewActivity.this)
                                    .setMessage("您的手机上没有可以打开该文件的应用程序~")
                                    .setNegativeButton("确定", null)
                                    .show();
                            Logger.error("attachment preview", "ActivityNotFoundException", e);
                        }
                    }
                });
                Logger.printStackIfErrorEnabled(e);
            }
        } else {
            // Unsupported type: the hint replaces the progress layout, online preview appears for
            // remote urls, and the cancel button becomes a chooser.
            progressLayout.setVisibility(View.GONE);
            pointText.setVisibility(View.VISIBLE);
            pointText.setText("文件不支持直接预览，请选择合适的应用打开");
            updateOnlinePreview();
            cancelPreview.setText(R.string.choose_app);
            cancelPreview.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    File file = new File(getFilePath());
                    FilePreviewHelper.openFile(AttachmentPreviewActivity.this, file);
                }
            });
        }
    }

    private String getFilePath() {
        if (attachment.url.startsWith("file:")) {
            return Uri.parse(attachment.url).getPath();
        }
        String localName = getLocalFileName();
        return fileSource == FileSource.NET_DISK ? FileStorage.downloadDir + localName : FileStorage.attachmentDir + localName;
    }

    private String getLocalFileName() {
        // Keeps only the last path segment, so a name of "docs/q1/report.pdf" gives "report.pdf".
        return new File(attachment.name).getName();
    }

    private void startDownload() {
        // Net-disk files download from a URL built from the attachment id; other sources use
        // attachment.url directly. Both are saved under getLocalFileName in the directory
        // getFilePath later reads.
        if (fileSource == FileSource.NET_DISK) {
            downloadFile = new DownloadFile(ServerEnv.buildQiniuUrl(attachment.id), getLocalFileName(), FileStorage.downloadDir,
                    StringUtils.toLong(attachment.length));
        } else {
            downloadFile = new DownloadFile(attachment.url, getLocalFileName(), FileStorage.attachmentDir,
                    StringUtils.toLong(attachment.length));
        }
        downloadFile.setId(attachment.id);
        DownloadService.download(AttachmentPreviewActivity.this, downloadFile, new DownloadListener() {
            @Override
            public void onDownloadProgressChange(double progress) {
                // Progress arrives as a fraction, so 0.425 becomes (int) 42.5 = 42 on the bar.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onDownloadSuccess(File file) {
                // Success swaps the progress layout for the hint and marks the file downloaded, so
                // a later menu build shows open.
                progressLayout.setVisibility(View.GONE);
                pointText.setVisibility(View.VISIBLE);
                downloaded = true;
                cancelPreview.setText(R.string.choose_app);
                // 扫描文件，用于更新媒体库中缩略图
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(new File(downloadFile.getPath()))));
                // Notifies in-app receivers of the refresh action through LocalBroadcastManager
                // after every successful download.
                LocalBroadcastManager.getInstance(AttachmentPreviewActivity.this).sendBroadcast(new Intent("crm.weibangong.ai.action.refreshchatmessage"));
                // From here on, cancel_preview opens the downloaded file rather than cancelling; a
                // missing handler gives a toast.
                cancelPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            FilePreviewHelper.openFile(AttachmentPreviewActivity.this, new File(downloadFile.getPath()));
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(AttachmentPreviewActivity.this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                            Logger.printStackIfErrorEnabled(e);
                        }
                    }
                });
                // Images skip openFile: the hint is hidden, ScanImagesActivity gets the single
                // downloaded path, and result 101 is set before finish.
                if (FilePreviewHelper.endsWithAny(attachment.name, getResources().getStringArray(R.array.fileEndingImage))) {
                    pointText.setVisibility(View.INVISIBLE);
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(downloadFile.getPath());
                    ScanImagesActivity.ActionForPreviewWithFileSource(AttachmentPreviewActivity.this, strings, 0, fileSource);
                    setResult(101);
                    finish();
                } else {
                    openFile(new File(downloadFile.getPath()));
                }
            }

            @Override
            public void onDownloadFailure() {
                // Only the bar is hidden, not progressLayout, and the failure text goes into
                // pointText; nothing retries.
                progressBar.setVisibility(View.GONE);
                pointText.setVisibility(View.VISIBLE);
                pointText.setText(getString(R.string.attachment_download_failed));
            }
        });
    }

    private void openFile(File file) {
        // For documents, all controls are hidden first because openWithWps finishes the activity
        // on success. If the launch throws, the hint, the chooser button (its listener set by the
        // success callback) and online preview are revealed. Other files only gain the online
        // preview button, next to the hint and chooser already shown.
        if (isOfficeDocument(file.getName())) { // 文档类
            try {
                progressLayout.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
                cancelPreview.setVisibility(View.GONE);
                cancelPreview.setText(R.string.choose_app);
                openWithWps(file);
            } catch (ActivityNotFoundException e) {
                Logger.printStackIfErrorEnabled(e);
                pointText.setVisibility(View.VISIBLE);
                cancelPreview.setVisibility(View.VISIBLE);
                onlinePreview.setVisibility(View.VISIBLE);
                String pointString = getString(R.string.unsuport_with_wps_download);
                SpannableStringBuilder builder = StringUtils.colorRange(getResources().getColor(R.color.design_blue),
                        pointString, pointString.indexOf("http://t.cn/zRxhOd4"), pointString.length());
                pointText.setText(builder);
            }
        } else {
            onlinePreview.setVisibility(View.VISIBLE);
        }
    }

    private void openWithWps(File file) throws ActivityNotFoundException {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.setData(Uri.fromFile(file));
        startActivity(intent);
        setResult(101);
        finish();
    }

    private boolean isOfficeDocument(String filename) {
        // True when the name ends with any entry of the Excel, PPT, Word, PDF or text ending
        // arrays, checked in that order.
        return FilePreviewHelper.endsWithAny(filename, getResources().getStringArray(R.array.fileEndingExcel))
                || FilePreviewHelper.endsWithAny(filename, getResources().getStringArray(R.array.fileEndingPPT))
                || FilePreviewHelper.endsWithAny(filename, getResources().getStringArray(R.array.fileEndingWord))
                || FilePreviewHelper.endsWithAny(filename, getResources().getStringArray(R.array.fileEndingPdf))
                || FilePreviewHelper.endsWithAny(filename, getResources().getStringArray(R.array.fileEndingText));
    }

    private boolean isImageFile(String filename) {
        return FilePreviewHelper.endsWithAny(filename, getResources().getStringArray(R.array.fileEndingImage));
    }

    private void updateOnlinePreview() {
        // Local "file:" attachments never get the online preview button; only remote urls show it.
        if (!attachment.url.startsWith("file:")) {
            showView(onlinePreview);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.online_preview:
                // Online preview runs only when FilePreviewHelper supports the name; it builds a
                // one-file list with this source and mode 1, and otherwise shows a toast.
                if(FilePreviewHelper.isIDocViewSupported(this,attachment.name)){
                    FilePreviewHelper.preview(this, FileListBuilder.create().setSource(fileSource).addFile(attachment).setMode(1));
                }else{
                    AppHelper.showToast("当前文件不支持在线预览～");
                }
                break;
            case R.id.cancel_preview:
                // Sets result 101, cancels the download tied to downloadFile and closes; this case
                // runs only while the original listener from initViews is still in place.
                setResult(101);
                DownloadService.cancel(this, downloadFile);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the download before the default back handling finishes the activity, so leaving
        // mid-download does not keep it running through this screen.
        DownloadService.cancel(this, downloadFile);
        setResult(101);
        super.onBackPressed();

    }


}
