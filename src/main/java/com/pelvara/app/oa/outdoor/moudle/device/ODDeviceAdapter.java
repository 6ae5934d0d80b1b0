/*
 * Gives the view type of each row from the runtime class of its item, with any other class treated
 * as type 1. onCreateViewHolder inflates the layout for that type. ViewHolder looks up only the
 * views that type uses, and onBindViewHolder fills them from the item. The item list is owned by
 * the caller, who must call the notify methods after changing it.
 */
package com.pelvara.app.oa.outdoor.moudle.device;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

/**
 * Shows a person-count header (Integer), outdoor records (OutdoorListItem)
 * and a masked device id footer (String).
 */
public class ODDeviceAdapter extends BaseRecyclerAdapter<Object, ODDeviceAdapter.ViewHolder> {

    public ODDeviceAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The record layout is inflated first and replaced for types 0 and 2, so type 1 and any
        // other type use outdoor_list_item.
        View view = inflater.inflate(R.layout.outdoor_list_item, parent, false);
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.od_device_list_header, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.od_device_list_footer, parent, false);
                break;
            default:
                break;
        }
        return new ViewHolder(view, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof Integer) {
            return 0;
        }

        if (getItem(position) instanceof OutdoorListItem) {
            return 1;
        }


        if (getItem(position) instanceof String) {
            return 2;
        }

        // Items of other classes get the record layout, but onBindViewHolder binds nothing for
        // them because its instanceof check fails.
        return 1;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Object object = getItem(position);
        switch (getItemViewType(position)) {
            case 0:
                if (object instanceof Integer) {
                    Integer count = (Integer) object;
                    // A count of zero or less hides the header text. The view stays in the list.
                    if (count > 0) {
                        holder.countView.setVisibility(View.VISIBLE);
                        holder.countView.setText(context.getString(R.string.od_device_count, String.valueOf(count)));
                    } else {
                        holder.countView.setVisibility(View.GONE);
                    }
                }
                break;
            case 1:
                if (object instanceof OutdoorListItem) {
                    final OutdoorListItem item = (OutdoorListItem) object;
                    final UserMeta creator = item.createdByIdInfo;
                    // Without createdByIdInfo, the name and avatar are cleared. The avatar click then
                    // falls back to createdById.
                    if (creator != null) {
                        holder.createdBy.setText(creator.fullname);
                        holder.avatar.setImageURI(ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                    } else {
                        holder.createdBy.setText("");
                        holder.avatar.setImageURI((Uri) null);
                    }

                    // Only status 1 shows the status view.
                    if (item.status == 1) {
                        holder.statusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }
                    // createdAt is passed to formatSmartDate as its decimal string.
                    holder.createdTime.setText(DateUtils.formatSmartDate(String.valueOf(item.createdAt)));
                    // An empty place hides the location view.
                    if (!TextUtils.isEmpty(item.place)) {
                        holder.locationView.setVisibility(View.VISIBLE);
                        holder.locationView.setText(item.place);
                    } else {
                        holder.locationView.setVisibility(View.GONE);
                    }
                    holder.title.setText(item.title);

                    // outdoorType 2 and 1 select different logos. Other values hide the logo.
                    if (StringUtils.toInt(item.outdoorType) == 2) {
                        holder.logo.setVisibility(View.VISIBLE);
                        holder.logo.setImageResource(R.drawable.od_ic_outdoor_in_out_logo);
                    } else if (StringUtils.toInt(item.outdoorType) == 1) {
                        holder.logo.setVisibility(View.VISIBLE);
                        holder.logo.setImageResource(R.drawable.od_ic_outdoor_list_sign_logo);
                    } else {
                        holder.logo.setVisibility(View.GONE);
                    }


                    // A new listener is set on each bind so that it captures this row's item and
                    // creator, not those of a recycled row.
                    holder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserContactDetailActivity.runActivity(context, creator == null ? String.valueOf(item.createdById) : creator.id);
                        }
                    });
                }
                break;
            case 2:
                if (object instanceof String) {
                    String deviceNo = (String) object;
                    // The footer shows the device id masked by maskText inside the od_device_name
                    // string.
                    if (!TextUtils.isEmpty(deviceNo)) {
                        holder.deviceName.setVisibility(View.VISIBLE);
                        holder.deviceName.setText(context.getString(R.string.od_device_name, maskText(deviceNo)));
                    } else {
                        holder.deviceName.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Keeps the first and last three characters around "****". For example, "ABCDEFGH" gives
     * "ABC****FGH". Text of three or fewer characters keeps all of itself, so "AB" gives "AB****".
     * For lengths 4 to 6 the two ends overlap: "ABCD" gives "ABC****BCD". Null or empty text gives
     * "".
     */
    private String maskText(String text) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > 3) {
                builder.append(text.substring(0, 3));
                builder.append("****");
                builder.append(text.substring(text.length() - 3, text.length()));
            } else {
                builder.append(text).append("****");
            }
        }
        return builder.toString();
    }

    /**
     * Inner class, so it can read the adapter's context to set the creator text color.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public TextView countView;
        public SimpleDraweeView avatar;
        public TextView createdBy;
        public TextView createdTime;
        public TextView statusView;
        public TextView locationView;
        public TextView title;
        public ImageView logo;

        /**
         * Only the fields for the given type are set, and the rest stay null. A holder must
         * therefore only be bound to items of the type it was made for. For types 0 and 2, the
         * root view of the layout is cast to TextView.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            switch (viewType) {
                case 0:
                    countView = (TextView) view;
                    break;
                case 1:
                    avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
                    createdBy = (TextView) view.findViewById(R.id.tv_create_by);
                    // The creator text color is set once when the holder is created, not on each
                    // bind.
                    createdBy.setTextColor(context.getResources().getColor(R.color.color_666666));
                    createdTime = (TextView) view.findViewById(R.id.tv_created_time);
                    statusView = (TextView) view.findViewById(R.id.mStatusTV);
                    locationView = (TextView) view.findViewById(R.id.tv_location_detail);
                    logo = (ImageView) view.findViewById(R.id.img_created_logo);
                    title = (TextView) view.findViewById(R.id.tv_title);
                    break;
                case 2:
                    deviceName = (TextView) view;
                    break;
            }
        }
    }
}
