/*
 * Renders one reimbursement line item as a row with its name, a formatted amount and an attachment
 * icon, reading both the amount and the attachment from the item's child options. createView
 * inflates the row and caches its views in a ViewHolder tag. bindView reuses that tag to refill an
 * existing row the same way.
 */
package com.pelvara.app.oa.approval.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalViewFactory;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 报销单报销项目item
 */
public class ReimburseChildItemRenderer implements ApprovalViewFactory {
    /**
     * Uses the first non-null child of type "number" flagged as an amount. Its value, cast to
     * String, is stored on the model as its amount and then formatted as money. A value that is
     * not a decimal string makes the BigDecimal constructor throw, and when no child matches the
     * result is an empty string.
     */
    private String formatAmount(ApprovalOptionsModel model) {
        if (model == null) {
            return "";
        }
        if (model.getChildren() == null) {
            return "";
        }
        for (ApprovalOptionsModel option : model.getChildren()) {
            if (option == null) {
                continue;
            }
            if (!"number".equals(option.getType())) {
                continue;
            }
            if (!option.propertiesIsAmount()) {
                continue;
            }
            model.setAmount((String) option.getValue());
            return StringUtils.formatMoney(new BigDecimal(model.getAmount()), true);
        }
        return "";
    }

    @Override
    public View createView(LayoutInflater inflater, ApprovalOptionsModel model) {
        View view = inflater.inflate(R.layout.reimburse_childform_item_layout, null);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.element_title);
        holder.amountView = (TextView) view.findViewById(R.id.element_amount);
        holder.attachView = (ImageView) view.findViewById(R.id.element_attach);
        view.setTag(holder);

        // INVISIBLE still reserves the icon's space in the row.
        holder.attachView.setVisibility(hasAttachment(model) ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setText(model == null ? "" : model.getName());
        holder.amountView.setText(formatAmount(model));
        return view;
    }

    @Override
    public void bindView(View view, ApprovalOptionsModel data) {
        if (view != null) {
            // Expects a view made by createView, whose tag holds its ViewHolder.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.attachView.setVisibility(hasAttachment(data) ? View.VISIBLE : View.INVISIBLE);
            holder.titleView.setText(data == null ? "" : data.getName());
            holder.amountView.setText(formatAmount(data));
        }
    }

    // 是否带附件
    private boolean hasAttachment(ApprovalOptionsModel model) {
        // Only the first attachment-type child decides: the icon shows when that child's value is
        // a non-empty List. A null model or a null children list hides it.
        boolean result = false;
        if (model == null) {
            return result;
        }
        if (model.getChildren() == null) {
            return result;
        }
        for (ApprovalOptionsModel option : model.getChildren()) {
            if (option == null) {
                continue;
            }
            if (!TextUtils.equals("attachment", option.getType())) {
                continue;
            }
            result = option.getValue() != null
                    && option.getValue() instanceof List
                    && !((List) option.getValue()).isEmpty();
            break;
        }
        return result;
    }

    private class ViewHolder {
        public TextView titleView;
        public TextView amountView;
        public ImageView attachView;
    }
}
