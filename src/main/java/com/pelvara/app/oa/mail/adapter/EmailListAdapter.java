/*
 * Shows a list of EmailAbstract rows in a RecyclerView. The adapter keeps its own copy of the
 * emails, which it fills through setEmails, and builds each row through inflateViewHolder and
 * bindItemViewHolder. In edit mode each row shows a checkbox whose checked state comes from the
 * hosting EmailListActivity, keyed by folder id and eid. A tap is reported through the base
 * class's onItemClickListener with the row's current adapter position. A long press switches the
 * activity into edit mode, so the context passed in must be an EmailListActivity whenever editing
 * or long presses can happen.
 */
package com.pelvara.app.oa.mail.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EmailListAdapter extends BaseRecyclerAdapter {

    /**
     * Owned by the adapter; setEmails replaces its contents rather than the reference.
     */
    private List<EmailAbstract> emails = new ArrayList<>();
    private Context context;
    /**
     * setEmails does not read this flag, and setEditable does not notify, so rows already on
     * screen keep their old checkbox state until they are bound again.
     */
    private boolean editable = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from inflateViewHolder.
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public EmailListAdapter(Context context) {
        // Used both for the inflater service and, in bindItemViewHolder, as an EmailListActivity.
        this.context = context;
    }

    public void setEmails(List<EmailAbstract> emails) {
        // A null argument keeps the current rows and skips the refresh, while an empty list clears
        // them. The elements are copied, so later changes to the caller's list don't show up here.
        if (emails != null) {
            this.emails.clear();
            this.emails.addAll(emails);
            notifyDataSetChanged();
        }
    }

    public void setEditable(boolean edit) {
        editable = edit;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row its layout params without adding it
        // to the parent; RecyclerView adds it itself.
        View view = mLayoutInflater.inflate(R.layout.mail_list_item_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The row is read by the position argument, which is the position RecyclerView is binding.
     */
    public void bindItemViewHolder(final ViewHolder holder, int position) {
        EmailAbstract item = emails.get(position);
        if (editable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is kept from taking focus so the row can still take the tap.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setFocusableInTouchMode(false);
            // The selection key joins folder id and eid, for example folder 1 and eid "a7" give
            // "1::a7".
            holder.checkBox.setChecked(
                    ((EmailListActivity) context).isSelected(item.getFolderId() + "::" + item.getEid()));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (item != null) {

            holder.subjectView.setText(item.getSubject());
            int folder = item.getFolderId();
            // Folders 4 and 2 show the recipient instead of the sender
            String name =
                    (folder == 4 ||
                            folder == 2) ?
                            item.getToName() :
                            item.getFromName();
            holder.nameView.setText(name);
            // createTime is already in milliseconds, because EmailAbstract.fromJson multiplies the
            // seconds value by 1000.
            holder.dateView.setText(DateUtils.formatSmartDate(item.getCreateTime()));
            // The dot is hidden only when readStatus equals STATUS_READ_READED, which is 1; any
            // other value shows it.
            holder.unreadDot.setVisibility(item.getReadStatus() == EmailAbstract.STATUS_READ_READED ? View.GONE : View.VISIBLE);
            holder.attachIcon.setVisibility(item.getAttachNum() > 0 ? View.VISIBLE : View.GONE);
            // The star shows only for a markFlag of exactly 1.
            holder.starIcon.setVisibility(item.getMarkFlag() == 1 ? View.VISIBLE : View.GONE);
        }
        // The listener is set again on every bind and reads getAdapterPosition when the click
        // happens, not the bound position, so it stays correct after rows move; NO_POSITION, seen
        // while a row is being removed, is skipped.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((EmailListActivity) context).setEditable(true);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return emails.size();
    }

    public EmailAbstract getEmail(int position) {
        // An out-of-range position throws IndexOutOfBoundsException.
        return emails.get(position);
    }


    /**
     * Looks up the row's views once at creation; the subject text view is found by the id
     * R.id.mJobTitleView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, subjectView, dateView;
        public ImageView unreadDot, attachIcon, starIcon;
        public RelativeLayout itemLayout;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.layout);
            nameView = (TextView) itemView.findViewById(R.id.mNameView);
            subjectView = (TextView) itemView.findViewById(R.id.mJobTitleView);
            dateView = (TextView) itemView.findViewById(R.id.date);
            checkBox = (CheckBox) itemView.findViewById(R.id.mCheckBox);
            unreadDot = (ImageView) itemView.findViewById(R.id.itemPoint);
            attachIcon = (ImageView) itemView.findViewById(R.id.fileIcon);
            starIcon = (ImageView) itemView.findViewById(R.id.starIcon);
        }
    }
}
