/*
 * Builds intents that show a location in an installed map app or, when none is installed, on a map
 * web page. The two public methods differ only in that web fallback: each lists installed apps
 * found in MAP_APPS, returns a direct intent for a single app, or shows a chooser and returns null
 * while the selection starts the activity itself. buildIntentForApp converts the point to the
 * coordinate system each app expects, reading the mapVendor string, where 1 means Baidu
 * coordinates. The web fallbacks read API keys from the app's manifest meta-data.
 */
package com.pelvara.app.oa.outdoor.location;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 地图路径规划 帮助类
 */

public class MapNavigator {

    /**
     * Each entry pairs a package name with the label shown in the chooser; buildIntentForApp
     * dispatches on these labels by index, so the two must stay in step.
     */
    private static final String[][] MAP_APPS = {{"com.baidu.BaiduMap", "百度地图"}, {"com.autonavi.minimap", "高德地图"}, {"com.tencent.map", "腾讯地图"}};

    /**
     * 获取百度规划路径的Intent，如果没有App 则返回百度地图的Web页面，有多个App时显示选择App的界面
     *
     * @return intent 为null时是dialog
     */
    public static Intent getMapBaiduFallbackIntent(final Context context, final String mapVendor, final double lat, final double lng, final String address) {
        // Null means either the chooser was shown or no intent could be built, so callers must
        // check it before starting an activity.
        Intent intent = null;
        List<String> mapApps = getInstalledMapApps(context);
        switch (mapApps.size()) {
            case 0:
                intent = buildBaiduWebIntent(context, mapVendor, lat, lng, address);
                break;
            case 1: {
                // 仅有一个App时 默认打开该App
                String mapApp = mapApps.get(0);
                intent = buildIntentForApp(mapApp, context, mapVendor, lat, lng, address);
            }
            break;
            default: {
                // 有多个App则显示选择的Dialog
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
                dialogBuilder.title("请选择应用以打开位置");
                // Labels appear in the order getInstalledMapApps found them.
                dialogBuilder.items(mapApps);
                dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // 根据App列表中选择的打开
                        Intent intent = buildIntentForApp(text.toString(), context, mapVendor, lat, lng, address);
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                });
                dialogBuilder.show();
            }
        }
        return intent;
    }

    /**
     * 获取高德地图规划路径的Intent，如果没有App 则返回高德地图的Web页面，有多个App时显示选择App的界面
     *
     * @return intent 为null时是dialog
     */
    @Nullable
    public static Intent getMapAmapFallbackIntent(final Context context, final String mapVendor, final double lat, final double lng, final String address) {
        // Same flow as getMapBaiduFallbackIntent, except that with no app installed the AMap web
        // page is used.
        Intent intent = null;
        List<String> mapApps = getInstalledMapApps(context);
        switch (mapApps.size()) {
            case 0:
                intent = buildAmapWebIntent(context, mapVendor, lat, lng, address);
                break;
            case 1: {
                // 仅有一个App时 默认打开该App
                String mapApp = mapApps.get(0);
                intent = buildIntentForApp(mapApp, context, mapVendor, lat, lng, address);
            }
            break;
            default: {
                // 有多个App则显示选择的Dialog
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
                dialogBuilder.title("请选择应用以打开位置");
                dialogBuilder.items(mapApps);
                dialogBuilder.itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // 根据App列表中选择的打开
                        Intent intent = buildIntentForApp(text.toString(), context, mapVendor, lat, lng, address);
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                });
                dialogBuilder.show();
            }
        }
        return intent;
    }

    //根据选择地图、mapVenor 构建 Intent
    private static Intent buildIntentForApp(String mapApp, Context context, final String mapVendor, final double lat, final double lng, final String address) {
        Intent intent = null;
        double[] loc = new double[2];
        // Baidu's app is given BD-09: points tagged mapVendor 1 pass through and any other vendor
        // is treated as GCJ-02 and converted; the other apps get GCJ-02, so only mapVendor 1
        // points are converted for them.
        if (mapApp.equals(MAP_APPS[0][1])) {
            // 百度地图 如果记录中的 mapVendor = 1 百度地图，直接打开
            if (1 != StringUtils.toInt(mapVendor)) {
                loc = CoordinateUtils.gcjToBd09(lat, lng);
            } else {
                loc[0] = lat;
                loc[1] = lng;
            }
            intent = buildBaiduAppIntent(loc[0], loc[1], address);
        } else {
            // 非百度地图 如果记录中的 mapVendor == 1  需要坐标转换为 gcj02
            if (1 == StringUtils.toInt(mapVendor)) {
                // convertBaiduToAmap yields {-1, -1} if conversion fails, and those values then go
                // into the intent.
                loc = CoordinateUtils.convertBaiduToAmap(lat, lng);
            } else {
                loc[0] = lat;
                loc[1] = lng;
            }
            // 高德地图
            if (mapApp.equals(MAP_APPS[1][1])) {
                intent = buildAmapAppIntent(context, loc[0], loc[1], address);
            } else if (mapApp.equals(MAP_APPS[2][1])) {
                // 腾讯地图
                intent = buildTencentIntent(loc[0], loc[1], address);
            }
        }
        // A label matching no entry leaves the intent null.
        return intent;
    }

    //调用过滤地图apk
    private static List<String> getInstalledMapApps(Context context) {
        List<String> mapApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        // Every package name returned is logged before matching.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            Logger.b("sop", packageInfo.packageName);
            for (String[] mapApp : MAP_APPS) {
                // break stops at the first matching entry, so a package yields at most one label;
                // the list follows the package manager's order, not the order of MAP_APPS.
                if (packageInfo.packageName.equals(mapApp[0])) {
                    mapApps.add(mapApp[1]);
                    break;
                }
            }
        }
        return mapApps;
    }

    // 打开高德地图的Web页
    private static Intent buildAmapWebIntent(Context context, String mapVendor, double lat, double lng, String label) {
        Intent intent = null;
        String key = null;
        try {
            // The AMap key comes from the manifest meta-data; if the package lookup fails the
            // exception is ignored and key stays null.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("com.amap.api.v2.apikey");
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Without a key the user gets a toast and null is returned.
        if (key == null) {
            AppHelper.showToast("无法获取高德地图权限");
        } else {
            // 需要进行坐标转换
            if (1 == StringUtils.toInt(mapVendor)) {
                double[] loc = CoordinateUtils.convertBaiduToAmap(lat, lng);
                lat = loc[0];
                lng = loc[1];
            }
            // destName is percent-encoded, so a label containing '&' or '#' cannot change the query.
            String mapRoute = "http://m.amap.com/navi/?dest=" + lat + "," + lng + "&destName=" + Uri.encode(label) + "&key=" + key;
            intent = new Intent(Intent.ACTION_VIEW);
            // 日志中不输出key
            Logger.b("MapUrl", "WEB=" + mapRoute.replace(key, "***"));
            Uri uri = Uri.parse(mapRoute);
            intent.setData(uri);
        }
        return intent;
    }

    // 百度地图Web
    private static Intent buildBaiduWebIntent(Context context, String mapVendor, double lat, double lng, String content) {
        Intent intent = null;
        ApplicationInfo info;
        try {
            // Any exception in this block, including from the meta-data lookup, is printed and
            // null is returned.
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String key = info.metaData.getString("com.baidu.lbsapi.API_KEY");
            if (key == null) {
                AppHelper.showToast("无法获取百度地图权限");
                return null;
            }
            double[] bdLoc = new double[2];
            // mapVendor 2 and 4 are treated as GCJ-02 and converted to BD-09; any other value,
            // including 1, is sent as given.
            if (2 == StringUtils.toInt(mapVendor) || 4 == StringUtils.toInt(mapVendor)) {
                bdLoc = CoordinateUtils.gcjToBd09(lat, lng);
            } else {
                //采用传过来的经纬度
                bdLoc[0] = lat;
                bdLoc[1] = lng;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("http://api.map.baidu.com/marker?")
                    .append("location=").append(bdLoc[0]).append(",").append(bdLoc[1])
                    .append("&title=").append("选择的位置");
            // content is added and encoded only when non-empty; the fixed title is appended as it
            // is and left to Uri.parse.
            if (!TextUtils.isEmpty(content)) {
                sb.append("&content=").append(Uri.encode(content));
            }
            sb.append("&output=html");
            String hrefUrl = sb.toString();
            intent = new Intent(Intent.ACTION_VIEW);
            Logger.b("MapUrl", "WEB=" + hrefUrl);
            Uri uri = Uri.parse(hrefUrl);
            intent.setData(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    //高德地图app
    private static Intent buildAmapAppIntent(Context context, double lat, double lng, String poiName) {
        // Builds an androidamap viewMap URI with the app name as sourceApplication and the given
        // point as lat and lon.
        String sourceApplication = context.getResources().getString(R.string.app_name);
        String stringBuffer = "androidamap://viewMap?" +
                "sourceApplication=" + sourceApplication +
                "&poiname=" + poiName +
                "&lat=" + lat +
                "&lon=" + lng +
                "&dev=0";

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The action string equals Intent.ACTION_VIEW; with CATEGORY_DEFAULT the system resolves
        // the intent to an activity that handles the androidamap scheme.
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Logger.b("MapUrl", "GAODE=" + stringBuffer);
        Uri uri = Uri.parse(stringBuffer);
        intent.setData(uri);
        return intent;
    }

    //百度地图app接口Intent
    private static Intent buildBaiduAppIntent(double lat, double lng, String content) {
        Intent intent = null;
        String url = "intent://map/marker?" +
                "location=" + lat + "," + lng +
                "&title=选择的位置" +
                "&content=" + Uri.encode(content) +
                "&src=demoapp#Intent;" +
                "scheme=bdapp;" +
                "package=com.baidu.BaiduMap;" +
                "end";
        try {
            // Intent.getIntent parses the intent: URI; on URISyntaxException null is returned,
            // which buildIntentForApp passes on.
            intent = Intent.getIntent(url);
        } catch (URISyntaxException e) {
        }
        Logger.b("MapUrl", "BAIDU=" + url);
        return intent;
    }

    //腾讯地图app接口
    private static Intent buildTencentIntent(double lat, double lng, String address) {
        // Inside the marker parameter the fields coord, title and addr are separated by ';', with
        // coordinates given as latitude, longitude.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The address is percent-encoded so a ';' or '&' in it cannot break the marker fields or the query.
        Uri uri = Uri.parse("qqmap://map/marker?marker=coord:" + lat + "," + lng + ";title:" + "选择的位置" + ";addr:" + Uri.encode(address)
                + "&referer=myapp");
        intent.setData(uri);
        return intent;
    }
}
