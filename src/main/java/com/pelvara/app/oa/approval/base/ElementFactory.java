/*
 * Maps an options model to the form control for its type string, or to null when the type is null,
 * unknown, or the control should not appear. Editable forms get a control for every supported
 * type. In read-only mode most types are first checked by isValueAcceptable, which drops fields
 * whose value is empty or equal to a type-specific placeholder, so only filled fields are shown.
 * Some types also honour propertiesReasonHidden, which forces a non-editable control regardless of
 * value.
 */
package com.pelvara.app.oa.approval.base;

import android.content.Context;

import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.element.AmountElement;
import com.pelvara.app.oa.approval.element.CascadeElement;
import com.pelvara.app.oa.approval.element.ContactElement;
import com.pelvara.app.oa.approval.element.DateElement;
import com.pelvara.app.oa.approval.element.FunctionElementView;
import com.pelvara.app.oa.approval.element.ImageElementView;
import com.pelvara.app.oa.approval.element.ReadonlyTextElement;
import com.pelvara.app.oa.approval.element.ReimburseFormElement;
import com.pelvara.app.oa.approval.element.SelectElement;
import com.pelvara.app.oa.approval.element.SelectElement2;
import com.pelvara.app.oa.approval.element.SubformElement;
import com.pelvara.app.oa.approval.element.TextInputElement;
import com.pelvara.app.oa.approval.element.TimeGroupElement;
import com.pelvara.app.oa.approval.element.AttachmentElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

import java.util.List;
import java.util.Map;

/**
 * 根据接口数据创建不同的控件
 */
public class ElementFactory {

    /**
     * Returns a raw ApprovalFormItem or null; callers must handle null, which also comes back for
     * read-only fields rejected below.
     */
    public static ApprovalFormItem createElement(Context context, ApprovalOptionsModel model, boolean editable) {
        ApprovalFormItem item = null;
        if (model == null || model.getType() == null){
            return null;
        }
        switch (model.getType()) {
            case "text":
            case "string":
            case "textarea":
            case "number":
            case "url":
                // When propertiesReasonHidden holds on a read-only form, a non-editable control is
                // made without checking the value.
                if (!editable && model.propertiesReasonHidden()) {
                    item = new TextInputElement(context, model, false);
                } else if (isValueAcceptable(model, editable, "null", "[]", "")) {
                    item = new TextInputElement(context, model, editable);
                }
                break;
            case "textView":
                // textView, reimbursechildform and expression controls are created without any
                // value check.
                item = new ReadonlyTextElement(context, model);
                break;
            case "amount":
                if (isValueAcceptable(model, editable, "", "null", "[]")) {
                    item = new AmountElement(context, model, editable);
                }
                break;
            case "date":
            case "time":
            case "datetime":
                if (isValueAcceptable(model, editable, "")) {
                    item = new DateElement(context, model, editable);
                }
                break;
            case "select":
            case "list":
            case "radio":
                // For these choice types the string "-1" is rejected on read-only forms, just like
                // an empty string.
                if (isValueAcceptable(model, editable, "", "-1")) {
                    item = new SelectElement2(context, model, editable);
                }
                break;
            case "checkbox":
                if (isValueAcceptable(model, editable, "", "[]")) {
                    item = new SelectElement(context, model, editable);
                }
                break;
            case "contactSelect":
            case "org":
            case "scopeList":
            case "departmentSelect":
                if (isValueAcceptable(model, editable, "")) {
                    item = new ContactElement(context, model, editable);
                }
                break;
            case "attachment":
                if (!editable && model.propertiesReasonHidden()) {
                    item = new AttachmentElement(context, model, false);
                } else if (isValueAcceptable(model, editable)) {
                    if (!editable && (model.getValue() instanceof List &&
                            !(((List) model.getValue()).isEmpty()))
                        ) {
                        item = new AttachmentElement(context, model, false);
                    } else if (editable) {
                        item = new AttachmentElement(context, model, true);
                    }
                }
                break;
            case "img":
                if (!editable && model.propertiesReasonHidden()) {
                    item = new ImageElementView(context, model, false);
                } else if (isValueAcceptable(model, editable, "", "[]")) {
                    if (!editable && model.getValue() instanceof List &&
                            !(((List) model.getValue()).isEmpty())
                            ) {
                        item = new ImageElementView(context, model, false);
                    } else if (editable) {
                        item = new ImageElementView(context, model, true);
                    }
                }
                break;
            case "reimbursechildform":
                item = new ReimburseFormElement(context, model, editable);
                break;
            case "subform":
                // A read-only subform is shown only when its model has more than one child.
                if (editable || model.getChildren().size() > 1) {
                    item = new SubformElement(context, model, editable);
                }
                break;
            case "period":
                if (isValueAcceptable(model, editable, "", "[]")) {
                    item = new TimeGroupElement(context, model, editable);
                }
                break;
            case "expression":
                item = new FunctionElementView(context, model, editable);
                break;
            case "cascade":
            case "administrativeCascade":
                if (isValueAcceptable(model, editable, "")) {
                    item = new CascadeElement(context, model, editable);
                }
                break;
        }

        return item;
    }

    /**
     * 指定某些值是不可接受，不予创建对应的element
     */
    private static boolean isValueAcceptable(ApprovalOptionsModel model, boolean editable, Object... unAcceptValues) {
        // Editable fields are always accepted. For read-only fields the value must be non-null,
        // not an empty List, not equal to any given placeholder, and not a Map whose items key
        // maps to null. For example, a read-only date with value "" returns false.
        boolean ret = true;
        if (editable) {
            return ret;
        }
        if (model == null || model.getValue() == null) {
            return !ret;
        }
        if ((model.getValue() instanceof List) && ((List) model.getValue()).isEmpty()) {
            return !ret;
        }
        if (unAcceptValues != null) {
            for (Object o : unAcceptValues) {
                if (model.getValue().equals(o)) {
                    return !ret;
                }
            }
        }

        if ((model.getValue() instanceof Map<?, ?>) &&
                (((Map<?, ?>) model.getValue()).containsKey("items")) &&
                ((Map<?, ?>) model.getValue()).get("items") == null) {
            return !ret;
        }

        return ret;
    }

    /**
     * 是否是数字或子表单控件
     */
    public static boolean isNumberOrSubform(ApprovalFormItem ele) {
        // Decided by the item's label, not by the model's type.
        String type = ele.getLabel();
        return "number".equals(type) || "subform".equals(type);
    }
}
