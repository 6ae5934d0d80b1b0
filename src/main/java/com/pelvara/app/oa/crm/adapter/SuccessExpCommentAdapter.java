/*
 * Shows SharedInfoModel entries as rows of item_success_exp_comment, each with a type, a time, a
 * person name and content. Highlight spans in the content are rewritten as colored text before
 * display. Only the first row gets a small top gap. Row clicks go to the ItemClickListener given
 * through setListener, together with the position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.SharedInfoModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

/**
 * 成功经验-评论
 */
public class SuccessExpCommentAdapter extends RecyclerView.Adapter {

    private List<SharedInfoModel> items;
    private Context context;
    private ItemClickListener listener;

    public SuccessExpCommentAdapter(Context context, List<SharedInfoModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_success_exp_comment, parent, false);
        return new SuccessExpCommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SharedInfoModel data = items.get(position);
        // The margin is set on every bind, 5dp for position 0 and 0 otherwise. Without the reset,
        // a recycled holder would carry the first row's gap to another position.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if(position == 0){
            params.topMargin = AndroidUtils.dipToPx(5.0F);
        }else{
            params.topMargin = 0;
        }

        // Only the fields of this holder type are filled, and the click listener is attached only
        // in that case.
        if(holder instanceof SuccessExpCommentViewHolder){
            SuccessExpCommentViewHolder vh = (SuccessExpCommentViewHolder) holder;
            vh.typeView.setText(data.postType);
            vh.timeView.setText(data.postTime);
            vh.contactNameView.setText(data.personName);

            // The redMark span becomes a font tag with a fixed color, which Html.fromHtml renders
            // as colored text. For example, <span class="redMark">ABC</span> becomes <font
            // color="#FF6450">ABC</font>.
            String content = data.postContent.replace("<span class=\"redMark\">",
                    "<font color=\"#FF6450\">");
            // Every closing span tag is replaced here, not only the ones that close redMark spans.
            content = content.replace("</span>", "</font>");
            vh.contentView.setText(Html.fromHtml(content));

            // The listener receives the bind-time position. Clicks are ignored until a listener is
            // set.
            vh.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
            // A null list counts as zero rows.
            return this.items == null ? 0 : this.items.size();
    }

    private static class SuccessExpCommentViewHolder extends RecyclerView.ViewHolder {

        public TextView typeView;
        public TextView timeView;
        public TextView contactNameView;
        public TextView contentView;

        public SuccessExpCommentViewHolder(View itemView) {
            super(itemView);
            this.typeView = (TextView) itemView.findViewById(R.id.tv_type);
            this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
            this.contactNameView = (TextView) itemView.findViewById(R.id.tv_contact_name);
            this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
