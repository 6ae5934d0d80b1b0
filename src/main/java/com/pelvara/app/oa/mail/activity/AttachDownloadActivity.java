/*
 * Shows one mail attachment, downloads it when needed and then hands it to a viewer. onCreate
 * reads the DownloadFile from the Intent and fills in the header views. It skips straight to
 * opening when a file of that name already exists in the download directory and overwrite was not
 * requested. Otherwise the network type decides whether to download at once, ask first, or only
 * show a dialog. DownloadService reports progress, success and failure through DownloadListener,
 * and on success the file is opened according to its name.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.file.util.FileStorage;

import java.io.File;
import java.util.ArrayList;

public class AttachDownloadActivity extends EmailBaseActivity {

    /**
     * Setting FILE_OVERWRITE to true forces a fresh download even when the file already exists
     * locally.
     */
    public static final String FILE_DOWNLOAD_MODEL = "file_download_model";
    public static final String FILE_OVERWRITE = "file_overwrite";

    /**
     * These are the request and result codes a caller checks in onActivityResult. The result is
     * set only after a download succeeds or after the file is handed to the external app in
     * openWithWps.
     */
    public static final int DOWNLOAD_REQUEST_CODE = 101;
    public static final int DOWNLOAD_RESULT_CODE_FINISHED = 102;

    private DownloadFile downloadFile;
    private NumberProgressBar downloadProgress;
    private Button cancelButton;
    private View progressLayout;
    private TextView pointView;

    /**
     * Holds the DownloadFile path as its data Uri. It is set once in onCreate and returned with
     * every setResult.
     */
    private Intent resultIntent = new Intent(); //result for downloaded file


    /**
     * context must be an Activity because of the cast below. downloadFile must survive the Intent,
     * since onCreate reads it back with getSerializableExtra.
     */
    public static void actionStartForResult(Context context, @NonNull DownloadFile downloadFile, boolean overwrite) {
        Intent intent = new Intent(context, AttachDownloadActivity.class);
        intent.putExtra(FILE_DOWNLOAD_MODEL, downloadFile);
        intent.putExtra(FILE_OVERWRITE, overwrite);
        ((Activity) context).startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_network_file_download);

        downloadFile = (DownloadFile) getIntent().getSerializableExtra(FILE_DOWNLOAD_MODEL);

        resultIntent.setData(Uri.parse(downloadFile.getPath()));

        // A size of 0 hides the size label instead of showing a formatted zero.
        if (downloadFile.getSize() == 0) {
            findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            setTextView(R.id.file_size, FileUtils.formatFileSize(downloadFile.getSize()));
        }

        // A blank name is taken from the last path segment; for example, "/a/b/report.pdf" gives
        // "report.pdf". A path without a slash is used whole, because lastIndexOf returns -1 and
        // substring(0) keeps everything.
        if (TextUtils.isEmpty(downloadFile.getName())) {
            downloadFile.setName(downloadFile.getPath().substring(
                    downloadFile.getPath().lastIndexOf("/") + 1));
        }

        // This must run before the existence check and the network switch, because
        // openDownloadedFile and startDownload use the views it finds.
        initViews();

        // An existing file skips the download entirely. On this path no result is set unless the
        // openWithWps branch sets it.
        if (!getIntent().getBooleanExtra(FILE_OVERWRITE, false) && isFileDownloaded(downloadFile.getName())) {
            openDownloadedFile();
            return;
        }

        // Only -1, 0 and 1 are handled. -1 shows the network_unavailable dialog and downloads
        // nothing; 0 downloads at once below the size threshold and asks first at or above it; 1
        // downloads at once. Any other value leaves the screen idle.
        switch (NetworkUtils.getNetworkType(this)) {

            case -1:
                new MaterialDialog.Builder(this)
                        .content(getResources().getString(R.string.network_unavailable))
                        .positiveText(getString(R.string.confirm))
                        .negativeText(getString(R.string.cancel))
                        .build().show();
                break;

            case 0:
                // ask before downloading files of 2 MB or more
                if (downloadFile.getSize() >= 2097152L) {
                    new MaterialDialog.Builder(this)
                            .content(getResources().getString(R.string.network_notice))
                            .positiveText(getString(R.string.confirm))
                            .negativeText(getString(R.string.cancel))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    startDownload();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dismissDialog();
                                }
                            }).build().show();
                } else {
                    startDownload();
                }
                break;

            case 1:
                startDownload();
                break;

        }
    }

    /**
     * Finds the views and fills in the title, the icon chosen from the file name, and the name
     * text. It also makes the navigation back control cancel the download and close the screen.
     */
    private void initViews() {
        setNaviTitle(downloadFile.getName());

        downloadProgress = (NumberProgressBar) findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.attachment_type_icon)).setImageResource(FileUtils.getFileIconRes(downloadFile.getName()));
        ((TextView) findViewById(R.id.file_name)).setText(downloadFile.getName());
        cancelButton = (Button) findViewById(R.id.cancel_preview);
        progressLayout = findViewById(R.id.progress_layout);
        pointView = (TextView) findViewById(R.id.point);

        setNaviLeftListener(new SafeClickListener() {
            @Override public void onSingleClick(View v) {
                DownloadService.cancel(AttachDownloadActivity.this, downloadFile);
                finish();
            }
        });

    }

    /**
     * Opens the local file by its name. Images go to the image previewer, and names matching
     * isOfficeFile go to the external app in openWithWps. Everything else, or an isOfficeFile
     * match that no installed app can open, gets a button for choosing an app.
     */
    private void openDownloadedFile() {
        if (isImageFile(downloadFile.getName())) {
            previewImage(Uri.parse("file://" + FileStorage.downloadDir + downloadFile.getName()));
        } else if (isOfficeFile(downloadFile.getName())) {
            try {
                openWithWps(new File(FileStorage.downloadDir, downloadFile.getName()));
            } catch (ActivityNotFoundException e) {
                showChooseAppButton();
            }
        } else {
            showChooseAppButton();
        }
    }

    /**
     * Resets the bar to 0 and turns the button into a cancel control that stops the service
     * download and closes the screen. A retry after failure calls this method again, which
     * restores the cancel action.
     */
    private void startDownload() {
        downloadProgress.setProgress(0);
        downloadProgress.setVisibility(View.VISIBLE);

        cancelButton.setText(R.string.mail_cancel_download);
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override public void onSingleClick(View v) {
                DownloadService.cancel(AttachDownloadActivity.this, downloadFile);
                finish();
            }
        });

        DownloadService.download(this, downloadFile, new DownloadListener() {

            @Override public void onDownloadProgressChange(double progress) {
                // progress is multiplied by 100 and truncated to an int; for example, 0.456 shows
                // 45.
                downloadProgress.setProgress((int) (progress * 100));
            }

            @Override public void onDownloadSuccess(File path) {
                setResult(DOWNLOAD_RESULT_CODE_FINISHED, resultIntent);
                openDownloadedFile();
            }

            @Override public void onDownloadFailure() {
                // On failure the bar is hidden, the failure text is shown, and the button becomes
                // a retry.
                downloadProgress.setVisibility(View.GONE);
                pointView.setVisibility(View.VISIBLE);
                pointView.setText(getString(R.string.mail_download_failed));

                cancelButton.setText(R.string.mail_re_download);
                cancelButton.setOnClickListener(new SafeClickListener() {
                    @Override public void onSingleClick(View v) {
                        startDownload();
                    }
                });
            }
        });

    }

    /**
     * Preview an image file
     *
     */
    private void previewImage(Uri path) {
        // The previewer takes a list of Uri strings. This screen finishes as soon as the previewer
        // has been started.
        final ArrayList<String> mData = new ArrayList<>();
        mData.add(path.toString());

        ScanImagesActivity.ActionForPreview(this, mData);
        finish();
    }

    private void showChooseAppButton() {
        // Hides the progress area and makes the button open the local file through
        // FilePreviewHelper.openFile on every press. The screen stays open.
        progressLayout.setVisibility(View.GONE);
        pointView.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.choose_app);
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override public void onSingleClick(View v) {
                File file = new File(FileStorage.downloadDir, downloadFile.getName());
                FilePreviewHelper.openFile(AttachDownloadActivity.this, file);
            }
        });
    }

    /**
     * Open file with WPS App
     *
     */
    private void openWithWps(File file) throws ActivityNotFoundException {
        // Starts an explicit activity by package and class name, in a new task, with a file Uri.
        // If that app is not installed, startActivity throws ActivityNotFoundException before
        // setResult and finish run, and openDownloadedFile falls back to the choose-app button.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.setData(Uri.fromFile(file));
        startActivity(intent);
        setResult(DOWNLOAD_RESULT_CODE_FINISHED, resultIntent);
        finish();
    }

    /**
     * if the file is office type
     */
    private boolean isOfficeFile(String file) {
        // Returns true when the name ends with any entry in one of the five ending arrays. The
        // exact matching rules belong to FilePreviewHelper.endsWithAny.
        boolean isOfficeFile = FilePreviewHelper.endsWithAny(file, getResources().getStringArray(R.array.fileEndingExcel)) ||
                FilePreviewHelper.endsWithAny(file, getResources().getStringArray(R.array.fileEndingPPT)) ||
                FilePreviewHelper.endsWithAny(file, getResources().getStringArray(R.array.fileEndingWord)) ||
                FilePreviewHelper.endsWithAny(file, getResources().getStringArray(R.array.fileEndingPdf)) ||
                FilePreviewHelper.endsWithAny(file, getResources().getStringArray(R.array.fileEndingText));
        return isOfficeFile;
    }

    /**
     * if the file is image type
     */
    private boolean isImageFile(String file) {
        return FilePreviewHelper.endsWithAny(file, getResources().getStringArray(R.array.fileEndingImage));
    }

    private boolean isFileDownloaded(String filename) {
        // Checks for a regular file named filename in FileStorage.downloadDir. It returns false
        // whenever FILE_OVERWRITE is set, which matches the check in onCreate.
        if (!getIntent().getBooleanExtra(FILE_OVERWRITE, false)) {
            File file = new File(FileStorage.downloadDir + filename);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        DownloadService.cancel(this, downloadFile);
        super.onBackPressed();
    }

}
