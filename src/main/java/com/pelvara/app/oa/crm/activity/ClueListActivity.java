/*
 * Shows a paged list of clues with city and industry filters and a contact count. onCreate binds
 * the views, wires the filter headers and starts five independent requests: the saved filter
 * names, the province and city tree, the industry list, the count, and the first page of clues.
 * Picking a city or industry stores the choice through filterClues and then refreshes the list,
 * because the list request itself carries no filter values. Tapping a row opens its detail screen,
 * and contact events from elsewhere update the count and mark a clue as called.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TextTwoLinkageController;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.model.ClueCityModel;
import com.pelvara.app.oa.crm.model.ClueIndustryModel;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.ClueProvinceModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.view.OneLinkagePopupWindow;
import com.pelvara.app.oa.crm.view.RefreshRecyclerView.RefreshRecyclerView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen can also be opened through the deep link declared here, besides the getIntent factory
 * below.
 */
@DeepLink("qywzk://crm/clue")
public class ClueListActivity extends RootActivity implements ItemClickListener,
        RefreshRecyclerView.RecyclerViewRefreshListener {
    @BindView(R.id.layout_nearby)
    View mLayoutNearby;
    @BindView(R.id.tv_city)
    TextView mTvCity;
    @BindView(R.id.tv_industry)
    TextView mTvIndustry;
    @BindView(R.id.layout_city)
    View mLayoutCity;
    @BindView(R.id.layout_industry)
    View mLayoutIndustry;
    @BindView(R.id.rv_list)
    RefreshRecyclerView mRecyclerView;
    private ClueAdapter clueAdapter;
    @BindView(R.id.tv_contact_count)
    TextView mTvContactCount;
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    /**
     * Created only after the province list has loaded. Until then it is null and clicks on the
     * city header do nothing.
     */
    private TextTwoLinkageController cityLinkageController;
    /**
     * Created only after the industry list has loaded. Until then it is null and clicks on the
     * industry header do nothing.
     */
    private OneLinkagePopupWindow industryPopupWindow;

    /**
     * Filled in place from the province response. setupCityLinkage and the city listener both
     * index into it, so its order must stay the one the popup was built from.
     */
    private List<ClueProvinceModel> provinceList = new ArrayList<>();
    private List<ClueIndustryModel> industryList = new ArrayList<>();
    /**
     * Never reassigned, because ClueAdapter holds this same instance. Pages are cleared and
     * appended in place before the adapter is notified, and onItemClick and onEvent index into it
     * by adapter position.
     */
    private List<ClueModel> clueList = new ArrayList<>();

    /**
     * These hold the current filter choices. The names drive the header texts and the popups'
     * preselection, while the ids are what filterClues sends. Names come from the saved condition
     * or a pick; ids come only from a pick.
     */
    private String provinceName;
    private String cityName;
    private String industryName;
    private String cityId;
    private String industryId;

    /**
     * Number of clues already held, used as the start of the next page. When it is 0, the next
     * response replaces the list instead of extending it.
     */
    private int pageOffset;
    /**
     * Shared by both filter headers: the up arrow shows while a popup is open and the down arrow
     * otherwise.
     */
    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;

    public static Intent getIntent(Context from) {
        return new Intent(from, ClueListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue_list);
        // Views are bound before initViews, which uses them. Registering here lets onEvent receive
        // contact events from this point on.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initViews();
        initRecyclerView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        a();
        setTitle("线索库");

        mLayoutNearby.setOnClickListener(singleClickListener);
        mLayoutCity.setOnClickListener(singleClickListener);
        mLayoutIndustry.setOnClickListener(singleClickListener);

        // setCompoundDrawables draws a drawable at its own bounds, so without setBounds the arrows
        // would have zero size. Both are set to 16dp squares.
        upArrowDrawable = getResources().getDrawable(R.drawable.icon_up_arrow);
        upArrowDrawable.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        downArrowDrawable = getResources().getDrawable(R.drawable.icon_down_arrow);
        downArrowDrawable.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
    }

    private void initRecyclerView() {
        mRecyclerView.setCanRefresh(true);
        mRecyclerView.setCanLoad(true);
        mRecyclerView.setRefreshListener(this);

        clueAdapter = new ClueAdapter(this, clueList);
        clueAdapter.setViewType(10);
        mRecyclerView.setAdapter(clueAdapter);

        mRecyclerView.setOnItemClickListener(this);
        StatisticFacade.trackEvent("M10284");
    }

    /**
     * Turns provinceList into the two-level popup: province names become the options, mapped to
     * their city names. A province with a null or empty city list maps to an empty list, and if
     * two provinces share a name, the later one's cities win in the map. A new controller is
     * created each time this runs.
     */
    private void setupCityLinkage() {
        List<String> options = new ArrayList<>();
        Map<String, List<String>> childMap = new HashMap<>();
        for (ClueProvinceModel provinceModel : provinceList) {
            options.add(provinceModel.provinceName);
            List<String> cityNames = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(provinceModel.cityList)) {
                for (ClueCityModel city : provinceModel.cityList) {
                    cityNames.add(city.cityName);
                }
            }
            childMap.put(provinceModel.provinceName, cityNames);
        }

        cityLinkageController = new TextTwoLinkageController(this, options, childMap);
        cityLinkageController.setOnSelectedListener(new TextTwoLinkageController.TwoLevelListener() {
            @Override
            public void onSelected(String parentItem, int parentIndex, String childItem, int childIndex) {
                provinceName = parentItem;
                cityName = childItem;
                mTvCity.setText(cityName);
                // The popup reports positions, so the id is looked up by index in provinceList,
                // whose order matches the options built above. For example, parentIndex 1 and
                // childIndex 0 read the first city of the second province.
                cityId = provinceList.get(parentIndex).cityList.get(childIndex).cityId;
                filterClues();
            }
        });
        // On close, the down arrow comes back and the cover is hidden. The last confirmed province
        // and city are then handed back to the controller so its selection matches the confirmed
        // choice.
        cityLinkageController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvCity.setCompoundDrawables(null, null, downArrowDrawable, null);
                mCoverLayout.setVisibility(View.GONE);
                cityLinkageController.setSelection(provinceName, cityName);
            }
        });
    }

    /**
     * The value of industryName at this moment becomes the popup's initial selection. If the saved
     * condition arrives later, loadSelectedFilters pushes it into the popup instead.
     */
    private void setupIndustryPopup() {
        List<String> options = new ArrayList<>();
        for (ClueIndustryModel industryModel : industryList) {
            options.add(industryModel.industryName);
        }

        industryPopupWindow = new OneLinkagePopupWindow(this, options, industryName, new OneLinkagePopupWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String itemName) {
                industryPopupWindow.dismiss();
                industryName = itemName;
                // position indexes industryList, which has the same order as the options built
                // above.
                industryId = industryList.get(position).industryId;
                mTvIndustry.setText(industryName);
                filterClues();
            }
        });
        industryPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTvIndustry.setCompoundDrawables(null, null, downArrowDrawable, null);
                mCoverLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The four requests and the posted refresh run independently, and their callbacks may arrive
     * in any order. Each callback only touches what exists; for example, the saved industry name
     * reaches the popup only if the popup is already built.
     */
    private void loadData() {
        loadSelectedFilters();
        loadCities();
        loadIndustries();
        loadContactCount();

        // Posted to the view's queue so the refresh starts after onCreate has finished and the
        // list view is attached.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.refresh();
            }
        });
    }

    /**
     * result[0] is the saved city name and result[1] the saved industry name, and both are shown
     * in the headers. Only the names are set here; cityId and industryId keep their values until
     * the user picks.
     */
    private void loadSelectedFilters() {
        showLoading();
        TourcApi.getClueCondition(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                cityName = (String) result[0];
                industryName = (String) result[1];
                mTvCity.setText(cityName);
                mTvIndustry.setText(industryName);
                mTvCity.setCompoundDrawables(null, null, downArrowDrawable, null);
                mTvIndustry.setCompoundDrawables(null, null, downArrowDrawable, null);
                if (industryPopupWindow != null) {
                    industryPopupWindow.setCurrentSelection(industryName);
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    private void loadCities() {
        showLoading();
        TourcApi.getClueProvinces(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                // The contents are replaced in place before the city popup is built from them, so
                // the popup exists only after this call succeeds.
                List<ClueProvinceModel> list = (List<ClueProvinceModel>) result[0];
                provinceList.clear();
                provinceList.addAll(list);
                setupCityLinkage();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadIndustries() {
        showLoading();
        TourcApi.getClueIndustries(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                List<ClueIndustryModel> list = (List<ClueIndustryModel>) result[0];
                industryList.clear();
                industryList.addAll(list);
                setupIndustryPopup();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the ids of the latest picks through setClueCondition, then refreshes the list so the
     * new condition is reflected. A filter never picked on this screen is sent as its initial
     * null.
     */
    private void filterClues() {
        showLoading();
        TourcApi.setClueCondition(this, cityId, industryId, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                mRecyclerView.refresh();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resetting pageOffset to 0 makes loadClues clear the old rows when the first page comes back.
     */
    private void reloadClues() {
        pageOffset = 0;
        loadClues(true);
    }

    /**
     * Requests a page starting at pageOffset, with 20 passed alongside and isRefresh passed
     * through. Both refresh and load-more end with stopRefresh(true) on success.
     */
    private void loadClues(final boolean isRefresh) {
        TourcApi.getClueList(this, pageOffset, 20, isRefresh, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                mRecyclerView.stopRefresh(true);
                List<ClueModel> list = (List<ClueModel>) result[0];

                // The list is cleared only for a response to a page starting at 0, so a failed
                // refresh leaves the old rows in place.
                if (pageOffset == 0) {
                    clueList.clear();
                }
                // A non-empty page keeps load-more enabled, and an empty page after earlier rows
                // switches it off. An empty page on an empty list calls neither, leaving load-more
                // as it was.
                if (CollectionUtils.isNotEmpty(list)) {
                    clueList.addAll(list);
                    mRecyclerView.stopLoadMore(true);
                } else if (!CollectionUtils.isNotEmpty(list) && !clueList.isEmpty()) {
                    // 没有更多数据
                    mRecyclerView.stopLoadMore(false);
                }

                clueAdapter.notifyDataSetChanged();
                // The offset becomes the number of rows now held. For example, a first page of 20
                // gives 20, a second page of 7 gives 27, and a later empty page leaves it at 27.
                pageOffset = clueList.size();
            }

            // Errors keep the current rows and end both the refresh and load-more indicators with
            // a failure flag.
            @Override
            public void onError(String error) {
                Toast.makeText(ClueListActivity.this, error, Toast.LENGTH_SHORT).show();
                mRecyclerView.stopRefresh(false);
                mRecyclerView.stopLoadMore(false);
            }
        });
    }

    /**
     * result[0] is unboxed from Integer into the count text. Errors are dropped without a toast,
     * leaving the previous count shown.
     */
    private void loadContactCount() {
        showLoading();
        TourcApi.getClueLeftTime(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                int count = (Integer) result[0];
                mTvContactCount.setText(String.valueOf(count));
            }

            @Override
            public void onError(String error) {
                dismissLoading();
            }
        });
    }

    /**
     * Called through the listener set in initRecyclerView; pull-to-refresh always restarts from
     * the first page.
     */
    @Override
    public void onRefresh() {
        reloadClues();
    }

    /**
     * Load-more continues from the current pageOffset without resetting it.
     */
    @Override
    public void onLoadMore() {
        loadClues(false);
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes clueList directly, which works because the adapter shows that same
        // list. The 0 is passed to ClueDetailActivity as is.
        startActivity(ClueDetailActivity.getIntent(this, clueList.get(position).clueId, ClueDetailActivity.ROUTE_CLUE_LIST));
    }

    /**
     * Initialised with the object, before onCreate runs, so initViews can attach it. Each filter
     * header opens its popup only once its data has loaded. The cover and the up arrow are shown
     * here and undone by the popups' dismiss listeners.
     */
    private View.OnClickListener singleClickListener = new SafeClickListener() {

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_nearby: {
                    // Opens the nearby list with no location, unlike ClueLocationActivity, which
                    // passes one.
                    startActivity(NearbyClueListActivity.buildIntent(ClueListActivity.this, null));
                    break;
                }
                case R.id.layout_city: {
                    if (cityLinkageController != null) {
                        mCoverLayout.setVisibility(View.VISIBLE);
                        mTvCity.setCompoundDrawables(null, null, upArrowDrawable, null);
                        cityLinkageController.show(findViewById(R.id.divider));
                    }
                    break;
                }
                case R.id.layout_industry: {
                    if (industryPopupWindow != null) {
                        mCoverLayout.setVisibility(View.VISIBLE);
                        mTvIndustry.setCompoundDrawables(null, null, upArrowDrawable, null);
                        industryPopupWindow.showAsDropDown(findViewById(R.id.divider));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * EventBus calls this method by its onEvent name once onCreate has registered the activity.
     * The count is always updated. With flag 2, the first clue whose id matches is marked as
     * called and only that row is redrawn; TextUtils.equals treats two null ids as equal.
     */
    public void onEvent(OnContactClueEvent event) {
        mTvContactCount.setText(String.valueOf(event.contactCount));

        // 更新状态
        if (event.flag == 2) {
            int size = clueList.size();
            for (int i = 0; i < size; i++) {
                ClueModel model = clueList.get(i);
                if (TextUtils.equals(event.mClueId, model.clueId)) {
                    model.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
