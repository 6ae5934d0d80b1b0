/*
 * Lists the customers a caller hands over. In editable mode the user can delete entries and
 * confirm; in view-only mode tapping a row opens that customer's details. Both runActivity
 * overloads stash the list in AppHelper under this class, and only the delete flag travels in the
 * intent. onCreate takes the list and then the callback, fills customers, and builds an adapter
 * whose delete icons and row clicks depend on canDelete. updateEmptyState switches between the
 * list and the empty view on load and after each removal.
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
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewCacheHolder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectedCustomersActivity extends RootActivity {
    /**
     * Intent extra key for the delete flag; both launch paths and onCreate use it.
     */
    public static final String CAN_DELETE = "canDelete";
    public static final String CUSTOMER_DETAIL = "customerDetail";
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private boolean canDelete;
    RecyclerCommonAdapter adapter;
    /**
     * The adapter's data and the list passed to the callback, so a removal changes both.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Null when the screen is opened through the associate overload, which stashes no callback.
     */
    private CustomersSelectedCallback callback;

    public interface CustomersSelectedCallback {
        void onSelected(List<CustomerModel> customerModels);
    }

    /**
     * The list and then the callback are stashed under the same class key before startActivity,
     * and onCreate takes them back in that order.
     */
    public static void runActivity(Context context, List<CustomerModel> customers,
                                   boolean canDelete, CustomersSelectedCallback callback) {
        Intent intent = new Intent(context, ShowSelectedCustomersActivity.class);
        AppHelper.stashByClass(ShowSelectedCustomersActivity.class, customers);
        AppHelper.stashByClass(ShowSelectedCustomersActivity.class, callback);
        intent.putExtra(CAN_DELETE, canDelete);
        context.startActivity(intent);
    }

    /**
     * 不能删除，点击跳到客户详情
     */
    public static void runActivity(Context context, CustomerAssociateType customerAssociateType) {
        Intent intent = new Intent(context, ShowSelectedCustomersActivity.class);
        // View-only path: only the converted list is stashed, with no callback, and the flag is
        // set to false.
        AppHelper.stashByClass(ShowSelectedCustomersActivity.class, CustomerModel.convertAssociate2(customerAssociateType.getData()));
        intent.putExtra(CAN_DELETE, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);
        initToolbar();
        // Taken before the callback, in the order they were stashed. A missing or empty list
        // leaves customers empty.
        List<CustomerModel> stashedCustomers = (List<CustomerModel>) AppHelper.takeByClass(ShowSelectedCustomersActivity.class);
        if (CollectionUtils.isNotEmpty(stashedCustomers)) {
            this.customers.addAll(stashedCustomers);
        }
        // Runs before the adapter is created. It only reads customers and sets visibility.
        updateEmptyState();
        callback = (CustomersSelectedCallback) AppHelper.takeByClass(ShowSelectedCustomersActivity.class);
        // Defaults to true, so a missing extra means editable.
        canDelete = getIntent().getBooleanExtra(CAN_DELETE, true);
        setTitle("已选客户");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerCommonAdapter(customers, this) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.layout_selected_customers_item;
            }

            @Override
            public void bindItemView(ViewCacheHolder holder, final int position) {
                final CustomerModel item = customers.get(position);
                TextView tvCustomerName = holder.findTextView(R.id.tv_customer_name);
                ImageView imgDelete = holder.findImageView(R.id.img_delete_customer);

                tvCustomerName.setText(item.getName());

                if (canDelete) {
                    imgDelete.setVisibility(View.VISIBLE);
                    // position is captured at bind time; the range-changed notify below rebinds
                    // the following rows so their captured indices move down by one.
                    imgDelete.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // Ignores taps whose captured index is past the end of the list.
                            if (position < customers.size()) {
                                // Taps during the removal animation are ignored, because rows may
                                // not have rebound to their new indices yet.
                                if (mRecyclerView.isAnimating()) {
                                    return;
                                }
                                customers.remove(position);
                                // Example: with four customers, deleting index 1 calls
                                // notifyItemRemoved(1) and then notifyItemRangeChanged(1, 3),
                                // because getItemCount is already 3.
                                adapter.notifyItemRemoved(position);
                                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                                updateEmptyState();
                            }
                        }
                    });
                } else {
                    imgDelete.setVisibility(View.GONE);
                }
            }
        };
        // Rows open details only in view-only mode; in editable mode only the delete icon reacts.
        if (!canDelete) {
            adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnCommonItemClickListener() {
                @Override
                public void onItemClick(View v, String p) {
                    // The clicked position arrives as a string and is turned back into an index.
                    // Only the customer's id is passed on to the detail screen.
                    int position = StringUtils.toInt(p);
                    CustomerDetailActivity.navToCustomerDetail(ShowSelectedCustomersActivity.this, customers.get(position).getId());
                }
            });
        }
        mRecyclerView.setAdapter(adapter);
        final int offset = AndroidUtils.dipToPx(10F);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                // Adapter position 0 gets no top offset, so the 10dp gap appears only between
                // rows.
                if (pos != 0) {
                    outRect.top = offset;
                }
            }
        });
    }

    /**
     * Shows the empty view with the customer text and image when the list is empty, and the list
     * otherwise. It is called on load and after every deletion.
     */
    private void updateEmptyState() {
        if (customers.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            TextView tvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView imgEmpty = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            tvEmptyTitle.setText("暂无客户");
            imgEmpty.setImageResource(R.drawable.crm_empty_customer);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (canDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu selection delivers the current list and closes the screen; there is no item id
        // check here, unlike the contracts screen.
        if (callback != null) {
            callback.onSelected(customers);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }
}
