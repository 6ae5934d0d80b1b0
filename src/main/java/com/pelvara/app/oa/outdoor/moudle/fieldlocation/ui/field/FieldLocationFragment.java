/*
 * Runs the field trace screen: a toggle that turns location tracking on and off, and a paged,
 * month-grouped list of past trace records. On creation it asks the server for the current trace
 * status and loads the first page of records. The status code decides whether the start button or
 * the animated wave view is shown and whether ODLocationService is started. Tapping the start
 * button re-queries the status and acts on the answer; tapping the wave view asks the server to
 * end the trace and, on success, stops the service and posts a FlagState event. The list pages by
 * an offset that grows with each received page: pull-to-refresh resets it and replaces the adapter
 * data, while load-more appends.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.ODFieldResponseModel;
import com.pelvara.app.oa.outdoor.model.ODFieldStopResponseModel;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.model.FlagState;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.service.ODLocationService;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.LocationPermissionHelper;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.widget.LocationWaveView;
import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;
import com.pelvara.app.oa.outdoor.widget.ODMapView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 外勤Fragment
 */

public class FieldLocationFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * The views below are assigned by FieldLocationFragment_ViewBinding when onCreateView calls
     * ButterKnife.bind; until then they hold null.
     */
    @BindView(R.id.mapview)
    ODMapView mODMapView;

    @BindView(R.id.mSwipeRefreshView)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.mRecyclerView)
    PinnedHeaderListView mHeaderListView;
    /**
     * Created in initViews. It holds the flattened list of month headers and records built by
     * showTraceList, and the load callbacks read it back through getFiledData.
     */
    private ODLocationAdapter adapter;

    @BindView(R.id.turn_btn)
    ImageView mTurnOnBtn;

    @BindView(R.id.incro_text)
    TextView mIntroduText;

    @BindView(R.id.waveview)
    LocationWaveView mLocationWaveView;

    @BindView(R.id.mEmptyView)
    EmptyView mEmptyView;

    /**
     * Prompt for the other-device case, built on first use by showOtherDeviceDialog and reused
     * afterwards.
     */
    private MaterialDialog dialog;

    /**
     * Count of trace records received so far, sent as the next page's offset; resetPaging sets it
     * back to 0.
     */
    private int offset = 0;
    private boolean appendMode = false;//是否添加模式;
    private boolean refreshMode = true;//是否刷新模式;
    private String lastKey;

    /**
     * Created in onCreate from the host activity; only its ensureLocationReady call is made on it
     * here.
     */
    private LocationPermissionHelper helper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false flag routes the status answer to handleStatusInit, which sets up the toggle
        // for first display rather than reacting to a tap.
        loadTraceState(false);
        // refreshMode starts true and offset starts at 0, so this first page replaces the adapter
        // contents.
        loadTraceList();

        helper = new LocationPermissionHelper(getActivity());
        helper.ensureLocationReady(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.od_field_location_fragment, container, false);
        // Binding must come before initViews, which uses the bound views.
        ButterKnife.bind(this, view);
        initViews(savedInstanceState);
        return view;
    }

    private void initViews(Bundle savedInstanceState) {
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        adapter = new ODLocationAdapter(getActivity());
        mHeaderListView.setAdapter(adapter);
        // The map view gets the saved state here; its other lifecycle calls are forwarded from
        // onResume, onPause and onDestroy.
        mODMapView.onCreate(savedInstanceState);
    }

    /**
     * Asks the server whether the trace has ended for this device's UDID. The result string,
     * converted with StringUtils.toInt, goes to handleStatusResult when infer is true (a tap on
     * the start button) or to handleStatusInit when false (first load). A null response, null data
     * or empty result changes nothing, and a failed request shows the start button.
     */
    private void loadTraceState(final boolean infer) {
        showWaitDialog();
        Map<String, String> params = new HashMap<>();
        params.put("uuid", WbgApplicationLike.getUDID());
        PelvaraRestClient.builder("outdoorTrace/ifEnded").tag(this).params(params)
                .execute(new ResponseCallback<WbgResponse<ODFieldResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODFieldResponseModel> response) {
                        super.onSuccess(response);
                        // The answer can arrive after the host activity is gone or finishing, so
                        // it is dropped in that case.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }
                        ODFieldResponseModel data = response.data;
                        if (data == null) {
                            return;
                        }
                        String result = data.result;
                        if (!TextUtils.isEmpty(result)) {
                            if (infer) {
                                handleStatusResult(StringUtils.toInt(result));
                            } else {
                                handleStatusInit(StringUtils.toInt(result));
                            }
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        // On failure the toggle falls back to its off state with the start button.
                        showStartButton();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the wait dialog opened at the start of this request, after either
                        // success or error.
                        dismissDialog();
                    }
                });
    }


    /**
     * Requests one page of at most 20 trace records starting at offset. Example: the first call
     * sends offset 0; if 20 records come back, offset becomes 20 and the next load asks from 20.
     * refreshMode and appendMode, set by onRefresh and onLoad, decide in showTraceList whether the
     * page replaces or extends the adapter data.
     */
    private void loadTraceList() {
        Map<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(20));
        params.put("offset", String.valueOf(offset));
        PelvaraRestClient.builder("outdoorTrace").tag(this).params(params)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<FieldInfo>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<FieldInfo>> wbgResponse) {
                        super.onSuccess(wbgResponse);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (wbgResponse != null && wbgResponse.data != null) {
                            List<FieldInfo> list = wbgResponse.data.items;
                            if (list != null) {
                                // offset grows by the raw record count, not counting the month
                                // headers that showTraceList inserts.
                                offset += list.size();//offset 叠加
                            }
                            showTraceList(list);
                        }
                        // The empty view is updated from the adapter's whole data on both success
                        // and error, not from this page alone.
                        if (adapter.getFiledData() != null) {
                            updateEmptyView(adapter.getFiledData());
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        if (adapter.getFiledData() != null) {
                            updateEmptyView(adapter.getFiledData());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Whatever the outcome, the refresh spinner, the loading indicator and the
                        // load-more footer are all reset to idle.
                        mSwipeRefreshView.dissmissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                    }
                });
    }

    /**
     * Sets up the toggle from the status on first load. Code 1 sets field control and shows the
     * start button; 0 clears field control, starts the location service and shows the wave view; 2
     * records that another device has the trace on and then follows the stored field-control flag;
     * any other code behaves like 1.
     */
    private void handleStatusInit(int result) {
        if (result == StringUtils.toInt("1")) {
            OutdoorSettings.setFieldControl(true);
            showStartButton();
        } else if (result == StringUtils.toInt("0")) {
            OutdoorSettings.setFieldControl(false);
            startLocationService();//默认开启轨迹
            showWaveView();
        } else if (result == StringUtils.toInt("2")) {//其他设备开启轨迹
            OutdoorSettings.setOtherDeviceEnabled(true);
            if (OutdoorSettings.isFieldControl()) {
                showStartButton();
            } else {//没有关闭轨迹
                startLocationService();
                showWaveView();
            }
        } else {
            OutdoorSettings.setFieldControl(true);
            showStartButton();
        }
    }

    /**
     * Acts on the status after the user taps the start button: 1 starts tracking at once, 0 sends
     * the end-trace request, 2 asks through a dialog whether to start here as well, and any other
     * code leaves the start button showing.
     */
    private void handleStatusResult(int result) {
        if (result == StringUtils.toInt("1")) {
            OutdoorSettings.setFieldControl(true);
            startLocationService();
            showWaveView();
        } else if (result == StringUtils.toInt("0")) {
            OutdoorSettings.setFieldControl(false);
            stopTrace();//注意, 这里请求网络,false 处理相应
        } else if (result == StringUtils.toInt("2")) {
            showOtherDeviceDialog();
        } else {//默认
            OutdoorSettings.setFieldControl(true);
            showStartButton();
        }
    }

    /**
     * On state of the toggle; the wave view is also the tap target that ends the trace.
     */
    private void showWaveView() {
        mTurnOnBtn.setVisibility(View.GONE);
        mIntroduText.setVisibility(View.GONE);
        mLocationWaveView.setVisibility(View.VISIBLE);
        mLocationWaveView.start();
    }

    /**
     * When GPS is off a prompt is shown, but the service is started right away, without waiting
     * for the user's answer.
     */
    private void startLocationService() {
        //判断GPS是否开启;
        if(!LocationPermissionHelper.isGpsEnabled(getActivity())){
            showGpsDialog();
        }
        ODLocationService.startService(getActivity());
    }

    private void stopLocationService() {
        ODLocationService.stopService(getActivity());
    }


    /**
     * Off state of the toggle: the wave animation is stopped before the view is hidden, then the
     * start button and its caption are shown.
     */
    private void showStartButton() {
        mLocationWaveView.stop();
        mLocationWaveView.setVisibility(View.GONE);
        mTurnOnBtn.setVisibility(View.VISIBLE);
        mIntroduText.setVisibility(View.VISIBLE);
        mIntroduText.setText(getString(R.string.od_field_location_start));
    }

    /**
     * 轨迹恢复
     */
    private void resumeTrace() {
        loadTraceState(true);
    }

    /**
     * 轨迹暂停
     * 开关关闭
     */
    private void stopTrace() {
        showWaitDialog();
        PelvaraRestClient.post("outdoorTrace/endtrace").tag(this)
                .execute(new ResponseCallback<WbgResponse<ODFieldStopResponseModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODFieldStopResponseModel> response) {
                        super.onSuccess(response);
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (response == null) {
                            return;
                        }
                        ODFieldStopResponseModel data = response.data;
                        if (data == null) {
                            return;
                        }
                        // Only a true result changes state: the UI returns to the start button,
                        // the service stops, field control is cleared and a FlagState event goes
                        // out on the default EventBus. A false result only shows a toast.
                        if (data.result) {
                            showStartButton();
                            stopLocationService();
                            OutdoorSettings.setFieldControl(false);
                            EventBus.getDefault().post(new FlagState());
                            AppHelper.showToast("轨迹关闭成功");
                        } else {
                            AppHelper.showToast("轨迹关闭失败");
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        super.onError(errorCode, errorMsg);
                        // Server error text is shown as it is; an empty message shows no toast.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            AppHelper.showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }
                });
    }

    /**
     * 其他设备开启dialog
     */
    private void showOtherDeviceDialog() {
        // Built once and kept in the dialog field, so later calls show the same instance with the
        // same callbacks.
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(getActivity())
                    .title("提示")
                    .content(getActivity().getResources().getString(R.string.od_other_device))
                    .positiveText("开启")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Confirming starts tracking on this device and sets field control,
                            // the same as the code-1 path of handleStatusResult.
                            startLocationService();
                            showWaveView();
                            OutdoorSettings.setFieldControl(true);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();
        }
        dialog.show();
    }

    /**
     * The start button does not start tracking itself. It re-checks the status through
     * resumeTrace, and the server's answer decides what happens.
     */
    @OnClick(R.id.turn_btn)
    void clickTurnButton() {
        resumeTrace();
    }

    /**
     * Tapping the wave view sends the end-trace request at once, with no confirmation.
     */
    @OnClick(R.id.waveview)
    void clickWaveView() {
        stopTrace();
    }


    /**
     * Turns one page of records into the list the PinnedHeaderListView adapter shows. Each record
     * is keyed by the month of its traceDate (parsed with compactDatePattern, formatted with
     * yearMonthPattern), the keys are sorted newest first, and the output is each key String
     * followed by its records in response order. Example: records from month A and a later month B
     * give [B, B's records, A, A's records]. On load-more, a month continuing the previous page's
     * last month gets no second header. An empty or null page clears the adapter on refresh and
     * leaves it untouched otherwise.
     */
    private void showTraceList(List<FieldInfo> itemList) {
        List<Object> list = new ArrayList<>();
        Map<String, List<FieldInfo>> map = new HashMap<>();
        if (!ListUtils.isListEmpty(itemList)) {
            for (FieldInfo fieldInfo : itemList) {
                String traceDate = fieldInfo.getTraceDate();
                Date date = DateUtils.parseDate(traceDate, DateUtils.compactDatePattern);
                String keyString = DateUtils.formatMillis(date.getTime(), DateUtils.yearMonthPattern);
                if (!map.containsKey(keyString)) {
                    List<FieldInfo> arrayList = new ArrayList<>();
                    arrayList.add(fieldInfo);
                    map.put(keyString, arrayList);
                } else {
                    // Handles a key already mapped to an empty or null list, which is replaced by
                    // a fresh list holding this record.
                    if (ListUtils.isListEmpty(map.get(keyString))) {
                        List<FieldInfo> arrayList = new ArrayList<>();
                        arrayList.add(fieldInfo);
                        map.put(keyString, arrayList);
                    } else {
                        map.get(keyString).add(fieldInfo);
                    }
                }
            }
            Set<String> sets = map.keySet();
            ArrayList<String> keyList = new ArrayList<>();
            keyList.addAll(sets);
            // Parses both keys back to dates and returns 1 when the first is earlier, so later
            // months sort first; if either key is empty, the pair counts as equal.
            Collections.sort(keyList, new Comparator() {//key 排序
                @Override
                public int compare(Object o1, Object o2) {
                    String monthKey1 = (String) o1;
                    String monthKey2 = (String) o2;
                    if (!TextUtils.isEmpty(monthKey1) && !TextUtils.isEmpty(monthKey2)) {
                        Date date1 = DateUtils.parseDate(monthKey1, DateUtils.yearMonthPattern);
                        Date date2 = DateUtils.parseDate(monthKey2, DateUtils.yearMonthPattern);
                        long time1 = date1.getTime();
                        long time2 = date2.getTime();
                        return time1 < time2 ? 1 : (time1 > time2 ? -1 : 0);
                    }
                    return 0;
                }
            });
            for (String key : keyList) {
                List<FieldInfo> fieldInfos = map.get(key);
                if (fieldInfos != null) {
                    if (refreshMode || !key.equals(lastKey)) {
                        list.add(key);
                    }
                    list.addAll(fieldInfos);
                }
            }
            lastKey = keyList.get(keyList.size() - 1);

            // Refresh replaces the adapter data and load-more appends to it. The flags are only
            // changed by resetPaging and onLoad, which always leave exactly one of them true.
            if (refreshMode) {
                adapter.setData(list);
            } else if (appendMode) {
                adapter.appendData(list);
            }
        } else if (refreshMode) {
            adapter.setData(list);
        }
    }


    /**
     * Offers to open the system location settings. Any exception thrown while launching the
     * settings screen is caught and only printed. A new dialog is built on every call.
     */
    public void showGpsDialog(){
        new MaterialDialog.Builder(getActivity())
                .title("是否开启GPS")
                .content("只有开启GPS记录轨迹,准确度才更高")
                .positiveText("开启")
                .negativeText("暂不开启")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Started through the host activity with request code 0, so any result
                            // goes to the activity, not to this fragment.
                            getActivity().startActivityForResult(intent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
    }


    /**
     * Pull-to-refresh restarts paging from offset 0 in replace mode.
     */
    @Override
    public void onRefresh() {
        resetPaging();
        loadTraceList();
    }

    /**
     * Load-more keeps the current offset and switches to append mode, which stays set until the
     * next refresh.
     */
    @Override
    public void onLoad() {
        refreshMode = false;
        appendMode = true;
        loadTraceList();
    }

    private void resetPaging() {
        refreshMode = true;
        appendMode = false;
        offset = 0;
        lastKey = null;
    }

    /**
     * Visibility follows ListUtils.isListEmpty on the given list: VISIBLE for an empty list, GONE
     * otherwise.
     */
    private void updateEmptyView(List<FieldInfo> data) {
        mEmptyView.setVisibility(ListUtils.isListEmpty(data) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mODMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mODMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mODMapView.onDestory();
    }
}
