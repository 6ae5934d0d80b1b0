/*
 * Form item for image attachments that lazily builds a DeleteableListView, gathers pictures from
 * the camera, album and preview screens over the EventBus, and uploads them behind progress and
 * cancel dialogs. The constructor loads any files already in the options value into fileList,
 * registers on the EventBus and prepares the progress dialog; refresh unregisters and dismisses
 * the dialogs. The view exists only after the first findView call, and initView loads the existing
 * files a second time so the thumbnails appear. Each pick, camera result or preview edit appends
 * to or replaces fileList, resets the root's minimum height and posts a height-changed event.
 * uploadFiles swaps the local entries for uploaded models, which getOptions writes back into the
 * options value.
 */
package com.pelvara.app.oa.approval.element;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.event.CameraEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.ApprovalOptionsResolver;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PathsSelectedEvent;
import com.lanritor.file.model.PreviewFinishEvent;
import com.lanritor.file.util.PhotoUtils;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Form item for an image attachment field; fileList holds local paths before upload and remote
 * file models after, and is what getValue and getOptions report.
 */
public class ImageElementView implements ApprovalFormItem {
    protected View rootView;
    protected DeleteableListView imageList;
    protected TextView titleView;
    protected TextView asteriskView;
    protected View hintLayout;
    protected LayoutInflater inflater;
    protected Context context;
    protected String elementId;
    protected List<CommonFileModel> fileList = new ArrayList<>();
    protected String title = "";
    protected boolean required = false;
    protected ApprovalOptionsModel options;
    /**
     * Built from elementId plus the current time when each upload starts, and handed to the upload
     * queue to cancel that upload.
     */
    private String uploadTag;
    private MaterialDialog progressDialog, cancelDialog;
    private boolean editable = true;
    private Dialog pickDialog;
    /**
     * Path returned when the camera is launched; the next CameraEvent consumes and clears it.
     */
    private String pendingCameraPath;
    /**
     * Taken from the preview screen; when true, the upload mapper returns null instead of a
     * resized cache file.
     */
    private boolean skipCompress = false;
    /**
     * Set when the read-only reason-hidden mode replaced the image list, which also stops initView
     * from sizing the root to the list.
     */
    private boolean reasonHidden = false;

    @Override
    public Object getValue() {
        return getFileList();
    }

    /**
     * True while the cancel confirmation is up, so progress callbacks do not reopen the progress
     * dialog over it.
     */
    private boolean cancelDialogShowing = false;
    public interface UploadCallback {
        void onFinished();
    }

    public ImageElementView(Context context, ApprovalOptionsModel options, boolean editable) {
        // A forbidden property forces read-only even when the caller passed editable true.
        this.elementId = options.getId();
        this.context = context;
        this.editable = editable;
        if (options.propertiesForbidden()) {
            this.editable = false;
        }
        setOptions(options);
        // imageList is still null here, so this call only fills fileList; the thumbnails come from
        // the second call in initView.
        loadExistingFiles();
        register();
        initProgressDialog();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        // After this, no camera, pick or preview events reach this element.
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }

    }

    @Override
    public View findView(int id) {
        // The id argument is ignored; the whole root view is returned, built on first use.
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    private void cancelUpload() {
        // The progress dialog is hidden while the user confirms. Declining shows it again, and
        // confirming cancels the queue by uploadTag and dismisses the activity's own dialog when
        // the context is a BaseActivity. The dismiss listener clears cancelDialogShowing in either
        // case.
        progressDialog.dismiss();
        cancelDialogShowing = true;
        cancelDialog = new MaterialDialog.Builder(context)
                .content(R.string.confirm_cancell_uploadfile)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel_action)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        QiniuUploader.UploadQueueManager.cancelTag(uploadTag);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissDialog();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        progressDialog.show();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        cancelDialogShowing = false;
                    }
                }).build();

        cancelDialog.show();
    }

    /**
     * The submit check: an empty required field shows a toast, returns
     * false and flashes the hint once the next layout pass gives rootView a height.
     */
    @Override
    public boolean validate() {
        boolean edit = true;
        if (required) {
            if (fileList == null || fileList.size() == 0) {
                showToast("\"" + title + "\"" + context.getString(R.string.eleent_required_msg));
                ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        animateHint();
                        // Removing the listener inside its first callback makes the flash run once
                        // per failed validate call.
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                };
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
                edit = false;
            }
        }

        return edit;
    }

    @Override
    public boolean isRequired() {
        // Separate from the required flag: any editable element with no files reports required,
        // and read-only ones never do.
        return editable && (fileList == null || fileList.isEmpty());
    }

    public List<CommonFileModel> getFileList() {
        return fileList;
    }

    @Override
    public String getLabel() {
        // The label is the options type, or empty when there are no options.
        return options == null ? "" : options.getType();
    }

    @Override
    public String getKey() {
        return elementId;
    }

    public void setOptions(ApprovalOptionsModel options) {
        this.options = options;
    }

    @Override
    public ApprovalOptionsModel getOptions() {
        if (options != null) {
            // fileList is stored into the options value on every call, so the options always
            // report the current files.
            options.setValue(fileList);
        }
        return options;
    }

    public void uploadFiles(final UploadCallback callback) {
        this.uploadTag = elementId + String.valueOf(System.currentTimeMillis());
        // The queue is built from fileList under the new tag, and each local path passes through
        // the mapper before upload.
        QiniuUploader.UploadQueueManager.getOrCreateFromFiles(uploadTag, fileList)
                .setMapper(new QiniuUploader.Mapper<String, File>() {
                    @Override
                    public File map(String input) {
                        return compressFile(input);
                    }

                    public  File compressFile(String path){
                        File computationalFile = null;
                        if (skipCompress) {
                            computationalFile = null;
                        } else {
                            computationalFile = PhotoUtils.resizeToCacheFile(path);
                        }
                        return computationalFile;
                    }
                })
                .setEntriesListener(new QiniuUploader.EntriesListener() {
                    @Override
                    public void onEntriesReady(Collection<QiniuUploader.UploadQueueImpl.QueueEntry> uploadQueue) {
                        progressDialog.setContent("上传图片中...");
                        progressDialog.setProgress(0);
                        progressDialog.show();
                    }
                }).setProgressListener(new QiniuUploader.ProgressListener() {
            @Override
            public void onPercent(File src, int index, int count, double percent) {
                // percent is a fraction and index is zero-based, so 0.5 on the first of three
                // files shows 50 and "1/3".
                progressDialog.setProgress((int) (100 * percent));
                progressDialog.setContent(String.format("正在上传: %d/%d", index + 1, count));
                // Progress reappears after a dismissal unless the cancel confirmation is open.
                if (!progressDialog.isShowing() && !cancelDialogShowing) {
                    progressDialog.show();
                }
            }
        }).setCompletionListener(new QiniuUploader.CompletionListener() {
            @Override
            public void onComplete(@NonNull List<CommonFileModel> uploadedFiles, @NonNull List<CommonFileModel> failedFiles) {
                progressDialog.dismiss();
                // fileList is rebuilt from the upload result; on full success it holds only the
                // uploaded models and the callback runs.
                fileList.clear();
                if (failedFiles.isEmpty()) {
                    fileList.addAll(uploadedFiles);

                    if (callback != null) {
                        callback.onFinished();
                    }
                } else {
                    // On any failure, uploaded models come first and failed ones after, and the
                    // thumbnails are redrawn in that order from URLs and local paths. A toast is
                    // shown and the callback is not called.
                    fileList.addAll(uploadedFiles);
                    fileList.addAll(failedFiles);

                    imageList.clearImages();
                    imageList.addImageView(CommonFileModel.convert2UrlList(uploadedFiles), null);
                    imageList.addImageView(CommonFileModel.convert2PathList(failedFiles), null);
                    AppHelper.showToast("图片上传失败~");
                }
            }
        }).start();
    }

    /**
     * Builds the view lazily on the first findView call. title and the required flag come from
     * options only here, so validate before this uses the initial empty title and false.
     */
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.image_element_layout, null);
        imageList = (DeleteableListView) rootView.findViewById(R.id.attachment_list);
        titleView = (TextView) rootView.findViewById(R.id.element_title);
        asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
        hintLayout = rootView.findViewById(R.id.layout_hint);

        // Without options or properties, the title stays empty and required stays false.
        if (options != null && options.getProperties() != null) {
            updateAsterisk(options.propertiesRequird());

            if (!TextUtils.isEmpty(options.propertiesDisplayName())) {
                title = options.propertiesDisplayName();
            } else {
                title = options.getName();
            }
        }

        titleView.setText(title);

        // Read-only lists lose their add button and add mode.
        if (!editable) {
            imageList.removeAddImage();
            imageList.setAddMode(false);
        }

        ApprovalOptionsModel headerModel = ApprovalOptionsResolver.findOptions(context);
        // The reason-hidden rule is told whether the header form has type "vacate"; a missing
        // header counts as not vacate.
        boolean isVacate = headerModel != null ? TextUtils.equals(headerModel.getType(), "vacate") : false;
        // Only read-only elements can hide their images; otherwise the existing files are loaded
        // again, now into the built list.
        if (!editable && options != null && options.propertiesReasonHidden(isVacate)) {
            reasonHidden = true;
            hideReasonViews();
        } else {
            loadExistingFiles();
        }

        imageList.setImageListener(new DeleteableListView.ImageClickListener() {
            @Override
            public void onImageClick(View view, int position) {
                List<String> pList = imageList.getPathList();
                if (pList != null && pList.size() > 0) {
                    // Editable elements open the viewer in delete mode with this id and
                    // skipCompress, and its results come back as a PreviewFinishEvent; read-only
                    // ones only preview.
                    if (editable) {
                        ScanImagesActivity.ActionForDelete(context, StringUtils.toFileUris(pList), position, elementId, true, skipCompress);
                    } else {
                        ScanImagesActivity.ActionForPreview(context, StringUtils.toFileUris(pList), position);
                    }
                }
            }
        });

        imageList.setImageAddListener(new DeleteableListView.ImageAddListener() {
            @Override
            public void onAddClick(View v) {
                if (editable) {
                    // At most eight images are allowed; at the limit an alert replaces the picker.
                    if (imageList.getPathList().size() >= 8) {
                        showAlert(R.string.image_max_size);
                    } else {
                        showPickDialog(imageList.getImageNum());
                    }
                }
            }
        });

        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!reasonHidden) {
            // The minimum height follows the list's total height so the form makes room for the
            // thumbnails.
            rootView.setMinimumHeight(imageList.getTotalHeight());
        }
    }

    private void initProgressDialog() {
        // Progress runs out of 100; back or cancel runs cancelUpload, while a touch outside does
        // not cancel.
        progressDialog = new MaterialDialog.Builder(context)
                .content("图片上传中...")
                .progress(false, 100)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelUpload();
                    }
                })
                .build();
    }

    /**
     * Read-only fields always hide the asterisk and leave required untouched, so validate never
     * blocks them.
     */
    private void updateAsterisk(boolean required) {
        if (!editable) {
            asteriskView.setVisibility(View.INVISIBLE);
            return;
        }

        if (required) {
            this.required = true;
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            this.required = false;
            asteriskView.setVisibility(View.GONE);
        }
    }

    private void hideReasonViews() {
        // If any of the three views is missing from the layout, nothing changes and the image list
        // stays visible.
        View reasonHide = rootView.findViewById(R.id.reason_hide);
        View reasonLine = rootView.findViewById(R.id.reason_line);
        View bottomLine = rootView.findViewById(R.id.bottom_line);

        if (reasonHide == null || reasonLine == null || bottomLine == null) {
            return;
        }

        reasonHide.setVisibility(View.VISIBLE);
        reasonLine.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.GONE);
        imageList.setVisibility(View.GONE);

    }

    private void loadExistingFiles() {
        // Only a non-empty List value is read; an empty list or any other type leaves fileList
        // untouched.
        if (options.getValue() != null && options.getValue() instanceof List) {
            List data = (List) options.getValue();
            if (data.size() > 0) {
                fileList.clear();
                ArrayList urlList = new ArrayList();

                for (Object object : data) {
                    // Entries may be CommonFileModel objects or maps, and other types are skipped.
                    if (object instanceof CommonFileModel) {
                        CommonFileModel fileModel = (CommonFileModel) object;
                        urlList.add(fileModel.url);
                        fileList.add(fileModel);
                    } else if (object instanceof Map) {
                        Map map = (Map) object;
                        // A map's "url" is preferred over "src" for the thumbnail; a map with
                        // neither still adds a file model but shows no image.
                        if (map.containsKey("url")) {
                            urlList.add(map.get("url"));
                        } else if (map.containsKey("src")) {
                            urlList.add(map.get("src"));
                        }

                        fileList.add(DataPreprocessUtil.buildFileModel(map));
                    }
                }

                if (imageList != null) {
                    imageList.clearImages();
                    imageList.addImageView(urlList, null);
                }
            }
        }
    }

    private void showImage(String path) {
        if (imageList != null) {
            imageList.addImageView(path, "file://");
        }
    }

    private void showAlert(@StringRes int resId) {
        new MaterialDialog.Builder(context)
                .content(resId)
                .positiveText("知道了")
                .build()
                .show();
    }

    private void showPickDialog(final int maxCount) {
        pickDialog = new MaterialDialog.Builder(context)
                .items(new CharSequence[]{context.getString(R.string.pick_camera), context.getString(R.string.pick_picture)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 is the camera and item 1 the album. Each only checks its
                        // permission and shows a toast when it is denied, and does nothing when
                        // the context is not an Activity. The album result is tagged with
                        // elementId and returns as a PathsSelectedEvent.
                        switch (which) {
                            case 0:
                                if (AndroidUtils.checkPermission(context, Manifest.permission.CAMERA)) {
                                    if (context instanceof Activity) {
                                        pendingCameraPath = PhotoUtils.takePhoto((Activity) context);
                                    }

                                } else {
                                    AppHelper.showToast("权限被禁止，无法拍照");
                                }
                                break;
                            case 1:
                                if (AndroidUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    if (context instanceof Activity) {
                                        PhotoUtils.startAlbumWithKey((Activity) context, maxCount, elementId);
                                    }
                                } else {
                                    AppHelper.showToast("权限被禁止，无法选择本地图片");
                                }
                                break;
                        }
                    }
                }).build();
        pickDialog.show();
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void onEvent(CameraEvent event) {

        // CameraEvent carries no element id, so every registered image element handles it.
        // event.path and pendingCameraPath are each appended when non-empty, so one event can add
        // two images.
        if (!TextUtils.isEmpty(event.path)) {
            showImage(event.path);
            fileList.add(new CommonFileModel(event.path));
        }

        if (!TextUtils.isEmpty(pendingCameraPath)) {
            showImage(pendingCameraPath);
            fileList.add(new CommonFileModel(pendingCameraPath));
            pendingCameraPath = null;
        }


        rootView.setMinimumHeight(imageList.getTotalHeight());

        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    public void onEvent(PathsSelectedEvent event) {
        // Only paths tagged with this element's id are added, but the height update and event
        // below run for every PathsSelectedEvent.
        if (event.name.equals(elementId)) {
            imageList.addImageView(event.paths, "file://");

            for (String path : event.paths) {
                fileList.add(new CommonFileModel(path));
            }
        }

        rootView.setMinimumHeight(imageList.getTotalHeight());

        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    public void onEvent(PreviewFinishEvent event) {
        if (event != null && event.path != null) {
            // The event's path field carries the element id; on a match, the list and fileList are
            // replaced by the files that remain.
            if (event.path.equals(elementId)) {
                imageList.clearImages();
                fileList.clear();

                if (event.files != null) {
                    imageList.addImageView(event.files, "file://");
                    for (String path : event.files) {
                        fileList.add(new CommonFileModel(path));
                    }

                    // skipCompress is updated only when the preview returned a file list.
                    skipCompress = event.isSkipCompress();
                }

            }

            rootView.setMinimumHeight(imageList.getTotalHeight());

            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        }
    }



    private void animateHint() {
        if (hintLayout != null) {
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
            // Stretching the hint to the root's current height makes it cover the element; the
            // layout params must be RelativeLayout ones.
            params.height = rootView.getHeight();
            hintLayout.setLayoutParams(params);

            hintLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0.0f, 1.0f);
            fadeIn.setDuration(100);
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1.0f, 0.0f);
            fadeOut.setDuration(100);

            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            fadeOut.addListener(new Animator.AnimatorListener() {
                int count = 0;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The sequence is fade in, fade out, fade in, fade out, then hide. count is 0
                    // after the first fade-out and 1 after the second, so the hint blinks twice at
                    // 100 ms per step, about 400 ms in all.
                    if (count == 1) {
                        hintLayout.setVisibility(View.GONE);
                    } else {
                        fadeIn.start();
                        count++;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            fadeIn.start();
        }
    }
}
