/*
 * Shows a list of customers linked to some record and lets the user select and unlink them, or
 * open a customer's details. Subclasses supply the data through setData, the permission check, the
 * network refresh and the edit-mode transitions. The "mode" intent extra fixes editMode for the
 * whole life of the screen. In edit mode, row taps and the master checkbox keep selectedIds in
 * step, and the bottom cancel button asks for confirmation before removeSelected removes the
 * chosen rows. In view mode, rows open the detail screen and the bottom bar starts the association
 * picker. The right-hand menu action then switches between the two modes.
 */
package com.pelvara.app.oa.projects;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomerInfoActivity extends BaseActivity {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.bottom_bar)
    FrameLayout cardView;
    @BindView(R.id.add_txt)
    TextView add_txt;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.cancel_btn)
    Button cancel_btn;
    @BindView(R.id.bottom_layout)
    LinearLayout layout;

    protected View emptyView;
    protected boolean editMode;
    protected boolean allSelected = false;
    /**
     * Holds ids of checked rows as strings; row taps store the decimal form of the parsed id,
     * while selectAll copies the raw id fields.
     */
    protected List<String> selectedIds = new ArrayList<>();
    protected List<AssociateData> dataList = new ArrayList<>();

    protected CustomerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_customer);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initToolbar2();
        setTitle("关联客户");
        cardView.setOnClickListener(clickListener);
        cancel_btn.setOnClickListener(clickListener);
        editMode = getIntent().getBooleanExtra("mode", false);
        // Unchecking clears everything only when allSelected is set, so a programmatic uncheck
        // after a single row is deselected leaves the other selections in place.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAll();
                } else {
                    if (allSelected) {
                        clearSelection();
                    }
                }
            }
        });
        initEmptyView();
        adapter = new CustomerAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position maps directly into dataList because the adapter draws rows in
                // the same order.
                long customerId = StringUtils.toLong(dataList.get(position).id);
                if (editMode) {
                    if (!isSelected(customerId)) {
                        selectedIds.add(String.valueOf(customerId));
                        // With three rows, tapping the third unselected one makes the size 3 equal
                        // to 3; checking the master box then runs selectAll, which rebuilds the
                        // list, enables cancel and refreshes the rows, so the steps below are
                        // skipped.
                        if (selectedIds.size() == dataList.size()) {
                            mCheckBox.setChecked(true);
                            return;
                        }
                    } else {
                        selectedIds.remove(String.valueOf(customerId));
                        // allSelected is cleared before the box is unchecked so the change
                        // listener does not wipe the remaining selections.
                        allSelected = false;
                        mCheckBox.setChecked(false);
                    }
                    // The cancel button is enabled only while at least one row is selected.
                    cancel_btn.setEnabled(selectedIds.size() == 0 ? false : true);
                    adapter.notifyDataSetChanged();
                } else {
                    ProjectRouter.openCustomerDetail(CustomerInfoActivity.this, String.valueOf(customerId));
                }
            }
        });
        fillView();
    }

    /**
     * Applies the initial visibility from editMode: the bottom action layout appears only when
     * editing, and the add label only when viewing.
     */
    public void fillView() {
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        cancel_btn.setEnabled(selectedIds.size() == 0 ? false : true);
        layout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        add_txt.setVisibility(editMode ? View.GONE : View.VISIBLE);
    }

    /**
     * A null list leaves the screen empty. The bottom bar and its divider follow hasPermission.
     * The menu is rebuilt because whether the action shows depends on the list size.
     */
    public void setData(List<AssociateData> list) {
        dataList.clear();
        if (list != null)
            dataList.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        if (!hasPermission()) {
            cardView.setVisibility(View.GONE);
            findViewById(R.id.comment_layout_line).setVisibility(View.GONE);
        } else {
            cardView.setVisibility(View.VISIBLE);
            findViewById(R.id.comment_layout_line).setVisibility(View.VISIBLE);
        }
        invalidateOptionsMenu();
    }

    public abstract boolean hasPermission();

    public abstract void requestNet();

    //移除已选中的客户并刷新
    private void removeSelected() {
        for (String id : selectedIds) {

            int index = -1;
            for (int i = 0; i < dataList.size(); i++) {
                if (id.equals(dataList.get(i).id)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                dataList.remove(index);
            }
        }
        clearSelection();
        mCheckBox.setChecked(false);
        if (dataList.size() == 0) {
            mCheckBox.setEnabled(false);
        }
        emptyView.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
        requestNet();
    }


    /**
     * Any instance that receives the "backDetail" key closes itself, which lets several open
     * screens close together.
     */
    public void onEventMainThread(String eventKey) {
        if ("backDetail".equals(eventKey)) {
            finish();
        }
    }

    public void onEventMainThread(AssociateTypeEvent event) {
        // This local list shadows the field. A null payload is ignored; otherwise the rows are
        // replaced and the subclass refresh follows.
        List<AssociateData> dataList = event.getAssociateType().getData();
        if (dataList != null) {
            setData(dataList);
            requestNet();
        }
    }


    @Override
    public void onBackPressed() {
        // In edit mode, the "backDetail" key is passed on before the default back handling runs.
        if (editMode) {
            EventBus.getDefault().post("backDetail");
        }
        super.onBackPressed();
    }

    protected void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ImageView imageView = (ImageView) findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.crm_empty_customer);
        TextView title = (TextView) findViewById(R.id.tv_empty_title);
        title.setText("暂无关联客户");
        TextView hint = (TextView) findViewById(R.id.tv_empty_hint);
        // The hint text is set but stays hidden.
        hint.setVisibility(View.GONE);
        hint.setText("点击下方按钮选择需要关联的客户");
    }

    class CustomerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CustomerInfoActivity.this).inflate(R.layout.my_task_custom_item, parent, false);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.titleText = (TextView) convertView.findViewById(R.id.item_txt);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            holder.arrowView.setVisibility(editMode ? View.GONE : View.VISIBLE);

            //复选框只显示选中状态，点击交给列表项处理
            holder.checkBox.setEnabled(false);
            holder.checkBox.setClickable(false);
            holder.checkBox.setLongClickable(false);
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);

            // The checked state comes from selectedIds and not from the recycled view, so stale
            // checks never carry over.
            holder.checkBox.setChecked(isSelected(StringUtils.toLong(dataList.get(position).id)));
            holder.titleText.setText(dataList.get(position).title);
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView arrowView;
        CheckBox checkBox;
        TextView titleText;
    }

    /**
     * Converts the id back to its decimal string and scans the list, so each call costs time in
     * proportion to the selection size.
     */
    private boolean isSelected(long id) {
        String putId = String.valueOf(id);
        for (String original : selectedIds) {
            if (putId.equals(original))
                return true;
        }
        return false;
    }

    private SafeClickListener clickListener = new SafeClickListener() {

        @Override
        public void onSingleClick(View view) {
            // Outside edit mode, the bottom bar opens the customer association picker seeded with
            // the rows already shown. The result is expected back as an AssociateTypeEvent.
            if (view == cardView && !editMode) {
                AssociateType type = new CustomerAssociateType();
                type.setDataList(dataList);
                type.onClick(CustomerInfoActivity.this, type, true);
            } else if (view == cancel_btn) {
                // The prompt includes how many customers are selected. The callback handed to the
                // builder runs removeSelected.
                new MaterialDialog
                        .Builder(CustomerInfoActivity.this)
                        .content(getString(R.string.project_unrelated_toast, selectedIds.size()))
                        .positiveText(getString(R.string.confirm))
                        .negativeText(getString(R.string.cancel))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                removeSelected();
                            }
                        })
                        .build().show();
            }
        }
    };

    /**
     * Rebuilds the selection from scratch so no duplicates build up, then enables cancel and
     * redraws every checkbox.
     */
    private void selectAll() {
        selectedIds.clear();
        allSelected = true;

        for (AssociateData d : dataList) {
            selectedIds.add(d.id);
        }
        cancel_btn.setEnabled(true);
        adapter.notifyDataSetChanged();
    }

    private void clearSelection() {
        selectedIds.clear();
        allSelected = false;
        cancel_btn.setEnabled(false);
        adapter.notifyDataSetChanged();
    }


    protected boolean isCreateActionVisible() {
        // The action shows only with permission, and then either in edit mode or when the list is
        // not empty. Example: with permission, in view mode and with no rows, it stays hidden.
        return hasPermission() && (editMode ? true : dataList.size() == 0 ? false : true);
    }

    public String getRightTitle() {
        return editMode ? "完成" : "编辑";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_list_menu, menu);
        menu.findItem(R.id.action_create).setIcon(null);
        // The icon is removed so the action appears as text, titled by getRightTitle.
        menu.findItem(R.id.action_create).setVisible(isCreateActionVisible());
        menu.findItem(R.id.action_create).setTitle(getRightTitle());
        return true;
    }

    public abstract void finishBackClick();

    public abstract void startEditMode();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_create) {
            // In edit mode, the action hands control to finishBackClick and then closes the
            // screen; in view mode, it asks the subclass to enter edit mode.
            if (editMode) {
                finishBackClick();
                finish();
            } else {
                startEditMode();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
