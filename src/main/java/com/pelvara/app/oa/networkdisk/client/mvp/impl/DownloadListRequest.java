/*
 * Builds the network disk download list for a DownloadPresent from three sources in order: tasks
 * the DownloadService holds, unfinished tasks persisted under the netdisk key, and completed local
 * files. Active and resumed rows get listeners that update progress and, on success, move the row
 * into the completed block. loadDownloads and those callbacks therefore share one list, which
 * getDownloadItems returns.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.impl;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pelvara.app.oa.file.cache.LocalFile;
import com.pelvara.app.oa.file.cache.DownloadDao;
import com.pelvara.app.oa.file.cache.LocalFileDao;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.download.adapter.DownloadListenerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.DownloadPresent;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListRequest {

    private Context context;

    private List<DownloadListItemData> downloadItems = new ArrayList<>();

    public DownloadListRequest(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<DownloadListItemData> getDownloadItems(){
        if(downloadItems==null){
            downloadItems = new ArrayList<>();
        }
        return downloadItems;
    }

    /**
     * Rows end up ordered active, then resumed, then completed, and the success listener keeps
     * that shape by inserting each finished row at the head of the completed block.
     */
    public void loadDownloads(final DownloadPresent view,final DownloadService service) {
        // Records the file ids of the service's live tasks, so that persisted unfinished tasks
        // already shown as rows are skipped below.
        ArrayMap<String, DownloadTask> downloadingMap = new ArrayMap<>();
        List<DownloadTask> taskList = service.getTaskList();
        downloadItems.clear();
        for (DownloadTask task : taskList) {
            DownloadListItemData itemData = itemConverter.apply(task);
            itemData.setTag("正在下载");
            bindDownloadProgress(view, task, itemData);
            downloadingMap.put(task.getFileId(), task);
            downloadItems.add(itemData);
        }
        List<DownloadTask> unfinishList = DownloadDao.getInstance().loadUnfinishedTasks(service, "key_netdisk");
        for (DownloadTask task : unfinishList) {
            if (!downloadingMap.containsKey(task.getFileId())) {
                // Unlike the service's own tasks, these come from storage, so they are given the
                // service handler before a listener is bound.
                task.setCallbackHandler(service.getHandler());
                DownloadListItemData itemData = itemConverter.apply(task);
                itemData.setTag("正在下载");
                bindDownloadProgress(view, task, itemData);
                downloadItems.add(itemData);
            }
        }

        // Each completed file gets a synthetic SUCCESS task whose progress and size both equal the
        // stored length. Its target directory is the parent of the stored file path.
        List<DownloadListItemData> items = LocalFileDao.getInstance().queryModels("key_netdisk",
                new DownloadListItemData.FactoryMethod<DownloadListItemData, LocalFile>() {
                    @Override
                    public DownloadListItemData create(CommonFileModel model, LocalFile raw) {
                        DownloadListItemData itemData = DownloadListItemData.from(model);
                        DownloadTask task = DownloadTask.create();
                        task.setFileId(model.id);
                        task.setUrl(raw.url);
                        task.setTargetDir(new File(raw.filePath).getParentFile().getAbsolutePath());
                        task.setKey("key_netdisk");
                        task.setState(DownloadTask.State.SUCCESS);
                        task.setProgress(StringUtils.toLong(model.length));
                        task.setFileSize(StringUtils.toLong(model.length));
                        task.setFileName(model.name);
                        itemData.setTask(task);
                        itemData.setTag("下载完成");
                        return itemData;
                    }
                });

        downloadItems.addAll(items);
        // An empty list is still shown before onIdle is called.
        view.showDownloadItems(downloadItems);

        if (ListUtils.isListEmpty(downloadItems)) {
            view.onIdle();
        } else {
            view.hideEmptyDownloads();
        }
    }

    // 下载监听
    private void bindDownloadProgress(final DownloadPresent view, final DownloadTask task, final DownloadListItemData data) {
        task.addListener(new DownloadListenerAdapter() {
            @Override
            public void onDownloadSuccess(File file) {
                data.setTag("下载完成");
                task.setState(DownloadTask.State.SUCCESS);
                data.setTask(task);
                // Stamps the finish time into createdAt as a millisecond string.
                data.createdAt = String.valueOf(System.currentTimeMillis());

                // The finished item is reinserted at the position of the first item already tagged
                // as finished, or at the end when there is none.
                downloadItems.remove(data);
                // Example: with [A downloading, B downloading, C completed], B finishing is
                // removed to give [A, C], index becomes 1, and B is inserted there for [A, B, C].
                int index = -1;
                for (int i = 0; i < downloadItems.size(); i++) {
                    if (TextUtils.equals(downloadItems.get(i).getTag(),"下载完成")) {
                        index = i;
                        break;
                    }
                }
                downloadItems.add(index>-1 ?
                        index : downloadItems.size(), data);
                view.showDownloadItems(downloadItems);
            }
            @Override
            public void onProgress(double progress, int speed) {
                // The threshold is 0.001 times log2(speed), capped at 0.03: speed 1024 gives 0.01,
                // speed 1 gives 0, and the cap applies from 2^30. Speed 0 yields negative
                // infinity, so every callback then updates.
                double limit = Math.min(0.001*Math.log(speed)/Math.log(2), 0.03);
                // Reaching 1 forces a final update even when the step is below the threshold.
                if (progress - data.getProgress() > limit || progress >= 1) {
                    data.setProgress(progress);
                    data.setSpeed(speed);
                    view.updateDownloadItem(data);
                }
            }

            @Override
            public void onDownloadFailure() {
                // Failure only redraws the whole list; the row keeps its tag and last progress.
                view.showDownloadItems(downloadItems);

            }
        });
    }


    /**
     * Static converter shared by all instances.
     */
    private static DownloadTask.TaskCallback<DownloadListItemData> itemConverter =
            new DownloadTask.TaskCallback<DownloadListItemData>() {
        @Override
        public DownloadListItemData apply(DownloadTask task) {
            return toItemData(task);
        }

        public DownloadListItemData toItemData(DownloadTask task) {
            DownloadListItemData itemData = new DownloadListItemData();
            itemData.name = task.getFileName();
            itemData.url = task.getUrl();
            // The size becomes decimal text; with size 2048 and progress 512, the row's progress
            // below is 0.25.
            itemData.length = String.valueOf(task.getFileSize());
            // Progress is a fraction of the file size; a size of 0 gives a progress of 0.
            itemData.setProgress(task.getFileSize() > 0 ? (double) task.getProgress()/task.getFileSize() : 0);
            itemData.setTask(task);
            return itemData;
        }
    };
}
