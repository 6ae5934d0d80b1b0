/*
 * Drives business-card recognition for a RootActivity. startRecognize reads a stored per-user
 * choice and then asks how to capture, launches a scan through recognizer, or offers the
 * camera/album sheet. Scan results come back through handleActivityResult under request code 4097
 * as the result_vcf string and an image path. Photos (code 1) and album picks (code 3) go to
 * RecognizeTask, which runs BcrClient off the main thread. While that task runs, an overlay with
 * an animated status line is driven by progressHandler messages with what 2, and onRecognized
 * removes it. The host activity must forward its activity results to handleActivityResult for any
 * path to finish.
 */
package com.pelvara.app.oa.crm.controller;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCR_Service_SDK.BcrClient;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.dialog.ScanTipDialog;
import com.pelvara.app.oa.crm.dialog.SelectRecognizeTypeDialog;
import com.pelvara.app.oa.crm.util.CardResultHelper;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.file.util.PhotoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 名片识别
 */
public class BusinessCardController{

    private final RootActivity activity;
    /**
     * Created once per controller with an empty argument, then reused for the support checks and
     * for launching scans.
     */
    com.pelrofen.a.a_2 recognizer = com.pelrofen.a.a_2.a("");

    /**
     * The instance initializer runs once at construction, so every scan launch in startCardScan
     * reuses the same settings.
     */
    com.pelrofen.a.b recognizeOptions = new com.pelrofen.a.b(){
        {
            a("111");
            a(true);
            b(true);
        }
    };

    private ScanTipDialog cardDialog;
    /**
     * The handler is built with the no-argument constructor, so it is bound to the looper of the
     * thread that constructs the controller, and handleMessage runs there.
     */
    private Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 && statusText != null){
                // The tag is a step counter. Starting at 0 it shows one dot and stores 1, then two
                // dots and stores 2, then three dots and stores 3, and 3 % 3 wraps back to one
                // dot.
                switch (((Integer) statusText.getTag()) % 3){
                    case 1:
                        statusText.setText("正在识别名片信息..");
                        break;
                    case 2:
                        statusText.setText("正在识别名片信息...");
                        break;
                    case 0:
                    default:
                        statusText.setText("正在识别名片信息.");
                        break;
                }
                statusText.setTag(((Integer) statusText.getTag()) % 3 + 1);
                // Each handled message schedules the next one 200 ms later, so the dots keep
                // cycling until onRecognized removes pending what-2 messages.
                sendEmptyMessageDelayed(2, 200);
            }
        }
    };
    private TextView statusText;
    RelativeLayout overlayLayout;

    public BusinessCardController(RootActivity mActivity){
        this.activity = mActivity;
    }

    /**
     * 0 asks for a capture mode every time, 1 goes straight to a scan, and any other value opens
     * the pick sheet; saveRecognizeSetting only stores 0 to 2.
     */
    public void startRecognize(){
        int setting = getRecognizeSetting();
        if (setting == 0) showCaptureModeDialog();
        else if (setting == 1) startCardScan();
        else showPickSheet();
    }

    public void showPickSheet(){
        final List<ActionSheetItem> itemList = new ArrayList<>();

        itemList.add(new ActionSheetItem(
                activity.getString(R.string.pick_camera),
                new ActionSheetItem.ClickListener() {
                    @Override
                    public void onItemClick(View anchor, Dialog dialog) {
                        // The sheet is dismissed whether or not the permission is granted, so a
                        // denial only shows a toast.
                        if (AndroidUtils.checkPermission(activity, Manifest.permission.CAMERA))
                            PhotoUtils.takePhoto(activity);
                        else AppHelper.showToast("");
                        dialog.dismiss();
                    }
                }));
        itemList.add(new ActionSheetItem(
                activity.getString(R.string.pick_picture),
                new ActionSheetItem.ClickListener() {
                    @Override
                    public void onItemClick(View anchor, Dialog dialog) {
                        if (AndroidUtils.checkPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
                            PhotoUtils.startAlbumWithCount(activity, 7);
                        else AppHelper.showToast("权限被禁止，无法选择本地图片");
                        dialog.dismiss();
                    }
                }));

        new ActionSheetDialog(activity, itemList, true).show();
    }

    /**
     * The request code 4097 passed here is the one handleActivityResult matches to read the scan
     * result. When scanning is not supported, the network type decides between CustomerModeSwitch
     * and the tip dialog.
     */
    public void startCardScan(){
        if(isScanSupported()) {
            recognizer.a(this.activity, 4097, this.recognizeOptions);
        } else if(NetworkUtils.getNetworkType(activity) == 1){
            CustomerModeSwitch.downloadCamCard();
        } else{
            showTipDialog();
        }
    }

    public boolean isScanSupported(){
        // Both checks must pass; because of short-circuiting, a is not called when b returns
        // false.
        return recognizer.b(activity) && recognizer.a(activity);
    }

    private void showTipDialog(){
        // Created lazily and kept, so repeated calls reuse one dialog instance.
        if(cardDialog == null) {
            cardDialog = new ScanTipDialog(this.activity);
        }

        cardDialog.show();
    }

    private void showCaptureModeDialog(){
        boolean isSupportSdkScan = recognizer.b(activity);
        final SelectRecognizeTypeDialog selectDialog = new SelectRecognizeTypeDialog(activity, isSupportSdkScan);
        selectDialog.setListener(new SelectRecognizeTypeDialog.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(final int type, boolean saveSelect) {
                // When saveSelect is true, capture starts at once. Otherwise a confirm dialog asks
                // whether to store the type, and both of its buttons dismiss it and continue with
                // the chosen mode.
                if(saveSelect){
                    takePhotoByMode(type);
                }else{
                    activity.showDialog("",
                            true,
                            "设置为默认拍摄方式吗？",
                            "",
                            new SafeClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    saveRecognizeSetting(type);
                                    activity.dismissDialog();
                                    takePhotoByMode(type);
                                }
                            }, "", new SafeClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    activity.dismissDialog();
                                    takePhotoByMode(type);
                                }
                            });
                }
                // Runs on both branches, so the selection dialog closes even while the confirm
                // dialog is still open.
                selectDialog.dismiss();
            }
        });
        selectDialog.show();
    }

    private void takePhotoByMode(int type){
        // Only type 1 starts a scan; every other value falls back to the pick sheet.
        if (type == 1){
            startCardScan();
        } else{
            showPickSheet();
        }
    }

    private void recognizeImage(String imagePath) {
        // Always requests cropping and keeping the image, so recognizeInBackground takes its
        // cropEnabled branch.
        RecognizeTask task = new RecognizeTask(true, true);
        task.execute(new String[]{imagePath});
    }

    private void showProgress(){
        // The overlay and the text view are built once and reused, so statusText is added to
        // overlayLayout only on the first call.
        if (overlayLayout == null) {
            overlayLayout = new RelativeLayout(activity);
            overlayLayout.setBackgroundResource(R.drawable.bg_progress_overlay);
        }
        if (statusText == null){
            statusText = new TextView(activity);
            statusText.setTextSize(16);
            statusText.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AndroidUtils.dipToPx(144), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            overlayLayout.addView(statusText, params);
        }
        // The tag is set to 0 after this post but before the queued message is handled, provided
        // this runs on the handler's own thread, so the first tick reads 0 and not null.
        progressHandler.sendEmptyMessage(2);
        // The overlay box is 190×80 dp and centred, while the text inside it is 144 dp wide and
        // centred as well.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AndroidUtils.dipToPx(190), AndroidUtils.dipToPx(80));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        activity.showOverLay(overlayLayout, params, false, false);
        statusText.setTag(0);
    }


    private String getErrorMessage(int code) {
        // Only codes -1 and -2 map to the network-state message; any other code leaves the empty
        // default.
        String result = "";
        switch (code){
            case -2:
            case -1:
                result =  activity.getString(R.string.crm_network_state_wrong_message);
                break;
        }

        return result;
    }

    /**
     * A raw AsyncTask. Its doInBackground cast of Object[] to String[] works because
     * recognizeImage passes an actual String[] as the varargs array.
     */
    private class RecognizeTask extends AsyncTask{
        public boolean fromFile;

        private boolean cropEnabled = false;
        private boolean keepImage = false;
        private String cachePath;

        public RecognizeTask(boolean cropEnabled, boolean keepImage) {
            // fromFile starts false here and nothing shown sets it, so the flags passed in pick
            // between the two recognizeCard calls.
            this.fromFile = false;
            this.cropEnabled = cropEnabled;
            this.keepImage = keepImage;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the overlay is visible before
            // recognition starts.
            showProgress();
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
            File cacheFolder = new File(cachePath);
            // Creates the folder when it is missing, or when the path exists but is not a
            // directory.
            if (!cacheFolder.exists() || !cacheFolder.isDirectory()) {
                cacheFolder.mkdirs();
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return recognizeInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRecognized((BcrClient.RecognitionResult) result);
        }

        /**
         * Uses only strings[0], the single image path that recognizeImage supplies.
         */
        protected BcrClient.RecognitionResult recognizeInBackground(String... strings) {
            BcrClient.RecognitionResult result = null;
            try {
                if(fromFile) {
                    result = BcrClient.recognizeSignature(strings[0], "", "", "", 7, activity);
                }else if(cropEnabled) {
                    result = BcrClient.recognizeCard(activity, "", "", "", strings[0], 7, true, keepImage);
                }else{
                    result = BcrClient.recognizeCard(activity, "", "", "", strings[0], 7, false);
                }
            } catch (Exception | OutOfMemoryError e) {
                // a failed recognition leaves the result null
            }
            return result;
        }

        protected void onRecognized(BcrClient.RecognitionResult result) {

            // Tears down the overlay and stops the dot animation before the result is inspected,
            // whatever the outcome.
            activity.dismissOverLay();
            progressHandler.removeMessages(2);

            // A null result covers exceptions caught in the background, and an empty contact list
            // is handled the same way. When contacts exist but result.toString() is empty, the
            // message comes from getErrorMessage.
            if (result == null || result.getContacts() == null || result.getContacts().isEmpty()){
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(result.toString())) {
                Toast.makeText(activity, getErrorMessage(result.getErrorCode()), Toast.LENGTH_SHORT).show();
            } else {
                String imgPath = result.getImagePath();
                CardResultHelper.onCardRecognized(activity, result.getContacts(), imgPath);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Returns true only for request codes 4097, 1 and 3, so the caller can tell whether this
     * controller consumed the result.
     */
    public boolean handleActivityResult(int reqCode, int result, Intent data){
        boolean handled = false;
        if (reqCode == 4097) {
            if (result == Activity.RESULT_OK) {
                // On success the image path and the result_vcf string are read from the intent and
                // passed to CardResultHelper.
                String imgPath = data.getStringExtra("result_trimed_image");
                String vcf = data.getStringExtra("result_vcf");
                CardResultHelper.onCardRecognized(activity, vcf, imgPath);
            } else {
                String tips = "";
                // The error-message extra is read only when data is present and carries it;
                // otherwise the toast text stays empty.
                if(data != null && data.hasExtra("error-message"))
                    tips = data.getStringExtra("error-message");

                Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
            }
            handled = true;
        }else if(reqCode == 1) {
            if (result == Activity.RESULT_OK) {
                // The path comes from PhotoUtils.lastCapturedPath and not from the intent.
                recognizeImage(PhotoUtils.lastCapturedPath);
            } else {
                Toast.makeText(activity, "用户取消拍摄", Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }else if(reqCode == 3) {
            if (result == Activity.RESULT_OK && data.hasExtra("pathList")) {
                ArrayList<String> selectedList = data.getStringArrayListExtra("pathList");
                // Only the first selected path is recognized; an empty list does nothing and shows
                // no toast.
                if(!selectedList.isEmpty()){
                    recognizeImage(selectedList.get(0));
                }
            } else{
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
            handled = true;
        }
        return handled;
    }

    public static int getRecognizeSetting(){
        return SettingsStore.getInstance().getUserInt("recognizeCardSetting");
    }

    public static void saveRecognizeSetting(int option){
        // Values outside 0 to 2 are stored as 0. For example, 5 and -1 both become 0, and 2 stays
        // 2.
        option = option > 2 ? 0 : (option < 0 ? 0 : option);
        SettingsStore.getInstance().putUserInt("recognizeCardSetting", option);
    }
}
