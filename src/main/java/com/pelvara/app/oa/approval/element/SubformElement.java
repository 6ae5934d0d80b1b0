/*
 * Shows a repeatable sub-form inside an approval form: the model's first child is the template,
 * and each later child is one filled-in row, drawn as a numbered view in a vertical container. The
 * add button resets the template's field values and opens ChildFormPreviewActivity. The base class
 * calls bindChild, onChildRemoved and onChildUpdated, and each of these recomputes the formula
 * total shown under the rows. Adding or removing a row posts a height-changed event, and rebuild
 * posts a calculation event, both on the greenrobot EventBus. validate flashes a hint bar when a
 * required sub-form has no rows.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ChildFormPreviewActivity;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.base.ChildFormItemViewFactory;
import com.pelvara.app.oa.approval.base.ChildNumberAggregator;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.event.MathEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.ChineseNumberUtil;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 子表单元素
 */

public final class SubformElement extends BaseElement implements View.OnClickListener {

    /**
     * BigDecimal.equals also compares scale, so zero with scale 1 is not equal to BigDecimal.ZERO;
     * updateSum checks both so that either one prints as a plain "0".
     */
    private static final BigDecimal EMPTY_SUM = new BigDecimal("0.0");

    private LinearLayout container;
    private View addButton;
    // 信息填充
    private TextView titleView;
    private TextView asteriskView;
    private TextView sumView;
    private View hintLayout;//失败提示条
    /**
     * Last total computed by updateSum; it stays null until updateSum first runs, and getSum maps
     * that case to zero.
     */
    private BigDecimal sum;
    private ChildNumberAggregator formulaEvaluator;

    public SubformElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        // The evaluator is created only when a model is present, yet it is passed to the view
        // factory either way and later used by updateSum.
        if (this.model != null) {
            formulaEvaluator = new ChildNumberAggregator(this.model.propertiesFormula());
        }
        viewFactory = new ChildFormItemViewFactory(formulaEvaluator, editable);
        // Rows are populated only for editable forms that are not forbidden. The rebuild call at
        // the end builds the element and posts a calculation event for this element's key.
        this.populated = editable;
        if (model.propertiesForbidden()) {
            this.populated = false;
        }
        this.readOnly = this.populated;
        rebuild();
    }

    @Override
    protected void bindChild(ApprovalOptionsModel item, View childView) {
        if (container != null) {
            // The index is the container's child count before this view is added, so rows are
            // numbered in insertion order from 0 and displayed from 1.
            bindIndex(childView, container.getChildCount(), item);
            updateSum();
            container.addView(childView);
        }
    }

    @Override
    protected void onChildRemoved() {
        if (container != null) {
            container.removeAllViews();
            // Every row view is removed and re-added so that numbering closes the gap left by a
            // deleted row. For example, removing the second of three rows renumbers the third as
            // 2. Null entries are skipped and take no number.
            int i = 0;
            for (Map.Entry<String, ApprovalFormItem<ApprovalOptionsModel>> entry : children.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().refresh();

                    View view = entry.getValue().findView(i);
                    bindIndex(view, container.getChildCount(), entry.getValue().getOptions());
                    container.addView(view);
                    ++i;
                }
            }
            updateSum();
        }
    }

    @Override
    protected void onChildUpdated(ApprovalOptionsModel item) {
        updateSum();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.approal_multiform_layout, null);
        container = (LinearLayout) view.findViewById(R.id.container);
        titleView = (TextView) view.findViewById(R.id.element_title);
        asteriskView = (TextView) view.findViewById(R.id.tv_asterisk);
        sumView = (TextView) view.findViewById(R.id.subform_sum);
        hintLayout = view.findViewById(R.id.layout_hint);
        addButton = view.findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
        // The add button exists only on editable forms.
        addButton.setVisibility(editable ? View.VISIBLE : View.GONE);

        updateAsteriskVisibility();
        updateFormulaHintVisibility();
        return view;
    }

    @Override
    protected void clearChildren() {
        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    protected void onChildrenReady() {
        // Runs only when populated and starts at index 1. Each row gets the sub-form's display
        // name, or the model name when that is empty, and its list position as its form index.
        // Rows that have no fields of their own are not added.
        if (children != null && populated) {
            if (model != null && model.getChildren() != null && model.getChildren().size() > 1) {
                // 第一个是模板，后面的就是添加的子表填充值
                for (int index = 1; index < model.getChildren().size(); ++index) {
                    ApprovalOptionsModel child = model.getChildren().get(index);
                    if (child != null) {
                        child.setName(TextUtils.isEmpty(model.propertiesDisplayName()) ? model.getName() : model.propertiesDisplayName());
                        child.setPropertiesChildFormIndex(index);
                        if (child.getChildren() != null) {
                            addItem(child);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void buildChildren() {
        // Unlike onChildrenReady, this adds every row after the template without null checks and
        // renames rows only when a display name is set.
        if (model != null && model.getChildren() != null && model.getChildren().size() > 1) {
            for (int index = 1; index < model.getChildren().size(); ++index) {
                ApprovalOptionsModel item = model.getChildren().get(index);
                if (!TextUtils.isEmpty(model.propertiesDisplayName())) {
                    item.setName(model.propertiesDisplayName());
                }
                addItem(model.getChildren().get(index));
            }
        }
    }

    @Override
    public boolean validate() {
        boolean pass = true;
        // 添加了子表单内容
        boolean flag = !children.isEmpty() || (model.getChildren() != null && model.getChildren().size() > 1);
        if (model != null && model.propertiesRequird() && !flag) {
            String content = "\"" + title + "\"";
            Toast.makeText(context, content + context.getString(R.string.eleent_required_msg),
                    Toast.LENGTH_SHORT).show();
            // The hint animation waits for the next layout pass so that the top layout's height is
            // known. The listener removes itself, so it fires once per failed validation.
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    showHintAnimation();
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            pass = false;
        }
        return pass;
    }

    @Override
    protected void setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public String getLabel() {
        return "subform";
    }

    @Override
    public View findView(int index) {
        super.findView(index);
        // A non-populated sub-form that holds only its template has no rows to show, so the whole
        // element is hidden.
        if (!populated && model != null && model.getChildren() != null && model.getChildren().size() == 1) {
            rootView.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_btn) {
            if (model != null && model.getChildren() != null) {
                ApprovalOptionsModel child = null;
                // 第一条数据才是模板
                if (!model.getChildren().isEmpty() && model.getChildren().get(0) != null &&
                        model.getChildren().get(0).getChildren() != null && !model.getChildren().get(0).getChildren().isEmpty()) {
                    child = model.getChildren().get(0);
                    DataPreprocessUtil.sortChildren(child);
                    child.setName(TextUtils.isEmpty(model.propertiesDisplayName()) ? model.getName() : model.propertiesDisplayName());
                    // The template id is cut at the first hyphen, so "abc-2" becomes "abc". Each
                    // field value is then cleared so the new row opens empty. These changes are
                    // made on the template object held in the model's list.
                    String[] keys = child.getId().split("-");
                    if (keys.length > 0) {
                        child.setId(keys[0]);
                    }
                    for (ApprovalOptionsModel item : child.getChildren()) {
                        if (item != null) {
                            item.setValue(null);
                        }
                    }
                }
                // A missing template, or one without fields, shows a toast instead of opening the
                // preview.
                if (child != null) {
                    ChildFormPreviewActivity.navChildFormPreviewActivity(context, child, model.getId(), false, true, true);
                } else {
                    AppHelper.showToast("暂时无法添加~");
                }
            }
        }
    }

    public void setTopBackground (int resour){
        // Uses rootView, so it must be called only after the view exists; the argument is a
        // drawable resource id.
        rootView.findViewById(R.id.top_layout).setBackgroundResource(resour);
    }

    /**
     * @return null 没有填充子表单
     */
    public BigDecimal getSum() {
        // Returns null when there are no rows, so callers can tell an empty sub-form from a zero
        // total. When rows exist but no total has been computed yet, it returns zero.
        if (children != null && !children.isEmpty()) {
            if (sum == null) {
                return new BigDecimal("0");
            }
            return sum;
        }
        return null;
    }

    private void bindIndex(View childView, int index, ApprovalOptionsModel model) {
        if (childView != null) {
            // The label uses the 1-based position, and the same number is written back into the
            // row's model as its child form index.
            TextView indexView = (TextView) childView.findViewById(R.id.element_index);
            View topLine = childView.findViewById(R.id.top_line);
            if (indexView != null) {
                indexView.setText(String.format(context.getString(R.string.item_index), ChineseNumberUtil.toChinese(index + 1)));
                if (model != null) {
                    model.setPropertiesChildFormIndex(index + 1);
                }
            }
            // Only the first row hides its top separator line.
            if (topLine != null && index == 0) {
                topLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void rebuild() {
        super.rebuild();
        // Every rebuild posts a calculation event for this element's key on the default EventBus.
        de.greenrobot.event.EventBus.getDefault().post(MathEvent.buildCalculate(key));
    }

    private void updateSum() {
        if (children != null) {
            // The total is rebuilt from zero on each call, adding each row's values as summed by
            // formulaEvaluator.
            sum = new BigDecimal(0);
            for (Map.Entry<String, ApprovalFormItem<ApprovalOptionsModel>> entry : children.entrySet()) {
                sum = sum.add(formulaEvaluator.sumChildValues(entry.getValue().getOptions()));
            }
            if (sum.equals(BigDecimal.ZERO) || sum.equals(EMPTY_SUM)) {
                sumView.setText(String.format(context.getString(R.string.subform_sum_hint), "0", formulaEvaluator.getChildUnit(model)));
            } else {
                // A nonzero total is rounded half-up to 10 decimal places and its trailing zeros
                // are stripped. For example, 12.50 prints as 12.5, and toPlainString makes 100
                // print as 100 rather than 1E+2.
                sumView.setText(String.format(context.getString(R.string.subform_sum_hint), sum.setScale(10,
                        BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString(), formulaEvaluator.getChildUnit(model)));
            }
        }
    }

    private void updateAsteriskVisibility() {
        // Read-only forms keep the asterisk's space with INVISIBLE. Editable forms show it only
        // for required sub-forms and otherwise remove it with GONE.
        if (!editable) {
            asteriskView.setVisibility(View.INVISIBLE);
        } else if (model != null && model.getProperties() != null && asteriskView != null) {
            asteriskView.setVisibility(model.propertiesRequird() ? View.VISIBLE : View.GONE);
        }
    }

    private void updateFormulaHintVisibility() {
        if (model != null && model.getProperties() != null && sumView != null) {
            // The sum line is shown only when a formula is configured; otherwise it stays
            // INVISIBLE and keeps its space.
            sumView.setVisibility(model.propertiesFormula() != null&& !TextUtils.isEmpty(model.propertiesFormula())? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void addChild(ApprovalOptionsModel model) {
        // As in removeChild, the height-changed event is posted before the base class changes the
        // rows.
        de.greenrobot.event.EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        super.addChild(model);
    }

    @Override
    protected void removeChild(ApprovalOptionsModel model) {
        de.greenrobot.event.EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        super.removeChild(model);
    }

    private void showHintAnimation(){
        if(hintLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
            // The hint bar is sized to the top layout's current height, which is why this runs
            // only after a layout pass.
            layoutParams.height = rootView.findViewById(R.id.top_layout).getHeight();
            hintLayout.setLayoutParams(layoutParams);
            hintLayout.setVisibility(View.VISIBLE);
            // fadeIn and fadeOut take 100 ms each and chain through their listeners in the order
            // in, out, in, out, after which the bar is hidden, about 400 ms in total.
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0f, 1f);
            fadeIn.setDuration(100);
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1f, 0f);
            fadeOut.setDuration(100);
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fadeOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeOut.addListener(new Animator.AnimatorListener() {
                // completed fade cycles; the hint blinks twice before hiding
                int count = 0;
                @Override
                public void onAnimationStart(Animator animation) {
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    // count is 0 after the first fade-out, which restarts fadeIn; after the second
                    // fade-out it is 1, and the bar is hidden.
                    if(count == 1){
                        hintLayout.setVisibility(View.GONE);
                    }else {
                        fadeIn.start();
                        count ++;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            fadeIn.start();
        }
    }
}
