/*
 * Shows a formula field's computed result and keeps it current from number events on the EventBus.
 * The constructor builds a FormulaCalculator from the model's formula and unit and counts its
 * operands. onInit registers for MathEvent, and refresh unregisters and clears the calculator
 * cache, so events only arrive between those two calls. A create event addressed to this id
 * collects the referenced number or subform items into elementsById and computes the result, and
 * later update events for any collected key recompute it. The result lives in a
 * FunctionResultModel in value, and buildExpression turns the formula tokens plus the collected
 * items' names and values into <em>-marked text for the detail screen.
 */
package com.pelvara.app.oa.approval.element;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalFunctionDetailActivity;
import com.pelvara.app.oa.approval.base.BaseApprovalElement;
import com.pelvara.app.oa.approval.base.ElementFactory;
import com.pelvara.app.oa.approval.base.FormulaCalculator;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ResultCallback;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FunctionResultModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AppHelper;
import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明：公式元素
 * opt.value = FunctionResultModel
 */
public class FunctionElementView extends BaseApprovalElement {

    /**
     * BigDecimal.equals also compares scale, so a zero with ten decimal places, as 0.0000000000,
     * is not equal to BigDecimal.ZERO; bindResult checks both to print a plain 0.
     */
    private static final BigDecimal ZERO_VALUE = new BigDecimal("0.0000000000");


    /**
     * Collected items keyed by getKey, kept in insertion order; an item whose key is already
     * present replaces the earlier one. It is filled only by create events and read by calculate,
     * the update-key check and buildPositionText.
     */
    private Map<String, ApprovalFormItem> elementsById = new LinkedHashMap<>();
    private FormulaCalculator calculator;
    /**
     * Operand count of the formula; a create event whose numList is shorter than this is ignored.
     */
    private int requiredCount;

    @Override
    protected View createContentView(Context context, LayoutInflater inflater) {
        return createFormulaTextView(context, inflater);
    }

    @Override
    protected void bindValue(View contentView, Object value) {
        bindResult((TextView) contentView, (FunctionResultModel) value);
    }

    @Override
    protected void bindHint(View contentView, String hint) {
        bindFormulaHint((TextView) contentView, hint);
    }

    @Override
    public Object getValue() {
        // Returns the same object as value after refreshing its expression text, so reading the
        // value also rewrites exp; it is null when no result was ever set.
        return flashHint();
    }


    public FunctionElementView(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        calculator = new FormulaCalculator(model.propertiesFuncFormula(), model.propertiesUnit());
        requiredCount = calculator.countOperands();
    }

    @Override
    public void onInit() {
        super.onInit();
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        super.refresh();
        EventBus.getDefault().unregister(this);
        calculator.clearCache();
    }

    @Override
    protected ResultCallback<FunctionResultModel> createListener() {
        // Tapping an editable formula opens the detail screen with an expression rebuilt from the
        // items collected so far.
        return new ResultCallback<FunctionResultModel>() {
            @Override
            public void onResult(FunctionResultModel result) {
                if (null != elementsById) {
                    ApprovalFunctionDetailActivity.navApprovalFunctionDetailActivity(context, displayName, buildExpression());
                }
            }
        };
    }

    @Override
    protected void onModelBound(ApprovalOptionsModel approvalOptionsModel) {
        // The bound value may be a raw Map or a FunctionResultModel; any other type leaves value
        // unset.
        if (approvalOptionsModel != null && approvalOptionsModel.getValue() != null) {
            if (approvalOptionsModel.getValue() instanceof Map) {
                setValue(new FunctionResultModel((Map) approvalOptionsModel.getValue()));
            } else if (approvalOptionsModel.getValue() instanceof FunctionResultModel) {
                setValue((FunctionResultModel) approvalOptionsModel.getValue());
            }
        }
    }

    public FunctionResultModel flashHint() {
        // exp is regenerated on every call, so it reflects the items and values collected at that
        // moment.
        if (null != value) {
            ((FunctionResultModel) value).setExp(buildExpression());
        }
        return (FunctionResultModel) value;
    }

    @Override
    protected void initView() {
        super.initView();
        // 是否显示求和图标
        TextView tv_sum = (TextView) rootView.findViewById(R.id.sum_icon);
        if (null != tv_sum) {
            // The sum icon follows the model's propertiesInformula flag, while the function icon
            // is always shown when the layout has it.
            tv_sum.setVisibility(null != model && model.propertiesInformula() ? View.VISIBLE : View.GONE);
        }
        // 是否显示公式标志
        ImageView iv_function = (ImageView) rootView.findViewById(R.id.element_function_icon);
        if (null != iv_function) {
            iv_function.setVisibility(View.VISIBLE);
        }
        // 不能编辑时
        if (!editable) {
            // Read-only elements open the detail screen from the expression already stored in
            // value rather than rebuilding it from elementsById; nothing opens when value or its
            // exp is null.
            rootView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (value != null && ((FunctionResultModel) value).getExp() != null) {
                        ApprovalFunctionDetailActivity.navApprovalFunctionDetailActivity(context, displayName, ((FunctionResultModel) value).getExp());
                    }
                }
            });
        }
    }

    /**
     * 创建公式文本
     *
     * @param context 上下文
     * @return 返回公式文本框
     */
    protected TextView createFormulaTextView(Context context, LayoutInflater inflater) {
        return createTextView(context);
    }

    /**
     * 绑定公式提示语
     *
     * @param textView 公式文本框
     * @param hint     提示语
     */
    protected void bindFormulaHint(TextView textView, String hint) {
        // The hint passed in is ignored; a fixed prompt to tap and view the formula is always
        // shown.
        textView.setHint("点击查看公式");
    }

    /**
     * 绑定公式计算结果
     *
     * @param textView 公式文本框
     * @param result   公式结果
     */
    protected void bindResult(TextView textView, FunctionResultModel result) {
        if (result != null && result.getResult() != null) {
            // Any other value is rounded half-up to ten decimals, its trailing zeros are dropped
            // and it is printed without an exponent, so 12.50 becomes "12.5" followed by the unit.
            if (result.getResult().equals(BigDecimal.ZERO) || result.getResult().equals(ZERO_VALUE)) {
                textView.setText(String.format("0 %s", unit));
            } else {
                textView.setText(String.format("%s %s", result.getResult().setScale(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(), unit));
            }
        } else {
            ((TextView) contentView).setText(null);
        }
    }

    /**
     * 是否为必填项
     *
     * @return true 必填 false 不必填
     */
    @Override
    public boolean isRequired() {
        // Reports required while no result exists, whatever the model's own required setting says.
        return null == value || ((FunctionResultModel) value).getResult() == null;
    }

    /**
     * 是否显示右边箭头
     *
     * @return true 显示 false 隐藏
     */
    @Override
    protected boolean hasArrow() {
        return true;
    }

    /**
     * 是否校验通过
     *
     * @return true 可用 false 不可用
     */
    @Override
    protected boolean isValid() {
        // A missing result counts as a calculation failure and shows a toast before the form
        // refuses.
        boolean valid = value != null && ((FunctionResultModel) value).getResult() != null;
        if (!valid) {
            AppHelper.showToast("公式计算错误~");
        }
        return valid;
    }

    /**
     * 处理数学事件信息
     *
     * @param event 数学事件
     */
    public void onEvent(MathEvent event) {
        if (null != event) {
            // 创建
            if (event.isCreate()) {
                // 与自身绑定，且存在计算项
                if (event.isSelfMsg(id) && event.numList != null && event.numList.size() >= requiredCount) {
                    collectElements(event.numList);
                    // When tryCalculate fails, a "formula error" dialog is shown whose confirm
                    // button finishes the hosting activity, but the result is still computed and
                    // bound below.
                    if (!calculator.tryCalculate(elementsById.values())) {
                        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                                .content("公式错误")
                                .positiveText("确定")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (context instanceof Activity) {
                                            ((Activity) context).finish();
                                        }
                                    }
                                })
                                .build();
                        materialDialog.show();
                    }
                    // 第一次设置值
                    if (null == value) {
                        setValue(new FunctionResultModel(calculator.calculate(elementsById.values())));
                    } else {
                        ((FunctionResultModel) value).setResult(calculator.calculate(elementsById.values()));
                        bindResult((TextView) contentView, (FunctionResultModel) value);
                    }
                }
            }
            // 更新
            else {
                // key非空&&容器存在这个key
                if (null != event.getKey() && !TextUtils.isEmpty(event.getKey()) && elementsById.keySet().contains(event.getKey())) {
                    if (null == value) {
                        setValue(new FunctionResultModel(calculator.calculate(elementsById.values())));
                    } else {
                        ((FunctionResultModel) value).setResult(calculator.calculate(elementsById.values()));
                        bindResult((TextView) contentView, (FunctionResultModel) value);
                    }
                }
            }
        }
    }

    /**
     * 收集这个公式可以使用的项的信息
     *
     * @param list 所有这个公式可以使用到的项的集合
     */
    private void collectElements(List<ApprovalFormItem> list) {
        for (ApprovalFormItem element : list) {
            // An item is kept only when it is a number or subform element and the formula refers
            // to it.
            if (ElementFactory.isNumberOrSubform(element)) {
                // 该元素被计算公式引用了
                if (calculator.referencesElement(element)) {
                    elementsById.put(element.getKey(), element);
                }
            }
        }
    }

    /**
     * 处理公式提示语
     *
     * @return 返回公式提示语
     */
    private String buildExpression() {
        StringBuilder expBuilder = new StringBuilder();
        if (null != model) {
            for (String str : model.propertiesExp()) {
                // contains is a substring test, so single characters such as "+" or "(" are
                // wrapped in <em> with spaces around them; every other token is taken as a
                // position id and replaced by its item text.
                if ("+-*/%^()".contains(str)) {
                    expBuilder.append(" ").append("<em>").append(str).append("</em>").append(" ");
                } else {
                    expBuilder.append(buildPositionText(str));
                }
            }
        }
        return expBuilder.toString();
    }

    /**
     * 处理公式提示语占位符
     *
     * @param str 占位符ID
     * @return 返回占位符对应元素信息转义后的文本
     */
    private String buildPositionText(String str) {
        String innerText, displayName, value;
        StringBuilder positionBuilder = new StringBuilder();
        // Scans the collected items for the first whose propertiesPosition equals the token; if
        // none matches, the token contributes an empty string.
        Collection<ApprovalFormItem> formItemList = elementsById.values();
        Iterator<ApprovalFormItem> iterator = formItemList.iterator();
        while (iterator.hasNext()) {
            ApprovalFormItem item = iterator.next();
            // 参与计算的表单元素
            if (null != item.getOptions() && str.equals(item.getOptions().propertiesPosition())) {
                // 获取表单元素的展示名
                if (null != item.getOptions().propertiesDisplayName() && !TextUtils.isEmpty(item.getOptions().propertiesDisplayName())) {
                    displayName = item.getOptions().propertiesDisplayName();
                } else {
                    displayName = item.getOptions().getName();
                }
                value = FormulaCalculator.elementValue(item);
                // 表单项的值为空
                if (null == value) {
                    positionBuilder.append(displayName);
                } else {
                    // 确定表单项的值
                    if (TextUtils.isEmpty(value)) {
                        value = "0";
                    }
                    innerText = "<em>" + value + "</em>";
                    positionBuilder.append(displayName).append(" ").append(innerText);
                }
                break;
            }
        }
        return positionBuilder.toString();
    }


}
