/*
 * Builds the content view of a picker for three external map apps, showing a row only for each
 * installed app and a download prompt when none is installed. buildView checks the package manager
 * once per app, packs the results into a bitmask (4, 2 and 1), and uses the bits to set row
 * visibility, attach click handlers and pre-check one radio button. A click checks that row's
 * radio, passes the choice to the MapSelectListener given to setListener and dismisses the dialog.
 * buildView must run before any click, because it assigns the radio fields that checkRadio writes.
 */
package com.pelvara.app.oa.core.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;

public class MapItemDialog extends AlertDialog {
    private RadioButton baiduRadio;
    private RadioButton gaodeRadio;
    private RadioButton tencentRadio;

    private MapSelectListener listener;

    public MapItemDialog(Context context) {
        super(context);
    }

    public void setListener(MapSelectListener listener) {
        this.listener = listener;
    }

    public View buildView() {
        View vRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_item, null, false);
        View vBaidu = vRoot.findViewById(R.id.baidu_item);
        View vGaode = vRoot.findViewById(R.id.gaode_item);
        View vTencent = vRoot.findViewById(R.id.tencent_item);

        baiduRadio = (RadioButton) vRoot.findViewById(R.id.bd_rbtn);
        gaodeRadio = (RadioButton) vRoot.findViewById(R.id.gd_rbtn);
        tencentRadio = (RadioButton) vRoot.findViewById(R.id.ten_rbtn);

        boolean baiduInstalled = isPackageInstalled("com.baidu.BaiduMap");
        boolean gaodeInstalled = isPackageInstalled("com.autonavi.minimap");
        boolean tencentInstalled = isPackageInstalled("com.tencent.map");

        // Each installed app adds its own bit, so if only the second and third apps are installed
        // the mask is 0 | 2 | 1 = 3; each test below reads one bit.
        int installedMapInfo = (baiduInstalled ? 4 : 0) | (gaodeInstalled ? 2 : 0) | (tencentInstalled ? 1 : 0);

        if ((installedMapInfo & 4) == 4) {
            vRoot.findViewById(R.id.btn).setVisibility(View.GONE);
            vRoot.findViewById(R.id.bd_rbtn).setVisibility(View.VISIBLE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("map---->", "go to Baidu map...");
                    checkRadio(0);

                    // A click with no listener throws instead of dismissing, so setListener must
                    // be called before the user can tap a row.
                    if (MapItemDialog.this.listener != null) {
                        MapItemDialog.this.listener.onBaiduMapSelected();
                        dismiss();
                    }else {
                        throw new IllegalStateException("listener must be set");
                    }
                }
            };

            vBaidu.setOnClickListener(listener);
            vRoot.findViewById(R.id.bd_rbtn).setOnClickListener(listener);
        } else {
            vBaidu.setVisibility(View.GONE);
        }

        if ((installedMapInfo & 2) == 2) {
            vGaode.setVisibility(View.VISIBLE);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkRadio(1);
                    Logger.debug("map---->", "go to Gaode map...");
                    if (MapItemDialog.this.listener != null) {
                        MapItemDialog.this.listener.onGaodeMapSelected();
                        dismiss();
                    }else {
                        throw new IllegalStateException("listener must be set");
                    }
                }
            };

            vGaode.setOnClickListener(listener);
            vRoot.findViewById(R.id.gd_rbtn).setOnClickListener(listener);
        } else {
            vGaode.setVisibility(View.GONE);
        }

        if ((installedMapInfo & 1) == 1) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("map---->", "go to Tencent map...");
                    checkRadio(2);

                    if (MapItemDialog.this.listener != null) {
                        MapItemDialog.this.listener.onTencentMapSelected();
                        dismiss();
                    }else {
                        throw new IllegalStateException("listener must be set");
                    }
                }
            };
            vTencent.setOnClickListener(listener);
            vRoot.findViewById(R.id.ten_rbtn).setOnClickListener(listener);
        } else {
            vTencent.setVisibility(View.GONE);
        }

        // This runs after the per-app blocks, so setting vBaidu visible here overrides the GONE
        // applied above and reuses that row as a download prompt, with btn shown and the radio
        // hidden.
        if (installedMapInfo == 0) {
            vBaidu.setVisibility(View.VISIBLE);
            vRoot.findViewById(R.id.btn).setVisibility(View.VISIBLE);
            vRoot.findViewById(R.id.bd_rbtn).setVisibility(View.GONE);

            // Needs no MapSelectListener: the click opens the download page through an ACTION_VIEW
            // intent and closes the dialog.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("map---->", "download baidu map...");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://map.baidu.com/maps/download/index.php?app=map&qudao=1009176a"));
                    getContext().startActivity(intent);
                    dismiss();
                }
            };
            vRoot.setOnClickListener(listener);
            vRoot.findViewById(R.id.btn).setOnClickListener(listener);
        }

        // With no bits set, none of the branches in selectInitial match, so every radio stays
        // unchecked.
        selectInitial(installedMapInfo);
        return vRoot;
    }

    /**
     * Clears all three radios first so that at most one stays checked; order 0, 1 or 2 selects a
     * row, and any other value leaves all of them unchecked.
     */
    private void checkRadio(int order) {
        baiduRadio.setChecked(false);
        gaodeRadio.setChecked(false);
        tencentRadio.setChecked(false);

        switch (order) {
            case 0: baiduRadio.setChecked(true); break;
            case 1: gaodeRadio.setChecked(true); break;
            case 2: tencentRadio.setChecked(true); break;
        }
    }

    /**
     * Checks the radio for the highest set bit, so with mask 3 the first test fails and order 1 is
     * chosen.
     */
    private void selectInitial(int installedMapInfo) {
        if ((installedMapInfo & 4) == 4) { //baidu
            checkRadio(0);
        } else if ((installedMapInfo & 2) == 2) {
            checkRadio(1);
        } else if ((installedMapInfo & 1) == 1) { //tencent
            checkRadio(2);
        }
    }


    /**
     * Flags of 0 request only basic package info; a NameNotFoundException means the app is absent
     * and is logged at warn level, leaving packageInfo null.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.warn("map", "package " + packageName + " NOT found. this is NOT an error, ignore it", exception);
        }
        boolean found = packageInfo != null;
        if (found) {
            Logger.debug("map", packageInfo.packageName);
        } else {
            Logger.debug("map", packageName + " NOT found");
        }
        return packageInfo != null;
    }

    /**
     * Each row click fires exactly one of these callbacks, always before the dialog dismisses
     * itself.
     */
    public interface MapSelectListener {
        void onBaiduMapSelected();
        void onGaodeMapSelected();
        void onTencentMapSelected();
    }
}
