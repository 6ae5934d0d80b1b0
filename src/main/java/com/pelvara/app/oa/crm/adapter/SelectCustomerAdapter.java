/*
 * Lists customers for picking, each row showing name, dictionary status, owner, last update time,
 * deal icon and, when enabled, a formatted distance. Selection lives in the caller's
 * selectedCustomers list and is edited in place: a tap removes a customer already selected by id,
 * otherwise it replaces the selection in SelectCustomerActivity.SINGLE_SELECT_CUSTOMER mode or
 * appends in other modes, then all rows rebind and SelectionListener is told. It also implements
 * SectionIndexer on the first character of each customer's sortLetters.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectCustomerActivity;
import com.pelvara.app.oa.crm.cache.CustomerDictTable;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.util.List;

public class SelectCustomerAdapter extends RecyclerView.Adapter implements SectionIndexer {

    private List<CustomerModel> customers;
    private List<CustomerModel> selectedCustomers;
    private LayoutInflater inflater;
    /**
     * Takes effect on the next bind, since setDistanceVisible does not refresh rows itself.
     */
    private boolean distanceVisible;
    private int selectionMode;
    private SelectionListener listener;

    public static interface SelectionListener {
        void onSelectionChanged();
    }

    public SelectCustomerAdapter(
            List<CustomerModel> customers,
            Activity activity,
            List<CustomerModel> selectedCustomers,
            int selectionMode,
            SelectionListener listener) {

        this.customers = customers;
        this.selectedCustomers = selectedCustomers;
        this.selectionMode = selectionMode;
        inflater = LayoutInflater.from(activity);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.select_customer_list_item, parent, false);
        return new CustomerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only topMargin changes on the existing params object: 5dp for the first row, 0 for
        // others so a recycled first-row holder loses the gap.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            params.topMargin = AndroidUtils.dipToPx(5.0F);
        } else {
            params.topMargin = 0;
        }
        final CustomerModel customer = customers.get(position);
        final CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;
        customerViewHolder.titleView.setText(customer.getName());

        // 状态
        String status = CustomerDictTable.getInstance().findStatusById(customer.getStatus()).getName();
        customerViewHolder.statusView.setText(status.length() >= 10 ?
                status.substring(0, 10) + "..."
                : status);

        // 负责人姓名
        UserMeta owner = customer.getOwnerInfo();
        if (owner != null) {
            customerViewHolder.ownerView.setText(owner.fullname);
        } else {
            customerViewHolder.ownerView.setText("");
        }

        // 时间
        customerViewHolder.timeView.setText(DateUtils.formatDateTimeMinute(customer.updatedAt) + "更新");

        // 选中状态
        if (isSelected(customer)) {
            customerViewHolder.checkBox.setChecked(true);
        } else {
            customerViewHolder.checkBox.setChecked(false);
        }

        //成交状态
        customerViewHolder.approvedIcon.setVisibility(customer.dealStatus == 0 ? View.GONE : View.VISIBLE);

        // 距离
        if (distanceVisible) {
            // With no distance text the row shows an unknown-distance label.
            if (TextUtils.isEmpty(customer.getDistance())) {
                customerViewHolder.distanceView.setText("| 未知距离");
            } else {
                String distanceStatus = "";
                // The value is treated as kilometres: below 0.1 shows "<100m", 0.1 up to 1 becomes
                // whole metres (0.456 gives "456m"), above 30 shows ">30km", and 1 to 30 keeps two
                // decimals (2.5 gives "2.50km", exactly 30 gives "30.00km").
                double distance = StringUtils.toDouble(customer.getDistance());
                if (distance < 0.1) {
                    distanceStatus = "<100m";
                } else if (distance >= 0.1 && distance < 1) {
                    distanceStatus = (int) (distance * 1000) + "m";
                } else if (distance > 30) {
                    distanceStatus = ">30km";
                } else {
                    DecimalFormat format = new DecimalFormat("#.00");
                    distanceStatus = format.format(distance) + "km";
                }
                customerViewHolder.distanceView.setText("| " + distanceStatus);
            }

            customerViewHolder.distanceView.setVisibility(View.VISIBLE);
        } else {
            customerViewHolder.distanceView.setVisibility(View.GONE);
        }

        customerViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isSelected(customer)) {
                    removeCustomer(customer);
                } else {
                    // 1002: single selection mode
                    if (selectionMode == SelectCustomerActivity.SINGLE_SELECT_CUSTOMER) {
                        selectedCustomers.clear();
                        selectedCustomers.add(customer);
                    } else {
                        selectedCustomers.add(customer);
                    }
                }
                // Rebinding every row lets the old pick in single mode lose its tick.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
    }

    /**
     * Matches by id, so another instance with the same id is treated as selected.
     */
    private boolean isSelected(CustomerModel customer) {
        boolean selected = false;
        for (CustomerModel model : selectedCustomers) {
            if (model.getId() == customer.getId()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Removes the first entry whose id matches; no match leaves the list unchanged.
     */
    private void removeCustomer(CustomerModel customer) {
        int index = -1;
        for (int i = 0, count = selectedCustomers.size(); i < count; i++) {
            if (selectedCustomers.get(i).getId() == customer.getId()) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            selectedCustomers.remove(index);
        }
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    public void setDistanceVisible(boolean visible) {
        distanceVisible = visible;
    }

    private static class CustomerViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView ownerView;
        public TextView timeView;
        public CheckBox checkBox;
        public TextView statusView;
        public TextView distanceView;
        public ImageView approvedIcon;

        public CustomerViewHolder(View v) {
            super(v);
            // The row is clickable while the check box can take neither focus nor clicks, so taps
            // reach the row listener and the box only mirrors selection.
            v.setClickable(true);
            titleView = (TextView) v.findViewById(R.id.title);
            ownerView = (TextView) v.findViewById(R.id.tv_owner_name);
            timeView = (TextView) v.findViewById(R.id.tv_update_time);
            checkBox = (CheckBox) v.findViewById(R.id.select_customer_btn);
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
            statusView = (TextView) v.findViewById(R.id.status);
            distanceView = (TextView) v.findViewById(R.id.tv_distance);
            approvedIcon = (ImageView) v.findViewById(R.id.iv_approved);
        }
    }

    @Override
    public int getSectionForPosition(int i) {
        // The section is the character code of the first sort letter as stored, e.g. 'A' gives 65.
        return customers.get(i).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        // Scans from the top and returns the first row whose upper-cased first sort letter equals
        // the section code, or -1 if none; section 66 finds the first row sorted under "b" or "B".
        for (int j = 0, count = getItemCount(); j < count; j++) {
            if (customers.get(j).getSortLetters().toUpperCase().charAt(0) == i) {
                return j;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied.
        return null;
    }
}
