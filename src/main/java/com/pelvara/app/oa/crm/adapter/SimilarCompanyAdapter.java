/*
 * Binds a list of ClueModel records to rows of item_similar_company. Each row shows the company
 * name, a count of contact entries, the founding time and a contact button whose look depends on
 * whether the company has already been called. The constructor keeps the list it is given and
 * getItemCount reads it directly, so the caller must notify the adapter after changing the list.
 * Row clicks go to the ItemClickListener set through setListener, together with the row position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.SafeClickListener;

import java.util.List;

/**
 * 相似企业列表
 */
public class SimilarCompanyAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept as given, and each bind reads from it by position.
     */
    private List<ClueModel> clues;
    private Context context;
    private ItemClickListener listener;

    public SimilarCompanyAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_similar_company, parent, false);
        return new SimilarCompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ClueModel data = clues.get(position);
        SimilarCompanyViewHolder vh = (SimilarCompanyViewHolder) holder;
        // Missing names and the literal text "null" both show as an empty field, not as the word
        // null.
        vh.companyNameView.setText(nullToEmpty(data.companyName));
        // contactNum is concatenated directly, so a count of 3 shows as "3条联系信息".
        vh.contactNumView.setText(data.contactNum + "条联系信息");
        vh.foundTimeView.setText("成立于 " + nullToEmpty(data.foundTime));
        // Both branches set the text color, the background and the label, so a recycled row never
        // keeps the other state. A called value of 0 gives a solid orange button with white text,
        // and any other value gives a hollow orange button with orange text.
        if (data.called == 0) {
            vh.contactButton.setTextColor(context.getResources().getColor(R.color.color_white));
            vh.contactButton.setBackgroundResource(R.drawable.orange_solid_2_radius);
            vh.contactButton.setText("联系企业");
        }else{
            vh.contactButton.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            vh.contactButton.setBackgroundResource(R.drawable.orange_hollow_2_radius);
            vh.contactButton.setText("继续联系");
        }
        // The listener reports the position passed to this bind. If no listener has been set, the
        // click does nothing.
        vh.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Returns "" for null, for the empty string and for the exact text "null". Any other string,
     * including one of blanks only, is returned unchanged.
     */
    private String nullToEmpty(String str) {
        if (TextUtils.isEmpty(str) || TextUtils.equals(str, "null")) {
            return "";
        }
        return str;
    }

    @Override
    public int getItemCount() {
            // A null list reports zero rows, so no bind is requested for it.
            return this.clues == null ? 0 : this.clues.size();
    }

    private static class SimilarCompanyViewHolder extends RecyclerView.ViewHolder {

        TextView companyNameView;
        TextView contactNumView;
        TextView foundTimeView;
        TextView contactButton;

        public SimilarCompanyViewHolder(View itemView) {
            super(itemView);
            this.companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            this.contactNumView = (TextView) itemView.findViewById(R.id.tv_contact_num);
            this.foundTimeView = (TextView) itemView.findViewById(R.id.tv_found_time);
            this.contactButton = (TextView) itemView.findViewById(R.id.btn_contact_company);
        }
    }
}
