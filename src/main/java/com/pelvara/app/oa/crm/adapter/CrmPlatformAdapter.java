/*
 * Lays out CRM tabs as fixed-height RecyclerView cells, padding the count up to a multiple of
 * three so the last row is filled with blank cells. Real cells show an icon, a name, an optional
 * new-function tag and a red tip, and report the tab's id when tapped. Blank cells are cleared and
 * cannot be clicked. As a DraggableRecyclerView item listener, it reorders the tab list when a
 * real cell is dragged onto another real cell and reports the move.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.TabModel;
import com.pelvara.design.widget.DraggableRecyclerView;

import java.util.List;

public class CrmPlatformAdapter extends RecyclerView.Adapter implements DraggableRecyclerView.DraggableItemListener {

    private Context context;
    private OnItemMoveListener itemMoveListener;
    private OnItemClickListener itemClickListener;
    private List<TabModel> tabs;
    private int itemHeight;
    private boolean hideNewFunctionTag;
    private boolean showRedTip;

    public interface OnItemClickListener {
        void onItemClick(int tabId);
    }

    public interface OnItemMoveListener {
        void onItemMoved(int oldIndex, int newIndex);
    }

    public CrmPlatformAdapter(Context context, List<TabModel> tabs, int itemHeight) {
        this.context = context;
        this.tabs = tabs;
        this.itemHeight = itemHeight;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemMoveListener(OnItemMoveListener itemMoveListener) {
        this.itemMoveListener = itemMoveListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.crm_app_item, parent, false);
        return new TabViewHolder(itemView);
    }


    private class TabViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView newTag;
        public View redTip;

        public TabViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            newTag = (ImageView) itemView.findViewById(R.id.img_crm_new);
            redTip = itemView.findViewById(R.id.red_tip);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TabViewHolder tabViewHolder = (TabViewHolder) holder;
        // Applied on every bind, so new and recycled cells alike take the height given to the
        // constructor.
        tabViewHolder.itemView.getLayoutParams().height = itemHeight;
        // Positions past the last tab are the padding cells that getItemCount adds.
        if (position < tabs.size()) {
            // The tag holds the position for real cells and null for padding cells.
            tabViewHolder.itemView.setTag(position);
            final TabModel tab = tabs.get(position);

            if (tab.iconId > 0) {
                Drawable drawable = context.getResources().getDrawable(tab.iconId);
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tabViewHolder.nameView.setCompoundDrawables(null, drawable, null, null);
                }
            }
            tabViewHolder.nameView.setText(tab.name);

            if (!hideNewFunctionTag && tab.hasNewFunction) {
                tabViewHolder.newTag.setImageResource(R.drawable.crm_new_function_icon);
                tabViewHolder.newTag.setVisibility(View.VISIBLE);
            } else {
                tabViewHolder.newTag.setVisibility(View.GONE);
            }

            if (showRedTip) {
                tabViewHolder.redTip.setVisibility(View.VISIBLE);
            }else {
                tabViewHolder.redTip.setVisibility(View.GONE);
            }

            tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the tab's own id rather than a position, so the value stays tied
                        // to the tab after drags reorder the list.
                        itemClickListener.onItemClick(tab.id);
                    }
                }
            });
        } else {
            // Clears everything a recycled real cell could carry, including its click handler.
            tabViewHolder.itemView.setTag(null);
            tabViewHolder.nameView.setCompoundDrawables(null, null, null, null);
            tabViewHolder.nameView.setText(null);
            tabViewHolder.newTag.setVisibility(View.GONE);
            tabViewHolder.redTip.setVisibility(View.GONE);
            tabViewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 7 tabs give 7 + 3 - 1 = 9 items, so positions 7 and 8 are blank; 6 tabs give 6;
        // a null list gives 0.
        return tabs == null ? 0 : (tabs.size() % 3 == 0 ? tabs.size() : (tabs.size() + 3 - tabs.size() % 3));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        // Moves that involve a padding cell are ignored. Removing and then inserting at toPosition
        // leaves the item at toPosition: [A, B, C, D] moved 0 → 2 becomes [B, C, A, D], which is
        // what notifyItemMoved describes.
        if (fromPosition < tabs.size() && toPosition < tabs.size()) {
            notifyItemMoved(fromPosition, toPosition);
            TabModel fromModel = tabs.get(fromPosition);
            tabs.remove(fromPosition);
            tabs.add(toPosition, fromModel);

            if (itemMoveListener != null) {
                itemMoveListener.onItemMoved(fromPosition, toPosition);
            }
        }

    }

    @Override
    public void onItemSelected(int selectedPosition) {

    }
}
