/*
 * Checks and requests the recording and location permissions and GPS state for one Activity. Each
 * check returns true only when everything is already in place. Otherwise it starts a runtime
 * request and returns false, with codes 102 for audio, 10003 for fine location and 10004 for
 * coarse location, so the caller must check again after the user answers. The activity has to
 * forward onRequestPermissionsResult here, and only code 102 gets a reaction. Once both location
 * permissions are held, GPS is checked, and a settings dialog can be shown when it is off.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

/**
 * 类描述:录音和定位权限检查助手
 */
public class LocationPermissionHelper {

    /**
     * Built on the first showGpsDialog call and reused for later ones.
     */
    private CustomDialog gpsDialog;
    private Activity activity;

    public LocationPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A false result can mean the request was just started; the grant arrives later through the
     * activity callback.
     */
    public boolean requestRecordAudioPermission() {
        boolean recordable = false;
        boolean hasPermission = AndroidUtils.checkPermission(activity, android.Manifest.permission.RECORD_AUDIO);
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.RECORD_AUDIO},
                    102);
        } else {
            recordable = true;
        }
        return recordable;
    }

    public boolean hasRecordAudioPermission() {
        return AndroidUtils.checkPermission(activity, android.Manifest.permission.RECORD_AUDIO);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        //录音权限申请的返回
        if (102 == requestCode) {
            // An empty grantResults array counts as denial, as does a non-granted first entry.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "权限被禁止，无法录音", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查是否有GPS和网络定位的权限
     */
    public boolean hasLocationPermission() {
        return AndroidUtils.checkPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
                && AndroidUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean checkLocationEnabled() {
        return ensureLocationReady(true);
    }

    /**
     * Fine location is checked first, then coarse location, then GPS. Each call requests at most
     * one permission, so with both missing it takes two rounds before GPS is even checked.
     */
    public boolean ensureLocationReady(boolean showDialogIfNotEnabled) {
        boolean ready = false;
        boolean fineLocationPermission = AndroidUtils.checkPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (!fineLocationPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    10003);
        } else {
            boolean coarseLocationPermission = AndroidUtils.checkPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (!coarseLocationPermission) {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        10004);
            } else {
                ready = checkGpsProvider(showDialogIfNotEnabled);
            }

        }
        return ready;
    }

    private boolean checkGpsProvider(boolean showDialogIfNotEnabled) {
        boolean ready = false;
        LocationManager locationMgr = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationMgr.getProviders(true);
        // When getProviders returns null, neither branch runs and the method returns false without
        // a dialog.
        if (providers != null && !providers.contains(LocationManager.GPS_PROVIDER)) {
            // The first miss sets the application-wide hasRemindGps flag. In both branches the
            // dialog appears only when showDialogIfNotEnabled is true.
            if (!WbgApplicationLike.hasRemindGps) {
                WbgApplicationLike.hasRemindGps = true;
                if(showDialogIfNotEnabled) {
                    showGpsDialog();
                }
            } else {
                if(showDialogIfNotEnabled) {
                    showGpsDialog();
                }
            }
        } else if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            ready = true;
        }
        return ready;
    }

    private void showGpsDialog() {
        // Skips the dialog while the activity is finishing, since a dialog cannot be attached to
        // it then.
        if (activity.isFinishing()) {
            return ;
        }
        if (gpsDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View contentView = inflater.inflate(R.layout.layout_dialog_guide_open_gps, null);
            View imgCancle = contentView.findViewById(R.id.img_cancle);
            imgCancle.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                    }
                }
            });

            View gpsSettingBtn = contentView.findViewById(R.id.setting_btn);
            gpsSettingBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The settings screen result comes back to the activity's onActivityResult
                        // with request code 0. The dialog is dismissed whether or not the launch
                        // succeeded.
                        activity.startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (gpsDialog != null) {
                        gpsDialog.dismiss();
                    }
                }
            });
            gpsDialog = new CustomDialog(activity, R.style.FullScreenDialog,
                    0.7, 0.0);
            gpsDialog.show();
            // The content view is set after show(), on the dialog already on screen; later calls
            // only show it again.
            gpsDialog.setCustomView(contentView);
            gpsDialog.setCancelable(true);
            // The back key can close the dialog, but a tap outside it cannot.
            gpsDialog.setCanceledOnTouchOutside(false);
        } else {
            gpsDialog.show();
        }
    }

    /**
     * Static GPS check with no permission checks and no dialog; it returns false when the provider
     * list is null.
     */
    public static boolean isGpsEnabled(Context activity) {
        boolean ready = false;
        LocationManager locationMgr = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationMgr.getProviders(true);
        if (providers != null && providers.contains(LocationManager.GPS_PROVIDER)) {
            ready = true;
        }
        return ready;
    }
}
