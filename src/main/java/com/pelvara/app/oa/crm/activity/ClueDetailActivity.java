/*
 * Shows one sales clue: its company details, up to five similar clues and contact and
 * convert-to-customer actions, with the clue id and route read from the launching intent. onCreate
 * binds the views, builds the similar-clue list and starts three independent requests;
 * loadClueDetail fills mClueModel, and loadContactState returns the remaining contact count
 * through an EventBus event, not directly. The contact and convert buttons do nothing until both
 * mClueModel and that count are present. A static stack shared by every instance records each open
 * page with its route. The close button uses that stack to finish a chain of detail pages opened
 * from one another, plus the list-route page beneath them.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SimilarCompanyAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.dialog.ContactReminderDialog;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.ClueAddressPopupWindow;
import com.pelvara.app.oa.crm.view.ClueContactPopupWindow;
import com.pelvara.app.oa.crm.view.ConvertToCustomerPopupWindow;
import com.pelvara.app.oa.core.views.ExpandableTextView;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import de.greenrobot.event.EventBus;

/**
 * Description :线索详情页
 */

public class ClueDetailActivity extends RootActivity implements ItemClickListener{

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_close)
    ImageView mIvClose;

    @BindView(R.id.tv_company_name)
    TextView mTvCompanyName;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_navigation)
    TextView mTvNavigation;
    @BindView(R.id.tv_legal_person)
    TextView mTvLegalPerson;
    @BindView(R.id.tv_register_money)
    TextView mTvRegisterMoney;
    @BindView(R.id.tv_found_time)
    TextView mTvFoundTime;
    @BindView(R.id.tv_main_scope)
    ExpandableTextView mTvMainScope;

    @BindView(R.id.rv_similar_company)
    RecyclerView mSimilarRecyclerView;
    @BindView(R.id.btn_contact_company)
    TextView mBtnContactCompany;
    @BindView(R.id.btn_convert_customer)
    TextView mBtnConvertCustomer;
    @BindView(R.id.cover_layout)
    View mCoverLayout;

    /**
     * Created in setupAdapter, which also passes it mSimilarClues and this activity as the item
     * click listener.
     */
    private SimilarCompanyAdapter mSimilarAdapter;

    /**
     * Holds only the clue's addresses whose detail text and both coordinates are set. bindClue
     * rebuilds it; the navigation button and its popup read it.
     */
    private List<PoiData> mPoiList = new ArrayList<>();
    private String clueId;
    private ClueModel mClueModel;
    /**
     * Stays -1 until the first OnContactClueEvent arrives. Both contact buttons ignore clicks
     * while it is -1.
     */
    private int mContactCount = -1;
    /**
     * Only changed in place (clear/addAll, or a called flag set) and never reassigned, so the list
     * given to the adapter stays the one being edited.
     */
    private List<ClueModel> mSimilarClues = new ArrayList<>();
    /**
     * Either ROUTE_CLUE_LIST or ROUTE_CLUE_DETAIL. It decides whether the close button shows and
     * which event flag a refresh posts.
     */
    private int mRoute;

    public static final int ROUTE_CLUE_LIST = 0;
    public static final int ROUTE_CLUE_DETAIL = 1;

    /**
     * Shared by all instances and only touched on the main thread. Each entry is a one-key map
     * from the page's route to that page. It is pushed in setupAdapter and popped by onBackPressed
     * or by the close loop.
     */
    private static List<Map<Integer,Activity>> sActivityStack;

    /**
     * This static overload only builds the launch intent. onCreate's no-argument getIntent() still
     * reads the intent the activity was started with.
     */
    public static Intent getIntent(Context context, String id, int route) {
        Intent intent = new Intent(context, ClueDetailActivity.class);
        intent.putExtra("clue_id", id);
        intent.putExtra("activity_route", route);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_detail);

        ButterKnife.bind(this);
        // Must come before loadData, because loadContactState answers only through an event that
        // onEvent picks up. onDestroy unregisters.
        EventBus.getDefault().register(this);

        clueId = getIntent().getStringExtra("clue_id");
        // A missing route extra is treated as opened from the clue list.
        mRoute = getIntent().getIntExtra("activity_route", ROUTE_CLUE_LIST);

        initViews();
        setupAdapter();
        loadData();
    }

    private void initViews() {
        mSimilarRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mIvBack.setOnClickListener(mOnClickListener);
        mTvNavigation.setOnClickListener(mOnClickListener);
        mBtnContactCompany.setOnClickListener(mOnClickListener);
        mBtnConvertCustomer.setOnClickListener(mOnClickListener);
        mIvClose.setOnClickListener(mOnClickListener);
    }

    /**
     * Besides the adapter, this pushes this page onto sActivityStack. The close button is shown
     * only for pages opened from another detail page.
     */
    private void setupAdapter() {
        if(sActivityStack == null)
            sActivityStack = new ArrayList<>();
        Map<Integer,Activity> activityMap = new HashMap<>();
        activityMap.put(mRoute,this);
        sActivityStack.add(activityMap);

        mIvClose.setVisibility(mRoute == ROUTE_CLUE_DETAIL ? View.VISIBLE : View.GONE);

        mSimilarAdapter = new SimilarCompanyAdapter(this, mSimilarClues);
        mSimilarAdapter.setListener(this);
        mSimilarRecyclerView.setAdapter(mSimilarAdapter);
    }

    /**
     * The three requests run concurrently and each shows and dismisses loading by itself, so they
     * can finish in any order.
     */
    private void loadData() {
        loadClueDetail();
        loadSimilarCompanies();
        loadContactState(false);
    }

    private void loadClueDetail() {
        showLoading();
        TourcApi.getClueDetail(this, clueId, new ResultCallback() {
            @Override
            public void onSuccess(Object... extra) {
                dismissLoading();
                mClueModel = (ClueModel) extra[0];
                bindClue(mClueModel);
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null clue leaves every view unchanged. The contact button gets a solid style with one
     * label when the clue has not been called yet (called == 0), and a hollow style with another
     * label otherwise.
     */
    private void bindClue(ClueModel clue) {
        if (clue == null) {
            return;
        }

        // Rebuilt before the navigation button's visibility is set, because that visibility
        // depends on whether any valid address remains.
        mPoiList = filterValidPois(clue.address);
        mTvCompanyName.setText(emptyIfNull(clue.companyName));
        mTvLocation.setText(formatAddress(mClueModel.address));
        mTvNavigation.setVisibility(CollectionUtils.isNotEmpty(mPoiList) ? View.VISIBLE : View.GONE);
        mTvLegalPerson.setText(emptyIfNull(clue.legalPerson));
        mTvRegisterMoney.setText(emptyIfNull(clue.regCapital));
        mTvFoundTime.setText(emptyIfNull(clue.foundTime));
        mTvMainScope.setText(emptyIfNull(clue.mainScope));
        if (clue.called == 0) {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.color_white));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_solid_selector);
            mBtnContactCompany.setText("立刻联系");
        } else {
            mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
            mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
            mBtnContactCompany.setText("继续联系");
        }
    }

    private String emptyIfNull(String key) {
        // Also blanks the literal text "null", so a field sent as "null" shows as empty.
        return TextUtils.isEmpty(key) || TextUtils.equals(key, "null") ? "" : key;
    }

    private void loadSimilarCompanies() {
        showLoading();
        TourcApi.getSimilarClues(this, clueId, 5, new ResultCallback() {
            @Override
            public void onSuccess(Object... extra) {
                dismissLoading();
                List<ClueModel> similarClueList = (List<ClueModel>) extra[0];
                if (CollectionUtils.isNotEmpty(similarClueList)) {
                    // The list is replaced only when the reply is non-empty; an empty reply keeps
                    // whatever was shown before.
                    mSimilarClues.clear();
                    mSimilarClues.addAll(similarClueList);
                    mSimilarAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The count is not stored here. It is posted as an event, and onEvent in every registered
     * ClueDetailActivity sets mContactCount from it.
     */
    private void loadContactState(final boolean refresh) {
        showLoading();
        TourcApi.getClueLeftTime(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... extra) {
                dismissLoading();
                int contactCount = (Integer) extra[0];
                // The flag is 1 for the first load, 2 for a refresh on a list-route page, and 3
                // for a refresh on a detail-route page. For example, refresh=true with
                // mRoute=ROUTE_CLUE_DETAIL gives 3, which makes the page that opened this one mark
                // the clue as called in its similar list.
                int flag = refresh ? (mRoute == ROUTE_CLUE_LIST ? 2 : 3) : 1;
                EventBus.getDefault().post(new OnContactClueEvent(contactCount,clueId,flag));
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Type 1 opens the contact list popup, type 2 opens the convert popup, and any other value
     * shows nothing.
     */
    private void loadContactsAndShow(final int type) {
        showLoading();
        TourcApi.getClueContacts(this, clueId, new ResultCallback() {
            @Override
            public void onSuccess(Object... extra) {
                dismissLoading();
                List<ClueContactModel> clueContactModels = (List<ClueContactModel>) extra[0];
                if(type == 1){
                    showContactPopup(clueContactModels);
                }else if(type == 2){
                    StatisticFacade.trackCustomEvent("M10604");
                    showConvertPopup(clueContactModels);
                }

                // Runs after the popup has been shown. It switches the button to the
                // already-contacted style in place, then refreshes the remaining count so that
                // later clicks see the new value.
                if(mClueModel.called == 0){
                    mBtnContactCompany.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnContactCompany.setBackgroundResource(R.drawable.orange_hollow_selector);
                    mBtnContactCompany.setText("继续联系");
                    mClueModel.called = 1;
                }
                loadContactState(true);
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private View.OnClickListener mOnClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                onBackPressed();
            } else if (v.getId() == R.id.tv_navigation) {
                // Opens the map page directly only when the clue has exactly one address and that
                // one is valid. With two addresses of which one is invalid, mPoiList has size 1
                // but the address list has size 2, so the popup is shown.
                if (mPoiList.size() == 1 && ListUtils.sizeOf(mClueModel.address) == 1) {
                    startActivity(ClueLocationActivity.buildIntent(ClueDetailActivity.this,
                            mClueModel.companyName, mPoiList.get(0)));
                } else {
                    showAddressPopup(mPoiList);
                }
            } else if (v.getId() == R.id.btn_contact_company) {
                if (mContactCount == -1 || mClueModel == null) {
                    return;
                }

                // A clue that was already called can still be contacted with zero contacts left. A
                // new clue with none left gets the reminder dialog instead.
                if (mContactCount == 0 && mClueModel.called == 0) {
                    new ContactReminderDialog(ClueDetailActivity.this).show();
                } else {
                    loadContactsAndShow(1);
                }
            } else if (v.getId() == R.id.btn_convert_customer) {
                if (mContactCount == -1 || mClueModel == null) {
                    return;
                }
                if (mContactCount == 0 && mClueModel.called == 0) {
                    new ContactReminderDialog(ClueDetailActivity.this).show();
                } else {
                    loadContactsAndShow(2);
                }
            } else if (v.getId() == R.id.iv_close){
                if(sActivityStack != null){
                    // Walks from the top of the stack, removing each entry and finishing detail
                    // pages until it reaches a list-route page, which it finishes before stopping.
                    // For example, with [list A, detail B, detail C] and close pressed on C, it
                    // finishes C, then B, then A.
                    for (int i = sActivityStack.size() - 1; i >= 0 ; i--) {
                        Map<Integer,Activity> activityStack = sActivityStack.get(i);
                        sActivityStack.remove(i);
                        if(activityStack.containsKey(ROUTE_CLUE_DETAIL)){
                            activityStack.get(ROUTE_CLUE_DETAIL).finish();
                        }else if(activityStack.containsKey(ROUTE_CLUE_LIST)){
                            activityStack.get(ROUTE_CLUE_LIST).finish();
                            break;
                        }
                    }
                }
            }
        }
    };

    private void showAddressPopup(List<PoiData> poiList) {
        ClueAddressPopupWindow popupWindow = new ClueAddressPopupWindow(this, poiList, mClueModel.companyName);
        // Every popup is anchored at the bottom centre of the view_parent container.
        popupWindow.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        // The cover layout stays visible while a popup is open; each popup's dismiss listener
        // hides it again.
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showContactPopup(List<ClueContactModel> clueContactModels) {
        ClueContactPopupWindow popupWindow = new ClueContactPopupWindow(this, clueContactModels);
        popupWindow.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    private void showConvertPopup(final List<ClueContactModel> contacts) {
        ConvertToCustomerPopupWindow popupWindow = new ConvertToCustomerPopupWindow(this, contacts);
        popupWindow.showAtLocation((View) findViewById(R.id.view_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // When the user confirms the chosen phone and options in the popup, the conversion
        // continues with the same contact list the popup was built from.
        popupWindow.setNextStepCallback(new ConvertToCustomerPopupWindow.NextStepCallback() {
            @Override
            public void convertToCustomer(final String phone, final boolean addAddress
                    , final boolean addMessage) {
                convertToCustomer2(contacts,phone,addAddress,addMessage);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mCoverLayout.setVisibility(View.GONE);
            }
        });
        mCoverLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The create-info reply is read by position: extra[0] is whether the user may create
     * customers, extra[1] the permission array and extra[2] a module name. All three are handed to
     * CrmCustomerActivity together with the prefilled model.
     */
    private void convertToCustomer2(final List<ClueContactModel> contacts, final String phone, final boolean addAddress,
                                    final boolean addMessage) {
        showLoading();
        CustomerApi.loadCreateInfo(this, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... extra) {
                dismissLoading();
                boolean create = (Boolean) extra[0];
                if (create) {
                    JSONArray permissions = (JSONArray) extra[1];
                    String moduleName = (String) extra[2];
                    CustomerModel model = new CustomerModel();
                    model.setId(-1L);
                    model.setName(mClueModel.companyName);
                    model.setPhone(phone);
                    // The address is copied in the same " | "-joined form as the location text.
                    if(addAddress) {
                        model.setAddress(formatAddress(mClueModel.address));
                    }
                    if (addMessage) {
                        String description = "";
                        if(CollectionUtils.isNotEmpty(contacts)){
                            for (ClueContactModel contactModel : contacts){
                                // The description lists every other contact as "name:value" lines
                                // and skips the chosen phone. For example, with contacts A:111 and
                                // B:222 and phone 111, it becomes "B:222\n".
                                if(!TextUtils.equals(phone,contactModel.contactValue)){
                                    description += contactModel.contactName + ":" + contactModel.contactValue + "\n";
                                }
                            }
                        }
                        model.setDescription(description);
                    }
                    Intent intent = CrmCustomerActivity.getIntent(ClueDetailActivity.this, model,
                            String.valueOf(permissions), moduleName, true, true);
                    startActivity(intent);
                } else {
                    Toast.makeText(ClueDetailActivity.this, R.string.crm_no_permission_create_customer,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                Toast.makeText(ClueDetailActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String formatAddress(List<PoiData> poiList) {
        return joinAddressDetails(poiList, " | ");
    }

    /**
     * Returns an empty string for a null or empty list, and blank details still add a separator.
     */
    private String joinAddressDetails(List<PoiData> poiList, String split) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtils.isNotEmpty(poiList)) {
            for (PoiData poi : poiList) {
                sb.append(emptyIfNull(poi.addressDetail)).append(split);
            }
            // Removes the trailing separator. The 3 equals the length of the " | " separator that
            // formatAddress passes, so two details X and Y give "X | Y | " and then "X | Y".
            sb.delete(sb.length() - 3, sb.length());
        }
        return sb.toString();
    }

    /**
     * Keeps the original PoiData objects, in their original order, whenever copyValidPoi accepts
     * them.
     */
    private List<PoiData> filterValidPois(List<PoiData> addressList) {
        List<PoiData> poiList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(addressList)) {
            for (PoiData poi : addressList) {
                PoiData poiData = copyValidPoi(poi);
                if (poiData != null) {
                    poiList.add(poi);
                }
            }
        }
        return poiList;
    }

    // Returns the source itself when it has an address and coordinates, otherwise null; the copy is not used
    private PoiData copyValidPoi(PoiData source) {
        // A latitude or longitude of exactly 0.0 is rejected just like a missing address.
        if (source == null || TextUtils.isEmpty(source.addressDetail)
                || source.latitude == 0.0D || source.longitude == 0.0D) {
            return null;
        }
        PoiData poiData = new PoiData();
        poiData.addressDetail = source.addressDetail;
        poiData.latitude = source.latitude;
        poiData.longitude = source.longitude;
        return source;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes mSimilarClues directly. The new page gets the detail route, so it
        // shows the close button and its refreshes post flag 3.
        startActivity(ClueDetailActivity.getIntent(this, mSimilarClues.get(position).clueId, ROUTE_CLUE_DETAIL));
    }

    /**
     * Every open ClueDetailActivity receives each event and updates its own count from it. Only
     * flag 3 also marks the matching similar clue as called and redraws that single row.
     */
    public void onEvent(OnContactClueEvent event) {
        mContactCount = event.contactCount;
        if (event.flag == 3) {
            int count = mSimilarClues.size();
            for (int i = 0; i < count; i++) {
                ClueModel clueModel = mSimilarClues.get(i);
                if (TextUtils.equals(event.mClueId, clueModel.clueId)) {
                    clueModel.called = 1;
                    mSimilarAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removes the top stack entry, on the assumption that this page is the most recently
        // pushed one.
        sActivityStack.remove(sActivityStack.size() - 1);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
