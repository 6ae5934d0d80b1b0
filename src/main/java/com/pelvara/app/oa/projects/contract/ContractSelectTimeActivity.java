/*
 * Lets the user pick a begin date and an end date for contract filtering and returns them to the
 * caller as a result. The caller's current dates arrive as extras, where 0 means unset. Each item
 * opens the base class's date picker with its own code, and onDateSelected stores the chosen value
 * and updates that item. The OK menu item sends both values back and finishes the screen.
 */
package com.pelvara.app.oa.projects.contract;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.view.GeneralItemView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

/**
 * 合同筛选起止日期选择页
 */

public class ContractSelectTimeActivity extends ContractBaseCreateActivity {

    @BindView(R.id.begin_date)
    GeneralItemView mBeginDate;
    @BindView(R.id.end_date)
    GeneralItemView mEndDate;
    /**
     * Both hold times as longs, 0 when no date has been chosen.
     */
    private long beginDate;
    private long endDate;

    /**
     * Started for result with request code 1000, so the caller receives the dates in
     * onActivityResult under select_begin_date and select_end_date.
     */
    public static void startSelectTime(Activity context, long beginTime, long endTime) {
        Intent intent = new Intent(context, ContractSelectTimeActivity.class);
        intent.putExtra("begin_date", beginTime);
        intent.putExtra("end_date", endTime);
        context.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_select_time_layout);
        ButterKnife.bind(this);
        initToolbar2();

        setTitle(getString(R.string.contract_signing_time));
        initItemView(mBeginDate, getString(R.string.contract_begin_date), null, 103, false);
        initItemView(mEndDate, getString(R.string.contract_end_date1), null, 103, false);
        mBeginDate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDatePicker(1, beginDate);
            }
        });

        mEndDate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                showDatePicker(2, endDate);
            }
        });

        // Read after the listeners are set, which does no harm because clicks only arrive once
        // onCreate has returned. A 0 extra leaves the item as initItemView set it.
        beginDate = getIntent().getLongExtra("begin_date", 0L);
        endDate = getIntent().getLongExtra("end_date", 0L);

        if (beginDate != 0){
            mBeginDate.setContent(DateUtils.formatDateIfNonZero(beginDate));
        }
        if (endDate != 0) {
            mEndDate.setContent(DateUtils.formatDateIfNonZero(endDate));
        }
    }

    @Override
    protected void onDateSelected(int type, long date) {
        String time = DateUtils.formatDateIfNonZero(date);
        // Code 1 matches the begin item's picker; any other code is treated as the end date.
        if(type == 1){
            beginDate = date;
            mBeginDate.setContent(time);
        }else{
            endDate = date;
            mEndDate.setContent(time);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            Intent intent = new Intent();
            // Values go back as held, so a date never chosen returns as 0.
            intent.putExtra("select_begin_date", beginDate);
            intent.putExtra("select_end_date", endDate);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
