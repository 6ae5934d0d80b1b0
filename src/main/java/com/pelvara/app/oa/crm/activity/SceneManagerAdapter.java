/*
 * Shows saved customer filter scenes as rows, each with a checkbox, a name and a default tag. The
 * checked row is the one whose id equals selectedId. The owner changes that value through
 * setSelectedId and must notify the adapter before the rows redraw. The scene list belongs to the
 * caller and is read again on every bind, and row clicks are passed to the listener with their
 * position.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.design.OnSingleClickListener;

import java.util.List;

/**
 * 常用筛选选择适配器
 */
public class SceneManagerAdapter extends RecyclerView.Adapter {

    private List<CustomerSceneModel> scenes;
    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Id of the scene shown as checked; an id that no scene has leaves every row unchecked.
     */
    private long selectedId;

    public SceneManagerAdapter(Context context, List<CustomerSceneModel> scenes, long selectedId) {
        this.scenes = scenes;
        this.context = context;
        this.selectedId = selectedId;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene_list, parent, false);
        return new SceneViewHolder(view);
    }

    private static class SceneViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView nameView;
        public TextView defaultView;

        public SceneViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_scene_manager);
            nameView = (TextView) itemView.findViewById(R.id.tv_scene_name);
            defaultView = (TextView) itemView.findViewById(R.id.tv_default_scene);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SceneViewHolder) {
            SceneViewHolder viewHolder = (SceneViewHolder) holder;
            CustomerSceneModel scene = scenes.get(position);
            // The checkbox shows only whether this scene is the selected one, not any earlier tap
            // on it.
            viewHolder.checkBox.setChecked(scene.id == selectedId);
            viewHolder.nameView.setText(scene.name);
            // The default tag is visible only when isDefault equals 1; any other value hides it.
            viewHolder.defaultView.setVisibility(scene.isDefault == 1 ? View.VISIBLE : View.GONE);
            // The click listener is replaced on every bind; while no item listener is set, clicks
            // do nothing.
            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null scene list counts as zero rows instead of failing.
        return scenes == null ? 0 : scenes.size();
    }
}
