/*
 * Shows a list of OutdoorDetail records handed in through the intent and opens the detail screen
 * of whichever row is tapped. runActivity converts the caller's associate data into that list and
 * packs it with an edit flag. onCreate binds views through ButterKnife before reading the extras,
 * and initViews then attaches a linear layout, the adapter and the click listener.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.moudle.attendance.adapter.ODAssociateOutdoorAdapter;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;

import java.io.Serializable;
import java.util.List;

/**
 * @desc：关联外出。。。
 */
public class ODAssociateOutdoorListActivity extends BaseOrientationActivity{

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private List<OutdoorDetail> outdoorDetails;
    private ODAssociateOutdoorAdapter adapter;
    private boolean editMode = false;

    /**
     * Returns without starting anything when context is null. The converted list must be
     * Serializable at runtime or the cast throws ClassCastException, and a null type throws
     * NullPointerException on type.data.
     */
    public static void runActivity(final Context context, final OutdoorAssociateType type, boolean isEdit) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAssociateOutdoorListActivity.class);
        intent.putExtra("outdoorAssociates", (Serializable)OutdoorDetail.convertAssociate2(type.data));
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_associate_outdoor_list_activity);
        // Binding must come before initViews, which uses mRecyclerView straight away.
        ButterKnife.bind(this);
        outdoorDetails = (List<OutdoorDetail>) getIntent().getSerializableExtra("outdoorAssociates");
        // When the extra is absent, the false default already on the field is kept.
        editMode = getIntent().getBooleanExtra("isEdit", editMode);
        initViews();
    }

    private void initViews() {
        initToolbar2();
        setTitle("关联拜访");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ODAssociateOutdoorAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.setItems(outdoorDetails);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getItem returns an untyped element, cast back to the OutdoorDetail that setItems
                // received; only its id is passed on to the detail screen.
                OutdoorDetail detail = (OutdoorDetail) adapter.getItem(position);
                OutdoorDetailActivity.runActivity(ODAssociateOutdoorListActivity.this, detail.id);
            }
        });
    }
}
