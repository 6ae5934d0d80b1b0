/*
 * Static helpers for the mail screens: bitmap conversion and Base64 encoding, contact string
 * formatting, JSON array conversion and showing the soft keyboard. Each method uses only its
 * arguments and keeps no state.
 */
package com.pelvara.app.oa.mail.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.lib.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 邮件工具类
 */

public final class MailUtils {

    /**
     * PNG is lossless, so the quality value has no effect; NO_WRAP keeps the Base64 result on one
     * line.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //将字节数组输出流转化为字节数组byte[]
        byte[] byteArray = baos.toByteArray();

        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * A BitmapDrawable returns the bitmap it wraps; any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            // Drawables without an intrinsic size report -1, and createBitmap rejects sizes of
            // zero or less, so each side is raised to at least 1.
            if (width <= 0)
                width = 1;

            int height = drawable.getIntrinsicHeight();
            if (height <= 0)
                height = 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public static Bitmap loadBitmapResource(Context context, int resId) {
        Resources res = context.getResources();
        return BitmapFactory.decodeResource(res, resId);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * No space is added: name "N" and email "e" give "N<e>"; a null argument shows as "null".
     */
    public static String formatNameWithEmail(String name, String email) {
        return name + "<" + email + ">";
    }

    /**
     * The separator goes only between names: three contacts joined with ", " give "A, B, C"; null
     * or empty input gives "".
     */
    public static String joinContactNames(List<PersonalContact> contacts, String separator) {
        StringBuilder ret = new StringBuilder("");
        if (contacts == null || contacts.isEmpty()) {
            return ret.toString();
        }
        for (int i = 0; i < contacts.size(); ++i) {
            if (i != 0) {
                ret.append(separator);
            }
            ret.append(contacts.get(i).getContactName());
        }
        return ret.toString();
    }


    /**
     * The array is sized up front; if a read throws, the error is logged and the partly filled
     * array is returned with later slots null.
     */
    public static String[] jsonToStringArray(JSONArray data) {
        String[] ret;
        int i;
        if (data == null) {
            ret = new String[0];
        } else {
            ret = new String[data.length()];
            try {
                for (i = 0; i < data.length(); ++i) {
                    ret[i] = data.getString(i);
                }
            } catch (JSONException e) {
                Logger.log(MailUtils.class.getName(), e.toString());
            }
        }
        return ret;
    }

    /**
     * Unread slots after a failed read stay 0.
     */
    public static long[] jsonToLongArray(JSONArray data) {
        long[] ret;
        int i;
        if (data == null) {
            ret = new long[0];
        } else {
            ret = new long[data.length()];
            try {
                for (i = 0; i < data.length(); ++i) {
                    ret[i] = data.getLong(i);
                }
            } catch (JSONException e) {
                Logger.log(MailUtils.class.getName(), e.toString());
            }
        }
        return ret;
    }

    public static void showKeyboard(Context ctx, View edit) {
        InputMethodManager imm = (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }
}
