/*
 * Shows a single-choice list of approval statuses and reports the user's pick through EventBus. A
 * caller starts the screen with the currently selected code. onCreate binds the views and builds
 * the adapter, then reads that code and the status names from resources. Each row's position
 * indexes both the names and statusCodes, so row i stands for statusCodes[i]. Tapping a row
 * toggles it, posts a StatusSelection and closes the screen.
 */
package com.pelvara.app.oa.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.SafeClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApprovalStatusListActivity extends BaseActivity {

    public static final String INTENT_SELECT_STATUS = "_select_status";
    /**
     * This is the fallback when no status was passed and the value posted on deselect; it matches
     * no entry in statusCodes, so no row shows as checked.
     */
    public static final int INTENT_SELECT_NONE = -2;

    /**
     * Entries are parallel by index to the approval_status_list names, so row 0 means -1 and row 8
     * means 9.
     */
    private static final int[] statusCodes = {-1, 0, 1, 2, 3, 4, 5, 6, 9, 10};

    @BindView(R.id.list)
    RecyclerView recyclerView;

    StatusAdapter adapter;
    int selectedStatus;
    /**
     * The list starts empty so getItemCount returns 0 instead of failing before loadSelectedStatus
     * replaces it.
     */
    List<String> statusNames = new ArrayList<>();

    public static void navApprovalStatusListActivity(Context context, int status) {
        Intent intent = new Intent(context, ApprovalStatusListActivity.class);
        intent.putExtra(INTENT_SELECT_STATUS, status);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_approval_category_list_layout);
        // This must run before initViews, which uses the recyclerView field that this call fills.
        ButterKnife.bind(this);
        initToolbar2();
        initViews();
        loadSelectedStatus();
    }

    private void initViews() {
        setTitle("选择状态");
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        adapter = new StatusAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void loadSelectedStatus() {
        selectedStatus = getIntent().getIntExtra(INTENT_SELECT_STATUS, INTENT_SELECT_NONE);
        statusNames = Arrays.asList(getResources().getStringArray(R.array.approval_status_list));
    }

    class StatusAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((StatusViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return statusNames.size();
        }

        public StatusViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_approval_category_list_item, parent, false);
            return new StatusViewHolder(view);
        }


        public void bindHolder(final StatusViewHolder holder, final int position) {
            holder.name.setText(statusNames.get(position));
            // Only the row whose code equals the passed status is checked; a status of 2, for
            // example, checks row 3. The else branch also unchecks recycled rows.
            if (selectedStatus == statusCodes[position]) {
                holder.check.setChecked(true);
            } else {
                holder.check.setChecked(false);
            }
            // The position is captured at bind time, and the click handler uses it to pick both
            // the code and the name.
            final int pos = holder.getAdapterPosition();
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StatusSelection selection = new StatusSelection();
                    // A tap on the checked row clears the choice (code -2, empty name), while a
                    // tap on any other row selects that row's code and name.
                    if (!holder.check.isChecked()) {
                        selectedStatus = statusCodes[pos];
                        holder.check.setChecked(true);
                        selection.statusCode = selectedStatus;
                        selection.statusName = statusNames.get(pos);
                    } else {
                        selectedStatus = INTENT_SELECT_NONE;
                        holder.check.setChecked(false);
                        selection.statusCode = selectedStatus;
                        selection.statusName = "";
                    }
                    // Subscribers on the default EventBus receive the StatusSelection before the
                    // screen finishes.
                    EventBus.getDefault().post(selection);
                    adapter.notifyDataSetChanged();
                    finish();
                }
            });
        }
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.check)
        public CheckBox check;

        public StatusViewHolder(View itemView) {
            super(itemView);
            // Fills name and check from itemView, which is the work done by the StatusViewHolder
            // binding class.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * This is the event payload: statusCode is a statusCodes entry or -2, and statusName is the
     * matching row label or empty.
     */
    class StatusSelection {
        public String statusName;
        public int statusCode;
    }
}
