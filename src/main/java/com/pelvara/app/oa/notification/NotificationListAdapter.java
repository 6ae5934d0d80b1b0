package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.preview.FrescoImageBuilder;
import com.pelvara.app.oa.notification.model.NotificationData;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

/**
 * Two row kinds: like rows (type 0, click only) and normal rows (type 1, click and long click).
 * The position goes through the view tag.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private List<NotificationData> data;

    private GenericDraweeHierarchyBuilder hierarchyBuilder;

    private Context context;
    protected LayoutInflater inflater;

    private OnItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    /**
     * Keeps data by reference; avatars are made round with man100 as placeholder.
     */
    public NotificationListAdapter(Activity activity, List<NotificationData> data) {
        this.data = data;
        context = activity;
        inflater = activity.getLayoutInflater();
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(activity.getResources()).setPlaceholderImage(activity.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setRoundingParams(roundingParams);

    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onItemClick((Integer) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick((Integer) v.getTag());
        }
        // Returns true even without a listener, so the long press is consumed either way.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType: 0 for like rows, all else normal.
        if (viewType == 0) {
            View itemView = inflater.inflate(R.layout.notification_item_like, parent, false);
            holder = new LikeViewHolder(itemView);
            itemView.setOnClickListener(this);
        } else {
            View itemView = inflater.inflate(R.layout.notification_item, parent, false);
            holder = new NormalNotificationViewHolder(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationData notificationData = data.get(position);
        // Set on every bind so clicks report the current position after recycling.
        holder.itemView.setTag(position);
        if (NotificationHelper.isLikeNotification(notificationData)) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        } else {
            // Safe only because getItemViewType maps non-like data to type 1, the
            // NormalNotificationViewHolder branch.
            NormalNotificationViewHolder _holder = (NormalNotificationViewHolder) holder;
            String avatar = notificationData.getLastSubjectAvatar();
            // objectType "111" uses a fixed local icon instead of the subject avatar.
            if (String.valueOf(111).equals(notificationData.objectType)) {
                FrescoImageBuilder.create().setResourceId(R.drawable.icon_weimi_40x40).setTarget(_holder.mImgAvatar).show();
            } else if (!TextUtils.isEmpty(avatar)) {
                loadAvatar(avatar, _holder.mImgAvatar);
            }
            // Without lastSubjectMessage, no text fields are set and a recycled row keeps its old
            // text.
            if (notificationData.lastSubjectMessage != null) {
                if (notificationData.lastSubjectMessage.createdByIdInfo != null) {
                    _holder.mTVAuthor.setText(notificationData.lastSubjectMessage.createdByIdInfo.fullname);
                }
                if (NotificationHelper.isAtMe(notificationData)) {
                    _holder.mTVAtMe.setText(R.string.at_you);
                    _holder.mTVAtMe.setVisibility(View.VISIBLE);
                } else if (NotificationHelper.isAtGroup(notificationData)) {
                    _holder.mTVAtMe.setText(R.string.at_your_group);
                    _holder.mTVAtMe.setVisibility(View.VISIBLE);
                } else {
                    _holder.mTVAtMe.setVisibility(View.GONE);
                }
                _holder.mTVTitle.setText(notificationData.title);
                _holder.mTVTime.setText(DateUtils.formatSmartDateTime(String.valueOf(notificationData.lastSubjectMessage.createdAt)));
                // Zero or empty unread hides both the unread count and the @ label set just above.
                if (TextUtils.equals("0", notificationData.unread) ||
                        TextUtils.isEmpty(notificationData.unread)) {
                    _holder.mTVAtMe.setVisibility(View.GONE);
                    _holder.mTVUnRead.setVisibility(View.GONE);
                } else {
                    int unread = StringUtils.toInt(notificationData.unread);
                    // Counts above 99 show as "99+", so 150 shows "99+" and 42 shows "42".
                    if (unread > 99) {
                        _holder.mTVUnRead.setText("99+");
                    } else {
                        _holder.mTVUnRead.setText(notificationData.unread);
                    }
                    _holder.mTVUnRead.setVisibility(View.VISIBLE);
                }
                // Type 111 rows show a fixed description and hide author and time.
                if (String.valueOf(111).equals(notificationData.objectType)) {
                    _holder.mTVDesc.setText("智能简报");
                    _holder.mTVAuthor.setVisibility(View.GONE);
                    _holder.mTVTime.setVisibility(View.GONE);
                } else {
                    _holder.mTVDesc.setText(NotificationHelper.buildOperationText(notificationData));
                    _holder.mTVAuthor.setVisibility(View.VISIBLE);
                    _holder.mTVTime.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Must stay in sync with the cast in onBindViewHolder: like data gives 0, all else 1.
     */
    @Override
    public int getItemViewType(int position) {
        NotificationData notificationData = data.get(position);
        if (NotificationHelper.isLikeNotification(notificationData)) {
            return 0;
        } else {
            return 1;  //normal message
        }
    }


    private static class LikeViewHolder extends RecyclerView.ViewHolder {

        LikeViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class NormalNotificationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        SimpleDraweeView mImgAvatar;

        @BindView(R.id.tv_title)
        TextView mTVTitle;

        @BindView(R.id.tv_author)
        TextView mTVAuthor;

        @BindView(R.id.tv_at_me)
        TextView mTVAtMe;

        @BindView(R.id.tv_time)
        TextView mTVTime;

        @BindView(R.id.green_dot)
        ImageView mGreenDot;

        @BindView(R.id.tv_unread)
        TextView mTVUnRead;

        @BindView(R.id.tv_desc)
        TextView mTVDesc;

        NormalNotificationViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }


    /**
     * An empty url passes null, clearing to the placeholder; otherwise the small image size is
     * loaded.
     */
    public void loadAvatar(String url, SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.setHierarchy(hierarchyBuilder.build());
        simpleDraweeView.setImageURI(TextUtils.isEmpty(url) ? null : ImageUtil.getImageUrl(url, ImageUtil.ImageType.IAMGAE_SMALL));
    }

}
