/*
 * Lists the customers that have one status, passed in as a parcelable CustomerStatusModel, with
 * pull-to-refresh and load-more. onCreate builds one SearchCustomerCondition from that status plus
 * contact ids read from the current user's shared preferences. Every request pages through that
 * condition 20 at a time, using the number of customers already held as the offset. Each result is
 * appended to the customers list, which is then handed to CustomerManager, so a click passes the
 * detail screen only a position. Events from elsewhere replace one changed customer in place,
 * reload everything, or request the next page.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.condition.SearchCustomerCondition;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerStatusModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusCustomerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    public static final String STATUS = "customer_status_model";

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private View emptyView;

    private CrmCustomerAdapter adapter;
    private CustomerStatusModel statusModel;
    private SearchCustomerCondition searchCondition;
    private List<CustomerModel> customers = new ArrayList<>();

    /**
     * Set by pull-to-refresh and load-more so the full-screen loading indicator is skipped; both
     * response paths reset it.
     */
    private boolean skipLoading = false;
    /**
     * Filled from preferences in initViews, which must run before onCreate builds the condition
     * from it.
     */
    private List<Long> contactIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_customer_list);
        initToolbar();

        EventBus.getDefault().register(this);

        // Not checked for null, although initViews and the condition setup both read its fields.
        statusModel = getIntent().getParcelableExtra(STATUS);

        initViews();

        adapter = new CrmCustomerAdapter(customers, this, "name");
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the position and 0 are passed to the detail screen; the list itself is
                // given to CustomerManager after each load.
                Intent intent = CustomerDetailListActivity.buildIntent(StatusCustomerListActivity.this, position, 0);
                startActivity(intent);
            }
        });
        HeaderAndFooterRecyclerViewAdapter adapter1 = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(adapter1);

        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        searchCondition = new SearchCustomerCondition();
        List<DictItem> dicts = new ArrayList<>();
        DictItem dict = new DictItem();
        // The status filter is a single DictItem built from the model's status id and name.
        dict.setId(statusModel.status);
        dict.setName(statusModel.name);
        dicts.add(dict);
        searchCondition.setStatuses(dicts);
        // Must follow initViews, which fills contactIds. With no saved ids the list passed here is
        // empty.
        searchCondition.setContacts(ContactManager.getInstance().getContacts(contactIds));
        loadCustomers(customers.size());
    }

    private void initViews() {
        setTitle(statusModel.name);

        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        emptyView = findView(R.id.empty_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        initEmptyView();

        //查询各部门的联系人
        String ownId = Account.getInstance().getUserId();
        // The preferences file is per user, named "crm_statistic_" plus the user id. Its
        // "csDepContacts" value holds ids joined by "、".
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("crm_statistic_" + ownId, Context.MODE_PRIVATE);
        String contIds = sharedPreferences.getString("csDepContacts", "");
        // A missing or empty value leaves contactIds empty. Otherwise a value such as "12、34" is
        // split into "12" and "34", which are passed to Contact.toLongIds.
        if (!TextUtils.isEmpty(contIds)) {
            List<String> strings = Arrays.asList(contIds.split("、"));
            contactIds.addAll(Contact.toLongIds(strings));
        }
    }

    public static Intent buildIntent(Context context, CustomerStatusModel model) {
        Intent intent = new Intent(context, StatusCustomerListActivity.class);
        intent.putExtra(STATUS, model);
        return intent;
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_customer);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void updateEmptyView() {
        if (customers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, page receives an offset, because every caller passes customers.size().
     * With 20 customers held, the next request starts at 20.
     */
    private void loadCustomers(int page) {
        if (!skipLoading) {
            showLoading();
        }

        CustomerApi.searchCustomers(this, searchCondition, page, 20, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... args) {
                List<CustomerModel> models = (List<CustomerModel>) args[0];
                if (!models.isEmpty()) {
                    // clearLoading is called only when a page has items.
                    CustomerManager.getInstance().clearLoading();
                    customers.addAll(models);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // An empty page after earlier data marks the end. On an empty list only the empty
                // view changes.
                if (models.isEmpty() && !customers.isEmpty()) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // The whole list is handed over after every successful result, including empty
                // ones.
                CustomerManager.getInstance().setCustomers(customers);

                updateEmptyView();
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                skipLoading = false;
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                swipeRefreshView.setRefreshing(false);
                // Shows a fixed network message rather than the error text, and the loaded
                // customers are left unchanged.
                Toast.makeText(StatusCustomerListActivity.this, R.string.crm_network_state_wrong_message, Toast.LENGTH_SHORT).show();
                skipLoading = false;
            }
        });
    }

    /**
     * With a customer, finds the entry with the same id and copies that entry's operations and
     * owner info onto the incoming model before it replaces the entry. If no id matches, nothing
     * changes. With no customer, the list is cleared and reloaded from offset 0.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (event.customerModel != null) {
            int size = customers.size();
            for (int i = 0; i < size; i++) {
                if (event.customerModel.getId() == customers.get(i).getId()) {
                    event.customerModel.setOperations(customers.get(i).getOperations());
                    event.customerModel.setOwnerInfo(customers.get(i).getOwnerInfo());
                    customers.set(i, event.customerModel);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                    return;
                }
            }
        } else {
            customers.clear();
            swipeRefreshView.setState(LoadingFooter.State.Normal);
            loadCustomers(customers.size());
        }
    }

    /**
     * Lets another screen ask for the next page at the current offset.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        loadCustomers(customers.size());
    }

    public void onEvent(OnOwnerChangedEvent event) {
        // Handled like a pull-to-refresh, so the full-screen indicator is skipped.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        skipLoading = true;
        loadCustomers(customers.size());
    }

    @Override
    public void onRefresh() {
        // Clearing first makes the offset 0, and resetting the footer lets a list that had reached
        // TheEnd load again.
        skipLoading = true;
        customers.clear();
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        loadCustomers(customers.size());
    }

}
