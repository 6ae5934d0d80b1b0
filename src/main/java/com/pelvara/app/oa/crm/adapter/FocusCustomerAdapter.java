/*
 * Lists followed customers with their name, a status name looked up in CustomerDictTable, the
 * owner's full name from ContactManager, an update time and a score. The phone and message buttons
 * call handleContact with action 1 or 2. handleContact shows a loading indicator when the context
 * is a RootActivity, fetches the customer's phones through CustomerApi.loadCustomerPhones, and
 * passes the result to showPhonePopup. showPhonePopup either shows a toast or opens
 * CallPhonePopupWindow at the bottom with the window dimmed. Row taps go to the ItemClickListener
 * with the bound position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.cache.CustomerDictTable;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import java.util.List;

public class FocusCustomerAdapter extends RecyclerView.Adapter {

    private List<CustomerModel> customers;
    private Context mContext;
    private ItemClickListener itemClickListener;
    public FocusCustomerAdapter(Context context, List<CustomerModel> list) {
        this.mContext = context;
        this.customers = list;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_focus_customer, parent, false);
        return new FocusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates FocusViewHolder, so this check always passes.
        if (holder instanceof FocusViewHolder) {
            final CustomerModel customer = customers.get(position);
            ((FocusViewHolder) holder).nameView.setText(customer.getName());
            ((FocusViewHolder) holder).statusView.setText(CustomerDictTable.getInstance().findStatusById(customer.getStatus()).getName());
            ((FocusViewHolder) holder).ownerView.setText("");
            if (customer.getOwnerInfo() != null) {
                // The owner's id is a string, so it is converted with StringUtils.toLong before
                // the ContactManager lookup.
                Contact contact = ContactManager.getInstance().getContact(StringUtils.toLong(customer.getOwnerInfo().id));
                // If the owner is unknown, ownerView stays empty since it was cleared above.
                if (contact != null) {
                    ((FocusViewHolder) holder).ownerView.setText(contact.getFullName());
                }
            }
            ((FocusViewHolder) holder).timeView.setText(DateUtils.formatRecentDate(String.valueOf(customer.updatedAt)) + "  " + "更新");
            ((FocusViewHolder) holder).dealIndexView.setText(String.valueOf((int) customer.customerScore));
            ((FocusViewHolder) holder).phoneLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Action 1 is used by the phone button and 2 by the message button.
                    // handleContact passes the value unchanged to CallPhonePopupWindow.
                    handleContact(customer, 1);
                }
            });
            ((FocusViewHolder) holder).messageLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    handleContact(customer, 2);
                }
            });

            ((FocusViewHolder) holder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The listener is read at tap time, so taps before setOnItemClickListener are
                    // ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
         // A null list gives zero rows, so customers.get is never reached.
         return customers == null ? 0 : customers.size();
    }

    private static class FocusViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView statusView;
        public TextView ownerView;
        public TextView timeView;
        /**
         * The score is shown after an int cast, which truncates, so 87.9 is displayed as 87.
         */
        public TextView dealIndexView;
        public View phoneLayout;
        public View messageLayout;

        public FocusViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            ownerView = (TextView) itemView.findViewById(R.id.tv_owner);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            dealIndexView = (TextView) itemView.findViewById(R.id.tv_deal_index);
            phoneLayout = itemView.findViewById(R.id.layout_phone);
            messageLayout = itemView.findViewById(R.id.layout_message);
        }
    }

    /**
     * Loading is shown only for a RootActivity context, and both the result and the error callback
     * dismiss it, so the indicator is cleared whichever way the request ends. The customer id is
     * sent as a decimal string.
     */
    private void handleContact(final CustomerModel customer, final int action) {
        if (mContext instanceof RootActivity) {
            ((RootActivity)mContext).showLoading();
        }
        CustomerApi.loadCustomerPhones(mContext, Long.toString(customer.getId()), new CustomerApi.Callback() {
            @Override
            public void onResult(Object... os) {
                if (mContext instanceof RootActivity) {
                    ((RootActivity)mContext).dismissLoading();
                }
                // The callback must pass at least two arguments, both lists. os[0] becomes the
                // first list and os[1] the second, in the order CallPhonePopupWindow receives
                // them.
                List<CustomerAndContactPhone> phoneList = (List<CustomerAndContactPhone>) os[0];
                List<CustomerAndContactPhone> cPhoneList = (List<CustomerAndContactPhone>) os[1];
                showPhonePopup(phoneList, cPhoneList, action);
            }

            @Override
            public void onError(String message) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                if (mContext instanceof RootActivity) {
                    ((RootActivity)mContext).dismissLoading();
                }

            }
        });
    }

    private void showPhonePopup(List<CustomerAndContactPhone> phoneList, List<CustomerAndContactPhone> cPhoneList, int action) {
        // Both lists must be non-null. Only when both are empty does the user get the no-phone
        // toast; one non-empty list is enough to open the popup.
        if (phoneList.size() == 0 && cPhoneList.size() == 0) {
            Toast.makeText(mContext, "该客户没有电话", Toast.LENGTH_SHORT).show();
        } else {
            // The popup needs an Activity's decor view to anchor to. With any other context,
            // nothing is shown even when phones exist.
            if (mContext instanceof Activity) {
                final Activity activity = (Activity) mContext;
                final CallPhonePopupWindow window = new CallPhonePopupWindow(mContext, phoneList, cPhoneList, action);
                window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // The window is dimmed to 0.6 after the popup is shown, and the dismiss listener
                // restores it to 1 on the same captured activity, so every way of closing the
                // popup undoes the dimming.
                CustomerModeSwitch.setWindowAlpha(activity, 0.6f);
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CustomerModeSwitch.setWindowAlpha(activity, 1f);
                    }
                });
            }
        }
    }
}
