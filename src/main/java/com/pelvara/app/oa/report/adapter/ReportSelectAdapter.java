/*
 * Shows reports as rows with a checkbox, a type label, the creation time, the creator, and a title
 * whose <em> search hits are recoloured. Check state is not stored here. On each bind the adapter
 * asks the SelectListener whether the item's id is checked, and each later toggle is reported back
 * through onItemChecked. The items list is held by reference, so its owner changes it and then
 * notifies this adapter.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.header.ReportItemWrapper;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class ReportSelectAdapter extends BaseRecyclerAdapter {

    /**
     * Implemented by the screen that holds the selection. isReportChecked is queried during
     * binding, and onItemChecked is called for each checkbox change made after binding.
     */
    public interface SelectListener {
        void onItemChecked(ReportItemWrapper item, boolean checked);
        boolean isReportChecked(String id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView reportType;
        public TextView title;
        public TextView creatTime;
        public TextView createrName;
        public ImageView attachments;

        public ViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            reportType = (TextView) itemView.findViewById(R.id.reportType);
            title = (TextView) itemView.findViewById(R.id.title);
            creatTime = (TextView) itemView.findViewById(R.id.creatTime);
            createrName = (TextView) itemView.findViewById(R.id.createrName);
            attachments = (ImageView) itemView.findViewById(R.id.attachments);
        }
    }

    private SelectListener listener;
    private List<ReportItemWrapper> items;

    public ReportSelectAdapter(List<ReportItemWrapper> items) {
        this.items = items;
    }

    public List<ReportItemWrapper> getItems() {
        return items;
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.report_select_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        final ReportItemWrapper item = items.get(position);
        // A template name, when present, takes precedence over the numeric type; only types 0 to 3
        // have built-in labels.
        if (!TextUtils.isEmpty(item.getTemplateName())) {
            holder.reportType.setText(item.getTemplateName());
        } else {
            switch ((int)item.getType()) {
                case 0:
                    holder.reportType.setText(R.string.common);
                    break;
                case 1:
                    holder.reportType.setText(R.string.daily);
                    break;
                case 2:
                    holder.reportType.setText(R.string.weekly);
                    break;
                case 3:
                    holder.reportType.setText(R.string.monthly);
                    break;
                // For unknown types the label is cleared, so a recycled row does not show the
                // previous item's type.
                default:
                    holder.reportType.setText("");
                    break;
            }
        }
        // createdAt is converted to its string form before DateUtils.formatSmartDate formats it.
        String timeStr = String.valueOf(item.getCreatedAt());
        holder.creatTime.setText(DateUtils.formatSmartDate(timeStr));
        holder.title.setText(highlight(item.getTitle()));
        holder.createrName.setText(item.getCreatorName());
        // The old listener is removed first. Otherwise, restoring the checked state of a recycled
        // row would report a change for the item that row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (listener != null && listener.isReportChecked(item.getItemId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Tapping anywhere on the row flips the checkbox, which fires the listener set below. Row
        // taps and checkbox taps are therefore reported the same way.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !holder.checkBox.isChecked();
                holder.checkBox.setChecked(checked);
            }
        });
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the change happens, and -1 (RecyclerView.NO_POSITION)
                // is skipped, so a row without a current position reports nothing.
                int idx = holder.getAdapterPosition();
                if (listener != null && idx != -1) {
                    // Reads the item at the current position instead of the one captured at bind
                    // time.
                    listener.onItemChecked(items.get(idx), isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Turns search markup into coloured text: each <em>…</em> pair becomes a font tag that
     * Html.fromHtml renders, and a null title is treated as empty. For example, "a <em>b</em>"
     * shows "a b" with b coloured.
     */
    private Spanned highlight(String title) {
        if (title == null) {
            title = "";
        }
        String html = title.replace("<em>", "<font color=\"#289bf0\">");
        html =  html.replace("</em>", "</font>");
        return  Html.fromHtml(html);
    }
}
