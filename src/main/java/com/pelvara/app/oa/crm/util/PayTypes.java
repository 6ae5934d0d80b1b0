/*
 * Maps the fixed Chinese payment-type labels to integer codes 0 to 9 and back. It also builds
 * DictItem lists from a label array, keeping only the labels it recognises. getPayTypeName and
 * getPayTypeIndex hold the same label-code pairs, so any change to one must be made to the other.
 */
package com.pelvara.app.oa.crm.util;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class PayTypes {

    public static String getPayTypeName(int index) {
        // Any index outside 0 to 9, including negatives, gives an empty string rather than an
        // exception.
        return index == 0 ? "银行转账" :
                index == 1 ? "现金" :
                        index == 2 ? "汇款" :
                                index == 3 ? "电汇" :
                                        index == 4 ? "支票" :
                                                index == 5 ? "本票" :
                                                        index == 6 ? "其他" :
                                                                index == 7 ? "支付宝" :
                                                                        index == 8 ? "微信" :
                                                                                index == 9 ? "pos机" : "";
    }

    public static int getPayTypeIndex(String name) {
        // A switch on a String throws NullPointerException for a null name. Unknown labels return
        // -1, which buildDictItems treats as the skip marker.
        switch (name) {
            case "银行转账":
                return 0;
            case "现金":
                return 1;
            case "汇款":
                return 2;
            case "电汇":
                return 3;
            case "支票":
                return 4;
            case "本票":
                return 5;
            case "其他":
                return 6;
            case "支付宝":
                return 7;
            case "微信":
                return 8;
            case "pos机":
                return 9;
            default:
                return -1;
        }
    }

    public static ArrayList<DictItem> buildDictItems(String[] nameArray) {
        ArrayList<DictItem> list = new ArrayList<>();
        for (String name : nameArray) {
            // Codes come from the label and not from the array position, so reordering the array
            // keeps each code the same. For example, "现金" always gets 1.
            int index = getPayTypeIndex(name);
            // Unrecognised labels are dropped, so the list can be shorter than the array.
            // Duplicate labels are kept.
            if (index != -1) {
                list.add(new DictItem(name, index));
            }
        }
        return list;
    }

    public static List<DictItem> getPayTypes() {
        // Reads the pay_type string array through the global AppHelper.application context, which
        // must already be set.
        return buildDictItems(AppHelper.application.getResources().getStringArray(R.array.pay_type));
    }
}
