/*
 * Ranks owners by how many customers they hold, within a scope of departments and members chosen
 * by the user, in a paged list. A header shows details of the first row or of the tapped row. The
 * scope comes from the intent's "scope" extra, split on commas, when the deep-link flag is set.
 * Otherwise it comes from a per-user SharedPreferences entry, split on "、", and a new choice made
 * in the contact picker is saved back to that entry. loadRankData requests 20 items from offset
 * rankItems.size() in rankOrder, drops stale answers by generation, keeps the maximum count the
 * adapter scales by, and appends the rows. A scope change, an order toggle or a refresh clears the
 * list and bumps loadGeneration before loading again.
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
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerCountStatisticAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.StatisticRankItem;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.DepartObj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Registered as a deep-link target. initViews reads the scope from the intent only when the
 * boolean extra is_deep_link_flag is true.
 */
@DeepLink("qywzk://crm/statistics/customercount")
public class CustomerCountStatisticActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    private TextView departmentView;
    private TextView rankDirectionView;
    private TextView ownerNameView;
    private TextView ownerDepartmentView;
    private TextView statisticDataView;
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private CustomerCountStatisticAdapter rankAdapter;
    private boolean isPullRefreshing = false;
    private List<StatisticRankItem> rankItems = new ArrayList<>();

    /**
     * Largest count seen, handed to the adapter through setMaxCount. A scope change or a refresh
     * resets it to 0, but an order toggle does not.
     */
    private int totalCount;
    /**
     * Counter compared against the value captured in loadRankData, so a response that arrives
     * after the list was cleared is discarded.
     */
    private int loadGeneration;

    /**
     * Department and member ids that form the scope. They are sent with every request and
     * preselected in the contact picker.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * Created on the first tap of the department button and reused afterwards; its callback is
     * installed only once.
     */
    private ContactScopeLoader departmentPicker;

    /**
     * 2 ranks from high to low and 1 from low to high. The value is also sent to the server with
     * each request.
     */
    private int rankOrder = 2;

    /**
     * Opened under a file name that includes the user id, so each account keeps its own saved
     * scope.
     */
    private SharedPreferences preferences;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CustomerCountStatisticActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_count_statistic);
        initToolbar();
        initViews();

        rankAdapter = new CustomerCountStatisticAdapter(this, rankItems);
        rankAdapter.setListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(rankAdapter));
        // The first load uses whatever scope initViews restored; an empty scope is sent as an
        // empty list.
        loadRankData();
    }

    private void initViews() {
        setTitle("客户存量");
        departmentView = (TextView) findView(R.id.tv_department);
        rankDirectionView = (TextView) findView(R.id.tv_rank_direction);
        ownerNameView = (TextView) findView(R.id.tv_owner_name);
        ownerDepartmentView = (TextView) findView(R.id.tv_owner_department);
        statisticDataView = (TextView) findView(R.id.tv_statistic_data);

        swipeRefreshView = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findView(R.id.condition_department_btn).setOnClickListener(clickListener);
        findView(R.id.condition_rank_direction_btn).setOnClickListener(clickListener);

        String uid = Account.getInstance().getUserId();
        preferences = getApplicationContext().getSharedPreferences("crm_statistic_" + uid, Context.MODE_PRIVATE);

        // A deep-link scope is not written to preferences; only a selection made in the picker is
        // saved.
        boolean isFromDeepLink = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isFromDeepLink) {
            applyDeepLinkScope();
        } else {
            // 从SharedPreferences中拿到存储的数据
            // 获取当前的部门和人员
            String ids = preferences.getString("customerAmountDepContacts", "");
            // Example: a stored value "12、34" is split into "12" and "34", converted to long ids
            // and resolved to contacts whose names fill the department label.
            if (!TextUtils.isEmpty(ids)) {
                List<String> strIds = Arrays.asList(ids.split("、"));
                selectedIds.addAll(Contact.toLongIds(strIds));
                ArrayList<Contact> contacts = ContactManager.getInstance().getContacts((Collection<Long>) selectedIds);
                departmentView.setText(formatContactNames(contacts));
            }
        }
    }

    // 从deep link获取的数据用来显示页面
    private void applyDeepLinkScope() {
        String ids = getIntent().getStringExtra("scope");
        if (!TextUtils.isEmpty(ids)) {
            // Deep-link scopes use commas, for example "5,7", unlike the "、" separator read from
            // preferences.
            List<String> strIds = Arrays.asList(ids.split(","));
            selectedIds.addAll(Contact.toLongIds(strIds));
            ArrayList<Contact> contacts = ContactManager.getInstance().getContacts((Collection<Long>) selectedIds);
            departmentView.setText(formatContactNames(contacts));
        }
    }

    /**
     * Only the values 1 and 2 change the label; any other value leaves the text and color as they
     * were.
     */
    private void updateRankOrderText(int rankOrder) {
        if (rankOrder == 2) {
            rankDirectionView.setText("排名从高到低");
            rankDirectionView.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (rankOrder == 1) {
            rankDirectionView.setText("排名从低到高");
            rankDirectionView.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
    }

    private void loadRankData() {
        if (!isPullRefreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        // Arguments are the scope ids, the offset (the number of rows already held), a page size
        // of 20 and the order.
        CustomerApi.fetchOwnedRating(this, selectedIds, rankItems.size(), 20, rankOrder, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... result) {
                if (generation != loadGeneration) {
                    return;
                }
                // This local list shadows the field, so the field is reached as
                // CustomerCountStatisticActivity.this.rankItems throughout the callback.
                List<StatisticRankItem> rankItems = (List<StatisticRankItem>) result[0];
                // In high-to-low order the first item on the first page has the largest count. The
                // adapter uses it as the maximum for scaling. In low-to-high order the earlier
                // maximum is kept unless a count loaded is larger; a new filter or a refresh
                // starts it from zero.
                if (rankOrder == 2 && CustomerCountStatisticActivity.this.rankItems.size() == 0 && rankItems.size() > 0) {
                    totalCount = rankItems.get(0).count;
                    rankAdapter.setMaxCount(totalCount);
                } else if (rankOrder != 2) {
                    // Example: in low-to-high order, pages with counts 1, 3 and then 4, 9 raise
                    // totalCount to 3 and then to 9, and the adapter is given each new maximum.
                    for (StatisticRankItem item : rankItems) {
                        totalCount = Math.max(totalCount, item.count);
                    }
                    rankAdapter.setMaxCount(totalCount);
                }
                int originRankItemsCount = CustomerCountStatisticActivity.this.rankItems.size();
                // An empty page after existing rows sets the end-of-list footer. Otherwise the
                // page is appended. When the list was empty, the header shows the first row, or is
                // blanked if the page was also empty.
                if (CustomerCountStatisticActivity.this.rankItems.size() > 0 && rankItems.size() == 0) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                } else {
                    CustomerCountStatisticActivity.this.rankItems.addAll(rankItems);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                    if (originRankItemsCount == 0 && CustomerCountStatisticActivity.this.rankItems.size() > 0) {
                        showRankItem(0);
                    } else if (originRankItemsCount == 0 && CustomerCountStatisticActivity.this.rankItems.size() == 0) {
                        ownerNameView.setText("");
                        ownerDepartmentView.setText("");
                        statisticDataView.setText("");
                    }
                }
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                isPullRefreshing = false;
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CustomerCountStatisticActivity.this, error, Toast.LENGTH_SHORT).show();
                // A failed request leaves the rows unchanged and switches the footer to its
                // network-error state.
                swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                swipeRefreshView.setRefreshing(false);
                isPullRefreshing = false;
            }
        });
    }

    /**
     * Besides building the text, this method colors the department label: grey with a placeholder
     * when no contact is chosen, and orange otherwise. Names are joined with "、" and cut to 8
     * characters plus "...". Example: names of 3, 3 and 4 characters join to 3+1+3+1+4 = 12
     * characters, so the first 8 characters are shown, followed by "...".
     */
    private String formatContactNames(List<Contact> principals) {
        String result;
        if (principals.isEmpty()) {
            departmentView.setTextColor(getResources().getColor(R.color.color_333333));
            result = "选择部门或人员";
        } else {
            departmentView.setTextColor(getResources().getColor(R.color.crm_color_orange));
            StringBuilder builder = new StringBuilder();
            for (Contact p :
                    principals) {
                builder.append(p.getFullName()).append('、');
            }
            // Drops the separator left after the last name; a length of at least 2 is required, so
            // a single "、" is kept.
            if (builder.length() > 1 && builder.charAt(builder.length() - 1) == '、') {
                builder.deleteCharAt(builder.length() - 1);
            }
            if (builder.length() > 8) {
                result = builder.subSequence(0, 8).toString() + "...";
            } else {
                result = builder.toString();
            }
        }
        return result;
    }

    /**
     * Nothing is saved when preferences is null. apply writes asynchronously, so the call does not
     * block the UI thread.
     */
    private void savePreference(String count, String value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(count, value);
            editor.apply();
        }
    }

    /**
     * A single listener serves both condition buttons and tells them apart by comparing the
     * clicked view with the views found by id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == findView(R.id.condition_department_btn)) {
                if (departmentPicker == null) {
                    departmentPicker = new ContactScopeLoader(CustomerCountStatisticActivity.this);
                    // Once the loader reports the department ids and member ids the user can pick
                    // from, the callback builds the picker sections and opens the contact book.
                    departmentPicker.setCallback(new ContactScopeLoader.ScopeCallback() {
                        @Override
                        public void onScopeResolved(List<Long> departs, List<Long> members) {
                            ContactBookParam param;
                            // The picker opens with the current selection checked. onSelect
                            // replaces the selection, resets the list, the generation, the maximum
                            // and the footer, reloads the data and persists the new ids.
                            param = ContactBookParam.buildMultiSelectParam("选择部门或人员", selectedIds, new ContactBookParam.SelectCallback() {
                                @Override
                                public boolean onSelect(List<Long> ids, int source) {
                                    selectedIds.clear();
                                    selectedIds.addAll(ids);
                                    ArrayList<Contact> contacts = ContactManager.getInstance().getContacts((Collection<Long>) ids);
                                    departmentView.setText(formatContactNames(contacts));
                                    rankItems.clear();
                                    // Bumping the generation after clearing ensures that a page
                                    // still loading for the old scope is not appended to the new
                                    // one.
                                    loadGeneration++;
                                    totalCount = 0;
                                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                                    loadRankData();
                                    // 保存部门ID组
                                    String newIds = StringUtils.joinIds(ids);
                                    savePreference("customerAmountDepContacts", newIds);
                                    return true;
                                }
                            });
                            ArrayList<ContactGroup> sections = new ArrayList<ContactGroup>();
                            ArrayList<ContactGroup> depSections = new ArrayList<>();
                            // A "部门" section is added only when there are department ids. Member
                            // sections are grouped by ContactManager.buildSections and listed
                            // after the departments.
                            if (!departs.isEmpty()) {
                                ContactGroup second = new ContactGroup();
                                second.selected = true;
                                second.name = "部门";
                                second.contacts = ContactManager.getInstance().getContacts((Collection<Long>) departs);
                                depSections.add(second);
                            }
                            // 添加人员部门列表
                            ArrayList<ContactGroup> userSections = new ArrayList<ContactGroup>();
                            ArrayList<Contact> userList = ContactManager.getInstance().getContacts((Collection<Long>) members);
                            ContactManager.buildSections(userList, userSections);
                            sections.addAll(depSections);
                            sections.addAll(userSections);
                            param.sourceSections = sections;
                            param.bGlobalSearch = false;
                            ContactBookActivity.runActivity(CustomerCountStatisticActivity.this, param);
                        }
                    });
                }
                // The scope is reloaded on every tap, so the picker is rebuilt from the latest
                // result each time.
                departmentPicker.loadPrincipalScope();
            } else if (v == findView(R.id.condition_rank_direction_btn)) {
                // Toggles between the two orders. The list is cleared and reloaded, but totalCount
                // is kept.
                if (rankOrder == 2) {
                    rankOrder = 1;
                } else {
                    rankOrder = 2;
                }
                updateRankOrderText(rankOrder);
                rankItems.clear();
                loadGeneration++;
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                loadRankData();
            }
        }
    };

    /**
     * Indexes outside the list are ignored. When the row has no principal info, the name and
     * department text from the previous selection remain, while the count and the highlighted row
     * always update.
     */
    private void showRankItem(int index) {
        if (index < rankItems.size()) {
            StatisticRankItem rankItem = (StatisticRankItem) rankItems.get(index);
            if (rankItem.principalIdInfo != null) {
                ownerNameView.setText(rankItem.principalIdInfo.fullname);
                // Only the member's first department is shown; the department view is hidden when
                // the member has none.
                List<DepartObj> dep = ContactManager.getInstance().getDepartsOfMember(rankItem.principalId);
                if (!dep.isEmpty()) {
                    ownerDepartmentView.setVisibility(View.VISIBLE);
                    ownerDepartmentView.setText(dep.get(0).getFullName());
                } else {
                    ownerDepartmentView.setVisibility(View.GONE);
                }

            }
            statisticDataView.setText(String.valueOf(rankItem.count));
            rankAdapter.setSelectedPosition(index);
            rankAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        showRankItem(position);
    }

    /**
     * Appends the next page at offset rankItems.size() with no reset, so the maximum count carries
     * over.
     */
    @Override
    public void onLoad() {
        isPullRefreshing = true;
        loadRankData();
    }

    /**
     * Unlike load-more, a refresh starts over. The list, generation and maximum are reset so the
     * first page recomputes the scale and the header.
     */
    @Override
    public void onRefresh() {
        isPullRefreshing = true;
        rankItems.clear();
        loadGeneration++;
        totalCount = 0;
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        loadRankData();
    }
}
