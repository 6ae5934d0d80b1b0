/*
 * Shows each authority group as one row with two text views: the access text, built from the
 * group's authority indexes by Access.buildAccessString, and the scope text from getGroupsInfo. A
 * tap on either text view goes to its own listener. A long press on either goes to the one
 * long-click listener that setLongClickListener stores. Every callback reports the group's current
 * index in items, found with indexOf when the event fires, so the index stays correct after rows
 * above it are removed.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;

import java.util.List;

/**
 * @Title 添加授权⻆色场景下的adapter
 */
public class AuthorityGroupAdapter extends BaseRecyclerAdapter<AuthorityGroup, AuthorityGroupAdapter.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // All binding work is in bindItem, so onBindViewHolder adds nothing of its own.
        bindItem(holder, position);
    }

    @Override
    public AuthorityGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to inflateViewHolder, which ignores viewType, so every row uses the same
        // layout.
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Caches the two text views of a row so binding does not look them up again each time the row
     * is reused.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView accessContent, scope;


        public ViewHolder(View v) {
            super(v);
            accessContent = (TextView) v.findViewById(R.id.access_content);
            scope = (TextView) v.findViewById(R.id.scope);
        }
    }

    private OnAccessClickListener accessListener;

    private OnScopeClickListener scopeListener;

    public AuthorityGroupAdapter(Context context, List<AuthorityGroup> items) {
        super(context, items);
    }

    public AuthorityGroupAdapter.ViewHolder inflateViewHolder(ViewGroup parent,
                                                              int viewType) {

        // Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
        // parent still lets the layout's params be resolved.
        View contactCell = LayoutInflater.from(context)
                .inflate(R.layout.folder_access_group_item, parent, false);
        return new AuthorityGroupAdapter.ViewHolder(contactCell);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        // A position past the end only logs a warning; the holder keeps whatever it last showed
        // and its listeners are not replaced.
        if (position > items.size() - 1) {
            Logger.warn("tag", "index out of bound, position: %d, list size: %d", position, items.size());
        } else {
            Logger.debug("tag", "position: %d, list size: %d", position, items.size());

            final AuthorityGroup group = items.get(position);
            // Each bind sets new listeners on the reused holder, replacing the ones left by the
            // previous group it showed.
            holder.accessContent.setText(Access.buildAccessString(group.getAuthorities()));
            holder.scope.setText(group.getGroupsInfo());
            holder.accessContent.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (accessListener != null) {
                        // Uses indexOf(group) rather than the captured position. A removal
                        // followed by notifyItemRemoved does not rebind the rows below it. So if
                        // group 0 is removed, the old row 2 reports index 1.
                        accessListener.onAccessClick(holder.accessContent, items.indexOf(group));
                    }
                }
            });


            holder.scope.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (scopeListener != null) {
                        scopeListener.onScopeClick(holder.accessContent, items.indexOf(group));
                    }
                }
            });

            holder.accessContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        // Both text views send long presses to the same listener, so the caller
                        // sees one item-level event whichever text was pressed.
                        longClickListener.onItemLongClick(v, items.indexOf(group));
                    }
                    // Returning true consumes the long press, so no ordinary click fires when the
                    // finger lifts.
                    return true;
                }
            });

            holder.scope.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(v, items.indexOf(group));
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Receives the view and the group's current index when the access text is tapped.
     */
    public interface OnAccessClickListener {
        void onAccessClick(View view, int position);
    }

    /**
     * Sets the listener for taps on the access text.
     */
    public void setOnAccessClickListener(OnAccessClickListener listener) {
        // Replaces any earlier listener; with null, taps on the access text do nothing.
        this.accessListener = listener;
    }


    /**
     * 授权范围点击接口
     */
    public interface OnScopeClickListener {
        void onScopeClick(View view, int position);
    }

    public void setLongClickListener(OnItemLongClickListener listener) {
        // Stores the long-click listener that the long-press handlers in bindItem read when an
        // event fires.
        this.longClickListener = listener;
    }

    /**
     * Sets the listener for taps on the scope text, not long presses.
     */
    public void setOnScopeClickListener(OnScopeClickListener listener) {
        // Replaces any earlier listener; with null, taps on the scope text do nothing.
        this.scopeListener = listener;
    }
}
