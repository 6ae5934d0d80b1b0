/*
 * Builds and refreshes one row of the upload list for a single UploadFiles record. The constructor
 * inflates the row and caches its child views in ViewHolder. getView and updateFiles both run
 * bindView, which sets the icon, name, progress, status texts and button states from the record's
 * numeric status string. bindView also installs click handlers that send retry, pause, cancel or
 * delete requests to UploadService. updateFiles then passes this holder to the
 * TransmissionStatusListener so the owner can react to the new status.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.preview.FrescoImageBuilder;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class UploadItemHolder {
    private ViewHolder holder;
    private Context context;
    private View itemView;
    private int position;
    private int totalCount;
    private UploadFiles uploadFiles;
    private TransmissionStatusListener listener;
    private AdapterView.OnItemClickListener itemClickListener;

    public UploadItemHolder(Context context, TransmissionStatusListener listnener, UploadFiles files) {
        this.context = context;
        uploadFiles = files;
        // Inflated without a parent, so the row is attached nowhere until the caller places the
        // view that getView returns.
        itemView = LayoutInflater.from(context).inflate(R.layout.transmission_item, null);
        this.listener = listnener;
        holder = new ViewHolder(itemView);
    }

    public UploadFiles getUploadFiles() {
        return uploadFiles;
    }

    /**
     * Rebinds on every call, so the returned view matches the record's current fields, while the
     * same view instance is handed back each time.
     */
    public View getView() {
        bindView();
        return itemView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPositionAndTotal(int position, int count) {
        this.position = position;
        totalCount = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Updates the held record in place through shadowCopy rather than swapping the reference. The
     * click handlers created by bindView captured that same object, so they act on the new status
     * when tapped. The row is rebound before the listener is told, so the listener sees the
     * refreshed view.
     */
    public void updateFiles(UploadFiles file) {
        this.uploadFiles.shadowCopy(file);
        bindView();
        if (listener != null) {
            listener.statusChange(this);
        }
    }

    private void bindView() {
        final UploadFiles files = uploadFiles;
        if (DiskFileHelper.isImageName(files.fileName)) {
            FrescoImageBuilder.create().setPlaceholder(R.drawable.photo)
                    .setFailureImage(R.drawable.photo).setResize(AppHelper.getDimension(R.dimen.folder_cell_icon_width),
                    AppHelper.getDimension(R.dimen.folder_cell_icon_width)).setUri(Uri.parse("file://" + files.fileLocalPath))
                    .setTarget(holder.icon).show();
        } else {
            FrescoImageBuilder.create().setResourceId(FileUtils.getFileIconRes(files.fileName))
                    .setTarget(holder.icon).show();
        }
        holder.fileName.setText(files.fileName);
        // Percent sent as a whole number, using truncating long division: 1023 of 2048 bytes gives
        // 102300 / 2048 = 49. A zero total gives 0 instead of dividing by zero.
        int progress = files.fileTotalSize != 0 ? (int) (100 * files.sendedCount / files.fileTotalSize) : 0;
        holder.progressBar.setProgress(progress);
        // The status string is read as a number: 0 uploaded but not yet reported to the server, 1
        // error, 2 paused, 3 canceled, 4 uploading, 5 waiting, 7 finished, and 9 uploaded but the
        // report failed. Any other value leaves both texts as they were.
        switch (StringUtils.toInt(files.status)) {
            case 0:
                holder.leftText.setText("上传成功");
                holder.rightText.setText("同步中...");
                break;
            case 1:
                holder.leftText.setText("上传错误");
                holder.rightText.setText("");
                break;
            case 2:
                holder.leftText.setText("已暂停");
                holder.rightText.setText("");
                break;
            case 3:
                holder.leftText.setText("已取消");
                holder.rightText.setText("");
                break;
            case 4:
                // A missing speed is written back to the record itself as "0" before getSpeed
                // formats it.
                if (TextUtils.isEmpty(files.speed))
                    files.speed = "0";
                holder.leftText.setText(String.format("%s/%s", Formatter.formatShortFileSize(context, files.sendedCount),
                        Formatter.formatShortFileSize(context, files.fileTotalSize)));

                // Only exactly 95 percent shows the syncing text in place of the speed; 94 or 96
                // still show the speed.
                if (progress == 95) {
                    holder.rightText.setText("同步中...");
                } else {
                    holder.rightText.setText(files.getSpeed());
                }
                break;
            case 5:
                holder.leftText.setText("等待中");
                holder.rightText.setText("");
                break;
            // A finished upload hides the progress bar and the button container. It shows the
            // creation time, or the current time when no positive time is stored, next to the file
            // size.
            case 7:
                holder.progressBar.setVisibility(View.GONE);
                if (files.CreateTime != null && files.CreateTime > 0)
                    holder.leftText.setText(DateUtils.formatDateHourMinute(String.valueOf(files.CreateTime)));
                else
                    holder.leftText.setText(DateUtils.formatDateHourMinute(String.valueOf(System.currentTimeMillis())));
                holder.rightText.setText(FileUtils.formatFileSize(files.fileTotalSize));
                holder.container.setVisibility(View.GONE);
                break;
            case 9:
                holder.leftText.setText("上传成功");
                holder.rightText.setText("同步失败!");
                break;
        }

        // Running or waiting tasks (4, 5) get the pause icon and no delete button. Paused,
        // canceled or failed tasks (2, 3, 1) get the start icon and a delete button. Every other
        // status hides delete and keeps whatever icon the pause button already had.
        if (TextUtils.equals(files.status, String.valueOf(4))
                || TextUtils.equals(files.status, String.valueOf(5))) {
            holder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            holder.deleteButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(files.status, String.valueOf(2))
                || TextUtils.equals(files.status, String.valueOf(3))) {
            holder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(files.status, String.valueOf(1))) {
            holder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Replaced on each bind, this handler reads files.status at tap time rather than bind
        // time, so it follows later updateFiles calls. Statuses 0 to 3 retry, 4 pauses, 5 cancels
        // a waiting task, and any other status does nothing.
        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (StringUtils.toInt(files.status)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        UploadService.retryUpload(context, files);
                        break;
                    case 4:
                        UploadService.pauseUpload(context, files);
                        break;
                    case 5:
                        UploadService.cancelUpload(context, files);
                        break;
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context).
                        content(context.getResources().getString(R.string.ensure_delete_reply_file)).
                        positiveText(context.getResources().getString(R.string.okay_action)).
                        negativeText(context.getResources().getString(R.string.cancel_action)).
                        onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Status is read again on confirm because it can change while the
                                // dialog is open. An upload that already reached 0 or 7 is not
                                // deleted; a short toast is shown instead.
                                int fileStatus = StringUtils.toInt(files.status);
                                if (fileStatus == 0 || fileStatus == 7) {
                                    Toast.makeText(context, "选中的任务已经上传结束，操作失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                UploadService.deleteUpload(context, files);
                            }
                        }).build().show();
            }
        });

        // Only finished rows get a row click handler. It calls the item click listener with no
        // parent view, position -1 and the record id as the id argument.
        if (TextUtils.equals(files.status, String.valueOf(7))) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, holder.itemView, -1, files.id);
                    }
                }
            });
        }
    }

    public static class ViewHolder {
        public View itemView;
        public SimpleDraweeView icon;
        public TextView fileName;
        public NumberProgressBar progressBar;
        public ImageButton pauseButton;
        public ImageButton deleteButton;
        public TextView leftText;
        public TextView rightText;
        public View container;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            fileName = (TextView) itemView.findViewById(R.id.file_name);
            progressBar = (NumberProgressBar) itemView.findViewById(R.id.progressBar);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete_btn);
            pauseButton = (ImageButton) itemView.findViewById(R.id.pause_btn);
            leftText = (TextView) itemView.findViewById(R.id.left_tv);
            rightText = (TextView) itemView.findViewById(R.id.right_tv);
            container = itemView.findViewById(R.id.relative);
        }
    }
}
