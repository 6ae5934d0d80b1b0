/*
 * Lets the user pick one document type for a search from the fixed list SearchDocTypes.TYPES. The
 * caller passes the current selection in the "types" extra, and those rows show as checked.
 * Tapping a row replaces the selection with that single type. It then posts a SearchGroup event on
 * the default EventBus, carrying the type's label and the selection list, and closes the screen.
 */
package com.pelvara.app.oa.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.search.ListItemChoiceView;
import com.pelvara.app.oa.search.SearchDocTypes;
import com.pelvara.app.oa.search.SearchGroup;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectDocTypeActivity extends BaseActivity {
    /**
     * Starts empty. initViews swaps in the caller's list when the "types" extra is present, so the
     * event later carries that same list object.
     */
    ArrayList<String> selectedTypes = new ArrayList<>();

    /**
     * Starts this screen for a result, passing the current selection under "types"; initViews
     * reads it back from that extra.
     */
    public static void runActivityForResult(Activity activity, ArrayList<String> types, int requestCode) {
        Intent intent = new Intent(activity, SelectDocTypeActivity.class);
        intent.putExtra("types", types);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_doc_type);
        initToolbar2();
        initViews();
    }

    private void initViews() {
        // With no extra, selectedTypes stays empty, nothing matches in the loop below, and the
        // empty-list check checks row 0 instead.
        ArrayList<String> types = getIntent().getStringArrayListExtra("types");
        if (types != null) {
            selectedTypes = types;
        }

        setTitle(getString(R.string.choose_doc_type));
        ListView listView = (ListView) findViewById(R.id.list_view);
        // Single choice mode makes setItemChecked(i, true) uncheck any other row, so the ListView
        // shows at most one checked row.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first keeps exactly one type in the list. The position indexes TYPES
                // directly because the adapter lists rows in array order.
                selectedTypes.clear();
                selectedTypes.add(SearchDocTypes.TYPES[position]);
                EventBus.getDefault().post(new SearchGroup(getTypeLabel(SearchDocTypes.TYPES[position]), selectedTypes));
                finish();
            }
        });

        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return SearchDocTypes.TYPES.length;
            }

            @Override
            public Object getItem(int position) {
                return SearchDocTypes.TYPES[position];
            }

            @Override
            public long getItemId(int position) {
                // Every row has id 0; the click handler works from the position and never reads
                // the id.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ListItemChoiceView itemChoiceView;
                // Recycled rows are reused. The cast holds because this adapter only ever creates
                // ListItemChoiceView rows.
                if (convertView == null) {
                    itemChoiceView = new ListItemChoiceView(SelectDocTypeActivity.this);
                } else {
                    itemChoiceView = (ListItemChoiceView) convertView;
                }
                // The check mark is set on every bind from selectedTypes, so a recycled row never
                // keeps the state of the row it showed before.
                if (selectedTypes.contains(SearchDocTypes.TYPES[position])) {
                    Logger.debug("doc" + TAG, "checked " + position);
                    itemChoiceView.setChecked(true);
                } else {
                    Logger.debug("doc" + TAG, "unchecked " + position);
                    itemChoiceView.setChecked(false);
                }
                itemChoiceView.setText(getTypeLabel(SearchDocTypes.TYPES[position]));
                return itemChoiceView;
            }
        });

        // Syncs the ListView's own checked state with selectedTypes. In single choice mode, if
        // several types match, the last matching index stays checked.
        for (int i = 0; i < SearchDocTypes.TYPES.length; ++i) {
            if (selectedTypes.contains(SearchDocTypes.TYPES[i])) {
                listView.setItemChecked(i, true);
            }
        }

        // When nothing is selected, row 0 is checked by default.
        if (ListUtils.isListEmpty(selectedTypes)) {
            listView.setItemChecked(0, true);
        }

    }

    /**
     * Maps a type key to its display label with a string switch. Any key not listed falls to the
     * same label as the first case.
     */
    private String getTypeLabel(String type) {
        String ret;
        switch (type) {
            case "":
                ret = "全部";
                break;
            case "doc":
                ret = "文档";
                break;
            case "image":
                ret = "图片";
                break;
            case "audio":
                ret = "音频";
                break;
            case "video":
                ret = "视频";
                break;
            case "archived":
                ret = "压缩文件";
                break;
            case "other":
                ret = "其他";
                break;
            default:
                ret = "全部";
                break;
        }
        return ret;
    }
}
