/*
 * Groups a Workbench's main console items into ordered sections and builds one section view, a
 * title plus a draggable grid, per section for a host view. The constructor and setWorkbench
 * refresh pinnedItems through WorkbenchHelper.splitSupported and then regroup the main list, and
 * buildWorkbench appends pinnedItems to a deep clone for saving. Drag callbacks from each grid
 * adapter edit the workbench lists directly and set the dirty flag. Registered
 * WorkbenchDataListener objects hear about wholesale changes and per-section removals. The drag
 * scroll and state listeners must be set before getView inflates a section, because they are read
 * only then.
 */
package com.pelvara.app.oa.work.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.sortablegridview.DragGridView;
import com.pelvara.app.oa.work.WorkbenchHelper;
import com.pelvara.app.oa.work.listener.OnGridItemPositionChangedListener;
import com.pelvara.app.oa.work.listener.OnGridItemPositionListener;
import com.pelvara.app.oa.work.adapter.OfficeAppAdapter;
import com.pelvara.app.oa.work.model.OfficeAppItem;
import com.pelvara.app.oa.work.model.Workbench;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkbenchDataAdapter implements OnGridItemPositionChangedListener, OnGridItemPositionListener {
    private Context context;

    /**
     * Live model: moveItem and removeItem edit its lists in place, and getView reads sections
     * built from it.
     */
    private Workbench workbench;
    /**
     * Result of splitSupported; buildWorkbench adds it only to clones, never to the live main
     * list.
     */
    private List<OfficeAppItem> pinnedItems;
    /**
     * Key order is the order in which each group id first appears in the main list, with group "0"
     * moved last; getView positions index this order.
     */
    private LinkedHashMap<String, WorkbenchSection> sections;
    /**
     * Set by drag edits and read, then cleared, by the host view's onPause.
     */
    private boolean dirty = false;
    private List<WorkbenchDataListener> listeners = new ArrayList<>();
    /**
     * Read only when getView inflates a new section view.
     */
    private DragListenerHolder dragListeners = new DragListenerHolder();

    public WorkbenchDataAdapter(Context context, final Workbench workbench) {
        this.context = context;
        this.workbench = workbench;

        loadPinnedItems();
        buildSections();
    }

    /**
     * Maps position to a group id by copying the key set, so position must be below getCount(). A
     * view this method created earlier is reused through its holder, stored under the view's own
     * id as tag key; otherwise a new section layout and grid adapter are inflated and wired up.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        List<String> keys = new ArrayList<>(sections.keySet());
        final WorkbenchSection section = sections.get(keys.get(position));

        SectionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.workbench_grid_section, parent, false);
            holder = new SectionViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_section_title);
            holder.grid = (DragGridView) convertView.findViewById(R.id.grid_section);

            // The adapter gets this object as its position-changed listener, so grid edits call
            // back into moveItem, removeItem and setDirtyFlag.
            OfficeAppAdapter adapter = new OfficeAppAdapter(context, section, false);
            adapter.setOnGridItemPositionChangedListener(this);
            holder.grid.setLastItemDragable(true);
            holder.grid.setAdapter(adapter);
            holder.grid.setOnImageScrollListener(dragListeners.getImageScrollListener());
            holder.grid.setDragStateListener(dragListeners.getDragStateListener());
            holder.grid.setOnItemPositionChangeListener(adapter);
            holder.grid.setOnItemClickListener(new OfficeAppAdapter.GridItemClickListener((Activity) context));

            convertView.setTag(convertView.getId(), holder);
        } else {
            holder = (SectionViewHolder) convertView.getTag(convertView.getId());
        }

        // Visibility is reset because a reused view may have been hidden earlier for a section
        // that was empty then.
        convertView.setVisibility(View.VISIBLE);

        try {
            holder.title.setText(section.groupName);
            ((OfficeAppAdapter) holder.grid.getAdapter()).setData(section);
            // An empty section, for example after removeItem took its last item, is hidden,
            // detached and dropped from sections, so getCount shrinks by one. If no sections
            // remain, listeners are notified so the host can show its empty view.
            if (section.getItems().size() == 0) {
                convertView.setVisibility(View.GONE);
                parent.removeView(convertView);
                sections.remove(section.getGroupId());
                if (sections.size() == 0) {
                    notifyDataChanged();
                }
            }
        } catch (Exception e) {
            // Any binding failure is only logged; the view is still returned.
            Logger.e(e);
        }

        return convertView;
    }

    public int getCount() {
        return sections.size();
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    boolean isDirty() {
        return dirty;
    }

    /**
     * A null workbench is ignored. Otherwise pinned items and sections are recomputed and
     * listeners rebuild their views.
     */
    public void setWorkbench(Workbench workbench) {
        if (workbench != null) {
            this.workbench = workbench;
            loadPinnedItems();
            buildSections();
            notifyDataChanged();
        }
    }

    Workbench buildWorkbench() {
        // The deep clone keeps the appended pinned items out of the live main list that sections
        // are built from.
        Workbench workbench = this.workbench.deepClone();
        workbench.getMainConsoleComponentList().addAll(pinnedItems);
        return workbench;
    }

    void addListener(final WorkbenchDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyDataChanged() {
        for (WorkbenchDataListener listener : listeners)
            listener.onDataChanged();
    }

    public void notifySectionRemoved(int position) {
        for (WorkbenchDataListener listener : listeners)
            listener.onSectionRemoved(position);
    }

    @Override
    public void setDirtyFlag(boolean dirty) {
        setDirty(dirty);
    }

    @Override
    public void moveItem(int from, int to, String groupId) {
        // from and to are positions inside the group. They become main-list indexes through the
        // items at those positions: group [B,D] in main [A,B,C,D], move 0→1 calls moveItem(main,
        // 1, 3). Only the main list is reordered here.
        final List<OfficeAppItem> groupItems = sections.get(groupId).getItems();
        final List<OfficeAppItem> mainItems = workbench.getMainConsoleComponentList();
        ListUtils.moveItem(mainItems, mainItems.indexOf(groupItems.get(from)), mainItems.indexOf(groupItems.get(to)));
        setDirty(true);
    }

    @Override
    public void removeItem(int position, String groupId) {
        // The item moves from the main list to the more list and leaves its section. Listeners get
        // the section's current key index, taken before a later getView may drop the now-empty
        // section.
        final OfficeAppItem item = sections.get(groupId).getItems().get(position);
        workbench.getMainConsoleComponentList().remove(item);
        workbench.getMoreConsoleComponentList().add(item);
        sections.get(groupId).getItems().remove(item);
        setDirty(true);
        notifySectionRemoved(new ArrayList<>(sections.keySet()).indexOf(groupId));
    }

    private void loadPinnedItems() {
        // The previous pinnedItems is passed back in; it is null on the first call from the
        // constructor.
        pinnedItems = WorkbenchHelper.splitSupported(workbench.getMainConsoleComponentList(), pinnedItems);
    }

    /**
     * Reuses and clears the map. Null items are skipped with a warning, and items sharing a group
     * id keep their main-list order.
     */
    private void buildSections() {
        if (sections == null) {
            sections = new LinkedHashMap<>();
        }
        sections.clear();

        final List<OfficeAppItem> items = workbench.getMainConsoleComponentList();
        for (OfficeAppItem item : items) {
            if (item == null) {
                Logger.w("workbench", "item is null");
                continue;
            }
            if (sections.containsKey(item.getGroupId())) {
                sections.get(item.getGroupId()).getItems().add(item);
                continue;
            }
            final WorkbenchSection section = new WorkbenchSection();
            section.groupId = item.getGroupId();
            section.groupName = item.getGroupName();
            section.items = new ArrayList<>();
            section.items.add(item);

            sections.put(item.getGroupId(), section);
        }

        // put section 0 at the end
        final WorkbenchSection pinnedSection = sections.get("0");
        // Remove-then-put is needed because put on an existing key keeps that key's old position
        // in a LinkedHashMap.
        if (pinnedSection != null && sections.size() > 0) {
            sections.remove("0");
            sections.put(pinnedSection.getGroupId(), pinnedSection);
        }
    }

    public void setImageScrollListener(DragGridView.ImageScrollListener scrollListener) {
        dragListeners.imageScrollListener = scrollListener;
    }

    public void setDragStateListener(DragGridView.DragStateListener dragStateListener) {
        dragListeners.dragStateListener = dragStateListener;
    }

    /**
     * Setters fill these fields; a later change does not reach section views already inflated.
     */
    private class DragListenerHolder {
        private DragGridView.ImageScrollListener imageScrollListener;
        private DragGridView.DragStateListener dragStateListener;

        DragGridView.ImageScrollListener getImageScrollListener() {
            return imageScrollListener;
        }

        DragGridView.DragStateListener getDragStateListener() {
            return dragStateListener;
        }
    }

    /**
     * onDataChanged signals a full refresh; onSectionRemoved passes the index of the section whose
     * item was removed.
     */
    interface WorkbenchDataListener {
        void onDataChanged();

        void onSectionRemoved(int position);
    }

    private class SectionViewHolder {
        TextView title;
        com.pelvara.app.oa.core.views.sortablegridview.DragGridView grid;
    }
}
