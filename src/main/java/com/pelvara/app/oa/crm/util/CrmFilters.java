/*
 * Builds the filter lists shown on the customer, contact, opportunity and contract list screens,
 * edits them in place, and turns a FilterQuery into the JSON object a list request sends. The
 * build methods return new Filter objects; all other methods change the Filter objects they are
 * given, so callers that need an untouched set should use copyFilters first. applyScene clears
 * every filter before it copies a saved scene's condition into the values and descriptions. toJson
 * then reads those values, leaving out hidden, empty and scene filters.
 */
package com.pelvara.app.oa.crm.util;

import android.text.TextUtils;

import com.pelvara.app.oa.crm.cache.CustomerDictTable;
import com.pelvara.app.oa.crm.cache.OpportunityDictTable;
import com.pelvara.app.oa.crm.cache.VersionTable;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrmFilters {
    /**
     * The titles for status, source, category and level come from VersionTable, with the built-in
     * Chinese labels as fallbacks. The rest of the list is fixed. "description" is added last,
     * which appendCustomFields relies on to keep the remarks filter at the end.
     */
    public static List<Filter> buildCustomerFilters() {
        String statusName = VersionTable.getInstance().getVersionOrDefault("customer_status_name", "客户状态");
        String sourceName = VersionTable.getInstance().getVersionOrDefault("customer_source_name", "客户来源");
        String categoryName = VersionTable.getInstance().getVersionOrDefault("customer_category_name", "客户分类");
        String levelName = VersionTable.getInstance().getVersionOrDefault("customer_level_name", "客户级别");

        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(Filter.TYPE_SCENE, "场景管理", "sceneModel", null, false));
        filters.add(new Filter(Filter.TYPE_CONTACT, "部门或人员", "scope", null, true));
        // The status options include an extra unknown entry only when the server reported unknown states.
        filters.add(new Filter(Filter.TYPE_SELECT, statusName, "status", CustomerModeSwitch.hasUnknownState() ? CustomerDictTable.getInstance().getStatusesWithUnknown() : CustomerDictTable.getInstance().getStatuses(), false));
        filters.add(new Filter(Filter.TYPE_SELECT, sourceName, "source", CustomerDictTable.getInstance().getSources(), false));
        filters.add(new Filter(Filter.TYPE_SELECT, categoryName, "category", CustomerDictTable.getInstance().getCategories(), false));
        filters.add(new Filter(Filter.TYPE_SELECT, levelName, "level", CustomerDictTable.getInstance().getLevels(), false));
        filters.add(new Filter(Filter.TYPE_TEXT, "客户名称", "name", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "电话", "phone", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "QQ", "qq", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "微信", "weChat", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "传真", "fax", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "网址", "url", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "地址", "address", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "邮编", "zipcode", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "更新时间", "updatedAt", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "录入时间", "createdAt", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "跟进时间", "followupAt", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "未成交掉保时间", "fallAtDeal", null, true));
        filters.add(new Filter(Filter.TYPE_TIME, "未跟进掉保时间", "fallAtComment", null, true));
        filters.add(new Filter(Filter.TYPE_TIME, "绑定时间", "bindAt", null, true));
        filters.add(new Filter(Filter.TYPE_CONTACT, "客户负责人", "owner", null, false));
        filters.add(new Filter(Filter.TYPE_CONTACT, "录入人", "createdById", null, false));

        // The option ids are 0 and 1. selectDictItems looks options up by String.valueOf(id), so a
        // scene value of "0,1" selects both options.
        ArrayList<DictItem> dealStatusItems = new ArrayList<>();
        dealStatusItems.add(new DictItem("未成交", 0));
        dealStatusItems.add(new DictItem("已成交", 1));
        filters.add(new Filter(Filter.TYPE_SELECT, "成交状态", "dealStatus", dealStatusItems, false));

        filters.add(new Filter(Filter.TYPE_TEXT, "备注", "description", null, false));
        return filters;
    }

    /**
     * Every entry here is TYPE_TEXT with no options, including the time and owner keys. In
     * applyScene this means they all get the raw value as their description.
     */
    public static List<Filter> buildContactFilters() {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(Filter.TYPE_TEXT, "联系人姓名", "name", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "客户名称", "customerName", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "部门", "department", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "职位", "title", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "电话", "phone", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "邮箱", "email", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "联系地址", "address", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "更新时间", "updatedAt", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "录入时间", "createdAt", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "负责人", "owner", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "备注", "description", null, false));
        return filters;
    }

    /**
     * The "level" options are OpportunityDictTable's stages, read at build time, so later changes
     * to that table are not reflected in a list that was already built.
     */
    public static List<Filter> buildOpportunityFilters() {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(Filter.TYPE_CONTACT, "部门或人员", "scope", null, true));
        filters.add(new Filter(Filter.TYPE_TEXT, "商机名称", "name", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "客户名称", "customerName", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "预计成交金额", "expectedAmount", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "预计成交时间", "expectedTime", null, false));
        filters.add(new Filter(Filter.TYPE_SELECT, "商机级别", "level", OpportunityDictTable.getInstance().getStages(), false));
        filters.add(new Filter(Filter.TYPE_TIME, "更新时间", "updatedAt", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "录入时间", "createdAt", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "跟进时间", "followupAt", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "备注", "description", null, false));
        return filters;
    }

    public static List<Filter> buildContractFilters() {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter(Filter.TYPE_CONTACT, "部门或人员", "scope", null, true));
        filters.add(new Filter(Filter.TYPE_TEXT, "合同名称", "name", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "客户名称", "customerName", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "商机名称", "opportunityId", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "合同金额", "totalAmount", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "折扣", "discount", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "签约日期", "signedDate", null, false));
        filters.add(new Filter(Filter.TYPE_CONTACT, "签约人", "signedPerson", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "客户签约人", "customerSignedPerson", null, false));
        // The pay type options come from PayTypes when the list is built.
        filters.add(new Filter(Filter.TYPE_SELECT, "付款方式", "payType", PayTypes.getPayTypes(), false));
        filters.add(new Filter(Filter.TYPE_TIME, "开始日期", "startDate", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "结束日期", "endDate", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "合同编号", "contractNum", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "回款金额", "paidAmount", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "更新时间", "updatedAt", null, false));
        filters.add(new Filter(Filter.TYPE_TIME, "录入时间", "createdAt", null, false));
        filters.add(new Filter(Filter.TYPE_CONTACT, "录入人", "createdById", null, false));
        filters.add(new Filter(Filter.TYPE_TEXT, "备注", "description", null, false));
        return filters;
    }

    //所有筛选条件都为空时返回true
    public static boolean isAllFiltersFilled(List<Filter> filters) {
        // A null or empty list counts as all empty and returns true. Otherwise the loop returns
        // false at the first filter that is not empty.
        if (CollectionUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                if (!filter.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets every filter in place. A null or empty list is a no-op.
     */
    public static void clearFilters(List<Filter> filters) {
        if (CollectionUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                filter.clear();
            }
        }
    }

    /**
     * Always returns a new list, never null. It is empty when the source is null or empty, and
     * otherwise holds one copy() per source filter in the same order.
     */
    public static List<Filter> copyFilters(List<Filter> srcFilters) {
        List<Filter> copyFilters = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(srcFilters)) {
            for (Filter filter : srcFilters) {
                copyFilters.add(filter.copy());
            }
        }
        return copyFilters;
    }

    /**
     * Changes only the first filter whose key matches and then stops, so later filters with the
     * same key keep their state. A key that matches nothing changes nothing.
     */
    public static void hideFilter(List<Filter> filters, String key) {
        if (CollectionUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                if (TextUtils.equals(filter.key, key)) {
                    filter.hidden = true;
                    return;
                }
            }
        }
    }

    /**
     * This mirrors hideFilter: only the first filter with the key is made visible.
     */
    public static void showFilter(List<Filter> filters, String key) {
        if (CollectionUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                if (TextUtils.equals(filter.key, key)) {
                    filter.hidden = false;
                    return;
                }
            }
        }
    }

    /**
     * The rules are indexed by field, so if two rules share a field, the later one wins. A filter
     * with no rule keeps its current hidden flag. A filter with a rule is hidden only when the
     * rule's hidden equals 1; any other value makes it visible.
     */
    public static void applyFieldRules(List<Filter> filters, List<FieldRule> rules) {
        Map<String, FieldRule> fieldRules = new HashMap<>();
        if (CollectionUtils.isNotEmpty(rules)) {
            for (FieldRule rule : rules) {
                fieldRules.put(rule.field, rule);
            }
        }

        if (CollectionUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                if (fieldRules.containsKey(filter.key)) {
                    filter.hidden = fieldRules.get(filter.key).hidden == 1;
                }
            }
        }
    }

    /**
     * Custom fields go before a trailing "description" filter. Example: [name, address,
     * description] plus custom fields [c1, c2] becomes [name, address, c1, c2, description]. Only
     * the last element is checked, so a description filter anywhere else stays where it is and the
     * custom fields go at the very end.
     */
    public static void appendCustomFields(List<Filter> filters, List<CrmCustomFieldModel> customFields) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        int size = filters.size();

        Filter descFilter = null;
        if (size > 0) {
            Filter lastFilter = filters.get(size - 1);
            if (TextUtils.equals(lastFilter.key, "description")) {
                descFilter = filters.remove(size - 1);
            }
        }
        filters.addAll(convertCustomFields(customFields));
        if (descFilter != null) {
            filters.add(descFilter);
        }
    }

    /**
     * One Filter per model, in model order. A null model still adds a blank Filter from toFilter.
     */
    private static List<Filter> convertCustomFields(List<CrmCustomFieldModel> fieldModels) {
        List<Filter> fields = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(fieldModels)) {
            for (CrmCustomFieldModel fieldModel : fieldModels) {
                fields.add(toFilter(fieldModel));
            }
        }
        return fields;
    }

    /**
     * The key is "<id>_<type>", so a field with id 12 and type 7 gets the key "12_7" and
     * TYPE_TIME. Types outside 1, 4, 7, 10 and 11 keep whatever type the no-argument Filter
     * constructor sets. For types 10 and 11, fieldModel.optionList must be non-null because its
     * items are read directly.
     */
    private static Filter toFilter(CrmCustomFieldModel fieldModel) {
        Filter filter = new Filter();
        if (fieldModel != null) {
            // 自定义字段类型映射为筛选条件类型
            if (fieldModel.type == 1 || fieldModel.type == 4) {
                filter.type = Filter.TYPE_TEXT;
            } else if (fieldModel.type == 7) {
                filter.type = Filter.TYPE_TIME;
            } else if (fieldModel.type == 10 || fieldModel.type == 11) {
                filter.type = Filter.TYPE_SELECT;
                filter.setAllItems(fieldModel.optionList.optionItemList);
            }
            filter.title = fieldModel.name;
            filter.key = fieldModel.id + "_" + fieldModel.type;
            filter.hidden = false;
        }
        return filter;
    }

    //默认查询条件：按录入时间倒序
    public static FilterQuery createDefaultQueryCondition() {
        // query.name holds the order field and query.type holds the direction; toJson sends them
        // as orderField and orderDirection.
        FilterQuery query = new FilterQuery();
        query.type = "DESC";
        query.name = "createdAt";
        return query;
    }

    //把筛选条件转化为json对象
    public static JSONObject toJson(FilterQuery query) {
        // A null query falls back to the default, so the result always has an order on createdAt
        // when nothing else is given.
        if (query == null) {
            query = createDefaultQueryCondition();
        }

        JSONObject json = new JSONObject();
        try {
            JSONObject items = new JSONObject();

            if (CollectionUtils.isNotEmpty(query.filters)) {
                for (Filter filter : query.filters) {
                    // A filter is sent only if it has a non-empty value, is not hidden and is not
                    // the scene entry. This means hideFilter and applyFieldRules also drop a
                    // filter's value from the request.
                    if (!TextUtils.isEmpty(filter.value) && !filter.hidden && filter.type != Filter.TYPE_SCENE) {
                        // The scope value is a comma-separated id string and goes to a top-level
                        // "scope" array of longs, for example "3,15" becomes [3,15]. Every other
                        // key goes into "items" as its raw string value.
                        if (TextUtils.equals(filter.key, "scope")) {
                            JSONArray scopeArray = new JSONArray();
                            String[] ids = filter.value.split(",");
                            for (String id : ids) {
                                scopeArray.put(StringUtils.toLong(id));
                            }
                            json.put("scope", scopeArray);
                        } else {
                            items.put(filter.key, filter.value);
                        }
                    }
                }
            }

            json.put("items", items);
            json.put("orderField", query.name);
            json.put("orderDirection", query.type);
            // "item" is added only when the query has a non-empty title.
            if (!TextUtils.isEmpty(query.title)) {
                json.put("item", query.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    //应用场景
    public static void applyScene(List<Filter> filters, CustomerSceneModel scene) {
        // Clearing first makes sure that filters the scene does not mention lose their old values.
        // The clear happens even when the early return below is then taken.
        clearFilters(filters);

        if (!CollectionUtils.isNotEmpty(filters) || (scene == null || scene.condition == null)) {
            return;
        }

        for (Filter filter : filters) {
            // The scene entry only takes the scene's name as its description. It has no value, and
            // toJson skips it anyway.
            if (filter.type == Filter.TYPE_SCENE) {
                filter.desc = scene.name;
                continue;
            }
            // JSONObject.optString returns an empty string for a missing key, so a filter absent
            // from the condition ends up with an empty value. toJson leaves such filters out.
            String value = scene.condition.optString(filter.key);
            if (value == null) {
                continue;
            }

            filter.value = value;
            if (filter.type == Filter.TYPE_TEXT) {
                filter.desc = value;
            } else if (filter.type == Filter.TYPE_SELECT) {
                filter.selectedItems = selectDictItems(filter.allItems, value);
                filter.desc = joinItemNames(filter.selectedItems);
            } else if (filter.type == Filter.TYPE_TIME) {
                filter.desc = formatDateRange(value);
            } else if (filter.type == Filter.TYPE_CONTACT) {
                filter.desc = formatContactNames(value);
            }
        }
    }

    /**
     * Ids are matched as strings against String.valueOf(getId()). Ids that are not among the
     * options are dropped, the result follows the order of the ids string, and an id that appears
     * twice is added twice. A null ids string gives an empty list.
     */
    private static ArrayList<DictItem> selectDictItems(List<DictItem> allItems, String ids) {
        Map<String, DictItem> dictItemMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(allItems)) {
            for (DictItem dictItem : allItems) {
                dictItemMap.put(String.valueOf(dictItem.getId()), dictItem);
            }
        }

        ArrayList<DictItem> selectedItems = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (dictItemMap.containsKey(id)) {
                    selectedItems.add(dictItemMap.get(id));
                }
            }
        }
        return selectedItems;
    }

    /**
     * Joins the names with '、' and removes the trailing separator. For example, items A and B give
     * "A、B", and an empty or null list gives "".
     */
    private static String joinItemNames(List<DictItem> items) {
        if (!CollectionUtils.isNotEmpty(items)) {
            return "";
        }

        StringBuilder nameBuilder = new StringBuilder();
        for (DictItem item : items) {
            nameBuilder.append(item.getName()).append('、');
        }
        if (nameBuilder.length() > 1 && nameBuilder.charAt(nameBuilder.length() - 1) == '、') {
            nameBuilder.deleteCharAt(nameBuilder.length() - 1);
        }
        return nameBuilder.toString();
    }

    /**
     * The value must split into exactly two parts, "start,end", or the result is empty. Because
     * String.split drops trailing empty parts, "5," has only one part and also gives "". A 0 marks
     * an open end: "0,0" gives "", "0,9" gives 早于 followed by the formatted 9, "5,0" gives 晚于
     * followed by the formatted 5, and "5,9" gives both dates joined by 至.
     */
    private static String formatDateRange(String value) {
        String desc = "";
        String[] dateArray = null;
        if (value != null) {
            dateArray = value.split(",");
        }
        if (dateArray != null && dateArray.length == 2) {
            long startDate = StringUtils.toLong(dateArray[0]);
            long endDate = StringUtils.toLong(dateArray[1]);
            String startDateString = DateUtils.formatFullDateTime(String.valueOf(startDate));
            String endDateString = DateUtils.formatFullDateTime(String.valueOf(endDate));
            if (startDate == 0 && endDate == 0) {
                desc = "";
            } else if (startDate == 0) {
                desc = "早于" + endDateString;
            } else if (endDate == 0) {
                desc = "晚于" + startDateString;
            } else {
                desc = startDateString + "至" + endDateString;
            }
        }
        return desc;
    }

    /**
     * Parses the comma-separated value into ids with Contact.toIds, then builds the display text
     * from those ids with Contact.buildIdsString.
     */
    private static String formatContactNames(String value) {
        List<Long> contactIds = Contact.toIds(value);
        return Contact.buildIdsString(contactIds);
    }

    /**
     * Unlike hideFilter, this updates every filter keyed "scope", not only the first. The value is
     * stored unchanged, and toJson later splits it on commas into the scope array.
     */
    public static void setScope(List<Filter> filters, String scope) {
        if (CollectionUtils.isNotEmpty(filters)) {
            for (Filter filter : filters) {
                if (TextUtils.equals(filter.key, "scope")) {
                    filter.desc = formatContactNames(scope);
                    filter.value = scope;
                }
            }
        }
    }
}
