/*
 * Shows a list of CRM contacts passed in by a caller, lets the user remove entries, and returns
 * what is left when they confirm. Both runActivity overloads put the list in the intent as a
 * serializable extra and the delete flag as a boolean. The first overload also stashes a callback
 * in AppHelper under this class. onCreate copies the list into selectedContacts, reads the flag,
 * takes the callback and builds the views. Deletions change selectedContacts in place, and the
 * options menu gives that same list to the callback before closing.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewCacheHolder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowSelectedContactsActivity extends RootActivity {
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private RecyclerCommonAdapter adapter;
    private boolean canDelete;
    /**
     * The adapter shows this list and the callback receives it, so a removal here shows up in
     * both. It starts empty, never null.
     */
    private List<ContactModel> selectedContacts = new ArrayList<>();
    /**
     * Null when the screen is opened through the associate overload, which stashes no callback;
     * onOptionsItemSelected checks for this.
     */
    private ContactsSelectedCallback callback;

    /**
     * Starts the screen and also returns the intent it used. The list must be Serializable at
     * runtime, or the cast throws ClassCastException before anything starts; an ArrayList passes.
     * The callback is stashed before startActivity so that onCreate can take it.
     */
    public static Intent runActivity(Context context, List<ContactModel> selectedContacts, boolean canDelete, ContactsSelectedCallback callback) {
        Intent intent = new Intent(context, ShowSelectedContactsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_contacts", (Serializable) selectedContacts);
        AppHelper.stashByClass(ShowSelectedContactsActivity.class, callback);
        bundle.putBoolean("can_delete", canDelete);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return intent;
    }

    /**
     * View-only entry point: it converts the associated data into ContactModel items and sets
     * can_delete to false, so no delete icons or confirm menu appear. No callback is stashed on
     * this path.
     */
    public static void runActivity(Context context, CrmContactAssociateType contactAssociateType) {
        Intent intent = new Intent(context, ShowSelectedContactsActivity.class);
        List<ContactModel> contactList = ContactModel.convertAssociate2(contactAssociateType.getData());
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_contacts", (Serializable) contactList);
        bundle.putBoolean("can_delete", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);
        // addAll runs only on a non-empty list, so a missing or empty extra leaves
        // selectedContacts empty rather than null.
        List<ContactModel> contacts = (List<ContactModel>) getIntent().getSerializableExtra("selected_contacts");
        if (CollectionUtils.isNotEmpty(contacts)) {
            selectedContacts.addAll(contacts);
        }
        // Defaults to false, so a missing extra opens the view-only mode.
        canDelete = getIntent().getBooleanExtra("can_delete", false);
        callback = (ContactsSelectedCallback) AppHelper.takeByClass(ShowSelectedContactsActivity.class);
        initViews();
    }

    private void initViews() {
        initToolbar();
        setTitle("已选联系人");
        TextView tvEmpty = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        ImageView imgEmpty = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        tvEmpty.setText("暂无联系人");
        imgEmpty.setImageResource(R.drawable.crm_empty_contact);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads selectedContacts directly, so every removal must be followed by a
        // notify call to keep the rows in step.
        adapter = new RecyclerCommonAdapter(selectedContacts, this) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_show_selected_contact;
            }

            @Override
            public void bindItemView(ViewCacheHolder holder, final int position) {
                ContactModel item = selectedContacts.get(position);
                TextView tvTitle = holder.findTextView(R.id.tv_contact_name);
                ImageView imgDelete = holder.findImageView(R.id.img_delete_contact);

                tvTitle.setText(item.getName());
                if (canDelete) {
                    imgDelete.setVisibility(View.VISIBLE);
                    // position is captured when the row is bound. notifyDataSetChanged rebinds
                    // every row after a removal, so each remaining icon gets its new index. For
                    // example, after deleting index 0 of three rows, the old rows 1 and 2 rebind
                    // as 0 and 1.
                    imgDelete.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (CollectionUtils.isNotEmpty(selectedContacts)) {
                                // The bounds check stops remove from throwing
                                // IndexOutOfBoundsException if the captured index no longer fits
                                // the list.
                                if (position >= 0 && position < selectedContacts.size()) {
                                    selectedContacts.remove(position);
                                    notifyDataSetChanged();
                                    // The empty view is switched only here, after a removal; it
                                    // becomes visible once the last contact is gone.
                                    mEmptyView.setVisibility(selectedContacts.size() == 0 ? View.VISIBLE : View.GONE);
                                }
                            }
                        }
                    });
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        // A 10dp gap, converted to pixels for the screen density.
        final int offset = AndroidUtils.dipToPx(10F);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                // Adapter position 0 gets no top offset, so the gap appears between rows and not
                // above the first one.
                if (pos != 0) {
                    outRect.top = offset;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item is added only in editable mode.
        if (canDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection delivers the current list, possibly reduced, and closes the screen.
        if (callback != null) callback.onSelected(selectedContacts);
        finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * Receives the list that remains after the user's deletions.
     */
    public interface ContactsSelectedCallback {
        void onSelected(List<ContactModel> contactModels);
    }
}
