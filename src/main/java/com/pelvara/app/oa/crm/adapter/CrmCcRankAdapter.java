/*
 * Renders a statistics ranking as RecyclerView rows from crm_cc_rank_item, one per
 * StatisticRankItem. Binding styles each row by the item's index and fills name, avatar and
 * department from the principal. It then shows either a count or a formatted amount, depending on
 * the rankType fixed in the constructor. Department names come from ContactManager and are stored
 * per principal id in departmentCache for as long as the adapter lives.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmCcRankAdapter extends RecyclerView.Adapter {

    private List<StatisticRankItem> items;
    private Context context;
    private int rankType;
    private LayoutInflater inflater;
    /**
     * Maps String.valueOf(principalId) to the full name of the first department. A member with no
     * department is never stored, so that member is looked up again on every bind.
     */
    private Map<String, String> departmentCache = new HashMap<>();

    public CrmCcRankAdapter(Context context, List<StatisticRankItem> items, int rankType) {
        this.items = items;
        this.context = context;
        this.rankType = rankType;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.crm_cc_rank_item, parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatisticRankItem item = items.get(position);
        RankViewHolder viewHolder = (RankViewHolder) holder;
        // Indexes 1 to 3 get a medal image, the number in white and a count color of their own.
        // Every branch sets both rank visibilities and the count color, so a recycled row does not
        // keep the previous rank's look.
        if (item.index == 1) {
            viewHolder.rankLabel.setImageResource(R.drawable.rank_first_label);
            viewHolder.rankScore.setText(String.valueOf(item.index));
            viewHolder.rankScore.setTextColor(0xffffffff);
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.crm_color_red));
            viewHolder.rankLabel.setVisibility(View.VISIBLE);
            viewHolder.rankScore.setVisibility(View.VISIBLE);
        } else if (item.index == 2) {
            viewHolder.rankLabel.setImageResource(R.drawable.rank_second_label);
            viewHolder.rankScore.setText(String.valueOf(item.index));
            viewHolder.rankScore.setTextColor(0xffffffff);
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.crm_color_yellow2));
            viewHolder.rankLabel.setVisibility(View.VISIBLE);
            viewHolder.rankScore.setVisibility(View.VISIBLE);
        } else if (item.index == 3) {
            viewHolder.rankLabel.setImageResource(R.drawable.rank_third_label);
            viewHolder.rankScore.setText(String.valueOf(item.index));
            viewHolder.rankScore.setTextColor(0xffffffff);
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.crm_color_light_blue));
            viewHolder.rankLabel.setVisibility(View.VISIBLE);
            viewHolder.rankScore.setVisibility(View.VISIBLE);
        } else if (item.index > 3 && item.index < 11) {
            viewHolder.rankLabel.setVisibility(View.INVISIBLE);
            viewHolder.rankScore.setText(String.valueOf(item.index));
            viewHolder.rankScore.setTextColor(context.getResources().getColor(R.color.color_999999));
            viewHolder.rankScore.setVisibility(View.VISIBLE);
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else {
            viewHolder.rankLabel.setVisibility(View.INVISIBLE);
            viewHolder.rankScore.setVisibility(View.INVISIBLE);
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        if (item.principalIdInfo != null) {
            viewHolder.name.setText(item.principalIdInfo.fullname);
            String department = "";
            // The cache is checked first, so ContactManager is queried at most once per principal
            // that has a department.
            if (departmentCache.containsKey(String.valueOf(item.principalId))) {
                department = departmentCache.get(String.valueOf(item.principalId));
            } else {
                List<DepartObj> departments = ContactManager.getInstance().getDepartsOfMember(item.principalId);
                // When a member belongs to several departments, only the first one returned is
                // shown.
                if (!departments.isEmpty()) {
                    department = departments.get(0).getFullName();
                    departmentCache.put(String.valueOf(item.principalId), department);
                }
            }
            viewHolder.department.setText(department);
            viewHolder.avatar.setImageURI(ImageUtil.getImageUrl(item.principalIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            viewHolder.name.setText("");
            viewHolder.department.setText("");
            viewHolder.avatar.setImageURI((Uri) null);
        }
        // rankType 1, 2 or 5 shows the raw count and 3 or 4 shows a scaled amount. Any other
        // rankType leaves the count text as it was.
        if (rankType == 1 ||
                rankType == 2 || rankType == 5) {
            viewHolder.count.setText(String.valueOf(item.count));
        } else if (rankType == 3 || rankType == 4) {
            viewHolder.count.setText(formatAmount(item.amount));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Parses the amount string and prints it with two decimals below 1E4. Below 1E8 it divides by
     * 100, cuts to an int and shows the result in 万; larger values go through 1000000 and show in
     * 亿. Digits past the second decimal are dropped, so "123456789" → 123 → "1.23亿".
     */
    private String formatAmount(String amount) {
        Double amt = StringUtils.toDouble(amount);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        double wan = 1E4;
        double yi = 1E8;
        int fen2yi = 1000000;
        int fen2wan = 100;
        String nmbStr = "";
        if (amt < wan) {
            nmbStr = decimalFormat.format(amt);
        } else if (amt < yi) {
            int w = (int) (amt / fen2wan);
            nmbStr = decimalFormat.format(w * 0.01) + "万";
        } else {
            int y = (int) (amt / fen2yi);
            nmbStr = decimalFormat.format(y * 0.01) + "亿";
        }
        return nmbStr;
    }

    /**
     * Holds the row's child views so binds do not search the layout again.
     */
    private static class RankViewHolder extends RecyclerView.ViewHolder {
        public ImageView rankLabel;//image View
        public TextView rankScore;
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView department;
        public TextView count;

        public RankViewHolder(View view) {
            super(view);
            rankLabel = (ImageView) view.findViewById(R.id.img_rank_label);
            rankScore = (TextView) view.findViewById(R.id.tv_rank_score);
            avatar = (SimpleDraweeView) view.findViewById(R.id.img_avatar);
            name = (TextView) view.findViewById(R.id.tv_name);
            department = (TextView) view.findViewById(R.id.tv_department);
            count = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
