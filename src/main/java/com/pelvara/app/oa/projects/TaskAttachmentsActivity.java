/*
 * Shows a task's attachments, with images in a grid inside the list header and other files as list
 * rows, and lets users add, forward, download or save them. onCreate builds the presenter over a
 * RemoteTaskDataSource and asks it to load the task, and the presenter answers through setImages,
 * setFiles, showEmpty and showAddFileBtn. Adding starts at the toolbar action and goes to an
 * action sheet, then to a picker or the camera. It comes back through onRequestPermissionsResult
 * or onActivityResult, passes into an upload queue and ends at the presenter. The files list is
 * shared by setFiles and the adapter, and the result handlers and uploadPic first check the
 * presenter through checkNull.
 */
package com.pelvara.app.oa.projects;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.file.download.DownloadListener;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.app.oa.projects.contract.TaskAttachmentsContract;
import com.pelvara.app.oa.projects.mvp.FileContract;
import com.pelvara.app.oa.projects.presenter.TaskAttachmentsPresenter;
import com.pelvara.app.oa.projects.statistic.RemoteTaskDataSource;
import com.pelvara.app.oa.projects.utils.TaskPermissionUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.fileexplorer.FileExplorerLauncher;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.PreviewFinishEvent;
import com.lanritor.file.util.FileStorage;
import com.lanritor.file.util.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TaskAttachmentsActivity extends BaseActivity implements FileContract.TaskAttachmentsView {
    /**
     * Intent extra key under which startAction passes the task id that onCreate reads back.
     */
    public static final String REQUEST_TASK_ID = "request_task_id";
    /**
     * Data object given to the header view, so getItemAtPosition returns this string for the
     * header and the click listener's CommonFileModel check ignores it.
     */
    public static final String LISTVIEW_HEADER = "listView_header";
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult
     * to resume the camera or album action.
     */
    public static final int PERMISSION_CAMERA = 0x11;
    public static final int PERMISSION_STORGE = 0x12;
    @BindView(R.id.tv_imgs)
    TextView tvImgs;
    @BindView(R.id.tv_files)
    TextView tvFiles;
    @BindView(R.id.container)
    LinearLayout container;
    /**
     * Rebuilt by every non-empty setImages call; holds the image grid that is added to container.
     */
    AttachmentContainer attachmentContainer;
    private String taskId;
    private LayoutInflater layoutInflater;
    /**
     * Backing list of FileAdapter2; setFiles clears and refills this same instance rather than
     * replacing it, so the adapter keeps reading current data.
     */
    private List<CommonFileModel> files = new ArrayList<>();
    /**
     * Set from the permission passed to showAddFileBtn; controls the toolbar add action and is
     * read when setImages builds the image grid.
     */
    private boolean addFileEnabled = false;
    private TaskAttachmentsContract.TaskAttachmentsActions presenter;
    private ActionSheetDialog actionSheetDialog;
    private FileAdapter2 adapter;
    /**
     * Path returned by PhotoUtils.takePhoto, kept until the camera result arrives in
     * onActivityResult.
     */
    private String cameraImagePath;

    public static void startAction(Context context, String taskId) {
        Intent intent = new Intent(context, TaskAttachmentsActivity.class);
        intent.putExtra(REQUEST_TASK_ID, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initEmptyView and the findViewById calls below can find
        // their views.
        setContentView(R.layout.activity_task_attachments);
        initToolbar2();
        setTitle("附件");
        layoutInflater = LayoutInflater.from(this);
        initEmptyView();
        taskId = getIntent().getStringExtra(REQUEST_TASK_ID);
        // Created here with this activity as its view, so checkNull finds a presenter in later
        // callbacks unless setPresenter replaces it with null.
        presenter = new TaskAttachmentsPresenter(this, new RemoteTaskDataSource(taskId));

        final ListView listView = (ListView) findViewById(R.id.listview);
        // The header is inflated with the list as parent for its layout parameters but not
        // attached, then added as a selectable header; on older Android versions headers must be
        // added before setAdapter.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_task_attachments, listView, false);
        listView.addHeaderView(headerView, LISTVIEW_HEADER, true);
        // ButterKnife searches the activity's view tree, which contains the header only after
        // addHeaderView, so binding comes after it.
        ButterKnife.bind(this);

        adapter = new FileAdapter2();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header, so position 0 yields the LISTVIEW_HEADER string and
                // position 1 yields files.get(0); only file models open the preview.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof CommonFileModel) {
                    CommonFileModel localFileModel = (CommonFileModel) object;
                    FilePreviewHelper.preview(TaskAttachmentsActivity.this, FileListBuilder.create()
                            .addFile(localFileModel));
                }
            }
        });
        // Loading starts last, after the adapter is set, because setFiles notifies the adapter.
        presenter.loadTask(taskId);
    }

    protected void initEmptyView() {
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_file);
        ((TextView) findViewById(R.id.tv_empty_title)).setText(getString(R.string.task_file));
        TextView tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        tvEmptyHint.setVisibility(View.VISIBLE);
        tvEmptyHint.setText(R.string.task_file_toast);
    }

    /**
     * Builds a four-item sheet for adding attachments; the first two items check the new file
     * attachments and the last two check the images, each against a limit of 8.
     */
    private void showAddAttachmentSheet() {
        List<ActionSheetItem> items = new ArrayList<>();
        //本地
        items.add(new ActionSheetItem("本地上传", new ActionSheetItem.ClickListener() {

            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                // With 8 or more new attachments only a toast is shown; with 5, the file explorer
                // opens with those 5 preselected and a cap of 8.
                if (presenter.getNewAttachments().size() >= 8) {
                    Toast.makeText(TaskAttachmentsActivity.this, R.string.file_max_size2, Toast.LENGTH_SHORT).show();
                } else {
                    FileExplorerLauncher.launchWithFiles(TaskAttachmentsActivity.this,
                            presenter.getNewAttachments(),
                            8);
                }
            }
        }));

        //企业知识库
        items.add(new ActionSheetItem("企业知识库", new ActionSheetItem.ClickListener() {

            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                if (presenter.getNewAttachments().size() >= 8) {
                    Toast.makeText(TaskAttachmentsActivity.this, R.string.file_max_size2, Toast.LENGTH_SHORT).show();
                } else {
                    // Copies the new attachments into an ArrayList for the disk chooser, so it
                    // starts with the current picks and the same cap of 8.
                    ArrayList<CommonFileModel> fileModelList = new ArrayList<>(presenter.getNewAttachments().size());
                    if (presenter.getNewAttachments().size() > 0) {
                        for (CommonFileModel oCommonFileModel : presenter.getNewAttachments()) {
                            fileModelList.add(oCommonFileModel);
                        }
                    }
                    NetDiskNavigator.getInstance().chooseFiles(TaskAttachmentsActivity.this, fileModelList, 8);
                }
            }
        }));

        //相册
        items.add(new ActionSheetItem("相册", new ActionSheetItem.ClickListener() {

            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                // A null image array counts as zero images, so the album then opens with count 0;
                // otherwise the current image count is passed on.
                if (presenter.getAttachments() != null && presenter.getAttachments().length >= 8) {
                    Toast.makeText(TaskAttachmentsActivity.this, R.string.image_max_size, Toast.LENGTH_SHORT).show();
                } else {
                    // Without read storage permission the request is made instead, and
                    // onRequestPermissionsResult opens the album once it is granted.
                    if (hasPermission2(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        PhotoUtils.startAlbumWithCount(TaskAttachmentsActivity.this,
                                presenter.getAttachments() != null ? presenter.getAttachments().length : 0);
                    } else {
                        ActivityCompat.requestPermissions(TaskAttachmentsActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORGE);
                    }
                }
            }
        }));

        //拍照
        items.add(new ActionSheetItem("拍照", new ActionSheetItem.ClickListener() {

            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                if (presenter.getAttachments() != null && presenter.getAttachments().length >= 8) {
                    Toast.makeText(TaskAttachmentsActivity.this, R.string.image_max_size, Toast.LENGTH_SHORT).show();
                } else {
                    if (hasPermission2(Manifest.permission.CAMERA)) {
                        // The returned path is stored so onActivityResult can upload the photo
                        // when the camera returns.
                        cameraImagePath = PhotoUtils.takePhoto(TaskAttachmentsActivity.this);
                    } else {
                        // When the permission is not held yet, the camera is opened later from
                        // onRequestPermissionsResult if the user grants it.
                        ActivityCompat.requestPermissions(TaskAttachmentsActivity.this, new String[]{Manifest.permission.CAMERA},PERMISSION_CAMERA);
                    }
                }
            }
        }));
        // This sheet is not stored in the actionSheetDialog field, which only the row sheet uses.
        ActionSheetDialog oActionSheetDialog = new ActionSheetDialog(this, items, true);
        oActionSheetDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_STORGE) {
            // An empty grantResults array, as when the request is cancelled, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtils.startAlbumWithCount(TaskAttachmentsActivity.this,
                        presenter.getAttachments() != null ? presenter.getAttachments().length : 0);
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cameraImagePath = PhotoUtils.takePhoto(TaskAttachmentsActivity.this);
            } else {
                showToast("权限被禁止，无法拍照");
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is handled when the presenter is missing; each branch below returns after
        // handling its request code.
        if (!checkNull()) {
            // 拍照
            if (Activity.RESULT_OK == resultCode && (requestCode == 1)) {
                // The field is preferred; if it is empty, the path PhotoUtils kept from its last
                // capture is used instead.
                if (!TextUtils.isEmpty(cameraImagePath)) {
                    uploadPic(cameraImagePath);
                } else {
                    if (!TextUtils.isEmpty(PhotoUtils.lastCapturedPath)) {
                        uploadPic(PhotoUtils.lastCapturedPath);
                    }
                }
                // Both paths are cleared whether or not an upload started, so a later camera
                // result cannot upload the same photo again.
                cameraImagePath = null;
                PhotoUtils.lastCapturedPath = null;
                return;
            }
            if (requestCode == 3 && resultCode == Activity.RESULT_OK
                    && data.hasExtra("pathList")) {
                ArrayList<String> pList = data.getStringArrayListExtra("pathList");
                // An empty path list ends handling without starting an upload.
                if (!pList.isEmpty()) {
                    uploadPic(pList);
                }
                return;
            }
            if (Activity.RESULT_OK == resultCode && 208 == requestCode) {
                @SuppressWarnings("unchecked")
                ArrayList<CommonFileModel> onCheckedFileModelList = (ArrayList<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                // A missing list counts as zero entries, so an empty list then reaches the
                // presenter.
                int fileCount = onCheckedFileModelList == null ? 0 : onCheckedFileModelList.size();
                List<CommonFileModel> list = new ArrayList<>();
                for (int i = 0; i < fileCount; i++) {
                    CommonFileModel oCommonFileModel = onCheckedFileModelList.get(i);
                    // Files without a creation time get the current time in milliseconds as a
                    // string, which the row later formats as its date.
                    if (TextUtils.isEmpty(oCommonFileModel.createdAt)) {
                        oCommonFileModel.createdAt = String.valueOf(System.currentTimeMillis());
                    }
                    list.add(oCommonFileModel);
                }
                presenter.addNewAttachments(taskId, list);
                return;
            }
            if (1002 == resultCode
                    && 1001 == requestCode) {
                if (data != null) {
                    // This branch matches result code 1002 rather than RESULT_OK; the chosen files
                    // are uploaded and only the succeeded ones are added to the task.
                    QiniuUploader.UploadQueueManager.getOrCreateFromFiles(this, FileExplorerLauncher.getFilesFromIntent(data))
                            .setEntriesListener(new QiniuUploader.EntriesListener() {
                                @Override
                                public void onEntriesReady(Collection<QiniuUploader.UploadQueueImpl.QueueEntry> entries) {
                                    showDialog();
                                }
                            })
                            .setErrorListener(new QiniuUploader.ErrorListener() {
                                @Override
                                public void onError(String tag, int errorCode, String errorMsg) {
                                    // Each failing entry shows its own toast with its tag, while
                                    // the completion listener still adds the ones that succeeded.
                                    Toast.makeText(TaskAttachmentsActivity.this, tag + " 上传失败~", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setCompletionListener(new QiniuUploader.CompletionListener() {
                                @Override
                                public void onComplete(@NonNull List<CommonFileModel> succeeded, @NonNull List<CommonFileModel> failed) {
                                    dismissDialog();
                                    presenter.addNewAttachments(taskId, succeeded);
                                }
                            })
                            .start();
                }
                return;
            }
            // 删除图片后返回
            if (Activity.RESULT_OK == resultCode && requestCode == 2001) {
                // The returned image list is compared with the current attachments, and the
                // presenter is updated only when they differ.
                List<String> imageAfterDelete = data.getStringArrayListExtra("images_after_delte");
                String[] images = new String[imageAfterDelete.size()];
                imageAfterDelete.toArray(images);
                // Arrays.equals returns false for a null attachment array against a non-null one,
                // so even an empty result is then saved.
                if (!Arrays.equals(images, presenter.getAttachments())) {
                    presenter.setAttachments(taskId, images);
                }
                return;
            }
        }
    }

    /**
     * Handles preview-finish events on the main thread; the file list an event carries replaces
     * the image attachments only when it differs from the current array.
     */
    public void onEventMainThread(Object event) {
        if (!checkNull() && event instanceof PreviewFinishEvent) {
            List<String> list = ((PreviewFinishEvent) event).files;
            if (list != null) {
                String[] images = new String[list.size()];
                list.toArray(images);
                if (!Arrays.equals(images, presenter.getAttachments())) {
                    presenter.setAttachments(taskId, images);
                }
            }
        }
    }

    /**
     * Wraps a single path in a one-element list for the batch upload below.
     */
    public void uploadPic(final String cameraImagePath) {
        uploadPic(Collections.singletonList(cameraImagePath));
    }

    public void uploadPic(List<String> selectedImages) {
        if (!checkNull()) {
            // The queue reports when its entries are ready, which shows the progress dialog, and
            // the completion listener dismisses it.
            QiniuUploader.UploadQueueManager.getOrCreateFromPaths(this, selectedImages)
                    .setEntriesListener(new QiniuUploader.EntriesListener() {
                        @Override
                        public void onEntriesReady(Collection<QiniuUploader.UploadQueueImpl.QueueEntry> entries) {
                            showDialog();
                        }
                    })
                    .setCompletionListener(new QiniuUploader.CompletionListener() {
                        @Override
                        public void onComplete(@NonNull List<CommonFileModel> succeeded, @NonNull List<CommonFileModel> failed) {
                            dismissDialog();
                            // Existing images come first and uploaded URLs are appended; with 2
                            // images attached and 3 of 4 uploads succeeding, the presenter
                            // receives 5 entries and the failed one is dropped.
                            List<String> imagedList = new ArrayList<>();
                            if (presenter.getAttachments() != null) {
                                imagedList.addAll(Arrays.asList(presenter.getAttachments()));
                            }
                            imagedList.addAll(CommonFileModel.convert2UrlList(succeeded));
                            String[] images = new String[imagedList.size()];
                            imagedList.toArray(images);
                            presenter.setAttachments(taskId, images);
                        }
                    })
                    .setErrorListener(new QiniuUploader.ErrorListener() {
                        @Override
                        public void onError(String tag, int errorCode, String errorMsg) {
                            Toast.makeText(getBaseContext(), "上传失败", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .start();
        }
    }

    @Override
    public void setImages(final String[] images) {
        // A null or empty array hides both the images title and the grid container.
        if (images == null || images.length == 0) {
            tvImgs.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
        } else {
            // The previous grid is removed and a new AttachmentContainer is built with the current
            // addFileEnabled, so a later permission change shows only after the next setImages
            // call.
            container.removeAllViews();
            tvImgs.setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            attachmentContainer = new AttachmentContainer(this, addFileEnabled);
            container.addView(attachmentContainer.getGridView());
            attachmentContainer.setImagePaths(Arrays.asList(images));
        }
    }

    @Override
    public void setFiles(List<CommonFileModel> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            tvFiles.setVisibility(View.GONE);
            // Clearing on empty keeps the adapter from showing stale rows after attachments are
            // removed.
            files.clear();
        } else {
            tvFiles.setVisibility(View.VISIBLE);
            files.clear();
            files.addAll(fileList);
        }
        // Notification runs in both branches so the list redraws from the updated files.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAddFileBtn(int permission) {
        this.addFileEnabled = TaskPermissionUtils.hasEditPermission(permission);
        // Invalidating the menu makes onCreateOptionsMenu run again and apply the new flag to the
        // add action.
        invalidateOptionsMenu();
    }

    @Override
    public void showEmpty(int attachmentCount) {
        // The empty view is shown only for a count of exactly zero.
        if (attachmentCount == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the presenter created in onCreate; a null value makes checkNull report true.
     */
    public void setPresenter(TaskAttachmentsContract.TaskAttachmentsActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    /**
     * Returns true and logs when there is no presenter; callers then skip their work.
     */
    public boolean checkNull() {
        if (presenter == null) {
            Logger.log("TaskAttachments:", "TaskAttachments#Presenter = null");
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        // The add action is hidden unless edit permission was reported; a missing menu item is
        // skipped.
        MenuItem item = menu.findItem(R.id.action_create);
        if (item != null) {
            item.setVisible(addFileEnabled);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is handled here; every selection still reaches the base class.
        if (item.getItemId() == R.id.action_create) {
            showAddAttachmentSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists the shared files in order, with row ids equal to positions; header positions are
     * handled by ListView's header wrapper, not here.
     */
    private class FileAdapter2 extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        public CommonFileModel getFile(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated and its holder stored as the tag only when no view is
            // recycled; recycled rows reuse the holder from the tag.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_task_new_attachment, viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final CommonFileModel fileModel = getFile(position);
            viewHolder.fileName.setText(fileModel.name);
            // Shows the formatted creation time and the file size separated by three spaces, taken
            // from the model's createdAt and length.
            viewHolder.fileTime.setText(DateUtils.formatDateMinute(String.valueOf(fileModel.createdAt))
                    + "   " + FileUtils.formatFileSize(Long.valueOf(fileModel.length)));

            viewHolder.fileImage.setImageResource(FileUtils.getFileIconRes(fileModel.name));
            // The listener is set again on every bind, so a recycled row acts on the file at its
            // current position.
            viewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ActionSheetItem item = new ActionSheetItem(getString(R.string.folder_actionsheet_sendmessage), new ActionSheetItem.ClickListener() {
                        @Override
                        public void onItemClick(View view, Dialog dialog) {
                            // Forward type and file are put on the shared MessageAction instance
                            // before the contact picker opens for a single recipient.
                            MessageAction.getInstance().forwardType = 2;
                            MessageAction.getInstance().forwardFile = fileModel;
                            ContactBookParam param = ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect());
                            ContactBookActivity.runActivity(TaskAttachmentsActivity.this, param);
                            // The dialog is dismissed through the field, which at click time holds
                            // the sheet built below.
                            actionSheetDialog.dismiss();
                        }
                    });

                    final ActionSheetItem item2 = new ActionSheetItem(getString(R.string.folder_actionsheet_save_to_local), new ActionSheetItem.ClickListener() {
                        @Override
                        public void onItemClick(View view, Dialog dialog) {
                            actionSheetDialog.dismiss();
                            // The download count is recorded before the download starts, whatever
                            // its outcome.
                            DiskFileHelper.countDownloadTimes(Account.getInstance().getUserId(), fileModel);
                            // The file goes under FileStorage.downloadDir, with its size parsed
                            // through StringUtils.toLong and the attachment id set on the
                            // download.
                            DownloadFile file = new DownloadFile(fileModel.url, fileModel.name, FileStorage.downloadDir, StringUtils.toLong(fileModel.length));
                            file.setId(fileModel.id);

                            DownloadService.download(TaskAttachmentsActivity.this, file, new DownloadListener() {
                                @Override
                                public void onDownloadProgressChange(double progress) {
                                }

                                @Override
                                public void onDownloadSuccess(File file) {
                                    Toast.makeText(TaskAttachmentsActivity.this, "下载到" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onDownloadFailure() {
                                    Toast.makeText(TaskAttachmentsActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });


                    final ActionSheetItem item3 = new ActionSheetItem(getString(R.string.folder_actionsheet_save_to_networkdisk), new ActionSheetItem.ClickListener() {
                        @Override
                        public void onItemClick(View view, Dialog dialog) {
                            // Opens the disk chooser with no preselected files and this attachment
                            // as the file to save.
                            NetDiskNavigator.getInstance().chooseFolderAndFiles(TaskAttachmentsActivity.this, new ArrayList<>(), Collections.singletonList(fileModel));
                            dialog.dismiss();
                        }
                    });
                    List<ActionSheetItem> itemList = new ArrayList<>();
                    itemList.add(item);
                    itemList.add(item2);
                    itemList.add(item3);
                    // A fourth item is appended only when this permission check passes, so the
                    // sheet has three or four items.
                    if (TaskPermissionUtils.hasEditPermission(presenter.getAttachmentCount())) {
                        final ActionSheetItem delete = new ActionSheetItem(getString(R.string.delete_btn), new ActionSheetItem.ClickListener() {
                            @Override
                            public void onItemClick(View view, Dialog dialog) {
                                dialog.dismiss();
                                presenter.addAttachment(taskId, fileModel);
                            }
                        });
                        itemList.add(delete);
                    }
                    // The sheet is stored in the field so the first two items can dismiss it, and
                    // the file name is passed to it.
                    actionSheetDialog = new ActionSheetDialog(TaskAttachmentsActivity.this,
                            itemList,
                            fileModel.name);
                    actionSheetDialog.show();
                }
            });
            return view;
        }
    }

    /**
     * Holds the four views of one row; ButterKnife fills the package-private fields through the
     * generated binding when the holder is built.
     */
    static class ViewHolder {
        @BindView(R.id.file_image)
        ImageView fileImage;
        @BindView(R.id.file_name)
        TextView fileName;
        @BindView(R.id.right_button)
        ImageView rightButton;
        @BindView(R.id.file_time)
        TextView fileTime;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
