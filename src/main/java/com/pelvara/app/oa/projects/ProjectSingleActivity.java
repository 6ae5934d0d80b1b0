/*
 * Presents a single-choice list built from a serializable SelectData extra and returns the tapped
 * item to the caller. onCreate copies the items into dataList and takes the preselected id, the
 * page title and an optional description, and the adapter marks the row whose id equals
 * selectedId. A tap stores that row's id, title and description, sets RESULT_OK with them under
 * three fixed keys and closes the screen.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;

import java.util.ArrayList;
import java.util.List;

public class ProjectSingleActivity extends BaseActivity {

    /**
     * Extra key under which startAction stores the SelectData and onCreate reads it back.
     */
    public static final String DATA_KEY = "data_key";
    @BindView(R.id.recycleView)
    RecyclerView recycleView;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.emptyView)
    EmptyView emptyView;

    private ItemAdapter adapter;
    private ProjectSingleHelper.SelectData selectData;

    /**
     * Starts as "0" and is replaced by SelectData.selectIds when SelectData is present; each item
     * id is compared to it to place the check mark.
     */
    private String selectedId = "0";

    /**
     * Title and description stay null until a row is tapped.
     */
    private String selectedTitle;

    private String selectedDesc;

    private List<MutiSelectModel> dataList = new ArrayList<>();

    /**
     * Opens the screen for a result; the caller gets the selection in onActivityResult under
     * requestCode.
     */
    public static void startAction(Activity activity, ProjectSingleHelper.SelectData selectData, int requestCode) {
        Intent intent = new Intent(activity, ProjectSingleActivity.class);
        intent.putExtra(DATA_KEY, selectData);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_single_layout);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle(getString(R.string.project_type));

        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter();

        selectData = (ProjectSingleHelper.SelectData) getIntent().getSerializableExtra(DATA_KEY);
        if (selectData != null) {
            if (selectData.datas != null)
                dataList.addAll(selectData.datas);
            // The page title from SelectData overrides the default title set above.
            selectedId = selectData.selectIds;
            setTitle(selectData.pageTitle);
        }
        // The description line is made visible only when SelectData carries non-empty text.
        if (selectData != null && !TextUtils.isEmpty(selectData.pageDesc)) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(selectData.pageDesc);
        }
        recycleView.setAdapter(adapter);
        // Runs once after loading; the empty view shows only when no items arrived.
        updateEmptyView();
    }

    protected void updateEmptyView() {
        emptyView.setTitle("无数据");
        emptyView.setImage(R.drawable.empty_generator);
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * TextUtils.equals treats two nulls as equal and a null against a string as unequal.
     */
    private boolean isSelectedId(String id) {
        return TextUtils.equals(selectedId, id);
    }

    /**
     * Raw adapter whose holders always come from createItemHolder, so the cast in onBindViewHolder
     * holds.
     */
    class ItemAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItem((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.project_single_item, parent, false);
            return new ItemHolder(itemView);
        }

        public void bindItem(ItemHolder itemHolder, final int position) {
            if (dataList != null) {
                itemHolder.titleView.setText(dataList.get(position).getTitle());
                itemHolder.selectImg.setVisibility(isSelectedId(dataList.get(position).getId()) ? View.VISIBLE : View.INVISIBLE);
                if(!TextUtils.isEmpty(dataList.get(position).getDesc())){
                    itemHolder.descView.setVisibility(View.VISIBLE);
                    itemHolder.descView.setText(dataList.get(position).getDesc());
                } else {
                    itemHolder.descView.setVisibility(View.GONE);
                }
                // Hides the divider on the last row only; with three items, row 2 has none.
                itemHolder.divider.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
                // A fresh listener is set on each bind and captures this position.
                itemHolder.rootView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        selectedId = String.valueOf(dataList.get(position).getId());
                        selectedTitle = dataList.get(position).getTitle();
                        selectedDesc = dataList.get(position).getDesc();
                        adapter.notifyDataSetChanged();
                        // This call returns the result and finishes immediately,
                        // so one tap both selects and closes.
                        returnSelection();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }
    }

    /**
     * Caches the item views found by id in the inflated row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        View divider;
        ImageView selectImg;
        TextView titleView;
        TextView descView;

        public ItemHolder(View itemView) {
            super(itemView);
            selectImg = (ImageView) itemView.findViewById(R.id.img_select);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            divider = itemView.findViewById(R.id.divider);
            rootView = itemView.findViewById(R.id.rootView);
        }
    }

    /**
     * Returns selectedId, selectedTitle and selectedDesc under the single_select keys with
     * RESULT_OK, then finishes.
     */
    private void returnSelection() {
        Intent intent = new Intent();
        intent.putExtra("single_select_id_key", selectedId);
        intent.putExtra("single_select_title_key", selectedTitle);
        intent.putExtra("single_select_desc_key", selectedDesc);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
