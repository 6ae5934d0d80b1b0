/*
 * Lists the users that an attendance query returns for one date and one type, showing each user's
 * avatar, name and department. The caller passes a title, a time and a type through the intent.
 * onCreate sets up the list and immediately requests attendance/userListByType with the time and
 * type as string parameters. A loading dialog covers the request. A missing or empty result hides
 * the list and shows the empty view. Otherwise the items are stored in users and a new adapter
 * reads them from that field.
 */
package com.pelvara.app.oa.hrm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.hrm.model.AttendanceUserItem;
import com.pelvara.app.oa.hrm.model.AttendanceUsers;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class HrmContactListActivity extends BaseActivity {

    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    ContactAdapter adapter;
    /**
     * Null until a non-empty response arrives; the adapter reads this field directly and reports 0
     * items while it is null.
     */
    List<AttendanceUserItem> users;

    /**
     * The three extras written here are read back in initViews and loadUsers under
     * the same keys.
     */
    public static void navHrmContactListActivity(Context context, String title, long time, int type) {
        Intent intent = new Intent(context, HrmContactListActivity.class);
        intent.putExtra("_intent_title", title);
        intent.putExtra("_intent_params_time", time);
        intent.putExtra("_intent_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_contact_list_activity_layout);
        ButterKnife.bind(this);
        initToolbar2();

        initViews();
        loadUsers();

    }

    private void initViews() {
        // The resource title is overwritten at once by the title from the intent.
        setTitle(R.string.hrm_title);
        setTitle(getIntent().getStringExtra("_intent_title"));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadUsers() {
        int type = getIntent().getIntExtra("_intent_type", 0);
        // Missing extras default to 0, and both values are sent as decimal strings, so a time of
        // 1500 becomes "1500".
        long time = getIntent().getLongExtra("_intent_params_time", 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("attendanceDate", String.valueOf(time));
        params.put("type", String.valueOf(type));

        showDialog();
        PelvaraRestClient.getWithResultCallback(this, "attendance/userListByType", params, new ResponseCallback<WbgResponse<AttendanceUsers>>() {

            @Override
            public void onSuccess(WbgResponse<AttendanceUsers> response) {
                super.onSuccess(response);

                // A null at any level, or a list with no items, counts as no result; the list
                // stays without an adapter in that case.
                if (response == null || response.data == null || response.data.items == null || response.data.items.size() <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                users = response.data.items;
                // A new adapter is created for each response; it keeps no copy of the data and
                // reads users on every call.
                adapter = new ContactAdapter();
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The dialog opened before the request is dismissed here and not in onSuccess, so
                // it also closes on the empty-result path that returns early.
                dismissDialog();
            }
        });

    }

    class ContactAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder is the only factory and always builds
            // HrmContactListViewHolder.
            bindHolder((HrmContactListViewHolder) holder, position);
        }

        public HrmContactListViewHolder createHolder(ViewGroup parent, int viewType) {
            return new HrmContactListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hrm_contact_list_item, parent, false));
        }

        public void bindHolder(HrmContactListViewHolder holder, int position) {
            holder.bind(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users != null ? users.size() : 0;
        }

    }

    static class HrmContactListViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatar)
        public SimpleDraweeView avatar;
        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.title)
        public TextView title;

        public HrmContactListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null entry clears all three views, so a recycled row does not keep the previous user's
         * avatar or text.
         */
        public void bind(AttendanceUserItem user) {
            if (user == null) {
                avatar.setImageURI("");
                name.setText("");
                title.setText("");
                return;
            }
            // The stored avatar is turned into the small-size image URL before loading.
            avatar.setImageURI(ImageUtil.getImageUrl(user.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            name.setText(user.name);
            title.setText(user.department);
        }
    }
}
