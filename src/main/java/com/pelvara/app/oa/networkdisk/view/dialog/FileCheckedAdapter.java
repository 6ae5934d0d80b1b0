/*
 * List adapter showing files with a tick box each, where every file passed in starts as selected.
 * It keeps two lists: mObjectList fixes the rows in order, and mMyFilesSelected holds the current
 * picks. Touching a tick box flips its state, updates mMyFilesSelected and reports the change to
 * the listener. The source line under each row depends on the file's model class.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;

import java.util.ArrayList;
import java.util.List;

public class FileCheckedAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<CommonFileModel> mObjectList;
    protected List<CommonFileModel> mMyFilesSelected;
    private OnFileCheckedChangeListener mOnFileCheckedChangeListener;

    /**
     * Both lists are filled from the same input, so every row begins ticked. The listener is
     * stored without a null check, and the first touch calls it.
     */
    public FileCheckedAdapter(Context mContext, List<CommonFileModel> objectList, OnFileCheckedChangeListener listener) {
        this.mContext = mContext;
        this.mOnFileCheckedChangeListener = listener;
        mObjectList = new ArrayList<>();
        mMyFilesSelected = new ArrayList<>();
        for (CommonFileModel item : objectList) {
            mObjectList.add(item);
            mMyFilesSelected.add(item);
        }
    }

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated once and keep their child views in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.disk_choose_cell, parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.folder_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.folder_createtime);
            holder.sizeText = (TextView) convertView.findViewById(R.id.folder_size);
            holder.fromText = (TextView) convertView.findViewById(R.id.from);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final CommonFileModel model = mObjectList.get(position);
        holder.icon.setImageResource(FileUtils.getFileIconRes(model.name));
        holder.nameText.setText(model.name);
        holder.timeText.setText(DateUtils.formatDateHourMinute(model.createdAt));
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.fromText.setVisibility(View.VISIBLE);
        holder.sizeText.setText(FileUtils.formatFileSize(Long.valueOf(model.length)));
        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);
        // contains relies on equals, so a NetDiskFileModel matches any equal instance by its
        // compared fields, not just the same object.
        holder.checkBox.setSelected(mMyFilesSelected.contains(model));
        // The listener is replaced on every bind so it captures this row's model and holder. It
        // returns true and so consumes all touch events on the box.
        holder.checkBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The box shows the new state, while checked records whether the model was in
                    // the selection before this touch. Touching a ticked row unticks it, removes
                    // the model and passes true.
                    holder.checkBox.setSelected(!mMyFilesSelected.contains(model));
                    boolean checked = false;
                    if (mMyFilesSelected.contains(model)) {
                        checked = true;
                        mMyFilesSelected.remove(model);
                    } else {
                        mMyFilesSelected.add(model);
                    }
                    mOnFileCheckedChangeListener.onFileChecked(model, checked);

                }
                return true;
            }
        });
        // The source label comes from the model's class. A network-disk file with no creator gets
        // a fixed system label, and one with a creator gets its full name in file_from_prefix.
        // Local files and all other models each get their own fixed label.
        if (model instanceof NetDiskFileModel) {
            if (((NetDiskFileModel) model).creatorIdInfo == null) {
                holder.fromText.setText("来自系统");
            } else {
                holder.fromText.setText(String.format(mContext.getString(R.string.file_from_prefix), ((NetDiskFileModel) model).creatorIdInfo.fullname));
            }
        } else if (model instanceof LocalFileWrapper) {
            holder.fromText.setText("来自本地文档");
        } else {
            holder.fromText.setText("来自最近文档");
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView icon, checkBox;
        public TextView nameText, timeText, sizeText, fromText;
    }

    public interface OnFileCheckedChangeListener {
        void onFileChecked(CommonFileModel model, boolean isSelected);
    }
}
