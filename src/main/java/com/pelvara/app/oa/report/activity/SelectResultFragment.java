/*
 * Lists the chosen reports; tapping a row opens that report's detail screen and, when editable, a
 * delete icon removes the row. It reads the editable flag and the list from its arguments into its
 * own selectedData. Each deletion is reported by id to the host through ItemDeleteListener, so the
 * host's list and count stay in step with this one.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectResultFragment extends BaseFragment {

    private RecyclerView listView;
    private boolean editable;
    /**
     * Its own list, cleared before refilling so a repeated onCreateView does not duplicate rows.
     */
    private List<AssociateData> selectedData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_recycler_list, container, false);
        listView = (RecyclerView) view.findViewById(R.id.list);

        // Without arguments the list stays empty and the fragment is read-only.
        Bundle bundle = getArguments();
        if (bundle != null) {
            editable = bundle.getBoolean("argus.flag.editable");

            selectedData.clear();
            @SuppressWarnings("unchecked")
            List<AssociateData> temp = (List<AssociateData>) bundle.getSerializable("argus.data");
            if (temp != null) {
                selectedData.addAll(temp);
            }
        }

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        final ResultAdapter adapter = new ResultAdapter(editable);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position passed in is the holder's current adapter position, so it indexes
                // the list correctly after deletions.
                ReportDetailActivity.runActivity(getContext(), selectedData.get(position).id);
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    private class ResultAdapter extends BaseRecyclerAdapter {

        private boolean editable;
        private ItemDeleteListener deleteListener;

        /**
         * The host activity must implement ItemDeleteListener or the cast throws; with no activity
         * attached the listener is null and delete taps do nothing.
         */
        public ResultAdapter(boolean editable) {
            this.editable = editable;
            deleteListener = (ItemDeleteListener) getActivity();
        }

        @Override
        public int getItemCount() {
            return selectedData.size();
        }

        public ResultViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_associate_list_item, parent, false);
            return new ResultViewHolder(view);
        }

        public void bindItem(final ResultViewHolder holder, final int position) {
            if (editable) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        // getAdapterPosition is used instead of the bound position, which goes
                        // stale once earlier rows are removed; NO_POSITION means the row is
                        // leaving and the tap is ignored.
                        int pos = holder.getAdapterPosition();
                        if (deleteListener != null && pos != RecyclerView.NO_POSITION) {
                            // The host is told first, using the id read before the local entry is
                            // removed.
                            deleteListener.onItemDelete(selectedData.get(pos).id);
                            selectedData.remove(pos);
                            // A full refresh rebinds every row, so the titles shown follow the
                            // shortened list.
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                // Read-only rows hide the icon and take no space for it.
                holder.deleteIcon.setVisibility(View.GONE);
            }
            holder.container.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(view, pos);
                    }
                }
            });
            holder.titleView.setText(selectedData.get(position).title);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ResultViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    private class ResultViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView titleView;
        ImageView deleteIcon;

        public ResultViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            deleteIcon = (ImageView) itemView.findViewById(R.id.icon_delete);
        }
    }

    /**
     * Implemented by the host activity to remove a report from its own selection when the result
     * list deletes it.
     */
    public interface ItemDeleteListener {

        void onItemDelete(String reportId);
    }
}
