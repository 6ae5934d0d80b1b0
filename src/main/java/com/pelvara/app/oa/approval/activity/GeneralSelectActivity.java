/*
 * Shows a list of items passed in the launching intent and records which rows the user checks,
 * plus any text typed into editable rows. parseIntent fills selectItems and checkedData, and the
 * list is bound only when it succeeds. SelectItemAdapter reads and changes checkedData as rows are
 * bound, typed into and tapped. checkedData holds one entry per touched row, found with a
 * SelectData built from the row position. submitSelection turns the checked entries into the
 * posted event, either from the menu or straight after a radio tap.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.SelectEvent;
import com.pelvara.app.oa.approval.model.ElementPropertyItem;
import com.pelvara.app.oa.approval.model.SelectData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick items from a list passed in the intent. In choose mode, the checked items go
 * to EventBus.getDefault().post as a SelectEvent carrying the key. Type "checkbox" collects several items
 * until done; "radio" closes on the first tap.
 */
public class GeneralSelectActivity extends BaseActivity {

    /**
     * Extra keys written by navGeneralSelectActivity and read back in parseIntent and initViews;
     * both sides must use the same constant or the value is silently lost.
     */
    public static final String INTENT_DATA = "_selectdata";
    public static final String INTENT_LAST_DATA = "_lastselectData";
    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_TYPE = "_TYPE";
    public static final String INTENT_KEY = "_key";
    public static final String INTENT_IS_CHOOSE = "_is_choose";

    /**
     * Rows to display; only intent entries that really are ElementPropertyItem end up here, in
     * their original order.
     */
    private List<ElementPropertyItem> selectItems = new ArrayList<ElementPropertyItem>();
    /**
     * Per-row state, seeded from the last selection. An entry can exist unchecked just to keep
     * typed text, so only entries with isChecked() true are posted.
     */
    private List<SelectData> checkedData = new ArrayList<SelectData>();
    /**
     * Stays null when parseIntent fails; the radio branch of the row click listener also uses it
     * to refresh the list before closing.
     */
    private BaseAdapter adapter;
    /**
     * Sent back unchanged in every SelectEvent; an empty key makes parseIntent fail, so the list
     * is never shown.
     */
    private String selectKey;
    /**
     * Only "checkbox", "radio" and "select" get special binding; any other value leaves every row
     * with the reset check icon.
     */
    private String selectType;
    /**
     * When false, rows get no click or text listeners, the edit field is disabled and the done
     * menu item is hidden.
     */
    private boolean isChoose;
    private LayoutInflater layoutInflater;

    /**
     * Both lists are cast to Serializable, so callers must pass serializable List implementations
     * such as ArrayList; any other list type throws ClassCastException here.
     */
    public static void navGeneralSelectActivity(Context context, List<ElementPropertyItem> data, List<SelectData> lastData, String type, String key, boolean isChoose, String title) {
        Intent intent = new Intent(context, GeneralSelectActivity.class);
        intent.putExtra(INTENT_DATA, (Serializable) data);
        intent.putExtra(INTENT_LAST_DATA, (Serializable) lastData);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_KEY, key);
        intent.putExtra(INTENT_IS_CHOOSE, isChoose);
        intent.putExtra(INTENT_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generalapproval_select_layout);
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The title and adapter are set only when there are items and a key; otherwise the screen
        // stays empty but still gets its toolbar.
        if (parseIntent()) {
            initViews();
        }
        initToolbar2();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!isChoose) {
            // Hide the "done" item when selection is not allowed.
            menu.findItem(R.id.ok).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The event is posted before finish(), so a subscriber receives it while this screen is
        // still closing.
        if (id == R.id.ok) {
            submitSelection();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when at least one ElementPropertyItem arrived and the key is non-empty.
     * Wrong-typed list entries are dropped without error, e.g. a list of three items with one
     * String yields two rows.
     */
    private boolean parseIntent() {

        if (getIntent().hasExtra(INTENT_DATA)
                && getIntent().getSerializableExtra(INTENT_DATA) instanceof List) {

            for (Object object : (List<?>) getIntent().getSerializableExtra(INTENT_DATA)) {
                if (object instanceof ElementPropertyItem) {
                    this.selectItems.add((ElementPropertyItem) object);
                }
            }
        }
        // A missing key becomes "", which makes this method return false.
        selectKey = getIntent().hasExtra(INTENT_KEY) ? getIntent().getStringExtra(INTENT_KEY) : "";
        isChoose = getIntent().getBooleanExtra(INTENT_IS_CHOOSE, false);
        // Entries keep their own checked flag and content, so rows from the last selection appear
        // ticked, or filled in, when first bound.
        List<SelectData> temp = new ArrayList<>();
        if (getIntent().hasExtra(INTENT_LAST_DATA)
                && getIntent().getSerializableExtra(INTENT_LAST_DATA) instanceof List) {

            for (Object object : (List<?>) getIntent().getSerializableExtra(INTENT_LAST_DATA)) {
                if (object instanceof SelectData) {
                    temp.add((SelectData) object);
                }
            }
        }
        checkedData.addAll(temp);
        // May be null when the extra is absent; binding then falls through both type branches.
        selectType = getIntent().getStringExtra(INTENT_TYPE);
        return selectItems != null && !selectItems.isEmpty() && selectKey != null && !TextUtils.isEmpty(selectKey);
    }

    private void initViews() {
        setTitle(getIntent().getStringExtra(INTENT_TITLE));
        ListView listView = (ListView) findViewById(R.id.select_list);

        adapter = new SelectItemAdapter();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Unchecked entries that only hold typed text, and null entries, are left out. An empty list
     * is still posted, so the receiver can see that everything was cleared.
     */
    private void submitSelection() {
        List<SelectData> selected = new ArrayList<SelectData>();
        for (SelectData select : checkedData) {
            if (select != null && select.isChecked()) {
                selected.add(select);
            }
        }
        EventBus.getDefault().post(new SelectEvent(selectKey, selected));
    }

    class SelectItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return selectItems == null ? 0 : selectItems.size();
        }

        @Override
        public Object getItem(int position) {
            return selectItems == null ? null : selectItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SelectItemHolder viewHolder = null;
            View view = null;
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.general_select_item_layout, null);
                viewHolder = new SelectItemHolder();
                viewHolder.contentView = (TextView) view.findViewById(R.id.item_content);
                viewHolder.checkView = (ImageView) view.findViewById(R.id.item_check);
                viewHolder.editLayout = (RelativeLayout) view.findViewById(R.id.item_edit_layout);
                viewHolder.editView = (EditText) view.findViewById(R.id.item_edit);
                viewHolder.hintView = (TextView) view.findViewById(R.id.right_hint);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (SelectItemHolder) convertView.getTag();
            }
            bindView(viewHolder, position);
            return view;
        }

        /**
         * Resets every recycled row before binding. Clearing the text while the old watcher is
         * still attached is harmless, because the watcher ignores empty text. Removing that
         * watcher stops text meant for another position from being written into the wrong entry.
         */
        private void bindView(final SelectItemHolder viewHolder, final int position) {
            viewHolder.editView.setText("");
            viewHolder.editView.clearFocus();
            viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_normal);
            viewHolder.checkView.setOnClickListener(null);
            viewHolder.editView.removeTextChangedListener((TextWatcher) viewHolder.editView.getTag(R.id.edit_textwatcher));

            viewHolder.contentView.setText(selectItems.get(position) != null ? selectItems.get(position).getValue()
                    : "");
            viewHolder.hintView.setText(selectItems.get(position) != null ? selectItems.get(position).getAddInputText()
                    : "");

            if (isChoose) {
                // Typed text is kept in checkedData so it survives scrolling. For example, typing
                // "abc" into row 2 with no entry adds SelectData(2, "abc") unchecked. A later tap
                // on the icon finds that entry and marks it checked.
                final TextWatcher watcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Returning on empty text means deleting all characters leaves the
                        // previously stored content in the entry.
                        if (TextUtils.isEmpty(s.toString())) {
                            return;
                        }
                        int index = checkedData.indexOf(new SelectData(position));
                        if (index < 0 || index >= checkedData.size()) {
                            SelectData data = new SelectData(position, s.toString());
                            data.setChecked(false);
                            checkedData.add(data);
                        } else {
                            SelectData selectData = checkedData.get(index);
                            if (selectData != null) {
                                selectData.setContent(s.toString());
                            }
                        }
                    }
                };
                viewHolder.editView.setTag(R.id.edit_textwatcher, watcher);
                viewHolder.editView.addTextChangedListener(watcher);
            } else {
                viewHolder.editView.setEnabled(false);
                viewHolder.editView.setInputType(InputType.TYPE_NULL);
            }
            // In checkbox mode a row shows pressed only if its entry is checked. The stored text
            // is restored into the edit field only for items whose isEdit() is true.
            if ("checkbox".equals(selectType)) {
                int index = checkedData.indexOf(new SelectData(position));
                if (index >= 0) {
                    if (checkedData.get(index) != null && checkedData.get(index).isChecked()) {
                        viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_pressed);
                    }

                    if (selectItems.get(position) != null && selectItems.get(position).isEdit()) {
                        viewHolder.editView.setText(checkedData.get(index) != null ? checkedData.get(index).getContent()
                                : "");
                    }
                }

                if (selectItems.get(position) != null && selectItems.get(position).isEdit()) {
                    viewHolder.editLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.editLayout.setVisibility(View.GONE);
                }
            } else if ("radio".equals(selectType)
                    || "select".equals(selectType)) {
                if (checkedData.contains(new SelectData(position))) {
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                    viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_pressed);
                } else {
                    viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_normal);
                }
            }

            if (isChoose) {
                // The click is handled in three cases. A checked entry is removed, which also
                // drops its stored text. An unchecked entry is marked checked. A row with no entry
                // gets a new checked entry, built with the current edit text.
                viewHolder.checkView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        String inputContent = viewHolder.editView.getText().toString();
                        SelectData data = new SelectData(position, inputContent);
                        if (checkedData.contains(data)) {
                            int index = checkedData.indexOf(data);
                            SelectData tempData = checkedData.get(index);
                            if (tempData != null && tempData.isChecked()) {
                                checkedData.remove(data);
                                viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_normal);
                            } else if (tempData != null) {
                                tempData.setChecked(true);
                                viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_pressed);

                            }
                        } else {
                            data.setChecked(true);
                            viewHolder.checkView.setImageResource(R.drawable.contacts_icon_select_pressed);
                            // Radio replaces the whole selection with this row and posts and
                            // closes at once. For example, tapping row 3 with row 1 preselected
                            // posts only row 3. In "select" and "checkbox" modes the new entry is
                            // added next to any existing ones.
                            if (selectType.equals("radio")) {
                                checkedData.clear();
                                checkedData.add(data);
                                adapter.notifyDataSetChanged();
                                submitSelection();
                                finish();
                            } else {
                                checkedData.add(data);
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the row's views after the first lookup, stored as the row view's tag so recycled rows
     * skip findViewById.
     */
    public class SelectItemHolder {
        TextView contentView;
        TextView hintView;
        ImageView checkView;
        RelativeLayout editLayout;
        EditText editView;
    }
}
