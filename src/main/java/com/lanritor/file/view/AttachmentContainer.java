/*
 * Shows a set of attachments in two stacked views: image models in a NineGridView, and other
 * files, the pending list, in a one-column MyGridView with one row per file. setImagePaths,
 * setFiles and refresh fill files and imageInfos together, while the add methods append to files
 * only, so the grid shows new items after the next refresh. getGridView must run before any data
 * is set, because its first call clears files and the later setters use its adapter; getLayout or
 * buildLayout creates both views at once. Image clicks open a preview and row clicks open the
 * file, both through FileBridge, and deleting a pending row notifies the OnChangeListener.
 */
package com.lanritor.file.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.MyGridView;
import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.AttachmentView.NineGridViewAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.file.R;
import com.lanritor.file.bridge.FileBridge;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.util.FileUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用作附件，图片展示的容器，并可以点击查看文件列表
 */
public class AttachmentContainer {
    private NineGridView gridView;
    private NineGridViewAdapter gridAdapter;
    private LinearLayout layout;
    private Activity activity;

    /**非图片文件对象集合*/
    private List<CommonFileModel> pendingFiles;

    /**该字段表示是否是编辑状态*/
    private boolean editable;
    /**
     * Matches files index for index whenever the grid is rebuilt; each entry uses the file's url
     * as both thumbnail and large image.
     */
    private List<ImageInfo> imageInfos;

    /** 所有的图片文件集合*/
    private List<CommonFileModel> files;

    public List<CommonFileModel> getFiles() {
        return files;
    }

    /**
     * 返回已上传到服务器的文件集合
     */
    public List<CommonFileModel> getUploadedFiles() {
        return CommonFileModel.filterUploadedFileModel(files);
    }

    public List<String> getUrls() {
        return CommonFileModel.convert2UrlList(files);
    }

    private List<String> getUriPaths() {
        return CommonFileModel.convert2URIList(files);
    }

    public void setCompressLevel(CompressLevel level) {
        this.compressLevel = level;
    }

    public CompressLevel getCompressLevel() {
        return compressLevel;
    }

    public static enum CompressLevel {
        ORIGIN, MEDIUM, HIGH;
    }

    private CompressLevel compressLevel = CompressLevel.MEDIUM;

    // 显示非图片文件的列表
    private MyGridView fileList;
    // 非图片文件列表的适配器
    private FileListAdapter listAdapter;

    public AttachmentContainer(Activity activity, boolean editable) {
        this.activity = activity;
        this.editable = editable;
        pendingFiles = new ArrayList<>();
        files = new ArrayList<>();
        imageInfos = new ArrayList<>();
    }

    /**
     * 构建容器
     */
    public LinearLayout buildLayout() {
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A transparent drawable 10dp high makes the gap; SHOW_DIVIDER_MIDDLE puts it only between
        // the grid and the file list.
        layout.setDividerDrawable(ImageUtil.createSolidDrawable(Color.TRANSPARENT, ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dipToPx(10.0F)));
        layout.addView(getGridView());
        layout.addView(getFileListView());
        return layout;
    }

    /**
     * 获取容器
     */
    public LinearLayout getLayout() {
        // Builds once and reuses the same layout afterwards.
        if (null == layout) layout = buildLayout();
        return layout;
    }

    /**
     * 获取图片分享控件
     */
    public NineGridView getGridView() {
        // On the first call the adapter starts with no images and setImagePaths(null) binds it,
        // which also clears files and imageInfos, so data added before this call is lost.
        if (gridView == null) {
            gridView = new NineGridView(activity);
            gridView.setGridSpacing(10);
            gridAdapter = new NineGridViewClickAdapter(activity, null);
            setImagePaths((List<String>) null);
        }
        return gridView;
    }

    /**
     * 获取文件展示列表
     */
    public GridView getFileListView() {
        if (fileList == null) {
            fileList = new MyGridView(activity);
            // A single column makes this grid act as a vertical list of file rows.
            fileList.setNumColumns(1);
            fileList.setVerticalSpacing(20);
            fileList.setSelector(R.drawable.transparent);  //点击时的颜色
            fileList.setCacheColorHint(0);
            fileList.setFocusable(false);

            listAdapter = new FileListAdapter();
            fileList.setAdapter(listAdapter);
            // Hidden when there are no pendingFiles to show. Later setPendingFiles
            // and refresh calls update visibility from pendingFiles.
            if (pendingFiles == null || pendingFiles.isEmpty()) fileList.setVisibility(View.GONE);
        }
        return fileList;
    }

    /**
     * 给出图片分享控件的委托类
     */
    public class NineGridViewClickAdapter extends NineGridViewAdapter {

        private int statusHeight; //状态栏高度

        public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
            super(context, imageInfo);
            statusHeight = AndroidUtils.getStatusBarHeight(context);
        }

        @Override
        protected void onImageItemClick(Context context, NineGridView nineGridView, int index,
                                        List<ImageInfo> imageInfos) {
            // Records every image's size and window position for the preview's opening animation.
            // Images beyond the grid's maximum share the bounds of the last visible cell: with a
            // maximum of 9, the 12th image uses child 8.
            for (int i = 0; i < imageInfos.size(); i++) {
                ImageInfo info = imageInfos.get(i);
                View view;
                if (i < nineGridView.getMaxSize()) {
                    view = nineGridView.getChildAt(i);
                } else {
                    view = nineGridView.getChildAt(nineGridView.getMaxSize() - 1);
                }
                // 获取imageView的在屏幕中的位置（去除状态栏）
                info.imageViewWidth = view.getWidth();
                info.imageViewHeight = view.getHeight();
                int[] points = new int[2];
                view.getLocationInWindow(points);
                info.imageViewX = points[0];
                // Window coordinates include the status bar, so its height is subtracted.
                info.imageViewY = points[1] - statusHeight;
            }
            // Mode 2 when editable and 1 otherwise; it is read at click time, so setEditable takes
            // effect on the next preview.
            int mod = isEditable() ? 2 : 1;
            // getUriPaths maps every model in files, so index points into the same list as
            // imageInfos only while the two are in step.
            FileBridge.getHandler().startPreview(context, getUriPaths(), imageInfos, index, mod, null, FileSource.NORMAL, false, false);
            ((Activity) context).overridePendingTransition(0, 0);
            EventBus.getDefault().post(new BaseActivity.AnimationParams(0, 0));
        }
    }

    /**
     * 设置图片数据
     */
    public void setImagePaths(List<String> filePaths) {
        // Replaces rather than appends, since both lists are cleared first. With null, gridAdapter
        // and gridView are used without a check, so getGridView must have run.
        files.clear();
        imageInfos.clear();
        if (filePaths == null) {
            gridAdapter.setImageInfoList(imageInfos);
            gridView.setAdapter(gridAdapter);
            return;
        }
        for (String filePath : filePaths) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl(filePath);
            info.setBigImageUrl(filePath);
            imageInfos.add(info);
            // fromConfusePath decides for each path whether the model is a local wrapper or a
            // remote one.
            CommonFileModel file = CommonFileModel.fromConfusePath(filePath);
            files.add(file);
        }
        // Skipped when the views are not built yet, leaving only the lists filled.
        if (gridAdapter != null && gridView != null) {
            gridAdapter.setImageInfoList(imageInfos);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * 设置文件数据
     */
    public void setFiles(List<? extends CommonFileModel> commonFiles) {
        // Same steps as setImagePaths, but the given models are stored as they are, and each one's
        // url fills both image slots.
        files.clear();
        imageInfos.clear();
        if (commonFiles == null) {
            gridAdapter.setImageInfoList(imageInfos);
            gridView.setAdapter(gridAdapter);
            return;
        }
        for (CommonFileModel file : commonFiles) {
            ImageInfo info = new ImageInfo();
            info.setThumbnailUrl(file.url);
            info.setBigImageUrl(file.url);
            imageInfos.add(info);
            files.add(file);
        }
        if (gridAdapter != null && gridView != null) {
            gridAdapter.setImageInfoList(imageInfos);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * 添加文件路径
     */
    public void addFilePath(String filePath) {
        // Empty or null paths are ignored. Only files changes; imageInfos and the grid stay as
        // they were until refresh.
        if (TextUtils.isEmpty(filePath)) return;
        Logger.log("Jorvan", "addFile: " + new File(filePath).getName());
        this.files.add(CommonFileModel.fromConfusePath(filePath));

    }

    public void addFilePaths(List<String> filePaths) {
        if (filePaths == null) return;
        for (String filePath : filePaths) {
            addFilePath(filePath);
        }
    }

    public void addCameraFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        // Unlike addFilePath, the path is always wrapped as a local file and marked as coming from
        // the camera, which isCameraFile checks.
        LocalFileWrapper file = CommonFileModel.fromLocalPath(filePath);
        file.setFileFrom(LocalFileWrapper.FILE_FROM_CAMERA);
        this.files.add(file);
    }

    public List<String> getFileUris() {
        List<String> uris = new ArrayList<>();
        // One entry per model in files, in list order, each the result of ImageUtil.getFileName on
        // its url.
        for (CommonFileModel file : files) uris.add(ImageUtil.getFileName(file.url));

        return uris;
    }

    /**
     * 是否有文件需要用本地路径上传到网络
     */
    public boolean hasLocalFiles() {
        // True when any model in files is a LocalFileWrapper or has a local url.
        return !CommonFileModel.filterLocalFileWrapper(files).isEmpty();
    }

    /**
     * 开放，直接设定文件数据展示在文件的gridview里
     */
    public void setPendingFiles(@Nullable List<CommonFileModel> models) {
        // models can be pendingFiles itself (a picker's result may hand back the list it was
        // given), so it is copied before the clear.
        List<CommonFileModel> given = models == null ? null : new ArrayList<>(models);
        pendingFiles.clear();
        if (given != null) {
            pendingFiles.addAll(given);
        }
        ListUtils.clean(pendingFiles);
        if (fileList != null) {
            // Visibility follows the list only once the file view exists; otherwise
            // getFileListView sets it when the view is created.
            if (pendingFiles.isEmpty()) {
                fileList.setVisibility(View.GONE);
            } else {
                fileList.setVisibility(View.VISIBLE);
            }
        }
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }

    public List<CommonFileModel> getUploadedPendingFiles() {
        return CommonFileModel.filterUploadedFileModel(pendingFiles);
    }

    public void addPendingFile(CommonFileModel file) {
        // Nothing is redrawn and visibility does not change here; call refresh afterwards to show
        // the new row.
        pendingFiles.add(file);
    }

    public void clearPendingFiles(boolean isNeedRefresh) {
        // The view is hidden and redrawn only when the flag asks for it and the view is built;
        // otherwise the rows shown stay old until refresh.
        pendingFiles.clear();
        //需要刷新界面
        if (isNeedRefresh) {
            if (listAdapter != null && fileList != null) {
                fileList.setVisibility(View.GONE);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    public List<CommonFileModel> getPendingFiles() {
        // This is the live list the adapter reads, so changes made through it show on the next
        // redraw.
        return pendingFiles;
    }

    /**
     * The pending (non-image) files that are still local and wait for upload.
     */
    public List<CommonFileModel> getLocalPendingFiles() {
        return new ArrayList<CommonFileModel>(CommonFileModel.filterLocalFileWrapper(pendingFiles));
    }

    /**
     * 是否有非图片的本地文件
     */
    public boolean hasPendingLocalFiles() {
        return !CommonFileModel.filterLocalFileWrapper(pendingFiles).isEmpty();
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEmpty() {
        // True only when both the image list and the pending list are empty.
        return (pendingFiles == null || pendingFiles.isEmpty()) && (files == null || files.isEmpty());
    }

    public boolean isCameraFile(String file) {
        // Compares the exact string from getPath, and only LocalFileWrapper models marked as
        // camera files count.
        for (CommonFileModel it : files) {
            if (it instanceof LocalFileWrapper
                    && ((LocalFileWrapper) it).getPath().equals(file)
                    && ((LocalFileWrapper) it).isFromCamera()) return true;
        }
        return false;
    }

    /**
     * listAdapter is created only in getFileListView, so calling this earlier only stores
     * the flag.
     */
    public void setEditable(boolean editable) {
            this.editable = editable;
        // Redraws the rows so each one shows a delete control or a preview icon for the new flag.
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    public void refresh() {

        // A copy is passed because setFiles clears files before it reads its argument; passing
        // files itself would empty it.
        setFiles(new ArrayList<>(this.files));

        // Then brings the pending list's visibility and rows in line, as setPendingFiles does.
        if (fileList != null) {
            if (pendingFiles == null || pendingFiles.isEmpty()) {
                fileList.setVisibility(View.GONE);
            } else {
                fileList.setVisibility(View.VISIBLE);
            }
            if (listAdapter != null) listAdapter.notifyDataSetChanged();
        }
    }

    private class FileListAdapter extends BaseAdapter {

        /**
         * Created with the adapter, from the container's activity.
         */
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public CommonFileModel getFile(int pos) {
            // Returns null past the end rather than throwing.
            return pos < pendingFiles.size() ? pendingFiles.get(pos) : null;
        }

        public FileListAdapter() {

        }

        @Override
        public int getCount() {
            return pendingFiles == null ? 0 : pendingFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final CommonFileModel file = getFile(position);
            // Each row is inflated afresh and convertView is ignored, so no listener from an
            // earlier position is reused.
            convertView = inflater.inflate(com.pelvara.lib.design.R.layout.attach_list_item, parent, false);

            TextView fileName = (TextView) convertView.findViewById(com.pelvara.lib.design.R.id.item_info_name);
            TextView fileLength = (TextView) convertView.findViewById(com.pelvara.lib.design.R.id.item_info_extra);
            ImageView fileType = (ImageView) convertView.findViewById(com.pelvara.lib.design.R.id.item_type_icon);
            ImageView delete = (ImageView) convertView.findViewById(com.pelvara.lib.design.R.id.item_enter_icon);

            // Editable rows get a click handler on the trailing icon that removes the row;
            // read-only rows swap that icon for a preview icon and make it unclickable.
            if (isEditable()) {
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured when the row was bound; notifyDataSetChanged
                        // rebinds every row, so later deletes use the current positions.
                        pendingFiles.remove(position);
                        notifyDataSetChanged();
                        // Only deletes made through a row notify the listener; the other list
                        // methods do not.
                        if (listener != null) listener.onChanged();
                    }
                });
            } else {
                delete.setImageResource(R.drawable.attachment_preview_icon);
                delete.setClickable(false);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up again at click time, so the row opens whatever model sits at that
                    // position now.
                    CommonFileModel file = getFile(position);
                    FileBridge.getHandler().openFile(file, FileSource.NORMAL);
                }
            });

            fileName.setText(file.name);
            // length is a string field, so the size is formatted from text; the icon is chosen
            // from the file name.
            fileLength.setText(FileUtils.formatFileSizeFromString(file.length));
            fileType.setImageResource(FileUtils.getFileIcon(file.name));
            return convertView;
        }
    }

    /**
     * Set through setListener and may stay null, so every use checks it first.
     */
    private OnChangeListener listener;

    public interface OnChangeListener {
        void onChanged();
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }
}
