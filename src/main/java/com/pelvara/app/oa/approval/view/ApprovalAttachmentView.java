/*
 * Shows a vertical list of attachment rows, one per file model, built from the backing list mData.
 * add and addAll append and rebuild at once, while setDataSource only swaps the list, so
 * notifyDataChanged must follow it before the rows change. Each rebuild and each removeItemView
 * posts a height-changed event on the default EventBus. mode is read only while rows are built, so
 * setMode has to come before the rebuild for it to apply. Taps on a row or its icon hand the row's
 * tagged model to the matching optional listener.
 */
package com.pelvara.app.oa.approval.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApprovalAttachmentView extends LinearLayout {

    /**
     * EDIT leaves the inflated delete icon in place; DETAIL swaps it for a preview icon and makes
     * it non-clickable.
     */
    public enum Mode {EDIT, DETAIL}

    /**
     * Backing list, null until setDataSource or the first add or addAll; notifyDataChanged treats
     * null as an empty list.
     */
    List<CommonFileModel> mData;

    public ApprovalAttachmentView(Context context) {
        super(context);
        init();
    }

    public ApprovalAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public ApprovalAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    Mode mode;

    private void init() {
        setOrientation(VERTICAL);
        // Additions and removals of child rows are animated, including the single-row removal in
        // removeItemView.
        setLayoutTransition(new LayoutTransition());
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding(getResources().getDimensionPixelOffset(R.dimen.task_margin_8));
    }

    /**
     * Keeps the caller's list by reference without rebuilding rows, so later add and addAll calls
     * append to that same list.
     */
    public void setDataSource(List<CommonFileModel> data) {
        mData = data;
    }

    public void add(CommonFileModel commonFileModel) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.add(commonFileModel);
        notifyDataChanged();
    }

    public void addAll(Collection<CommonFileModel> commonFileModels) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.addAll(commonFileModels);
        notifyDataChanged();
    }

    /**
     * Removes only the first child whose tag equals data by equals, then stops; the height event
     * is posted even when no row matched.
     */
    public void removeItemView(CommonFileModel data) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (data.equals(view.getTag())) {
                removeView(view);
                break;
            }
        }
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    /**
     * Drops every row and inflates fresh ones, so row views and their click handlers are rebuilt
     * on each call. Rows match the parent's width and wrap their height. For example, with three
     * files, rows 0 and 1 get the shared params with a 5dp bottom margin, and row 2 gets default
     * params.
     */
    public void notifyDataChanged() {
        removeAllViews();
        if (mData != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.setMargins(0, 0, 0, AndroidUtils.dipToPx(5.0F));
            for (int i = 0; i < mData.size(); i++) {
                CommonFileModel fileModel = mData.get(i);
                // the last item gets no bottom margin
                if (i == mData.size() - 1) {
                    addView(createItemView(fileModel));
                } else {
                    addView(createItemView(fileModel), layoutParams);
                }
            }
        }
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    DeleteListener deleteListener;

    ItemClickListener onItemClickListener;

    public interface DeleteListener {
        void onDelete(CommonFileModel item);
    }

    public interface ItemClickListener {
        void onItemClick(CommonFileModel item);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    private View createItemView(CommonFileModel fileModel) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.deletablelist_item_layout, this, false);
        itemView.setTag(fileModel);
        TextView txtName = (TextView) itemView.findViewById(R.id.list_item_name);
        TextView txtSize = (TextView) itemView.findViewById(R.id.list_item_size);
        ImageView imgFile = (ImageView) itemView.findViewById(R.id.list_item_image);
        ImageView imgDel = (ImageView) itemView.findViewById(R.id.list_item_del);
        imgFile.setImageResource(FileUtils.getFileIconRes(fileModel.name));
        txtName.setText(fileModel.name);
        txtSize.setText(FileUtils.formatFileSize(StringUtils.toLong(fileModel.length)));
        // The model is read from the tag of the tapped icon's parent, so the icon must sit
        // directly under the row root that carries the tag.
        imgDel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete((CommonFileModel) ((View) v.getParent()).getTag());
                }
            }
        });
        // Only DETAIL takes this branch; EDIT or an unset mode keeps the inflated delete icon.
        if (mode != Mode.EDIT && mode == Mode.DETAIL) {
            imgDel.setImageResource(R.drawable.attachment_preview_icon);
            imgDel.setClickable(false);
            imgDel.setFocusableInTouchMode(false);
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((CommonFileModel) itemView.getTag());
                }
            }
        });
        return itemView;
    }

    /**
     * Fires the item listener as if row pos were tapped; mData must be non-null and pos a valid
     * index, or get throws.
     */
    public void mockClickItem(int pos) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(mData.get(pos));
        }
    }

    /**
     * Same contract as mockClickItem, but goes to the delete listener.
     */
    public void mockDeleteItem(int pos) {
        if (deleteListener != null) {
            deleteListener.onDelete(mData.get(pos));
        }
    }

}
