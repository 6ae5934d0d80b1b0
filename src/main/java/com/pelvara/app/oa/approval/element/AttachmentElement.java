/*
 * Builds and drives one attachment field of an approval form: it keeps a shared list of file
 * models, shows it in an attachment list view, and lets the user add files from a local picker or
 * a net-disk picker, remove them in edit mode, or preview them in detail mode. The list is filled
 * from the options value at construction and again when the view is inflated. It is replaced
 * whenever a picker answers, through an EventBus PathAndFiles event or the net-disk callback, each
 * matched on the element id. setSubmitListener uploads the list through QiniuUploader with
 * progress, cancel and failure dialogs before handing uploaded files to the listener, and refresh
 * unregisters from EventBus and closes the dialogs.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.ApprovalOptionsResolver;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.NetDiskAttachmentProxy;
import com.pelvara.app.oa.approval.view.ApprovalAttachmentView;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.fileexplorer.FileExplorerLauncher;
import com.lanritor.fileexplorer.PathAndFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Implements ApprovalFormItem so the form can ask it for its view, key, value and validation; as a
 * click listener it is attached only to the add button.
 */
public class AttachmentElement implements View.OnClickListener, ApprovalFormItem {

    protected LayoutInflater inflater;

    protected TextView titleView;
    protected View hintLayout;

    protected TextView asteriskView; //必填标志
    protected View addButton; //添加附件按钮

    protected Context context;
    protected ApprovalOptionsModel options;

    /**
     * The upload, select and fail dialogs are built in initView, so they stay null until findView
     * first runs.
     */
    protected MaterialDialog uploadDialog;
    protected Dialog selectDialog;
    protected MaterialDialog failDialog;

    protected View rootView;
    private ApprovalAttachmentView attachmentList;
    protected OnSubmitListener submitListener;
    /**
     * Key of the current upload queue, the id followed by the current time in milliseconds, e.g.
     * id "f3" at 12345 ms gives "f312345"; cancelling the upload uses it to stop that queue.
     */
    private String uploadTag;

    protected String displayName = ""; //显示名
    protected String id; //审批项ID

    protected boolean required = false;
    protected boolean editable = true;

    /**
     * The one list handed to the attachment view, the pickers and the uploader; it is never
     * reassigned, only cleared and refilled in place.
     */
    protected List<CommonFileModel> files = new ArrayList<>();

    private MaterialDialog cancelDialog;
    /**
     * True while the cancel confirmation is up, so progress callbacks that arrive meanwhile do not
     * reopen the upload dialog.
     */
    private boolean cancelled;

    /**
     * A forbidden-properties flag overrides the editable argument, so such an element is read-only
     * whatever the caller passes.
     */
    public AttachmentElement(Context context, ApprovalOptionsModel options, boolean editable) {

        this.context = context;
        this.id = options.getId();
        this.editable = editable;
        if (options.propertiesForbidden()) {
            this.editable = false;
        }
        setOptions(options);
        // Files are loaded here so getValue and getOptions work before any view exists; initView
        // loads them again, and the list is cleared first so nothing is added twice.
        loadFiles();
        // Pairs with the unregister in refresh; without it, picker results posted as PathAndFiles
        // events would never reach onEvent.
        registerEventBus();
    }

    @Override
    public Object getValue() {
        // The form's value is the filtered list from getUploadedFiles, not the live files list, so
        // files not yet uploaded are left out.
        return getUploadedFiles();
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    /**
     * Stops EventBus delivery and closes whichever of the four dialogs exist and are showing;
     * after this, picker events no longer update the list.
     */
    @Override
    public void refresh() {
        EventBus.getDefault().unregister(this);
        if (null != failDialog && failDialog.isShowing()) {
            failDialog.dismiss();
        }
        if (null != uploadDialog && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (null != cancelDialog && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (null != selectDialog && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
    }

    public List<CommonFileModel> getUploadedFiles() {
        return CommonFileModel.filterUploadedFileModel(files);
    }

    @Override
    public View findView(int order) {
        if (rootView == null) {
            initView(context);
        }
        return rootView;
    }

    private void initView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.attachment_element_layout, null);
        titleView = (TextView) rootView.findViewById(R.id.element_title);
        attachmentList = (ApprovalAttachmentView) rootView.findViewById(R.id.attachment_list);
        createUploadDialog();
        createSelectDialog();
        createFailDialog();
        asteriskView = (TextView) rootView.findViewById(R.id.tv_asterisk);
        hintLayout = rootView.findViewById(R.id.layout_hint);
        // The title prefers the properties display name and falls back to the option's name;
        // without properties displayName stays empty.
        if (null != options && null != options.getProperties()) {
            if (!TextUtils.isEmpty(options.propertiesDisplayName())) {
                displayName = options.propertiesDisplayName();
            } else {
                displayName = options.getName();
            }
        }
        titleView.setText(displayName);
        attachmentList.setDataSource(files);
        if (editable) {
            addButton = rootView.findViewById(R.id.file_add_button);
            addButton.setOnClickListener(this);
            addButton.setVisibility(View.VISIBLE);
            // Removes the model from the shared list and the matching row from the view.
            attachmentList.setDeleteListener(new ApprovalAttachmentView.DeleteListener() {
                @Override
                public void onDelete(CommonFileModel fileModel) {

                    Logger.debug(ApprovalAttachmentView.class, "file is delete ->" + fileModel.name);
                    AttachmentElement.this.files.remove(fileModel);
                    AttachmentElement.this.attachmentList.removeItemView(fileModel);
                }
            });
            attachmentList.setMode(ApprovalAttachmentView.Mode.EDIT);
        } else {
            attachmentList.setMode(ApprovalAttachmentView.Mode.DETAIL);
        }
        attachmentList.setOnItemClickListener(new ApprovalAttachmentView.ItemClickListener() {
            @Override
            public void onItemClick(CommonFileModel fileModel) {

                // Taps preview a file only in detail mode; in edit mode they do nothing here.
                if (!editable) {
                    FilePreviewHelper.preview(AttachmentElement.this.context, FileListBuilder.create().addFile(fileModel));
                }
            }
        });
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        refreshTitle();
        // The form-level options found from the context decide whether its type is "vacate", which
        // is passed to propertiesReasonHidden.
        ApprovalOptionsModel optionsModel = ApprovalOptionsResolver.findOptions(context);
        boolean isVacate = false;
        if (optionsModel != null) {
            isVacate = TextUtils.equals(optionsModel.getType(), "vacate");
        }
        // In read-only mode a hidden reason swaps the list for the reason_hide view and skips
        // loading; otherwise files are reloaded from options and the view notified.
        if (!editable && null != options && options.propertiesReasonHidden(isVacate)) {
            showReasonHidden();
        } else {
            loadFiles();
        }
    }

    @Override
    public boolean validate() {
        // isRequired here means the list is empty, so validation fails only when the field is
        // marked required and has no files.
        if (required && isRequired()) {
            showToast("\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg));
            // The hint flash waits for the next global layout so rootView has a height to size the
            // hint layer; the listener removes itself so it runs once per failed check, and that
            // removal call needs API 16, hence the TargetApi annotation.
            ViewTreeObserver.OnGlobalLayoutListener elementHintListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onGlobalLayout() {

                    showHintAnimation();
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(elementHintListener);
            return false;
        }
        return true;
    }

    @Override
    public String getLabel() {
        // The option type serves as the label, or an empty string without options.
        return options == null ? "" : options.getType();
    }

    @Override
    public String getKey() {
        return id;
    }

    public void setOptions(ApprovalOptionsModel options) {
        this.options = options;
    }

    @Override
    public ApprovalOptionsModel getOptions() {
        // Writes the uploaded files back into the options value before returning, so callers
        // reading the options see the current files.
        if (null != options) {
            options.setValue(getUploadedFiles());
        }
        return options;
    }

    @Override
    public void onClick(View v) {
        // Eight files is the cap, also passed to the local picker: with 7 files the source chooser
        // opens, with 8 the limit alert shows instead.
        if (files.size() >= 8) {
            showAlert(R.string.file_max_size2);
        } else {
            if (null != selectDialog && !selectDialog.isShowing()) {
                selectDialog.show();
            }
        }
    }

    /**
     * Setting the listener is the submit trigger: it starts the upload at once, or calls onSubmit
     * right away when there are no files.
     */
    public void setSubmitListener(final OnSubmitListener listener) {
        submitListener = listener;
        // A fresh tag for each call keeps this submit's queue apart, and showCancelDialog cancels
        // only the queue under this tag.
        uploadTag = id + String.valueOf(System.currentTimeMillis());
        if (files != null && files.size() > 0) {
            // The queue for this tag is fetched or created from the current files and given its
            // three listeners before start.
            QiniuUploader.UploadQueueManager.getOrCreateFromFiles(uploadTag, files).setEntriesListener(new QiniuUploader.EntriesListener() {
                @Override
                public void onEntriesReady(Collection<QiniuUploader.UploadQueueImpl.QueueEntry> entries) {

                    // Opens the upload dialog at 0% once the queue has its entries.
                    showUploadProgress(0, "准备上传...");
                }
            }).setCompletionListener(new QiniuUploader.CompletionListener() {
                @Override
                public void onComplete(@NonNull List<CommonFileModel> succeeded, @NonNull List<CommonFileModel> failed) {

                    // Both the upload and cancel dialogs are closed before the result is handled.
                    if (null != uploadDialog && uploadDialog.isShowing()) {
                        uploadDialog.dismiss();
                    }
                    if (null != cancelDialog && cancelDialog.isShowing()) {
                        cancelDialog.dismiss();
                    }
                    // The list is rebuilt as succeeded files followed by any failed ones, so
                    // failed files stay in the view.
                    files.clear();
                    files.addAll(succeeded);
                    // Only a fully successful upload submits directly; after failures the fail
                    // dialog decides, and its confirm submits just the uploaded files.
                    if (failed.isEmpty()) {

                        submitListener.onSubmit(id, getUploadedFiles());
                    } else {
                        //上传失败
                        files.addAll(failed);
                        notifyFileChanged();
                        showFailedFiles(failed);
                    }
                }
            }).setProgressListener(new QiniuUploader.ProgressListener() {
                @Override
                public void onPercent(File file, int i, int total, double percent) {

                    // percent is a fraction, so 0.42 becomes 42 on the 0 to 100 bar; i is
                    // zero-based, so the second of three files reads "2/3".
                    showUploadProgress((int) (percent * 100), String.format("正在上传: %s %d/%d", file.getName(), i + 1, total));
                }
            }).start();
        } else {
            submitListener.onSubmit(id, getUploadedFiles());
        }
    }

    /**
     * Every PathAndFiles event on the bus lands here; only one whose path equals this id with a
     * non-null file list replaces the list, but every event refreshes the view.
     */
    public void onEvent(final PathAndFiles pf) {

        if (pf.getPath().equals(id) && pf.getFiles() != null) {

            files.clear();
            files.addAll(pf.getFiles());
        }
        notifyFileChanged();
    }

    /**
     * Reached by cancelling the upload dialog. It hides the progress and sets cancelled;
     * confirming cancels this tag's queue and dismisses the activity's dialog, declining reopens
     * the progress, and any dismissal clears cancelled.
     */
    private void showCancelDialog() {

        uploadDialog.dismiss();
        cancelled = true;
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

                        uploadDialog.show();
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelled = false;
                    }
                })
                .build();
        cancelDialog.show();
    }

    private void createUploadDialog() {

        // The bar is determinate with a maximum of 100; back cancels it but an outside touch does
        // not, and cancelling opens the confirmation instead of stopping the upload directly.
        uploadDialog = new MaterialDialog.Builder(context)
                .content("附件上传中...")
                .progress(false, 100)
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        showCancelDialog();
                    }
                })
                .build();
    }

    private void createSelectDialog() {

        // Item order matters: index 0 is the local picker and 1 the net disk, matching the switch
        // below.
        selectDialog = new MaterialDialog.Builder(context).items(new CharSequence[]{
                context.getString(R.string.file_select_fromlocal),
                context.getString(R.string.file_select_fromnetdisk),
        }).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                switch (which) {
                    case 0: //本地文件夹
                        // The local picker gets the current list, this id as its path and the cap
                        // of 8; onEvent later matches the returned path against this id.
                        FileExplorerLauncher.launchWithFilesAndPath(context, files, id, 8);
                        break;
                    case 1: //网盘
                        // The net disk is offered only through a context that provides a non-null
                        // proxy, otherwise this choice does nothing; its callback matches the key
                        // against the id as onEvent does.
                        if (context instanceof NetDiskAttachmentProxy.NetDiskProxyProvider) {
                            NetDiskAttachmentProxy proxy = ((NetDiskAttachmentProxy.NetDiskProxyProvider) context).getNetDiskProxy();
                            if (null != proxy) {
                                proxy.startPicking(id, files, new NetDiskAttachmentProxy.FilesCallback() {
                                    @Override
                                    public void onFilesSelected(String key, List<CommonFileModel> selectedFiles) {
                                        if (key.equals(id)) {
                                            files.clear();
                                            files.addAll(selectedFiles);
                                        }
                                        notifyFileChanged();
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }).build();
    }

    private void createFailDialog() {

        // Content is filled in by showFailedFiles; confirming submits only the uploaded files,
        // while the negative button just closes the dialog.
        failDialog = new MaterialDialog.Builder(context)
                .positiveText(R.string.okay_action)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        if (null != submitListener) {
                            submitListener.onSubmit(id, getUploadedFiles());
                        }
                    }
                }).build();
    }

    /**
     * Called from upload callbacks; it updates progress and text even while hidden, so a reopened
     * dialog shows the latest state, but it never reopens while cancelled is set.
     */
    protected void showUploadProgress(int percent, String text) {

        uploadDialog.setProgress(percent);
        uploadDialog.setContent(text);
        if (!uploadDialog.isShowing() && !cancelled) {
            uploadDialog.show();
        }
    }

    /**
     * Only LocalFileWrapper entries contribute a file name to the message; other failed models are
     * skipped. The content is set after show, so an open dialog is updated too.
     */
    private void showFailedFiles(List<CommonFileModel> failed) {

        StringBuilder builder = new StringBuilder();
        builder.append("下列附件上传失败:\n");
        for (CommonFileModel model : failed) {

            if (model instanceof LocalFileWrapper) {
                builder.append(((LocalFileWrapper) model).get().getName())
                        .append("\n");
            }
        }
        if (null != failDialog) {
            if (!failDialog.isShowing()) {
                failDialog.show();
            }
            failDialog.setContent(builder.toString());
        }
    }

    private void showAlert(@StringRes int resId) {

        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(resId)
                .positiveText("我知道了")
                .build();

        dialog.show();
    }

    private void showToast(String str) {

        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isRequired() {

        return files.isEmpty();
    }

    /**
     * Nothing changes when the layout has no reason_hide view, so the list stays visible.
     */
    private void showReasonHidden() {
        View reasonView = rootView.findViewById(R.id.reason_hide);
        if (null != reasonView) {
            reasonView.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.GONE);
        }
    }


    /**
     * Rebuilds the list from the options value, taking ready file models, converting maps through
     * DataPreprocessUtil and skipping other items; a value that is not a List leaves the list
     * empty. It can run before the view exists because notifyFileChanged checks attachmentList for
     * null.
     */
    private void loadFiles() {
        if (!files.isEmpty()) {
            files.clear();
        }
        if (options != null && options.getValue() != null && options.getValue() instanceof List) {
            for (Object fileObj : (List) options.getValue()) {
                if (fileObj instanceof CommonFileModel) {
                    files.add((CommonFileModel) fileObj);
                } else if (fileObj instanceof Map) {
                    Map value = (Map) fileObj;
                    files.add(DataPreprocessUtil.buildFileModel(value));
                }
            }
            notifyFileChanged();
        }
    }

    /**
     * Also sets the required flag, so validate enforces it only after the view is built; read-only
     * elements keep required false and hide the asterisk as INVISIBLE, which keeps its space.
     */
    private void refreshTitle() {

        if (null != options && null != options.getProperties()) {
            if (!TextUtils.isEmpty(options.propertiesDisplayName())) {
                titleView.setText(options.propertiesDisplayName());
            } else {
                titleView.setText(options.getName());
            }
            if (!editable) {
                asteriskView.setVisibility(View.INVISIBLE);
            } else if (options.propertiesRequird()) {
                required = true;
                asteriskView.setVisibility(View.VISIBLE);
            } else {
                required = false;
                asteriskView.setVisibility(View.GONE);
            }
        }
    }

    private void notifyFileChanged() {

        if (null != attachmentList) {
            attachmentList.notifyDataChanged();
        }
    }

    // 提示层闪烁两次后隐藏
    private void showHintAnimation() {


        if (null != hintLayout) {

            // The hint layer is stretched to the element's current height, which is why validate
            // waits for a layout pass first.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
            params.height = rootView.getHeight();
            hintLayout.setLayoutParams(params);
            hintLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator showAnim = ObjectAnimator.ofFloat(hintLayout, "alpha", 0, 1);
            showAnim.setDuration(100);
            final ObjectAnimator hideAnim = ObjectAnimator.ofFloat(hintLayout, "alpha", 1, 0);
            hideAnim.setDuration(100);
            showAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    hideAnim.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnim.addListener(new Animator.AnimatorListener() {
                // Counts finished hide steps: the first restarts the show animation and the second
                // hides the layer, giving show, hide, show, hide over about 400 ms.
                int count = 0;

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    if (count == 1) {
                        hintLayout.setVisibility(View.GONE);
                    } else {
                        showAnim.start();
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
            showAnim.start();
        }
    }

    /**
     * Receives the element key and the uploaded files after a clean upload or after the user
     * accepts failed ones.
     */
    public interface OnSubmitListener {
        void onSubmit(String key, List<CommonFileModel> files);
    }
}
