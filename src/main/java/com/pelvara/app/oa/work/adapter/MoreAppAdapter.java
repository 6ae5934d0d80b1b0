/*
 * Backs a RecyclerView of the workbench's "more" apps, each row showing icon, title and brief,
 * with an add button. The constructor loads the saved workbench and passes its more list through
 * WorkbenchHelper.splitSupported into moreItems. It also requires the Context to be an
 * OnDataChangeListener, which is called at once and again after each move. Adding an app moves it
 * from the more list to the main list of the same Workbench. buildWorkbench then returns a copy
 * with moreItems appended back.
 */
package com.pelvara.app.oa.work.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.lanritor.module.UpgradeDialog;

import java.util.ArrayList;
import java.util.List;

public class MoreAppAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Loaded once in the constructor; its more list is the row source and is edited in place by
     * moveToWorkbench.
     */
    private Workbench workbench;
    /**
     * Filled by WorkbenchHelper.splitSupported in the constructor; never shown as rows, only
     * appended to the copy made by buildWorkbench.
     */
    private List<OfficeAppItem> moreItems;
    /**
     * The constructor's Context after casting; told the current more list on construction and
     * after every move.
     */
    private OnDataChangeListener dataChangeListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only source of holders for this
        // adapter.
        bindItem(((ViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MoreAppAdapter(Context context) {
        this.context = context;

        moreItems = new ArrayList<>();
        // 加载本地服务列表
        workbench = WorkbenchHelper.loadWorkbench(context);
        WorkbenchHelper.splitSupported(workbench.getMoreConsoleComponentList(), moreItems);
        try {
            // Casting here makes a Context without the interface fail at construction, rethrown
            // with its class name, instead of failing on the first move.
            dataChangeListener = (OnDataChangeListener) context;
            dataChangeListener.onDataChange(workbench.getMoreConsoleComponentList());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getSimpleName() + " must implement OnDataChangeListener");
        }
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_app_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder viewHolder, int position) {
        // Rows are read straight from the workbench's more list, so positions match getItemCount
        // and shift as moveToWorkbench removes entries.
        final OfficeAppItem item = workbench.getMoreConsoleComponentList().get(position);
        if (item != null) {
            WorkbenchHelper.loadIcon(viewHolder.iconView, item);
            viewHolder.nameView.setText(item.getDisplayTitle());
            viewHolder.briefView.setText(item.getBrief());
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A disabled code shows the upgrade dialog instead of opening the app.
                    if (WorkbenchHelper.isComponentDisabled(item.getCode())) {
                        new UpgradeDialog(context).show();
                    } else {
                        WorkbenchHelper.openOfficeApp(context, item);
                    }
                }
            });
            viewHolder.addButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    moveToWorkbench(item);
                    Toast.makeText(context, R.string.in_workbench_text, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Logger.info("work", "null object in Collection: " + position);
        }
    }

    private void moveToWorkbench(OfficeAppItem item) {
        // The index must be taken before removal, because notifyItemRemoved needs the row's old
        // position to animate it out; remove(Object) drops the first equal entry.
        int oldPosition = workbench.getMoreConsoleComponentList().indexOf(item);
        workbench.getMainConsoleComponentList().add(item);
        workbench.getMoreConsoleComponentList().remove(item);
        // Records that at least one app was moved; nothing in this class sets it back to false.
        setShowingMore(true);
        notifyItemRemoved(oldPosition); // 移除并通知保证删除的动画效果
        dataChangeListener.onDataChange(workbench.getMoreConsoleComponentList());
    }

    @Override
    public int getItemCount() {
        return ListUtils.sizeOf(workbench.getMoreConsoleComponentList());
    }

    public void setShowingMore(boolean showingMore) {
        this.showingMore = showingMore;
    }

    public boolean isShowingMore() {
        return this.showingMore;
    }

    /**
     * False until the first moveToWorkbench call.
     */
    private boolean showingMore = false;

    public Workbench buildWorkbench() {
        // The copy gets moreItems appended after its remaining more entries, so the result holds
        // both the listed apps and the ones set aside in the constructor.
        Workbench workbench = this.workbench.deepClone();
        workbench.getMoreConsoleComponentList().addAll(moreItems);
        return workbench;
    }

    public interface OnDataChangeListener {
        void onDataChange(List<OfficeAppItem> data);
    }

    /**
     * One row; its four child views are looked up once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView iconView;
        public TextView nameView;
        public TextView briefView;
        public TextView addButton;

        public ViewHolder(View itemView) {
            super(itemView);

            iconView = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            briefView = (TextView) itemView.findViewById(R.id.brief);
            addButton = (TextView) itemView.findViewById(R.id.add);
        }
    }

}
