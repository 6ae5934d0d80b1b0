/*
 * Renders a customer-count ranking. Each StatisticRankItem row gets a rank badge, the principal's
 * name, department and avatar, a count, and a CrmProgressView bar scaled against maxCount. Callers
 * set maxCount, and selectedPosition to highlight one row, through setters that do not refresh
 * anything themselves. Department names come from ContactManager and are cached per principal ID
 * for the adapter's lifetime. Row taps go to the ItemClickListener with the holder's current
 * adapter position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.app.oa.crm.view.CrmProgressView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CRM客户数量统计页的客户数量排名适配器
 */
public class CustomerCountStatisticAdapter extends RecyclerView.Adapter {

    /**
     * Shared upper bound passed to every row's progress view, so all bars use one scale; it takes
     * effect on the next bind.
     */
    private int maxCount;

    private Context context;
    private List<StatisticRankItem> items;
    private LayoutInflater inflater;
    /**
     * Bar colour for rows that are not selected; highlightColor below is used for the selected
     * row.
     */
    private int normalColor = Color.parseColor("#72AFD9");
    private int highlightColor = Color.parseColor("#89CFFF");
    /**
     * A value of -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * Keyed by principal ID as a string. Only lookups that found a department are stored, so
     * members with no department are queried again on each bind.
     */
    private Map<String, String> departmentCache = new HashMap<>();

    private ItemClickListener listener;

    public CustomerCountStatisticAdapter(Context context, List<StatisticRankItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.customer_count_statistic_item, parent, false);
        return new RankHolder(itemView);
    }

    /**
     * Uses the position as the item ID, so an item's ID changes if it moves to another position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StatisticRankItem item = items.get(position);
        // Null entries are not bound.
        if (holder instanceof RankHolder && item != null) {
            RankHolder rankHolder = (RankHolder) holder;
            // Ranks 1 to 3 get a medal image with the number in white. Ranks 4 to 10 show only the
            // number in grey, with the image set to INVISIBLE so it still takes up its space.
            // Ranks of 11 or more, and of 0 or less, hide both.
            if (item.rating == 1) {
                rankHolder.rankLabelImage.setImageResource(R.drawable.rank_first_label);
                rankHolder.rankScoreText.setText("" + item.rating);
                rankHolder.rankScoreText.setTextColor(Color.WHITE);
                rankHolder.rankLabelImage.setVisibility(View.VISIBLE);
                rankHolder.rankScoreText.setVisibility(View.VISIBLE);
            } else if (item.rating == 2) {
                rankHolder.rankLabelImage.setImageResource(R.drawable.rank_second_label);
                rankHolder.rankScoreText.setText("" + item.rating);
                rankHolder.rankScoreText.setTextColor(Color.WHITE);
                rankHolder.rankLabelImage.setVisibility(View.VISIBLE);
                rankHolder.rankScoreText.setVisibility(View.VISIBLE);
            } else if (item.rating == 3) {
                rankHolder.rankLabelImage.setImageResource(R.drawable.rank_third_label);
                rankHolder.rankScoreText.setText("" + item.rating);
                rankHolder.rankScoreText.setTextColor(Color.WHITE);
                rankHolder.rankLabelImage.setVisibility(View.VISIBLE);
                rankHolder.rankScoreText.setVisibility(View.VISIBLE);
            } else if (item.rating > 3 && item.rating < 11) {
                rankHolder.rankLabelImage.setVisibility(View.INVISIBLE);
                rankHolder.rankScoreText.setText("" + item.rating);
                rankHolder.rankScoreText.setTextColor(context.getResources().getColor(R.color.color_999999));
                rankHolder.rankScoreText.setVisibility(View.VISIBLE);
            } else {
                rankHolder.rankLabelImage.setVisibility(View.INVISIBLE);
                rankHolder.rankScoreText.setVisibility(View.INVISIBLE);
            }

            UserMeta userMeta = item.principalIdInfo;
            if (userMeta != null) {
                rankHolder.nameText.setText(userMeta.fullname);
                String departmentFullName = "";
                // On a cache miss, the first department ContactManager returns for the member is
                // used, and its full name is cached.
                if (departmentCache.containsKey(String.valueOf(item.principalId))) {
                    departmentFullName = departmentCache.get(String.valueOf(item.principalId));
                } else {
                    List<DepartObj> departList = ContactManager.getInstance().getDepartsOfMember(item.principalId);
                    if (!departList.isEmpty()) {
                        DepartObj rootDepartObj = departList.get(0);
                        departmentFullName = rootDepartObj.getFullName();
                        departmentCache.put(String.valueOf(item.principalId), departmentFullName);
                    }
                }
                rankHolder.departmentText.setText(departmentFullName);
                rankHolder.avatarImage.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                // Without principal info, the text is cleared and a bundled resource URI is shown
                // as the avatar, so a recycled row does not keep the previous person.
                rankHolder.nameText.setText("");
                rankHolder.departmentText.setText("");
                rankHolder.avatarImage.setImageURI(Uri.parse("res:///2130839187"));
            }
            // Counts of 100000 or more show their first five digits plus an ellipsis, so 1234567
            // shows as 12345...; smaller counts print in full.
            if (item.count < 100000) {
                rankHolder.countText.setText("" + item.count);
            } else {
                String numberStr = "" + item.count;
                String subStr = numberStr.substring(0, 5);
                rankHolder.countText.setText(subStr + "...");
            }
            // The bar shows this item's count against the shared maxCount.
            rankHolder.progressView.setMaxCount(maxCount);
            rankHolder.progressView.setCurrentCount(item.count);
            // The highlight colour is chosen only at bind time, so rows affected by
            // setSelectedPosition need to be notified before they repaint.
            if (selectedPosition == holder.getAdapterPosition()) {
                rankHolder.progressView.setProgressColor(highlightColor);
            } else {
                rankHolder.progressView.setProgressColor(normalColor);
            }
            // The holder is captured and its position is read when the tap happens, so the
            // reported position reflects inserts and removals made after binding.
            final RecyclerView.ViewHolder finalHolder = holder;
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (CustomerCountStatisticAdapter.this.listener != null) {
                        listener.onItemClick(view, finalHolder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private static class RankHolder extends RecyclerView.ViewHolder {

        public ImageView rankLabelImage;
        public TextView rankScoreText;
        public SimpleDraweeView avatarImage;
        public TextView nameText;
        public TextView departmentText;
        public CrmProgressView progressView;
        public TextView countText;

        public RankHolder(View itemView) {
            super(itemView);
            rankLabelImage = (ImageView) itemView.findViewById(R.id.img_rank_label);
            rankScoreText = (TextView) itemView.findViewById(R.id.tv_rank_score);
            avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.img_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            departmentText = (TextView) itemView.findViewById(R.id.tv_department);
            progressView = (CrmProgressView) itemView.findViewById(R.id.customer_count_statistic_view);
            countText = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }
}
