/*
 * Lets the user view or pick items from a list passed in by another screen. selectItems stashes
 * the callback and item list under this class key and starts the activity with its title and mode
 * flags, and onCreate takes them back. A RecyclerView adapter shows each item with a checkbox and,
 * for items that allow it, an extra text field, writing changes straight into the item objects. In
 * editable mode the OK menu item hands the selected items to the callback and closes the screen.
 * In read-only mode OK is hidden and nothing is returned.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.templates.model.BasicSelectable;
import com.pelvara.app.oa.report.templates.model.ISelectCallback;
import com.pelvara.app.oa.report.templates.model.ISelectable;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectItemActivity extends BaseActivity {

    private List<BasicSelectable> items; //需要选择的列表
    private String title;
    private ISelectCallback callback;
    private boolean editable = false; //是否可编辑
    private boolean singleChoice = false; //是否单选

    public static void selectItems(Context context, String title, List<? extends BasicSelectable> items, ISelectCallback callback, boolean singleChoice, boolean editable){
        // The callback and the items share one class key, and onCreate takes them back in this
        // same order. The two pairs must stay in step, because each take is cast to a fixed type.
        AppHelper.stashByClass(SelectItemActivity.class, callback);
        AppHelper.stashByClass(SelectItemActivity.class, items);
        Intent intent = new Intent(context, SelectItemActivity.class);
        intent.putExtra("single_choice", singleChoice);
        intent.putExtra("is_editable", editable);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化参数
        title = this.getIntent().getStringExtra("title");
        editable = this.getIntent().getBooleanExtra("is_editable", false);
        singleChoice = this.getIntent().getBooleanExtra("single_choice", false);

        //从前一个页面获取传递的参数
        callback = (ISelectCallback) AppHelper.takeByClass(SelectItemActivity.class);
        items = (List<BasicSelectable>) AppHelper.takeByClass(SelectItemActivity.class);
        // Without items there is nothing to show, so the screen closes before any layout is set.
        // initViews and the adapter rely on items being non-null.
        if (null == items){
            finish();
            return;
        }
        setContentView(R.layout.activity_select_item);
        setTitle(title);
        initToolbar2();

        initViews();
        enableTouchHideKeyboard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hiding OK in read-only mode means the callback can only be invoked from an editable
        // list.
        if (!editable) {
            menu.findItem(R.id.ok).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int i = item.getItemId();
        if (i == R.id.ok) {
            // Selections are read from the item objects themselves, not from the checkboxes, so
            // rows scrolled off screen still count.
            callback.onSelect(getSelectedItems());
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private void initViews(){
        inflater = getLayoutInflater();
        recyclerView = (RecyclerView) this.findViewById(R.id.select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = inflater.inflate(R.layout.layout_item_select, parent, false);
                return new ItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                final BasicSelectable item = items.get(position);
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                itemHolder.contentText.setText(item.getValue());
                itemHolder.checkBox.setVisibility(View.VISIBLE);

                if (editable){
                    //可编辑
                    itemHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
                            // clearSelection unmarks every item and refreshes the list before the
                            // tapped item is marked. For example, tapping row 3 while row 1 is
                            // checked leaves only row 3 selected. Unchecking a row in
                            // single-choice mode leaves nothing selected.
                            if (singleChoice) {
                                //单选时先将其它都反选
                                clearSelection();
                            }
                            item.setSelected(isChecked);
                        }
                    });

                    if (item.isAddInput()){
                        //有添加输入框
                        itemHolder.editLayout.setVisibility(View.VISIBLE);
                        itemHolder.hintText.setText(item.getAddInputText());
                        if (itemHolder.watcher != null) {
                            itemHolder.editText.removeTextChangedListener(itemHolder.watcher);
                        }
                        // The text is set while no watcher is attached, so filling in a recycled
                        // row does not write the old text back into the item.
                        itemHolder.editText.setText(item.getAddContent());
                        // The watcher of an earlier item is removed above, so only the bound
                        // item's watcher stays attached to the EditText.
                        itemHolder.watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Typed text is written straight into the item, so it is part of
                                // what the callback receives on OK.
                                item.setAddContent(s.toString());
                            }
                        };
                        itemHolder.editText.addTextChangedListener(itemHolder.watcher);
                    }else {
                        itemHolder.editLayout.setVisibility(View.GONE);
                    }
                }else {
                    //不可编辑
                    itemHolder.checkBox.setEnabled(false);
                    if (item.isAddInput()){
                        //有添加输入框
                        itemHolder.editLayout.setVisibility(View.VISIBLE);
                        itemHolder.editText.setText(item.getAddContent());
                        itemHolder.editText.setEnabled(false);
                        itemHolder.hintText.setText(item.getAddInputText());
                    }else {
                        itemHolder.editLayout.setVisibility(View.GONE);
                    }
                }

                // The checked state always comes from the item's model, so a recycled row never
                // keeps the previous item's check.
                itemHolder.checkBox.setChecked(items.get(position).isSelected());
            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            class ItemViewHolder extends RecyclerView.ViewHolder{
                TextView contentText;
                CheckBox checkBox;
                View editLayout;
                EditText editText;
                TextView hintText;
                TextWatcher watcher;

                public ItemViewHolder(View itemView) {
                    super(itemView);
                    contentText = (TextView) itemView.findViewById(R.id.item_content);
                    checkBox = (CheckBox) itemView.findViewById(R.id.item_check);
                    editLayout = itemView.findViewById(R.id.item_edit_layout);
                    editText = (EditText) itemView.findViewById(R.id.item_edit_text);
                    hintText = (TextView) itemView.findViewById(R.id.right_hint);
                }
            }
        });
    }

    private void clearSelection(){
        for (ISelectable item : items){
            item.setSelected(false);
        }
        // notifyDataSetChanged rebinds the visible rows, so their checkboxes drop any stale
        // checks.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private List<ISelectable> getSelectedItems(){
        // Keeps the original list order. The result is empty, not null, when nothing is selected.
        List<ISelectable> selectList = new ArrayList<>();
        for (ISelectable item : items){
            if (item.isSelected()){
                selectList.add(item);
            }
        }
        return selectList;
    }
}
