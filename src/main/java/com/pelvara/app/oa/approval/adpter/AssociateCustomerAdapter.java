/*
 * Renders customers, each with its contacts and their phone numbers, as rows of a NestedListView
 * through the NestedAdapter base, which supplies the inflater, context and items used here.
 * createViewHolder builds one row view with a top margin. bindView fills the row's name, address
 * and contact list, then returns whatever the base class's bindView returns. Contact rows are
 * built anew on each bind by createContactView: the contacts container is emptied and refilled
 * every time.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.view.NestedListView;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.List;
import java.util.StringTokenizer;

public class AssociateCustomerAdapter extends NestedListView.NestedAdapter<CustomerModel, AssociateCustomerAdapter.CustomerViewHolder> {

    public AssociateCustomerAdapter(Context context, List<CustomerModel> items) {
        super(context, items);
    }

    @Override
    public CustomerViewHolder createViewHolder() {
        // Inflated with no parent, so the layout gets no params from a container; the explicit
        // LayoutParams below supply full width and height and a top margin of approval_10dp.
        View view = inflater.inflate(R.layout.associate_customer_item, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.approval_10dp), 0, 0);
        view.setLayoutParams(params);
        return new CustomerViewHolder(view);
    }

    @Override
    public View bindView(CustomerViewHolder holder, int position) {
        CustomerModel model = items.get(position);
        // A null customer returns null instead of the base class's view and leaves the holder's
        // views as they were.
        if (model == null) {
            return null;
        }

        // An empty name clears nameView, so a reused holder does not keep an earlier
        // name.
        if (!TextUtils.isEmpty(model.getName())) {
            holder.nameView.setText(model.getName());
        } else {
            holder.nameView.setText("");
        }

        // An empty or null address shows the no_contact string in its place.
        if (TextUtils.isEmpty(model.getAddress())) {
            holder.addressView.setText(context.getResources().getString(R.string.no_contact));
        } else {
            holder.addressView.setText(model.getAddress());
        }

        // Emptying the container first keeps a rebound holder from stacking the contact views of
        // earlier customers. With no contacts it then holds a single 12sp placeholder text.
        holder.contactsContainer.removeAllViews();
        if (model.getContact() == null || model.getContact().isEmpty()) {
            TextView contactText = new TextView(context);
            contactText.setText(context.getResources().getString(R.string.no_contact));
            contactText.setTextColor(context.getResources().getColor(R.color.color_333333));
            contactText.setTextSize(12);
            holder.contactsContainer.addView(contactText);
        } else {
            for (ContactModel contactModel : model.getContact()) {
                View contactView = createContactView(holder.contactsContainer, contactModel);
                holder.contactsContainer.addView(contactView);
            }
        }
        return super.bindView(holder, position);
    }

    private View createContactView(ViewGroup parent, ContactModel contact) {
        View itemView = inflater.inflate(R.layout.associate_contact_item, parent, false);
        TextView contactName = (TextView) itemView.findViewById(R.id.contact_name);
        LinearLayout phoneContainer = (LinearLayout) itemView.findViewById(R.id.contact_phone_container);
        // A null contact still yields an inflated row, with an empty name and no phone lines.
        contactName.setText(contact == null ? "" : contact.getName());

        if (contact != null && !TextUtils.isEmpty(contact.getPhone())) {
            // Splits the comma-separated phone string and puts two numbers on each line, joined by
            // '、': "a,b,c" yields the lines "a、b" and "c". StringTokenizer skips empty tokens, so
            // "a,,b" gives the single line "a、b".
            StringTokenizer stringTokenizer = new StringTokenizer(contact.getPhone(), ",");
            while (stringTokenizer.hasMoreTokens()) {
                StringBuilder phones = new StringBuilder(stringTokenizer.nextToken());
                if (stringTokenizer.hasMoreTokens()) {
                    phones.append("、").append(stringTokenizer.nextToken());
                }
                TextView phone = new TextView(context);
                phone.setText(phones.toString());
                phone.setTextColor(context.getResources().getColor(R.color.color_666666));
                phone.setTextSize(12);
                phoneContainer.addView(phone);
            }
        }
        return itemView;
    }

    class CustomerViewHolder extends NestedListView.ViewHolder {
        TextView nameView;
        TextView addressView;
        LinearLayout contactsContainer;

        CustomerViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.customer_name);
            addressView = (TextView) view.findViewById(R.id.customer_address);
            contactsContainer = (LinearLayout) view.findViewById(R.id.customer_contacts);
        }
    }
}
