/*
 * Static Android helpers that share no state: unit conversion, keyboard control, screen size and
 * capture, view measuring, audio focus, file-name checks, JPEG compression, dial, SMS and email
 * intents, permission checks, clipboard, query-string parsing and small drawables. The dp/sp
 * converters, copyToClipboard and the drawable builders read resources from AppHelper.application,
 * so that field must be set before they run. The other helpers use the Context or Activity the
 * caller passes in. Both capture methods build the decor view's drawing cache and crop it, and
 * captureScreenWithoutStatusBar also relies on getStatusBarHeight. The intent helpers catch
 * ActivityNotFoundException and show a toast instead of throwing.
 */
package com.pelvara.lib.sdk.utils;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.pelvara.lib.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class AndroidUtils {
    private static final String tag = AndroidUtils.class.getSimpleName();

    /**
     * Boxes each element, in order, into a new mutable list. Null or empty input gives an empty
     * list, never null.
     */
    public static ArrayList<Long> toLongList(long[] arr) {
        ArrayList<Long> list = new ArrayList<Long>();
        if (arr == null || arr.length == 0) {
            return list;
        }
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dipToPx(float dpValue) {
        final float scale = AppHelper.application.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest whole pixel: at
        // density 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, which is cast to 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDip(float pxValue) {
        final float scale = AppHelper.application.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 21px at density 2.0 is 10.5 + 0.5 = 11.0, so 11dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率 sp(scale pixels) 的单位 转成为 px
     */
    public static int spToPx(float spValue) {
        // Uses scaledDensity, which includes the user's font-size setting, unlike the plain
        // density used for dp.
        final float scale = AppHelper.application.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 显示键盘
     */
    public static void showSoftInput(final Context context, final EditText focusEdit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(focusEdit, InputMethodManager.SHOW_FORCED);
        // HIDE_IMPLICIT_ONLY as the hide flag means this toggle does not close a keyboard that was
        // forced up.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(final Activity activity) {
        // getCurrentFocus returns null when nothing has focus, and hideSoftInput then returns
        // without doing anything.
        View parentView = activity.getCurrentFocus();
        hideSoftInput(activity, parentView);
    }

    /**
     * Closes the keyboard through the window token of any view attached to the window. A null
     * context or view is a no-op.
     */
    public static void hideSoftInput(Context context, View parentView) {
        if (context == null || parentView == null) {
            return;
        }

        InputMethodManager localInputMethodManager = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (localInputMethodManager != null) {
            localInputMethodManager.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        }
    }

    //*************************获取屏幕宽高(不顾方向)****************************
    public static float getScreenWidth(Context context) {
        // Reads the given context's resources, so the value follows that context's current
        // configuration. It is returned as a float, though the metrics hold whole pixels.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取设备屏幕真实宽度（不排除状态栏）
     */
    public static int getDeviceScreenWidth() {
        // Resources.getSystem needs no Context, so this works before AppHelper.application is set.
        // It reflects system-wide metrics rather than one activity's configuration.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // 获得状态栏高度
        int statusBarHeight = 0;
        try {
            // Reads the platform's internal status-bar dimension id by reflection, then resolves
            // it against the context. Any failure, such as a missing class or field, is printed
            // and 0 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimens = c.newInstance();
            int resourceId = Integer.parseInt(c.getField("status_bar_height")
                    .get(dimens)
                    .toString());
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    @Nullable
    public static Bitmap captureScreen(Activity activity) {
        // The screen size limits the crop, so the capture never exceeds the display even when the
        // decor view is larger.
        int screenHeight = (int) getScreenHeight(activity);
        int screenWidth = (int) getScreenWidth(activity);

        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        // The drawing cache renders the whole decor view, including the status bar area, into one
        // bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        // A null or empty cache, for example when the view has not been laid out yet, yields null.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }

        // Crops from the top-left corner to the smaller of the cache size and the screen size in
        // each direction.
        Bitmap result = Bitmap.createBitmap(bitmap,
                0,
                0,
                Math.min(bitmap.getWidth(), screenWidth),
                Math.min(bitmap.getHeight(), screenHeight));
        view.destroyDrawingCache();
        return result;
    }

    /**
     * 获取 不含状态栏 的全屏截图
     */
    @Nullable
    public static Bitmap captureScreenWithoutStatusBar(Activity activity) {
        // 获取屏幕高度
        int screenHeight = (int) getScreenHeight(activity);
        int screenWidth = (int) getScreenWidth(activity);

        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        // If the reflection lookup fails this is 0, and the result matches captureScreen.
        int statusBarHeight = getStatusBarHeight(activity);

        // 去掉状态栏
        Bitmap result = Bitmap.createBitmap(bitmap,
                0,
                statusBarHeight,
                Math.min(bitmap.getWidth(), screenWidth),
                Math.min(bitmap.getHeight() - statusBarHeight, screenHeight - statusBarHeight));
        view.destroyDrawingCache();
        return result;
    }

    //**********************View的建模测量**************************
    public static void measureView(View child) {
        // Measures a view that has no parent yet, so that getMeasuredWidth and getMeasuredHeight
        // become usable. A view without layout params is treated as full width with wrapped
        // height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0. A fixed width in the params is therefore
        // measured exactly, while MATCH_PARENT and WRAP_CONTENT widths are left unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is exact. A height of 0, MATCH_PARENT or WRAP_CONTENT is
        // measured unbounded, so the view takes its content height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    public static void setAudioFocus(Context context, boolean focus) {
        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Requests transient focus on the music stream with no listener, so the app is not told
        // when it loses focus. The later abandon call passes the same null listener.
        if (focus) {
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }

    public static String getFileExtension(final String url) {
        // Taking the file name first ignores dots in directory parts: "/a.b/c" gives "",
        // "x.tar.gz" gives "gz", and a trailing dot gives "".
        String fileName = new File(url).getName();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1) {
            return "";
        }
        return fileName.substring(dotIndex + 1);
    }

    public static boolean fileExists(String fileName) {
        try {
            // Any exception, such as the NullPointerException from a null name, is reported as the
            // file not existing.
            return new File(fileName).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }


    /**
     * 压缩位图
     *
     * @param bitmap      要压缩的位图
     * @param maxByteSize 最大字节数(KB)
     * @param needRecycle 是否需要释放位图内存空间
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxByteSize, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first encode runs at full quality to learn the size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        int size = out.size();
        if (size > maxByteSize * 1024) {
            out.reset();
            // Scales quality by the ratio of allowed to actual size: a 100KB limit (102400 bytes)
            // and a 204800-byte first encode give quality 50. The second encode is not measured
            // again.
            int quality = maxByteSize * 1024 * 100 / size;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycling comes after both encodes, since the encoded bytes are already in the stream.
        if (needRecycle) {
            // 注意：释放Bitmap的内存
            bitmap.recycle();
        }
        byte[] imgBytes = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            Logger.e(e);
        }
        return imgBytes;
    }

    public static void callPhone(@NonNull Context context, @NonNull String phoneNo) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
            // The user still places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when no app handles the intent. Other errors from startActivity are not caught
            // here.
            Toast.makeText(context, "该设备没有电话程序", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(@NonNull Context context, @Nullable String phoneNo, @Nullable String smsBody) {
        try {
            // A null or empty number becomes "", so the SMS app opens with no recipient. The body
            // travels in the "sms_body" extra.
            Uri uri = Uri.parse("smsto:" + (TextUtils.isEmpty(phoneNo)? "":phoneNo));
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", TextUtils.isEmpty(smsBody)? "":smsBody);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "该设备没有短信程序", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendEmail(@NonNull Context context,
                                 @Nullable String address,
                                 @Nullable String subject,
                                 @Nullable String body) {
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            // Address, subject and body get the same empty-string substitution. ACTION_SENDTO with
            // a mailto URI limits the choice to email apps.
            data.setData(Uri.parse("mailto:" + (TextUtils.isEmpty(address)?"":address)));
            data.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(subject)?"":subject);
            data.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(body)?"":body);
            context.startActivity(data);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "该设备没有邮件程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断当前APP是否用户授权的权限
     */
    public static boolean checkPermission(@NonNull Context context, @NonNull String permission) {
        // Starts as true, so if the check throws, the permission is reported as granted and the
        // error is only logged.
        boolean result = true;
        try {
            int permissionState = ActivityCompat.checkSelfPermission(context, permission);
            result = permissionState == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.e("checkPermission", e.getMessage() + "");
        }
        return result;
    }

    public static boolean checkPermissions(Context context, String[] permission) {
        boolean result = true;
        for (String temp : permission) {
            // &= does not short-circuit, so every permission is checked. An empty array returns
            // true.
            result &= checkPermission(context, temp);
        }
        return result;
    }

    /**
     * 复制字符串到剪贴板，并提示
     */
    @TargetApi(11)
    public static void copyToClipboard(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) AppHelper.application
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The same text serves as the clip's label and as the toast message.
            final String label = "已复制到剪贴板";
            cmb.setPrimaryClip(ClipData.newPlainText(label, text));
            Toast.makeText(AppHelper.application, label, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    // 手动从查询串中解析参数值，不做URL解码
    public static String getQueryParameter(String query, String key) {
        // Parses name=value pairs split on '&', with no URL decoding. A null or empty query or key
        // gives "", and so does a key that is not present.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(key)) {
            return "";
        }
        final int len = query.length();
        int start = 0;
        do {
            int ampIndex = query.indexOf("&", start);
            int end = ampIndex != -1 ? ampIndex : len;

            // The first '=' found may lie in a later pair, so it is clamped to this pair's end. A
            // pair without '=' then counts as a name with an empty value.
            int nameEnd = query.indexOf("=", start);
            if (nameEnd > end || nameEnd == -1) {
                nameEnd = end;
            }
            final int nameLen = nameEnd - start;

            // Trace for query "a=1&bb=&c": key "a" returns "1". Key "bb" skips "a" because its
            // length is 1, then at start 4 finds '=' at 6 and returns substring(7, 7) = "". Key
            // "c" at start 8 has no '=', so nameEnd = end = 9 and "" is returned. The first
            // matching pair wins.
            if (nameLen == key.length() && query.regionMatches(start, key, 0, key.length())) {
                return nameEnd == end ? "" : query.substring(nameEnd + 1, end);
            }

            if (ampIndex == -1) {
                return "";
            }

            // Moves past the '&'. Each pass advances start, so the loop ends at the last pair.
            start = ampIndex + 1;
        } while (true);
    }

    /**
     * 给View给一个background color动画，重复三次
     */
    public static void shakeView(View v) {
        if (v != null) {
            // Animates the background color from opaque white to the parsed target, and
            // ArgbEvaluator interpolates each channel separately.
            ObjectAnimator black2redAnim = ObjectAnimator.ofInt(v, "backgroundColor", 0xFFFFFFFF, Color.parseColor("#64FE9A8D"));
            black2redAnim.setInterpolator(new LinearInterpolator());
            black2redAnim.setDuration(200);
            // A repeat count of 3 with REVERSE gives four 200ms passes (forward, back, forward,
            // back), 800ms in all, ending on white.
            black2redAnim.setRepeatCount(3);
            black2redAnim.setRepeatMode(ValueAnimator.REVERSE);
            black2redAnim.setEvaluator(new ArgbEvaluator());
            black2redAnim.start();
        }
    }

    public static Drawable createRoundedDrawable(int cornerDp, @ColorInt int argb) {
        // The corner radius is converted from dp to px using AppHelper.application's density, then
        // applied to a Fresco RoundedColorDrawable.
        int cornerPx = AndroidUtils.dipToPx(cornerDp);
        RoundedColorDrawable bg = new RoundedColorDrawable(argb);
        bg.setRadius(cornerPx);
        return bg;
    }

    public static Drawable createOvalDrawable(int diameterDp, @ColorInt int argb) {
        int diameterPx = AndroidUtils.dipToPx(diameterDp);
        ShapeDrawable bg = new ShapeDrawable(new OvalShape());
        // Bounds are fixed to a diameter-by-diameter square in px, and the paint uses the given
        // ARGB color.
        bg.setBounds(0, 0, diameterPx, diameterPx);
        bg.getPaint().setColor(argb);
        return bg;
    }
}
