/*
 * OpportunityModel holds one opportunity's fields and its custom field values. customField holds
 * raw JSON. analysisCustomField copies the values from that JSON into entries that customFieldList
 * must already hold, and buildCreateJson does the reverse, writing the record and every filled
 * custom field into a request body. Custom fields of type 1, 4 or 7 carry a raw string. Every
 * other type carries comma-separated dictionary ids, which are resolved against that field's
 * optionList. The remaining methods are plain accessors.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpportunityModel extends CrmModel {
    private static final long serialVersionUID = -4519603952702783083L;
    /**
     * 名称
     */
    public String name;
    /**
     * 客户ID
     */
    public long customerId;
    /**
     * 预期金额
     */
    public double expectedAmount;
    /**
     * 预期日期
     */
    public long expectedTime;
    /**
     * 商机等级
     */
    public int level;
    /**
     * 商机描述
     */
    public String description;
    /**
     * 进度
     */
    public int progress;
    /**
     * 商机id
     */
    public long id;
    /**
     * 创建时间
     */
    public long createdAt;
    /**
     * 修改时间
     */
    public long updatedAt;
    /**
     * 商机等级name
     */
    public String levelName;
    /**
     * 商机进度name
     */
    public String progressName;

    /**
     * 客户名称name
     */
    public String customerName;

    /**
     * 客户负责人信息
     */
    public UserMeta customerOwnerIdInfo;

    /**
     * 负责人信息
     */
    public UserMeta ownerInfo;

    /**
     * 自定义模型
     */
    public String customField;

    /**
     * 解析之后的自定义字段
     */
    public List<CrmCustomFieldModel> customFieldList = new ArrayList<>();


    /**
     * Sent as "progressId" by buildCreateJson.
     */
    public int progressId;

    /**
     * Opportunity.isWin and isLose compare this value with ProgressStageItem.id.
     */
    public int stageId;

    public int changesType;

    public List<String> operations = new ArrayList<>();


    /**
     * The JSON's "customValueItemList" entries are matched by id against existing customFieldList
     * entries; no entry is ever added. Any exception is logged and ends the parse, and entries
     * already updated keep their new values.
     */
    public void analysisCustomField() {
        if (!TextUtils.isEmpty((this.customField))) {
            try {
                JSONObject jobj = new JSONObject(this.customField);
                JSONArray valueArray = jobj.optJSONArray("customValueItemList");
                if (valueArray != null) {

                    for (int i = 0, size = valueArray.length(); i < size; i++) {
                        JSONObject item = valueArray.optJSONObject(i);

                        // optInt gives 0 when "id" is missing, so such an item only matches a
                        // field whose id is 0.
                        int id = item.optInt("id");
                        String value = item.optString("value");

                        // An empty value is skipped; later items in the array are still
                        // applied.
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }

                        // With no field definitions there is nothing to match, so the rest of the
                        // array is abandoned.
                        if (customFieldList == null) {
                            break;
                        }

                        // Only the first definition with a matching id is updated, because of the
                        // break after the update.
                        for (CrmCustomFieldModel customFieldModel : customFieldList) {
                            if (customFieldModel.id != id) {
                                continue;
                            }

                            if (customFieldModel.type == 1 || customFieldModel.type == 4 || customFieldModel.type == 7) {
                                customFieldModel.value = value;
                            } else {
                                // For example, "3,x,12" yields ids [3, 12]. Pieces that are not
                                // purely digits, such as "x", "-1" or " 4", are dropped.
                                String[] split = value.split(",");
                                List<Integer> dicIds = new ArrayList<Integer>();
                                for (String temp : split) {
                                    if (temp.matches("[0-9]+")) {
                                        dicIds.add(StringUtils.toInt(temp));
                                    }
                                }

                                ArrayList<DictItem> selectedDictItems = new ArrayList<>();
                                ArrayList<DictItem> avaliableDictItems = customFieldModel.optionList.optionItemList;
                                // The selection follows the order of ids in the value, not the
                                // option list order. Unknown ids are dropped and a repeated id is
                                // added twice. A null optionList or optionItemList throws, and the
                                // exception is caught and logged below.
                                for (int dicId : dicIds) {
                                    for (DictItem dict : avaliableDictItems) {
                                        if (dicId == dict.getId()) {
                                            selectedDictItems.add(dict);
                                            break;
                                        }
                                    }
                                }
                                // Replaces any earlier selection entirely.
                                customFieldModel.optionList.selectedItemList = selectedDictItems;
                            }

                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

    }

    /**
     * Returns an empty JSON object for a null model. Otherwise the body holds the base fields plus
     * "customValueList": {"customValueItemList": [...]}, the same list key that
     * analysisCustomField reads back.
     */
    public static JSONObject buildCreateJson(OpportunityModel opportunityModel) {
        JSONObject rqBodyJson = new JSONObject();
        if (opportunityModel != null) {
            JsonUtils2.putObject(rqBodyJson, "name", opportunityModel.getName());
            JsonUtils2.putLong(rqBodyJson, "customerId", opportunityModel.getCustomerId());
            // The amount is written as a string with at most two decimals. US symbols keep the
            // decimal separator a dot on any device locale, and the pattern has no grouping. For
            // example, 1234.5 gives "1234.5", 10.0 gives "10" and 3.456 gives "3.46".
            JsonUtils2.putObject(rqBodyJson, "expectedAmount", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US)).format(opportunityModel.getExpectedAmount()));
            // A time of 0 is treated as unset and omitted.
            if (opportunityModel.getExpectedTime() != 0) {
                JsonUtils2.putLong(rqBodyJson, "expectedTime", opportunityModel.getExpectedTime());
            }
            JsonUtils2.putInt(rqBodyJson, "level", opportunityModel.getLevel());
            JsonUtils2.putInt(rqBodyJson, "progressId", opportunityModel.getProgressId());
            JsonUtils2.putInt(rqBodyJson, "stageId", opportunityModel.getStageId());
            String description = opportunityModel.getDescription();
            // A null description is sent as an empty string, never as null.
            if (TextUtils.isEmpty(description)) {
                description = "";
            }
            JsonUtils2.putObject(rqBodyJson, "description", description);
            JSONArray jsonArray = new JSONArray();
            if (opportunityModel.customFieldList != null) {
                for (CrmCustomFieldModel crmCustomFieldModel : opportunityModel.customFieldList) {
                    JSONObject valueJson = new JSONObject();
                    // Option-type fields send their selected ids joined by commas, e.g. "3,12". A
                    // null or empty selection omits the field. A null optionList would throw here,
                    // because nothing catches the exception.
                    if (crmCustomFieldModel.type != 1 && crmCustomFieldModel.type != 4 && crmCustomFieldModel.type != 7) {
                        StringBuilder builder = new StringBuilder();
                        List<DictItem> selectedItemList = crmCustomFieldModel.optionList.selectedItemList;
                        if (selectedItemList != null && selectedItemList.size() > 0) {
                            for (DictItem dict : selectedItemList) {
                                builder.append(dict.getId()).append(",");
                            }
                            // Removes the trailing comma left by the loop.
                            builder.deleteCharAt(builder.length() - 1);
                            if (TextUtils.isEmpty(builder.toString())) {
                                continue;
                            }
                            JsonUtils2.putInt(valueJson, "id", crmCustomFieldModel.id);
                            JsonUtils2.putInt(valueJson, "type", crmCustomFieldModel.type);
                            JsonUtils2.putObject(valueJson, "value", builder.toString());
                            jsonArray.put(valueJson);
                        }
                    } else {
                        // Raw-value fields with an empty value are omitted from the list.
                        if (TextUtils.isEmpty(crmCustomFieldModel.value)) {
                            continue;
                        }
                        JsonUtils2.putInt(valueJson, "id", crmCustomFieldModel.id);
                        JsonUtils2.putInt(valueJson, "type", crmCustomFieldModel.type);
                        JsonUtils2.putObject(valueJson, "value", crmCustomFieldModel.value);
                        jsonArray.put(valueJson);
                    }
                }
            }
            // The wrapper object is always written, even when the list is empty.
            JSONObject customValueJson = new JSONObject();
            JsonUtils2.putObject(customValueJson, "customValueItemList", jsonArray);
            JsonUtils2.putObject(rqBodyJson, "customValueList", customValueJson);
        }
        return rqBodyJson;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setExpectedAmount(double expectedAmount) {
        this.expectedAmount = expectedAmount;
    }

    public void setExpectedTime(long expectedTime) {
        this.expectedTime = expectedTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setProgressName(String progressName) {
        this.progressName = progressName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerOwnerIdInfo(UserMeta customerOwnerIdInfo) {
        this.customerOwnerIdInfo = customerOwnerIdInfo;
    }

    public void setOwnerInfo(UserMeta ownerInfo) {
        this.ownerInfo = ownerInfo;
    }

    public String getName() {
        return name;
    }

    public long getCustomerId() {
        return customerId;
    }

    public double getExpectedAmount() {
        return expectedAmount;
    }

    public long getExpectedTime() {
        return expectedTime;
    }

    public int getLevel() {
        return level;
    }

    public String getDescription() {
        return description;
    }

    public int getProgress() {
        return progress;
    }

    public long getId() {
        return id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getProgressName() {
        return progressName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public UserMeta getCustomerOwnerIdInfo() {
        return customerOwnerIdInfo;
    }

    public UserMeta getOwnerInfo() {
        return ownerInfo;
    }

    public int getProgressId() {
        return progressId;
    }

    public void setProgressId(int progressId) {
        this.progressId = progressId;
    }

    public int getStageId() {
        return stageId;
    }

    public void setStageId(int stageId) {
        this.stageId = stageId;
    }

    public int getChangesType() {
        return changesType;
    }

    public void setChangesType(int changesType) {
        this.changesType = changesType;
    }

    public void setOperations(List<String> operations) {
        this.operations = operations;
    }

    public List<String> getOperations() {
        return operations;
    }
}
