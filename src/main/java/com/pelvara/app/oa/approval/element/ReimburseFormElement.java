/*
 * Lays out reimbursement child items one under another in a LinearLayout and keeps their amounts
 * summed in the header and on the model. The children map, viewFactory and populated come from
 * BaseElement, which calls the hooks here. Binding a child appends its view. Removing a child
 * clears the container and re-adds every remaining child. The total is recomputed on bind,
 * removal, child update and rebuild. The first view in the container has its divider hidden.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.base.ReimburseChildItemRenderer;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 报销复合子项容器
 */
public final class ReimburseFormElement extends BaseElement {
    private LinearLayout container;
    private TextView titleText;
    private TextView amountText;

    public ReimburseFormElement(Context context, ApprovalOptionsModel model, boolean editable) {
        super(context, model, editable);
        // Both constructors install the same renderer, so child views look the same whichever
        // constructor is used.
        viewFactory = new ReimburseChildItemRenderer();
    }

    public ReimburseFormElement(Context context, ApprovalOptionsModel model, boolean editable, boolean populated) {
        super(context, model, editable);
        this.populated = populated;
        viewFactory = new ReimburseChildItemRenderer();
    }

    @Override
    protected void bindChild(ApprovalOptionsModel child, View childView) {
        // The total is read from the children map, not the container, so it can be updated before
        // the view is added.
        updateTotal();
        // The count is taken before addView, so only a view added to an empty container (count 0)
        // loses its divider.
        hideDividerForFirst(childView, container.getChildCount());
        container.addView(childView);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.reimburse_multiform_layout, null);
        container = (LinearLayout) view.findViewById(R.id.container);
        titleText = (TextView) view.findViewById(R.id.title_text);
        amountText = (TextView) view.findViewById(R.id.title_amount);
        return view;
    }

    @Override
    protected void onChildRemoved() {
        updateTotal();
        // The container is rebuilt from the children map so the divider rule is applied again.
        // Whichever child now comes first has its divider hidden, whatever its old position was.
        container.removeAllViews();
        for (Map.Entry<String, ApprovalFormItem<ApprovalOptionsModel>> entry : children.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().refresh();
                // The key passed to findView is the position the view is about to take in the
                // container.
                View childView = entry.getValue().findView(container.getChildCount());
                hideDividerForFirst(childView, container.getChildCount());
                container.addView(childView);
            }
        }
    }

    @Override
    protected void onChildUpdated(ApprovalOptionsModel childModel) {
        updateTotal();
    }

    @Override
    protected void clearChildren() {
        container.removeAllViews();
    }

    @Override
    protected void onChildrenReady() {

    }

    @Override
    protected void buildChildren() {
        // When the model has no children this returns early, and any existing entries in the
        // children map are kept.
        if (model == null || model.getChildren() == null || model.getChildren().size() <= 0) {
            return;
        }
        if (children != null) {
            // The map is cleared first so that a build starts from the model's child list alone,
            // with no leftover entries.
            children.clear();
        }
        for (ApprovalOptionsModel childItem : model.getChildren()) {
            addItem(childItem);
        }
    }

    @Override
    protected void rebuild() {
        super.rebuild();
        updateTotal();
    }

    @Override
    protected void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Only children whose value is an ApprovalOptionsModel with a non-empty amount are counted.
     * For example, amounts "12.50" and "3" add up to 15.50. A non-numeric amount makes the
     * BigDecimal constructor throw NumberFormatException.
     */
    private void updateTotal() {
        BigDecimal total = new BigDecimal(0);
        for (Map.Entry<String, ApprovalFormItem<ApprovalOptionsModel>> entry : children.entrySet()) {
            ApprovalFormItem<ApprovalOptionsModel> element = entry.getValue();
            if (element != null) {
                Object childValue = element.getValue();
                if (childValue instanceof ApprovalOptionsModel) {
                    ApprovalOptionsModel childModel = (ApprovalOptionsModel) childValue;
                    if (!TextUtils.isEmpty(childModel.getAmount())) {
                        total = total.add(new BigDecimal(childModel.getAmount()));
                    }
                }
            }
        }
        // toPlainString keeps exponent notation out of the stored amount, so 15.50 is stored as
        // "15.50".
        model.setAmount(total.toPlainString());
        amountText.setText(StringUtils.formatMoney(total, true));
    }

    @Override
    public String getLabel() {
        return "reimbursechildform";
    }

    /**
     * This acts only when count is 0. A child view without the divider view is left unchanged.
     */
    private void hideDividerForFirst(View childView, int count) {
        if (count == 0) {
            final View dividerView = childView.findViewById(R.id.divier_line);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }
    }
}
