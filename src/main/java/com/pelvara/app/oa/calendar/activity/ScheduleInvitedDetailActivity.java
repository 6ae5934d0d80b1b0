/*
 * Loads the people invited to one schedule from the server and shows them in a five-column grid,
 * grouped under "pending", "accepted" and "rejected" headers, with a summary line of invitee names
 * above it. The request callback calls fillUsers, which builds the summary and sorts each
 * individual invitee into one of three status lists. It then hands those lists to InviteAdapter,
 * which flattens them into header rows and user rows. A span lookup makes each header fill a whole
 * row. Tapping a user opens that contact's detail screen.
 */
package com.pelvara.app.oa.calendar.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.model.ScheduleInvited;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ScheduleInvitedDetailActivity extends BaseActivity {

    @BindView(R.id.users_grid)
    RecyclerView recyclerView;
    @BindView(R.id.department_content)
    TextView textView;

    private InviteAdapter adapter;
    /**
     * fillUsers fills these three status lists and the adapter copies their entries into its own
     * row list; fillUsers only ever appends to them.
     */
    private ArrayList<UserMeta> pendingUsers = new ArrayList<>();
    private ArrayList<UserMeta> acceptedUsers = new ArrayList<>();
    private ArrayList<UserMeta> rejectedUsers = new ArrayList<>();
    /**
     * Group-invite entries of type 11 and of types 1 or 8 are collected here; they feed only the
     * summary text, not the grid.
     */
    private ArrayList<UserMeta> groupUsers = new ArrayList<>();
    private ArrayList<UserMeta> sectionUsers = new ArrayList<>();

    /**
     * Summary text for textView; it stays empty until a response has been processed.
     */
    private String inviteSummary = "";
    /**
     * Creator id from the intent; entries with this id are left out of the summary and of the
     * accepted list.
     */
    private String creatorId;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.schedule_invited_detail_layout);
        ButterKnife.bind(this);
        initToolbar2();
        // initViews creates the adapter before initData starts the request, so it already exists
        // when the success callback calls updateData.
        initViews();
        initData();
    }

    private void initViews() {
        setTitle("被邀请人");
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        // The lists are still empty here, so the adapter starts with no rows.
        adapter = new InviteAdapter(this, pendingUsers, acceptedUsers, rejectedUsers, layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // The caller must supply "createdById" and "id"; the schedule id is formatted into the
        // request path, e.g. id 42 gives "schedule/42/invite".
        creatorId = getIntent().getStringExtra("createdById");
        loadInvited(getIntent().getStringExtra("id"));
    }

    private void loadInvited(final String scheduleId) {
        showDialog();
        PelvaraRestClient.getWithJsonCallback(this, String.format("schedule/%s/invite", scheduleId), null, new ResponseCallback<WbgResponse<ScheduleInvited>>() {
            @Override
            public void onSuccess(WbgResponse<ScheduleInvited> response) {
                // fillUsers must run first: it fills the lists that updateData rebuilds rows from,
                // and it sets inviteSummary, which is shown next.
                fillUsers(response.data);
                adapter.updateData(pendingUsers, acceptedUsers, rejectedUsers);
                textView.setText(inviteSummary);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                // On error the lists and summary keep whatever they held before.
                AppHelper.showToast("请求失败");
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Returns at once on a null response, leaving the summary and lists unchanged.
     */
    private void fillUsers(ScheduleInvited invited) {
        if (invited == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (invited.singleInviteItemsInfo != null) {
            for (UserMeta meta : invited.singleInviteItemsInfo) {
                if (meta.id.equals(creatorId)) {
                    continue;
                }
                // Every name is followed by the separator; only the final one is trimmed off
                // below.
                builder.append(meta.fullname).append("、");
            }
        }
        // only the last entry of type 12 is shown
        UserMeta depMeta = null;
        if (invited.groupInviteItemsInfo != null) {
            for (UserMeta meta : invited.groupInviteItemsInfo) {
                // Each type matches at most one branch below; all other types are ignored.
                int type = meta.type;
                if (type == 11) {
                    groupUsers.add(meta);
                }
                if (type == 1 || type == 8) {
                    sectionUsers.add(meta);
                }
                if (type == 12) {
                    depMeta = meta;
                }
            }
        }
        // The summary order is single invitees, then type 11, then types 1 or 8, then the one
        // type-12 entry. Example: singles A (the creator) and B, a type-11 G, a type-1 S, and
        // type-12 entries D1 then D2 give "B、G、S、D2".
        for (UserMeta meta : groupUsers) {
            builder.append(meta.fullname).append("、");
        }
        for (UserMeta meta : sectionUsers) {
            builder.append(meta.fullname).append("、");
        }
        if (depMeta != null) {
            builder.append(depMeta.fullname).append("、");
        }
        // Only the last separator is removed; if nothing was appended the summary is the empty
        // string.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == '、') {
            builder.deleteCharAt(builder.length() - 1);
        }

        inviteSummary = builder.toString();
        if (invited.singleInvited != null) {
            for (int i = 0; i < invited.singleInvited.size(); i++) {
                ScheduleInvited.InvitedItem item = invited.singleInvited.get(i);
                if (item == null) {
                    continue;
                }
                // 0 = pending, 1 = accepted, 2 = rejected
                int status = Integer.valueOf(item.inviteStatus);
                if (status == 1) {
                    // The creator is dropped only from the accepted list; a pending or rejected
                    // creator still appears.
                    if (!item.userId.equals(creatorId)) {
                        acceptedUsers.add(item.userIdInfo);
                    }
                } else if (status == 0) {
                    pendingUsers.add(item.userIdInfo);
                } else if (status == 2) {
                    rejectedUsers.add(item.userIdInfo);
                }
            }
        }
    }

    /**
     * Keeps one flat row list of headers and users; view type 1 is a header and 0 is a user, and
     * newHolder, getItemViewType and InviteViewHolder must agree on these values.
     */
    private static class InviteAdapter extends RecyclerView.Adapter<InviteViewHolder> {

        private LayoutInflater inflater;
        /**
         * Rows are in display order; each header is directly followed by the users it counts.
         */
        private ArrayList<InviteListItem> items = new ArrayList<>();

        public InviteAdapter(Context context, List<UserMeta> pendingUsers,
                             final List<UserMeta> acceptedUsers, List<UserMeta> rejectedUsers,
                             final GridLayoutManager layoutManager) {
            this.inflater = LayoutInflater.from(context);
            buildItems(pendingUsers, acceptedUsers, rejectedUsers);
            // section headers take a full row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 2 pending users and 5 columns, position 0 spans 5 and
                    // positions 1 and 2 span 1 each.
                    return items.get(position).isHeader ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        /**
         * buildItems appends rows for the given lists to items, then the whole grid is redrawn.
         */
        public void updateData(List<UserMeta> pendingUsers, List<UserMeta> acceptedUsers, List<UserMeta> rejectedUsers) {
            buildItems(pendingUsers, acceptedUsers, rejectedUsers);
            notifyDataSetChanged();
        }

        public InviteViewHolder newHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = inflater.inflate(R.layout.header_receipt_item, parent, false);
            } else {
                view = inflater.inflate(R.layout.like_user_list_item, parent, false);
            }
            return new InviteViewHolder(view, viewType);
        }

        /**
         * A list with no members adds neither a header nor rows, so that section is absent. Each
         * header title ends with its member count; e.g. 3 accepted users give a title ending in "·
         * 3".
         */
        public void buildItems(List<UserMeta> pendingUsers, List<UserMeta> acceptedUsers, List<UserMeta> rejectedUsers) {
            if (!pendingUsers.isEmpty()) {
                items.add(new InviteListItem(true, "未处理 · " + pendingUsers.size(), null));
                for (UserMeta user : pendingUsers) {
                    items.add(new InviteListItem(false, "", user));
                }
            }
            if (!acceptedUsers.isEmpty()) {
                items.add(new InviteListItem(true, "已接受 · " + acceptedUsers.size(), null));
                for (UserMeta user : acceptedUsers) {
                    items.add(new InviteListItem(false, "", user));
                }
            }
            if (!rejectedUsers.isEmpty()) {
                items.add(new InviteListItem(true, "已拒绝 · " + rejectedUsers.size(), null));
                for (UserMeta user : rejectedUsers) {
                    items.add(new InviteListItem(false, "", user));
                }
            }
        }

        public void fillHolder(InviteViewHolder holder, int position) {
            holder.bindItem(items.get(position), position);
        }

        @Override
        public void onBindViewHolder(InviteViewHolder holder, int position) {
            fillHolder(holder, position);
        }

        @Override
        public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isHeader ? 1 : 0;
        }
    }

    /**
     * The views looked up depend on the row type: headers fill label and divider, user rows fill
     * photo and label, and the remaining field stays null.
     */
    private static class InviteViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView photo;
        private TextView label;
        private View divider;

        public InviteViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 1) {
                label = (TextView) itemView.findViewById(R.id.section);
                divider = itemView.findViewById(R.id.divider);
            }
            if (type == 0) {
                photo = (SimpleDraweeView) itemView.findViewById(R.id.user_photo);
                label = (TextView) itemView.findViewById(R.id.user_name);
            }
        }

        public void bindItem(final InviteListItem item, int position) {
            if (item.isHeader) {
                label.setText(item.title);
                // The first row's header hides its divider so no line is drawn above the top of
                // the grid.
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } else if (item.user != null){
                photo.setImageURI(ImageUtil.getImageUrl(item.user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                label.setText(item.user.fullname);
                // A new listener is set on each bind and replaces the previous row's one, so a
                // click opens the user currently shown in this recycled view.
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        UserContactDetailActivity.runActivity(itemView.getContext(), item.user.id);
                    }
                });
            }
        }
    }

    /**
     * A row is either a header (title set, user null) or a user (empty title, user set).
     */
    private static class InviteListItem {
        public boolean isHeader;
        public String title;
        public UserMeta user;

        public InviteListItem(boolean isHeader, String title, UserMeta user) {
            this.isHeader = isHeader;
            this.title = title;
            this.user = user;
        }
    }
}
