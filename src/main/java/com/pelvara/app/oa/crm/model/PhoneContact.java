/*
 * PhoneContact holds one address-book entry, which can carry several phone numbers. isValid
 * requires a display name and at least one number. compareTo orders contacts by mPinyinName and
 * places names that start with a letter or digit after all others. toJsonObject flattens the entry
 * for sending, joining the numbers with commas and writing the company under "description".
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneContact implements Comparable<PhoneContact> {
    public String mDisplayName;
    public List<String> mPhoneNumber = new ArrayList<>();
    public String mCompany;
    public String mTitle;
    public String mContactId;
    public String mPinyinName;
    public String mAvatarUri;

    public boolean isValid() {
        // Relies on mPhoneNumber being non-null; it starts as an empty list.
        return !TextUtils.isEmpty(this.mDisplayName) && !this.mPhoneNumber.isEmpty();
    }

    @Override
    public String toString() {
        return "PhoneContact{" +
                "mDisplayName='" + mDisplayName + '\'' +
                ", mPhoneNumber=" + mPhoneNumber +
                ", mCompany='" + mCompany + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContactId=" + mContactId +
                ", mAvatarUri=" + mAvatarUri +
                '}';
    }

    @Override
    public int compareTo(PhoneContact another) {
        // Both contacts need a non-empty mPinyinName: a null name throws NullPointerException and
        // an empty one throws from substring.
        String preUpper = mPinyinName.substring(0, 1).toUpperCase(Locale.US);
        String lastUpper = another.mPinyinName.substring(0, 1).toUpperCase(Locale.US);

        // 英文字母或数字开头的排在其他字符之后
        if ((preUpper.matches("[A-Z]") || TextUtils.isDigitsOnly(preUpper))
                && !(lastUpper.matches("[A-Z]") || TextUtils.isDigitsOnly(lastUpper))) {
            return 1;
        } else if ((lastUpper.matches("[A-Z]") || TextUtils.isDigitsOnly(lastUpper))
                && !(preUpper.matches("[A-Z]") || TextUtils.isDigitsOnly(preUpper))) {
            return -1;
        }

        // When both names fall in the same group, the full pinyin names are compared, ignoring
        // case.
        return mPinyinName.compareToIgnoreCase(another.mPinyinName);
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", this.mDisplayName);

        StringBuilder builder = new StringBuilder();
        // For example, ["123", "456"] becomes "123,456", and an empty list gives "".
        for (String phoneNum : this.mPhoneNumber) {
            builder.append(phoneNum).append(',');
        }
        // The length check keeps an empty builder from being indexed.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }

        jsonObject.put("phone", builder.toString());
        jsonObject.put("title", this.mTitle);
        jsonObject.put("description", this.mCompany);
        jsonObject.put("contactId", this.mContactId);

        return jsonObject;
    }
}
