/*
 * Lets the user pick one approval form category, returns the choice through an EventBus
 * SelectedCategoryEvent, then finishes. The list shows an "All" row at position 0 followed by
 * options, which start with two local entries and then gain the children of the server's
 * options/general response. A previous selection passed in the launch intent is pre-checked.
 * Tapping an unchecked row selects it, tapping the checked row clears the selection, and either
 * way the event is posted.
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
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApprovalCategoryListActivity extends BaseActivity {

    /**
     * Extra holding the previously selected ApprovalOptionsModel as a Serializable; a value of
     * another type is ignored.
     */
    public static final String INTENT_SELECT_DATA = "_last_Select_data";
    @BindView(R.id.list)
    RecyclerView listView;
    /**
     * Backing list for the adapter; adapter position p > 0 maps to index p - 1 because row 0 is
     * the "All" row.
     */
    List<ApprovalOptionsModel> options = new ArrayList<>();
    /**
     * Current choice: null means none, and an id of "-1" means the "All" row.
     */
    ApprovalOptionsModel selectedOption;

    public static void navApprovalCategoryListActivity(Context context, ApprovalOptionsModel lastSelectData) {
        Intent intent = new Intent(context, ApprovalCategoryListActivity.class);
        intent.putExtra(INTENT_SELECT_DATA, lastSelectData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_approval_category_list_layout);
        // Binding must run after setContentView and before initViews, which configures listView.
        ButterKnife.bind(this);
        initToolbar2();
        // The second loads the data.
        initViews();
        loadCategories();
    }

    CategoryAdapter adapter;

    private void initViews() {
        setTitle("选择表单");
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Adds the two local entries synchronously so they are listed before the response arrives,
     * then appends the server's children and refreshes the adapter.
     */
    private void loadCategories() {
        if (getIntent().hasExtra(INTENT_SELECT_DATA)) {
            Serializable serializableExtra = getIntent().getSerializableExtra(INTENT_SELECT_DATA);
            if (serializableExtra instanceof ApprovalOptionsModel) {
                selectedOption = (ApprovalOptionsModel) serializableExtra;
            }
        }

        showDialog();
        if (options != null) {
            options.add(ApprovalOptionsModel.buildApprovalOptionModel("报销", "reimburse"));
            options.add(ApprovalOptionsModel.buildApprovalOptionModel("请假", "vacate"));
        }

        PelvaraRestClient.getWithJsonCallback(this, "options/general?depth=1", null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String path, JSONObject data) {
                dismissDialog();
                // The response is parsed as one ApprovalOptionsModel whose children become the
                // extra rows, in response order, after the two local entries.
                ApprovalOptionsModel optionsModel = JsonUtils.fromJson(data.toString(), ApprovalOptionsModel.class);
                if (optionsModel != null && optionsModel.getChildren() != null) {
                    for (ApprovalOptionsModel options : optionsModel.getChildren()) {
                        ApprovalCategoryListActivity.this.options.add(options);
                    }
                    if (ApprovalCategoryListActivity.this.options != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


    }


    class CategoryAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((CategorySelectViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public CategorySelectViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new CategorySelectViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_approval_category_list_item, parent, false));
        }

        /**
         * Example: with the two local entries and three server children, getItemCount is 6 and
         * position 3 shows options.get(2), the first server child. The checkmark comes from equals
         * against selectedOption, or from id "-1" for row 0.
         */
        public void bindCategory(CategorySelectViewHolder holder, int position) {
            if (position == 0) {
                holder.name.setText("全部");
                if (selectedOption != null && "-1".equals(selectedOption.getId())) {
                    holder.check.setChecked(true);
                } else {
                    holder.check.setChecked(false);
                }
            } else {
                ApprovalOptionsModel optionsModel = options.get(position - 1);
                if (optionsModel != null) {
                    holder.name.setText(optionsModel.getName());
                    if (optionsModel.equals(selectedOption)) {
                        holder.check.setChecked(true);
                    } else {
                        holder.check.setChecked(false);
                    }
                }
            }
            // The listener reads getAdapterPosition at click time, so it uses the row's current
            // position rather than the one bound here.
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (!holder.check.isChecked()) {
                        if (holder.getAdapterPosition() == 0) {
                            selectedOption = new ApprovalOptionsModel();
                            selectedOption.setId("-1");
                            selectedOption.setName("全部");
                        } else {
                            selectedOption = options.get(holder.getAdapterPosition() - 1);
                        }
                        holder.check.setChecked(true);
                        // Refreshes every row so any other checkmark is cleared before the screen
                        // finishes.
                        adapter.notifyDataSetChanged();
                    } else {
                        holder.check.setChecked(false);
                        selectedOption = null;
                    }
                    // Posts null when the selection was cleared, so subscribers must handle a null
                    // option.
                    EventBus.getDefault().post(SelectedCategoryEvent.of(selectedOption));
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return options.size() + 1;
        }

    }

    /**
     * Event carrying the chosen option, or null when the choice was cleared.
     */
    static class SelectedCategoryEvent {
        public static SelectedCategoryEvent of(ApprovalOptionsModel selectedOption) {
            SelectedCategoryEvent selectedCategoryEvent = new SelectedCategoryEvent();
            selectedCategoryEvent.option = selectedOption;
            return selectedCategoryEvent;
        }


        public ApprovalOptionsModel option;

    }

    /**
     * ButterKnife.bind fills check and name through the matching ViewBinding class.
     */
    class CategorySelectViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.check)
        public CheckBox check;
        @BindView(R.id.name)
        public TextView name;

        public CategorySelectViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
