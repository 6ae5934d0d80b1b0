/*
 * Shows one level of the cascade dialog as a single-choice ListView built from the level's items,
 * with the saved selection checked. A tap passes the level number, the position, the item's name
 * and the item itself to ElementLoadCallback. The level and the callback are set only through
 * newInstance and are read in onCreateView.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the cascade dialog: the items of one level, with the selected one checked. Picking
 * an item reports it to the dialog, which then loads the next level.
 */
public class ContentFragment extends Fragment {

    private CascadeDialog.Level level;
    private ElementLoadCallback callback;

    /**
     * Sets the level and callback fields directly, not through fragment arguments.
     */
    public static ContentFragment newInstance(CascadeDialog.Level level, ElementLoadCallback callback) {
        ContentFragment fragment = new ContentFragment();
        fragment.level = level;
        fragment.callback = callback;
        return fragment;
    }

    /**
     * The page title is the level's label: the selected item's name, or the level's prompt.
     */
    public CharSequence getTitle() {
        return level == null ? null : level.label;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A missing level or item list shows an empty list. Null items show as blank rows so that
        // row positions still match level.items.
        final List<CascadeData> items = level == null || level.items == null ? new ArrayList<CascadeData>() : level.items;
        List<String> names = new ArrayList<>();
        for (CascadeData item : items) {
            names.add(item == null ? "" : item.name);
        }
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_single_choice, names));
        // A negative or out-of-range selectedPosition checks no row.
        if (level != null && level.selectedPosition >= 0 && level.selectedPosition < names.size()) {
            listView.setItemChecked(level.selectedPosition, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored when there is no callback or level. A null item reports its
                // position with a null name and null data.
                if (callback != null && level != null) {
                    CascadeData item = items.get(position);
                    callback.onElementLoaded(level.level, position, item == null ? null : item.name, item);
                }
            }
        });
        return listView;
    }
}
