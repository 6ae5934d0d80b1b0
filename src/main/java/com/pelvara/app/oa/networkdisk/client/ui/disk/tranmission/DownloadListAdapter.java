/*
 * Drives the RecyclerView of the transfer screen's downloads, showing each item either as a
 * finished row or as an active row. A finished row shows its date; a tap opens the file and a long
 * press offers deletion. An active row shows a progress bar, a speed or state label, and
 * pause/resume and delete buttons. setData copies the caller's items into the adapter's own list.
 * The click handlers change the DownloadTask, edit that same list, then notify both the
 * RecyclerView and every registered ItemUpdateListener with it. setData has to run before any
 * bind, because items stays null until then.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.cache.LocalFileDao;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.app.oa.networkdisk.view.widget.ItemUpdateListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadListAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Created on the first setData and reused after that; binding, removal and every indexOf
     * lookup work on this single list.
     */
    private List<DownloadListItemData> items;
    /**
     * Each listener is handed the adapter's own items list after setData and after each removal
     * from a delete dialog.
     */
    private ArrayList<ItemUpdateListener<DownloadListItemData>> dataListeners = new ArrayList<>();
    /**
     * Listener maps keyed by the row's item; a bind puts a newly built listener in here.
     */
    private ArrayMap<DownloadListItemData, PauseResumeClickListener> pauseListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, DeleteTaskClickListener> deleteListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OpenFileClickListener> openListeners = new ArrayMap<>();

    private ArrayMap<DownloadListItemData, DeleteTaskLongClickListener> longClickListeners = new ArrayMap<>();


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are created, and
        // it always returns a DownloadViewHolder.
        bindItemView((DownloadViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    DownloadListAdapter(final Context context) {
        this.context = context;
    }

    /**
     * 添加一个数据监听者
     */
    public void addDataListener(final ItemUpdateListener<DownloadListItemData> listener) {
        if (dataListeners == null) {
            dataListeners = new ArrayList<>();
        }
        dataListeners.add(listener);
    }

    /**
     * 通知监听者item数据变更
     */
    private void notifyListeners(final List<DownloadListItemData> items) {
        for (final ItemUpdateListener<DownloadListItemData> itemUpdateListener : dataListeners) {
            itemUpdateListener.updateData(items);
        }
    }


    public DownloadViewHolder createItemViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false, so the row gets layout params from the RecyclerView but the
        // RecyclerView itself adds the view.
        final View view = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);
        return new DownloadViewHolder(view);
    }

    public void bindItemView(final DownloadViewHolder downloadViewHolder, final int position) {

        // position indexes items directly, so this needs setData to have filled the list first.
        final DownloadListItemData item = items.get(position);

        //图标
        downloadViewHolder.icon.setImageURI("res:///" + FileUtils.getFileIconRes(item.name));

        //名称
        downloadViewHolder.fileName.setText(item.name);

        //文件大小
        downloadViewHolder.rightText.setText(Formatter.formatFileSize(context, StringUtils.toLong(item.length)));

        final DownloadTask task = item.getTask();
        // A null task counts as finished too, so rows without a task get the finished layout.
        if (task == null || task.getState() == DownloadTask.State.SUCCESS) {
            downloadViewHolder.progressBar.setVisibility(View.GONE);//进度条
            downloadViewHolder.deleteButton.setVisibility(View.GONE);//删除按钮
            downloadViewHolder.pauseButton.setVisibility(View.GONE);//暂停/开始 按钮
            downloadViewHolder.fileName.setText(item.name);
            downloadViewHolder.leftText.setText(DateUtils.formatFriendlyDateTime(item.createdAt));


            DeleteTaskLongClickListener deleteTaskLongClickListener;
            if (longClickListeners.get(position) == null) {
                deleteTaskLongClickListener = new DeleteTaskLongClickListener(item);
                longClickListeners.put(item, deleteTaskLongClickListener);
            } else {
                deleteTaskLongClickListener = longClickListeners.get(position);
            }

            OpenFileClickListener openFileClickListener;
            if (openListeners.get(position) == null) {
                openFileClickListener = new OpenFileClickListener(item);
                openListeners.put(item, openFileClickListener);
            } else {
                openFileClickListener = openListeners.get(item);
            }

            // These listeners are set here and cleared in the else branch because holders are
            // recycled between finished and active rows.
            downloadViewHolder.itemView.setOnClickListener(openFileClickListener);
            downloadViewHolder.itemView.setOnLongClickListener(deleteTaskLongClickListener);


        } else {
            // Without clearing, a recycled holder that last showed a finished row would still open
            // that earlier file, or offer to delete it, on a tap or a long press.
            downloadViewHolder.itemView.setOnLongClickListener(null);                                       //移除长按监听器
            downloadViewHolder.itemView.setOnClickListener(null);
            // Shows bytes done over total, for example "1.20 MB/4.80 MB".
            downloadViewHolder.leftText.setText(String.format("%s/%s", Formatter.formatFileSize(context, task.getProgress()), Formatter.formatFileSize(context, task.getFileSize())));
            downloadViewHolder.progressBar.setVisibility(View.VISIBLE);
            downloadViewHolder.progressBar.setMax(100);
            // item.getProgress() is scaled against a max of 100: for example 0.425 × 100 = 42.5,
            // which the int cast truncates to 42.
            downloadViewHolder.progressBar.setProgress((int) (item.getProgress() * 100.0));

            downloadViewHolder.deleteButton.setVisibility(View.VISIBLE);
            downloadViewHolder.pauseButton.setVisibility(View.VISIBLE);


            PauseResumeClickListener pauseResumeClickListener;
            if (pauseListeners.get(position) == null) {
                pauseResumeClickListener = new PauseResumeClickListener(item);
                pauseListeners.put(item, pauseResumeClickListener);
            } else {
                pauseResumeClickListener = pauseListeners.get(position);
            }
            // RUNNING and PENDING show the pause icon because a tap pauses them; every other state
            // shows the start icon because a tap resumes it.
            if (task.getState() == DownloadTask.State.RUNNING) {
                //显示下载速度
                downloadViewHolder.rightText.setText(String.format("%s/s", Formatter.formatFileSize(context, item.getSpeed())));
                downloadViewHolder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            } else if (task.getState() == DownloadTask.State.PENDING) {
                //显示等待状态
                downloadViewHolder.rightText.setText(getStateText(task.getState()));
                downloadViewHolder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);

            } else {
                downloadViewHolder.rightText.setText(getStateText(task.getState()));
                downloadViewHolder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            }


            // The same listener is attached in every active state; it picks pause or resume at
            // click time from the task's current state.
            downloadViewHolder.pauseButton.setOnClickListener(pauseResumeClickListener);

            DeleteTaskClickListener deleteTaskClickListener;
            if (deleteListeners.get(position) == null) {
                deleteTaskClickListener = new DeleteTaskClickListener(item);
                deleteListeners.put(item, deleteTaskClickListener);
            } else {
                deleteTaskClickListener = deleteListeners.get(position);
            }
            downloadViewHolder.deleteButton.setOnClickListener(deleteTaskClickListener);

        }


    }


    /**
     * 获取任务状态文字
     */
    private String getStateText(DownloadTask.State state) {
        // Maps a state to its label: null and PENDING give the waiting text, PAUSED the paused
        // text, and FAILURE or any other state the failure text. Binding calls this only for
        // states that are neither RUNNING nor SUCCESS.
        String text;
        if (state == null) {
            text = "等待中...";
        } else {
            switch (state) {
                case PAUSED:
                    text = "已暂停";
                    break;
                case PENDING:
                    text = "等待中...";
                    break;
                case FAILURE:
                    text = "失败";
                    break;
                default:
                    text = "失败";
                    break;
            }

        }

        return text;
    }


    @Override
    public int getItemCount() {
        return ListUtils.sizeOf(items);
    }

    /**
     * 设置下载列表数据
     */
    void setData(final List<DownloadListItemData> items) {
        // The list is cleared and refilled rather than replaced, so later changes to the caller's
        // list do not show up here. The argument must be non-null, since addAll throws a
        // NullPointerException on null.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        // Data listeners hear of the new list before the RecyclerView redraws.
        notifyListeners(this.items);
        notifyDataSetChanged();
    }

    /**
     * 刷新下载条目
     */
    void refreshItem(final DownloadListItemData item) {
        // The row is found with indexOf, so only the row holding an equal item is rebound.
        notifyItemChanged(this.items.indexOf(item));
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private ImageButton pauseButton;
        private ImageButton deleteButton;
        private TextView fileName;
        private NumberProgressBar progressBar;
        private TextView leftText;
        private TextView rightText;

        DownloadViewHolder(final View itemView) {
            super(itemView);

            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            pauseButton = (ImageButton) itemView.findViewById(R.id.pause_btn);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
            fileName = (TextView) itemView.findViewById(R.id.file_name);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.progress);
            leftText = (TextView) itemView.findViewById(R.id.left_tv);
            rightText = (TextView) itemView.findViewById(R.id.right_tv);
        }
    }

    /**
     * 暂停/继续监听器
     */
    private class PauseResumeClickListener implements View.OnClickListener {

        private DownloadListItemData item;

        PauseResumeClickListener(final DownloadListItemData item) {
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            // RUNNING or PENDING tasks are paused and any other state is resumed. The rebind below
            // then updates the icon and label to match the new state.
            if (item.getTask().getState() == DownloadTask.State.RUNNING) {
                Logger.d("download", "running set start------ ");
                item.getTask().pause();
            } else if (item.getTask().getState() == DownloadTask.State.PENDING) {
                Logger.d("download", "pending set start------ ");
                item.getTask().pause();
            } else {
                Logger.d("download", "set paused------ ");
                item.getTask().resume();
            }
            notifyItemChanged(items.indexOf(item));
        }
    }

    /**
     * 取消(删除)监听器
     */
    private class DeleteTaskClickListener implements View.OnClickListener {

        private DownloadListItemData item;

        DeleteTaskClickListener(final DownloadListItemData item) {
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            // Shows a confirmation dialog; only the positive button acts, and the negative button
            // just dismisses it.
            new MaterialDialog.Builder(context).content("删除这个下载任务？").positiveColor(context.getResources().getColor(R.color.red_text)).positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // The index is read before removal, because after items.remove the item is no
                    // longer in the list and indexOf would return -1.
                    final int index = items.indexOf(item);
                    Logger.d("download", "remove index " + index);
                    // The task is cancelled first, then the row leaves the list, so the download
                    // stops before the row disappears.
                    item.getTask().cancel();
                    items.remove(item);
                    // Exceptions from the data listeners or the notify calls are logged; by this
                    // point the item has already left the list.
                    try {
                        notifyListeners(items);
                        notifyItemRemoved(index);
                        // Rebinds the rows from index to the end so the rows that moved up one
                        // place are redrawn at their new positions.
                        notifyItemRangeChanged(index, getItemCount());
                    } catch (final Exception e) {
                        Logger.e(e);
                    }
                }
            }).negativeText("取消").build().show();
        }
    }

    /**
     * 删除(取消)下载任务的长按监听器
     */
    private class DeleteTaskLongClickListener implements View.OnLongClickListener {

        private DownloadListItemData item;

        DeleteTaskLongClickListener(final DownloadListItemData item) {
            this.item = item;
        }

        @Override
        public boolean onLongClick(View v) {
            // The dialog has three buttons: positive removes only the list row, negative also
            // deletes the downloaded file, and neutral cancels.
            new MaterialDialog.Builder(context)
                    .content("删除此下载任务, 并删除文件？")
                    .positiveText("仅删除任务")
                    .positiveColor(context.getResources().getColor(R.color.design_blue))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The row is removed only when a local file record matches the task's
                            // path, URL and key. A null task or a missing record shows a failure
                            // toast and leaves the list unchanged.
                            final boolean result = item.getTask() != null && LocalFileDao.getInstance().existsByPathUrlKey(item.getTask().getFilePath(), item.getTask().getUrl(), item.getTask().getKey());
                            final int index = items.indexOf(item);
                            Logger.d("download", "remove index " + index);
                            if (result) {
                                items.remove(item);

                                try {
                                    notifyListeners(items);
                                    notifyItemRemoved(index);
                                } catch (final Exception e) {
                                    Logger.e(e);
                                }
                            } else {
                                AppHelper.showToast("删除任务失败～");
                            }


                        }
                    })
                    .negativeColor(context.getResources().getColor(R.color.design_blue))
                    .negativeText("删除文件")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Same record check as the positive button; only when it passes are
                            // the row and the file at the task's path removed.
                            final boolean result = LocalFileDao.getInstance().existsByPathUrlKey(item.getTask().getFilePath(), item.getTask().getUrl(), item.getTask().getKey());
                            final int index = items.indexOf(item);
                            Logger.d("download", "remove index " + index);
                            if (result) {
                                items.remove(item);
                                // The file is deleted after the row leaves the list; the list
                                // update and the notifications below then run inside the try
                                // block.
                                File file = new File(item.getTask().getFilePath());
                                file.delete();

                                try {
                                    notifyListeners(items);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getItemCount());
                                } catch (final Exception e) {
                                    Logger.e(e);
                                }
                            } else {
                                AppHelper.showToast("删除任务失败～");
                            }
                        }
                    })
                    .neutralColor(context.getResources().getColor(R.color.design_text_secondary_grey))
                    .neutralText("取消")
                    .show();
            // Returning true consumes the long press, so the row's open-file click listener does
            // not also fire.
            return true;
        }
    }

    /**
     * 点击打开文件
     */
    private class OpenFileClickListener implements View.OnClickListener {


        private DownloadListItemData item;

        public OpenFileClickListener(DownloadListItemData item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Opens the file at the task's stored path. Finished rows whose task is null have no
            // path, so nothing is opened for them.
            if (item.getTask() != null) {
                FilePreviewHelper.openFile(context, new File(item.getTask().getFilePath()));
            }
        }
    }

}
