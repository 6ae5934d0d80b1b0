/*
 * InputFilter that caps text length at a fixed number of chars. It truncates inserted text to fit
 * without splitting a surrogate pair and can show a toast when input is cut.
 */
package com.pelvara.app.oa.core;

import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Spanned;

import com.pelvara.lib.sdk.utils.AppHelper;

/**
 * EditText长度限制
 */

public class LengthInputFilter implements InputFilter {
    //规定最大值.
    private int MAX_VALUE;
    private String errorMessage;

    public LengthInputFilter(int length, @Nullable String msg) {
        // Zero is accepted and blocks all input.
        if (length < 0) {
            throw new IllegalArgumentException("length must be positive!");
        }
        this.MAX_VALUE = length;
        this.errorMessage = msg;
    }
    /**
     *
     * @param source     新输入的字符串
     * @param start      新输入字符串的起始下标
     * @param end        新输入字符串的结束下标（不含）
     * @param dest       原来的字符串
     * @param dstart     原来的字符串中被替换部分的起始下标
     * @param dend       原来的字符串中被替换部分的结束下标（不含）
     * @return 需要替换的内容，null 表示保留原输入
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // 还能保留的字符数
        int keep = MAX_VALUE - (dest.length() - (dend - dstart));

        // The toast fires whenever the new text does not fully fit, including when nothing at all
        // can be inserted.
        if (keep < (end - start)
                && errorMessage != null && !"".equals(errorMessage)) {
            AppHelper.showToast(errorMessage);
        }

        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            // 截断时不拆开代理对，因为emoji每个占2个长度
            int pos;
            // For example, keep 2 with a high surrogate at start+1 gives pos start+1, returning
            // only the first char instead of half an emoji.
            if (Character.isHighSurrogate(source.charAt(keep + start - 1))) {
                pos = keep + start - 1;
            } else {
                pos = keep + start;
            }
            if (pos == start) {
                return "";
            } else {
                return source.subSequence(start, pos);
            }
        }
    }
}
