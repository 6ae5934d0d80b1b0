/*
 * Turns server-defined custom form fields into views appended to one LinearLayout, and parses the
 * JSON for those fields, their saved values and field rules. Types 1 and 4 become edit texts;
 * every other type becomes a select row, which shows dates and multi-choice selections as text.
 * The static parser first builds one model per field definition with its option list, then
 * overlays saved values by matching field id. The layout flags are instance state. needTopMargin
 * is used up by the next view created. hideDivider, once set, stays on for every later view of
 * this builder. editable must be set before fields are created, and it affects only edit texts.
 */
package com.pelvara.app.oa.crm.controller;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.app.oa.crm.view.CrmCustomSelectItemView;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomFieldViewBuilder {

    private Context context;
    private LinearLayout container;
    /**
     * Set by the createFirst variants and cleared by the next view created, so only that one view
     * gets the top margin.
     */
    private boolean needTopMargin;
    private boolean editable;
    /**
     * Never reset once set, so every view created afterwards by this builder hides its divider.
     */
    private boolean hideDivider;

    public CustomFieldViewBuilder(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public View createFirstField(CrmCustomFieldModel model) {

        needTopMargin = true;
        return createField(model);
    }

    public View createFieldHidingDivider(CrmCustomFieldModel model) {
        hideDivider = true;
        return createField(model);
    }

    public View createFirstUndividedField(CrmCustomFieldModel model) {

        needTopMargin = true;
        hideDivider = true;
        return createField(model);
    }

    public View createField(CrmCustomFieldModel model) {
        return createFieldView(model);
    }

    private View createFieldView(CrmCustomFieldModel model) {
        // Any type other than 1 or 4, including unknown or default 0, falls through to a select
        // field.
        switch (model.type) {
            case 4:// 数字
            case 1:
                return createEditTextField(model);
            case 3:
            case 2:
            case 5:
            case 6:
            case 7:// 日期
            case 8:
            case 9:
            case 10:
            case 11:
            default:
                return createSelectField(model);
        }
    }


    private CrmCustomEditText createEditTextField(CrmCustomFieldModel model) {
        CrmCustomEditText editText = new CrmCustomEditText(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (needTopMargin) {
            // topMargin is in pixels; clearing the flag here applies the margin exactly once.
            params.topMargin = 30;
            needTopMargin = false;
        }
        editText.setLayoutParams(params);
        if (hideDivider) {
            editText.showDivider(false);
        } else {
            editText.showDivider(true);
        }

        editText.setEditable(editable);
        editText.setTitle(model.name);
        editText.setText(model.value);
        // Only a required value of exactly 1 marks the field as required.
        editText.setRequired(model.required == 1);
        switch (model.type) {
            case 1:// 文本
                // Text fields accept up to 5000 characters over multiple lines, while type 4
                // accepts up to 16 characters of numeric input with a decimal point.
                editText.setMaxLength(5000);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case 4:
                editText.setMaxLength(16);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
        }
        container.addView(editText);
        return editText;
    }

    private CrmCustomSelectItemView createSelectField(CrmCustomFieldModel model) {
        CrmCustomSelectItemView selectItemView = new CrmCustomSelectItemView(context, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        if (needTopMargin) {
            params.topMargin = 30;
            needTopMargin = false;
        }
        selectItemView.setLayoutParams(params);
        if (hideDivider) {
            selectItemView.showDivider(false);
        } else {
            selectItemView.showDivider(true);
        }

        selectItemView.setTitle(model.name);
        selectItemView.setRequired(model.required == 1);
        // Dates are formatted from the stored value, and types 10 and 11 show the selected option
        // names. The model's optionList must be non-null for those two types. Other select types
        // get no content.
        if (model.type == 7) {
            selectItemView.setContent(DateUtils.formatDateIso(model.value));
        } else if (model.type == 10 || model.type == 11) {
            if (model.optionList.selectedItemList != null && !model.optionList.selectedItemList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                int size = model.optionList.selectedItemList.size();
                for (int i = 0; i < size; i++) {
                    // Names are joined with 、, so selected names A and B give "A、B" once the
                    // trailing separator is removed.
                    sb.append(model.optionList.selectedItemList.get(i).getName()).append("、");
                }
                if (size > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                selectItemView.setContent(sb.toString());
            }
        }


        container.addView(selectItemView);
        return selectItemView;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }


    /**
     * 将 JsonString 解析为 CrmCustomFieldModel 和相应的属性值
     *
     * @param fieldsJson 表单字段字符串
     * @param valueJson  表单值字符串
     */
    public static ArrayList<CrmCustomFieldModel> parseCustomFields(String fieldsJson, String valueJson) {
        // Returns an empty list for empty fieldsJson. A JSONException stops parsing and returns
        // the models built so far, possibly without their saved values applied.
        ArrayList<CrmCustomFieldModel> modelList = new ArrayList<>();
        // 1.解析排序字段
        if (!TextUtils.isEmpty(fieldsJson)) {
            try {
                JSONArray fieldsArray = new JSONArray(fieldsJson);
                int fieldsLen = fieldsArray.length();
                for (int i = 0; i < fieldsLen; i++) {
                    JSONObject fieldObj = fieldsArray.getJSONObject(i);
                    CrmCustomFieldModel fieldModel = new CrmCustomFieldModel();
                    fieldModel.id = fieldObj.optInt("id", 0);
                    fieldModel.type = fieldObj.optInt("type");
                    fieldModel.name = fieldObj.optString("name", "");
                    fieldModel.value = fieldObj.optString("content", "");
                    // orderIndex falls back to the field's position in the array, so the third
                    // definition without one gets 2.
                    fieldModel.orderIndex = fieldObj.optInt("orderIndex", i);
                    fieldModel.required = fieldObj.optInt("required", 0);
                    // 解析字段option列表
                    JSONObject optionListObj = fieldObj.optJSONObject("optionList");
                    if (optionListObj != null) {
                        JSONArray optionItemsArray = optionListObj.optJSONArray("optionItemList");
                        if (optionItemsArray != null) {
                            ArrayList<DictItem> optitionItemsArrayList = new ArrayList<>();
                            int optionsLen = optionItemsArray.length();
                            for (int j = 0; j < optionsLen; j++) {
                                JSONObject optitionItemObj = optionItemsArray.getJSONObject(j);
                                DictItem optitionItem = new DictItem();
                                optitionItem.setId(optitionItemObj.optInt("id"));
                                optitionItem.setName(optitionItemObj.optString("name", ""));
                                optitionItem.setOrderIndex(optitionItemObj.optInt("orderIndex"));
                                optitionItemsArrayList.add(optitionItem);
                            }
                            // Writes into the model's existing optionList object; only its item
                            // list is replaced.
                            fieldModel.optionList.optionItemList = optitionItemsArrayList;
                        }
                    }
                    modelList.add(fieldModel);
                }
                // 2.解析表单值
                if (!TextUtils.isEmpty(valueJson)) {
                    JSONObject valuesObj = new JSONObject(valueJson);
                    JSONArray valuesArray = valuesObj.optJSONArray("customValueItemList");
                    if (valuesArray != null) {
                        int valuesLen = valuesArray.length();

                        for (int j = 0; j < valuesLen; j++) {
                            JSONObject valueObj = valuesArray.optJSONObject(j);
                            int valueId = valueObj.optInt("id");
                            String value = valueObj.optString("value");
                            // Empty values are skipped, so the field keeps the content text taken
                            // from its definition.
                            if (!TextUtils.isEmpty(value)) {
                                for (CrmCustomFieldModel modelItem : modelList) {
                                    if (modelItem.id == valueId) {
                                        // 类型 1是文本，4是数字，7是日期         单独存储
                                        if (modelItem.type == 1 || modelItem.type == 4 || modelItem.type == 7) {
                                            modelItem.value = value;
                                        } else {
                                            // 其余类型的值是以逗号分隔的选项 id
                                            String[] selectedIds = value.split(",");

                                            List<Integer> ids = new ArrayList<>();
                                            for (String idStr : selectedIds) {
                                                // Only all-digit pieces are kept, so "3,x,5" yields
                                                // ids 3 and 5, and a piece with a space or a sign is
                                                // dropped.
                                                if (idStr.matches("[0-9]+")) {
                                                    ids.add(StringUtils.toInt(idStr));
                                                }
                                            }
                                            ArrayList<DictItem> itemList = new ArrayList<>();
                                            ArrayList<DictItem> allItems = modelItem.optionList.optionItemList;
                                            // Selected items follow the order of ids in the value,
                                            // not the option order. Ids with no matching option
                                            // are dropped, and a repeated id adds its option
                                            // twice.
                                            for (int in : ids) {
                                                for (DictItem dictItem : allItems) {
                                                    if (in == dictItem.getId()) {
                                                        itemList.add(dictItem);
                                                        break;
                                                    }
                                                }
                                            }
                                            modelItem.optionList.selectedItemList = itemList;
                                        }
                                        // Stops at the first model with this id, so only that
                                        // field receives the value if ids repeat.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return modelList;
    }

    /**
     * Returns a new list every time. Any parse failure is logged and leaves it empty.
     */
    public static ArrayList<FieldRule> parseFieldRules(String fieldRuleJson) {
        ArrayList<FieldRule> rules = new ArrayList<>();
        if (!TextUtils.isEmpty(fieldRuleJson)) {
            try {
                List<FieldRule> ruleList = JsonUtils.fromJson(fieldRuleJson, new TypeToken<List<FieldRule>>() {
                }.getType());
                if (CollectionUtils.isNotEmpty(ruleList)) {
                    rules.addAll(ruleList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rules;
    }

    /**
     * Builds one sort option per date field (type 7), in input order, with orderType formed as
     * id_7, so field 12 gives "12_7". Descending is preselected.
     */
    public static List<Sort> buildSortOptions(List<CrmCustomFieldModel> customFieldModels) {
        List<Sort> sorts = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(customFieldModels)) {
            for (CrmCustomFieldModel model : customFieldModels) {
                if (model.type == 7) {
                    Sort sort = new Sort();
                    sort.title = model.name;
                    sort.content = model.name + "排序";
                    sort.orderType = model.id + "_" + 7;
                    sort.isDescFirstSelected = true;
                    sort.visibility = 0;
                    sorts.add(sort);
                }
            }
        }
        return sorts;
    }

}
