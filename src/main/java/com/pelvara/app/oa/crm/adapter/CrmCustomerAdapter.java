/*
 * Binds customer records into RecyclerView rows and turns each row's phone and message buttons
 * into a phone-picker popup. onBindViewHolder fills a row from the customers list, with sortField
 * choosing which timestamp line getTimeText builds and the showDistance and showScore flags
 * showing or hiding the distance and score views. A dial tap goes to showCallDialog, which loads
 * the customer's numbers through CustomerApi and passes the two returned lists to showPhonePopup.
 * The setters only change fields, so rows already on screen keep their old text until the caller
 * refreshes the adapter.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.CustomerDictTable;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.text.DecimalFormat;
import java.util.List;

public class CrmCustomerAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so the caller's list and this adapter see the same changes.
     */
    private List<CustomerModel> customers;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Off by default; setShowDistance turns on the distance view for every row bound afterwards.
     */
    private boolean showDistance;
    /**
     * Matched against fixed field names in getTimeText; any other value, null included, falls
     * through to the updated-at line.
     */
    private String sortField;
    private boolean showScore = false;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener longClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * sortField may be null, which selects the updated-at label.
     */
    public CrmCustomerAdapter(List<CustomerModel> customers, Context context, String sortField) {
        this.customers = customers;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.sortField = sortField;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.customer_list_item, parent, false);
        return new CustomerViewHolder(view);
    }

    /**
     * Row views are recycled, so every branch sets the visibility of its optional views both ways;
     * otherwise a recycled row could keep the distance or score view from an earlier customer.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The row's data and the dial listeners below use the bind-time position.
        CustomerModel customer = this.customers.get(position);
        if (holder instanceof CustomerViewHolder) {
            CustomerViewHolder viewHolder = (CustomerViewHolder) holder;
            viewHolder.titleText.setText(customer.getName());
            // A customer with no owner info gets an empty owner text.
            String owner = customer.getOwnerInfo() == null ? "" : customer.getOwnerInfo().fullname;
            viewHolder.ownerText.setText(owner);
            // The status dictionary lookup is chained straight into getName with no null check, so
            // it expects every status id to be known.
            viewHolder.statusText.setText(CustomerDictTable.getInstance().findStatusById(customer.getStatus()).getName());
            viewHolder.dialPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticFacade.trackCustomEvent("M10240");
                    // The 1 passed here and the 2 for the message button become the phoneFlag for
                    // CallPhonePopupWindow.
                    showCallDialog(customers.get(position), 1);

                }
            });

            viewHolder.dialMessageButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showCallDialog(customers.get(position), 2);
                }
            });
            // getTimeText reads customers by index, so the position has to point at a real entry.
            viewHolder.timeText.setText(getTimeText(holder.getAdapterPosition()));
            // A dealStatus of 0 hides the icon; any other value shows it.
            viewHolder.approvedIcon.setVisibility(customer.dealStatus == 0 ? View.GONE : View.VISIBLE);
            if (showDistance) {
                // The value is read as kilometres: below 0.1 it shows as under 100 m, below 1 as
                // whole metres, from 1 up with two decimals in km.
                double distance = StringUtils.toDouble(customer.getDistance());
                String text;
                if (distance < 0.1) {
                    text = "<100m";
                } else if (distance >= 0.1 && distance < 1) {
                    // For example, 0.5 becomes (int) 500.0, giving "500m"; the cast drops the
                    // fraction rather than rounding.
                    text = ((int) (distance * 1000)) + "m";
                } else {
                    // The "#.00" pattern always shows two decimals, so 2.5 is shown as "2.50km"
                    // and 1 as "1.00km".
                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                    text = decimalFormat.format(distance) + "km";
                }
                viewHolder.distanceText.setVisibility(View.VISIBLE);
                viewHolder.distanceText.setText("| " + text);
            } else {
                viewHolder.distanceText.setVisibility(View.GONE);
            }

            if (showScore) {
                viewHolder.dealIndexLayout.setVisibility(View.VISIBLE);
                // The score is cast to int, so its fraction is dropped and not rounded.
                viewHolder.dealIndexText.setText(String.valueOf((int) customer.customerScore));
            } else {
                viewHolder.dealIndexLayout.setVisibility(View.GONE);
            }
        }

        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed or the
                // data is changing; such clicks are ignored instead of reporting a bad index.
                if (itemClickListener != null && holder.getAdapterPosition() != -1) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener, or no valid position, this returns false, so the long press is
                // not consumed and the view's default handling still runs.
                return longClickListener != null
                        && holder.getAdapterPosition() != -1
                        && longClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows no rows.
        return this.customers == null ? 0 : this.customers.size();
    }


    /**
     * Finds all child views once when the row is inflated, so binding does no view lookups.
     */
    private class CustomerViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView statusText;
        public TextView timeText;
        public TextView ownerText;
        public TextView distanceText;
        public RelativeLayout dialPhoneButton;

        public RelativeLayout dialMessageButton;
        public ImageView approvedIcon;
        LinearLayout dealIndexLayout;
        TextView dealIndexText;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            dialPhoneButton = (RelativeLayout) itemView.findViewById(R.id.dial_phone_btn);
            statusText = (TextView) itemView.findViewById(R.id.customer_status_tv);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            ownerText = (TextView) itemView.findViewById(R.id.tv_owner);
            distanceText = (TextView) itemView.findViewById(R.id.tv_distance);
            dialMessageButton = (RelativeLayout) itemView.findViewById(R.id.dial_message_btn);
            approvedIcon = (ImageView) itemView.findViewById(R.id.iv_approved);
            dealIndexLayout = (LinearLayout) itemView.findViewById(R.id.ll_deal_index);
            dealIndexText = (TextView) itemView.findViewById(R.id.tv_deal_index);
        }
    }

    /**
     * Builds the row's time line for the current sortField: a formatted date followed by a fixed
     * label, or only a label when the chosen timestamp is 0.
     */
    private String getTimeText(int position) {
        StringBuilder builder = new StringBuilder();

        if (TextUtils.equals(sortField, "createdAt")) {
            // Timestamps are passed to DateUtils as the string form of the number stored on the
            // model.
            builder.append(DateUtils.formatRecentDate(String.valueOf(customers.get(position).createdAt))).append(" ").append(" 录入");
        } else if (TextUtils.equals(sortField, "followupAt")) {
            // A followupAt of 0 means there is no follow-up time, so a text-only label is shown
            // instead of a date.
            if (customers.get(position).followupAt == 0) {
                builder.append("未跟进");
            } else {
                builder.append(DateUtils.formatRecentDate(String.valueOf(customers.get(position).followupAt))).append(" ")
                        .append(" 最后跟进");
            }
        } else if (TextUtils.equals(sortField, "fallAtDeal")) {
            // The two fall-at fields use an hour-and-minute format rather than the recent-date
            // format of the other branches; a value of 0 gives the placeholder text.
            if (customers.get(position).fallAtDeal == 0) {
                builder.append("-- 掉保");
            } else {
                builder.append(DateUtils.formatDateHourMinute(String.valueOf(customers.get(position).fallAtDeal))).append(" ").append(" 掉保");
            }

        } else if (TextUtils.equals(sortField, "fallAtComment")) {
            if (customers.get(position).fallAtComment == 0) {
                builder.append("-- 掉保");
            } else {
                builder.append(DateUtils.formatDateHourMinute(String.valueOf(customers.get(position).fallAtComment))).append(" ").append(" 掉保");
            }
        } else {
            builder.append(DateUtils.formatRecentDate(String.valueOf(customers.get(position).updatedAt))).append(" ").append(" 更新");
        }

        return builder.toString();
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    /**
     * The loading indicator is only shown when the context is a RootActivity, and both callbacks
     * dismiss it under the same check so it is never left on screen.
     */
    private void showCallDialog(CustomerModel model, final int type) {
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }

        CustomerApi.loadCustomerPhones(context, Long.toString(model.getId()), new CustomerApi.Callback() {
            @Override
            public void onResult(Object... objects) {
                if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }

                // onResult is read as two lists in a fixed order: index 0 holds the customer's own
                // numbers and index 1 holds the contacts' numbers.
                List<CustomerAndContactPhone> customerPhones = (List<CustomerAndContactPhone>) objects[0];
                List<CustomerAndContactPhone> contactPhones = (List<CustomerAndContactPhone>) objects[1];
                showPhonePopup(customerPhones, contactPhones, type);
            }

            @Override
            public void onError(String errorMsg) {
                // On failure the server's message is shown as a toast and no popup opens.
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
            }
        });
    }

    private void showPhonePopup(List<CustomerAndContactPhone> customerPhoneList, List<CustomerAndContactPhone> contactPhoneList, int phoneFlag) {
        // Both lists must be non-null; when both are empty a toast replaces the popup.
        if (customerPhoneList.size() == 0 && contactPhoneList.size() == 0) {
            Toast.makeText(context, "该客户没有电话", Toast.LENGTH_SHORT).show();
            return;
        }

        // The popup needs a window to attach to, so nothing is shown when the context is not an
        // Activity.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            CallPhonePopupWindow phonePopupWindow = new CallPhonePopupWindow(context, customerPhoneList, contactPhoneList, phoneFlag);
            phonePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The activity window is dimmed to 0.6 alpha while the popup is open; the dismiss
            // listener sets it back to 1.0.
            CustomerModeSwitch.setWindowAlpha(activity, 0.6f);
            phonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CustomerModeSwitch.setWindowAlpha(activity, 1.0f);
                }
            });
        }
    }
}
