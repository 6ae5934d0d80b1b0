/*
 * Lets the user pick a check-in range from a list and returns the choice to the caller. onCreate
 * reads the current choice from the "position" extra, passes it to DistanceSelecteAdapter, and
 * registers a listener. When an item is picked, the listener sets the item's string as the "data"
 * extra of the result, sets the result, and finishes.
 */
package com.pelvara.app.oa.attendance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.attendance.adapter.DistanceSelecteAdapter;
import com.pelvara.design.app.BaseActivity;

public class AttendanceDistanceSelectActivity extends BaseActivity{
    /**
     * Index handed to the adapter; 2 is used when the caller sends no "position" extra.
     */
    private int position = 2;

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private DistanceSelecteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance_select_layout);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle("打卡范围");
        position = getIntent().getIntExtra("position", position);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DistanceSelecteAdapter(this, position);
        adapter.setListener(new DistanceSelecteAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, String data) {
                // The result goes back to whichever activity started this one for a result; the
                // class named in this Intent plays no part in delivering it.
                Intent intent = new Intent(AttendanceDistanceSelectActivity.this, AttendanceSiteCreateOrEditActivity.class);
                intent.putExtra("data", data);
                // The result code is a custom constant rather than RESULT_OK, so the caller must
                // compare against KAOQIN_DISTANCE_SELECTED_CODE to read "data".
                setResult(AttendanceSiteCreateOrEditActivity.KAOQIN_DISTANCE_SELECTED_CODE, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attendance, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
