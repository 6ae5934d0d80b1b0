/*
 * Lists the call's guests, minus the owner, as rows of which at most one can be marked, and
 * exposes that choice through getSelectedUserId. Rows are rebuilt from the shared call manager's
 * guest map on construction and on refresh. Each row object carries a selected flag, while the
 * adapter keeps the chosen user id, so the choice survives rebuilding. A row click sets flags and
 * notifies the previously chosen row so it redraws unmarked.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.AgoraCallManager;
import com.pelvara.app.oa.agora.util.AgoraUtils;
import com.pelvara.app.oa.agora.model.AgoraUser;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

public class AgoraConfirmUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ConfirmItem> items;
    private LayoutInflater inflater;
    private AgoraCallManager agoraManager;
    /**
     * Stays 0 until a row is clicked, so getSelectedUserId reports 0 when nothing is chosen.
     */
    private long selectedUserId;

    public AgoraConfirmUserAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        agoraManager = AgoraCallManager.getInstance();
        loadUsers();
    }

    public void refresh() {
        loadUsers();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with a new one built from the guest map, so rows follow that map's
     * iteration order; each row's selected flag is recomputed from selectedUserId.
     */
    private void loadUsers() {
        items = new ArrayList<>();
        for (AgoraUser u : agoraManager.getGuestMap().values()) {
            if (u.getUserId() == agoraManager.getOwnerId()) {
                continue;
            }
            items.add(new ConfirmItem(selectedUserId == u.getUserId(), u));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.agora_manager_user_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConfirmItem item = items.get(position);
        ((UserViewHolder) holder).bind(item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ConfirmItem {
        AgoraUser user;
        boolean selected;

        public ConfirmItem(boolean selected, AgoraUser user) {
            this.selected = selected;
            this.user = user;
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatar)
        SimpleDraweeView avatar;
        @BindView(R.id.status)
        TextView status;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.department)
        TextView department;
        @BindView(R.id.remove)
        ImageView remove;
        @BindView(R.id.check)
        CheckBox cb_check;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final ConfirmItem item) {
            // The checkbox is always left ticked; selection is shown by toggling its visibility
            // below, not its checked state.
            cb_check.setChecked(true);
            remove.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row is marked and shown at once without a notify, so only other
                    // rows need redrawing.
                    item.selected = true;
                    cb_check.setVisibility(View.VISIBLE);
                    // single selection: clear the previously selected user
                    for (int i = 0; i < items.size(); i++) {
                        ConfirmItem confirmItem = items.get(i);
                        // Example: with user 5 selected, clicking user 7's row clears the row
                        // holding 5 and redraws its position; clicking 5's row again skips itself
                        // because it is the same item.
                        if (selectedUserId == confirmItem.user.getUserId() && confirmItem != item) {
                            confirmItem.selected = false;
                            notifyItemChanged(i);
                        }
                    }
                    // Recorded after the loop, because the loop matches rows against the old id.
                    selectedUserId = item.user.getUserId();
                }
            });

            cb_check.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            final Contact contact = item.user.getContact();
            final AgoraUser user = item.user;
            avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(contact.getFullName());
            String departPaths = AgoraUtils.getDepartPaths(contact.getId());
            // An empty department path shows a fixed placeholder text.
            String department = TextUtils.isEmpty(departPaths) ? "无" : departPaths;
            this.department.setText(department);
            // Colours are reset on every bind because a recycled holder may still carry the grey
            // of an earlier status 6 row.
            name.setTextColor(Color.parseColor("#666666"));
            this.department.setTextColor(Color.parseColor("#666666"));
            // Only statuses 1, 6 and 2 show a status label, each with its own text; any other
            // status hides it.
            if (user.getStatus() == 1) {
                status.setVisibility(View.VISIBLE);
                status.setText("呼叫中");
            } else if (user.getStatus() == 6) {
                status.setVisibility(View.VISIBLE);
                status.setText("离线");
                name.setTextColor(Color.parseColor("#B3B3B3"));
                this.department.setTextColor(Color.parseColor("#B3B3B3"));
            } else if (user.getStatus() == 2) {
                status.setVisibility(View.VISIBLE);
                status.setText("拒接");
            } else {
                status.setVisibility(View.GONE);
            }
        }
    }

    public long getSelectedUserId() {
        return selectedUserId;
    }
}
