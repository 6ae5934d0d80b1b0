/*
 * Shows one trace record in detail: a toolbar title, the creator's avatar, the trace date, the
 * total distance and a list of stay points. Two static launchers put the same FieldInfo and
 * FieldLocationAll extras and differ only in the type flag, which onCreate reads back to choose
 * the title. The list item in the options menu closes the screen.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.FieldLocationAll;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.base.ODBaseActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationConverter;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.Collections;
import java.util.List;

/**
 * 外勤列表
 */

public class ODFieldListActivity extends ODBaseActivity {
    private FieldInfo fieldInfo;
    private FieldLocationAll locationAll;
    private RecyclerView recyclerView;
    private ODFieldListAdapter adapter;
    private TextView dateText;
    private TextView distanceText;
    private SimpleDraweeView photoView;

    /**
     * Read from the intent in onCreate; when the extra is absent it falls back to TYPE_MINE.
     */
    private int type;
    private static int TYPE_MINE = 0;
    private static int TYPE_OTHER = 1;
    /**
     * Extra key shared by the launchers and onCreate; the other two keys are plain literals that
     * must match between those places in the same way.
     */
    private static String TYPE_TAG_KEY = "type_tag";

    /**
     * Launches the screen for the current user's own trace, which gets the fixed title.
     */
    public static void runMineActivity(Context context, FieldInfo info, FieldLocationAll all) {
        Intent intent = new Intent(context, ODFieldListActivity.class);
        intent.putExtra("bundle_key", info);
        intent.putExtra("field_location_detail_all", all);
        intent.putExtra(TYPE_TAG_KEY, TYPE_MINE);
        context.startActivity(intent);
    }

    /**
     * Launches the screen for another person's trace; the title then comes from the creator's
     * fullname.
     */
    public static void runActivity(Context context, FieldInfo info, FieldLocationAll all) {
        Intent intent = new Intent(context, ODFieldListActivity.class);
        intent.putExtra("bundle_key", info);
        intent.putExtra("field_location_detail_all", all);
        intent.putExtra(TYPE_TAG_KEY, TYPE_OTHER);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_field_list_activity);
        // These keys must match the ones put by runMineActivity and runActivity, and each extra is
        // cast back to the type put there.
        fieldInfo = (FieldInfo) getIntent().getSerializableExtra("bundle_key");
        locationAll = (FieldLocationAll) getIntent().getSerializableExtra("field_location_detail_all");
        type = getIntent().getIntExtra(ODFieldListActivity.TYPE_TAG_KEY, ODFieldListActivity.TYPE_MINE);
        initViews();
    }

    private void initViews() {
        if(type == TYPE_OTHER){
            // If the creator info or its fullname is absent, setToolbarTitle is not called at all.
            if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null && !TextUtils.isEmpty(fieldInfo.getCreatedByIdInfo().fullname)) {
                setToolbarTitle(fieldInfo.getCreatedByIdInfo().fullname + "的轨迹");
            }
        }else{
            setToolbarTitle("我的轨迹");
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        dateText = (TextView) findViewById(R.id.date_text);
        distanceText = (TextView) findViewById(R.id.far_text);
        photoView = (SimpleDraweeView) findViewById(R.id.photo);
        if (fieldInfo != null && fieldInfo.getCreatedByIdInfo() != null) {
            // The creator's avatar is loaded at the small image size through ImageUtil.
            photoView.setImageURI(ImageUtil.getImageUrl(fieldInfo.getCreatedByIdInfo().avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
        adapter = new ODFieldListAdapter(this);
        recyclerView.setAdapter(adapter);
        if (fieldInfo != null) {
            String traceDate = fieldInfo.getTraceDate();
            // Reformats traceDate from compactDatePattern to datePattern; an empty result leaves
            // the date text as it was laid out.
            String resultDate = DateUtils.convertDateFormat(traceDate, DateUtils.compactDatePattern, DateUtils.datePattern);
            if (!TextUtils.isEmpty(resultDate)) {
                dateText.setText(resultDate);
            }
        }
        if (locationAll != null) {
            List<FieldStay> stayPoints = locationAll.getStayPoints();
            // Collections.reverse reorders the returned list in place, so the adapter receives the
            // converted stay points in reversed order.
            Collections.reverse(stayPoints);
            adapter.setItems(LocationConverter.convertStayPoints(stayPoints));
            // The total distance fills the format argument of the od_field_far string resource.
            distanceText.setText(getResources().getString(R.string.od_field_far, locationAll.getTotalDistance()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_field_list_right_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The list item finishes the activity and reports the event as handled; every other item is
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = true;
        switch (item.getItemId()) {
            case R.id.list:
                finish();
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }
        return bRet;
    }
}
