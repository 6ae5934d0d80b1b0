/*
 * Lists CRM contacts in a RecyclerView with four row layouts, chosen by which of title and
 * customer name a contact has. getItemViewType computes a type from 0 to 3, and onCreateViewHolder
 * maps that type to a layout and a matching holder subclass. onBindViewHolder fills the shared
 * name and buttons on every holder, then any extra fields its subclass has. Both buttons go
 * through callPhone, which splits the contact's comma-separated numbers and opens a
 * CallPhonePopupWindow over the hosting Activity. Row taps and long presses go to the optional
 * listeners.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.util.CustomerModeSwitch;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmContactAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ContactModel> contacts;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    public CrmContactAdapter(Context context, List<ContactModel> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Both checks use TextUtils.isEmpty, so null and "" count alike; a contact with a title
        // but no customer name gets type 1.
        if (TextUtils.isEmpty(contacts.get(position).getCustomerName())) {
            if (TextUtils.isEmpty(contacts.get(position).getTitle())) {
                type = 3;//显示没有职称也没有客户名称
            } else {
                type = 1;//不显示客户名称
            }
        } else {
            if (TextUtils.isEmpty(contacts.get(position).getTitle())) {
                type = 2;//不显示职称
            } else {
                type = 0;//职称和客户名称都显示
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseContactViewHolder contactViewHolder;
        // The holder built here decides which extra fields onBindViewHolder fills, so the type,
        // the layout and the holder class must stay matched; type 3 and any other value get the
        // base holder.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_with_everything, parent, false);
            contactViewHolder = new FullContactViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_customer, parent, false);
            contactViewHolder = new TitleViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_title, parent, false);
            contactViewHolder = new CustomerViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_anything, parent, false);
            contactViewHolder = new BaseContactViewHolder(view);
        }
        return contactViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ContactModel contact = contacts.get(position);
        // Only the first row gets a 5 dp top gap. Other rows reset the margin to 0 because a
        // recycled view may have been the first row before.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = AndroidUtils.dipToPx(5.0f);
        } else {
            layoutParams.topMargin = 0;
        }
        holder.itemView.setLayoutParams(layoutParams);
        // Every holder from onCreateViewHolder extends BaseContactViewHolder, so this block runs
        // for all rows.
        if (holder instanceof BaseContactViewHolder) {
            BaseContactViewHolder baseHolder = (BaseContactViewHolder) holder;
            baseHolder.name.setText(contact.getName());

            // Call uses a plain listener and message uses SafeClickListener; jump type 1 or 2 is
            // handed on unchanged to CallPhonePopupWindow.
            baseHolder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone(contact.getPhone(), 1);
                }
            });
            baseHolder.messageButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    callPhone(contact.getPhone(), 2);
                }
            });
            // Click and long-click listeners are set again on each bind, so they report the
            // position this row was bound at.
            baseHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
            baseHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false when no listener is set leaves the long press unconsumed, so
                    // the view's normal handling goes on.
                    boolean longClicked = false;
                    if (itemLongClickListener != null) {
                        longClicked = itemLongClickListener.onItemLongClick(v, position);
                    }
                    return longClicked;
                }
            });
        }
        // Extra fields are filled only for the subclass that has them; a type 3 row matches none
        // of these branches.
        if (holder instanceof FullContactViewHolder) {
            FullContactViewHolder fullHolder = (FullContactViewHolder) holder;
            fullHolder.title.setText(contact.getTitle());
            fullHolder.customerName.setText(contact.getCustomerName());
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.title.setText(contact.getTitle());
        } else if (holder instanceof CustomerViewHolder) {
            CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;
            customerViewHolder.customerName.setText(contact.getCustomerName());
        }
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Splits phoneNumber on commas and drops empty pieces. "123,,456" gives two entries, while ","
     * gives none and shows the same no-phone toast as an empty string.
     */
    private void callPhone(String phoneNumber, int jumpType) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(context, "该联系人没有电话", Toast.LENGTH_SHORT).show();
        } else {
            List<CustomerAndContactPhone> phones = new ArrayList<>();
            for (String s : phoneNumber.split(",")) {
                if (!TextUtils.isEmpty(s)) {
                    CustomerAndContactPhone customerAndContactPhone = new CustomerAndContactPhone();
                    // Entries carry an empty name; a contact row supplies only numbers.
                    customerAndContactPhone.setName("");
                    customerAndContactPhone.setPhone(s);
                    phones.add(customerAndContactPhone);
                }
            }
            if (phones.isEmpty()) {
                Toast.makeText(context, "该联系人没有电话", Toast.LENGTH_SHORT).show();
            } else {
                // The popup is anchored at the bottom centre of the Activity's decor view, so with
                // a non-Activity context nothing is shown.
                if (context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    CallPhonePopupWindow callPhonePopupWindow = new CallPhonePopupWindow(context, null, phones, jumpType);
                    callPhonePopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // The window is dimmed to 0.6 alpha while the popup is open. The dismiss
                    // listener restores full opacity whenever the popup closes.
                    CustomerModeSwitch.setWindowAlpha(activity, 0.6f);
                    callPhonePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            CustomerModeSwitch.setWindowAlpha(activity, 1.0f);
                        }
                    });
                }
            }
        }
    }

    /**
     * Base holder for type 3 rows and parent of the other three, holding the name and the two
     * buttons that every row binds.
     */
    private class BaseContactViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RelativeLayout callButton;
        public RelativeLayout messageButton;

        public BaseContactViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_contact_name);
            callButton = (RelativeLayout) view.findViewById(R.id.call_btn);
            messageButton = (RelativeLayout) view.findViewById(R.id.dial_message_btn);
        }
    }

    /**
     * Holder for type 1 rows, adding only the title.
     */
    private class TitleViewHolder extends BaseContactViewHolder {
        public TextView title;

        public TitleViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_contact_title);
        }
    }

    /**
     * Holder for type 2 rows, adding only the customer name.
     */
    private class CustomerViewHolder extends BaseContactViewHolder {
        public TextView customerName;

        public CustomerViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.tv_contact_customer);
        }
    }

    /**
     * Holder for type 0 rows, with both title and customer name.
     */
    private class FullContactViewHolder extends BaseContactViewHolder {
        public TextView customerName;
        public TextView title;

        public FullContactViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.tv_contact_customer);
            title = (TextView) view.findViewById(R.id.tv_contact_title);
        }
    }
}
