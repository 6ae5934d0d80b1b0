/*
 * Links a chosen POI to a CRM customer for a screen that follows progress and outcomes through
 * LocationCallback. hasValidCustomerLocation decides whether the plan's single related customer
 * still lacks a location; markCustomerLocation asks the user in a dialog and, on confirmation,
 * saveCustomerLocation converts the POI with toGcjPoi and sends it through CustomerApi.
 * saveLocationToCustomer is a separate path that looks up nearby customers for a POI. Points with
 * mapVendor 1 are converted from BD-09 to GCJ-02 and relabelled 2 before they are sent.
 */
package com.pelvara.app.oa.outdoor.location;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.PoiData;

import java.util.List;

/**
 * Desc: 记录客户位置
 */

public class CustomerLocationHelper {

    /**
     * Set once in the constructor and used for dialogs, toasts, API calls and every callback.
     */
    private Context context;
    private LocationCallback callback;

    /**
     * onStarted runs before the update in saveCustomerLocation and onFinished after each network
     * call returns; onIndexSelected hands back the index given to markCustomerLocation when that
     * flow ends, and onResultSaved reports the outcome of saveLocationToCustomer.
     */
    public interface LocationCallback {
        void onStarted();
        void onFinished();
        void onIndexSelected(int resultIndex);
        void onResultSaved(boolean resultSaved);
    }


    public CustomerLocationHelper(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Does nothing when the POI, the callback or the context is null.
     */
    public void saveLocationToCustomer(PoiData poi) {
        if (poi == null || callback == null || context == null) return;

        // mapVendor 1 marks BD-09 coordinates; after conversion they are GCJ-02 and the vendor
        // becomes 2, the same steps as toGcjPoi.
        final PoiData data = (PoiData) poi.clone();
        //经纬度转成gcj02坐标
        if (data != null && data.mapVendor == 1) {
            double[] locations = CoordinateUtils.bd09ToGcj(data.latitude, data.longitude);
            data.latitude = locations[0];
            data.longitude = locations[1];
            data.mapVendor = 2;
        }
        //查询是否有匹配的客户
        CustomerApi.fetchNearbyCustomers(context, data, 1d, "", "ALL", 0, 1, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... value) {
                callback.onFinished();
                // The cast requires value[0] to be an Integer; any non-zero number reports true to
                // onResultSaved.
                int result = (int) value[0];
                callback.onResultSaved(result != 0);
            }

            @Override
            public void onError(String errMsg) {
                // On error only onFinished runs; onResultSaved is not called.
                callback.onFinished();
            }
        });
    }


    //标记客户信息
    public void markCustomerLocation(ODPlanModel model, final PoiData poi, final int index) {
        if (context == null || callback == null) {
            callback.onIndexSelected(index);
            return;
        }
        // The message starts with the build-customer text, gets the customer's name between spaces
        // only when a qualifying customer is found, and ends with the address text.
        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.od_build_customer));
        CustomerModel customer = null;
        // A customer qualifies only when the relate data holds exactly one customer whose POI is
        // missing, has no detailed address, or has -1 as latitude or longitude; unlike
        // hasValidCustomerLocation, the place and coordinate strings are not checked.
        if (model != null && model.getRelate() != null && !model.getRelate().isEmpty("customer")) {
            //关联信息中附带客户信息
            List<CustomerModel> customers = CustomerModel.convertAssociate2(model.getRelate().getData("customer"));
            if (customers != null && customers.size() == 1) {
                CustomerModel customerModel = customers.get(0);
                PoiData poiData = customerModel.getPoiData();
                if (poiData == null || TextUtils.isEmpty(poiData.addressDetail) || poiData.latitude == -1 || poiData.longitude == -1) {
                    customer = customerModel;
                    sb.append(" ");
                    sb.append(customerModel.getName());
                    sb.append(" ");
                }
            }
        }
        sb.append(context.getString(R.string.od_build_customer_address));
        // Without a qualifying customer no dialog is shown and no callback is made.
        if (customer != null) {
            //存在关联客户
            final CustomerModel relatedCustomer = customer;
            MaterialDialog build = new MaterialDialog.Builder(context)
                    .title("标记客户位置")
                    .content(sb.toString())
                    .positiveText("保存")
                    .negativeText("不保存")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Saving hands over to saveCustomerLocation, which reports
                            // onIndexSelected when the update ends; declining reports it straight
                            // away.
                            saveCustomerLocation(relatedCustomer, poi, index);
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            callback.onIndexSelected(index);
                            dialog.dismiss();
                        }
                    })
                    .build();
            build.show();
        }
    }

    private void saveCustomerLocation(final CustomerModel customer, final PoiData poi, final int resultIndex) {
        // With incomplete input the user is asked to re-enter, and the flow still ends with
        // onIndexSelected so the caller can move on.
        if (customer == null || poi == null || callback == null) {
            Toast.makeText(context, "信息不完整,请重新录入", Toast.LENGTH_SHORT).show();
            callback.onIndexSelected(resultIndex);
            return;
        }

        callback.onStarted();
        final PoiData data = toGcjPoi(poi);
        // Success and failure both end with onFinished then onIndexSelected, so the caller
        // proceeds with resultIndex either way; a failure adds a toast only when errMsg is
        // non-empty.
        CustomerApi.updateCustomerCoordinate(context, customer, data, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... value) {
                callback.onFinished();
                callback.onIndexSelected(resultIndex);
            }

            @Override
            public void onError(String errMsg) {
                callback.onFinished();
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                }
                callback.onIndexSelected(resultIndex);
            }
        });
    }

    /**
     * 从relate中判断是否关联客户，且客户地址为空
     * <p>
     * true: 不需要做【标记客户】功能
     * false: 需要做【标记客户】功能
     */
    public boolean hasValidCustomerLocation(ODPlanModel model) {
        // Returns false only when there is exactly one related customer, it is non-null, its place
        // or coordinate string is empty, and its POI is missing or incomplete; every other case,
        // including a null context or model, returns true.
        if (context == null) return true;
        List<CustomerModel> customers = null;
        if (model == null || model.getRelate() == null) {
            return true;
        }

        customers = CustomerModel.convertAssociate2(model.getRelate().getData("customer"));

        if (customers == null || customers.size() != 1) {
            return true;
        }
        CustomerModel customer = customers.get(0);
        //客户存在
        if (customer != null) {
            PoiData poiData = customer.getPoiData();
            //客户地址为空
            if (TextUtils.isEmpty(customer.getPlace()) || TextUtils.isEmpty(customer.getCoordinate())) {
                //定位POI为空
                if (poiData == null || TextUtils.isEmpty(poiData.addressDetail) || poiData.latitude == -1 || poiData.longitude == -1) {
                    return false;
                }
            }
        }

        return true;
    }

    public PoiData toGcjPoi(PoiData poi) {
        // clone() is called before the null check, so poi must not be null; mapVendor 1 points are
        // converted from BD-09 to GCJ-02 and relabelled 2, and others are returned as cloned.
        PoiData data = (PoiData) poi.clone();
        //经纬度转成gcj02坐标
        if (data != null && data.mapVendor == 1) {
            double[] locations = CoordinateUtils.bd09ToGcj(data.latitude, data.longitude);
            data.latitude = locations[0];
            data.longitude = locations[1];
            data.mapVendor = 2;
        }
        return data;
    }
}
