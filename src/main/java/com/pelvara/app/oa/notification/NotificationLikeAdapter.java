/*
 * Renders each like notification as a row with a round avatar, a title, the author, the content
 * and a relative time, reading from the list it is given, which the activity keeps filling. Rows
 * come from one layout and are bound by position. A tap sends that position to the listener set
 * through setItemClickListener, or is logged when no listener is set. Avatars load through Fresco
 * from a hierarchy builder set up once in the constructor.
 */
package com.pelvara.app.oa.notification;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.notification.model.LikeData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.List;

public class NotificationLikeAdapter extends RecyclerView.Adapter {

    private final String TAG = "NotificationLikeAdapter";

    /**
     * Set up once with circular rounding, a placeholder and fit-center scaling; loadAvatar builds
     * a new hierarchy from it each time a row is bound.
     */
    private GenericDraweeHierarchyBuilder hierarchyBuilder;

    /**
     * The list the activity passed in, kept as the same object, so items the activity adds show up
     * here.
     */
    private List<LikeData> data;
    private Context context;

    private OnItemClickListener itemClickListener;

    public NotificationLikeAdapter(Activity activity, List<LikeData> data) {
        this.data = data;
        context = activity;
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(activity.getResources()).setPlaceholderImage(activity.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.FIT_CENTER).setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).setRoundingParams(roundingParams);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only returns ItemViewHolder instances.
        bindHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.notification_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void bindHolder(final ItemViewHolder holder, final int position) {
        LikeData likeData = data.get(position);
        // The colors are given as ARGB values: grey for the title, time and author, and near-black
        // for the content.
        holder.titleView.setTextColor(0xff8b9097);
        holder.timeView.setTextColor(0xff8b9097);
        holder.authorView.setTextColor(0xff8b9097);
        holder.descView.setTextColor(0xff1d1d1d);
        // An empty title leaves the title view as it was, so a reused row keeps its earlier text.
        if (!TextUtils.isEmpty(likeData.title)) {
            holder.titleView.setText(likeData.title);
        }
        // The author, content and avatar are set only when sender info is present; otherwise these
        // views also keep what they showed before.
        if (likeData.sourceIdInfo != null) {
            holder.authorView.setText(likeData.sourceIdInfo.fullname);
            holder.descView.setText(likeData.content);
            loadAvatar(ImageUtil.getImageUrl(likeData.sourceIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL), holder.avatar);
        }
        holder.timeView.setText(DateUtils.formatSmartDate(likeData.createdAt));
        // The position is captured when the row is bound, and that value is the one reported to
        // the listener.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                } else {
                    Logger.e(TAG, "itemClickListener is null");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return data != null ? data.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView titleView;
        public TextView authorView;
        public TextView timeView;
        public TextView descView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }

    /**
     * Implemented by the activity to receive row taps with the tapped row's position.
     */
    interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * An empty URL gives a null image request, so only the placeholder shows. Passing the old
     * controller lets Fresco reuse it when the view is bound again, and progressive rendering lets
     * partially downloaded images display.
     */
    public void loadAvatar(String url, SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.setHierarchy(hierarchyBuilder.build());
        ImageRequest imageRequest = TextUtils.isEmpty(url) ? null : ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(true).build();
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).setImageRequest(imageRequest).build());
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
