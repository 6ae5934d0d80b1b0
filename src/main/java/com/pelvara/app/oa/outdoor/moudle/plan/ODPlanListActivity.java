/*
 * Shows the signed-in user's outdoor plans for one chosen day so one can be picked and linked, or,
 * in view-only mode, lists only the plans passed in. The intent extras set the mode and the
 * preselected plans. In select mode, setDate stores the day, updates the header label and calls
 * onRefresh. onRefresh resets offset and posts a paged list request; its callback fills the
 * adapter through updateList, then updateEmptyView shows or hides the empty view. The commit menu
 * item posts the chosen plan as an AssociateTypeEvent and closes the screen.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.OutdoorPlanAssociateType;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 外勤计划列表
 */
@DeepLink("qywzk://visitPlan/relate")
public class ODPlanListActivity extends BaseOrientationActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mSwipeRefreshView)
    CustomSwipeRefreshView mSwipeRefreshView;
    // 顶部日期
    @BindView(R.id.top_linear)
    View mDateView;
    @BindView(R.id.mLeftDateImg)
    View mLeftDateView;
    @BindView(R.id.mRightDateImg)
    View mRightDateView;
    @BindView(R.id.mDateTV)
    TextView mDateTV;

    private ODPlanAdapter adapter;
    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    /**
     * Plans passed in through the selectData extra. In select mode only the first one's id
     * preselects a row; in view mode they are the whole list shown.
     */
    private List<ODPlanModel> selectedItems;

    /**
     * Day whose plans are listed. Any time within the day gives the same result, because the
     * request widens it to that day's start and end.
     */
    private long dateMillis = System.currentTimeMillis();
    /**
     * Position of the next page in the server list. It equals the adapter's row count after each
     * response and is reset to 0 on refresh.
     */
    private int offset = 0;
    /**
     * Number of the latest list request; responses of earlier requests are ignored.
     */
    private int requestSeq = 0;

    /**
     * Defaults to true, so the plain runActivity overload opens the screen in select mode.
     */
    private boolean editable = true;

    public static void runActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ODPlanListActivity.class);
            context.startActivity(intent);
        }
    }

    public static void runActivity(Context context, OutdoorPlanAssociateType selectData, boolean isEdit) {
        if (context != null) {
            Intent intent = new Intent(context, ODPlanListActivity.class);
            // The linked data is converted to ODPlanModel objects and sent as a Serializable
            // extra, which onCreate casts back to List<ODPlanModel>.
            intent.putExtra("selectData", (Serializable) ODPlanModel.convertAssociate2(selectData.data));
            intent.putExtra("isEdit", isEdit);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_list_activity);
        ButterKnife.bind(this);

        // 回显默认勾选项
        selectedItems = (List<ODPlanModel>) getIntent().getSerializableExtra("selectData");
        // A missing isEdit extra keeps the current value, true.
        editable = getIntent().getBooleanExtra("isEdit", editable);

        initViews();
    }

    private void initViews() {

        initToolbar2();
        setTitle(getString(R.string.od_associate_plan));

        mEmptyView.setMessage(R.string.od_none_plan);
        mEmptyView.setImage(R.drawable.empty_outdoor_plan);

        adapter = new ODPlanAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);

        adapter.setSelectMode(editable);

        if (editable) {
            // 可选择计划
            mDateView.setVisibility(View.VISIBLE);

            mSwipeRefreshView.setEnabled(true);
            mSwipeRefreshView.setOnRefreshListener(this);
            mSwipeRefreshView.setOnLoadListener(this);

            if (selectedItems != null && !selectedItems.isEmpty()) {
                // Only one plan can be selected, so only the first preselected item counts; its
                // string id is converted to a long for the adapter.
                adapter.setSelectedPlanId(StringUtils.toLong(selectedItems.get(0).getId()));
            }
            mSwipeRefreshView.showLoading();
            // setDate also starts the first load through onRefresh, so no separate load call is
            // needed here.
            setDate(dateMillis);

            mLeftDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar arithmetic moves back exactly one calendar day and rolls over month
                    // and year ends; for example, 1 March becomes the last day of February.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMillis);
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    long millis = calendar.getTimeInMillis();
                    setDate(millis);
                }
            });

            mRightDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dateMillis);
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    long millis = calendar.getTimeInMillis();
                    setDate(millis);
                }
            });

        } else {
            // 仅可查看关联的计划
            mDateView.setVisibility(View.GONE);

            mSwipeRefreshView.setEnabled(false);

            // No request is made in this mode; the list holds only what the caller passed in.
            adapter.setItems(selectedItems);
        }

        // The date label gets its picker in both modes, although its header is hidden when the
        // screen is not editable.
        mDateTV.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                new TimePickerDialog.Builder(ODPlanListActivity.this)
                        .addFlags(7)
                        .setDateMillis(dateMillis)
                        .setDateSetListener(new TimePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day, int hour, int minute, int second, int millisecond) {
                            }
                        })
                        .setPositiveListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                                // Only the positive button changes the day; the date-set and
                                // negative listeners do nothing.
                                long millis = TimePickerDialog.toTimeMillis(year, month, day, hour, minute, second);
                                setDate(millis);
                            }
                        })
                        .setNegativeListener(new TimePickerDialog.OnTimeClickListener() {
                            @Override
                            public void onClick(View view, int year, int month, int day, int hour, int minute, int second, int millisecond) {
                            }
                        })
                        .build()
                        .show();
            }
        });
    }

    /**
     * 一次查询二十条，使用 offset 偏移量控制刷新
     */
    private void loadPlans(final boolean refresh) {
        // Posts the request for dateMillis's day with the current offset and a page size of 20. On
        // success with data, the page replaces or extends the list. On error, updateList(null,
        // refresh) empties the list for a refresh and leaves it unchanged for a load-more.
        // onFinish runs either way, stops both spinners and puts the footer in its end state.
        final int seq = ++requestSeq;
        PelvaraRestClient
                .postBuilder("outdoorPlan/list")
                .tag(this)
                .jsonBody(buildRequestJson(offset, 20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                        super.onSuccess(response);
                        if (seq != requestSeq) {
                            return;
                        }
                        if (response.data != null) {
                            List<ODPlanModel> models = response.data.items;
                            updateList(models, refresh);
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onError(String code, String msg) {
                        super.onError(code, msg);
                        if (seq != requestSeq) {
                            return;
                        }
                        updateList(null, refresh);
                        updateEmptyView();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (seq != requestSeq) {
                            return;
                        }
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                });
    }

    private void updateList(List<ODPlanModel> models, boolean refresh) {

        // A refresh drops the old rows even when models is null, so a failed refresh leaves an
        // empty list.
        if (refresh) {
            adapter.clear();
            if (models != null) {
                adapter.setItems(models);
            }
        } else {
            if (models != null) {
                adapter.addItems(models);
            }
        }
        adapter.setCurrentTime(dateMillis);

        if (adapter.getItems() != null) {
            // The next offset is the number of rows held. For example, after two pages of 20 it
            // becomes 40, so onLoad asks for rows from 40 onward.
            offset = adapter.getItems().size();
        }
    }

    /**
     * Recomputes offset the same way as updateList. Shows the empty view when the adapter has no
     * rows or no list at all.
     */
    private void updateEmptyView() {
        if (adapter.getItems() != null) {
            offset = adapter.getItems().size();
            if (adapter.getItems().size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every date change, from the arrows or the picker, goes through here, so the label and the
     * list always match dateMillis.
     */
    private void setDate(long millis) {
        dateMillis = millis;
        String text = DateUtils.formatMillis(millis, DateUtils.chineseDatePattern);
        mDateTV.setText(text);

        onRefresh();
    }

    private String buildRequestJson(int offset, int limit) {

        PlanListRequestModel model = new PlanListRequestModel();

        List<Long> ids = new ArrayList<>();
        // Only plans created by the signed-in user are requested.
        ids.add(StringUtils.toLong(Account.getInstance().getUserId()));
        model.createdByIds = ids;

        // The window covers the whole day of dateMillis, so the time part of dateMillis has no
        // effect.
        model.beginTime = DateUtils.startOfDayMillis(dateMillis);
        model.endTime = DateUtils.endOfDayMillis(dateMillis);
        model.offset = offset;
        model.limit = limit;

        return JsonUtils.toJson(model);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_plan_menu, menu);
        // The commit button appears only in select mode.
        menu.findItem(R.id.commit).setVisible(editable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.commit: {
                if (adapter != null) {
                    OutdoorPlanAssociateType plan = new OutdoorPlanAssociateType();
                    List<ODPlanModel> selectedModels = new ArrayList<>();
                    // The list holds at most one model. When nothing is selected it stays empty,
                    // and an event with an empty list is still posted.
                    if (adapter.findSelectedModel() != null) {
                        selectedModels.add(adapter.findSelectedModel());
                    }
                    // The selected plan is converted back into the associate form that runActivity
                    // received as selectData.
                    plan.setDataList(ODPlanModel.convertAssociate(selectedModels));

                    AssociateTypeEvent associateEvent = new AssociateTypeEvent(plan);
                    EventBus.getDefault().post(associateEvent);
                    finish();
                }
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The offset is reset before loading so the refresh fetches the first page.
        offset = 0;
        loadPlans(true);
    }


    @Override
    public void onLoad() {
        // Uses the offset left by the last response, so the next page continues where the list
        // ends.
        loadPlans(false);
    }
}
