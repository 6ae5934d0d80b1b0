/*
 * Uploads the items in an AttachmentManager's container in two stages behind one progress dialog:
 * pending local files first, then images, and only after both succeed does it call the subclass's
 * onUploadComplete. Each stage builds a QiniuUploader queue tagged with this object's hashCode.
 * When a stage finishes, its succeeded and failed items are written back into the container, and a
 * stage with failures stops with a message. Subclasses implement onUploadComplete and may override
 * prepareFiles and prepareAttachments to adjust a queue before it starts. Cancelling the dialog
 * asks for confirmation, and confirming cancels both tagged queues.
 */
package com.pelvara.app.oa.core;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.util.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AttachmentUploader {
    private AttachmentContainer container;
    private Context context;
    private MaterialDialog progressDialog;

    /**
     * Reads the manager's activity and container directly. The dialog is a determinate bar from 0
     * to 100 that back can cancel but a touch outside cannot, and any cancel goes through
     * confirmCancel.
     */
    public AttachmentUploader(AttachmentManager manager) {
        this.context = manager.activity;
        this.container = manager.getAttachmentContainer();
        progressDialog = new MaterialDialog.Builder(context)
                .content("上传中...")
                .progress(false, 100)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        confirmCancel();
                    }
                }).build();
    }

    /**
     * 开始上传
     */
    public final void upload() {
        // The files stage runs only when the container reports pending local files; otherwise
        // control goes straight to the image stage.
        if (container.hasPendingLocalFiles()) {
            QiniuUploader.UploadQueue task = createAttachmentTask();
            // The hook runs after the queue exists and before its listeners are set and it starts.
            prepareFiles(task);
            //上传本地文件并更新 container
            progressDialog.setContent("上传附件中...");
            progressDialog.setProgress(0);
            progressDialog.show();
            task.setCompletionListener(new QiniuUploader.CompletionListener() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> succeeded,
                                       @NonNull List<CommonFileModel> failed) {
                    progressDialog.dismiss();
                    List<CommonFileModel> newFiles = new ArrayList<>();
                    newFiles.addAll(succeeded);
                    newFiles.addAll(failed);
                    // Failed files stay in the pending list next to the succeeded ones. The image
                    // stage starts only when nothing failed; otherwise the failure count is shown
                    // and onUploadComplete is not called.
                    container.setPendingFiles(newFiles);
                    if (failed.isEmpty()) {
                        uploadImages();
                    } else {
                        AppHelper.showToast(failed.size() + "个文件上传失败~");
                    }
                }
            });
            task.setProgressListener(new QiniuUploader.ProgressListener() {
                @Override
                public void onPercent(File file, int index, int length, double percent) {

                    // For example, index 0 of 3 on a.pdf shows a.pdf and [1/3]. percent is scaled
                    // by 100 and truncated, so 0.457 becomes 45.
                    progressDialog.setContent(String.format(Locale.getDefault(), "上传附件中...\n%s \n[%d/%d]", file.getName(), index + 1, length));
                    progressDialog.setProgress((int) (percent * 100));
                }
            });
            task.start();
        } else {
            uploadImages();
        }
    }

    private void uploadImages() {
        // With no local images the upload ends here, so a call with nothing to upload reaches
        // onUploadComplete at once.
        if (!container.hasLocalFiles()) {
            //如果没有需要上传的文件，直接进入回调
            onUploadComplete();
        } else {
            QiniuUploader.UploadQueue task = createImageTask();
            prepareAttachments(task);
            progressDialog.setContent("上传图片中...");
            progressDialog.setProgress(0);
            progressDialog.show();
            // Each queued item is treated as a path String. ORIGIN compression maps it to null,
            // while every other level, and a null container, map it to
            // PhotoUtils.getCacheFile(path).
            task.setMapper(new QiniuUploader.Mapper() {
                @Override
                public Object map(Object obj) {
                    return resolve((String) obj);
                }

                public File resolve(String path) {
                    if (container != null) {
                        switch (container.getCompressLevel()) {
                            case ORIGIN:
                                return null;
                            case MEDIUM:
                            case HIGH:
                            default:
                                return PhotoUtils.getCacheFile(path);
                        }
                    }
                    return PhotoUtils.getCacheFile(path);
                }
            });
            task.setCompletionListener(new QiniuUploader.CompletionListener() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> succeeded,
                                       @NonNull List<CommonFileModel> failed) {
                    progressDialog.dismiss();
                    // Failed images are kept in the container with the succeeded ones so they
                    // stay visible and can be retried.
                    List<CommonFileModel> newImages = new ArrayList<>();
                    newImages.addAll(succeeded);
                    newImages.addAll(failed);
                    container.setFiles(newImages);
                    // Only the failure branch refreshes the container; on success,
                    // onUploadComplete runs without a refresh here.
                    if (failed.isEmpty()) {
                        onUploadComplete();
                    } else {
                        container.refresh();
                        Toast.makeText(context, context.getString(R.string.text_upload_pic_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.setProgressListener(new QiniuUploader.ProgressListener() {
                @Override
                public void onPercent(File file, int index, int length, double percent) {
                    // Only the position is shown here, without the file name used in the files
                    // stage.
                    progressDialog.setContent(String.format("上传图片中...\n[%d/%d]", index + 1, length));
                    progressDialog.setProgress((int) (percent * 100));
                }
            });
            task.start();
        }
    }

    /**
     * 准备需要上传的图片UploadQueue
     * @param queue 图片UploadQueue实例
     */
    public void prepareAttachments(QiniuUploader.UploadQueue queue) {
        //no-op
    }

    /**
     * Hook for the files queue, called before its listeners are set. The default does nothing, as
     * does prepareAttachments for the image queue.
     */
    public void prepareFiles(QiniuUploader.UploadQueue queue) {
        //no-op
    }

    /**
     * 处理附件上传完成事件
     */
    abstract public void onUploadComplete();

    /**
     * Does not stop uploads itself: cancel() fires the dialog's cancel listener, which opens the
     * confirmation. True only means the dialog was showing.
     */
    public boolean cancelUpload() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
            return true;
        }
        return false;
    }

    /**
     * A no-op queue is returned when the container is not editable or has no pending files.
     * Otherwise the queue is obtained under a tag carrying this object's hashCode, the same tag
     * that cancelTasks uses.
     */
    private QiniuUploader.UploadQueue createAttachmentTask() {
        if (!container.isEditable() ||
                container.getPendingFiles() == null ||
                container.getPendingFiles().isEmpty()) {
            return new QiniuUploader.NoOpUploadQueue();
        } else {
            return QiniuUploader.UploadQueueManager.getOrCreateFromFiles(
                    "_upload_attachments_tag_" + hashCode(), container.getPendingFiles());
        }
    }

    private QiniuUploader.UploadQueue createImageTask() {
        // Unlike the files task, an empty but non-null files list still gets a real queue.
        if (!container.isEditable() || container.getFiles() == null) {
            return new QiniuUploader.NoOpUploadQueue();
        } else {
            return QiniuUploader.UploadQueueManager
                    .getOrCreateFromFiles("_upload_images_tag_" + hashCode(), container.getFiles());
        }
    }

    /**
     * Choosing cancel re-shows the progress dialog, since cancelling already dismissed it.
     * Confirming cancels both queues and leaves the dialog closed.
     */
    protected void confirmCancel() {
        new MaterialDialog.Builder(context)
                .content(R.string.confirm_cancell_uploadfile)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog,
                                        @NonNull DialogAction dialogAction) {
                        //取消上传队列
                        cancelTasks();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog,
                                        @NonNull DialogAction dialogAction) {
                        progressDialog.show();
                    }
                })
                .build().show();
    }

    /**
     * Cancels both tags, so whichever stage of this uploader is running stops.
     */
    public void cancelTasks() {
        QiniuUploader.UploadQueueManager.cancelTag("_upload_attachments_tag_" + hashCode());
        QiniuUploader.UploadQueueManager.cancelTag("_upload_images_tag_" + hashCode());
    }
}
