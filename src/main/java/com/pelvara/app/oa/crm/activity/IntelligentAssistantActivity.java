/*
 * Shows a screen of result cards after a CRM action, built from an IntelligentAssistantParams
 * object handed over through AppHelper instead of the Intent. The route value decides which cards
 * appear and which ViewStub each one inflates into. Route 1 puts a nearby-customer map in stub1,
 * success cases in stub2 and clues in stub3; route 2 puts weather in stub1, success cases in stub2
 * and the map in stub3; route 3 puts only success cases in stub1. The map card and the shared
 * click listener depend on selectedCustomer and selectedMarker, which marker clicks keep in step.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.AssistantClueAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.util.AddressStore;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.util.IntelligentAssistantHelper;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.IntelligentAssistantParams;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.model.Weather;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.crm.view.DividerItemDecoration;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：智能助理详情
 */

public class IntelligentAssistantActivity extends RootActivity {

    @BindView(R.id.iv_logo)
    ImageView ivLogo;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.btn_setting)
    View btnSetting;
    @BindView(R.id.layout_card_parent)
    LinearLayout layoutParent;
    @BindView(R.id.view_scroll_parent)
    ScrollView scrollView;
    @BindView(R.id.view_stub1)
    ViewStub viewStub1;
    @BindView(R.id.view_stub2)
    ViewStub viewStub2;
    @BindView(R.id.view_stub3)
    ViewStub viewStub3;

    /**
     * This is the same list instance the adapter reads from. showClues changes it in place and
     * then notifies the adapter, so it must not be replaced once the adapter exists.
     */
    private List<ClueModel> clueList;
    private RecyclerView clueRecyclerView;
    private AssistantClueAdapter clueAdapter;
    /**
     * The customer shown on the bottom card and highlighted orange; the card's detail and action
     * clicks act on it. It is seeded with the first nearby customer before the markers are drawn.
     */
    private CustomerModel selectedCustomer;
    /**
     * The marker currently drawn in orange. A later marker click hides it and adds a blue copy in
     * its place.
     */
    private Marker selectedMarker;
    private IntelligentAssistantParams assistantParams;
    private TextureMapView mMapView;

    /**
     * The parameters are stored through AppHelper keyed by this class, and the returned Intent
     * carries no extras. Callers must start this Intent so that onCreate can find the stored
     * parameters.
     */
    public static Intent buildIntent(Context context,
                                     IntelligentAssistantParams params) {
        Intent intent = new Intent(context, IntelligentAssistantActivity.class);
        AppHelper.stashByClass(IntelligentAssistantActivity.class, params);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_assistant);
        ButterKnife.bind(this);
        // With no stored parameters there is nothing to show, so the screen closes at once. Every
        // later method reads assistantParams without a null check.
        assistantParams = (IntelligentAssistantParams) AppHelper.takeByClass(IntelligentAssistantActivity.class);
        if (assistantParams == null){
            finish();
        }else {
            showRouteContent(savedInstanceState);
        }
    }

    /**
     * Sets the header logo and title for the route, then adds that route's cards. Each card picks
     * its stub through the inflate helpers, so call order does not decide placement. A route other
     * than 1, 2 or 3 gets no header and no cards, but the settings button still gets its listener.
     */
    private void showRouteContent(Bundle savedInstanceState) {
        initToolbar();
        if(assistantParams.route == 1){
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_attendance));
            tvTitle.setText("拜访签到成功");
            showNearbyCustomers(assistantParams.nearbyCustomerList,savedInstanceState);
            showSuccessExp(assistantParams.successExpCustomerList);
            showClues(assistantParams.clueList);
        }else if (assistantParams.route == 3){
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_customer));
            tvTitle.setText("添加客户成功");
            showSuccessExp(assistantParams.successExpCustomerList);
        }else if (assistantParams.route == 2){
            ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.icon_create_outdoor_plan));
            tvTitle.setText("拜访计划创建成功");
            showWeather(assistantParams.startWeatherModel, assistantParams.endWeatherModel);
            showSuccessExp(assistantParams.successExpCustomerList);
            showNearbyCustomers(assistantParams.nearbyCustomerList,savedInstanceState);
        }
        btnSetting.setOnClickListener(clickListener);
    }

    /**
     * Does nothing for a null or empty list. The hint treats the first entry as the nearest
     * customer, and the int cast truncates its distance to whole metres.
     */
    private void showNearbyCustomers(final List<CustomerModel> list,Bundle savedInstanceState) {
        if (CollectionUtils.isNotEmpty(list)){
            View childView = inflateRouteLayout(R.layout.layout_assistant_nearby_customer);
            if (childView != null){
                TextView tvNearbyCustHint = (TextView) childView.findViewById(R.id.tv_nearby_customer_hint);
                tvNearbyCustHint.setText(Html.fromHtml("附近5公里内有"+list.size()+
                        "名客户，其中最近的客户距你<font color=\"#FF6450\">"+(int)StringUtils.toDouble(list.get(0).getDistance())+
                        "</font>m，可以顺路做个拜访哦。"));
                mMapView = (TextureMapView) childView.findViewById(R.id.view_map);
                mMapView.onCreate(savedInstanceState);

                final AMap map = mMapView.getMap();
                // While a finger is down or moving on the map, the enclosing ScrollView is told
                // not to intercept, so drags pan the map instead of scrolling the page. Lifting
                // the finger hands scrolling back to the ScrollView.
                map.setOnMapTouchListener(new AMap.OnMapTouchListener() {
                    @Override
                    public void onTouch(MotionEvent motionEvent) {
                        switch (motionEvent.getAction()){
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                scrollView.requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                scrollView.requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                });
                // Setting the selection before addCustomerMarkers lets that loop draw the first
                // customer in orange, bind the card to it and record its marker as selectedMarker.
                selectedCustomer = list.get(0);
                final View finalChildView = childView;
                initMapListeners(finalChildView,map,list);

                mMapView.onResume();
                // showStartMarker clears the map, so it must run before the customer markers are
                // added or they would be wiped. The final moveCameraTo overrides the camera move
                // made inside addCustomerMarkers, leaving the view centred on the start position
                // at zoom 13.
                showStartMarker(map,assistantParams.poiData);
                addCustomerMarkers(finalChildView,map,list);
                moveCameraTo(map,assistantParams.poiData);
            }
        }
    }

    /**
     * Hides the built-in location, scale and zoom controls in favour of the card's own zoom
     * buttons. It also installs the marker click handler that moves the orange highlight.
     */
    private void initMapListeners(final View view, final AMap map, final List<CustomerModel> customers) {
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only customer markers carry a CustomerModel; the start marker has no object set,
                // so the null check skips it. A click on the customer already selected is ignored
                // as well.
                Object object = marker.getObject();
                CustomerModel customer = (CustomerModel) object;
                if (customer != null && (selectedCustomer == null || customer.getId() != selectedCustomer.getId())) {
                    // 底部卡片赋值
                    bindCustomerCard(view, customer);
                    // One MarkerOptions serves both markers below. The second block overwrites the
                    // icon and position before its addMarker call, so the blue marker already
                    // added keeps its own values.
                    MarkerOptions options = new MarkerOptions();
                    // 恢复上一个点样式
                    if (selectedMarker != null) {
                        selectedMarker.setVisible(false);
                        View markerView = View.inflate(IntelligentAssistantActivity.this, R.layout.marker_customer_map, null);
                        TextView tvIndex = (TextView) markerView.findViewById(R.id.tv_customer_order);
                        // Labels are list positions plus one, matching the numbers that
                        // addCustomerMarkers draws.
                        tvIndex.setText(String.valueOf(customers.indexOf(selectedCustomer) + 1));
                        ((ImageView) markerView.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_blue);
                        options.icon(BitmapDescriptorFactory.fromBitmap(CustomerModeSwitch.captureView(markerView)));
                        // The anchor at the horizontal centre and bottom edge puts the pin's tip
                        // on the customer's coordinates.
                        options.anchor(0.5f, 1.0f);
                        options.position(new LatLng(
                                selectedCustomer.getPoiData().latitude,
                                selectedCustomer.getPoiData().longitude));
                        options.draggable(false);
                        Marker marker1 = map.addMarker(options);
                        marker1.hideInfoWindow();
                        marker1.setObject(selectedCustomer);
                    }

                    // 选中当前点样式
                    marker.setVisible(false);
                    View markerView2 = View.inflate(IntelligentAssistantActivity.this, R.layout.marker_customer_map, null);
                    TextView tvIndex = (TextView) markerView2.findViewById(R.id.tv_customer_order);
                    tvIndex.setText(String.valueOf(customers.indexOf(customer) + 1));
                    ((ImageView) markerView2.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                    options.icon(BitmapDescriptorFactory.fromBitmap(CustomerModeSwitch.captureView(markerView2)));
                    options.anchor(0.5f, 1.0f);
                    options.position(new LatLng(
                            customer.getPoiData().latitude,
                            customer.getPoiData().longitude));
                    options.draggable(false);
                    Marker marker2 = map.addMarker(options);
                    marker2.hideInfoWindow();
                    // The customer is attached to the new marker so that a later click on it can
                    // find the customer again.
                    marker2.setObject(customer);
                    selectedCustomer = customer;
                    selectedMarker = marker2;
                }
                return false;
            }
        });

        view.findViewById(R.id.btn_zoomin).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                map.moveCamera(CameraUpdateFactory.zoomIn());
            }
        });
        view.findViewById(R.id.btn_zoomout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                map.moveCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    /**
     * Clears every existing overlay first, then places the centred blue start icon at the given
     * position. poiData must be non-null here, unlike in moveCameraTo.
     */
    private void showStartMarker(AMap map,PoiData poiData) {
        map.clear();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_customer_location_blue));
        markerOptions.anchor(0.5F, 0.5F);
        markerOptions.position(new LatLng(poiData.latitude,poiData.longitude));
        markerOptions.draggable(false);
        Marker marker = map.addMarker(markerOptions);
        marker.hideInfoWindow();
    }

    /**
     * Draws one numbered marker per customer, numbered from 1 in list order, and attaches each
     * model to its marker for click lookup. An entry that matches selectedCustomer by id is drawn
     * orange, centred in the camera and bound to the card, and its marker becomes selectedMarker.
     * All other entries keep the pin image the marker layout declares.
     */
    private void addCustomerMarkers(View cardView,AMap map,List<CustomerModel> customerList) {
        View markerView;
        TextView tvOrderIndex;
        MarkerOptions markerOptions;
        CustomerModel model;
        int size = customerList.size();
        // A single MarkerOptions serves the whole loop. The icon, anchor and position are reset on
        // each pass before addMarker reads them.
        markerOptions = new MarkerOptions();
        for (int i = 0; i < size; i++) {
            model = customerList.get(i);
            markerView = View.inflate(this, R.layout.marker_customer_map, null);
            tvOrderIndex = (TextView) markerView.findViewById(R.id.tv_customer_order);
            tvOrderIndex.setText(String.valueOf(i + 1));
            if (selectedCustomer != null && selectedCustomer.getId() == model.getId()) {
                // Replacing the selection with the list's own instance keeps the later indexOf
                // lookups in the click handler matching.
                selectedCustomer = model;
                moveCameraTo(map, model.getPoiData());
                ((ImageView) markerView.findViewById(R.id.iv_customer_marker)).setImageResource(R.drawable.marker_customer_orange);
                bindCustomerCard(cardView, model);
            }
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(CustomerModeSwitch.captureView(markerView)));
            markerOptions.anchor(0.5f, 1.0f);
            markerOptions.position(new LatLng(
                    model.getPoiData().latitude,
                    model.getPoiData().longitude));

            markerOptions.draggable(false);
            Marker marker = map.addMarker(markerOptions);
            if (selectedCustomer != null && selectedCustomer.getId() == model.getId()){
                selectedMarker = marker;
            }
            marker.hideInfoWindow();
            marker.setObject(model);
        }
    }

    /**
     * Sets the card's action button by route: a navigation label and icon on route 1, a plan label
     * and icon on route 2. clickListener handles both according to the same route. The 12dp bounds
     * are set explicitly because setCompoundDrawables draws a drawable at its existing bounds.
     */
    private void bindCustomerCard(View cardView,CustomerModel customer) {
        TextView tvCustomerName = (TextView) cardView.findViewById(R.id.tv_customer_name);
        TextView tvDealIndex = (TextView) cardView.findViewById(R.id.tv_deal_index);
        TextView tvDistance = (TextView) cardView.findViewById(R.id.tv_distance);
        TextView tvNavigation = (TextView) cardView.findViewById(R.id.tv_navigation);
        if (assistantParams.route == 1){
            Drawable drawable = getResources().getDrawable(R.drawable.icon_assistant_navigation);
            drawable.setBounds(0, 0, AndroidUtils.dipToPx(12.0F), AndroidUtils.dipToPx(12.0F));
            tvNavigation.setCompoundDrawables(null,drawable,null,null);
            tvNavigation.setText("导航");
        }else if (assistantParams.route == 2){
            Drawable drawable = getResources().getDrawable(R.drawable.icon_assistant_add_plan);
            drawable.setBounds(0, 0, AndroidUtils.dipToPx(12.0F), AndroidUtils.dipToPx(12.0F));
            tvNavigation.setCompoundDrawables(null,drawable,null,null);
            tvNavigation.setText("计划");
        }
        cardView.findViewById(R.id.layout_customer_detail).setOnClickListener(clickListener);
        cardView.findViewById(R.id.layout_navigation).setOnClickListener(clickListener);
        tvCustomerName.setText(customer.getName());
        // The score is truncated, not rounded, so 87.9 shows as 87.
        tvDealIndex.setText(String.valueOf((int) customer.customerScore));
        tvDistance.setText("|  距你 " + StringUtils.toInt(customer.getDistance()) + "m");
    }

    /**
     * A null location leaves the camera where it is; otherwise the camera centres on the point at
     * zoom 13.
     */
    private void moveCameraTo(AMap map, final PoiData poiData) {
        if (poiData != null) {
            final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(
                    poiData.latitude, poiData.longitude), 13.0F);
            map.moveCamera(update);
        }
    }

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Reloads clues for the current position and customer name, then hands the first callback
     * value to showClues, which swaps the list in place. An error leaves the current clues on
     * screen. An empty result does the same, because showClues ignores empty lists.
     */
    private void fetchClues(){
        TourcApi.getNearbyCustomers(this,assistantParams.poiData,assistantParams.customerName, new ResultCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<ClueModel> clueList = (List<ClueModel>) data[0];
                showClues(clueList);
            }

            @Override
            public void onError(String exception) {

            }
        });
    }

    /**
     * Builds the card only when cases exist and the route has a stub for it. A tap opens
     * SuccessExpCommentActivity with the cases and a CustomerModel that holds only the id and name
     * from the parameters.
     */
    private void showSuccessExp(final List<SuccessExpCustomerModel> successExpList) {
        if (CollectionUtils.isNotEmpty(successExpList)) {
            final View childView = inflateSuccessLayout(R.layout.layout_assistant_success_exp);
            if (childView !=  null){
                childView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        CustomerModel customerModel = new CustomerModel();
                        customerModel.setId(assistantParams.customerId);
                        customerModel.setName(assistantParams.customerName);
                        startActivity(SuccessExpCommentActivity.buildIntent(IntelligentAssistantActivity.this,successExpList,
                                customerModel));
                    }
                });
            }
        }
    }

    /**
     * The card is created on the first non-empty call. Later calls, such as those from the change
     * button, reuse the RecyclerView, which matters because a ViewStub can be inflated only once.
     * Only route 1 has a clue stub, so other routes never show clues.
     */
    private void showClues(List<ClueModel> clues) {
        if (CollectionUtils.isNotEmpty(clues)) {
            if (clueRecyclerView == null) {
                View childView = inflateClueLayout(R.layout.layout_assistant_clue);
                if(childView != null){
                    clueRecyclerView = (RecyclerView) childView.findViewById(R.id.rv_clue);
                    clueRecyclerView.setLayoutManager(new LinearLayoutManager(IntelligentAssistantActivity.this));
                    DividerItemDecoration decoration = new DividerItemDecoration(IntelligentAssistantActivity.this,
                            1);
                    decoration.setColor(getResources().getColor(R.color.color_e6e6e6));
                    decoration.setItemWidth(AndroidUtils.dipToPx(0.5F));
                    clueRecyclerView.addItemDecoration(decoration);

                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    itemAnimator.setAddDuration(500);
                    itemAnimator.setRemoveDuration(500);
                    clueRecyclerView.setItemAnimator(itemAnimator);
                    clueList = new ArrayList<>();
                    clueAdapter = new AssistantClueAdapter(IntelligentAssistantActivity.this, clueList);
                    clueRecyclerView.setAdapter(clueAdapter);
                    childView.findViewById(R.id.layout_change_clue).setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            fetchClues();
                        }
                    });
                }
            }
            // Old items are announced as removed before new ones are inserted, so the 500 ms
            // animations run. For example, replacing 3 clues with 5 sends a removal of 3 items
            // from position 0, then an insertion of 5 items at position 0.
            if(clueRecyclerView != null){
                int size = clueList.size();
                clueList.clear();
                clueAdapter.notifyItemRangeRemoved(0, size);
                clueList.addAll(clues);
                clueAdapter.notifyItemRangeInserted(0, clues.size());
            }
        }
    }

    /**
     * Needs both the start and end readings, and only route 2 has a stub for this card.
     * Temperatures read as start then end. The condition text is a single word when both readings
     * match and two joined words otherwise. The hint and icon come from the end reading's id
     * looked up in IntelligentAssistantHelper's table; an unknown id leaves whatever the layout
     * defines.
     */
    private void showWeather(WeatherModel startWeatherModel,WeatherModel endWeatherModel){
        if (startWeatherModel != null && endWeatherModel != null){
            View childView = inflateWeatherLayout(R.layout.layout_assistant_weather);
            if (childView != null){
                // The condensed typeface is loaded from assets each time this card is built, and
                // applied to both temperature fields.
                Typeface mDinCondensed = Typeface.createFromAsset(getAssets(),
                        "crm/fonts/DINCondensedC.otf");
                TextView tvStartTemperature = (TextView) childView.findViewById(R.id.tv_start_temperature);
                tvStartTemperature.setTypeface(mDinCondensed);
                TextView tvEndTemperature = (TextView) childView.findViewById(R.id.tv_end_temperature);
                tvEndTemperature.setTypeface(mDinCondensed);
                TextView tvTime = (TextView) childView.findViewById(R.id.tv_time);
                TextView tvWeather = (TextView) childView.findViewById(R.id.tv_weather);
                TextView tvLocation = (TextView) childView.findViewById(R.id.tv_location);
                TextView tvHint = (TextView) childView.findViewById(R.id.tv_hint);
                ImageView ivWeather = (ImageView) childView.findViewById(R.id.iv_weather);
                SparseArray<Weather> weatherArray = IntelligentAssistantHelper.getWeatherArray();
                tvStartTemperature.setText(startWeatherModel.temp + "°");
                tvEndTemperature.setText("/ " + endWeatherModel.temp + "°");

                if (TextUtils.equals(startWeatherModel.weather, endWeatherModel.weather)) {
                    tvWeather.setText(startWeatherModel.weather);
                } else {
                    tvWeather.setText(startWeatherModel.weather + "转"+ endWeatherModel.weather);
                }
                tvTime.setText(DateUtils.formatDateIso(String.valueOf(assistantParams.time)) + " " + DateUtils.formatDateMinute(String.valueOf(assistantParams.time)));
                tvLocation.setText(assistantParams.poiData.city);
                Weather weather = weatherArray.get(endWeatherModel.id);
                if (weather != null) {
                    tvHint.setText(weather.hint);
                    ivWeather.setImageDrawable(getResources().getDrawable(weather.drawableId));
                }

            }
        }
    }

    /**
     * Puts the nearby-customer card in stub1 on route 1 and in stub3 on route 2. Any other route
     * gets null, which callers treat as not showing the card.
     */
    private View inflateRouteLayout(int layoutId){
        View childView = null;
        switch (assistantParams.route){
            case 1:
                viewStub1.setLayoutResource(layoutId);
                childView = viewStub1.inflate();
                break;
            case 2:
                viewStub3.setLayoutResource(layoutId);
                childView = viewStub3.inflate();
                break;
            default :

                break;
        }
        return childView;
    }

    /**
     * Success cases take stub2 on routes 1 and 2, and stub1 on route 3, where no other card uses
     * it.
     */
    private View inflateSuccessLayout(int layoutId){
        View childView = null;
        switch (assistantParams.route){
            case 1:
            case 2:
                viewStub2.setLayoutResource(layoutId);
                childView = viewStub2.inflate();
                break;
            case 3:
                viewStub1.setLayoutResource(layoutId);
                childView = viewStub1.inflate();
                break;
            default :

                break;
        }
        return childView;
    }

    /**
     * Only route 1 gets a clue card, in stub3; route 2 uses stub3 for the map.
     */
    private View inflateClueLayout(int layoutId){
        View childView = null;
        switch (assistantParams.route){
            case 1:
                viewStub3.setLayoutResource(layoutId);
                childView = viewStub3.inflate();
                break;
            default :

                break;
        }
        return childView;
    }

    /**
     * Weather appears only on route 2, in stub1.
     */
    private View inflateWeatherLayout(int layoutId){
        View childView = null;
        switch (assistantParams.route){
            case 2:
                viewStub1.setLayoutResource(layoutId);
                childView = viewStub1.inflate();
                break;
            default :

                break;
        }
        return childView;
    }

    /**
     * Adds a single text action whose title is set here in code; choosing that action closes the
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("完成");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the text action is handled here; every item still passes on to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One listener serves the settings button and the card's detail and action areas, dispatching
     * on view id. The card clicks read selectedCustomer, which is always set while the card
     * exists. On route 2 the action wraps the selected customer in a one-item association and
     * opens plan creation with the current time.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_customer_detail:
                    CustomerDetailActivity.navToCustomerDetail(IntelligentAssistantActivity.this, selectedCustomer.getId());
                    break;
                case R.id.layout_navigation:
                    if (assistantParams.route == 1){
                        AddressStore.navigateToPoi(IntelligentAssistantActivity.this,selectedCustomer.getPoiData());
                    }else if (assistantParams.route == 2){
                        List<CustomerModel> customers = new ArrayList<>();
                        customers.add(selectedCustomer);
                        RelateModel relateModel = new RelateModel();
                        relateModel.customer = CustomerModel.convertAssociate(customers);
                        ODPlanNewActivity.runActivity(IntelligentAssistantActivity.this, System.currentTimeMillis(), relateModel);
                    }
                    break;
                case R.id.btn_setting:
                    startActivity(IntelligentAssistantSettingActivity.buildIntent(IntelligentAssistantActivity.this));
                    break;
                default:
                    break;
            }
        }
    };
}
