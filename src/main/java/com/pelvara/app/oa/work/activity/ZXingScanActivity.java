/*
 * Scans QR codes with the camera or from an image picked from the album. The decoded text is
 * either returned to the caller or passed to ZXingScanUtils. The static runActivity overloads
 * choose the mode: the Activity and Fragment versions set the "flag_only_return_result" extra and
 * expect a result, while the Context version leaves it unset. Scanning starts in onStart and stops
 * in onStop, and it starts again once a camera permission request is granted. Both the live camera
 * and the image decoder feed onScanQRCodeSuccess.
 */
package com.pelvara.app.oa.work.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.ZXingScanUtils;
import com.pelvara.design.StatusBarUtil;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.qrcode.core.QRCodeView;
import com.pelvara.design.widget.qrcode.core.ScanHelper;
import com.pelvara.design.widget.qrcode.zxing.QRCodeImageDecoder;
import com.pelvara.design.widget.qrcode.zxing.ZXingView;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.file.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;

@DeepLink("qywzk://chat/scan")
public class ZXingScanActivity extends BaseActivity implements QRCodeView.OnScanListener {
    @BindView(R.id.title_bar)
    RelativeLayout title_bar;
    @BindView(R.id.zxingview)
    ZXingView mQRCodeView;
    /**
     * Set once camera permission is known to be held. Until then, camera open errors are not
     * reported.
     */
    private boolean cameraPermitted = false;

    public static final String SCAN_RESULT_DATA = "scan_result_data";
    /**
     * 标识只返回扫码的数据，不进行额外操作
     */
    private boolean returnResultOnly;

    /**
     * Opened and closed in step with the scanner view, and told about each successful scan.
     */
    private ScanHelper scanHelper;

    /**
     * 直接进行二维码扫描
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, ZXingScanActivity.class));
    }

    /**
     * 请求扫描二维码
     */
    public static void runActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ZXingScanActivity.class);
        intent.putExtra("flag_only_return_result", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void runActivity(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ZXingScanActivity.class);
        intent.putExtra("flag_only_return_result", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_zxing);
        StatusBarUtil.resetStatusBar(this);
        ButterKnife.bind(this);
        // A missing extra reads as false, so a launch through runActivity(Context) hands results
        // on to ZXingScanUtils.
        returnResultOnly = getIntent().getBooleanExtra("flag_only_return_result", false);
        fitTitleBarBelowStatusBar();
        checkCameraPermission();
        mQRCodeView.setOnScanListener(this);
        scanHelper = new ScanHelper(this);
    }

    private void fitTitleBarBelowStatusBar() {
        // The title bar gets a top margin equal to the status bar height only from API 19 (KitKat)
        // on; older versions keep the margin from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title_bar.getLayoutParams();
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
            title_bar.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, even before camera permission is granted; the permission callback
        // starts the scan again once it is granted.
        mQRCodeView.startSpot();
        scanHelper.open();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mQRCodeView.stopSpot();
        scanHelper.close();
        // Also removes the "parsing QR code" dialog that a scan may have left showing.
        dismissDialog();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        scanHelper.onScanned();
        // With returnResultOnly, the raw text goes back under SCAN_RESULT_DATA with RESULT_OK and
        // the screen closes. Otherwise a "parsing QR code" dialog appears and ZXingScanUtils takes
        // the text.
        if (returnResultOnly) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_RESULT_DATA, result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            showDialog("正在解析二维码");
            ZXingScanUtils.onScanQRCodeSuccess(this, result);
        }
    }

    @Override
    public void onCameraOpenError() {
        if (cameraPermitted) {
            Toast.makeText(this, "打开相机出错", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.openGalley)
    public void openGalley() {
        // Opens the album directly when the read-storage permission is held. Otherwise it asks for
        // the permission under request code 1, and the album opens from onRequestPermissionsResult
        // once it is granted.
        if (hasPermission2(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoUtils.startAlbumWithCount(this, 7);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    protected void checkCameraPermission() {
        // The camera permission is requested under code 2, which matches the branch in
        // onRequestPermissionsResult.
        if (!hasPermission2(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 2);
        } else {
            cameraPermitted = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denied or empty result leaves the album closed and shows a toast saying that local
            // images cannot be picked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhotoUtils.startAlbumWithCount(this, 7);
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == 2) {
            // On a grant, the flag is set and the scanner and helper are started here, since
            // onStart may already have run without the permission.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("相机权限被禁止，无法扫描二维码，请到设置中打开相机权限！");
            } else {
                cameraPermitted = true;
                mQRCodeView.startSpot();
                scanHelper.open();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择本地图片
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Only the first path is used. A missing list, an empty list, an empty path or a file
            // that does not exist ends the method with no message.
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
            if (pathList != null && pathList.size() > 0) {
                final String path = pathList.get(0);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        // Decoded text goes through onScanQRCodeSuccess just like a camera scan,
                        // so the same mode rules apply. A failed decode closes any dialog and
                        // shows a toast that no QR code was found.
                        QRCodeImageDecoder.decode(this, path, new QRCodeImageDecoder.Callback() {
                            @Override
                            public void onDecoded(String result) {
                                showDialog("正在解析二维码");
                                onScanQRCodeSuccess(result);
                            }

                            @Override
                            public void onFailed() {
                                dismissDialog();
                                Toast.makeText(getApplicationContext(), "未发现二维码", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation is used; the closing screen leaves with the animation looked up by
        // the name "push_right_out".
        overridePendingTransition(0, AnimUtils.getAnimId("push_right_out"));
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
        // Applies the same transition as finish().
        overridePendingTransition(0, AnimUtils.getAnimId("push_right_out"));
    }
}
