/*
 * A RecyclerView adapter that shows the folders (view type 0) and files (view type 1) of a disk
 * folder in one shared row layout. bindItem fills in the icon, name, time, creator and size or
 * download count, and picks per-row controls by mode. Mode 800 attaches the operation menu to the
 * right button; mode 801 shows checkboxes that add to or remove from the caller's selectedFiles
 * list, up to maxSelectCount; modes 806 and 807 swap the button icon. Once setSourceType has been
 * called, rows that lack the needed permissions show coverLayout, and a tap on a row whose cover
 * is visible is ignored. Other row taps go to the inherited clickListener.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.preview.FrescoImageBuilder;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.DiskOperationMenu;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.action.ActionListener;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class FileAdapter extends BaseRecyclerAdapter {

    /**
     * This field is null until setSourceType is called, and while it is null no folder cover is
     * applied. Once set, it can't be cleared back to null.
     */
    private Integer sourceType;

    /**
     * The code tests these mode values: 800, 801, 803, 806 and 807.
     */
    private int mode;
    private SelectionListener selectionListener;
    /**
     * The caller's list is changed in place by itemCheckListener, so the caller sees each add and
     * remove.
     */
    private List<CommonFileModel> selectedFiles;
    private boolean hideActions = false;
    /**
     * This default is always replaced by the constructor argument.
     */
    private int maxSelectCount = 8;
    /**
     * Only one operation menu exists at a time: the previous menu is dismissed before a new one is
     * made.
     */
    private DiskOperationMenu modifyDialog;
    private ActionListener modifyCallback;

    private FolderModel parentFolder;

    public void setParentFolder(FolderModel parentFolder) {
        this.parentFolder = parentFolder;
    }

    /**
     * Toggles the file stored in the view's tag, which bindItem sets. A new selection is refused
     * at the cap, but deselecting is always allowed. With maxSelectCount 8 and 8 files selected,
     * tapping a selected file leaves 7, while tapping an unselected one only shows the warning.
     * The full refresh redraws every checkbox state.
     */
    private View.OnClickListener itemCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetDiskFileModel file = (NetDiskFileModel) v.getTag();
            boolean selected = selectedFiles.contains(file);
            if (!selected && selectedFiles.size() >= maxSelectCount) {
                Toast.makeText(context,
                        String.format(context.getString(R.string.selected_count_warning),
                                String.valueOf(maxSelectCount)),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (selected) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selectedFiles);
            }
            notifyDataSetChanged();
        }
    };

    public FileAdapter(Context context, FolderModel parentFolder,
                       List<CommonFileModel> selectedFiles,
                       int mode,
                       int maxSelectCount) {
        super(context);
        this.parentFolder = parentFolder;
        this.mode = mode;
        this.maxSelectCount = maxSelectCount;
        this.selectedFiles = selectedFiles;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Both view types use the same layout, and bindItem hides or shows the parts that don't apply
     * to a row.
     */
    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.net_disk_list_items, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView icon;
        public TextView folderName;
        public TextView uploadTag;
        public TextView createTime;
        public TextView sizeText;
        public TextView fromText;
        public TextView downloadCount;
        public ImageView rightButton;
        public LinearLayout rightButtonLayout;
        public LinearLayout checkLayout;
        public ImageView checkBox;
        public View coverLayout;
        public View divider;


        public ViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);
            uploadTag = (TextView) itemView.findViewById(R.id.tv_yiqixie);
            createTime = (TextView) itemView.findViewById(R.id.folder_createtime);
            sizeText = (TextView) itemView.findViewById(R.id.folder_size);
            downloadCount = (TextView) itemView.findViewById(R.id.tv_downloadtimes);
            fromText = (TextView) itemView.findViewById(R.id.from);
            rightButton = (ImageView) itemView.findViewById(R.id.right_button);
            rightButtonLayout = (LinearLayout) itemView.findViewById(R.id.right_btn_linear);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.check_linear);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
            coverLayout = itemView.findViewById(R.id.cover_layout);
            divider = itemView.findViewById(R.id.divider);

        }
    }

    /**
     * Recycled holders keep the visibility from their previous row, so the check layout and cover
     * are reset to GONE before the type-specific binding.
     */
    public void bindItem(final ViewHolder holder, final int position) {

        if(hideActions) {
            holder.rightButton.setVisibility(View.GONE);
        } else {
            holder.rightButton.setVisibility(View.VISIBLE);
        }

        holder.rightButton.setFocusable(false);
        holder.rightButton.setFocusableInTouchMode(false);
        holder.rightButton.setTag(getItem(position));
        holder.rightButtonLayout.setTag(getItem(position));
        holder.checkBox.setFocusable(false);
        holder.checkBox.setFocusableInTouchMode(false);
        holder.checkLayout.setVisibility(View.GONE);
        holder.coverLayout.setVisibility(View.GONE);
        updateRightButton(holder, position);
        // updateRightButton can make the button visible again in mode 800, so hideActions is
        // applied a second time after it.
        if (hideActions) {
            holder.rightButton.setVisibility(View.GONE);
        }

        int itemType = getItemViewType(position);

        switch (itemType) {
            case 0: {
                FolderModel folder = (FolderModel) (getItem(position));
                // Type "2" and type "3" each get their own icon. A level-2 folder of type "0" with
                // one specific name and parent name gets the same icon as type "3".
                if (folder.type.equals("2")) {
                    holder.icon.setImageURI("res:///2130838208");
                } else if (folder.type.equals("3")) {
                    holder.icon.setImageURI("res:///2130838209");
                } else if (folder.level == 2 && TextUtils.equals(folder.parentName, "项目") &&
                        TextUtils.equals(folder.name, "归档项目") && TextUtils.equals(folder.type, "0")) {
                    holder.icon.setImageURI("res:///2130838209");
                } else {
                    holder.icon.setImageURI("res:///2130838210");
                }
                holder.folderName.setText(folder.name);
                holder.createTime.setText(DateUtils.formatDateHourMinute(folder.createdOrUpdatedAt));
                holder.sizeText.setVisibility(View.GONE);


                // A folder with id "0" or with no creator info shows the system label instead of a
                // name.
                if ((folder.creatorIdInfo != null) && !TextUtils.equals("0", folder.id)) {
                    holder.fromText.setText(String.format(context.getString(R.string.file_from_prefix), folder.creatorIdInfo.fullname));
                } else {
                    holder.fromText.setText(String.format(context.getString(R.string.file_from_prefix), context.getString(R.string.from_system)));
                }
                if (sourceType != null) {
                    // With source 807, a folder is covered only if it lacks both UPLOAD_Create and
                    // COPY; with source 806, only if it lacks both UPLOAD_Create and MOVE. For
                    // example, under 806 a folder with COPY only is covered. A folder is never
                    // covered when it or the parent folder has type "3".
                    if ((sourceType == 807 && !folder.hasAccess(Access.UPLOAD_Create) && !folder.hasAccess(Access.COPY))
                            || (sourceType == 806 && !folder.hasAccess(Access.UPLOAD_Create) && !folder.hasAccess(Access.MOVE))) {
                        holder.coverLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.equals("3", folder.type) || (parentFolder != null && TextUtils.equals("3", parentFolder.type))) {
                            holder.coverLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.coverLayout.setVisibility(View.GONE);
                    }
                }

                holder.downloadCount.setVisibility(View.GONE);

                // The grey background is used only when level is at most 1, mode is not 803, and
                // the folder is type "2" or topMarked. For example, a level-1 type "2" folder in
                // mode 800 is grey, and any level-2 folder is white.
                if (folder.level > 1 || (!folder.type.equals("2") && !folder.topMarked) || mode == 803) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                } else {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_F2F2F2));
                    // The last row has no next item, and a file follows the last folder, so
                    // both take the plain grey divider.
                    Object nextItem = (position == getItemCount() - 1) ? null : getItem(position + 1);
                    if (nextItem instanceof FolderModel && ((FolderModel) nextItem).topMarked) {
                        holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_dcdcdc));
                    } else {
                        holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_F2F2F2));
                    }
                }
            }
            break;
            case 1: {
                // In selection mode, setting any sourceType covers every file row, so their item
                // taps are ignored.
                if (mode == 801) {
                    holder.checkLayout.setVisibility(View.VISIBLE);
                    if (sourceType != null) {
                        holder.coverLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.checkLayout.setVisibility(View.GONE);
                }
                NetDiskFileModel file = (NetDiskFileModel) getItem(position);

                boolean isImage = DiskFileHelper.isImageFile(file);
                if (isImage) {
                    // The server thumbnail is loaded only with the PREVIEW permission; otherwise a
                    // fixed local resource is shown.
                    String imageUrl = file.hasAccess(Access.PREVIEW) ?
                            ImageUtil.toSizeVariant(file.url, ImageUtil.ImageType.IAMGAE_SMALL) :
                            "res:///2130839337";
                    FrescoImageBuilder.create()
                            .setPlaceholder(R.drawable.photo)
                            .setFailureImage(R.drawable.photo)
                            .setUri(imageUrl)
                            .setTarget(holder.icon)
                            .show();
                } else {
                    FrescoImageBuilder.create()
                            .setResourceId(FileUtils.getFileIconRes(file.name))
                            .setTarget(holder.icon)
                            .show();
                }

                // For editable files, the document icon replaces the icon set just above, and the
                // tag is shown instead of the size.
                if(file.editable) {
                    FrescoImageBuilder.create().setResourceId(FileUtils.getDocIconRes(file.name)).setTarget(holder.icon).show();
                    holder.uploadTag.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.GONE);
                } else {
                    holder.uploadTag.setVisibility(View.GONE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                    holder.sizeText.setText(FileUtils.formatFileSize(StringUtils.toLong(file.length)));
                }
                holder.folderName.setText(file.name);
                holder.createTime.setText(DateUtils.formatDateHourMinute(file.createdAt));
                // Keeps the size hidden for editable files, as set a few lines earlier.
                holder.sizeText.setVisibility(file.editable ? View.GONE : View.VISIBLE);
                holder.fromText.setVisibility(View.VISIBLE);
                if (file.creatorIdInfo == null) {
                    holder.fromText.setText(context.getString(R.string.file_from_default));
                } else {
                    holder.fromText.setText(String.format(context.getString(R.string.file_from_prefix), file.creatorIdInfo.fullname));
                }
                holder.downloadCount.setVisibility(View.VISIBLE);
                holder.downloadCount.setText(String.format(context.getString(R.string.file_downoadtimes), Integer.toString(file.downloadTimes)));

                // A null selection list shows every checkbox as unchecked.
                if (selectedFiles != null) {
                    holder.checkBox.setSelected(selectedFiles.contains(file));
                } else {
                    holder.checkBox.setSelected(false);
                }
                holder.checkBox.setTag(file);
                holder.checkLayout.setTag(file);
                holder.checkLayout.setOnClickListener(itemCheckListener);
                holder.checkBox.setOnClickListener(itemCheckListener);
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            }
            break;
            default:

        }
        // The item and position are captured when the row is bound, so a tap reports the position
        // from that bind.
        final Object item = getItem(position);
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (holder.coverLayout != null && holder.coverLayout.getVisibility() == View.VISIBLE) {
                    Logger.info("netdisk", "no permission...");
                    return;
                }
                // Folders always open; a file opens only with the PREVIEW permission, and
                // otherwise a toast is shown.
                if (item instanceof FolderModel || ((NetDiskFileModel) item).hasAccess(Access.PREVIEW)) {
                    clickListener.onItemClick(v, position);
                } else {
                    AppHelper.showToast("没有查看此文件的权限！");
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is not a FolderModel is treated as a file, and the file branches cast it
        // to NetDiskFileModel.
        return (getItem(position) instanceof FolderModel) ? 0 : 1;
    }

    /**
     * Picks the folder menu or the file menu from the tag type, using the tags bindItem put on the
     * button and its layout.
     */
    View.OnClickListener rightButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(modifyDialog != null) {
                modifyDialog.dismiss();
            }
            modifyDialog = new DiskOperationMenu(context, modifyCallback);
            if (v.getTag() instanceof FolderModel) {
                FolderModel folder = (FolderModel) v.getTag();
                modifyDialog.showFolderMenu(folder);
            } else if (v.getTag() instanceof NetDiskFileModel) {
                NetDiskFileModel file = (NetDiskFileModel) v.getTag();
                modifyDialog.showFileMenu(file);
            }
        }
    };

    /**
     * Only mode 800 attaches the menu listener. Modes 806 and 807 only change the icon, and other
     * modes keep the visibility set earlier.
     */
    private void updateRightButton(final ViewHolder holder, final int position) {
        if (mode == 800) {
            holder.rightButton.setOnClickListener(rightButtonListener);
            holder.rightButtonLayout.setOnClickListener(rightButtonListener);
            holder.rightButton.setImageResource(R.drawable.folder_cell_right_button);
            holder.rightButton.setVisibility(View.VISIBLE);
            switch (getItemViewType(position)) {
                case 0: {
                    FolderModel itemFolder = (FolderModel) getItem(position);

                    // Folders at level 0 or 1 always show the button. A deeper folder hides it
                    // when it has none of the five listed permissions. INVISIBLE keeps the
                    // button's space in the row.
                    if (itemFolder.level > 1 && !itemFolder.hasAccess(Access.SETTING) &&
                            !itemFolder.hasAccess(Access.COPY) &&
                            !itemFolder.hasAccess(Access.MOVE) &&
                            !itemFolder.hasAccess(Access.RENAME) &&
                            !itemFolder.hasAccess(Access.DELETE)) {
                        holder.rightButton.setVisibility(View.INVISIBLE);
                    } else {
                        holder.rightButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case 1:
                    // A file with at most one authority hides the button.
                    if (ListUtils.sizeOf(((NetDiskFileModel) getItem(position)).currentUserAuthorities) <= 1) {
                        holder.rightButton.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        } else if (mode == 801) {
            holder.rightButton.setVisibility(View.INVISIBLE);
        } else if (mode == 807 || mode == 806) {
            holder.rightButton.setImageResource(R.drawable.disk_move_arrow);
        }
    }

    public void setModifyCallback(ActionListener callback) {
        this.modifyCallback = callback;
    }

    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
    }

    public interface SelectionListener {
        void onSelectionChanged(List<CommonFileModel> selected);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Every row is rebound, so the cover rules apply to rows already on screen.
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
        notifyDataSetChanged();
    }
}
