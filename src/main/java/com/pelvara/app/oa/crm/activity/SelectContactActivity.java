/*
 * Lets the user pick CRM contacts from paged server lists and returns the chosen set through
 * EventBus. A caller starts it with runActivity, which stashes any preselected contacts by class
 * and puts the category flags, selection mode and customer id into the intent. onCreate reads
 * these back and fills selectedContacts, then initView builds the category menu. Building that
 * menu also sets filterMode, so it must run before the first loadContacts. loadContacts picks a
 * request from filterMode, and each result page is appended to contacts, which the adapter shares
 * along with selectedContacts.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.adapter.SelectContactAdapter;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.ContactApi;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh (onRefresh) clears and reloads the list; the load-more callback (onLoad) asks
 * for the next page and keeps what is already loaded.
 */
public class SelectContactActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    @BindView(R.id.tv_text_with_icon)
    TextView mTvTitle;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.layout_selection)
    View mLayoutSelection;
    @BindView(R.id.tv_select_count)
    TextView mTvSelectCount;

    /**
     * Intent extra keys; TITLE is defined here but neither runActivity method sets it.
     */
    public final static String SELECT_MODE = "select_mode";
    public final static String TYPE = "type";
    public final static String CUSTOMER_ID = "customer_id";
    public final static String TITLE = "title";

    public final static int MULTIPLY_SELECT_CONTACT = 1001;
    public final static int SINGLE_SELECT_CONTACT = 1002;
    /**
     * The category flags are single bits (1, 2, 4, 8), so callers can OR them together, e.g.
     * CONTACT_ALL | CONTACT_FOR_ONE_CUSTOMER = 9. CONTACT_NONE (0) means no category is active.
     */
    public static final int CONTACT_NONE = 0;
    public static final int CONTACT_ALL = 1;
    public static final int CONTACT_WITH_CUSTOMER = 2;
    public static final int CONTACT_WITHOUT_CUSTOMER = 4;
    public static final int CONTACT_FOR_ONE_CUSTOMER = 8;

    private int selectMode;
    private int typeFlags; //选择的联系人类型
    /**
     * Stays -1 when the intent carries no customer id; only the one-customer request reads it.
     */
    private long customerId;

    private SelectContactAdapter adapter;
    /**
     * The loaded pages, shared by reference with the adapter; its size is the offset for the next
     * page request.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    /**
     * The current selection, also shared by reference with the adapter, so it must be changed in
     * place and never replaced.
     */
    private List<ContactModel> selectedContacts = new ArrayList<ContactModel>();
    /**
     * Holds one of the CONTACT_* flag values; loadContacts treats any other value as "nothing to
     * load".
     */
    private int filterMode = CONTACT_NONE;
    /**
     * Stays null until a search or a category change sets it; the search callback compares against
     * it to drop stale responses.
     */
    private String keyword;
    /**
     * Counts category changes; each request keeps the value it started with, and its response is
     * dropped if the value has changed since.
     */
    private int categoryGeneration;

    public static void runActivity(Context context, CrmContactAssociateType type) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        // Reads the stash slot by class, which onCreate empties with takeByClass.
        AppHelper.stashByClass(SelectContactActivity.class, ContactModel.convertAssociate2(type.data));
        intent.putExtra(TYPE, type.type);
        intent.putExtra(CUSTOMER_ID, type.customerId);
        intent.putExtra(SELECT_MODE, type.selectMode);
        context.startActivity(intent);
    }

    /**
     * 跳转
     * type 为 CONTACT_* 标志的组合，例如 CONTACT_ALL | CONTACT_WITHOUT_CUSTOMER 表示从我的联系人和未绑定客户的联系人中选择
     */
    public static void runActivity(Context context, List<ContactModel> contactModelList, int type, int mode, long customerId) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        // Stashes the caller's list as the initial selection in the same slot the other overload
        // uses.
        AppHelper.stashByClass(SelectContactActivity.class, contactModelList);
        intent.putExtra(TYPE, type);
        intent.putExtra(SELECT_MODE, mode);
        intent.putExtra(CUSTOMER_ID, customerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        ButterKnife.bind(this);
        // With no TYPE extra the flags are 0, no menu option is built, filterMode stays
        // CONTACT_NONE and only the empty view is shown.
        typeFlags = getIntent().getIntExtra(TYPE, CONTACT_NONE);
        customerId = getIntent().getLongExtra(CUSTOMER_ID, -1);
        selectMode = getIntent().getIntExtra(SELECT_MODE, MULTIPLY_SELECT_CONTACT);
        invalidateOptionsMenu();   //初始化菜单

        // Unchecked cast; a null or empty stash leaves the selection empty.
        List<ContactModel> list = (List<ContactModel>) AppHelper.takeByClass(SelectContactActivity.class);
        if (CollectionUtils.isNotEmpty(list)) {
            selectedContacts.addAll(list);
        }

        initView();

        //默认进来就加载第一页
        loadContacts();
    }

    public void initView() {
        initToolbar();

        List<QuickMenu.MenuItem> menuItems = buildFilterOptions();

        //设置筛选
        if (menuItems.size() <= 1) { //如果只有一个选项就显示文字标题
            setTitle("选择联系人");
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");
            QuickMenu menu = new QuickMenu(this, mTvTitle, menuItems, new QuickMenu.OnMenuItemSelectedListener() {
                @Override
                public void onItemSelected(int position, String item) {
                    // The value passed in is stored in filterMode and compared with it directly,
                    // so it must be one of the CONTACT_* values for loadContacts to act on it.
                    if (filterMode != position) {
                        filterMode = position;
                        // Clearing the keyword and counting the change make any response still in
                        // flight fail the checks, so it is ignored.
                        keyword = "";
                        categoryGeneration++;
                        mTvTitle.setText(item);
                        //刷新菜单
                        invalidateOptionsMenu();
                        reloadContacts(); //重新加载数据
                    }
                }
            });

            mTvTitle.setText(menu.getSelectedLabel());
        }

        mLayoutSelection.setOnClickListener(selectionClickListener);
        mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets the same list objects, so it sees appended pages and selection changes
        // without a copy.
        adapter = new SelectContactAdapter(this, selectMode, contacts, selectedContacts, new SelectContactAdapter.SelectionCountListener() {
            @Override
            public void onCountChanged(int selectCount) {
                mTvSelectCount.setText("已选择" + selectCount + "个联系人");
            }
        });

        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        updateEmptyView();
    }

    @NonNull
    private List<QuickMenu.MenuItem> buildFilterOptions() {
        List<QuickMenu.MenuItem> menuItems = new ArrayList<>();

        //筛选过滤
        if ((typeFlags & CONTACT_ALL) == CONTACT_ALL) {
            menuItems.add(new QuickMenu.MenuItem(CONTACT_ALL, "我的联系人"));
            // Assigned unconditionally because this is the first check, so CONTACT_ALL is always
            // the default when present.
            filterMode = CONTACT_ALL;
        }

        if ((typeFlags & CONTACT_WITH_CUSTOMER) == CONTACT_WITH_CUSTOMER) {
            menuItems.add(new QuickMenu.MenuItem(CONTACT_WITH_CUSTOMER, "绑定客户的联系人"));

            if (filterMode == CONTACT_NONE) {
                filterMode = CONTACT_WITH_CUSTOMER;
            }
        }

        if ((typeFlags & CONTACT_WITHOUT_CUSTOMER) == CONTACT_WITHOUT_CUSTOMER) {
            menuItems.add(new QuickMenu.MenuItem(CONTACT_WITHOUT_CUSTOMER, "未绑定客户的联系人"));

            if (filterMode == CONTACT_NONE) {
                filterMode = CONTACT_WITHOUT_CUSTOMER;
            }
        }

        if ((typeFlags & CONTACT_FOR_ONE_CUSTOMER) == CONTACT_FOR_ONE_CUSTOMER) {
            menuItems.add(new QuickMenu.MenuItem(CONTACT_FOR_ONE_CUSTOMER, "该客户的联系人"));

            if (filterMode == CONTACT_NONE) {
                filterMode = CONTACT_FOR_ONE_CUSTOMER;
            }
        }

        return menuItems;
    }

    private void reloadContacts() {
        // Emptying contacts resets the paging offset to 0, and the footer goes back to Normal so
        // load-more works again.
        contacts.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        mSwipeRefreshView.setRefreshing(true);
        loadContacts();
    }

    private void loadContacts() {
        // Maps the filter mode to the server's type string; the one-customer mode uses a separate
        // feed request.
        if (filterMode == CONTACT_ALL) {
            searchContactList("ALL");
        } else if (filterMode == CONTACT_WITH_CUSTOMER) {
            searchContactList("ASSOCIATED");
        } else if (filterMode == CONTACT_WITHOUT_CUSTOMER) {
            searchContactList("UNASSOCIATED");
        } else if (filterMode == CONTACT_FOR_ONE_CUSTOMER) {
            getContactListForOneCustomer();
        } else { //没有可选类型时只刷新空视图
            mSwipeRefreshView.setRefreshing(false);
            updateEmptyView();
        }
    }

    public void searchContactList(String type) {
        // The keyword is captured at request time, so the callback can tell whether it still
        // matches the current search.
        final String currentKeyword = keyword;
        final int generation = categoryGeneration;
        FilterQuery filterQuery = new FilterQuery();
        filterQuery.type = "ASC";
        filterQuery.name = "name";
        filterQuery.title = currentKeyword;

        // Pages hold 20 rows at offset contacts.size(); after two full pages the next request
        // starts at 40.
        ContactApi.filterMyContacts(this, filterQuery, type, contacts.size(), 20, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... argv) {
                //如果加载异步回来之前, 相关数据已经发生变化(比如搜索)
                if (!TextUtils.equals(currentKeyword, keyword) || generation != categoryGeneration) {
                    return;
                }
                List<ContactModel> list = (List<ContactModel>) argv[0];
                if (!list.isEmpty()) {
                    contacts.addAll(list);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }

                // An empty page marks the end only when something is already loaded; an empty
                // first page leaves the footer alone and shows the empty view.
                if (list.isEmpty() && !contacts.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                mSwipeRefreshView.setRefreshing(false);
                updateEmptyView();
            }

            @Override
            public void onError(String error) {
                // On error the loaded rows and footer state are left as they are; only the spinner
                // stops and the message is shown.
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(SelectContactActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pages the chosen customer's contacts with the same 20-row offset scheme. There is no keyword
     * check here because the search item is hidden in this mode.
     */
    public void getContactListForOneCustomer() {
        final int generation = categoryGeneration;

        ContactApi.getCustomerContactFeed(this, String.valueOf(customerId), contacts.size(), 20, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... argv) {
                if (generation != categoryGeneration) {
                    return;
                }
                List<ContactModel> list = (List<ContactModel>) argv[0];
                if (!list.isEmpty()) {
                    contacts.addAll(list);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }

                if (list.isEmpty() && !contacts.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                mSwipeRefreshView.setRefreshing(false);
                updateEmptyView();
            }

            @Override
            public void onError(String error) {
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(SelectContactActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateEmptyView() {
        if (contacts.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);

            ImageView emptyViewImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView emptyViewTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            // A non-empty keyword shows the "no search results" image and text instead of the "no
            // contacts" ones.
            if (!TextUtils.isEmpty(keyword)) {
                emptyViewImage.setImageResource(R.drawable.crm_empty_search);
                emptyViewTitle.setText("没有相关搜索结果");
            } else {
                emptyViewImage.setImageResource(R.drawable.crm_empty_contact);
                emptyViewTitle.setText("暂无联系人");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoad() {
        loadContacts();
    }

    @Override
    public void onRefresh() {
        reloadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchItem.setTitle("搜索联系人");
        if (filterMode == CONTACT_FOR_ONE_CUSTOMER) {
            searchItem.setVisible(false);
        } else {
            searchItem.setVisible(true);
        }

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        //输入监听处理
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change reloads from offset 0. The field is set before the reload so
                // that older responses fail the keyword comparison.
                String keyword = String.valueOf(newText);
                SelectContactActivity.this.keyword = keyword;
                reloadContacts();

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * SafeClickListener routes clicks to onSingleClick; here it opens the selected-contacts screen
     * with the current selection.
     */
    private View.OnClickListener selectionClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_selection:
                    ShowSelectedContactsActivity.runActivity(SelectContactActivity.this, selectedContacts, true, new ShowSelectedContactsActivity.ContactsSelectedCallback() {

                        @Override
                        public void onSelected(List<ContactModel> contacts) {
                            // A null result leaves the selection untouched. Otherwise the shared
                            // list is refilled in place so the adapter, which holds the same
                            // object, stays in sync.
                            if (contacts != null) {
                                selectedContacts.clear();
                                selectedContacts.addAll(contacts);
                                adapter.notifyDataSetChanged();
                                mTvSelectCount.setText("已选择" + selectedContacts.size() + "个联系人");
                            }
                        }
                    });
                    break;
            }

        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ok) {
            // Wraps the converted selection in a CrmContactAssociateType inside an
            // AssociateTypeEvent, passes it to the default EventBus through d, and then closes the
            // screen.
            CrmContactAssociateType t = new CrmContactAssociateType();
            t.setDataList(ContactModel.convertAssociate(selectedContacts));
            AssociateTypeEvent associateTypeEvent = new AssociateTypeEvent(t);
            EventBus.getDefault().post(associateTypeEvent);

            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
