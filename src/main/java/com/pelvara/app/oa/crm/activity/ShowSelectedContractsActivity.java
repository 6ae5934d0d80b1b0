/*
 * Lists the contracts a caller hands over. In editable mode the user can delete entries and
 * confirm; in view-only mode tapping a row opens that contract's details. Both runActivity
 * overloads pass the list through AppHelper's stash under this class, and only the delete flag
 * travels as an intent extra. onCreate takes the stashed list and callback, fills contracts, and
 * sets up an adapter whose delete icons and row clicks depend on canDelete. updateEmptyState
 * switches between the list and the empty view after loading and after each removal.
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
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewCacheHolder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示选择的合同
 */
public class ShowSelectedContractsActivity extends RootActivity {
    /**
     * Intent extra key for the delete flag; both launch paths and onCreate use it.
     */
    public static final String CAN_DELETE = "canDelete";
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private boolean canDelete;
    RecyclerCommonAdapter adapter;
    /**
     * The adapter's data and the list given to the callback, so a removal changes both.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    private ContractsSelectedCallback callback;

    public interface ContractsSelectedCallback {
        void onSelected(List<ContractModel> contractModel);
    }

    /**
     * The list and then the callback are stashed under the same class key before startActivity,
     * and onCreate takes them back in that same order.
     */
    public static void runActivity(Context context, List<ContractModel> contracts,
                                   boolean canDelete, ContractsSelectedCallback callback) {
        Intent intent = new Intent(context, ShowSelectedContractsActivity.class);
        AppHelper.stashByClass(ShowSelectedContractsActivity.class, contracts);
        AppHelper.stashByClass(ShowSelectedContractsActivity.class, callback);
        intent.putExtra(CAN_DELETE, canDelete);
        context.startActivity(intent);
    }

    /**
     * 关联合同不能删除，点击跳到合同详情
     */
    public static void runActivity(Context context, ContractAssociateType contractAssociateType) {
        Intent intent = new Intent(context, ShowSelectedContractsActivity.class);
        // View-only path: only the converted list is stashed, with no callback, and the flag is
        // set to false.
        AppHelper.stashByClass(ShowSelectedContractsActivity.class, ContractModel.convertAssociate2(contractAssociateType.getData()));
        intent.putExtra(CAN_DELETE, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        initToolbar();
        ButterKnife.bind(this);
        // Taken first, in the order runActivity stashed the list and then the callback. A missing
        // or empty list leaves contracts empty.
        List<ContractModel> stashedContracts = (List<ContractModel>) AppHelper.takeByClass(ShowSelectedContractsActivity.class);
        if (CollectionUtils.isNotEmpty(stashedContracts)) {
            this.contracts.addAll(stashedContracts);
        }
        callback = (ContractsSelectedCallback) AppHelper.takeByClass(ShowSelectedContractsActivity.class);
        // Defaults to true, unlike the contacts screen, so a missing extra means editable.
        canDelete = getIntent().getBooleanExtra(CAN_DELETE, true);
        // Runs before the adapter exists. It only reads contracts and sets view visibility, so it
        // does not need the adapter.
        updateEmptyState();
        setTitle("已选合同");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerCommonAdapter(contracts, this) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.show_selected_contracts_item;
            }

            @Override
            public void bindItemView(ViewCacheHolder holder, final int position) {
                final ContractModel item = contracts.get(position);
                TextView tvContractName = holder.findTextView(R.id.tv_contract_name);
                ImageView imgDelete = holder.findImageView(R.id.img_delete_contract);

                tvContractName.setText(item.name);

                if (canDelete) {
                    imgDelete.setVisibility(View.VISIBLE);
                    // position is fixed at bind time; the range-changed notify below makes the
                    // following rows rebind with their shifted indices.
                    imgDelete.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // Ignores taps whose captured index is past the end of the list.
                            if (position < contracts.size()) {
                                // While the list is still animating, rows may not have rebound to
                                // their new indices yet, so taps are ignored until it settles.
                                if (mRecyclerView.isAnimating()) {
                                    return;
                                }
                                contracts.remove(position);
                                // Example: with three contracts, deleting index 0 calls
                                // notifyItemRemoved(0) and then notifyItemRangeChanged(0, 2),
                                // because getItemCount is already 2. The two remaining rows rebind
                                // as 0 and 1.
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
                    // The adapter reports the clicked position as a string, which is turned back
                    // into an index into contracts.
                    int position = StringUtils.toInt(p);
                    Intent intent = ContractDetailActivity.buildIntent(ShowSelectedContractsActivity.this);
                    // The chosen contract is stashed under ContractDetailActivity's class before
                    // that screen starts, so it can take the contract from there.
                    AppHelper.stashByClass(ContractDetailActivity.class, contracts.get(position));
                    startActivity(intent);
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
     * Shows the empty view with the contract text and image when contracts has no items, and shows
     * the list otherwise. It is called on load and after every deletion.
     */
    private void updateEmptyState() {
        if (contracts.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            TextView tvEmptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView imgEmpty = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            tvEmptyTitle.setText("暂无合同");
            imgEmpty.setImageResource(R.drawable.crm_empty_contract);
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
        // Only the confirm item returns the list; any other item goes straight to the superclass.
        if (item.getItemId() == R.id.tv_right) {
            if (callback != null) {
                callback.onSelected(contracts);
            }
            // Skips finish if the screen is already closing.
            if (!isFinishing()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
