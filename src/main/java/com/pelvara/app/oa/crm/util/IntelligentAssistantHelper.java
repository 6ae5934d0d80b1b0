/*
 * Collects the data for the intelligent assistant screen and opens that screen only when there is
 * something to show. fetchSettings reads the server's switch map, and startRecommendFlow checks
 * the master switch before starting the loaders for the chosen route. Each loader either runs an
 * asynchronous request or, when its feature is off or its inputs are missing, finishes at once.
 * Every loader writes into one shared IntelligentAssistantParams, sets a static ready flag and
 * calls finishIfReady. When all flags for the route are set, finishIfReady launches
 * IntelligentAssistantActivity if any content arrived, and reset then clears the flags and
 * finishes the calling Activity. The class also holds the weather-code lookup table and a call
 * that changes one switch on the server.
 */
package com.pelvara.app.oa.crm.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantActivity;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.IntelligentAssistantParams;
import com.pelvara.app.oa.crm.model.Weather;
import com.pelvara.app.oa.crm.model.WeatherModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntelligentAssistantHelper {

    /**
     * Completion flags shared by every flow because they are static. Each turns true when its
     * loader ends by success, error or skip, and stays true until reset clears it.
     */
    private static boolean customerReady;
    /**
     * Checked only by route 2. Set by loadWeather or loadWeatherModels.
     */
    private static boolean weatherReady;
    /**
     * Checked only by route 1. Set by loadClues.
     */
    private static boolean clueReady;
    /**
     * Checked by all three routes. Set by loadSuccessExpCustomers.
     */
    private static boolean successExpReady;

    /**
     * Builds a new table on each call that maps a weather code to a Weather with its name, icon
     * and outdoor tip. It covers codes 0–32, 49, 53–58, 301 and 302, so SparseArray.get returns
     * null for any other code such as 40. Several codes share one icon: 3 and 4 both use
     * icon_weather_03_04, and 10, 11, 23 and 24 all use icon_weather_10_11_23_24.
     */
    public static SparseArray<Weather> getWeatherArray() {
        SparseArray<Weather> weatherTable = new SparseArray<>();
        weatherTable.put(0, new Weather(0, "晴", R.drawable.icon_weather_00, "天气晴朗，很适合外出拜访客户哦。"));
        weatherTable.put(1, new Weather(1, "多云", R.drawable.icon_weather_01, "天气凉爽，很适合外出拜访客户哦。"));
        weatherTable.put(2, new Weather(2, "阴", R.drawable.icon_weather_02, "天气凉爽，很适合外出拜访客户哦。"));
        weatherTable.put(3, new Weather(3, "阵雨", R.drawable.icon_weather_03_04, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(4, new Weather(4, "雷阵雨", R.drawable.icon_weather_03_04, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(5, new Weather(5, "雷阵雨伴有冰雹", R.drawable.icon_weather_05, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(6, new Weather(6, "雨夹雪", R.drawable.icon_weather_06, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(7, new Weather(7, "小雨", R.drawable.icon_weather_07, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(8, new Weather(8, "中雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(9, new Weather(9, "大雨", R.drawable.icon_weather_09_22, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(10, new Weather(10, "暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(11, new Weather(11, "大暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(12, new Weather(12, "特大暴雨", R.drawable.icon_weather_12_25, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(13, new Weather(13, "阵雪", R.drawable.icon_weather_13, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(14, new Weather(14, "小雪", R.drawable.icon_weather_14, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(15, new Weather(15, "中雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(16, new Weather(16, "大雪", R.drawable.icon_weather_16_27, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(17, new Weather(17, "暴雪", R.drawable.icon_weather_17_28, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(18, new Weather(18, "雾", R.drawable.icon_weather_18_57, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(19, new Weather(19, "冻雨", R.drawable.icon_weather_19, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(20, new Weather(20, "沙尘暴", R.drawable.icon_weather_20_31, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(21, new Weather(21, "小到中雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(22, new Weather(22, "中到大雨", R.drawable.icon_weather_09_22, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(23, new Weather(23, "大到暴雨", R.drawable.icon_weather_10_11_23_24, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(24, new Weather(24, "暴雨到大暴雨", R.drawable.icon_weather_10_11_23_24, "极端天气，外出路上一定要注意安全。"));
        weatherTable.put(25, new Weather(25, "大暴雨到特大暴雨", R.drawable.icon_weather_12_25, "极端天气，外出路上一定要注意安全。"));
        weatherTable.put(26, new Weather(26, "小到中雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(27, new Weather(27, "中到大雪", R.drawable.icon_weather_16_27, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(28, new Weather(28, "大到暴雪", R.drawable.icon_weather_17_28, "天冷路滑，外出时记得增添衣物。"));
        weatherTable.put(29, new Weather(29, "浮尘", R.drawable.icon_weather_29, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(30, new Weather(30, "扬沙", R.drawable.icon_weather_30, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(31, new Weather(31, "强沙尘暴", R.drawable.icon_weather_20_31, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(32, new Weather(32, "浓雾", R.drawable.icon_weather_32_49, "极端天气，外出路上一定要注意安全。"));
        weatherTable.put(49, new Weather(49, "强浓雾", R.drawable.icon_weather_32_49, "极端天气，外出路上一定要注意安全。"));
        weatherTable.put(53, new Weather(53, "霾", R.drawable.icon_weather_53, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(54, new Weather(54, "中度霾", R.drawable.icon_weather_54, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(55, new Weather(55, "重度霾", R.drawable.icon_weather_55_56, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(56, new Weather(56, "严重霾", R.drawable.icon_weather_55_56, "极端天气，外出路上一定要注意安全。"));
        weatherTable.put(57, new Weather(57, "大雾", R.drawable.icon_weather_18_57, "空气有些差，外出路上戴个口罩吧。"));
        weatherTable.put(58, new Weather(58, "特强浓雾", R.drawable.icon_weather_58, "极端天气，外出路上一定要注意安全。"));

        // 301 and 302 are general rain and snow entries outside the numbered run. They reuse the
        // icons of codes 8/21 and 15/26.
        weatherTable.put(301, new Weather(301, "雨", R.drawable.icon_weather_08_21_301, "雨水降临，外出时记得带把伞哦。"));
        weatherTable.put(302, new Weather(302, "雪", R.drawable.icon_weather_15_26_302, "天冷路滑，外出时记得增添衣物。"));
        return weatherTable;
    }

    /**
     * 获取智能推荐开关
     */
    public static void fetchSettings(final Context context, final ResultCallback callback) {
        final String url = "crm/preference/switch/recommend/feed";
        PelvaraRestClient.getWithResultCallback(context, url, null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String message) {
                // Any non-empty error goes straight to onError, and the response is not read.
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // Every top-level key becomes an entry. optInt returns 0 for a value that is not a
                // number, so such a switch reads as off in startRecommendFlow.
                Map<String, Integer> switches = new HashMap<>();
                Iterator<String> keys = response.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    switches.put(key, response.optInt(key));
                }
                callback.onSuccess(switches);
            }
        });
    }

    /**
     * Sends a change to one switch as the JSON body {key: 0 or 1}. The change counts as made only
     * when the response's "data" field is a positive integer.
     */
    public static void updateSwitch(final Context context, String key, boolean value, final ResultCallback callback) {
        final String url = "crm/preference/switch/recommend";
        JSONObject jo = new JSONObject();
        // true becomes 1 and false becomes 0, which matches the value 1 that startRecommendFlow
        // treats as on.
        int switchValue = value ? 1 : 0;
        try {
            jo.put(key, switchValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(context, url, null, String.valueOf(jo), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray array, String message) {
                if (!TextUtils.isEmpty(error)) {
                    callback.onError(error);
                    return;
                }
                // optInt returns 0 when "data" is missing, so a missing field is reported as the
                // generic failure message, the same as an explicit 0.
                if(response.optInt("data") > 0) {
                    callback.onSuccess();
                } else {
                    callback.onError("设置失败");
                }
            }
        });
    }

    /**
     * Route 1: uses the POI, customer id and name, with visit time 0 because this route never
     * loads weather.
     */
    public static void showAssistant(final Context context, final PoiData poiData, final long customerId, final String customerName) {
        startRecommendFlow(context, 1, poiData, customerId, customerName, 0);
    }

    /**
     * Route 2 is the only route that uses visitTime, which is passed on to the weather request.
     */
    public static void startRecommendWithTime(final Context context, final PoiData poiData, final long customerId, final String customerName, final long visitTime) {
        startRecommendFlow(context, 2, poiData, customerId, customerName, visitTime);
    }

    /**
     * Route 3 passes a null POI, so only the success-experience loader can produce content.
     */
    public static void startRecommendForCustomer(final Context context, final long customerId, final String customerName) {
        startRecommendFlow(context, 3, null, customerId, customerName, 0);
    }

    // route: 1 附近客户+成功经验+线索，2 附近客户+天气+成功经验，3 仅成功经验
    private static void startRecommendFlow(final Context context, final int route, final PoiData poiData, final long customerId, final String customerName, final long visitTime) {
        // The settings request comes first, and every loader waits on it. If that request fails,
        // onError finishes the calling Activity without launching anything.
        fetchSettings(context, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                // The cast relies on fetchSettings always passing a HashMap as the first
                // result.
                Map<String, Integer> switches = (HashMap<String, Integer>) results[0];
                // The containsKey check keeps a missing key from unboxing a null Integer. The
                // master switch must be exactly 1; any other value takes the else branch and
                // finishes the calling Activity.
                if(switches.containsKey("isRecommend")
                        && switches.get("isRecommend") == 1) {
                    IntelligentAssistantParams assistantParams = new IntelligentAssistantParams();
                    assistantParams.route = route;

                    // A feature switch is on only when its key is present with value 1. For
                    // example, {"isRecommend":1,"isRecommendLeads":0} turns leads off, and every
                    // other feature is also off because its key is missing.
                    boolean isRecommendCustomerLbs = switches.containsKey("isRecommendCustomerLbs")
                            && switches.get("isRecommendCustomerLbs") == 1;
                    boolean isRecommendLead = switches.containsKey("isRecommendLeads")
                            && switches.get("isRecommendLeads") == 1;
                    boolean isRecommendCustomerSucExp = switches.containsKey("isRecommendCustomerSucexp")
                            && switches.get("isRecommendCustomerSucexp") == 1;
                    boolean isRecommendWeather = switches.containsKey("isRecommendWeather")
                            && switches.get("isRecommendWeather") == 1;

                    // All inputs are copied into params before any loader runs, because
                    // finishIfReady may pass params to the activity during the first loader call.
                    assistantParams.poiData = poiData;
                    assistantParams.customerId = customerId;
                    assistantParams.customerName = customerName;
                    assistantParams.time = visitTime;

                    // The loaders are called in this order. A skipped loader sets its flag and
                    // calls finishIfReady at once, so with every feature off the last call in the
                    // branch ends the flow. For route 1, the customer flag, then successExp, then
                    // clue become true; finishIfReady then finds no lists, does not launch, and
                    // resets.
                    if(assistantParams.route == 1) {
                        loadNearbyCustomers(context, isRecommendCustomerLbs, poiData, customerId, assistantParams);
                        loadSuccessExpCustomers(context, isRecommendCustomerSucExp, customerName, assistantParams);
                        loadClues(context, isRecommendLead, poiData, customerName, assistantParams);
                    } else if(assistantParams.route == 2){
                        loadNearbyCustomers(context, isRecommendCustomerLbs, poiData, customerId, assistantParams);
                        loadWeather(context, isRecommendWeather, poiData, visitTime, assistantParams);
                        loadSuccessExpCustomers(context, isRecommendCustomerSucExp, customerName, assistantParams);
                    } else if(assistantParams.route == 3) {
                        loadSuccessExpCustomers(context, isRecommendCustomerSucExp, customerName, assistantParams);
                    }
                } else {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * Loads customers near the POI unless the POI is null or the switch is off. In every case it
     * sets customerReady and calls finishIfReady once, on success, on error or on skip.
     */
    private static void loadNearbyCustomers(final Context context, boolean isRecommendCustomerLbs, final PoiData poiData, final long customerId
            , final IntelligentAssistantParams params) {
        if(poiData != null && isRecommendCustomerLbs) {
            CustomerApi.fetchNearbyCustomers(context, poiData, 5.0, "", "OWNED", 0, 1000, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    customerReady = true;
                    // The customer list is the second result, not the first.
                    List<CustomerModel> customerList = (List<CustomerModel>) results[1];
                    // The customer being visited is removed from the list by id. Breaking right
                    // after remove stops the enhanced for loop from throwing
                    // ConcurrentModificationException, and it also means only the first matching
                    // entry is removed.
                    for(CustomerModel model: customerList) {
                        if(model.getId() == customerId) {
                            customerList.remove(model);
                            break;
                        }
                    }
                    // The list is stored after the removal, so the activity never shows the
                    // current customer as a nearby suggestion.
                    params.nearbyCustomerList = customerList;
                    finishIfReady(context, params);
                }

                @Override
                public void onError(String error) {
                    // On error nearbyCustomerList is left as it was, and the flow still goes on to
                    // completion.
                    customerReady = true;
                    finishIfReady(context, params);
                }
            });
        } else {
            customerReady = true;
            finishIfReady(context, params);
        }
    }

    /**
     * Loads weather only when the switch is on and a POI exists; otherwise the weather part
     * finishes at once.
     */
    private static void loadWeather(final Context context, boolean isRecommendWeather, final PoiData poiData, final long time, final IntelligentAssistantParams params) {
        if(isRecommendWeather && poiData != null) {
            // The weather request needs a province. When the POI has none, reverse geocoding fills
            // in province, city and district first. The results are written back into the caller's
            // PoiData and normalized before weather is fetched.
            if (TextUtils.isEmpty(poiData.province)) {
                // 没有省份信息时先逆地理编码补全地址
                LatLonPoint latLonPoint = new LatLonPoint(poiData.latitude, poiData.longitude);
                // Reverse-geocoding query with a 200-metre search radius and coordinates in AMap's
                // own coordinate system.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
                GeocodeSearch geocodeSearch = new GeocodeSearch(context);

                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        // rCode is not checked. Any non-null address is used, even one with empty
                        // fields.
                        if (result != null && result.getRegeocodeAddress() != null) {
                            RegeocodeAddress address = result.getRegeocodeAddress();

                            poiData.province = address.getProvince();
                            poiData.city = address.getCity();
                            poiData.district = address.getDistrict();
                            AddressStore.normalizeMunicipality(poiData);
                            loadWeatherModels(context, poiData, time, params);
                        } else {
                            // A failed lookup ends the weather part with no models, so route 2 can
                            // still open on nearby or success-experience content.
                            weatherReady = true;
                            finishIfReady(context, params);
                        }
                    }
                    // Only a reverse query is sent, so the forward-geocoding callback has nothing
                    // to handle.
                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                    }
                });
                // This call is asynchronous. loadWeather returns before weatherReady is set, which
                // is why the listener calls finishIfReady itself.
                geocodeSearch.getFromLocationAsyn(query);
            } else {
                AddressStore.normalizeMunicipality(poiData);
                loadWeatherModels(context, poiData, time, params);
            }
        } else {
            weatherReady = true;
            finishIfReady(context, params);
        }
    }

    /**
     * getWeather returns the start and end weather models for the visit time. Route 2 needs both
     * before weather counts as content.
     */
    private static void loadWeatherModels(final Context context, final PoiData poiData, final long time, final IntelligentAssistantParams params){
        TourcApi.getWeather(context, poiData, time, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                weatherReady = true;
                // The casts depend on TourcApi passing the start model first and the end model
                // second.
                params.startWeatherModel = (WeatherModel) results[0];
                params.endWeatherModel = (WeatherModel) results[1];
                finishIfReady(context, params);
            }

            @Override
            public void onError(String error) {
                weatherReady = true;
                finishIfReady(context, params);
            }
        });
    }

    /**
     * Runs only when the switch is on and the customer name is non-empty. The first result is
     * stored as a raw List.
     */
    private static void loadSuccessExpCustomers(final Context context, boolean isRecommendCustomerSucExp, String customerName
            , final IntelligentAssistantParams params) {
        if(isRecommendCustomerSucExp && !TextUtils.isEmpty(customerName)) {
            TourcApi.getSuccessRecommend(context, customerName, 1, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    successExpReady = true;
                    params.successExpCustomerList = (List) results[0];
                    finishIfReady(context, params);
                }

                @Override
                public void onError(String error) {
                    successExpReady = true;
                    finishIfReady(context, params);
                }
            });
        } else {
            successExpReady = true;
            finishIfReady(context, params);
        }
    }

    /**
     * The clue list comes from TourcApi.getNearbyCustomers. It needs the switch on, a non-empty
     * name and a POI; otherwise the loader finishes at once.
     */
    private static void loadClues(final Context context, boolean isRecommendLead, PoiData poiData, String customerName
            , final IntelligentAssistantParams params) {
        if(isRecommendLead && !TextUtils.isEmpty(customerName) && poiData != null) {
            TourcApi.getNearbyCustomers(context, poiData, customerName, new ResultCallback() {
                @Override
                public void onSuccess(Object... results) {
                    clueReady = true;
                    params.clueList = (List) results[0];
                    finishIfReady(context, params);
                }

                @Override
                public void onError(String error) {
                    clueReady = true;
                    finishIfReady(context, params);
                }
            });
        } else {
            clueReady = true;
            finishIfReady(context, params);
        }
    }

    // 所需数据全部返回后，有内容则打开智能助手，然后重置状态
    private static void finishIfReady(Context context, IntelligentAssistantParams params) {
        // Each route waits only on its own flags: route 1 ignores weatherReady, and route 2
        // ignores clueReady. Any call made before a route's flags are all set returns without
        // effect.
        if(params.route == 1) {
            if(customerReady && successExpReady && clueReady) {
                if(CollectionUtils.isNotEmpty(params.nearbyCustomerList)
                        || CollectionUtils.isNotEmpty(params.successExpCustomerList)
                        || CollectionUtils.isNotEmpty(params.clueList)) {
                    // Launches when at least one of the three lists has items.
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }
                // reset runs whether or not the activity was launched, so the calling Activity is
                // finished either way.
                reset(context);
            }
        } else if(params.route == 2){
            if(weatherReady && successExpReady && customerReady) {
                // Weather counts as content only when both the start and end models are set; one
                // model alone does not trigger a launch.
                if ((params.startWeatherModel != null && params.endWeatherModel != null)
                        || CollectionUtils.isNotEmpty(params.successExpCustomerList)
                        || CollectionUtils.isNotEmpty(params.nearbyCustomerList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }
                reset(context);
            }
        } else if(params.route == 3) {
            if(successExpReady) {
                if (CollectionUtils.isNotEmpty(params.successExpCustomerList)) {
                    context.startActivity(IntelligentAssistantActivity.buildIntent(context, params));
                }
                reset(context);
            }
        } else {
            // A route other than 1 to 3 resets at once, without waiting or launching.
            reset(context);
        }
    }

    /**
     * Clearing the flags after each finished flow is needed because they are static. If a true
     * value were left over, the next flow's first finishIfReady call would pass its check and
     * launch before that flow's data arrived.
     */
    private static void reset(Context context) {
        customerReady = false;
        clueReady = false;
        successExpReady = false;
        weatherReady = false;
        // The Activity is finished after startActivity has been issued, so the assistant opens in
        // its place.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
