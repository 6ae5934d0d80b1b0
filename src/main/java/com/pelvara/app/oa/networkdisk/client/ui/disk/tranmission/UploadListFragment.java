/*
 * Shows pending and completed uploads in a TransmissionListView and follows their progress through
 * UploadService. onCreateView finds the list and wires an empty view and a click handler that
 * previews only items whose status is 7. It then reads both kinds of upload from UploadFilesDao on
 * a background thread. Back on the UI thread the list is filled, and only then is the service
 * bound. Once connected, the fragment becomes the service's listener, each status change updates
 * the list, and onDestroy unbinds and calls dumpTransmissionData on the list.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.cache.UploadFilesDao;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.TransmissionListView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadStatusListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 上传列表
 */
public class UploadListFragment extends BaseFragment implements ServiceConnection, UploadStatusListener {
    /**
     * Null when the layout has no R.id.listview, which is why initViews and onDestroy check it.
     */
    private TransmissionListView listView;

    public static UploadListFragment newInstance() {
        UploadListFragment transmissionListFragment = new UploadListFragment();
        Bundle args = new Bundle();
        transmissionListFragment.setArguments(args);
        return transmissionListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_upload_list, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View rootView) {
        listView = (TransmissionListView) rootView.findViewById(R.id.listview);
        View emptyView = rootView.findViewById(R.id.empty_view);
        if (listView != null) {
            listView.setEmptyView(emptyView);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id is used as the file id for the lookup; a status other than 7 ends
                    // the click with no preview.
                    final UploadFiles uploadFiles = listView.getUploadFilesByFileId(id);
                    if (StringUtils.toInt(uploadFiles.status) != 7) {
                        return;
                    }
                    // The preview gets a one-file list built from the upload's name, url, part id
                    // and size.
                    FilePreviewHelper.preview(getContext(), FileListBuilder.create()
                            .addFile(toFileModel(uploadFiles)));
                }
            });
        }
        loadUploadFiles();
    }

    private void loadUploadFiles() {
        // The combined list holds pending uploads first, then completed ones.
        Task.callInBackground(new Callable<List<UploadFiles>>() {
            @Override
            public List<UploadFiles> call() throws Exception {
                List<UploadFiles> uploadFiles = new ArrayList<>();
                List<UploadFiles> pendingUploads = UploadFilesDao.getInstance().queryPendingUploads();
                uploadFiles.addAll(pendingUploads);
                List<UploadFiles> completeUploads = UploadFilesDao.getInstance().queryCompletedUploads();
                uploadFiles.addAll(completeUploads);
                return uploadFiles;
            }
        }).continueWith(new Continuation<List<UploadFiles>, Void>() {
            @Override
            public Void then(Task<List<UploadFiles>> task) throws Exception {
                // This step runs on the UI thread; a failed background task gives a null result
                // here, and the list is then left as it was.
                if (listView != null && task.getResult() != null) {
                    listView.updateDataSource(task.getResult());
                }
                Context context = getContext();
                // The fragment may have been detached while the query ran; then getContext is null
                // and binding is skipped.
                if (context == null) {
                    return null;
                }
                Intent service = new Intent(context, UploadService.class);
                // Binding waits until the list is filled, so status changes from the service land
                // on a populated list.
                context.bindService(service, UploadListFragment.this, Context.BIND_AUTO_CREATE);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private CommonFileModel toFileModel(UploadFiles uploadFiles) {
        CommonFileModel commonFileModel = new CommonFileModel();
        commonFileModel.name = uploadFiles.fileName;
        commonFileModel.url = uploadFiles.url;
        commonFileModel.id = uploadFiles.partId;
        // The size is stored as text; for example, a fileTotalSize of 2048 becomes "2048".
        commonFileModel.length = String.valueOf(uploadFiles.fileTotalSize);
        return commonFileModel;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast without a null check, so the bound service must return an
        // UploadService.UploadBinder.
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service;
        UploadService uploadService = binder.getService();
        // From here on, each onStatusChanged the service calls is routed to this fragment.
        uploadService.setListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this only when the service's process is lost, not on unbindService, so the
        // toast appears only in that case.
        AppHelper.showToast("请稍后重试~");
    }

    @Override
    public void onStatusChanged(UploadFiles uploadFiles) {
        // Passes one upload to the single-item overload of updateDataSource, not the list overload
        // used after loading.
        listView.updateDataSource(uploadFiles);
    }

    @Override
    public void onDestroy() {
        try {
            // This throws when the background step never bound, for example when the context was
            // null or the query is still running; the exception is logged and teardown goes on.
            getContext().unbindService(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (listView != null) {
            listView.dumpTransmissionData();
        }
        super.onDestroy();
    }
}
