/*
 * Lets the user pick one of three map apps by tapping icons in a full-width centered dialog,
 * marking the current choice with a highlight background. mapType holds the choice as 1, 2 or 4; a
 * tap stores the new value, redraws the icons and passes the tapped view and the value to the
 * MapChooseListener, while the cancel icon only dismisses. setMapType may be called before
 * onCreate: the icon fields are null until bindViews runs, setIconBackground skips null views, and
 * bindViews reapplies the stored type.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.statistic.StatisticFacade;

public class MapChooserDialog extends Dialog implements View.OnClickListener {
    private MapChooseListener listener;

    private ImageView baiduView;
    private ImageView gaodeView;
    private ImageView tencentView;
    private ImageView cancelView;

    // 1 = Baidu, 2 = Gaode, 4 = Tencent
    private int mapType = 1;

    public MapChooserDialog(Context context, MapChooseListener listener) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
    }

    public MapChooserDialog(Context context, MapChooseListener listener, int mapType) {
        super(context, R.style.Theme_at_her);
        this.listener = listener;
        this.mapType = mapType;
    }

    @Override
    public void onClick(View v) {
        // The cancel case returns early, so neither the icons nor the listener are touched when
        // the dialog is closed this way.
        switch (v.getId()) {
            case R.id.img_cancle:
                dismiss();
                return;
            case R.id.img_baidu:
                mapType = 1;
                StatisticFacade.trackCustomEvent("");
                break;
            case R.id.img_gaode:
                mapType = 2;
                StatisticFacade.trackCustomEvent("");
                break;
            case R.id.img_tencent:
                mapType = 4;
                StatisticFacade.trackCustomEvent("");
                break;
        }
        // An id not listed above still reaches these lines and reports the unchanged mapType; the
        // listener must be non-null because it is called without a check.
        refreshIcons();
        listener.onItemClick(v, mapType);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
        refreshIcons();
    }

    /**
     * Clearing first keeps at most one icon highlighted; a mapType other than 1, 2 or 4 leaves all
     * three transparent.
     */
    private void refreshIcons() {
        clearIcons();
        switch (mapType) {
            case 1:
                setIconBackground(baiduView, R.drawable.location_icon_bg);
                break;
            case 2:
                setIconBackground(gaodeView, R.drawable.location_icon_bg);
                break;
            case 4:
                setIconBackground(tencentView, R.drawable.location_icon_bg);
                break;
            default:
                break;
        }
    }

    /**
     * The null check lets this run before the views are bound without throwing.
     */
    private void setIconBackground(ImageView view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    private void clearIcons() {
        setIconBackground(baiduView, android.R.color.transparent);
        setIconBackground(gaodeView, android.R.color.transparent);
        setIconBackground(tencentView, android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_mapview_dialog_layout);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // bindViews needs the content view set above, and must come before bindListeners, which
        // uses the icon fields it assigns.
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        baiduView = (ImageView) findViewById(R.id.img_baidu);
        gaodeView = (ImageView) findViewById(R.id.img_gaode);
        tencentView = (ImageView) findViewById(R.id.img_tencent);
        cancelView = (ImageView) findViewById(R.id.img_cancle);
        setMapType(mapType);
    }

    private void bindListeners() {
        baiduView.setOnClickListener(this);
        gaodeView.setOnClickListener(this);
        tencentView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    public interface MapChooseListener {
        void onItemClick(View v, int pos);
    }
}
