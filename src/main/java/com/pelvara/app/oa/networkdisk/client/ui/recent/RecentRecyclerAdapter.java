/*
 * Binds recent network-disk files into rows showing a date group header, a thumbnail or type icon,
 * name, time, source and size, plus a selection toggle in choose mode. The file list and the
 * section lists are owned by the caller and only read here: sectionTitles and sectionPositions are
 * parallel, and getSectionForPosition and getPositionForSection translate between rows and groups
 * for both the inline row headers and the pinned header that the scroll listener refreshes.
 * Selection lives in checkedFiles as file metadata objects; the shared choose click handler
 * toggles membership, enforces maxChooseSize and reports the list through
 * OnSelectionChangedListener.
 */
package com.pelvara.app.oa.networkdisk.client.ui.recent;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.preview.FrescoImageBuilder;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskOperationMenu;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.ActionListener;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.model.ScopeItem;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentRecyclerAdapter extends BaseRecyclerAdapter implements SectionIndexer,
        PinnedHeaderRecyclerView.PinnedHeaderAdapter {

    private static final String TAG = RecentRecyclerAdapter.class.getSimpleName();
    private ActionListener modifyCallback;
    /**
     * Selected files; setCheckedFiles may replace it with the caller's list, including null.
     */
    private List<CommonFileModel> checkedFiles = new ArrayList<>();
    private List<String> sectionTitles;
    private List<Integer> sectionPositions;
    private int pinnedPosition;
    private int action;
    private int maxChooseSize;

    private RecentRecyclerAdapter.OnSelectionChangedListener selectionListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    public RecentRecyclerAdapter(Context context, List<RecentFileModel> recentFiles,
                                 List<String> titles, List<Integer> sections, int action, int maxChooseSize) {
        super(context, recentFiles);
        this.sectionTitles = titles;
        this.sectionPositions = sections;
        this.action = action;
        this.maxChooseSize = maxChooseSize;
    }

    public ViewHolder createItemView(ViewGroup parent, final int viewType) {
        View itemView = inflater.inflate(R.layout.net_disk_recent_item, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindItemView(final ViewHolder holder, int position) {
        // A row shows its inline header only when it is the first row of its group; with starts
        // [0, 3, 7], rows 0, 3 and 7 show a header and the rest hide it.
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(sectionTitles.get(section));
        } else {
            holder.headerText.setVisibility(View.GONE);
        }
        holder.chooseView.setFocusable(false);
        holder.chooseView.setFocusableInTouchMode(false);
        final RecentFileModel model = (RecentFileModel) getItem(position);
        // The tag lets the single shared chooseClickListener find the row's file without a
        // listener per row.
        holder.chooseView.setTag(model);

        // action 801 lets the user choose files
        if (action == 801) {
            holder.chooseView.setVisibility(View.VISIBLE);
            holder.chooseView.setOnClickListener(chooseClickListener);
            holder.arrowButton.setImageResource(R.drawable.disk_move_arrow);
            // In choose mode the selection icon takes the left edge, so the 16dp left padding used
            // otherwise is dropped.
            holder.itemLayout.setPadding(AndroidUtils.dipToPx(0.0F), 0, 0, 0);
        } else {
            holder.chooseView.setVisibility(View.GONE);
            holder.arrowButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.itemLayout.setPadding(AndroidUtils.dipToPx(16.0F), 0, 0, 0);
        }

        if (model.fileMetaDataDTO != null) {
            if (DiskFileHelper.isImageFile(model.fileMetaDataDTO)) {
                FrescoImageBuilder.create()
                        .setPlaceholder(R.drawable.photo)
                        .setFailureImage(R.drawable.photo)
                        .setUri(ImageUtil.toSizeVariant(model.fileMetaDataDTO.url, ImageUtil.ImageType.IAMGAE_SMALL))
                        .setTarget(holder.fileImage)
                        .show();
            } else {
                FrescoImageBuilder.create()
                        .setResourceId(FileUtils.getFileIconRes(model.fileMetaDataDTO.name))
                        .setTarget(holder.fileImage)
                        .show();
            }
            // Editable documents get a document icon that replaces the thumbnail or type icon set
            // just above, plus the editable tag.
            if (model.fileMetaDataDTO.editable) {
                FrescoImageBuilder.create()
                        .setResourceId(FileUtils.getDocIconRes(model.fileMetaDataDTO.name))
                        .setTarget(holder.fileImage)
                        .show();
                holder.editableTag.setVisibility(View.VISIBLE);
            } else {
                holder.editableTag.setVisibility(View.GONE);
            }

            holder.fileNameView.setText(model.fileMetaDataDTO.name);
            List<ScopeItem> scopeItems = model.scopeList;
            String time = model.createdAt;
            // A missing createdAt shows the current time instead.
            if (time == null || TextUtils.isEmpty(time)) {
                time = String.valueOf(System.currentTimeMillis());
            }
            holder.timeView.setText(DateUtils.formatDateDefault(time));
            holder.sourceView.setText(DiskFileHelper.buildFileActionText(model.commentUsername, model.createdByMe, scopeItems, model.carrierType, action));
            holder.sizeView.setText(FileUtils.formatFileSize(StringUtils.toLong(model.fileMetaDataDTO.length)));
            // toFileMetaData returns the model's own metadata after copying carrierId onto it;
            // selection state is then membership of that object in checkedFiles by its equals.
            NDRecentFileMetaDataDTO dto = toFileMetaData(model);
            try {
                Logger.debug(TAG, "        RecentFileModel carrierId = %s NDRecentFileMetaDataDTO id = %s", model.carrierId, dto.id);
            } catch (Exception ex) {
                Logger.debug(TAG, "", ex);
            }

            // A null selection list shows every row unselected.
            if (checkedFiles != null) {
                holder.chooseView.setSelected(checkedFiles.contains(dto));
            } else {
                holder.chooseView.setSelected(false);
            }


            holder.arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DiskOperationMenu(context, modifyCallback).showCommonFileMenu(model.fileMetaDataDTO);
                }
            });

            holder.itemLayout.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        // getAdapterPosition is read at click time so the index stays right after
                        // rows shift; the fragment checks it against the item range.
                        clickListener.onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.fileImage.setImageURI((Uri) null);
            holder.editableTag.setVisibility(View.GONE);
            holder.fileNameView.setText("");
            holder.timeView.setText("");
            holder.sourceView.setText("");
            holder.sizeView.setText("");
            holder.chooseView.setSelected(false);
            holder.arrowButton.setOnClickListener(null);
        }
    }

    /**
     * Changes and returns the model's own metadata object rather than a copy, so that same
     * instance is what enters checkedFiles.
     */
    private NDRecentFileMetaDataDTO toFileMetaData(RecentFileModel model) {
        NDRecentFileMetaDataDTO metaDataDTO = model.fileMetaDataDTO;
        metaDataDTO.carrierId = model.carrierId;
        return metaDataDTO;
    }

    @Override
    public int getHeaderState(int position) {
        // Returns 0 for a negative position or the remembered pinnedPosition, 2 when the position
        // is the last row before the next group starts, and 1 otherwise; with starts [0, 3, 7],
        // position 2 gives 2 and position 4 gives 1. pinnedPosition starts at 0 and this method
        // only ever sets it to -1.
        if (position < 0 || (pinnedPosition != -1 && pinnedPosition == position)) {
            return 0;
        }
        pinnedPosition = -1;
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            return 2;
        }
        return 1;

    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {
        // The pinned header shows the title of the group holding the given row, which the scroll
        // listener passes as the first visible one.
        int section = getSectionForPosition(position);
        String titleString = sectionTitles.get(section);
        ((TextView) headerView.findViewById(R.id.friends_list_header_text))
                .setText(titleString);
    }

    @Override
    public Object[] getSections() {
        return sectionTitles.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections, including section + 1 past the last group in getHeaderState,
        // yield -1.
        if (section < 0 || section >= sectionTitles.size()) {
            return -1;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return -1;
        }
        // Binary search over the group starts, which must be ascending: an exact hit is that
        // group, otherwise -index-2 is the group whose start precedes the position. For starts [0,
        // 3, 7] and position 5, binarySearch returns -3 and the result is 3 - 2 = 1.
        int index = Arrays.binarySearch(sectionPositions.toArray(), position);
        return index >= 0 ? index : -index - 2;
    }

    /**
     * Holds the row's views, looked up once when the row layout is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public TextView headerText;
        public SimpleDraweeView fileImage;
        public ImageView chooseView;
        public TextView fileNameView;
        public TextView editableTag;
        public TextView timeView;
        public TextView downloadTimesView;
        public TextView sizeView;
        public TextView sourceView;
        public ImageView arrowButton;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_linear);
            headerText = (TextView) itemView.findViewById(R.id.filecenter_item_header_text);
            fileImage = (SimpleDraweeView) itemView.findViewById(R.id.file_image);
            chooseView = (ImageView) itemView.findViewById(R.id.file_choose);
            fileNameView = (TextView) itemView.findViewById(R.id.file_name);
            editableTag = (TextView) itemView.findViewById(R.id.tv_yiqixie);
            timeView = (TextView) itemView.findViewById(R.id.file_time);
            sizeView = (TextView) itemView.findViewById(R.id.file_size);
            sourceView = (TextView) itemView.findViewById(R.id.file_source);
            downloadTimesView = (TextView) itemView.findViewById(R.id.tv_downloadtimes);
            arrowButton = (ImageView) itemView.findViewById(R.id.right_button);
        }
    }

    /**
     * Re-renders the pinned header for the first visible row on every scroll, acting only on a
     * PinnedHeaderRecyclerView.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerView instanceof PinnedHeaderRecyclerView) {
                PinnedHeaderRecyclerView pinnedHeaderRecyclerView = (PinnedHeaderRecyclerView) recyclerView;
                int position = pinnedHeaderRecyclerView.getFirstVisiblePosition();
                pinnedHeaderRecyclerView.configureHeaderView(position);
            }
        }
    };

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Stores the caller's list by reference, so later in-place changes by either side are shared,
     * then rebinds all rows.
     */
    public void setCheckedFiles(List<CommonFileModel> files) {
        this.checkedFiles = files;
        notifyDataSetChanged();
    }

    public void setOnSelectionChangedListener(RecentRecyclerAdapter.OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    private View.OnClickListener chooseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentFileModel recentFileModel = (RecentFileModel) v.getTag();
            // Membership is checked before the limit, so deselecting always works even at the cap;
            // with a limit of 9 and 9 chosen, a new file only triggers the warning.
            if (checkedFiles == null) {
                checkedFiles = new ArrayList<>();
            }
            boolean selected = checkedFiles.contains(toFileMetaData(recentFileModel));
            // 当前没有被选中,且发生已选择自己数不小于最大选择数了
            if (!selected && checkedFiles.size() >= maxChooseSize) {
                Toast.makeText(context, String.format(context.getString(R.string.selected_count_warning), String.valueOf(maxChooseSize)), Toast.LENGTH_SHORT).show();
            } else {
                NDRecentFileMetaDataDTO file = toFileMetaData(recentFileModel);
                if (selected) {
                    checkedFiles.remove(file);
                } else {
                    checkedFiles.add(file);
                    Logger.debug(TAG, "add file carrierId %s", file.carrierId);
                }
                // The listener receives the adapter's own list, not a copy; the fragment keeps it
                // as its selection.
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(checkedFiles);
                }
                // Rebinds every row so the toggled selection icon is redrawn.
                notifyDataSetChanged();
            }
        }
    };

    public interface OnSelectionChangedListener {

        void onSelectionChanged(List<CommonFileModel> files);

    }
}
