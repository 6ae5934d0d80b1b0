/*
 * Drives the contract list screen, using one ContractStatisticStore as the holder of filter state
 * and loaded contracts. It requests one page at a time from ContractApi with the stored department
 * ids and selected time, then pushes the results to the view. attachView must run first because it
 * creates the store, and setPreferences must come before restoreState for saved values to be read.
 * Department selection, refresh and both EventBus update events clear the items and reload page 0.
 */
package com.pelvara.app.oa.crm.contract.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.contract.data.ContractStatisticDataSource;
import com.pelvara.app.oa.crm.contract.data.ContractStatisticStore;
import com.pelvara.app.oa.crm.contract.view.ContractListView;
import com.pelvara.app.oa.crm.controller.ContactScopeLoader;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.event.OnContractScopeChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactGroup;
import com.lanritor.contact.ContactManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ContractListPresenterImpl implements ContractListPresenter {
    /**
     * Expected to be an Activity, since showDepartmentPicker casts it to both Activity and
     * Context.
     */
    private ContractListView view;

    /**
     * Created on the first showDepartmentPicker call and reused after that.
     */
    private ContactScopeLoader departmentController;
    // 图表数据模型
    private ContractStatisticDataSource statistics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void attachView(ContractListView view) {
        this.view = view;
        // Each attach creates a fresh store, dropping any earlier filter state and items.
        statistics = new ContractStatisticStore();
    }

    @Override
    public void initView() {
        view.initView();
    }

    @Override
    public boolean updateSelectedTime(int schemaType, long timeStamp) {
        // The year and timestamp are both stored, so a repeated call with the same values stops
        // at this check.
        if (schemaType == statistics.getYear() && timeStamp == statistics.getSelectedTime()) {
            return false;
        }
        // Year and time are set in memory before saving; saveInt with contract_year sets the year
        // again, while saveLong only persists the time.
        statistics.setYear(schemaType);
        statistics.setSelectedTime(timeStamp);
        view.showTime(schemaType, timeStamp);
        statistics.saveInt("contract_year", schemaType);
        statistics.saveLong("contract_amount_selected_time", timeStamp);
        return true;
    }

    /**
     * Stores the new ids and persists them as one joined string, which restoreState reads back by
     * splitting on '、'. It then shows the matching contacts and posts the scope change on
     * EventBus. It does not reload; the picker callback clears the items and loads page 0
     * afterwards.
     */
    public void applyDepartments(ArrayList<Long> departmentIds) {
        statistics.setDepartmentIds(departmentIds);
        statistics.saveString("contractDepContacts", StringUtils.joinIds(departmentIds));
        view.showDepartments(ContactManager.getInstance().getContacts(departmentIds));
        EventBus.getDefault().post(new OnContractScopeChangedEvent(departmentIds));
    }

    @Override
    public void loadPage(final int page) {
        // Results are appended and never replace the list, so callers loading page 0 clear it
        // first, as refresh, the picker callback and the event handlers do.
        ContractApi.getOwnerMonthContracts(
                AppHelper.application,
                statistics.getDepartmentIds(),
                statistics.getSelectedTime(),
                page,
                new ContractApi.ContractCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        view.onLoadDataComplete();
                        @SuppressWarnings("unchecked")
                        List<ContractModel> contracts = (List<ContractModel>) o;
                        // A non-empty page resets the footer to Normal so further pages can be
                        // requested.
                        if (!contracts.isEmpty()) {
                            statistics.getItems().addAll(contracts);
                            view.setRefreshState(LoadingFooter.State.Normal);
                        }

                        // An empty page after the first marks the end of data; an empty page 0
                        // leaves the footer unchanged and ends in the empty view.
                        if (page > 0 && contracts.size() == 0) {
                            view.setRefreshState(LoadingFooter.State.TheEnd);
                        }

                        view.showData(statistics.getItems());
                        updateEmptyView();
                    }

                    @Override
                    public void onFail(String message) {
                        // On failure the item list is left as it was and only a toast is shown.
                        view.onLoadDataComplete();
                        view.showToast(message);
                    }
                });
    }

    @Override
    public void refresh() {
        // The view gets the cleared list at once, so the old rows disappear before the request
        // returns.
        statistics.getItems().clear();
        view.showData(statistics.getItems());
        view.setRefreshState(LoadingFooter.State.Normal);
        loadPage(0);
    }

    @Override
    public void setPreferences(SharedPreferences preferences) {
        statistics.setPreferences(preferences);
    }

    @Override
    public void restoreState() {
        // When nothing is saved or preferences are unset, the defaults are the current year, the
        // current time, result type 1 and no departments. The values go straight to the store's
        // setters, so nothing is written back.
        Calendar today = Calendar.getInstance();
        int year = statistics.getInt("contract_year", today.get(Calendar.YEAR));
        long selectedTime = statistics.getLong("contract_amount_selected_time", System.currentTimeMillis());
        int resultType = statistics.getInt("contract_result_type", 1);
        String departmentIdList = statistics.getString("contractDepContacts", "");
        statistics.setYear(year);
        statistics.setSelectedTime(selectedTime);
        statistics.setResultType(resultType);
        view.initResultType(year, selectedTime, resultType);

        // An empty saved string keeps the store's current ids, which start as an empty list.
        if (!TextUtils.isEmpty(departmentIdList)) {
            List<String> ids = Arrays.asList(departmentIdList.split("、"));
            statistics.setDepartmentIds(Contact.toLongIds(ids));
        }
        view.showTime(year, selectedTime);
        view.showDepartments(ContactManager.getInstance().getContacts(statistics.getDepartmentIds()));
        loadPage(0);
    }

    /**
     * Runs after each successful load, so it checks the whole accumulated list, not just the last
     * page.
     */
    public void updateEmptyView() {
        if (statistics.getItems().isEmpty()) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void showDepartmentPicker(Intent intent, int requestCode) {
        if (departmentController == null) {
            // The callback is attached only once, together with the loader; later calls just start
            // another scope load.
            departmentController = new ContactScopeLoader((Activity) view);
            departmentController.setCallback(new ContactScopeLoader.ScopeCallback() {
                @Override
                public void onScopeResolved(List<Long> principalScope, List<Long> directReportersScope) {
                    // Opens a multi-select contact book for choosing departments or people, with
                    // the store's current ids preselected.
                    ContactBookParam param = ContactBookParam.buildMultiSelectParam(
                            "选择部门或人员",
                            (ArrayList<Long>) statistics.getDepartmentIds(),
                            new ContactBookParam.SelectCallback() {
                                @Override
                                public boolean onSelect(List<Long> selectedIds, int bizType) {
                                    // Applying, then clearing, then loading page 0 means the new
                                    // request uses the new ids on an empty list; returning true
                                    // accepts the selection.
                                    applyDepartments((ArrayList<Long>) selectedIds);
                                    statistics.getItems().clear();
                                    ContractListPresenterImpl.this.loadPage(0);
                                    return true;
                                }
                            });
                    ArrayList<ContactGroup> sections = new ArrayList<>();
                    ArrayList<ContactGroup> groups = new ArrayList<>();
                    // The principal scope becomes one preselected 部门 group, placed ahead of the
                    // sections built from direct reporters, and it is left out when that scope is
                    // empty.
                    if (!principalScope.isEmpty()) {
                        ContactGroup group = new ContactGroup();
                        group.selected = true;
                        group.name = "部门";
                        group.contacts = ContactManager.getInstance().getContacts(principalScope);
                        groups.add(group);
                    }

                    ArrayList<ContactGroup> localGroups = new ArrayList<>();
                    ContactManager.buildSections(ContactManager.getInstance().getContacts(directReportersScope), localGroups);
                    sections.addAll(groups);
                    sections.addAll(localGroups);
                    param.sourceSections = sections;
                    param.bGlobalSearch = false;
                    ContactBookActivity.runActivity((Context) view, param);
                }
            });
        }
        departmentController.loadPrincipalScope();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus dispatches to public methods named onEvent by parameter type; a contract update
     * clears the list and reloads page 0.
     */
    @SuppressWarnings("unused")
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        statistics.getItems().clear();
        loadPage(0);
    }

    /**
     * Receivable record changes trigger the same full reload from page 0.
     */
    @SuppressWarnings("unused")
    public void onEvent(OnReceivableRecordListChangedEvent event) {
        statistics.getItems().clear();
        loadPage(0);
    }
}
