/*
 * Base screen for create forms that uploads the chosen files, then the images, then sends the form
 * request. loadBlacklistStatus starts the chain: it runs the attachment queue if attachments are
 * pending, and that queue's completion handler calls uploadImages only when no file failed.
 * uploadImages runs the image queue the same way and calls sendRequest only when every image
 * succeeded; sendRequest executes whatever RequestConfig a subclass returns from getApi. Both
 * stages share one progress dialog, uploadDialog, and cancelling it leads through openCamera to a
 * confirmation that can cancel both queues by their per-instance tags. The class also inserts
 * @-mention text for picked contacts into the bound input view.
 */
package com.pelvara.app.oa.core.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.RequestConfig;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.contact.Contact;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseCreateActivity extends AttachmentChooseActivity {

    /**
     * Public intent extra key; this class never reads it itself.
     */
    public static final String INTENT_RELATED = "intent_related";
    protected List<CommonFileModel> attachments;
    protected List<CommonFileModel> images;
    protected MaterialDialog uploadDialog;
    protected BasicDetailModel.ElementsObject elements;
    protected MaterialDialog cancelDialog;
    protected TextView inputView;
    protected boolean active;
    protected int uploadState;

    protected boolean inProgress = false;
    protected boolean requestPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent navigation flag exists only from API 19 (KITKAT), so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Created anew in every onCreate, so later code always finds a non-null, empty object.
        elements = new BasicDetailModel.ElementsObject();

        Intent intent = getIntent();
        // Only a non-empty votingId attaches a vote; the title extra is passed through as is, even
        // if it is null.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("votingId"))) {
            VoteModel voteModel = new VoteModel(intent.getStringExtra("votingId"), intent.getStringExtra("votingTitle"));
            voteDispatcher.setVote(voteModel);
        }
        // Determinate progress dialog with a maximum of 100, which matches the percent * 100
        // values the progress listeners pass in. Cancelling it does not stop the upload. Its
        // cancel listener calls openCamera, whose confirmation either cancels both queues or shows
        // this dialog again.
        uploadDialog = new MaterialDialog.Builder(this).content("上传中...").progress(false, 100).cancelable(true).canceledOnTouchOutside(false).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openCamera();
            }
        }).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Done in onStart so the layout set during onCreate already exists under
        // android.R.id.content; with no child yet, nothing is changed.
        ViewGroup contentView = ((ViewGroup) getWindow().findViewById(android.R.id.content));
        View child = contentView.getChildAt(0);

        if (child != null) {
            // Lets the root layout pad itself clear of the translucent navigation bar requested in
            // onCreate.
            child.setFitsSystemWindows(true);
        }
    }

    @Override
    public void onBackPressed() {
        // cancel() rather than dismiss() fires the cancel listener, so backing out during an
        // upload also brings up the cancel-upload confirmation.
        if (uploadDialog.isShowing()) uploadDialog.cancel();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // No enter animation, and push_right_out as the exit animation; finishActivity below
        // applies the same pair.
        super.finish();
        overridePendingTransition(0, AnimUtils.getAnimResId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        overridePendingTransition(0, AnimUtils.getAnimResId("push_right_out"));
    }

    /**
     * Replaces the helper's whole file list and then notifies it; addAttachments below appends
     * instead.
     */
    protected void saveAttachments(List<CommonFileModel> attachments) {
        attachmentContainer.setFiles(attachments);
        attachmentContainer.refresh();
    }

    /**
     * Adds each model in order and notifies only once at the end, not once per file.
     */
    protected void addAttachments(List<CommonFileModel> attachments) {
        for (CommonFileModel attachment : attachments) {
            attachmentContainer.addPendingFile(attachment);
        }
        attachmentContainer.refresh();
    }

    /**
     * Subclass hook that adjusts the attachment queue after it is built and before its listeners
     * are set and it starts; the default changes nothing.
     */
    protected void prepareAttachmentQueue(@NonNull QiniuUploader.UploadQueue queue) {

    }

    /**
     * Same hook for the image queue, called at the same point in uploadImages.
     */
    protected void prepareImageQueue(@NonNull QiniuUploader.UploadQueue queue) {

    }

    //region upload
    protected void loadBlacklistStatus() {
        // Starts the upload chain. With attachments to upload it shows the dialog and waits for
        // the queue; otherwise it goes straight on to the images.
        if (attachmentContainer.hasPendingLocalFiles()) {
            QiniuUploader.UploadQueue attachmentQueue = getUploadAttachmentsQueue();
            prepareAttachmentQueue(attachmentQueue);
            uploadDialog.setContent("上传附件中...");
            // Status text and progress are set before show(), so text left over from an earlier
            // run is not displayed.
            uploadDialog.setProgress(0);
            uploadDialog.show();
            attachmentQueue.setCompletionListener(new QiniuUploader.CompletionListener() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> success,
                                       @NonNull List<CommonFileModel> failures) {
                    uploadDialog.dismiss();
                    // Successes and failures are both kept as the helper's attachment list, so
                    // failed files stay in it. Example: with 3 files and 1 failure, the list keeps
                    // all 3, the toast reports 1, and no images or request are sent.
                    final List<CommonFileModel> attachments = new ArrayList<>();
                    attachments.addAll(success);
                    attachments.addAll(failures);
                    attachmentContainer.setPendingFiles(attachments);
                    if (failures.isEmpty()) {//文件都上传成功，再开始上传图片
                        uploadImages();
                    } else {
                        AppHelper.showToast(failures.size() + "个文件上传失败~");
                    }
                }
            });
            attachmentQueue.setProgressListener(new QiniuUploader.ProgressListener() {
                @Override
                public void onPercent(File file, int index, int total, double percent) {
                    // index is zero-based, so the first of 3 files shows [1/3]. percent is scaled
                    // to the dialog's 0–100 range, so 0.42 becomes 42.
                    uploadDialog.setContent(String.format(Locale.getDefault(), "上传附件中...\n%s \n[%d/%d]", file.getName(), index + 1, total));
                    uploadDialog.setProgress((int) (percent * 100));
                }
            });
            attachmentQueue.start();
        } else {
            uploadImages();
        }
    }

    private void uploadImages() {
        // With no images pending the request goes out at once, which is also the path when there
        // were no attachments.
        if (!attachmentContainer.hasLocalFiles()) {
            sendRequest();
        } else {
            QiniuUploader.UploadQueue imageQueue = getUploadImagesQueue();
            prepareImageQueue(imageQueue);
            uploadDialog.setContent("上传图片中...");
            uploadDialog.setProgress(0);
            uploadDialog.show();

            // Maps each image path to the file actually uploaded. ORIGIN returns null, MEDIUM and
            // HIGH return a compressed copy, and any other quality, or a null helper, also gets
            // the compressed copy.
            imageQueue.setMapper(new QiniuUploader.Mapper<String, File>() {
                @Override
                public File map(String filename) {
                    if (attachmentContainer != null) {
                        switch (attachmentContainer.getCompressLevel()) {
                            case ORIGIN:
                                return null;
                            case MEDIUM:
                            case HIGH:
                                return PhotoUtils.getCacheFile(filename);
                        }
                    }
                    return PhotoUtils.getCacheFile(filename);
                }
            });
            imageQueue.setCompletionListener(new QiniuUploader.CompletionListener() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> success,
                                       @NonNull List<CommonFileModel> failures) {
                    uploadDialog.dismiss();
                    // Only successful images are kept, so failed ones drop out of the helper's
                    // list. Unlike the attachment stage, failure notifies the helper of this
                    // shorter list and sends no request.
                    attachmentContainer.setFiles(success);
                    if (failures.isEmpty()) {
                        sendRequest();
                    } else {
                        attachmentContainer.refresh();
                        Toast.makeText(BaseCreateActivity.this, getString(R.string.text_upload_pic_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            imageQueue.setProgressListener(new QiniuUploader.ProgressListener() {
                @Override
                public void onPercent(File file, int index, int total, double percent) {
                    // Format with neither a file name nor an explicit locale; the counter is shown
                    // as index+1 of total, as in the attachment text.
                    uploadDialog.setContent(String.format("上传图片中...\n[%d/%d]", index + 1, total));
                    uploadDialog.setProgress((int) (percent * 100));
                }
            });
            imageQueue.start();
        }
    }

    private void sendRequest() {
        // Being offline and having requestPending set both skip the request and show the same
        // network-unavailable toast.
        if (!NetworkUtils.isNetworkConnected() || requestPending) {
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            // The request comes from getApi, which returns null unless a subclass overrides it.
            PelvaraRestClient.execute(getApi());
        }
    }

    @Nullable
    protected RequestConfig getApi() {
        return null;
    }
    //endregion

    //region view binding
    @Override
    @SuppressWarnings({"HardCodedStringLiteral"})
    protected void onContactsSelected(ArrayList<Contact> contacts) {
        // Inserts the mention text at the cursor and returns before any edit when the built text
        // is empty.
        final Editable text = inputView.getEditableText();
        final String names = buildNotifyText(contacts);
        if (TextUtils.isEmpty(names)) return;
        int cursorPos = inputView.getSelectionStart();
        // An '@' just before the cursor is removed first, so the built text takes its place.
        // Example: in "hi @" with the cursor at 4, index 3 is deleted and the names go in at 3.
        if (cursorPos > 0 && text.charAt(cursorPos - 1) == '@') {
            text.delete(cursorPos - 1, cursorPos);
            --cursorPos;
        }
        text.insert(cursorPos, names);
    }

    protected void bindInput(View v) {
        this.inputView = (TextView) v;

        // The watcher is wired only when attachmentTypes has the 4 bit set, the input is an
        // EditText, and the layout contains notify_button.
        if ((this.attachmentTypes & 4) == 4
                && this.inputView instanceof EditText) {
            final View a = findViewById(R.id.notify_button);

            if (a != null) {
                ((EditText) inputView).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // count == 1 means a single character was just typed, so pasting longer
                        // text that contains '@' does not trigger the simulated click on
                        // notify_button.
                        if (count == 1 && s.charAt(start) == '@') {
                            a.performClick();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        }
    }
    //endregion

    //region utils

    /**
     * 添加附件存放button到bottom layout
     */
    protected void addBottomView(ViewGroup bottomLayout) {
        // A null layout is ignored.
        if (bottomLayout != null) bottomLayout.addView(attachmentContainer.getLayout());
    }

    /**
     * 设置按钮的显示或隐藏
     */
    protected void setBottomBarVisibility(int visibility) {
        // Does nothing until attachmentView exists, and expects bottom_bar_btn inside it.
        if (attachmentView != null) {
            View bottomBarButton = attachmentView.findViewById(R.id.bottom_bar_btn);
            bottomBarButton.setVisibility(visibility);
        }
    }

    /**
     * build text form contacts
     */
    @SuppressWarnings({"HardCodedStringLiteral"})
    protected String buildNotifyText(List<Contact> contacts) {
        // Each contact adds notify_prefix, then its full name, then blank, so two contacts give
        // prefix A blank prefix B blank. An empty list gives "", which onContactsSelected treats
        // as nothing to insert.
        StringBuilder builder = new StringBuilder();
        for (int idx = 0; idx < contacts.size(); idx++) {
            builder.append(getString(R.string.notify_prefix));
            builder.append(contacts.get(idx).getFullName());
            builder.append(getString(R.string.blank));
            // Records each id's prefixed name only the first time that id is seen; an existing
            // entry is kept.
            if (contactNames.indexOfKey(contacts.get(idx).getId()) < 0) {
                contactNames.put(contacts.get(idx).getId(),
                        getString(R.string.notify_prefix) + contacts.get(idx).getFullName());
            }
        }

        return builder.toString();
    }
    //endregion

    /**
     * 确认是否取消上传
     */
    protected void openCamera() {
        // Builds a new dialog on every call and replaces cancelDialog. One button cancels both
        // upload queues; the other shows uploadDialog again so its progress stays visible.
        cancelDialog = new MaterialDialog.Builder(this)
                .content(R.string.confirm_cancell_uploadfile)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelUpload();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        uploadDialog.show();
                    }
                }).build();
        cancelDialog.show();
    }

    //region helpers

    /**
     * 取消上传
     */
    public void cancelUpload() {
        // Each tag joins a fixed prefix with this instance's hashCode, the same strings used when
        // the queues were created, so only this screen's queues are targeted.
        QiniuUploader.UploadQueueManager.cancelTag("_upload_attachments_tag_" + hashCode());
        QiniuUploader.UploadQueueManager.cancelTag("_upload_images_tag_" + hashCode());
    }

    /**
     * 获取上传附件的队列
     *
     * @return QiniuUploader.UploadQueue
     */
    public QiniuUploader.UploadQueue getUploadAttachmentsQueue() {
        // Returns a no-op queue unless uploading is enabled and there is at least one attachment.
        if (attachmentContainer.isEditable() && attachmentContainer.getPendingFiles() != null && !attachmentContainer.getPendingFiles().isEmpty()) {
            return QiniuUploader.UploadQueueManager.getOrCreateFromFiles("_upload_attachments_tag_" + hashCode(), attachmentContainer.getPendingFiles());
        }

        return new QiniuUploader.NoOpUploadQueue();
    }

    /**
     * 获取上传图片的队列
     *
     * @return QiniuUploader.UploadQueue
     */
    public QiniuUploader.UploadQueue getUploadImagesQueue() {
        // Unlike attachments, an empty but non-null image list still gives a tagged queue.
        if (attachmentContainer.isEditable() && attachmentContainer.getFiles() != null) {
            return QiniuUploader.UploadQueueManager.getOrCreateFromFiles("_upload_images_tag_" + hashCode(), attachmentContainer.getFiles());
        }

        return new QiniuUploader.NoOpUploadQueue();
    }

    protected void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    protected boolean isInProgress() {
        return inProgress;
    }

    //endregion
}
