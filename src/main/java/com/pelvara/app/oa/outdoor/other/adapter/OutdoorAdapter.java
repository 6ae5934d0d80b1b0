/*
 * Binds a list of OutdoorListItem records to RecyclerView rows inflated from outdoor_list_item.
 * onCreateViewHolder hands off to createHolder, which inflates the row and wraps it in a
 * ViewHolder that caches its child views. onBindViewHolder casts the holder and hands off to
 * bindItem, which fills the date, customer, title, creator, logo, warning lines and labels from
 * the item at that position. Because rows are recycled, bindItem resets each bound view's content
 * or visibility on every branch. A tap on the avatar opens the creator's contact detail, and a tap
 * on the row is passed to the onItemClickListener inherited from BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.outdoor.other.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class OutdoorAdapter extends BaseRecyclerAdapter {

    private Context context;
    /**
     * Kept by reference; getItemCount treats a null list as zero rows, and changes to the list
     * appear only after the caller notifies the adapter.
     */
    private List<OutdoorListItem> items;

    public OutdoorAdapter(Context context, List<OutdoorListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the child views found once per inflated row, so bindItem can reuse them without
     * calling findViewById on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        public SimpleDraweeView avatar;
        public TextView createBy;
        public TextView createdTime;
        public TextView title;
        public TextView customerName;
        public TextView locationDetail;
        public ImageView createdLogo;
        public TextView rootWarnDetail;
        public TextView addressWarnDetail;
        public TextView deviceWarnDetail;
        public LabelView labelView;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            createBy = (TextView) itemView.findViewById(R.id.tv_create_by);
            createdTime = (TextView) itemView.findViewById(R.id.tv_created_time);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            customerName = (TextView) itemView.findViewById(R.id.tv_customer_name);
            locationDetail = (TextView) itemView.findViewById(R.id.tv_location_detail);
            createdLogo = (ImageView) itemView.findViewById(R.id.img_created_logo);
            rootWarnDetail = (TextView)itemView.findViewById(R.id.tv_root_warn_detail);
            addressWarnDetail = (TextView) itemView.findViewById(R.id.tv_address_warn_detail);
            deviceWarnDetail = (TextView) itemView.findViewById(R.id.tv_device_warn_detail);
            labelView = (LabelView)itemView.findViewById(R.id.label_view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a ViewHolder for every view type.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ViewHolder createHolder(ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with attachToRoot false: the parent supplies layout params, and the
        // RecyclerView attaches the view itself.
        View view = layoutInflater.inflate(R.layout.outdoor_list_item, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, final int position) {
        final OutdoorListItem item = items.get(position);
        // The createdAt value is converted to its string form before it is passed to
        // formatSmartDate.
        String createdAt = String.valueOf(item.createdAt);
        holder.createdTime.setText(DateUtils.formatSmartDate(createdAt));
        holder.customerName.setText(item.customer);
        holder.title.setText(item.title);
        // Declared final so the avatar click listener below can capture it.
        final UserMeta creator = item.createdByIdInfo;
        // With no creator info, name and avatar are cleared so a recycled row's values do not
        // remain.
        if(creator != null) {
            holder.createBy.setText(creator.fullname);
            holder.avatar.setImageURI(ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }
        else {
            holder.createBy.setText("");
            holder.avatar.setImageURI((android.net.Uri) null);
        }
        // A non-empty startToEnd selects the in/out logo; an empty or null one selects the sign
        // logo.
        if(!TextUtils.isEmpty(item.startToEnd)) {
            holder.createdLogo.setVisibility(View.VISIBLE);
            holder.createdLogo.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
        }
        else {
            holder.createdLogo.setVisibility(View.VISIBLE);
            holder.createdLogo.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
        }

        // A new listener is set on each bind, replacing the one from the item the recycled row
        // showed before; with no creator info it falls back to the numeric createdById converted
        // to a string.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContactDetailActivity.runActivity(context, creator == null ? String.valueOf(item.createdById) : creator.id);
            }
        });
        // Hidden first, so only the branches below can show a root warning.
        holder.rootWarnDetail.setVisibility(View.GONE);
        // rootStatus 3 replaces the place line with the root error text; rootStatus 2 shows the
        // place plus the root warning; any other value shows the place only.
        if(item.rootStatus == 3) {
            holder.locationDetail.setVisibility(View.GONE);
            holder.rootWarnDetail.setVisibility(View.VISIBLE);
            holder.rootWarnDetail.setText(context.getString(R.string.od_detail_device_root_error));
        }
        else {
            holder.locationDetail.setVisibility(View.VISIBLE);
            holder.locationDetail.setText(item.place);
            if(item.rootStatus == 2) {
                holder.rootWarnDetail.setVisibility(View.VISIBLE);
                holder.rootWarnDetail.setText(context.getString(R.string.od_detail_device_root_warn));
            }else {
                holder.rootWarnDetail.setVisibility(View.GONE);
            }
        }

        // The address warning is considered only when startToEnd is non-empty; otherwise it is
        // always hidden.
        if(!TextUtils.isEmpty(item.startToEnd)) {
            //10表示正常，没有警告信息要显示。
            if(item.leaveException == 10) {
                holder.addressWarnDetail.setVisibility(View.GONE);
            }
            //12 表示没有address信息，
            else if(item.leaveException == 12) {
                holder.addressWarnDetail.setVisibility(View.VISIBLE);
                holder.addressWarnDetail.setText(context.getString(R.string.od_no_location_address_error));
            }
            else if(item.leaveException == 11) {
                holder.addressWarnDetail.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(item.leaveExceptionDistance)) {
                    holder.addressWarnDetail.setText(context.getString(R.string.od_location_address_error, item.leaveExceptionDistance));
                }
                else {
                    holder.addressWarnDetail.setText("签出位置异常");
                }

            }
            else {
                holder.addressWarnDetail.setVisibility(View.GONE);
            }
        }
        else {
            holder.addressWarnDetail.setVisibility(View.GONE);
        }



        // The device warning line is visible exactly when deviceAvailable is false.
        if(!item.deviceAvailable) {
            holder.deviceWarnDetail.setVisibility(View.VISIBLE);
        }else {
            holder.deviceWarnDetail.setVisibility(View.GONE);
        }
        // A null or empty tag list hides the label view; otherwise the tags are set, the view is
        // made non-clickable and then shown.
        if(item.tagList == null || item.tagList.isEmpty()) {
            holder.labelView.setVisibility(View.GONE);
        }
        else {
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setClickable(false);
            holder.labelView.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null) {
                    // getAdapterPosition is read at click time, so the reported position reflects
                    // inserts or removals made after this bind rather than the position captured
                    // when binding.
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
