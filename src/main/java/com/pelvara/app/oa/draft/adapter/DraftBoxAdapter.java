/*
 * Shows saved drafts as rows of the draft_item layout, with each draft's numeric workType serving
 * as the row's view type. Each bind fills in the type dot and label, the update time, a title
 * line, a content line and an attachment marker. Each of these parts is picked by a switch on that
 * same type. The hosting context must implement RecyclerDataListener, and it is handed the list
 * both at construction and on every setDrafts call. Plain clicks and long clicks on a row are
 * passed to the listeners inherited from BaseRecyclerAdapter, along with the row's bound position.
 */
package com.pelvara.app.oa.draft.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.draft.RecyclerDataListener;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

public class DraftBoxAdapter extends BaseRecyclerAdapter {

    private Context context;
    private List<DraftModel> drafts;
    /**
     * The context cast to the data-change callback; it is set once in the constructor and told of
     * every list the adapter is given.
     */
    private RecyclerDataListener<DraftModel> listener;

    public DraftBoxAdapter(Context context, List<DraftModel> drafts) {
        this.context = context;
        this.drafts = drafts;
        //若Activity没有实现相应的接口,将会抛出异常
        try {
            // Because of erasure the cast checks only that context implements the interface, not
            // the DraftModel type argument.
            listener = (RecyclerDataListener<DraftModel>) context;
            // The host hears about the initial list at once, before any row is bound.
            listener.onRecyclerViewDataChanged(this.drafts);
        } catch (ClassCastException e) {
            // The exception is rethrown with the host class name, so a host missing the interface
            // fails at adapter construction.
            throw new ClassCastException(context.getClass().getSimpleName()
                    + " must implement interface OnRecyclerViewDataChangedListener");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder always returns this adapter's own ViewHolder.
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DraftBoxAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.draft_item, parent, false);
        return new DraftBoxAdapter.ViewHolder(view);
    }

    public void bindItemViewHolder(final ViewHolder holder, final int position) {
        // position indexes straight into drafts, so it must be below getItemCount().
        final DraftModel draft = this.drafts.get(position);
        // The view type is computed again from workType for each part, so all three switches see
        // the same code. For example, workType "103" sends icon, title and content through their
        // 103 branches.
        setTypeStyle(holder, getItemViewType(position));
        holder.timeView.setText(DateUtils.formatSmartDate(draft.updatedAt));
        setTitle(holder, getItemViewType(position), draft);
        setContent(holder, getItemViewType(position), draft);
        setAttachmentVisibility(holder, draft);

        // SafeClickListener reports clicks through onSingleClick; the inherited item listener is
        // optional and checked for null here.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (onItemClickListener != null) {
                    // The position captured when the row was bound is reported, along with the
                    // whole row view.
                    onItemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The result from the inherited long-click listener decides whether the event is
                // consumed.
                return onItemLongClickListener.onItemLongClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.drafts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // workType is stored as a string and converted here; setTypeStyle, setTitle and setContent
        // all switch on this value.
        return StringUtils.toInt(this.drafts.get(position).workType);
    }

    /**
     * Looks up the child views of draft_item once per row so that binding only sets their values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View iconView;
        public TextView typeView;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public View attachmentView;

        public ViewHolder(View itemView) {
            super(itemView);
            // iconView and attachmentView stay plain View, since only their background and
            // visibility are changed.
            this.iconView = itemView.findViewById(R.id.iv_type);
            this.typeView = (TextView) itemView.findViewById(R.id.tv_type);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
            this.attachmentView = itemView.findViewById(R.id.view_attachment);
        }
    }

    /**
     * Replaces the whole list by reference without copying it, redraws every row, and then reports
     * the new list to the host.
     */
    public void setDrafts(List<DraftModel> drafts) {
        this.drafts = drafts;
        notifyDataSetChanged();
        listener.onRecyclerViewDataChanged(this.drafts);
    }

    /**
     * Sets the coloured dot and the type label for codes 101, 103, 104, 105 and 107; other codes
     * match no case.
     */
    private void setTypeStyle(ViewHolder holder, int viewType) {
        switch (viewType) {
            case 101:
                holder.iconView.setBackgroundResource(R.drawable.dot_cyan);
                holder.typeView.setText("汇报");
                break;
            case 103:
                holder.iconView.setBackgroundResource(R.drawable.dot_teal);
                holder.typeView.setText("任务");
                break;
            case 104:
                holder.iconView.setBackgroundResource(R.drawable.dot_amber);
                holder.typeView.setText("公告");
                break;
            case 105:
                holder.iconView.setBackgroundResource(R.drawable.dot_red);
                holder.typeView.setText("分享");
                break;
            case 107:
                holder.iconView.setBackgroundResource(R.drawable.dot_lime);
                holder.typeView.setText("日程");
                break;
        }
    }

    /**
     * The 101 branch works in order. A non-empty title wins. If there is none, a non-basic
     * template shows the untitled placeholder. Otherwise the type string picks a fixed label: 1, 2
     * and 3 each have their own, and anything else gets the generic one. For example, an empty
     * title, a null template and type "2" show the label for 2.
     */
    private void setTitle(ViewHolder holder, int viewType, DraftModel draftModel) {
        switch (viewType) {
            case 101:
                if (!TextUtils.isEmpty(draftModel.title)) {
                    holder.titleView.setText(draftModel.title);
                } else {
                    if (draftModel.reportTemplateDTO != null && !draftModel.reportTemplateDTO.isBasicTemplate()) {  //自定义模板草稿
                        holder.titleView.setText("(无标题)");
                    } else {
                        // With a null type the generic report name is shown.
                        if (draftModel.type != null) {
                            if (StringUtils.toInt(draftModel.type) == 1) {
                                holder.titleView.setText("日报");
                            } else if (StringUtils.toInt(draftModel.type) == 2) {
                                holder.titleView.setText("周报");
                            } else if (StringUtils.toInt(draftModel.type) == 3) {
                                holder.titleView.setText("月报");
                            } else {
                                holder.titleView.setText("其他汇报");
                            }
                        } else {
                            holder.titleView.setText("其他汇报");
                        }
                    }
                }
                break;
            case 103:
                // For 103 an empty title hides the title row instead of showing a placeholder.
                if (!TextUtils.isEmpty(draftModel.title)) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(draftModel.title);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }
                break;
            case 104:
                if (!TextUtils.isEmpty(draftModel.title)) {
                    holder.titleView.setText(draftModel.title);
                } else {
                    holder.titleView.setText("(无标题)");
                }
                break;
            case 105:
                // Code 105 never shows a title line.
                holder.titleView.setVisibility(View.GONE);
                break;
            case 107:
                // For 107 the content field serves as the title line, with its own placeholder
                // when empty.
                if (!TextUtils.isEmpty(draftModel.content)) {
                    holder.titleView.setText(draftModel.content);
                } else {
                    holder.titleView.setText("(无主题)");
                }
                break;
        }
    }

    /**
     * Codes 104 and 105 and any unknown code fall to the default branch, which shows content or
     * the no-content placeholder.
     */
    private void setContent(ViewHolder holder, int viewType, DraftModel draftModel) {
        switch (viewType) {
            case 101:
                if (!TextUtils.isEmpty(draftModel.content)) {
                    holder.contentView.setText(draftModel.content);
                } else {
                    holder.contentView.setText("(无内容)");
                }
                break;
            case 103:
                if (draftModel.dueDate != null) {
                    // dueDate is a string passed to DateUtils.formatDateMinute; a null dueDate
                    // gives a fixed fallback after the same prefix.
                    holder.contentView.setText("截止时间 : " + DateUtils.formatDateMinute(draftModel.dueDate));
                } else {
                    holder.contentView.setText("截止时间 : 未限制");
                }
                break;
            case 107:
                // An unset start or end time is zero, which shows the no-content placeholder.
                if (draftModel.startAt == 0 || draftModel.endAt == 0) {
                    holder.contentView.setText("(无内容)");
                } else {
                    holder.contentView.setText(formatTimeRange(draftModel.startAt, draftModel.endAt));
                }
                break;
            default:
                if (!TextUtils.isEmpty(draftModel.content)) {
                    holder.contentView.setText(draftModel.content);
                } else {
                    holder.contentView.setText("(无内容)");
                }
                break;
        }
    }

    private void setAttachmentVisibility(ViewHolder holder, DraftModel draftModel) {
        // The marker depends only on newAttachments and never on attachments; it shows only for a
        // non-null list with at least one entry.
        if (draftModel.newAttachments != null) {
            if (draftModel.newAttachments.size() <= 0) {
                holder.attachmentView.setVisibility(View.GONE);
            } else {
                holder.attachmentView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }

    }

    /**
     * Ranges longer than one day show both dates; shorter ones show the start date with start and end times.
     */
    private String formatTimeRange(long start, long end) {
        // Times are in milliseconds, and 86400000 is 24 hours. For example, 09:00 to 17:00 on the
        // same day differ by 28800000, so the shorter form is used.
        if (end - start > 86400000L) {
            // The calendar module's DateUtils is written fully qualified because the SDK class
            // with the same name is imported; its boolean flag differs for the two ends.
            return com.pelvara.app.oa.calendar.manager.DateUtils.formatDateTime(start, false) +
                    " 至 " + com.pelvara.app.oa.calendar.manager.DateUtils.formatDateTime(end, true);
        } else {
            // start and end are turned into decimal strings before DateUtils.formatDefault formats
            // the times that follow the start date.
            return com.pelvara.app.oa.calendar.manager.DateUtils.formatDateTime(start, false) +
                    " " + DateUtils.formatDefault(String.valueOf(start)) + "-"
                    + DateUtils.formatDefault(String.valueOf(end));
        }
    }
}
