/*
 * Shows customer duplicate-check results, one row per CustomerCheckingModel, matched against a
 * search keyword set through setKeyword. Each bind renders the highlighted customer name, an owner
 * or public-pool (公海) line, and four match fields: customer phone, contact phone, QQ and WeChat.
 * Each match field shows either "无" or a sentence with the keyword coloured by highlightKeyword.
 * Rows in a public pool get an acquire button, which passes the customer ID and pool ID to the
 * AcquireListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.design.SafeClickListener;

import java.util.List;

/**
 * 客户查重适配器
 */
public class CustomerCheckListAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Should be set through setKeyword before rows are bound, because the match sentences are
     * built around it and highlightKeyword searches them for it.
     */
    private String keyword;
    private List<CustomerCheckingModel> models;

    private AcquireListener listener;

    public CustomerCheckListAdapter(List<CustomerCheckingModel> models, Context context) {
        this.models = models;
        this.context = context;
    }

    public void setListener(AcquireListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.customer_check_list_item, parent, false);
        return new CheckListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CustomerCheckingModel model = models.get(position);
        CheckListHolder listHolder = (CheckListHolder) holder;
        if (TextUtils.isEmpty(model.customerName)) {
            listHolder.customerNameText.setVisibility(View.GONE);
        } else {
            listHolder.customerNameText.setVisibility(View.VISIBLE);
            // The server marks matches with <hl>…</hl>, and these tags become an orange font tag
            // for Html.fromHtml. The model field is changed in place, so later binds find no <hl>
            // tags left and render the converted text directly.
            model.customerName = model.customerName.replace("<hl>", "<font color=\"#FF6450\">").replace("</hl>", "</font>");
            listHolder.customerNameText.setText(Html.fromHtml(model.customerName));
        }

        String ownerName = "归属:";
        // A row counts as being in a public pool only when it has a pool name and a positive pool
        // ID. Its owner line then shows the pool name followed by (公海).
        if (!TextUtils.isEmpty(model.openseaName) && model.openseaId > 0) {
            ownerName += model.openseaName + "(公海)";
            listHolder.acquireButton.setVisibility(View.VISIBLE);
            // The model is captured here and the listener is read when the tap happens, so the IDs
            // sent are those of the row that was bound.
            listHolder.acquireButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (listener != null) {
                        listener.onAcquire(model.customerId, model.openseaId);
                    }
                }
            });
        } else {
            // The acquire button is hidden whether or not owner info is present.
            listHolder.acquireButton.setVisibility(View.GONE);
            if (model.ownerInfo != null) {
                ownerName += model.ownerInfo.fullname;
            }
        }
        listHolder.ownerText.setText(ownerName);

        // The customer-phone line only says that a number matches; the other three lines also say
        // how many match. For example, contactPhoneCount 2 with keyword 138 gives 有2个电话包含“138”.
        if (model.customerPhoneCount == 0) {
            listHolder.customerPhoneText.setText("无");
        } else {
            String str = "包含“" + keyword + "”";
            listHolder.customerPhoneText.setText(highlightKeyword(str, keyword));
        }

        if (model.contactPhoneCount == 0) {
            listHolder.contactPhoneText.setText("无");
        } else {
            String str = "有" + model.contactPhoneCount + "个电话包含“" + keyword + "”";
            listHolder.contactPhoneText.setText(highlightKeyword(str, keyword));
        }

        if (model.customerQQCount == 0) {
            listHolder.qqText.setText("无");
        } else {
            String str = "有" + model.customerQQCount + "个QQ包含“" + keyword + "”";
            listHolder.qqText.setText(highlightKeyword(str, keyword));
        }

        if (model.customerWeChatCount == 0) {
            listHolder.wechatText.setText("无");
        } else {
            String str = "有" + model.customerWeChatCount + "个微信包含“" + keyword + "”";
            listHolder.wechatText.setText(highlightKeyword(str, keyword));
        }
    }

    @Override
    public int getItemCount() {
        return models == null ? 0 : models.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Colours the first occurrence of the keyword in the content orange, from start to start +
     * keyword.length(). For example, in 包含“138” the keyword starts at index 3, so the span covers
     * 3 to 6.
     */
    private SpannableString highlightKeyword(String content, String keyword) {
        final SpannableString spannableString = new SpannableString(content);
        int start = content.indexOf(keyword);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.crm_color_orange)), start, start + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Called when the user taps acquire on a public-pool row, with that row's customer ID and pool
     * ID.
     */
    public interface AcquireListener {
        void onAcquire(long customerId, long openseaId);
    }

    /**
     * Holds the name, four match-field, owner and acquire-button views of one result row.
     */
    private class CheckListHolder extends RecyclerView.ViewHolder {

        public TextView customerNameText;
        public TextView customerPhoneText;
        public TextView contactPhoneText;
        public TextView qqText;
        public TextView wechatText;
        public TextView ownerText;
        public TextView acquireButton;

        public CheckListHolder(View itemView) {
            super(itemView);
            customerNameText = (TextView) itemView.findViewById(R.id.tv_customer_name);
            customerPhoneText = (TextView) itemView.findViewById(R.id.tv_customer_phone);
            contactPhoneText = (TextView) itemView.findViewById(R.id.tv_contact_phone);
            qqText = (TextView) itemView.findViewById(R.id.tv_qq);
            wechatText = (TextView) itemView.findViewById(R.id.tv_wechat);
            ownerText = (TextView) itemView.findViewById(R.id.tv_owner);
            acquireButton = (TextView) itemView.findViewById(R.id.btn_acquire_customer);
        }
    }
}
