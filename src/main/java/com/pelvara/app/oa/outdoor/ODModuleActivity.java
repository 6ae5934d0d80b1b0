/*
 * The activity runs the field-visit home screen. onCreate binds the views, wires one shared click
 * listener, builds a FieldLocationPresenter and starts up to three requests: today's trace total
 * (admins only), the first five of today's plans, and the first five visit records. Each success
 * callback fills planItems or outdoorItems and calls a render method, which rebuilds a container
 * layout from that list or shows an empty row with a create button; error callbacks render too.
 * The presenter callbacks and the trace count both write the field row. EventBus events,
 * registered in onCreate and unregistered in onDestroy, reload both lists or ask the presenter to
 * recheck status.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.location.PlanTimeUtil;
import com.pelvara.app.oa.outdoor.model.CountResponseModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.model.OutdoorListRequestModel;
import com.pelvara.app.oa.outdoor.model.PlanListRequestModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.model.FlagState;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.FieldLocationPresenter;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.cache.OutdoorPlanCache;
import com.pelvara.app.oa.outdoor.moudle.plan.select.SelectParams;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 外勤首页模块
 */
@DeepLink("qywzk://outdoor/list")
public class ODModuleActivity extends BaseOrientationActivity implements FieldLocationPresenter.FieldLocationCallback {
    @BindView(R.id.mFabButton)
    FloatingActionButton mFabButton;
    @BindView(R.id.mFieldView)
    View mFieldView;
    @BindView(R.id.mFieldOpenIV)
    ImageView mFieldOpenIV;
    @BindView(R.id.mFieldCountTV)
    TextView mFieldCountTV;
    @BindView(R.id.mPlanAllView)
    View mPlanAllView;
    @BindView(R.id.mPlanAllTV)
    TextView mPlanAllTV;
    @BindView(R.id.mPlanView)
    LinearLayout mPlanView;
    @BindView(R.id.mOutdoorView)
    LinearLayout mOutdoorView;
    @BindView(R.id.mOutdoorAllView)
    View mOutdoorAllView;

    /**
     * Created in loadData, which onCreate always calls, so it is non-null before any click
     * or FlagState event can reach it.
     */
    private FieldLocationPresenter presenter;
    /**
     * Cleared at the start of each loadPlans and filled only by its success callback, so
     * renderPlans after an error sees an empty list and shows the new-plan row.
     */
    private List<ODPlanModel> planItems = new ArrayList<>();
    /**
     * Same lifecycle as planItems: cleared in loadOutdoorList, filled on success, and read by
     * renderOutdoorList.
     */
    private List<OutdoorListItem> outdoorItems = new ArrayList<>();
    /**
     * Set in onCreate and read by onWindowFocusChanged to log the time since creation.
     */
    private long startTime;
    /**
     * Keeps the last fetched total across loads, so a failed or empty response shows the previous
     * value, which starts at 0.
     */
    private int traceCount;

    /**
     * A null context is ignored; the screen starts with no extras because it loads everything
     * itself.
     */
    public static void runActivity(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, ODModuleActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Runs on every focus change, both gain and loss, so each later log reports a larger time
     * measured from the same onCreate start.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        long curTime = System.currentTimeMillis();
        Logger.log(TAG, "UI渲染时间:" + (curTime - startTime) + "ms");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before setContentView so the logged time includes inflation, binding and the first
        // render.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.od_module_activity);
        // Must run before initViews, because it fills the @BindView fields that initViews
        // dereferences.
        ButterKnife.bind(this);
        // Registered before any load starts so SelectParams, DeleteEvent and FlagState posts reach
        // the onEventMainThread handlers; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Both run once here: the first wires the toolbar and clicks, the
        // second creates the presenter and starts the loads.
        initViews();
        loadData();
    }

    private void initViews() {
        initToolbar2();
        setTitle(getString(R.string.od_title));

        // All four views share one listener that branches on view id, so a new clickable view
        // needs both a line here and a case in the switch.
        mFabButton.setOnClickListener(mOnSingleClickListener);
        mFieldView.setOnClickListener(mOnSingleClickListener);
        mPlanAllView.setOnClickListener(mOnSingleClickListener);
        mOutdoorAllView.setOnClickListener(mOnSingleClickListener);
    }

    private void loadData() {
        // The activity is passed both as the context and as the callback, so the presenter reports
        // back through showField and showFieldStatus.
        presenter = new FieldLocationPresenter(this, this);

        // Non-admins never fetch the count, so showFieldCount never runs for them and the field
        // row keeps whatever showFieldStatus or the layout set.
        if (Account.getInstance().isFieldLocationAdmin()) {
            //加载拜访轨迹数量 只有管理员才加载
            loadTraceCount();
        }
        //加载拜访计划
        loadPlans();
        //加载拜访列表
        loadOutdoorList();
    }

    private void loadTraceCount() {
        final long begin = System.currentTimeMillis();
        final HashMap<String, String> param = new HashMap<>();
        // The trace date is today, formatted with the compact pattern of the fieldlocation
        // DateUtils.
        param.put("traceDate", DateUtils.formatDate(new Date(), DateUtils.compactDatePattern));
        PelvaraRestClient.getBuilder("outdoorTrace/all/total").tag(this).params(param)
                .execute(new ResponseCallback<WbgResponse<CountResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<CountResponseModel> response) {
                        super.onSuccess(response);
                        long end = System.currentTimeMillis();
                        // With a null response or null data, traceCount keeps its earlier value,
                        // so on a first load the row shows 0.
                        if (response != null && response.data != null) {
                            traceCount = response.data.total;
                        }
                        // showFieldCount hides the open/closed icon and replaces the status text
                        // that showFieldStatus may have written.
                        showFieldCount(traceCount);
                        Logger.log(TAG, "拜访轨迹人数加载耗时:" + (end - begin) + "ms");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        // On error the last known count is shown, so the row is not left with
                        // stale status text.
                        showFieldCount(traceCount);
                    }
                });
    }

    private void loadPlans() {
        // Clearing first means a failed request renders the empty state rather than the previous
        // rows.
        planItems.clear();
        final long begin = System.currentTimeMillis();
        // Asks for offset 0 and limit 5 through buildPlanRequest, which limits the query to the
        // current user and today.
        PelvaraRestClient.postBuilder("outdoorPlan/list").tag(this).json(buildPlanRequest(0, 5))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<ODPlanModel>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<ODPlanModel>> response) {
                        super.onSuccess(response);
                        long end = System.currentTimeMillis();
                        // If data is null or its item list is empty, planItems stays empty and
                        // renderPlans shows the new-plan row.
                        if (response.data != null) {
                            List<ODPlanModel> planModelList = response.data.items;
                            if (!ListUtils.isListEmpty(planModelList)) {
                                planItems.addAll(planModelList);
                            }
                        }
                        renderPlans();
                        Logger.log(TAG, "拜访计划加载耗时:" + (end - begin) + "ms");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        // planItems was cleared before the request, so this render always produces
                        // the empty new-plan row.
                        renderPlans();
                    }
                });
    }

    private void loadOutdoorList() {
        outdoorItems.clear();
        final long begin = System.currentTimeMillis();
        // Type 0, offset 0 and limit 5 ask for the first page of five records; the request is sent
        // as JSON.
        OutdoorListRequestModel requestModel = new OutdoorListRequestModel();
        requestModel.type = 0;
        requestModel.offset = 0;
        requestModel.limit = 5;
        PelvaraRestClient.postBuilder("outdoor/list").tag(this).json(JsonUtils.toJson(requestModel))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<OutdoorListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<OutdoorListItem>> response) {
                        long end = System.currentTimeMillis();
                        final WbgListModel<OutdoorListItem> listModel = response.data;
                        if (listModel != null && listModel.items != null) {
                            // Items are added only when both data and its items list are present.
                            outdoorItems.addAll(listModel.items);
                        }
                        // Runs whether or not items arrived, so an empty result shows the
                        // start-visit row.
                        renderOutdoorList();
                        Logger.log(TAG, "拜访加载耗时:" + (end - begin) + "ms");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        // outdoorItems was cleared before the request, so this render shows the
                        // start-visit row.
                        renderOutdoorList();
                    }
                });
    }

    private void renderPlans() {
        // Removing old children first keeps repeated renders from the event handlers from stacking
        // copies of the list.
        mPlanView.removeAllViews();
        if (ListUtils.isListEmpty(planItems)) {
            View emptyView = LayoutInflater.from(this).inflate(R.layout.od_module_empty_item, null);
            TextView mAddTextView = (TextView) emptyView.findViewById(R.id.mAddTV);
            mAddTextView.setBackgroundResource(R.drawable.od_radius_green_hollow);
            mAddTextView.setTextColor(getResources().getColor(R.color.color_5DD08C));
            mAddTextView.setText("新建计划");
            mPlanView.addView(emptyView);
            // Opens the new-plan screen with the current time as its argument.
            mAddTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ODPlanNewActivity.runActivity(ODModuleActivity.this, System.currentTimeMillis());
                }
            });
        } else {
            // Rows go into a new vertical LinearLayout that becomes the single child of mPlanView;
            // bindPlanItem reads its child count to decide the divider.
            LinearLayout parentView = new LinearLayout(this);
            parentView.setOrientation(LinearLayout.VERTICAL);
            parentView.removeAllViews();
            for (ODPlanModel model : planItems) {
                View planItemView = LayoutInflater.from(this).inflate(R.layout.od_plan_item, null);
                // Adding before binding is what the divider rule needs: with three plans the
                // counts seen are 1, 2 and 3, so only the second and third rows show a divider.
                parentView.addView(planItemView);
                bindPlanItem(model, planItemView, parentView);
            }
            mPlanView.addView(parentView);
        }
    }

    private void renderOutdoorList() {
        mOutdoorView.removeAllViews();
        if (ListUtils.isListEmpty(outdoorItems)) {
            View emptyView = LayoutInflater.from(this).inflate(R.layout.od_module_empty_item, null);
            TextView mAddTextView = (TextView) emptyView.findViewById(R.id.mAddTV);
            mAddTextView.setBackgroundResource(R.drawable.od_radius_blue_hollow);
            mAddTextView.setTextColor(getResources().getColor(R.color.color_289BF0));
            mAddTextView.setText("发起拜访");
            mOutdoorView.addView(emptyView);
            mAddTextView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ODOutDoorEnterActivity.runOutdoorActivity(ODModuleActivity.this);
                }
            });
        } else {
            LinearLayout parentView = new LinearLayout(this);
            parentView.setOrientation(LinearLayout.VERTICAL);
            for (OutdoorListItem item : outdoorItems) {
                View outdoorItemView = LayoutInflater.from(this).inflate(R.layout.od_outdoor_item, null);
                parentView.addView(outdoorItemView);
                bindOutdoorItem(item, outdoorItemView, parentView);
            }
            mOutdoorView.addView(parentView);
        }
    }

    private void bindPlanItem(final ODPlanModel planModel, final View planItemView, LinearLayout parentView) {
        // A null view, model or parent skips binding, leaving that inflated row with its layout
        // defaults.
        if (planItemView == null || planModel == null || parentView == null) {
            return;
        }

        RelativeLayout mPlanItemView = (RelativeLayout) planItemView.findViewById(R.id.mPlanItemView);
        TextView mTitleTV = (TextView) planItemView.findViewById(R.id.mTitleTV);
        TextView mTimeTV = (TextView) planItemView.findViewById(R.id.mTimeTV);

        mTitleTV.setText(planModel.getTitle());
        boolean isOverDue = planModel.isOverdue();
        // Overdue plans get the orange time color; all others get grey.
        int timeColor = isOverDue ? getResources().getColor(R.color.color_FF6432) : getResources().getColor(R.color.color_999999);
        mTimeTV.setTextColor(timeColor);
        // The label is derived from the current time together with the plan's start and end by
        // PlanTimeUtil.
        String timeStr = PlanTimeUtil.describeTimeRange(System.currentTimeMillis(), planModel.getStartAt(), planModel.getEndAt());
        mTimeTV.setText(timeStr);
        // Because the row was already added, the count is at least 1 here, so the divider line is
        // shown only when an earlier row exists.
        planItemView.findViewById(R.id.mLineView).setVisibility(parentView.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        // The start button wraps this single plan in a list, converts it with convertAssociate and
        // stores it as outdoorPlan on the plan's RelateModel. When the plan already has one, that
        // same object is changed in place; otherwise a new one is created. The visit-entry screen
        // then opens with it.
        planItemView.findViewById(R.id.mStartTV).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                List<ODPlanModel> models = new ArrayList<>();
                models.add(planModel);
                RelateModel relateModel = planModel.getRelate();
                if (relateModel == null) {
                    relateModel = new RelateModel();
                }
                relateModel.outdoorPlan = ODPlanModel.convertAssociate(models);
                ODOutDoorEnterActivity.runRelateActivity(ODModuleActivity.this, relateModel);
            }
        });

        // Tapping the row body opens the plan detail screen by the plan's id.
        mPlanItemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (planModel != null) {
                    ODPlanDetailActivity.runActivity(ODModuleActivity.this, planModel.getId());
                }
            }
        });
    }

    private void bindOutdoorItem(final OutdoorListItem outdoorItem, View itemView, LinearLayout parentView) {
        if (itemView == null || outdoorItem == null || parentView == null) {
            return;
        }

        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvTitle.setText(outdoorItem.title);

        TextView tvCreateBy = (TextView) itemView.findViewById(R.id.tv_create_by);
        UserMeta userMeta = outdoorItem.createdByIdInfo;
        // With no creator info the name is blank rather than left with layout text.
        tvCreateBy.setText(userMeta != null ? userMeta.fullname : "");

        TextView tvPlace = (TextView) itemView.findViewById(R.id.tv_location_detail);
        String place = "";
        // The "地址 " prefix is added only when a place exists, so a missing place leaves an empty
        // line instead of a bare label.
        if (!TextUtils.isEmpty(outdoorItem.place)) {
            place = "地址 " + outdoorItem.place;
        }
        tvPlace.setText(place);

        TextView tvCreatedTime = (TextView) itemView.findViewById(R.id.tv_created_time);
        // This uses the sdk DateUtils, not the fieldlocation DateUtils imported above, hence the
        // full name.
        tvCreatedTime.setText(com.pelvara.lib.sdk.utils.DateUtils.formatSmartDate(outdoorItem.createdAt));

        ImageView imgCreatedLogo = (ImageView) itemView.findViewById(R.id.img_created_logo);
        // A non-empty startToEnd picks the in/out logo; an empty or null one picks the sign logo.
        boolean showInOutLogo = !TextUtils.isEmpty(outdoorItem.startToEnd);
        imgCreatedLogo.setImageResource(showInOutLogo ? R.drawable.od_ic_outdoor_in_out_logo : R.drawable.od_ic_outdoor_list_sign_logo);

        // Same divider rule as plan rows: the row is already in parentView, so only a count above 1
        // shows the divider.
        itemView.findViewById(R.id.mLineView).setVisibility(parentView.getChildCount() > 1 ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The numeric id is passed as a string to the detail screen.
                OutdoorDetailActivity.runActivity(ODModuleActivity.this, String.valueOf(outdoorItem.id));
            }
        });
    }

    /**
     * Example: a count of 3 shows "3人开启" in the darker color, while 0 shows "0人开启" in the lighter
     * one; the open/closed icon is hidden either way.
     */
    private void showFieldCount(int count) {
        mFieldOpenIV.setVisibility(View.GONE);
        mFieldCountTV.setTextColor(count > 0 ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
        mFieldCountTV.setText(count + "人开启");
    }

    /**
     * One shared listener for the four views wired in initViews; other ids fall through
     * with no action.
     */
    public SafeClickListener mOnSingleClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View view) {
            // The four ids match the views wired in initViews; any other id falls through with no
            // action.
            switch (view.getId()) {
                case R.id.mFabButton:
                    //新建拜访
                    ODOutDoorEnterActivity.runActivity(ODModuleActivity.this);
                    break;
                case R.id.mFieldView:
                    //跳转野外轨迹
                    presenter.startFieldLocation();
                    break;
                case R.id.mPlanAllView:
                    //跳转拜访计划
                    ODPlanActivity.runActivity(ODModuleActivity.this);
                    break;
                case R.id.mOutdoorAllView:
                    //跳转拜访列表
                    OutdoorListActivity.runActivity(ODModuleActivity.this);
                    break;
            }
        }
    };

    @Override
    public void showField(boolean need) {
        // When need is false the whole field row is gone, so later count or status updates stay
        // invisible.
        mFieldView.setVisibility(need ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFieldStatus(boolean opened) {
        // The icon shows open or unopened, but the text color depends on isAdmin, not on the
        // opened flag.
        mFieldOpenIV.setImageResource(opened ? R.drawable.od_point_open : R.drawable.od_point_unopen);
        mFieldCountTV.setTextColor(Account.getInstance().isAdmin() ? getResources().getColor(R.color.color_666666) : getResources().getColor(R.color.color_b3b3b3));
        // For admins the text written here and by showFieldCount is set by whichever call runs
        // last.
        mFieldCountTV.setText(opened ? R.string.od_field_opened : R.string.od_field_closed);
    }

    /**
     * Builds the plan-list JSON body: the current user as the only creator, today from start to
     * end of day, the given offset and limit, type 2 and status values 0 and 2.
     */
    private String buildPlanRequest(int offset, int limit) {
        PlanListRequestModel mListRequestModel = new PlanListRequestModel();
        List<Long> createdByIds = new ArrayList<>();
        // The account user id is converted with StringUtils.toLong before it is added as the only
        // creator id.
        createdByIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        // The time window runs from the start to the end of the current day, as computed by the
        // fieldlocation DateUtils.
        mListRequestModel.beginTime = DateUtils.startOfDayMillis(System.currentTimeMillis());
        mListRequestModel.endTime = DateUtils.endOfDayMillis(System.currentTimeMillis());
        mListRequestModel.createdByIds = createdByIds;
        mListRequestModel.offset = offset;
        mListRequestModel.limit = limit;
        mListRequestModel.type = 2;

        List<Integer> recordStatusList = new ArrayList<>();
        recordStatusList.add(0);
        recordStatusList.add(2);
        mListRequestModel.status = recordStatusList;
        return JsonUtils.toJson(mListRequestModel);
    }

    /**
     * A non-null SelectParams reloads both lists; when it carries associates, its ids and
     * associates are also passed to OutdoorPlanCache.
     */
    public void onEventMainThread(final SelectParams params) {
        if (params != null) {
            loadOutdoorList();
            loadPlans();
            if (params.associates != null && !params.associates.isEmpty()) {
                OutdoorPlanCache.getInstance().attachRelates(params.ids, params.associates);
            }
        }
    }

    /**
     * Any non-null DeleteEvent reloads both lists so a deleted plan or visit disappears from the
     * screen.
     */
    public void onEventMainThread(final DeleteEvent event) {
        if (event != null) {
            loadOutdoorList();
            loadPlans();
        }
    }

    /**
     * The log line runs for every FlagState post, but only a non-null flag makes the presenter
     * recheck field status.
     */
    public void onEventMainThread(final FlagState flag) {
        Logger.log(TAG, "轨迹开启标识");
        if (flag != null) {
            presenter.checkFieldStatus();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register in onCreate, so events stop reaching this
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
