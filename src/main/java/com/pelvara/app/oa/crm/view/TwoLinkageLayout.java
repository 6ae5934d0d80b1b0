/*
 * A pair of ListViews inflated from a layout, left and right, for a two-level cascading picker.
 * The caller supplies an adapter and a click listener for each level, and those listeners must
 * refresh the right list when a left entry is chosen, since this class only holds and wires the
 * views.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;

/**
 * 两级联动
 */
public class TwoLinkageLayout extends LinearLayout {
    private ListAdapter mOneLevelAdapter;
    private ListView mOneLevelListView;

    private ListAdapter mTwoLevelAdapter;
    private ListView mTwoLevelListView;

    public TwoLinkageLayout(Context context) {
        super(context);
        init();
    }

    public TwoLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors so both list fields exist before adapters or listeners are set.
     */
    private void init() {
        inflate(getContext(), R.layout.view_two_linkage, this);
        mOneLevelListView = (ListView) findViewById(R.id.list_left);
        mTwoLevelListView = (ListView) findViewById(R.id.list_right);
    }

    public void setAdapter(ListAdapter oneLevelAdapter, ListAdapter twoLevelAdapter) {
        setOneLevelAdapter(oneLevelAdapter);
        setTwoLevelAdapter(twoLevelAdapter);
    }

    private void setOneLevelAdapter(ListAdapter oneLevelAdapter) {
        this.mOneLevelAdapter = oneLevelAdapter;
        this.mOneLevelListView.setAdapter(this.mOneLevelAdapter);
    }

    private void setTwoLevelAdapter(ListAdapter twoLevelAdapter) {
        this.mTwoLevelAdapter = twoLevelAdapter;
        this.mTwoLevelListView.setAdapter(this.mTwoLevelAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener oneLevelListener, AdapterView.OnItemClickListener twoLevelListener) {
        this.mOneLevelListView.setOnItemClickListener(oneLevelListener);
        this.mTwoLevelListView.setOnItemClickListener(twoLevelListener);
    }

    /**
     * Each list is positioned independently; nothing here keeps the two positions consistent with
     * each other.
     */
    public void setSelection(int oneLevelPosition, int twoLevelPosition) {
        this.mOneLevelListView.setSelection(oneLevelPosition);
        this.mTwoLevelListView.setSelection(twoLevelPosition);
    }
}
