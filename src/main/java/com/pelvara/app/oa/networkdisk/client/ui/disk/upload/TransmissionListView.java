/*
 * Shows upload records as rows in two stacked containers, one for records not yet synced and one
 * for synced records, each topped by a header row that shows its count. Callers feed UploadFiles
 * through updateDataSource, which keys each UploadItemHolder by record id in mDataSource and
 * either updates its row or adds one; holders report back through statusChange. Once a synced
 * status arrives and nothing is still uploading or waiting, synced rows move in one batch to the
 * uploaded container, and deleted records are removed. refreshSection then hides empty sections,
 * rewrites header counts and shows the empty view when both containers are empty.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.cache.UploadFilesDao;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 文件传输列表
 */
public class TransmissionListView extends LinearLayout implements TransmissionStatusListener {

    /**
     * Container for rows of records not yet synced; child 0 is the header row, so its record count
     * is getChildCount() - 1.
     */
    private LinearLayout mUploadingLayout;
    /**
     * Container for synced rows, built the same way with its header row at child 0.
     */
    private LinearLayout mUploadedLayout;
    /**
     * One holder per record id; LinkedHashMap iterates in insertion order, so a holder that is
     * removed and put again moves to the end.
     */
    private Map<Long, UploadItemHolder> mDataSource = new LinkedHashMap<>();
    private LayoutInflater mInflater;
    private View mUploadingSection;
    private View mUploadedSection;
    private View mEmptyView;
    /**
     * Handed only to holders placed in the uploaded container, and only to those added after it is
     * set.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public TransmissionListView(Context context) {
        super(context);
        init();
    }

    public TransmissionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransmissionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    //set item click listener for outside
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Precondition: fileId must already be in mDataSource, since get returns null for an unknown
     * id and the following call then fails.
     */
    public UploadFiles getUploadFilesByFileId(long fileId) {
        return mDataSource.get(fileId).getUploadFiles();
    }

    /**
     * Adds or updates each record, then refreshes the headers once for the whole batch rather than
     * once per item.
     */
    public void updateDataSource(List<UploadFiles> uploadFilesList) {
        for (UploadFiles uploadFiles : uploadFilesList) {
            updateDataSource(uploadFiles);
        }
        refreshSection();
    }

    /**
     * Updates the row when the id is known and adds a row otherwise; it does not call
     * refreshSection, so the list form or statusChange has to.
     */
    public void updateDataSource(UploadFiles uploadFiles) {
        Logger.debug(TransmissionListView.class, "update data changed");
        if (mDataSource.containsKey(uploadFiles.id)) {
            updateTransmission(uploadFiles);
        } else {
            addTransmission(uploadFiles);
        }
    }

    @Override
    public void statusChange(UploadItemHolder holder) {
        if (holder.getUploadFiles().syncSuccess()) {
            // Synced rows are moved only once nothing is uploading or waiting; returning here also
            // skips the delete check and refreshSection for this call.
            if (hasUploadingOrWaitingTransmission()) {
                return;
            }
            transformSuccessTransmission();
        }

        if (holder.getUploadFiles().uploadFileDeleted()) {
            deleteTransmission(holder.getUploadFiles());
            // Header count is the container's children minus the header row, e.g. header plus 3
            // rows shows 3.
            updateSection(mUploadingSection, String.format(getResources().getString(R.string.uploading), mUploadingLayout.getChildCount() - 1));
        }
        refreshSection();
    }

    public void dumpTransmissionData() {
        // Holders are copied on the calling thread so the background loop never iterates the map
        // while the UI thread changes it.
        final List<UploadItemHolder> holders = new ArrayList<>(mDataSource.values());
        // Bolts runs the save loop off the calling thread; the Task is not awaited, so this method
        // returns before saving finishes.
        Task.callInBackground(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                for (UploadItemHolder uploadItemHolder : holders) {
                    UploadFilesDao.getInstance().saveUpload(uploadItemHolder.getUploadFiles());
                }
                return null;
            }
        });
    }

    public void setEmptyView(View view) {
        mEmptyView = view;
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        // Animates this view's own children, i.e. the two containers and the empty view, as they
        // are added or removed.
        LayoutTransition layoutTransition = new LayoutTransition();
        setLayoutTransition(layoutTransition);

        // Uploading container is added first so it sits above the uploaded container.
        initUploadingLayout();
        initUploadedLayout();
    }

    private void initUploadingLayout() {
        mUploadingLayout = new LinearLayout(getContext());
        mUploadingLayout.setOrientation(VERTICAL);
        addView(mUploadingLayout);

        // Inflated without a parent and added as child 0, so the first record row in the container
        // has index 1.
        mUploadingSection = mInflater.inflate(R.layout.upload_section_row, null);
        mUploadingLayout.addView(mUploadingSection);
    }

    private void initUploadedLayout() {
        mUploadedLayout = new LinearLayout(getContext());
        mUploadedLayout.setOrientation(VERTICAL);

        mUploadedSection = mInflater.inflate(R.layout.upload_section_row, null);
        mUploadedLayout.addView(mUploadedSection);
        addView(mUploadedLayout);
    }

    private void addTransmission(UploadFiles uploadFiles) {
        // The holder gets this list as its TransmissionStatusListener, so its status changes
        // arrive in statusChange.
        UploadItemHolder holder = new UploadItemHolder(getContext(), this, uploadFiles);

        if (uploadFiles.syncSuccess()) {
            holder.setOnItemClickListener(onItemClickListener);
            mUploadedLayout.addView(holder.getView());
            // Position is the row's child index, which counts the header (first row gets 1); the
            // layout id given as the second argument is what later code compares to tell which
            // container holds the row.
            holder.setPositionAndTotal(mUploadedLayout.indexOfChild(holder.getView()), R.id.uploaded_layout);
        } else {
            mUploadingLayout.addView(holder.getView());
            holder.setPositionAndTotal(mUploadingLayout.indexOfChild(holder.getView()), R.id.uploading_layout);
            /**
             * retry upload when uploaded but not yet synced
             */
            if (holder.getUploadFiles().uploadedSuccess()) {
                UploadService.retryUpload(getContext(), uploadFiles);
            }
        }
        // Registered only after the row is placed, so the map and the containers agree on which
        // records are shown.
        mDataSource.put(uploadFiles.id, holder);
    }

    private void deleteTransmission(UploadFiles uploadFiles) {
        UploadItemHolder holder = mDataSource.get(uploadFiles.id);
        // Container is chosen by comparing getTotalCount with the layout ids addTransmission
        // passes to setPositionAndTotal; a holder matching neither keeps its view and is only
        // dropped from the map.
        if (R.id.uploaded_layout == holder.getTotalCount()) {
            try {
                mUploadedLayout.removeView(holder.getView());
            } catch (Exception e) {
                AppHelper.showToast("啊哦，删除出错了～");
                Logger.error(TransmissionListView.class, "ERROR delete uploaded layout", e);
            }
        } else if (R.id.uploading_layout == holder.getTotalCount()) {
            try {
                mUploadingLayout.removeView(holder.getView());
            } catch (Exception e) {
                AppHelper.showToast("啊哦，删除出错了～");
                Logger.error(TransmissionListView.class, "ERROR delete uploading layout", e);
            }
        }
        // Runs even when removing the view threw, so the record leaves mDataSource either way.
        mDataSource.remove(uploadFiles.id);
    }

    private void updateTransmission(UploadFiles uploadFiles) {
        UploadItemHolder holder = mDataSource.get(uploadFiles.id);
        // Only the holder's record changes here; the row stays in its container until
        // transformSuccessTransmission moves it.
        holder.updateFiles(uploadFiles);
    }

    private void updateSection(View section, String content) {
        TextView textView = (TextView) section.findViewById(R.id.row_title);
        // Guards against a section layout without a row_title view.
        if (null != textView) {
            textView.setText(content);
        }
    }


    private void refreshSection() {
        // Counts include the header row, so 0 or 1 means the section has no records.
        int updatingCount = mUploadingLayout.getChildCount();
        int uploadedCount = mUploadedLayout.getChildCount();
        //低4位代表uploading的部分，高4位代表uploaded的部分，为0时代表为空
        int mask = 0x000000FF;
        if (updatingCount == 1 || updatingCount == 0) {
            mUploadingSection.setVisibility(GONE);
            mask &= 0x000000F0;
        } else {
            mUploadingSection.setVisibility(VISIBLE);
            updateSection(mUploadingSection, String.format(getResources().getString(R.string.uploading), mUploadingLayout.getChildCount() - 1));
        }
        if (uploadedCount == 1 || uploadedCount == 0) {
            // Unlike the uploading branch, which hides only its header row, this hides the whole
            // uploaded container.
            mUploadedLayout.setVisibility(GONE);
            mask &= 0x0000000F;
        } else {
            mUploadedLayout.setVisibility(VISIBLE);
            updateSection(mUploadedSection, String.format(getResources().getString(R.string.complete_upload), mUploadedLayout.getChildCount() - 1));
        }

        //当列表为空的时候，显示空提示view

        if (mEmptyView != null) {
            if (mask == 0x00000000) {
                mEmptyView.setVisibility(VISIBLE);
                // A view can have only one parent, so the empty view is detached before being
                // added at index 0, above both containers.
                if (mEmptyView.getParent() != null) {
                    ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
                }
                addView(mEmptyView, 0);
            } else {
                // Removes without the immediate layout request removeView makes; it does nothing
                // if the empty view is not a child.
                removeViewInLayout(mEmptyView);
            }
        }
    }

    private boolean hasUploadingOrWaitingTransmission() {
        //待上传和上传中都属于正在上传
        for (UploadItemHolder holder : mDataSource.values()) {
            if (holder.getUploadFiles().uploading() || holder.getUploadFiles().waiting()) {
                return true;
            }
        }
        return false;
    }

    private void transformSuccessTransmission() {
        // Each container gets a fresh LayoutTransition so rows leaving one and arriving in the
        // other are animated.
        mUploadingLayout.setLayoutTransition(new LayoutTransition());
        mUploadedLayout.setLayoutTransition(new LayoutTransition());

        //移除已同步成功的上传中条目并更新其余条目的position，最后再重新加载到已上传列表
        Iterator<Map.Entry<Long, UploadItemHolder>> iterator = mDataSource.entrySet().iterator();
        // Holders are re-added after the loop because addTransmission puts into mDataSource, which
        // would break this live iterator.
        List<UploadItemHolder> waitTransforms = new ArrayList<>();
        while (iterator.hasNext()) {
            UploadItemHolder holder = iterator.next().getValue();
            // Only synced rows still in the uploading list are moved; its other rows are given their
            // new index after removals.
            if (holder.getUploadFiles().syncSuccess() && holder.getTotalCount() == R.id.uploading_layout) {
                mUploadingLayout.removeView(holder.getView());
                // Deleting through the iterator is the only way to remove map entries during this
                // loop.
                iterator.remove();
                waitTransforms.add(holder);
            } else if (holder.getTotalCount() == R.id.uploading_layout) {
                holder.setPosition(mUploadingLayout.indexOfChild(holder.getView()));
            }
        }
        for (UploadItemHolder holder : waitTransforms) {
            // Since the record is synced, addTransmission puts the row in the uploaded container
            // with the click listener, a new position and a fresh map entry at the end of
            // insertion order.
            addTransmission(holder.getUploadFiles());
        }
        refreshSection();
    }
}
