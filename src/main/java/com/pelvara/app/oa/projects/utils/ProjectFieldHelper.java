/*
 * Moves project field values between the server model, ProjectFieldValue, and the per-field view
 * models, ProjectTypeModel, that drive a dynamically built form. Loading goes through
 * bindValuesToModels, which turns stored id lists into named selections using the dict and option
 * lists or the contact directory. Saving goes through collectFieldValues, which checks required
 * fields and writes fixed and custom values back. Selected items live in each model's selectData
 * list and free values in selectValue, and the join and display helpers turn those into
 * comma-separated ids or readable text. The type codes TEXT, NUMBER, DATE, SINGLE, MUTIL and
 * MEMBER decide which of these paths a field takes.
 */
package com.pelvara.app.oa.projects.utils;

import android.text.TextUtils;

import com.pelvara.app.oa.projects.ProjectTypeActivity;
import com.pelvara.app.oa.projects.model.DictModel;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFieldValue;
import com.pelvara.app.oa.projects.model.ProjectTypeModel;
import com.pelvara.app.oa.projects.view.ProjectItemView;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectFieldHelper {

    /**
     * 绑定服务端字段数据到动态生成字段里
     */
    public static void bindValuesToModels(ProjectFieldValue value,
                                          List<ProjectTypeModel> restrictFields,
                                          List<ProjectTypeModel> customeFields) {
        // A null server value leaves every model's current selection untouched.
        if (value == null)
            return;
        // 固定字段数据填充到对应ViewModel.selectData
        if (restrictFields != null && restrictFields.size() > 0) {
            // Fixed fields keep their ids on the server model itself, read by keyName, and are
            // resolved against the model's dict and option lists.
            for (ProjectTypeModel typeModel : restrictFields) {
                ProjectFieldHelper.setSelectedDictFromIds(
                        String.valueOf(value.getValueByFiledType(typeModel.keyName)), typeModel);
            }
        }
        // 自定义的数据填充
        if (customeFields != null && customeFields.size() > 0) {
            // Custom fields are matched by id against the fieldItemList entries.
            for (ProjectTypeModel typeModel : customeFields) {
                ProjectFieldHelper.applyItemValues(value.fieldItemList, typeModel);
            }
        }
    }

    /**
     * 序列化字段修改值到服务端数据模型
     */
    public static boolean collectFieldValues(ProjectFieldValue value,
                                             List<String> filedKeys,
                                             Map<String, ProjectItemView> viewHashMap,
                                             ProjectTypeActivity activity) {
        // The item list is rebuilt from scratch on each call, so custom entries from an earlier
        // save do not carry over.
        if (value.fieldItemList == null) {
            value.fieldItemList = new ArrayList<>();
        } else {
            value.fieldItemList.clear();
        }
        // Keys are walked in form order, and the first required field that fails stops the walk:
        // the view is scrolled into sight and animated, false is returned, and the values
        // collected so far stay on the model.
        for (String keyName : filedKeys) {
            ProjectItemView view = viewHashMap.get(keyName);
            ProjectTypeModel typeModel = view.getTypeModel();
            // A view without a type model is skipped entirely, including the required check.
            if (typeModel == null) continue;
            if (!validateNecessary(view, typeModel)) {
                activity.scrollView(view);
                view.startAnimator();
                return false;
            }
            // Level 2 fields keep only the first selected id on the fixed-field slot, and an empty
            // selection sets the slot to 0 (unset). Level 0 fields become custom item entries, and
            // other levels are skipped.
            if (typeModel.level == 2) {
                if (typeModel.selectData.size() > 0) {
                    value.setValueByFiledType(typeModel.keyName, typeModel.selectData.get(0).id);
                } else {
                    value.setValueByFiledType(typeModel.keyName, 0L);
                }
            } else if (typeModel.level == 0) {
                ProjectFieldValue.ItemValue itemValue = new ProjectFieldValue.ItemValue();
                itemValue.id = typeModel.id;
                itemValue.type = typeModel.type;
                // TEXT and NUMBER read the live text from the view, DATE reads the stored
                // selectValue, and choice or member types send their selected ids joined by
                // commas.
                if (typeModel.type == ProjectTypeModel.DictType.TEXT.type ||
                        typeModel.type == ProjectTypeModel.DictType.NUMBER.type) {
                    itemValue.value = view.getEditContent();
                } else if (typeModel.type == ProjectTypeModel.DictType.DATE.type) {
                    itemValue.value = typeModel.selectValue;
                } else if (typeModel.type == ProjectTypeModel.DictType.SINGLE.type ||
                        typeModel.type == ProjectTypeModel.DictType.MUTIL.type ||
                        typeModel.type == ProjectTypeModel.DictType.MEMBER.type) {
                    itemValue.value = joinSelectedIds(typeModel);// 拼接IDs
                }
                // The entry is added even for a type that none of the branches above handles.
                value.fieldItemList.add(itemValue);
            }
        }
        return true;
    }

    /**
     * field必填项非空验证
     */
    public static boolean validateNecessary(ProjectItemView view, ProjectTypeModel model) {
        // Optional fields always pass. Required fields fail only when their type-specific value is
        // empty, and then a toast shows the field name.
        if (view.isNecessary()) {
            if (model.type == ProjectTypeModel.DictType.TEXT.type || model.type == ProjectTypeModel.DictType.NUMBER.type) {
                if (TextUtils.isEmpty(view.getEditContent())) {
                    AppHelper.showToast(model.name + "为必填项,不能为空!");
                    return false;
                }
            } else if (model.type == ProjectTypeModel.DictType.DATE.type) {
                if (TextUtils.isEmpty(model.selectValue)) {
                    AppHelper.showToast(model.name + "为必填项,不能为空!");
                    return false;
                }
            } else if (model.type == ProjectTypeModel.DictType.SINGLE.type ||
                    model.type == ProjectTypeModel.DictType.MUTIL.type ||
                    model.type == ProjectTypeModel.DictType.MEMBER.type) {
                // An empty selectData gives an empty joined string, which counts as missing.
                if (TextUtils.isEmpty(joinSelectedIds(model))) {
                    AppHelper.showToast(model.name + "为必填项,不能为空!");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 字典对象集合转换为view绑定数据源
     */
    public static void convertToMultiSelect(List<DictModel> options, List<MutiSelectModel> multiSelectList) {
        if (options == null || multiSelectList == null)
            return;
        // The target list is emptied first, so it ends up mirroring options one to one, with each
        // id turned into a string.
        multiSelectList.clear();
        for (DictModel option : options) {
            MutiSelectModel selectModel = new MutiSelectModel();
            selectModel.setId(String.valueOf(option.id));
            selectModel.setTitle(option.name);
            multiSelectList.add(selectModel);
        }
    }

    /**
     * 获取字段DB里面的名称塞入字典对象
     */
    public static void setSelectedDictFromIds(String ids, ProjectTypeModel typeModel) {
        // An empty id string clears the selection rather than leaving the old one in place.
        if (TextUtils.isEmpty(ids)) {
            typeModel.selectData.clear();
        } else {
            // Ids whose name is found in neither list are dropped: for "3,7" where only 3 is
            // known, selectData ends up holding just 3.
            String[] splits = ids.split(",");
            List<DictModel> dictList = new ArrayList<>();
            for (String id : splits) {
                DictModel dict = new DictModel();
                dict.id = StringUtils.toLong(id);
                fillDictName(dict, typeModel);
                if (!TextUtils.isEmpty(dict.name)) {
                    dictList.add(dict);
                }
            }
            setSelectedData(dictList, typeModel);
        }
    }

    /**
     * 获取contact name
     */
    public static String getContactName(String id) {
        // An unknown contact gives an empty name rather than null.
        Contact contact = ContactManager.getInstance().getContact(StringUtils.toLong(id));
        String name = "";
        if (contact != null) {
            name = contact.getFullName();
        }
        return name;
    }

    /**
     * 获取ViewModel选中集合ID集合
     */
    public static void collectSelectedIds(ProjectTypeModel typeModel, List<Long> ids) {
        // The caller's list is cleared first, so a null model or an empty selection leaves it
        // empty.
        ids.clear();
        if (typeModel != null && typeModel.selectData.size() > 0) {
            for (DictModel dictModel : typeModel.selectData) {
                ids.add(dictModel.id);
            }
        }
    }

    /**
     * 设置Member类型成员的选中
     */
    public static void setSelectedMembersFromIds(String ids, ProjectTypeModel typeModel) {
        if (TextUtils.isEmpty(ids)) {
            typeModel.selectData.clear();
        } else {
            String[] splits = ids.split(",");
            List<DictModel> dictModels = new ArrayList<>();
            // Unlike setSelectedDictFromIds, every id is kept here even when no contact name is
            // found, so members may show with empty names.
            for (String nameId : splits) {
                DictModel dict = new DictModel();
                dict.id = StringUtils.toLong(nameId);
                dict.name = getContactName(nameId);
                dictModels.add(dict);
            }
            setSelectedData(dictModels, typeModel);
        }
    }

    /**
     * 填充字典名称
     */
    private static void fillDictName(DictModel nameDictModel, ProjectTypeModel typeModel) {
        // The dict list is searched first and the option list only when nothing matched; within a
        // list, the first entry with the same id wins.
        boolean find = false;
        if (typeModel.dictList != null) {
            for (DictModel dictModel : typeModel.dictList) {
                if (dictModel.id == nameDictModel.id) {
                    nameDictModel.name = dictModel.name;
                    find = true;
                    break;
                }
            }
        }
        if (!find && typeModel.optionList != null) {
            for (DictModel dictModel : typeModel.optionList) {
                if (dictModel.id == nameDictModel.id) {
                    nameDictModel.name = dictModel.name;
                    break;
                }
            }
        }
    }

    /**
     * Every item whose id matches is applied in list order, so a later duplicate overrides an
     * earlier one. Text, number and date copy the raw string, while choice and member types
     * resolve ids to named selections.
     */
    public static void applyItemValues(List<ProjectFieldValue.ItemValue> valueList, ProjectTypeModel typeModels) {
        if (typeModels == null)
            return;
        if (valueList != null && valueList.size() > 0) {
            for (ProjectFieldValue.ItemValue itemValue : valueList) {
                if (itemValue.id == typeModels.id) {
                    if (itemValue.type == ProjectTypeModel.DictType.TEXT.type)
                        typeModels.selectValue = itemValue.value;
                    else if (itemValue.type == ProjectTypeModel.DictType.NUMBER.type)
                        typeModels.selectValue = itemValue.value;
                    else if (itemValue.type == ProjectTypeModel.DictType.DATE.type)
                        typeModels.selectValue = itemValue.value;
                    else if (itemValue.type == ProjectTypeModel.DictType.SINGLE.type)
                        setSelectedDictFromIds(itemValue.value, typeModels);
                    else if (itemValue.type == ProjectTypeModel.DictType.MUTIL.type)
                        setSelectedDictFromIds(itemValue.value, typeModels);
                    else if (itemValue.type == ProjectTypeModel.DictType.MEMBER.type)
                        setSelectedMembersFromIds(itemValue.value, typeModels);
                }
            }
        }
    }

    public static void setSelectedData(List<DictModel> dicts, ProjectTypeModel typeModel) {
        if (dicts == null || typeModel == null)
            return;
        // The contents are replaced in place, so anything holding the same selectData list sees
        // the change.
        typeModel.selectData.clear();
        typeModel.selectData.addAll(dicts);
    }

    public static String joinSelectedIds(ProjectTypeModel typeModel) {
        StringBuilder idsBuilder = new StringBuilder();
        // Ids 3 and 7 give "3,7", and no selection gives an empty string.
        for (int i = 0; i < typeModel.selectData.size(); i++) {
            idsBuilder.append(typeModel.selectData.get(i).id);
            if (i != typeModel.selectData.size() - 1)
                idsBuilder.append(",");
        }
        return idsBuilder.toString();
    }

    public static String joinSelectedNames(ProjectTypeModel typeModel) {
        StringBuilder idsBuilder = new StringBuilder();
        for (int i = 0; i < typeModel.selectData.size(); i++) {
            // Names are joined with the ideographic comma for display, so the names A and B give
            // "A、B".
            idsBuilder.append(typeModel.selectData.get(i).name);
            if (i != typeModel.selectData.size() - 1)
                idsBuilder.append("、");
        }
        return idsBuilder.toString();
    }

    /**
     * Dates are stored as millisecond strings, and a value that parses to 0 shows as empty. Choice
     * and member types show their selected names, text and number show their raw value, and any
     * other type shows an empty string.
     */
    public static String getDisplayValue(ProjectTypeModel typeModel) {
        String display = "";
        if (typeModel.type == ProjectTypeModel.DictType.DATE.type) {
            long longValue = StringUtils.toLong(typeModel.selectValue);
            if (longValue != 0) {
                display = DateUtils.formatDateIfNonZero(longValue);
            }
        } else if (typeModel.type == ProjectTypeModel.DictType.SINGLE.type ||
                typeModel.type == ProjectTypeModel.DictType.MUTIL.type ||
                typeModel.type == ProjectTypeModel.DictType.MEMBER.type) {
            display = joinSelectedNames(typeModel);
        } else if (typeModel.type == ProjectTypeModel.DictType.TEXT.type ||
                typeModel.type == ProjectTypeModel.DictType.NUMBER.type) {
            display = typeModel.selectValue;
        }
        return display;
    }

    /**
     * A null list gives an empty string; otherwise the ids are comma-joined in list order, as in
     * joinSelectedIds.
     */
    public static String joinIds(List<MutiSelectModel> modelList) {
        StringBuilder idsBuilder = new StringBuilder();
        if (modelList != null) {
            for (int i = 0; i < modelList.size(); i++) {
                idsBuilder.append(modelList.get(i).getId());
                if (i != modelList.size() - 1)
                    idsBuilder.append(",");
            }
        }
        return idsBuilder.toString();
    }
}
