/*
 * Lets the user pick any number of items from a list and returns the picks to the caller.
 * startAction stashes the full list and any preselected items. onCreate reads them back into items
 * and selectedItems, or takes them from the saved state after recreation. Items are matched only
 * by their id string. A row tap toggles one entry, the bottom checkbox selects or clears all of
 * them, and the OK button sends selectedItems back with RESULT_OK. Both select-all paths compare
 * the pick count with getSelectableCount.
 */
package com.pelvara.app.oa.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A reusable multi select list; subclasses can override initData, getSelectableCount,
 * updateOkButton, onAllSelected and onDeselectAll.
 */
public class ProjectMutiSelectActivity extends BaseActivity {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.bottom_bar)
    FrameLayout cardView;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.ok_btn)
    Button ok_btn;

    protected View emptyView;
    protected boolean allSelected = false;
    protected SelectAdapter adapter;
    /**
     * Items picked right now, compared with items by id only. This is the list sent back on OK.
     */
    protected List<MutiSelectModel> selectedItems = new ArrayList<>();
    protected List<MutiSelectModel> items = new ArrayList<>();

    /**
     * Set on both the bottom bar and the OK button, but only a click on the button ends the
     * screen. The picks go back in the launching Intent under the muti_select_data_key extra.
     */
    private SafeClickListener bottomClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == ok_btn) {// 确定
                Intent intent = getIntent();
                intent.putExtra("muti_select_data_key", (Serializable) selectedItems);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * The lists go through AppHelper's stash, and only the title is an Intent extra. The caller
     * receives the picks in onActivityResult under requestCode.
     */
    public static void startAction(Activity activity, String pageTitle,
                                   List<MutiSelectModel> models, List<MutiSelectModel> selectItems, int requestCode) {
        Intent intent = new Intent(activity, ProjectMutiSelectActivity.class);
        AppHelper.stash("models", models);
        AppHelper.stash("selectModels", selectItems);
        intent.putExtra("pageTitle", pageTitle);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_muti_select_layout);
        ButterKnife.bind(this);

        initToolbar2();
        setTitle(getIntent().getStringExtra("pageTitle"));

        cardView.setOnClickListener(bottomClickListener);
        ok_btn.setOnClickListener(bottomClickListener);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking clears the selection only when allSelected is set. A row tap that
                // deselects one item resets allSelected before it unchecks the box, so the other
                // picks survive.
                if (isChecked) { // 全选
                    selectAll();
                } else { // 取消全选
                    if (allSelected) {
                        deselectAll();
                    }
                }
            }
        });

        // The empty view and the adapter must exist before setData below, which updates both of
        // them.
        initEmptyView();

        adapter = new SelectAdapter();
        // initData runs after the adapter exists but before the stashed or saved lists are
        // applied.
        initData();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MutiSelectModel item = (MutiSelectModel) parent.getItemAtPosition(position);

                // Example: with 3 selectable items and 2 picked, tapping the third makes the count
                // 3 and checks the box. Its listener then runs selectAll, which refreshes the list
                // and the button itself, so the method returns early.
                if (!isSelected(item.getId())) {
                    selectedItems.add(item);
                    if (selectedItems.size() == getSelectableCount()) { // 已经全选
                        mCheckBox.setChecked(true);
                        return;
                    }
                } else {
                    deselectItem(item);
                    allSelected = false;
                    mCheckBox.setChecked(false);
                }

                updateOkButton();

                adapter.notifyDataSetChanged();

            }
        });

        // After recreation both lists come from the saved state under the same keys. Otherwise
        // they come from the stash that startAction filled.
        Object modelsObject = savedInstanceState != null
                ? savedInstanceState.getSerializable("models") : AppHelper.takeValue("models");
        List<MutiSelectModel> models = (List<MutiSelectModel>) modelsObject;
        Object selectModelsObject = savedInstanceState != null
                ? savedInstanceState.getSerializable("selectModels") : AppHelper.takeValue("selectModels");
        List<MutiSelectModel> selectModels = (List<MutiSelectModel>) selectModelsObject;

        // Preselected items are added before setData, so its all-selected check already sees them.
        if (selectModels != null) {
            selectedItems.addAll(selectModels);
        }

        if (models != null) {
            setData(models);
        }

        fillView();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the keys onCreate reads first, so the picks survive recreation.
        outState.putSerializable("models", (Serializable) items);
        outState.putSerializable("selectModels", (Serializable) selectedItems);
    }

    protected void initData() {

    }

    // 方便重写处理
    protected int getSelectableCount() {
        // Defaults to every item. The pick count is compared with this value to decide when all
        // items are picked.
        return items.size();
    }

    public void fillView() {
        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        updateOkButton();
    }

    protected void updateOkButton() {
        // Shows the current pick count through a format string resource.
        ok_btn.setText(getString(R.string.choose_file_submit, selectedItems.size()));
    }

    public void setData(List<MutiSelectModel> models) {
        items.clear();
        items.addAll(models);
        adapter.notifyDataSetChanged();

        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

        // A non-empty selection that already covers every selectable item checks the select-all
        // box. Through its listener, selectedItems then becomes a copy of items.
        if (selectedItems.size() != 0 && selectedItems.size() == getSelectableCount()) {
            mCheckBox.setChecked(true);
        }
    }

    protected void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) findViewById(R.id.empty_image)).setImageResource(R.drawable.empty_project);
        ((TextView) findViewById(R.id.tv_empty_title)).setText("暂无数据");
        ((TextView) findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemHolder;

            if (convertView == null) {
                itemHolder = new ItemViewHolder();
                convertView = LayoutInflater.from(ProjectMutiSelectActivity.this).inflate(R.layout.project_muti_select_item, parent, false);
                itemHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                itemHolder.titleView = (TextView) convertView.findViewById(R.id.item_txt);
                itemHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.mAvatarView);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemViewHolder) convertView.getTag();
            }

            // The row checkbox only mirrors the state. Disabling its input lets taps reach the
            // list's item click.
            itemHolder.checkBox.setEnabled(false);
            itemHolder.checkBox.setClickable(false);
            itemHolder.checkBox.setLongClickable(false);
            itemHolder.checkBox.setFocusable(false);
            itemHolder.checkBox.setFocusableInTouchMode(false);

            itemHolder.checkBox.setChecked(isSelected(items.get(position).getId()));
            itemHolder.titleView.setText(items.get(position).getTitle());
            // The avatar shows only for a non-empty url. Otherwise it is hidden, so a recycled row
            // drops its old image.
            if (!TextUtils.isEmpty(items.get(position).getUrl())) {
                itemHolder.avatarView.setImageURI(items.get(position).getUrl());
                itemHolder.avatarView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.avatarView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    static class ItemViewHolder {
        CheckBox checkBox;
        TextView titleView;
        SimpleDraweeView avatarView;
    }

    /**
     * Scans the whole list and removes only the last entry whose id matches.
     */
    protected void deselectItem(MutiSelectModel item) {
        int index = -1;

        for (int i = 0; i < selectedItems.size(); i++) {
            if (TextUtils.equals(selectedItems.get(i).getId(), item.getId())) {
                index = i;
            }
        }

        if (index != -1) {
            selectedItems.remove(index);
        }
    }

    protected boolean isSelected(String id) {
        for (MutiSelectModel item : selectedItems) {
            // TextUtils.equals also treats two null ids as equal.
            if (TextUtils.equals(id, item.getId())) {
                return true;
            }
        }

        return false;
    }

    private void selectAll() {
        // Replaces any partial selection with every item instead of appending, so no item ends up
        // listed twice.
        selectedItems.clear();
        allSelected = true;
        selectedItems.addAll(items);
        ok_btn.setEnabled(true);

        adapter.notifyDataSetChanged();
        updateOkButton();

        onAllSelected();
    }

    protected void onAllSelected() {

    }

    private void deselectAll() {
        // The checkbox is left as it is, since this runs from its own uncheck.
        selectedItems.clear();
        allSelected = false;
        adapter.notifyDataSetChanged();
        updateOkButton();

        onDeselectAll();
    }

    protected void onDeselectAll() {

    }
}
