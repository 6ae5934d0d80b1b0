/*
 * Shows a list of dictionary items for picking one or several, and reports the choice over
 * EventBus rather than through an activity result. getIntent packs the full list, the preselected
 * items, the mode, the title, the required flag and a request code into extras, and onCreate reads
 * them back. In single mode a tap submits at once; in multi mode taps toggle items and the confirm
 * button, whose label shows the count, submits. selectedItems is shared with the adapter, so each
 * change to it is followed by notifyDataSetChanged().
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmDictAdapter;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.design.SafeClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CrmDictsActivity extends RootActivity {
    /**
     * The same list instance is given to the adapter and posted in the event, so it is changed in
     * place and never replaced.
     */
    private ArrayList<DictItem> selectedItems = new ArrayList<>();
    private ArrayList<DictItem> allItems = new ArrayList<>();
    private CrmDictAdapter adapter;
    private Button confirmButton;

    private boolean singleMode, isRequired;//isRequired标识是否为必填项

    private String title;

    /**
     * Sent back in OnSelectDictEvent so the listener can tell which picker answered; it is -1 when
     * the extra is absent.
     */
    private int requestCode;

    public static Intent getIntent(Context context, ArrayList<DictItem> list, ArrayList<DictItem> allItems, boolean singleMode, String title, boolean isRequired, int requestCode) {
        Intent intent = new Intent(context, CrmDictsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selected", list);
        bundle.putParcelableArrayList("allItems", allItems);
        bundle.putBoolean("singleMode", singleMode);
        bundle.putString("title", title);
        bundle.putBoolean("isRequired", isRequired);
        bundle.putInt("requestCode", requestCode);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_customer_dicts);
        initToolbar();
        isRequired = getIntent().getBooleanExtra("isRequired", false);
        singleMode = getIntent().getBooleanExtra("singleMode", false);
        title = getIntent().getExtras().getString("title", "");
        requestCode = getIntent().getExtras().getInt("requestCode", -1);
        setTitle(title);
        // The confirm area exists only in multi mode. In single mode confirmButton stays null and
        // updateConfirmButton does nothing.
        if (!singleMode) {
            confirmButton = (Button) findViewById(R.id.btn_ok);
            findViewById(R.id.fl_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The required check happens only here, because single mode always submits
                    // exactly one item.
                    if (isRequired && selectedItems.isEmpty()) {
                        Toast.makeText(CrmDictsActivity.this, title + "不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        submitSelection();
                    }
                }
            });
            // Shows "(0)" at first; the label is refreshed again once the preselected items are
            // copied in below.
            updateConfirmButton();
        }

        ListView listView = (ListView) findViewById(R.id.customer_select_listView);
        // This local list shadows the field; its items are copied into the field so the adapter
        // sees the field's list.
        ArrayList<DictItem> allItems = getIntent().getExtras().getParcelableArrayList("allItems");
        if (allItems != null) {
            this.allItems.addAll(allItems);
            for (DictItem dictItem :
                    this.allItems) {
                // Items with an empty or null name get a placeholder label, so no row is shown
                // blank.
                if (TextUtils.isEmpty(dictItem.getName())) {
                    dictItem.setName("无");
                }
            }
        }
        ArrayList<DictItem> selected = getIntent().getParcelableArrayListExtra("selected");
        if (selected != null) {
            selectedItems.addAll(selected);
            updateConfirmButton();
        }
        adapter = new CrmDictAdapter(this, this.allItems, selectedItems);
        adapter.setSelectMode(singleMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is used directly as an index into allItems, which is the list
                // the adapter shows.
                DictItem item = CrmDictsActivity.this.allItems.get(position);
                if (singleMode) {
                    // Single mode replaces any preselection with the tapped item. For example,
                    // with [A] preselected, a tap on B submits [B].
                    selectedItems.clear();
                    selectedItems.add(item);
                    adapter.notifyDataSetChanged();
                    submitSelection();
                } else {
                    // The DictItem returned by isSelected is what gets removed. The preselected
                    // entries come from a separate extra than allItems, so the tapped item itself
                    // may not be the object held in selectedItems.
                    DictItem selectedItem = adapter.isSelected(item);
                    if (selectedItem != null) {
                        selectedItems.remove(selectedItem);
                    } else {
                        selectedItems.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    updateConfirmButton();
                }
            }
        });
    }

    private void updateConfirmButton() {
        if (confirmButton != null) confirmButton.setText("确定(" + selectedItems.size() + ")");
    }

    /**
     * 提交已选择数据
     */
    private void submitSelection() {
        // finish() follows at once, and subscribers receive the live selectedItems list, which is
        // not copied here.
        EventBus.getDefault().post(new OnSelectDictEvent(selectedItems, requestCode));
        finish();
    }
}
