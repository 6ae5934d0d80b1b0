/*
 * Shows one network-disk folder's listing in a RecyclerView and runs file actions on it, with a
 * numeric action code from the arguments choosing the mode: browsing, choosing files, or picking a
 * target folder for a copy, move or paste. onCreate reads the arguments once into fields, and the
 * view setup, click handlers and presenter callbacks all share those fields. User requests go to a
 * FileOperationPresenter, which answers through the FileOperationView callbacks here. Listings
 * arrive in setFileData, and many results reload through loadFiles with the stored sortType. Name
 * clashes are settled in dialogs whose choices resend the operation with policy 2 or 1, and
 * activity results and EventBus events also start uploads or reloads.
 */
package com.pelvara.app.oa.networkdisk.client.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.holder.StringHolder;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.FileOperationPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.FileOperationView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskActionPresenter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskSearchActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.FileAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.ActivityResultHandler;
import com.pelvara.app.oa.networkdisk.client.ui.disk.FolderActionCallback;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.ActionListener;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.DuplicateFileHolder;
import com.pelvara.app.oa.networkdisk.model.FileComparator;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.networkdisk.view.dialog.CopyFileConfirmDialog;
import com.pelvara.app.oa.networkdisk.view.dialog.DuplicateFileDialog;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;
import com.lanritor.fileexplorer.FileExplorerLauncher;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the view callbacks, it takes results forwarded by ActivityResultHandler
 * (onActionSuccess, chooseMiddleFileCancel) and acts as the adapter's modify callback for row
 * actions.
 */
public class ProjectFragment extends MVPBaseFragment implements FileOperationView, ActivityResultHandler.ResultCallback, ActionListener {

    /**
     * Sort order sent to the presenter on every reload. It comes from the disk_sort_type argument
     * (default 0) and is changed by setSortType.
     */
    private int sortType;
    private FileAdapter fileAdapter;
    /**
     * Inflated from emptyViewStub on first need and cached. A ViewStub can be inflated only once,
     * so every later show or hide must reuse this reference.
     */
    private View emptyView;
    private View bottomView;
    private ViewStub emptyViewStub;
    /**
     * The items being moved, copied or pasted. Together with folderList, they are passed unchanged
     * to every move, copy and duplicate-check request.
     */
    private List<CommonFileModel> fileList;
    private List<FolderModel> folderList;
    /**
     * The folder shown now. onFolderLoaded replaces it, and it serves as the target for confirm
     * actions, uploads and new folders.
     */
    private FolderModel folderModel;
    /**
     * Checked by the confirm button: when false, the shown folder is refused as a target.
     * loadFiles also passes it to the presenter.
     */
    private boolean isFolderType;//是否是文件夹，作为复制移动，判断是否是一级目录

    /**
     * The current selection. The same list object goes to FileAdapter when the view is built and
     * is refilled in place by onFilesLoaded, but the selection listener and chooseMiddleFileCancel
     * replace the field with another list.
     */
    private List<CommonFileModel> checkedFiles;
    /**
     * Selection limit passed to the adapter, the search screen and folder navigation. It is 0 when
     * the argument is absent, since Bundle.getInt defaults to 0.
     */
    private int maxChooseSize;

    /**
     * Mode code. It is 800 when the Bundle lacks the key, and 0 when there is no Bundle at all. It
     * decides the folder-click access check, the confirm button's operation and the code sent to
     * search.
     */
    private int action;

    /**
     * Read only inside initViews, so setFabVisibility changes the floating menu only if it is
     * called before the view is created.
     */
    private int fabVisibility = View.GONE;

    /**
     * Overlay behind the floating menu. It is transparent while the menu is collapsed. While the
     * menu is expanded it turns translucent, and any touch on it collapses the menu.
     */
    private FrameLayout maskLayout;
    private FloatingActionsMenu fabMenu;
    /**
     * A DiskActionPresenter built per view. onFolderLoaded gives it the current folder, and it
     * serves the upload and transfer buttons.
     */
    private FolderActionCallback transferHelper;

    /**
     * Local paths to upload when action 804 is confirmed. If this is null, the confirm button
     * pastes fileList and folderList instead.
     */
    private ArrayList<String> folderPathList;

    /**
     * Built in onCreate with this fragment as its callback. Every onActivityResult goes to it
     * before the request codes handled here are checked.
     */
    private ActivityResultHandler fileSelectionManager;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        fileSelectionManager = new ActivityResultHandler(getActivity(), this);
        loadArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check makes unregister run only while the fragment is registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Copies the arguments into fields. With no Bundle every field keeps its default: action stays
     * 0 rather than 800, and the lists and folderModel stay null.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These casts are unchecked. The Bundle entries must hold lists of the stated element
            // types, or the ClassCastException surfaces later, when an element is used.
            checkedFiles = (List<CommonFileModel>) bundle.getSerializable("checked_file_list");
            action = bundle.getInt("action", 800);
            maxChooseSize = bundle.getInt("max_choose_size");
            folderModel = (FolderModel) bundle.getSerializable("bundle");
            isFolderType = bundle.getBoolean("type_folder", false);
            folderList = (List<FolderModel>) bundle.getSerializable("folder_list");
            fileList = (List<CommonFileModel>) bundle.getSerializable("file_list");
            folderPathList = (ArrayList<String>) bundle.getSerializable("folder_path_list");
            sortType = bundle.getInt("disk_sort_type", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.net_disk_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Builds the adapter from the argument fields, asks the presenter to apply the action mode,
     * requests the first listing, then wires the list clicks, the bottom buttons, the floating
     * menu and its mask.
     */
    private void initViews(View container) {
        RecyclerView recyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);
        bottomView = container.findViewById(R.id.bottom_view);
        TextView contentLeft = (TextView) container.findViewById(R.id.folder_bottom_left);
        TextView contentRight = (TextView) container.findViewById(R.id.folder_bottom_right);

        // checkedFiles is handed over as the same list object that onFilesLoaded later clears and
        // refills before notifyDataSetChanged.
        fileAdapter = new FileAdapter(getActivity(), folderModel, checkedFiles, action, maxChooseSize);
        recyclerView.setAdapter(fileAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        fileAdapter.setModifyCallback(this);
        transferHelper = new DiskActionPresenter(getContext());

        ((FileOperationPresenter) presenter).applyActionMode(action);
        loadFiles(sortType);

        // Folders open through the presenter, subject to the access rule below. Files open in the
        // previewer, and any other item type is ignored.
        fileAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null item for the position makes the click do nothing.
                Object tag = fileAdapter.getItem(position);
                if (tag != null) {
                    if (tag instanceof FolderModel) {
                        FolderModel folderModel = (FolderModel) tag;
                        // Folders of type "3" always open. Other folders, during move (806) or
                        // copy (807), open only with UPLOAD_Create access, since a copy or move
                        // target must accept new content. Any other action opens them freely.
                        if (folderModel.type.equals("3")) {
                            ((FileOperationPresenter) presenter).handleItemAction(action, (FolderModel) tag);
                        } else {
                            if (action == 806
                                    || action == 807) {
                                if (folderModel.hasAccess(Access.UPLOAD_Create)) {
                                    ((FileOperationPresenter) presenter).handleItemAction(action, (FolderModel) tag);
                                } else {
                                    Toast.makeText(getActivity(), getString(R.string.read_auth_error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ((FileOperationPresenter) presenter).handleItemAction(action, (FolderModel) tag);
                            }
                        }
                    } else if (tag instanceof NetDiskFileModel) {
                        NetDiskFileModel clicked = (NetDiskFileModel) tag;
                        // The preview list is every adapter item converted to CommonFileModel.
                        // setIndex uses indexOf, so the clicked file must be found in that
                        // converted list, by equals, for the previewer to open at it.
                        List<CommonFileModel> fileModelList = DiskFileHelper.toFileModels(fileAdapter.getItems());
                        FileListBuilder builder = FileListBuilder.create()
                                .addFiles(fileModelList)
                                .setIndex(fileModelList.indexOf(clicked))
                                .setSource(FileSource.NET_DISK);
                        // The mode follows access: 0 when the file has DOWNLOAD access, 1 when it
                        // does not.
                        if (clicked.hasAccess(Access.DOWNLOAD)) {
                            builder.setMode(0);
                        } else {
                            builder.setMode(1);
                        }
                        FilePreviewHelper.preview(getActivity(), builder);
                    }
                }
            }
        });

        contentLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left bottom button opens folder creation inside the shown folder, with
                // request code 204.
                CreateFolderActivity.runActivityForResult(getActivity(), folderModel, 204);
            }
        });

        contentRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button runs the current action against the folder shown: 806 moves,
                // 807 copies, 804 pastes or uploads folder paths. isFolderType false means the top
                // level, which is refused as a target.
                if (action == 807) {
                    if (isFolderType)
                        copyItem(folderModel);
                    else
                        showToastMessage("不能复制文件夹到一级目录");
                } else if (action == 806) {
                    if (isFolderType) {
                        moveItem(folderModel);
                    } else {
                        showToastMessage("不能复制移动文件夹到一级目录");
                    }
                } else if (action == 804) {
                    if (isFolderType) {
                        // A non-null path list means local folders are being uploaded here.
                        // Request code 214 is the same code onActivityResult checks, together with
                        // a 215 result, to reload.
                        if (folderPathList != null) {
                            ((FileOperationPresenter) presenter).uploadLocalFiles(folderPathList, folderModel, 214);
                            // The bar is hidden right after the upload request is sent, without
                            // waiting for it to finish.
                            hideBottomBar();
                        }else {
                            pasteItem(folderModel);
                        }
                    } else {
                        showToastMessage("不能复制移动文件夹到一级目录");
                    }
                }
            }
        });

        maskLayout = (FrameLayout) container.findViewById(R.id.frame_layout);
        // Starts fully transparent to match the collapsed menu.
        maskLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));

        fabMenu = (FloatingActionsMenu) container.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                maskLayout.setBackgroundColor(getResources().getColor(R.color.cover_transparent_white));
                // Returning true consumes taps on the mask, so they do not reach the list beneath
                // while the menu is open.
                maskLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                maskLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
                // Removing the listener lets touches reach the views beneath again.
                maskLayout.setOnTouchListener(null);
            }
        });

        FloatingActionButton fabUpload = (FloatingActionButton) container.findViewById(R.id.fab_upload);
        FloatingActionButton fabTransmission = (FloatingActionButton) container.findViewById(R.id.fab_transimision);

        fabUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each floating button collapses the menu after its action, which also resets the
                // mask through onMenuCollapsed.
                transferHelper.showUploadMenu();
                fabMenu.collapse();
            }
        });
        fabTransmission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferHelper.openNetDisk();
                fabMenu.collapse();
            }
        });

        // The mask and the menu share one visibility, so hiding the menu also removes the overlay.
        maskLayout.setVisibility(fabVisibility);
        fabMenu.setVisibility(fabVisibility);

        // Only looked up here. setFileData and onNoPermission inflate it the first time they need
        // it.
        emptyViewStub = (ViewStub) container.findViewById(R.id.view_stub);

    }

    /**
     * Reloads by passing the top-level flag, the folder, the sort order and the action to the
     * presenter. It uses the sortType parameter, not the field.
     */
    private void loadFiles(int sortType) {
        if (isFolderType)
            String.valueOf(folderModel.id);
        ((FileOperationPresenter) presenter).copyFiles(isFolderType, folderModel, sortType, action);
    }

    public void openSearch() {
        // Choose mode 800 is sent to search as 803. Every other action is passed unchanged,
        // together with the folder, the selection and the limit.
        if (action == 800) {
            DiskSearchActivity.runActivityForResult(getContext(), 803, folderModel, checkedFiles, maxChooseSize);
        } else {
            DiskSearchActivity.runActivityForResult(getContext(), action, folderModel, checkedFiles, maxChooseSize);
        }
    }

    public void setFabVisibility(int fabVisibility) {
        this.fabVisibility = fabVisibility;
    }

    @Override
    public void onFilesLoaded(List<CommonFileModel> files) {
        if (checkedFiles != null && fileAdapter != null) {
            List<CommonFileModel> newList = new ArrayList<>();
            newList.addAll(files);
            checkedFiles.clear();
            checkedFiles.addAll(newList);
            // RecyclerView throws IllegalStateException if notified during layout or scrolling.
            // The error is only logged, and the refill above is kept.
            try {
                fileAdapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                Logger.log(tag, "Cannot call notifyDataSetChanged() while RecyclerView is computing a layout or scrolling;", e);
            }
        }
    }

    /**
     * The row's object goes to the presenter unchanged; its type is whatever the adapter supplies.
     */
    @Override
    public void onDelete(Object data) {
        ((FileOperationPresenter) presenter).deleteFiles(data);
    }

    /**
     * 移动
     */
    public void moveItem(Object data) {
        ((FileOperationPresenter) presenter).moveFilesToFolder(folderList, fileList, data);

    }

    /**
     * 复制
     */
    public void copyItem(Object data) {
        ((FileOperationPresenter) presenter).copyFilesToFolder(folderList, fileList, data);
    }

    /**
     * Asks the presenter to check the target for name clashes before pasting. A null folderModel
     * gives an empty parent id instead of throwing.
     */
    public void pasteItem(Object data){
        String parentId = folderModel == null ? "" : folderModel.id;
        ((FileOperationPresenter) presenter).checkDuplicate(folderList, fileList, parentId, data);
    }

    /**
     * The cast to FolderModel means only folder rows may trigger this. Any other type throws
     * ClassCastException.
     */
    @Override
    public void onTop(Object data) {
        ((FileOperationPresenter) presenter).toggleTopMark((FolderModel) data);
    }

    @Override
    public void setFileData(List<Object> list) {
        if (fileAdapter != null) {
            fileAdapter.clear();
            fileAdapter.setItems(list);
        }
        if (list != null && list.size() > 0) {
            if (emptyView == null) {
                emptyView = emptyViewStub.inflate();
            }
            emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView == null) {
                emptyView = emptyViewStub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFolderLoaded(FolderModel item) {
        this.folderModel = item;
        transferHelper.setFolder(folderModel);
        fileAdapter.setParentFolder(folderModel);
    }

    /**
     * Stores the order for later reloads and reloads at once.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        loadFiles(sortType);
    }

    /**
     * 隐藏地步操作菜单
     */
    @Override
    public void hideBottomBar() {
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void trackFileSelection() {
        bottomView.setVisibility(View.GONE);
        fileAdapter.setSelectionListener(new FileAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> fileModels) {
                // A null report keeps the previous selection, which is still pushed to the
                // activity.
                if (fileModels != null) {
                    checkedFiles = fileModels;
                }
                if (getActivity() instanceof NetWorkDiskActivity) {
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(checkedFiles);
                }
            }
        });
    }

    @Override
    public void showBottomBar() {
        bottomView.setVisibility(View.VISIBLE);
        if (action == 806) {
            fileAdapter.setSourceType(806);
        } else if (action == 807) {
            fileAdapter.setSourceType(807);
        }
    }

    @Override
    public void onNoPermission() {
        if(fileAdapter != null)
            fileAdapter.clear();
        if (emptyView == null) {
            emptyView = emptyViewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFolderRenamed(FolderModel folder) {
        Log.e("删除成功", "");
        // Reloads the current listing after the rename.
        loadFiles(sortType);
    }

    @Override
    public void onCopySuccess(CopyFilesResponseModel item) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onMoveSuccess(CopyFilesResponseModel item) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onFolderDeleted(FolderModel folder) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onFinish() {
        // Reloads with the stored sort order.
        loadFiles(sortType);
    }

    @Override
    public void onDeleteSuccess(CopyFilesResponseModel item) {
        // The replace and keep choices resend the move with policy 2 and 1, the same codes used
        // for replace and keep in the duplicate dialogs.
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), item);
        // The folderList, fileList and folderModel fields are read when the user chooses, not when
        // the dialog opens. Cancel only dismisses, so nothing is resent.
        dialog.setListener(new CopyFileConfirmDialog.OnConfirmActionListener() {
            @Override
            public void onReplace(View view) {
                ((FileOperationPresenter) presenter).moveFilesOptional(folderList, fileList, folderModel, 2);
                dialog.dismiss();
            }

            @Override
            public void onPersist(View view) {
                ((FileOperationPresenter) presenter).moveFilesOptional(folderList, fileList, folderModel, 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View view) {
                dialog.dismiss();
            }

            @Override
            public void onCheckBoxClick(View view) {
            }
        });
        dialog.show();
    }

    @Override
    public void onShareSuccess(CopyFilesResponseModel item) {
        // Same dialog as onDeleteSuccess, but the choices resend a copy instead of a move.
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), item);
        // Cancel only dismisses here too, so no copy is resent.
        dialog.setListener(new CopyFileConfirmDialog.OnConfirmActionListener() {
            @Override
            public void onReplace(View view) {
                ((FileOperationPresenter) presenter).copyFilesOptional(folderList, fileList, folderModel, 2);
                dialog.dismiss();
            }

            @Override
            public void onPersist(View view) {
                ((FileOperationPresenter) presenter).copyFilesOptional(folderList, fileList, folderModel, 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View view) {
                dialog.dismiss();
            }

            @Override
            public void onCheckBoxClick(View view) {
            }
        });
        dialog.show();
    }

    @Override
    public void onOperationSuccess(final BaseFileOperationResponse response) {
        final DuplicateFileHolder.Converter<BaseFileOperationResponse.FilesEntity, String> convert = new DuplicateFileHolder.Converter<BaseFileOperationResponse.FilesEntity, String>() {
            @Override
            public String convert(BaseFileOperationResponse.FilesEntity data) {
                return data.toMoveOrCopy.id;
            }
        };
        DuplicateFileHolder<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> holder = new DuplicateFileHolder<>(new ArrayList<CopyFilesResponseModel.FoldersEntity>(), response.files);
        final DuplicateFileDialog<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> dialog = new DuplicateFileDialog<>(getActivity(), holder);
        dialog.setCallback(new DuplicateFileDialog.DuplicateFileCallback<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity>() {
            @Override
            public void onReplace(View view, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> folderArray, SparseArray<List<BaseFileOperationResponse.FilesEntity>> fileArray) {
                // Keys 2 and 1 of fileArray are the same numbers sent as the policy, so the
                // dialog's per-file grouping decides which files are replaced and which are kept.
                // All files go to response.to.
                final List<String> toReplaceFiles = DuplicateFileHolder.convertResult(fileArray.get(2), convert);
                List<String> toPersistFiles = DuplicateFileHolder.convertResult(fileArray.get(1), convert);
                ((FileOperationPresenter) presenter).uploadFiles(toReplaceFiles, 2, response.to);
                ((FileOperationPresenter) presenter).uploadFiles(toPersistFiles, 1, response.to);
            }

            @Override
            public void onPersist(View view, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> folderArray, SparseArray<List<BaseFileOperationResponse.FilesEntity>> fileArray) {
                // Same requests as onReplace. The button pressed changes nothing; only the
                // dialog's grouping does.
                List<String> toReplaceFiles = DuplicateFileHolder.convertResult(fileArray.get(2), convert);
                List<String> toPersistFiles = DuplicateFileHolder.convertResult(fileArray.get(1), convert);
                ((FileOperationPresenter) presenter).uploadFiles(toReplaceFiles, 2, response.to);
                ((FileOperationPresenter) presenter).uploadFiles(toPersistFiles, 1, response.to);
            }

            @Override
            public void onCancel(View view) {
                // Cancelling only logs, so no file is resent.
                Logger.log(tag, "dialog dissmissed");
            }
        });
        dialog.setDescription("正在保存...");
        dialog.show();
    }

    @Override
    public void showFolder(FolderModel folderModel, final boolean isFolderDetail) {
        // The flag chooses between the folder's detail screen and opening its contents.
        if (isFolderDetail) {
            NetDiskNavigator.getInstance().openFolderDetail(getActivity(), folderModel);
        } else {
            NetDiskNavigator.getInstance().openFolder(getActivity(), folderModel);
        }

    }

    @Override
    public void onFolderShared(final FolderModel folderModel ) {
        List<FolderModel> folderList = (List<FolderModel>) getArguments().getSerializable("folder_list");
        List<NetDiskFileModel> fileList = (List<NetDiskFileModel>) getArguments().getSerializable("file_list");
        if (action == 807) {
            NetDiskNavigator.getInstance().chooseMoveTargetsInFolder(getActivity(), folderModel, folderList, fileList);
        } else if (action == 806) {
            NetDiskNavigator.getInstance().chooseCopyTargetsInFolder(getActivity(), folderModel, folderList, fileList);
        } else if (action == 804) {
            List<String> folder_path_list = (List<String>) getArguments().getSerializable("folder_path_list");
            // For 804, a non-empty path list goes to choosePathsInFolder. A null or empty one
            // falls back to the folder and file lists.
            if (folder_path_list != null && folder_path_list.size() > 0) {
                NetDiskNavigator.getInstance().choosePathsInFolder(getActivity(), folderModel, folder_path_list);
            }else {
                NetDiskNavigator.getInstance().chooseFolderAndFilesInFolder(getActivity(), folderModel, folderList, fileList);
            }
        }
    }

    @Override
    public void onFolderCreated(final FolderModel folderModel) {
        // Opens the new folder in file-choosing mode, carrying the current selection and limit.
        NetDiskNavigator.getInstance().chooseFilesInFolder(getActivity(), checkedFiles, folderModel, maxChooseSize);
    }

    @Override
    public void onUploadFiles(final List<File> uploadFiles, List<File> localFiles, List<NetDiskFileModel> netDiskFileModels, final int policy) {
        final DuplicateFileHolder.Converter<FileComparator.FileEntity, File> convert = new DuplicateFileHolder.Converter<FileComparator.FileEntity, File>() {
            @Override
            public File convert(FileComparator.FileEntity data) {
                return data.getLocalFile();
            }
        };
        FileComparator comparator = FileComparator.from(localFiles, netDiskFileModels);
        DuplicateFileHolder<Object, FileComparator.FileEntity> holder = new DuplicateFileHolder<>(null, comparator.getFiles());
        final DuplicateFileDialog<Object, FileComparator.FileEntity> dialog = new DuplicateFileDialog<>(getActivity(), holder);
        dialog.setCallback(new DuplicateFileDialog.DuplicateFileCallback<Object, FileComparator.FileEntity>() {
            @Override
            public void onReplace(View view, SparseArray<List<Object>> folderArray, SparseArray<List<FileComparator.FileEntity>> fileArray) {
                List<File> toReplaceFiles = DuplicateFileHolder.convertResult(fileArray.get(2), convert);
                List<File> uniques = new ArrayList<>(uploadFiles);
                // removeAll matches with File.equals, which compares paths. The converted local
                // files must have the same paths as the entries in uploadFiles to be removed.
                uniques.removeAll(toReplaceFiles);//去除重复文件
                List<UploadFileWrapper> wrappers = UploadFileWrapper.createList(toReplaceFiles, 2);
                wrappers.addAll(UploadFileWrapper.createList(uniques, 1));
                ((FileOperationPresenter) presenter).startUpload(wrappers, folderModel, policy);
            }

            @Override
            public void onPersist(View view, SparseArray<List<Object>> folderArray, SparseArray<List<FileComparator.FileEntity>> fileArray) {
                // Same wrappers as onReplace. The button pressed does not change the outcome, only
                // the per-file grouping does.
                List<File> toReplaceFiles = DuplicateFileHolder.convertResult(fileArray.get(2), convert);
                List<File> uniques = new ArrayList<>(uploadFiles);
                uniques.removeAll(toReplaceFiles);
                List<UploadFileWrapper> wrappers = UploadFileWrapper.createList(toReplaceFiles, 2);
                wrappers.addAll(UploadFileWrapper.createList(uniques, 1));
                ((FileOperationPresenter) presenter).startUpload(wrappers, folderModel, policy);
            }

            @Override
            public void onCancel(View view) {

            }
        });
        dialog.setTitle("目标文件夹存在同名文件");
        dialog.setDescription("正在上传...");
        dialog.show();
    }

    protected FileOperationPresenter newPresenter() {
        return new FileOperationPresenter(this);
    }

    @Override
    public void onActionSuccess(Intent data, int action) {
        loadFiles(sortType);
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> files) {
        // Replaces the field with the returned list rather than refilling the old one.
        checkedFiles = files;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fileSelectionManager.handleActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            ArrayList<String> folderPathList = data.getStringArrayListExtra("pathList");
            ((FileOperationPresenter) presenter).uploadLocalFiles(folderPathList, folderModel, 214);

        }

        if (requestCode == 1001 && resultCode == 1002) {
            List<CommonFileModel> uploadFiles = FileExplorerLauncher.getFilesFromIntent(data);
            ((FileOperationPresenter) presenter).uploadCommonFiles(uploadFiles, folderModel, 214);
        }

        if (requestCode == 214 && resultCode == 215) {
            loadFiles(sortType);
        }
    }

    /**
     * greenrobot EventBus delivers StringHolder events here by the onEvent name. The listing
     * reloads only when the value equals the shown folder's id, so events for other folders, or
     * arriving before a folder is set, are ignored.
     */
    public void onEvent(StringHolder event) {
        if (event != null && event.getValue() != null) {
            if (folderModel != null && TextUtils.equals(event.getValue(), folderModel.id)) {
                loadFiles(sortType);
            }
        }
    }

}
