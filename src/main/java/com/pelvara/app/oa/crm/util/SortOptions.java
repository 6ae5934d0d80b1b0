/*
 * Builds fixed lists of Sort options for the customer, contact, contract and business lists. Each
 * option carries two labels, a field key, a boolean flag and a starting View visibility.
 * applyFieldRules then changes visibility in place from server FieldRules, matching each rule's
 * field against a Sort's orderType. The lists are built first and the rules applied afterwards, so
 * rules override the defaults set here.
 */
package com.pelvara.app.oa.crm.util;

import android.view.View;

import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortOptions {

    /**
     * The three options created GONE stay hidden unless applyFieldRules finds a matching rule
     * whose hidden is not 1.
     */
    public static List<Sort> getCustomerSorts() {
        // Each call returns a new list, so callers can change visibility without affecting later
        // calls.
        List<Sort> list = new ArrayList<>();
        list.add(new Sort("更新时间", "客户更新时间", "updatedAt", true, View.VISIBLE));
        list.add(new Sort("录入时间", "客户录入时间", "createdAt", true, View.VISIBLE));
        list.add(new Sort("跟进时间", "客户跟进时间", "followupAt", true, View.VISIBLE));
        list.add(new Sort("未成交掉保", "未成交掉保时间", "fallAtDeal", true, View.GONE));
        list.add(new Sort("未跟进掉保", "未跟进掉保时间", "fallAtComment", true, View.GONE));
        list.add(new Sort("成单指数", "成单指数排序", "customerScore", true, View.GONE));
        list.add(new Sort("客户名称", "客户名称排序", "name", false, View.VISIBLE));
        return list;
    }

    public static List<Sort> getContactSorts() {
        List<Sort> list = new ArrayList<>();
        list.add(new Sort("联系人姓名", "联系人姓名排序", "name", false, View.VISIBLE));
        list.add(new Sort("客户名称", "客户名称排序", "customerName", false, View.VISIBLE));
        list.add(new Sort("录入时间", "联系人录入时间", "createdAt", true, View.VISIBLE));
        list.add(new Sort("更新时间", "联系人更新时间", "updatedAt", true, View.VISIBLE));
        return list;
    }

    public static List<Sort> getContractSorts() {
        List<Sort> list = new ArrayList<>();
        list.add(new Sort("录入时间", "合同录入时间", "createdAt", true, View.VISIBLE));
        list.add(new Sort("签约日期", "合同签约时间", "signedDate", true, View.VISIBLE));
        list.add(new Sort("开始时间", "合同开始时间", "startDate", true, View.VISIBLE));
        list.add(new Sort("结束时间", "合同结束时间", "endDate", true, View.VISIBLE));
        list.add(new Sort("客户名称", "客户名称排序", "customerName", false, View.VISIBLE));
        return list;
    }

    public static List<Sort> getBusinessSorts() {
        List<Sort> list = new ArrayList<>();
        list.add(new Sort("录入时间", "商机录入时间", "createdAt", true, View.VISIBLE));
        list.add(new Sort("跟进时间", "最后跟进时间", "followupAt", true, View.VISIBLE));
        list.add(new Sort("成交时间", "预计成交时间", "expectedTime", true, View.VISIBLE));
        list.add(new Sort("客户名称", "客户名称排序", "customerName", false, View.VISIBLE));
        return list;
    }

    public static void applyFieldRules(List<Sort> sortList, List<FieldRule> fieldRules) {
        // Rules are indexed by field first, so each Sort needs only one lookup. If several rules
        // share a field, the last one in the list wins.
        Map<String, FieldRule> fieldRuleMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(fieldRules)) {
            for (FieldRule r : fieldRules) {
                fieldRuleMap.put(r.field, r);
            }
        }

        // A null or empty sort list, or an empty rule list, leaves everything unchanged. Sorts
        // with no matching rule keep their current visibility.
        if (CollectionUtils.isNotEmpty(sortList)) {
            for (Sort s : sortList) {
                if (fieldRuleMap.containsKey(s.orderType)) {
                    // Only hidden == 1 hides an option. Any other value, such as 0 or 2, makes it
                    // VISIBLE, even if it started as GONE.
                    s.visibility = fieldRuleMap.get(s.orderType).hidden == 1 ? View.GONE : View.VISIBLE;
                }
            }
        }
    }
}
