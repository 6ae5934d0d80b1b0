/*
 * Lists a clue's contact entries. Each row has a title, a value and an icon chosen by contactType:
 * 1 for a phone number, 2 for a copyable value, 3 for a web address. Phone numbers are displayed
 * masked, but the tap handler uses the full stored value. It calls that value for type 1, copies
 * it to the clipboard for type 2, and opens it in WebActivity titled with the contact name for
 * type 3. The three icon drawables are loaded once in the constructor and reused for every row.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class ClueContactAdapter extends RecyclerView.Adapter {

    /**
     * Loaded once in the constructor and set on every matching row, so each Drawable instance is
     * shared across image views.
     */
    private Drawable copyDrawable;
    private Drawable phoneDrawable;
    private Drawable webDrawable;

    private Context context;
    private List<ClueContactModel> contacts;

    public ClueContactAdapter(Context context, List<ClueContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;

        Resources resources = context.getResources();
        copyDrawable = resources.getDrawable(R.drawable.icon_saleslead_copy);
        phoneDrawable = resources.getDrawable(R.drawable.icon_saleslead_phone);
        webDrawable = resources.getDrawable(R.drawable.icon_saleslead_web);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue_contact, parent, false);
        return new ClueContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClueContactModel contact = contacts.get(position);

        ClueContactViewHolder viewHolder = (ClueContactViewHolder) holder;
        viewHolder.titleView.setText(contact.contactName);

        // Holds the contact value. It is displayed unchanged for types other than 1 and masked for
        // type 1.
        String linkmanName = contact.contactValue;
        if (contact.contactType == 1) {
            // 手机
            if(!TextUtils.isEmpty(linkmanName)){
                // Every character from index 3 onward becomes '*', so "13812345678" becomes
                // "138********". A value of three characters or fewer is shown unchanged. A null
                // or empty value leaves the content view's text as it was.
                char[] nameChar = linkmanName.toCharArray();
                int i = 0;
                for (char temp : nameChar) {
                    if(i >= 3){
                        nameChar[i] = '*';
                    }
                    i++;
                }
                linkmanName = String.valueOf(nameChar);
                viewHolder.contentView.setText(linkmanName);
            }
            viewHolder.typeIconView.setImageDrawable(phoneDrawable);
        } else {
            // Types other than 2 and 3 get no icon set here.
            viewHolder.contentView.setText(linkmanName);
            if (contact.contactType == 2) {
                viewHolder.typeIconView.setImageDrawable(copyDrawable);
            } else if (contact.contactType == 3) {
                viewHolder.typeIconView.setImageDrawable(webDrawable);
            }
        }

        // The action uses contact.contactValue, the unmasked value, so a call dials the full
        // number even though the row shows it masked. Types outside 1 to 3 do nothing on tap.
        viewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (contact.contactType == 1) {
                    AndroidUtils.callPhone(context, contact.contactValue);
                } else if (contact.contactType == 2) {
                    AndroidUtils.copyToClipboard(contact.contactValue);
                } else if (contact.contactType == 3) {
                    WebActivity.navWebActivity(context, contact.contactValue, contact.contactName);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    private static class ClueContactViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public ImageView typeIconView;

        public ClueContactViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            typeIconView = (ImageView) itemView.findViewById(R.id.iv_type);
        }
    }
}
