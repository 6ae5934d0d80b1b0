/*
 * A horizontal set of three ListViews inflated from a layout, one for each level of a cascading
 * picker. The caller supplies an adapter and a click listener for each level, and those listeners
 * are where a choice in one list updates the lists to its right, since this class does not link
 * the levels itself. setHierarchy hides the third list so the same view can serve a two-level
 * picker.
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
 * 三级联动
 */
public class ThreeLinkageLayout extends LinearLayout {
    private ListAdapter mOneLevelAdapter;
    private ListView mOneLevelListView;

    private ListAdapter mTwoLevelAdapter;
    private ListView mTwoLevelListView;

    private ListAdapter mThreeLevelAdapter;
    private ListView mThreeLevelListView;

    private LinkageHierarchy mHierarchy;

    /**
     * Chooses whether the third list is shown; TWO_LEVEL hides it and THREE_LEVEL shows it.
     */
    public enum LinkageHierarchy {
        TWO_LEVEL, THREE_LEVEL
    }

    /**
     * Only changes visibility; the third list keeps its adapter and listener while hidden.
     */
    public void setHierarchy(LinkageHierarchy hierarchy) {
        this.mHierarchy = hierarchy;
        if (this.mHierarchy == LinkageHierarchy.TWO_LEVEL) {
            mThreeLevelListView.setVisibility(GONE);
        } else {
            mThreeLevelListView.setVisibility(VISIBLE);
        }
    }

    public ThreeLinkageLayout(Context context) {
        super(context);
        init();
    }

    public ThreeLinkageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors, so the three list fields are set before any public method can
     * use them.
     */
    private void init() {
        inflate(getContext(), R.layout.view_three_linkage, this);
        mOneLevelListView = (ListView) findViewById(R.id.list_left);
        mTwoLevelListView = (ListView) findViewById(R.id.list_middle);
        mThreeLevelListView = (ListView) findViewById(R.id.list_right);
    }

    /**
     * Sets the adapters left to right; each is stored in a field and attached to its list.
     */
    public void setAdapter(ListAdapter oneLevelAdapter, ListAdapter twoLevelAdapter, ListAdapter threeLevelAdapter) {
        setOneLevelAdapter(oneLevelAdapter);
        setTwoLevelAdapter(twoLevelAdapter);
        setThreeLevelAdapter(threeLevelAdapter);
    }

    private void setOneLevelAdapter(ListAdapter oneLevelAdapter) {
        this.mOneLevelAdapter = oneLevelAdapter;
        this.mOneLevelListView.setAdapter(this.mOneLevelAdapter);
    }

    private void setTwoLevelAdapter(ListAdapter twoLevelAdapter) {
        this.mTwoLevelAdapter = twoLevelAdapter;
        this.mTwoLevelListView.setAdapter(this.mTwoLevelAdapter);
    }

    private void setThreeLevelAdapter(ListAdapter threeLevelAdapter) {
        this.mThreeLevelAdapter = threeLevelAdapter;
        this.mThreeLevelListView.setAdapter(this.mThreeLevelAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener oneLevelListener, AdapterView.OnItemClickListener twoLevelListener, AdapterView.OnItemClickListener threeLevelListener) {
        this.mOneLevelListView.setOnItemClickListener(oneLevelListener);
        this.mTwoLevelListView.setOnItemClickListener(twoLevelListener);
        this.mThreeLevelListView.setOnItemClickListener(threeLevelListener);
    }

    /**
     * Each position is passed straight to its own list, so the three levels are positioned
     * independently.
     */
    public void setSelection(int oneLevelPosition, int twoLevelPosition, int threeLevelPosition) {
        this.mOneLevelListView.setSelection(oneLevelPosition);
        this.mTwoLevelListView.setSelection(twoLevelPosition);
        this.mThreeLevelListView.setSelection(threeLevelPosition);
    }
}
