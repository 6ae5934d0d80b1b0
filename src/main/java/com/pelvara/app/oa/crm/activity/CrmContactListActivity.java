/*
 * The user's CRM contacts, paged 20 at a time, narrowed by the contact filter panel. The add
 * button offers three ways to add contacts: scan a business card, type one in, or import from the
 * phone's address book. Creating needs the server's leave, asked for before the form opens.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.BusinessCardController;
import com.pelvara.app.oa.crm.controller.ContactApi;
import com.pelvara.app.oa.crm.controller.FilterPanel;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.view.CrmCreateContactPopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
@DeepLink("qywzk://crm/contact")
public class CrmContactListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {
    /**
     * Used for the request and the footer alike: a page shorter than this ends the list, so
     * answers of 20, 20 and then 7 rows leave 47 contacts and the footer at TheEnd.
     */
    private static final int PAGE_SIZE = 20;

    private CustomSwipeRefreshView mSwipeRefreshView;
    private TextView mBtnFilter;
    private View divider;
    private View emptyView;
    /**
     * The adapter reads this list directly, so each change is followed by notifyDataSetChanged;
     * its size is also the offset of the next page request.
     */
    private final List<ContactModel> contacts = new ArrayList<>();
    private CrmContactAdapter adapter;
    private FilterQuery condition;
    private FilterPanel filterPanel;
    private CrmCreateContactPopupWindow createPopupWindow;
    private BusinessCardController cardController;
    /**
     * True while the pull spinner or the load-more footer shows progress, so loadPage skips the
     * loading dialog; every answer sets it back to false.
     */
    private boolean refreshing;
    /**
     * Raised by each reload; a page answer carrying an older number is dropped, so rows asked for
     * under an earlier filter or refresh never join the new list.
     */
    private int reloadSeq;

    public static Intent getIntent(Activity activity) {
        return new Intent(activity, CrmContactListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before setupToolbar and initViews: RootActivity's setContentView finds the toolbar
        // and puts this layout into the window.
        setContentView(R.layout.activity_crm_contact_list);
        // Unregistered in onDestroy; the two onEvent methods below restart the list from its first
        // page.
        EventBus.getDefault().register(this);
        setupToolbar();
        setTitle("联系人");
        cardController = new BusinessCardController(this);
        initViews();
        initFilters();
        // Runs last, since reload needs the adapter and refresh view from initViews and loadPage
        // needs the query built by initFilters.
        reload();
    }

    private void initViews() {
        mSwipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        mBtnFilter = (TextView) findViewById(R.id.btn_filter);
        divider = findViewById(R.id.divider);
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contact);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无联系人");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("");
        emptyView.setVisibility(View.GONE);

        adapter = new CrmContactAdapter(this, contacts);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(CrmContactActivity.getIntent(CrmContactListActivity.this, contacts.get(position).getId()));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mSwipeRefreshView.setPageSize(PAGE_SIZE);

        // Each choice closes the popup before acting, so it is gone before the scan, the import
        // screen or the form starts.
        createPopupWindow = new CrmCreateContactPopupWindow(this, new CrmCreateContactPopupWindow.OnSelectCallback() {
            @Override
            public void onTakeCard() {
                createPopupWindow.dismiss();
                cardController.startRecognize();
            }

            @Override
            public void onImportContact() {
                createPopupWindow.dismiss();
                startActivity(CrmImportContactsActivity.getIntent(CrmContactListActivity.this));
            }

            @Override
            public void onCreateContactByUser() {
                createPopupWindow.dismiss();
                createContact();
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                createPopupWindow.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void initFilters() {
        // Starts from the full contact filter set, sorted by name in ascending order.
        condition = new FilterQuery(CrmFilters.buildContactFilters(), "name", "ASC");
        filterPanel = new FilterPanel(this, condition.filters);
        filterPanel.setListener(new FilterPanel.FilterChangeListener() {
            @Override
            public void onFiltersChanged(List<Filter> newFilters) {
                // The panel's new list replaces the query's filters, and reload then starts again
                // from offset 0 under them.
                condition.filters = newFilters;
                reload();
            }
        });
        ((View) mBtnFilter.getParent()).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The panel edits a copy; only onFiltersChanged changes the query.
                filterPanel.updateFilters(CrmFilters.copyFilters(condition.filters));
                filterPanel.showAt(divider);
            }
        });
    }

    /**
     * Asks the server whether the user may create contacts and for the form's custom fields and
     * rules, then opens the empty form.
     */
    private void createContact() {
        // The dialog covers the wait for the server; both callbacks close it before acting.
        showLoading();
        ContactApi.getPreCreateInfo(this, 0L, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                // The callback's first two results, both strings, go to the empty form unchanged;
                // an error shows its message and opens nothing.
                startActivity(CrmContactActivity.getIntent(CrmContactListActivity.this, (String) args[0], (String) args[1]));
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                Toast.makeText(CrmContactListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void reload() {
        // Clearing first makes contacts.size() zero, so loadPage asks for the first page; the
        // footer goes back to Normal so load-more works again after a list that had ended.
        reloadSeq++;
        contacts.clear();
        adapter.notifyDataSetChanged();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadPage();
    }

    private void loadPage() {
        if (!refreshing) {
            // Pulls and footer loads show their own progress, so the dialog appears only for loads
            // from creation, filters and events.
            showLoading();
        }
        // Captured now so the answer can tell whether a reload happened while it was on its way.
        final int seq = reloadSeq;
        ContactApi.filterMyContacts(this, condition, "ALL", contacts.size(), PAGE_SIZE, new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                // A reload since this request makes the answer stale; its rows and spinner state
                // are left to the newer request.
                if (seq != reloadSeq) {
                    return;
                }
                refreshing = false;
                mSwipeRefreshView.setRefreshing(false);
                List<ContactModel> page = (List<ContactModel>) args[0];
                contacts.addAll(page);
                adapter.notifyDataSetChanged();
                // For example, with 40 rows already shown, 7 more set TheEnd; exactly 20 keep
                // Normal, and the next load, returning 0, sets TheEnd then.
                mSwipeRefreshView.setState(page.size() < PAGE_SIZE ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                // Checked after each answer against the whole list, not the page: an empty later
                // page leaves earlier rows shown and the empty view hidden.
                emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String errMsg) {
                dismissLoading();
                // Rows already loaded stay, and the footer returns to Normal so a further pull or
                // load can retry.
                refreshing = false;
                mSwipeRefreshView.setRefreshing(false);
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                Toast.makeText(CrmContactListActivity.this, errMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Set before reload so loadPage leaves the dialog out while the pull spinner runs.
        refreshing = true;
        reload();
    }

    @Override
    public void onLoad() {
        // Asks from offset contacts.size(), so with 40 rows shown the request starts at 40.
        refreshing = true;
        loadPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result also goes to the card controller, which started the card scan chosen in the
        // popup.
        cardController.handleActivityResult(requestCode, resultCode, data);
    }

    public void onEvent(OnContactListChangedEvent event) {
        reload();
    }

    public void onEvent(OnCreateEvent event) {
        // Only contact creations concern this list; other creation events are ignored.
        if (event.type == EventType.CONTACT) {
            reload();
        }
    }

    @Override
    protected void onDestroy() {
        filterPanel.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
