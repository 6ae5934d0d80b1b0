/*
 * Shows the contacts linked to one customer, which arrives as a serializable intent extra, and
 * lets the user open, add, link or unlink them. Contacts are fetched 20 at a time into the
 * contacts list that the adapter also reads. Every response also replaces the permissions list,
 * which then gates item clicks, long-press deletion, the add button and the empty-view wording.
 * Links are never changed one at a time: updateCustomer posts the complete id list, and on success
 * it passes an OnContactListChangedEvent to the event bus; this activity's handler for that event
 * reloads everything. Pull-to-refresh clears and reloads, and reaching the footer appends the next
 * page.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.controller.ContactApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CrmCustomerContactPopupWindow;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSpecialContactActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * Shared by reference with CrmContactAdapter, so any add or remove here changes what the list
     * shows once the adapter is notified. Its size is also the offset sent with the next page
     * request.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    private CrmContactAdapter adapter;
    private CustomerModel customerModel;
    /**
     * Permission ids from the latest feed response. The list is empty until the first response
     * arrives, so until then every gated action is refused.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * Set by pull-to-refresh and load-more so the full-screen loading indicator is skipped while
     * the swipe view shows its own. Both response paths reset it to false.
     */
    private boolean skipLoading = false;

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.recyclerview_show_contact)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View emptyView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    private CrmCustomerContactPopupWindow contactPopupWindow;

    /**
     * The customer is stored under the "customer" key, which initContent reads back, so the two
     * must stay in step.
     */
    public static Intent getIntent(Context context, CustomerModel customerModel) {
        Intent intent = new Intent(context, ShowSpecialContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", customerModel);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_special_contact);
        initToolbar();
        // Views must be bound before initTitle and initContent run, because both use the bound
        // fields.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initTitle();
        initContent();
        // customerModel is only assigned inside initContent, so this check must come after it.
        // Without a customer there is nothing to query, and the screen closes.
        if (customerModel != null) {
            // Posting defers the watermark until after layout, when the toolbar's measured height
            // is available rather than zero.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    WatermarkUtil.addWatermark(ShowSpecialContactActivity.this, toolbar.getHeight(), 0);
                }
            });
            loadContacts();
        } else {
            finish();
        }
    }

    private void initTitle() {
        setTitle("联系人");
        initEmptyView();
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contact);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无联系人");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("还没有联系人,快去右下角添加吧~");
    }

    private void initContent() {
        customerModel = (CustomerModel) getIntent().getSerializableExtra("customer");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CrmContactAdapter(this, contacts);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Without CONTACT_ACCESS a click only shows a toast. The click position is used
                // directly as the index into contacts.
                if (permissions.contains("CONTACT_ACCESS")) {
                    Intent intent = CrmContactActivity.getIntent(ShowSpecialContactActivity.this, contacts.get(position).getId());
                    startActivityForResult(intent, 4102);
                } else {
                    Toast.makeText(ShowSpecialContactActivity.this, R.string.crm_no_permission_view_contact, Toast.LENGTH_SHORT).show();
                }
            }
        });
        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                final ContactModel item = contacts.get(position);
                // Without CONTACT_DELETE a long press does nothing and shows no message, unlike
                // clicks and the add button.
                if (permissions.contains("CONTACT_DELETE")) {
                    MaterialDialog md = new MaterialDialog.Builder(ShowSpecialContactActivity.this)
                            .title(item == null ? "" : item.getName())
                            .items(new CharSequence[]{"确定删除联系人"})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                                    // The dialog offers a single entry, so index 0 is the delete
                                    // choice.
                                    if (which == 0) {
                                        StatisticFacade.trackCustomEvent("M10259");
                                        deleteContact(position);
                                    }
                                }
                            }).build();
                    md.show();
                }
                // Returns false whether or not the dialog was shown.
                return false;
            }
        });
        // The wrapping adapter is what the recycler view holds; the swipe view's footer states are
        // set on mSwipeRefreshView, not on this adapter.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);

        contactPopupWindow = new CrmCustomerContactPopupWindow(this, new CrmCustomerContactPopupWindow.OnSelectCallback() {
            @Override
            public void onCreateContact() {
                StatisticFacade.trackCustomEvent("M10258");
                createContact();
                // Both popup options dismiss the popup 100 ms after acting rather than at once.
                AppHelper.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactPopupWindow.dismiss();
                    }
                }, 100L);
            }

            @Override
            public void onLinkContact() {
                StatisticFacade.trackCustomEvent("M10257");
                SelectContactActivity.runActivity(ShowSpecialContactActivity.this, null, SelectContactActivity.CONTACT_WITHOUT_CUSTOMER, SelectContactActivity.MULTIPLY_SELECT_CONTACT, -1L);
                AppHelper.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contactPopupWindow.dismiss();
                    }
                }, 100L);
            }
        });
        fab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checked again at click time because the button's visibility is only updated when
                // a response arrives.
                if (permissions.contains("CONTACT_CREATE")) {
                    contactPopupWindow.showAtLocation((View) findViewById(R.id.parent_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Toast.makeText(ShowSpecialContactActivity.this, R.string.crm_no_permission_create_contact, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clearing first makes the next request start at offset 0. The footer is reset so a list that
     * had reached TheEnd can load again.
     */
    private void reload() {
        contacts.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadContacts();
    }

    private void loadContacts() {
        if (!skipLoading) {
            showLoading();
        }
        // The offset is contacts.size() and the page size is 20. For example, with 40 contacts
        // already held, the request asks for items from 40 onward.
        ContactApi.getCustomerContactFeed(this, String.valueOf(customerModel.getId()), contacts.size(), 20,
                new ContactApi.ContactCallback() {
                    @Override
                    public void onResult(Object... args) {
                        dismissLoading();
                        // args[0] is the page of contacts and args[1] the permission ids; both are
                        // cast without checks.
                        List<ContactModel> contactModelList = (List<ContactModel>) args[0];
                        List<String> permissionIds = (List<String>) args[1];
                        // Permissions are replaced rather than merged, so only the latest response
                        // decides what is allowed.
                        permissions.clear();
                        permissions.addAll(permissionIds);
                        if (!contactModelList.isEmpty()) {
                            contacts.addAll(contactModelList);
                            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                            adapter.notifyDataSetChanged();
                        }
                        // An empty page after earlier data marks the end. An empty page on an
                        // empty list leaves the footer as it is, and only the empty view appears.
                        if (contactModelList.isEmpty() && !contacts.isEmpty()) {
                            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        }
                        fab.setVisibility(permissions.contains("CONTACT_CREATE") ? View.VISIBLE : View.GONE);
                        setEmptyView();
                        skipLoading = false;
                        mSwipeRefreshView.setRefreshing(false);
                    }

                    @Override
                    public void onError(String message) {
                        // On failure the loaded contacts are kept and the footer returns to
                        // Normal, so loading can be tried again.
                        dismissLoading();
                        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                        mSwipeRefreshView.setRefreshing(false);
                        skipLoading = false;
                        Toast.makeText(ShowSpecialContactActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Called after each successful load. Without CONTACT_ACCESS the text names the customer's
     * owner, or an empty name if no owner info is present. With access, the hint depends on
     * CONTACT_CREATE.
     */
    public void setEmptyView() {
        if (contacts.isEmpty()) {
            TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            if (permissions.contains("CONTACT_ACCESS")) {
                if (permissions.contains("CONTACT_CREATE")) {
                    emptyTitle.setText("暂无联系人");
                    emptyHint.setText("还没有联系人,快去右下角添加吧~");
                } else {
                    emptyTitle.setText("暂无联系人");
                    emptyHint.setText("暂时没有联系人哦~");
                }
            } else {
                emptyTitle.setText("您无权查看和编辑这个客户的联系人信息");
                emptyHint.setText(String.format("请联系客户的负责人%s授权",
                        customerModel != null && customerModel.getOwnerInfo() != null ? customerModel.getOwnerInfo().fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches pre-create data for this customer first. It then opens the contact editor with id -1
     * plus the company and customer names from args[0] and args[1]. On error only a toast is
     * shown.
     */
    private void createContact() {
        showLoading();
        ContactApi.getPreCreateInfo(this, customerModel.getId(), new ContactApi.ContactCallback() {
            @Override
            public void onResult(Object... args) {
                dismissLoading();
                String companyName = (String) args[0];
                String customerName = (String) args[1];
                Intent intent = CrmContactActivity.getIntent(ShowSpecialContactActivity.this, -1L, customerModel.getId(), true, true, false,
                        companyName, customerName);
                startActivity(intent);
            }

            @Override
            public void onError(String message) {
                dismissLoading();
                Toast.makeText(ShowSpecialContactActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The row is removed from the local list before the request. The request then carries the ids
     * of every remaining contact, not just the one removed.
     */
    private void deleteContact(final int pos) {
        loadRestThen(new Runnable() {
            @Override
            public void run() {
                contacts.remove(pos);
                adapter.notifyDataSetChanged();
                updateCustomer(contacts);
            }
        });
    }

    /**
     * The update replaces the customer's whole contact list, so the pages not loaded yet are read
     * into contacts before the change runs. A page shorter than 20 is the last one.
     */
    private void loadRestThen(final Runnable change) {
        if (contacts.size() % 20 != 0) {
            change.run();
            return;
        }
        showLoading();
        ContactApi.getCustomerContactFeed(this, String.valueOf(customerModel.getId()), contacts.size(), 20,
                new ContactApi.ContactCallback() {
                    @Override
                    public void onResult(Object... args) {
                        dismissLoading();
                        List<ContactModel> contactModelList = (List<ContactModel>) args[0];
                        contacts.addAll(contactModelList);
                        if (contactModelList.isEmpty()) {
                            change.run();
                        } else {
                            loadRestThen(change);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        dismissLoading();
                        Toast.makeText(ShowSpecialContactActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onLoad() {
        skipLoading = true;
        loadContacts();
    }

    @Override
    public void onRefresh() {
        skipLoading = true;
        reload();
    }

    public void onEvent(AssociateTypeEvent event) {
        AssociateType type = event.getAssociateType();
        // Only contact associations are handled here; other association types are ignored, as is
        // an empty selection.
        if (type instanceof CrmContactAssociateType) {
            List<AssociateData> datas = type.getData();
            if (!datas.isEmpty()) {
                final List<ContactModel> contactModelArray = ContactModel.convertAssociate2(datas);
                loadRestThen(new Runnable() {
                    @Override
                    public void run() {
                        // associates is the same list object as contacts, so the new entries are
                        // added to the shared list itself before the full id set is sent.
                        List<ContactModel> associates = contacts;
                        associates.addAll(contactModelArray);
                        adapter.notifyDataSetChanged();
                        updateCustomer(associates);
                    }
                });
            }
        }
    }

    public void onEvent(OnCreateEvent<ContactModel> event) {
        // Only events with type 2 cause a reload; all others are ignored.
        if (event.type == EventType.CONTACT) {
            reload();
        }
    }

    public void onEvent(OnContactListChangedEvent event) {
        reload();
    }

    /**
     * Sends a body of the form {"customerId": id, "contactIds": [ids in list order]}, and an empty
     * list sends an empty array. The parameter shadows the field, and every caller passes the
     * field itself. If building the JSON throws, the stack trace is printed and the request still
     * goes out with whatever was added.
     */
    public void updateCustomer(List<ContactModel> contacts) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", customerModel.getId());
            JSONArray contactIds = new JSONArray();
            for (ContactModel contactModel : contacts) {
                contactIds.put(contactModel.getId());
            }
            jsonObject.put("contactIds", contactIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PelvaraRestClient.postWithResultCallback(this, "customer/contacts/update", null, jsonObject.toString(), new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String error, JSONObject response, JSONArray responseArray, String failedMessage) {
                // A non-null error is shown as a toast and the list is reloaded from the server.
                // Otherwise the change event is sent, and the handler above answers it by reloading.
                if (error != null) {
                    AppHelper.showToast(error);
                    reload();
                } else {
                    EventBus.getDefault().post(new OnContactListChangedEvent());
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
