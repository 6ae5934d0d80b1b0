/*
 * Shows a horizontal single-row strip of emotion group icons, each with an optional "new" badge,
 * and highlights the selected group. A tap reports its position to the listener and then selects
 * it. Selecting, whether by tap or by a setSelectItem call, saves a flag for that position through
 * ChatPreferences, clears the group's badge in its shared map and rebinds the whole strip. setData
 * must run before setSelectItem, because it creates both the list and the adapter.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.ChatPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmotionGroupSelectView extends RecyclerView {
    EmotionGroupAdapter adapter;
    List<HashMap<String, Bitmap>> list;
    /**
     * Starts at 0, so the first group is highlighted before any selection.
     */
    int selectItem = 0;
    private OnGroupClickListener onItemClickListener;

    public EmotionGroupSelectView(Context context) {
        super(context);
        init();
    }

    public EmotionGroupSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // One horizontal span lays the items out in a single row that scrolls sideways.
        setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    /**
     * The list is kept rather than copied, so the badge clearing in setSelectItem writes into the
     * caller's maps.
     */
    public void setData(@NonNull List<HashMap<String, Bitmap>> list) {
        this.list = list;
        generateAdapter();
    }

    /**
     * Each setData call installs a new adapter over the new list.
     */
    private void generateAdapter() {
        adapter = new EmotionGroupAdapter();
        this.setAdapter(adapter);
    }

    class EmotionGroupAdapter extends RecyclerView.Adapter {
        public EmotionGroupAdapter() {
            super();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((GroupViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public GroupViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bottom_emotion_select_item, parent, false);
            return new GroupViewHolder(view);
        }

        public void bindItemHolder(GroupViewHolder holder, final int position) {
            Map<String, Bitmap> data = list.get(position);
            holder.iconView.setImageBitmap(data.get("icon"));
            // Visibility is reset on every bind because holders are recycled. A null "new" bitmap
            // hides the badge.
            holder.newIconView.setVisibility(View.VISIBLE);
            Bitmap newBitmap = data.get("new");
            if (newBitmap == null) {
                holder.newIconView.setVisibility(View.GONE);
            } else {
                holder.newIconView.setImageBitmap(newBitmap);
            }
            // Only the item at selectItem gets the selected background; all others get the
            // unselected one.
            if (selectItem == position) {
                holder.rootView.setBackgroundResource(R.drawable.bottom_emotion_selected);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.bottom_emotion_unselected);
            }
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a tap neither reports anything nor changes the
                    // selection.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                        // The listener runs first, then the selection moves to the tapped item.
                        setSelectItem(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class GroupViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ImageView iconView;
            ImageView newIconView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                iconView = (ImageView) itemView.findViewById(R.id.emotionSelectIcon);
                newIconView = (ImageView) itemView.findViewById(R.id.emotionSelectNew);
            }
        }
    }

    public void setOnItemClickListener(OnGroupClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnGroupClickListener {
        void onItemClick(int position);
    }

    public void setSelectItem(int position){
        selectItem = position;
        // Saves false for this position through ChatPreferences, then nulls the group's "new"
        // bitmap so the next bind hides the badge.
        ChatPreferences.saveEmotionFirstUse(position, false);
        list.get(position).put("new", null);
        // Rebinds every item, which moves the highlight from the old position to the new one.
        adapter.notifyDataSetChanged();
    }
}
