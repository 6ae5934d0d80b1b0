/*
 * Shows the contents of one network-disk folder in a list and runs the choose, move, copy and
 * upload flows selected by an action code read from the fragment arguments. onCreate reads the
 * arguments, and onCreateView then builds the adapter and starts the first load through loadPage.
 * The FileOperationPresenter does the loading and the file operations. It reports back through the
 * FileOperationView callbacks here, which refill the adapter, open duplicate-name dialogs,
 * navigate to other folders or finish the host activity. The current folder, action, page and the
 * folder and file lists from the arguments are shared by all of these paths. The fragment is
 * registered on EventBus from onCreate to onDestroy, so onEvent can trigger a reload when the
 * current folder changes elsewhere.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.NetDiskNavigator;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.holder.StringHolder;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.FileOperationPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.FileOperationView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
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
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.model.FileSource;
import com.lanritor.fileexplorer.FileExplorerLauncher;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiskFragment extends MVPBaseFragment implements FileOperationView, ActivityResultHandler.ResultCallback, ActionListener {
    private View bottomView;
    private FloatingActionsMenu fabMenu;
    private FrameLayout frameLayout;
    private FileAdapter adapter;
    /**
     * Stored by setVisibility and applied to the cover and the fab menu only in initViews, so a
     * later call does not change views that already exist.
     */
    private int visibility = View.GONE;
    private View emptyView;
    private ViewStub viewStub;
    //是否是文件夹
    private boolean typeFolder;
    //当前的文件夹
    private FolderModel folder;
    //操作类型,如浏览,上传,移动,复制
    private int action;
    /**
     * Created in initViews and kept in step with the current folder by onFolderLoaded; the fab
     * buttons use it for the upload menu and for opening the disk.
     */
    private FolderActionCallback transferHelper;
    /**
     * Current selection, shared with the adapter at construction. It is replaced by selection
     * callbacks and by chooseMiddleFileCancel, and refilled in place by onFilesLoaded.
     */
    private List<CommonFileModel> checkedFiles;
    /**
     * Selection limit passed to the adapter, the search screen and the file chooser; it stays 0
     * when the argument is absent.
     */
    private int maxChooseSize;

    /**
     * Folders and files taken from the arguments as the subject of a move, copy or upload; they
     * are passed unchanged to each presenter operation.
     */
    private List<FolderModel> folderList;
    private List<CommonFileModel> fileList;
    /**
     * Local paths to upload. When it is non-null, the upload button sends these paths directly
     * instead of checking the source lists for duplicates.
     */
    private ArrayList<String> folderPathList;

    /**
     * Page index reused by every reload; it starts at 0 and is changed only through setPage.
     */
    private int page;
    /**
     * Receives onActivityResult first and calls back onActionSuccess, which reloads the current
     * page.
     */
    private ActivityResultHandler resultHandler;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Created before readArguments so that it exists before any view or activity result needs
        // it.
        resultHandler = new ActivityResultHandler(getActivity(),this);
        readArguments();

    }

    @Override
    protected BasePresenter createPresenter() {
        return newFileOperationPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps onDestroy from unregistering a subscriber that was never registered or
        // was already removed.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    private void readArguments() {
        // With no bundle, every field keeps its Java default, so action is 0 and not the 800 used
        // when the key is missing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkedFiles = (List<CommonFileModel>) bundle.getSerializable("checked_file_list");
            // A missing key gives 800, the action that openSearch maps to 803.
            action = bundle.getInt("action", 800);
            maxChooseSize = bundle.getInt("max_choose_size");
            folder = (FolderModel) bundle.getSerializable("bundle");
            typeFolder = bundle.getBoolean("type_folder", false);
            folderList = (List<FolderModel>) bundle.getSerializable("folder_list");
            fileList = (List<CommonFileModel>) bundle.getSerializable("file_list");
            folderPathList = (ArrayList<String>) bundle.getSerializable("folder_path_list");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.net_disk_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View root) {
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        bottomView = root.findViewById(R.id.bottom_view);
        final TextView bottomLeft = (TextView) root.findViewById(R.id.folder_bottom_left);
        final TextView bottomRight = (TextView) root.findViewById(R.id.folder_bottom_right);
        // The adapter gets the checkedFiles reference itself, so onFilesLoaded can refill that
        // same list in place and a single notify updates the rows.
        adapter = new FileAdapter(getActivity(), folder, checkedFiles, action, maxChooseSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setModifyCallback(this);

        transferHelper = new DiskActionPresenter(getContext());
        ((FileOperationPresenter) presenter).applyActionMode(action);
        loadPage(this.page);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Object object = adapter.getItem(position);
                if (object != null) {
                    if (object instanceof FolderModel) {
                        FolderModel targetFolder = (FolderModel) object;
                        // The access check applies only when neither the tapped folder nor the
                        // current folder has type "3". The current folder must be set by now,
                        // because its type is read here.
                        if (!TextUtils.equals(targetFolder.type, "3") && !TextUtils.equals(folder.type, "3")) {
                            // Under action 806 the tapped folder needs UPLOAD_Create or MOVE;
                            // under 807 it needs UPLOAD_Create or COPY. Any other action opens the
                            // folder without a check.
                            if (action == 806 && !targetFolder.hasAccess(Access.UPLOAD_Create) && !targetFolder.hasAccess(Access.MOVE)
                                    || action == 807 && !targetFolder.hasAccess(Access.UPLOAD_Create) && !targetFolder.hasAccess(Access.COPY)) {
                                Toast.makeText(getActivity(), getString(R.string.read_auth_error), Toast.LENGTH_SHORT).show();
                            } else {
                                ((FileOperationPresenter) presenter).handleItemAction(action, (FolderModel) object);
                            }
                        } else {
                            ((FileOperationPresenter) presenter).handleItemAction(action, (FolderModel) object);
                        }

                    } else {
                        if (object instanceof NetDiskFileModel) {
                            NetDiskFileModel clicked = (NetDiskFileModel) object;
                            // The preview list holds every adapter item converted to file models,
                            // and the start index is where the tapped file sits in that list, so
                            // the viewer can page through its siblings.
                            List<CommonFileModel> targetList = DiskFileHelper.toFileModels(adapter.getItems());
                            FileListBuilder builder = FileListBuilder.create()
                                    .addFiles(targetList)
                                    .setIndex(targetList.indexOf(clicked))
                                    .setSource(FileSource.NET_DISK);
                            // The preview mode depends only on the DOWNLOAD access of the tapped
                            // file: 0 when it has that access, 1 when it does not.
                            if (clicked.hasAccess(Access.DOWNLOAD)) {
                                builder.setMode(0);
                            } else {
                                builder.setMode(1);
                            }
                            FilePreviewHelper.preview(getActivity(), builder);
                        }
                    }
                }
            }
        });

        bottomLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a folder is refused when the current folder has type "3", or when it is
                // a level-2 folder named "归档项目" of type "0" under a parent named "项目". Otherwise
                // CreateFolderActivity starts with request code 204.
                if (TextUtils.equals(folder.type, "3") ||
                        (folder.level == 2 && TextUtils.equals(folder.parentName, "项目") &&
                                TextUtils.equals(folder.name, "归档项目")
                                && TextUtils.equals(folder.type, "0"))) {
                    AppHelper.showToast("你没有写入该文件夹的权限");
                } else {
                    CreateFolderActivity.runActivityForResult(DiskFragment.this.getActivity(), folder, 204);
                }
            }
        });

        bottomRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button acts only for actions 806, 807 and 804. For each of them
                // typeFolder must be true, otherwise only a toast is shown; any other action does
                // nothing here.
                if (action == 806) {
                    if (typeFolder) {
                        moveTo(folder);
                    } else {
                        showToastMessage("不能移动文件(夹)到一级目录");
                    }
                } else if (action == 807) {
                    if (typeFolder) {
                        copyTo(folder);
                    } else {
                        showToastMessage("不能复制文件(夹)到一级目录");
                    }
                } else if (action == 804) {
                    if (typeFolder) {
                        if (folderPathList != null) {
                            ((FileOperationPresenter) presenter).uploadLocalFiles(folderPathList, folder, 214);
                            // After a direct path upload the bar is hidden, so the same paths
                            // cannot be sent a second time from this screen.
                            hideBottomBar();
                        } else {
                            uploadTo(folder);
                        }
                    } else {
                        showToastMessage("不能上传文件到一级目录");
                    }
                }
            }
        });

        frameLayout = (FrameLayout) root.findViewById(R.id.frame_layout);
        // While the fab menu is collapsed the cover stays in the black_0_percent colour and has no
        // touch listener, so touches pass through to the list.
        frameLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));

        fabMenu = (FloatingActionsMenu) root.findViewById(R.id.fab_menu);
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.cover_transparent_white));
                // While the menu is open, the cover takes every touch, collapses the menu and
                // returns true, so the list under it gets no touches.
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
                // Removing the listener on collapse stops the cover from taking touches once the
                // menu is closed.
                frameLayout.setOnTouchListener(null);
            }
        });
        final FloatingActionButton fabUpload = (FloatingActionButton) root.findViewById(R.id.fab_upload);
        final FloatingActionButton fabTransmision = (FloatingActionButton) root.findViewById(R.id.fab_transimision);

        fabUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferHelper.showUploadMenu();
                fabMenu.collapse();
            }
        });
        fabTransmision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferHelper.openNetDisk();
                fabMenu.collapse();
            }
        });
        // Applies the value given to setVisibility before the view was created; later calls to
        // setVisibility have no effect on these views.
        frameLayout.setVisibility(visibility);
        fabMenu.setVisibility(visibility);
        // The stub is inflated at most once, on the first call to setFileData or onNoPermission.
        viewStub = (ViewStub) root.findViewById(R.id.view_stub);
    }

    /**
     * Every reload goes through here, so typeFolder, the current folder, the page and the action
     * all reach the presenter together.
     */
    private void loadPage(int page) {
        ((FileOperationPresenter) presenter).moveFiles(typeFolder, folder, page, action);
    }

    public void openSearch() {
        // The default browse action 800 searches with action 803; every other action is passed to
        // the search screen unchanged.
        if (action == 800) {
            DiskSearchActivity.runActivityForResult(getContext(), 803, folder, checkedFiles, maxChooseSize);
        } else {
            DiskSearchActivity.runActivityForResult(getContext(), action, folder, checkedFiles, maxChooseSize);
        }
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    @Override
    public void onFilesLoaded(List<CommonFileModel> list) {
        // This does nothing until both the selection list and the adapter exist.
        if (checkedFiles != null && adapter != null) {
            // The incoming list is copied before checkedFiles is cleared. If the presenter passed
            // back the same list object, clearing it first would empty both lists and drop the
            // selection.
            List<CommonFileModel> temps = new ArrayList<>();
            temps.addAll(list);
            checkedFiles.clear();
            checkedFiles.addAll(temps);
            // notifyDataSetChanged throws IllegalStateException while RecyclerView is computing a
            // layout or scrolling. The exception is logged and not rethrown, so the rows show the
            // new selection only on their next bind.
            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                Logger.logException(tag,
                        "Cannot call notifyDataSetChanged() while RecyclerView is computing a layout or scrolling;",
                        e);
            }
        }
    }

    public void collapseFab() {
        // May be called before onCreateView, so the menu is null-checked.
        if (fabMenu != null) {
            fabMenu.collapseImmediately();
        }
    }

    public void dismissTransfer() {
        if (transferHelper != null) {
            transferHelper.createFolder();
        }
    }

    @Override
    public void onDelete(Object model) {
        ((FileOperationPresenter) presenter).deleteFiles(model);
    }

    public void copyTo(Object model) {
        // The copy is refused when the target folder has type "3" or lacks both UPLOAD_Create and
        // COPY. A target that is not a FolderModel goes to the presenter without a check.
        if (model instanceof FolderModel && (TextUtils.equals(((FolderModel)model).type,
                "3") || (!((FolderModel) model).hasAccess(Access.UPLOAD_Create) && !((FolderModel) model).hasAccess(Access.COPY)))) {
            AppHelper.showToast("你没有写入该文件夹的权限");
        } else {
            ((FileOperationPresenter) presenter).copyFilesToFolder(folderList, fileList, model);
        }
    }

    public void moveTo(Object model) {
        if (model instanceof FolderModel && TextUtils.equals(((FolderModel)model).type,
                "3") || (!((FolderModel) model).hasAccess(Access.UPLOAD_Create) && !((FolderModel) model).hasAccess(Access.MOVE))) {
            AppHelper.showToast("你没有写入该文件夹的权限");
        } else {
            ((FileOperationPresenter) presenter).moveFilesToFolder(folderList, fileList, model);
        }
    }

    public void uploadTo(Object targetFolder) {
        if (targetFolder instanceof FolderModel && TextUtils.equals(((FolderModel)targetFolder).type,
                "3")) {
            AppHelper.showToast("你没有写入该文件夹的权限");
        } else {
            // With no current folder the source id is an empty string, so checkDuplicate still
            // gets a non-null id.
            String sourceFolderId = folder == null ? "" : folder.id;
            ((FileOperationPresenter) presenter).checkDuplicate(folderList, fileList, sourceFolderId, targetFolder);
        }
    }

    @Override
    public void onTop(Object model) {
        ((FileOperationPresenter) presenter).toggleTopMark((FolderModel) model);
    }

    @Override
    public void setFileData(List<Object> list) {
        // Clearing before setItems makes the new list replace the rows, not add to them.
        if (adapter != null) {
            adapter.clear();
            adapter.setItems(list);
        }
        // The empty view is shown for a null or empty list and hidden otherwise. Either branch
        // inflates the stub the first time, because a ViewStub can only be inflated once.
        if (list != null && list.size() > 0) {
            if (emptyView == null) {
                emptyView = viewStub.inflate();
            }
            emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView == null) {
                emptyView = viewStub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFolderLoaded(FolderModel folder) {
        // The new folder is also given to the transfer helper and the adapter, so later uploads
        // and item checks use it. Both are created in initViews, so this callback must come after
        // the view exists.
        this.folder = folder;
        transferHelper.setFolder(this.folder);
        adapter.setParentFolder(folder);
    }

    public void setPage(int page) {
        // The page is stored before loading so that later reloads from results and events use the
        // same page.
        this.page = page;
        loadPage(this.page);
    }

    @Override
    public void hideBottomBar() {
        bottomView.setVisibility(View.GONE);
    }

    @Override
    public void trackFileSelection() {
        bottomView.setVisibility(View.GONE);

        // Hides the bar, then registers a selection listener. A null selection keeps the previous
        // list, and the list is also pushed to the host whenever the host is a
        // NetWorkDiskActivity.
        adapter.setSelectionListener(new FileAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> fileTypes) {
                if (fileTypes != null) {
                    DiskFragment.this.checkedFiles = fileTypes;
                }
                if (getActivity() instanceof NetWorkDiskActivity){
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(DiskFragment.this.checkedFiles);
                }
            }
        });
    }

    @Override
    public void showBottomBar() {
        bottomView.setVisibility(View.VISIBLE);
        // The adapter gets a source type only for actions 806 and 807; for other actions it keeps
        // whatever it had.
        if (action == 806) {
            adapter.setSourceType(806);
        } else if (action == 807) {
            adapter.setSourceType(807);
        }
    }

    @Override
    public void onNoPermission() {
        // The items are cleared and the empty view is shown, so no earlier rows stay visible.
        if (adapter != null) {
            adapter.clear();
        }
        if (emptyView == null) {
            emptyView = viewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFolderRenamed(FolderModel model) {
        Logger.logMessage("删除成功", "");
        loadPage(this.page);
    }

    @Override
    public void onCopySuccess(CopyFilesResponseModel model) {
        Intent intent = new Intent();
        // An empty intent with RESULT_OK goes back to the caller before finish; the response model
        // is not used.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onMoveSuccess(CopyFilesResponseModel model) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onFolderDeleted(FolderModel model) {
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onFinish() {
        loadPage(this.page);
    }

    @Override
    public void onDeleteSuccess(CopyFilesResponseModel model) {
        // Opens a confirm dialog for the response. Replace resends the argument lists to the
        // current folder through moveFilesOptional with 2, keep resends them with 1, and cancel
        // only closes the dialog.
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), model);
        dialog.setListener(new CopyFileConfirmDialog.OnConfirmActionListener() {
            @Override
            public void onReplace(View v) {
                ((FileOperationPresenter) presenter).moveFilesOptional(folderList, fileList, folder, 2);
                dialog.dismiss();
            }

            @Override
            public void onPersist(View v) {
                ((FileOperationPresenter) presenter).moveFilesOptional(folderList, fileList, folder, 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View v) {
                dialog.dismiss();
            }

            @Override
            public void onCheckBoxClick(View v) {
            }
        });
        dialog.show();
    }

    @Override
    public void onShareSuccess(CopyFilesResponseModel model) {
        // Works like onDeleteSuccess but resends through copyFilesOptional, with 2 for replace and
        // 1 for keep.
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), model);
        dialog.setListener(new CopyFileConfirmDialog.OnConfirmActionListener() {
            @Override
            public void onReplace(View v) {
                ((FileOperationPresenter) presenter).copyFilesOptional(folderList, fileList, folder, 2);
                dialog.dismiss();
            }

            @Override
            public void onPersist(View v) {
                ((FileOperationPresenter) presenter).copyFilesOptional(folderList, fileList, folder, 1);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View v) {
                dialog.dismiss();
            }

            @Override
            public void onCheckBoxClick(View v) {
            }
        });
        dialog.show();
    }

    @Override
    public void onOperationSuccess(final BaseFileOperationResponse response) {
        // Maps each conflicting file entry to the id of its toMoveOrCopy item, which is what
        // uploadFiles expects.
        final DuplicateFileHolder.Converter<BaseFileOperationResponse.FilesEntity, String> converter = new DuplicateFileHolder.Converter<BaseFileOperationResponse.FilesEntity, String>() {
            @Override
            public String convert(BaseFileOperationResponse.FilesEntity model) {
                return model.toMoveOrCopy.id;
            }
        };

        final DuplicateFileHolder<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> holder =
                new DuplicateFileHolder<>(new ArrayList<CopyFilesResponseModel.FoldersEntity>(), response.files);
        DuplicateFileDialog<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> dialog = new DuplicateFileDialog<>(getActivity(), holder);
        dialog.setCallback(new DuplicateFileDialog.DuplicateFileCallback<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity>() {
            @Override
            public void onReplace(View view, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> folderMap, SparseArray<List<BaseFileOperationResponse.FilesEntity>> fileMap) {
                // The group under key 2 is sent with flag 2 and the group under key 1 with flag 1,
                // both to response.to. The keep button below does exactly the same, so the
                // per-file choices in fileMap decide the result and not the button pressed.
                List<String> replaceTargetList = DuplicateFileHolder.convertResult(fileMap.get(2), converter);
                List<String> persistTargetList = DuplicateFileHolder.convertResult(fileMap.get(1), converter);
                ((FileOperationPresenter) presenter).uploadFiles(replaceTargetList, 2, response.to);
                ((FileOperationPresenter) presenter).uploadFiles(persistTargetList, 1, response.to);
            }

            @Override
            public void onPersist(View view, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> folderMap, SparseArray<List<BaseFileOperationResponse.FilesEntity>> fileMap) {
                List<String> replaceTargetList = DuplicateFileHolder.convertResult(fileMap.get(2), converter);
                List<String> persistTargetList = DuplicateFileHolder.convertResult(fileMap.get(1), converter);
                ((FileOperationPresenter) presenter).uploadFiles(replaceTargetList, 2, response.to);
                ((FileOperationPresenter) presenter).uploadFiles(persistTargetList, 1, response.to);
            }

            @Override
            public void onCancel(View view) {
                Logger.logWithTag(tag, "dialog dissmissed");
            }
        });
        dialog.setDescription("正在保存...");
        dialog.show();
    }

    @Override
    public void showFolder(FolderModel folder, boolean canLoop) {
        if (canLoop) {
            NetDiskNavigator.getInstance().openFolderDetail(getActivity(), folder);
        } else {
            NetDiskNavigator.getInstance().openFolder(getActivity(), folder);
        }
    }

    @Override
    public void onFolderShared(FolderModel folder) {
        List<FolderModel> folders = (List<FolderModel>) getArguments().getSerializable("folder_list");
        List<NetDiskFileModel> files = (List<NetDiskFileModel>) getArguments().getSerializable("file_list");
        if (action == 806) {
            NetDiskNavigator.getInstance().chooseCopyTargetsInFolder(getActivity(), folder, folders, files);
        } else if (action == 807) {
            NetDiskNavigator.getInstance().chooseMoveTargetsInFolder(getActivity(), folder, folders, files);
        } else if (action == 804) {
            List<String> pathList = (List<String>) getArguments().getSerializable("folder_path_list");
            if (pathList != null && !pathList.isEmpty()){
                NetDiskNavigator.getInstance().choosePathsInFolder(getActivity(),folder,pathList);
            }else {
                NetDiskNavigator.getInstance().chooseFolderAndFilesInFolder(getActivity(),folder,folders,files);
            }
        }
    }

    @Override
    public void onFolderCreated(FolderModel model) {
        NetDiskNavigator.getInstance().chooseFilesInFolder(getActivity(), checkedFiles, model, maxChooseSize);
    }

    @Override
    public void onUploadFiles(final List<File> localFiles,final List<File> excludeList, final List<NetDiskFileModel> netDiskFiles,final int netDiskFolderId) {
        final DuplicateFileHolder.Converter<FileComparator.FileEntity,File> converter = new DuplicateFileHolder.Converter<FileComparator.FileEntity, File>() {
            @Override
            public File convert(FileComparator.FileEntity fileEntity) {
                return fileEntity.getLocalFile();
            }
        };
        // Compares excludeList with the files already on the disk, so the dialog lists only names
        // that clash with existing disk files.
        FileComparator comparator = FileComparator.from(excludeList, netDiskFiles);
        final DuplicateFileHolder<Object, FileComparator.FileEntity> holder =
                new DuplicateFileHolder<>(null, comparator.getFiles());
        final DuplicateFileDialog<Object, FileComparator.FileEntity> dialog =
                new DuplicateFileDialog<>(getActivity(), holder);
        dialog.setCallback(new DuplicateFileDialog.DuplicateFileCallback<Object, FileComparator.FileEntity>() {
            @Override
            public void onReplace(View view, SparseArray<List<Object>> folderMap, SparseArray<List<FileComparator.FileEntity>> fileMap) {
                // Files under key 2 are sent with flag 2, and every other local file is sent with
                // flag 1. For example, if localFiles is [a, b, c] and b is under key 2, the upload
                // list is b with 2, then a and c with 1. removeAll matches by File.equals, which
                // compares paths.
                List<File> replaceTargetList = DuplicateFileHolder.convertResult(fileMap.get(2), converter);
                List<File> uploadTargetList = new ArrayList<>(localFiles);
                uploadTargetList.removeAll(replaceTargetList);
                List<UploadFileWrapper> targetList = UploadFileWrapper.createList(replaceTargetList, 2);
                targetList.addAll(UploadFileWrapper.createList(uploadTargetList, 1));
                ((FileOperationPresenter) presenter).startUpload(targetList, folder,netDiskFolderId);
            }

            @Override
            public void onPersist(View view, SparseArray<List<Object>> folderMap, SparseArray<List<FileComparator.FileEntity>> fileMap) {
                // Same split as onReplace; as in onOperationSuccess, the button pressed does not
                // change what is uploaded.
                List<File> replaceTargetList = DuplicateFileHolder.convertResult(fileMap.get(2), converter);
                List<File> uploadTargetList = new ArrayList<>(localFiles);
                uploadTargetList.removeAll(replaceTargetList);
                List<UploadFileWrapper> targetList = UploadFileWrapper.createList(replaceTargetList, 2);
                targetList.addAll(UploadFileWrapper.createList(uploadTargetList, 1));
                ((FileOperationPresenter) presenter).startUpload(targetList, folder,netDiskFolderId);
            }

            // Cancel does nothing, so no file is uploaded.
            @Override
            public void onCancel(View view) {

            }
        });
        dialog.setTitle("目标文件夹存在同名文件");
        dialog.setDescription("正在上传...");
        dialog.show();
    }

    /**
     * Called from createPresenter, so a subclass can supply its own presenter by overriding this
     * method.
     */
    protected FileOperationPresenter newFileOperationPresenter() {
        return new FileOperationPresenter(this);
    }

    @Override
    public void onActionSuccess(Intent data, int type) {
        loadPage(this.page);
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> checkedFiles) {
        // Replaces the reference only; the adapter is not notified.
        this.checkedFiles = checkedFiles;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result handler sees every result first. The checks below then handle the request
        // codes used directly by this fragment.
        resultHandler.handleActivityResult(requestCode,resultCode,data);
        if (resultCode== Activity.RESULT_OK&&requestCode==3){
            // data is read without a null check, so an OK result for request 3 must carry an
            // intent with the path list.
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            ((FileOperationPresenter) presenter).uploadLocalFiles(pathList,folder,214);
        }
        if (requestCode==1001&&resultCode==1002){
            // The files from the file explorer are uploaded into the current folder with request
            // code 214.
            List<CommonFileModel> filesFromIntent = FileExplorerLauncher.getFilesFromIntent(data);
            ((FileOperationPresenter) presenter).uploadCommonFiles(filesFromIntent, folder,214);
        }
        // Reloads when request 214 comes back with result code 215.
        if (requestCode==214&&resultCode==215){
            loadPage(this.page);
        }
    }

    public void onEvent(StringHolder str){
        // Reloads only when the posted value equals the id of the current folder, so events for
        // other folders are ignored. A null holder, null value or unset folder is ignored as well.
        if (str!=null && str.getValue() != null && folder != null && TextUtils.equals(str.getValue(), folder.id)){
            loadPage(this.page);
        }
    }
}
