/*
 * Shows one page of nearby places around the current location, filled by asynchronous place
 * searches with paging, and keeps one selection across sibling pages through the event bus.
 * initViews builds the list and starts the first search. searchPois queries around currentPoi, and
 * onPoiSearched appends the results and advances pageNo. Pull-to-refresh clears the list and
 * restarts at page zero, while load-more continues from the stored pageNo without head rows. Taps
 * post the chosen item and this page's index, and onEventMainThread uses page index events to show
 * the selection mark only on the matching page.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.outdoor.location.LocationConverter;
import com.pelvara.app.oa.outdoor.model.ODPoiInfo;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.other.event.PageEvent;
import com.pelvara.app.oa.outdoor.other.adapter.PoiListAdapter;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.log.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ODSelectLocationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PoiSearch.OnPoiSearchListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Supplies the keyword and search key of every query, so it has to be set before a search
     * runs.
     */
    private ODPoiInfo poiInfo;
    /**
     * Centre of the search bound and the first row of a fresh search; when it converts to no
     * LatLng the list is emptied and no search runs.
     */
    private PoiData currentPoi;
    /**
     * Extra row added second, only on page 0 and only on a fresh search; its presence moves the
     * default selection from row 0 to row 1.
     */
    private PoiData headPoi;

    /**
     * Position of this page among its siblings, compared against the page index carried by posted
     * events.
     */
    private int pageIndex;

    /**
     * Page of the last tap in this fragment; it starts at 0, so only page 0 first builds its
     * adapter with the selection mark on.
     */
    private int selectedPage;

    /**
     * Set once the user has tapped an item on this page or on another page.
     */
    private boolean userPicked;

    /**
     * Radius of the circular search bound around currentPoi, in metres.
     */
    private int searchRadius = 500;

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeRefreshView;

    private PoiSearch poiSearch;

    private PoiListAdapter poiAdapter;

    /**
     * Rows handed to the adapter at creation; every change here is followed by
     * notifyDataSetChanged.
     */
    private List<PoiData> poiList = new ArrayList<>();

    /**
     * Next result page to request; set to 0 on fresh loads and raised only when a result brings a
     * place list.
     */
    private int pageNo = 0;
    private int pageSize = 10;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive before the view
        // exists, which is why the event handler checks poiAdapter for null.
        EventBus.getDefault().register(this);
    }

    public void setPoiInfo(ODPoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public void setCurrentPoi(PoiData currentPoi) {
        this.currentPoi = currentPoi;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setHeadPoi(PoiData headPoi) {
        this.headPoi = headPoi;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.od_select_location_fragment, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeRefreshView = (CustomSwipeRefreshView) view.findViewById(R.id.mSwipeRefreshView);

        // Drops rows from an earlier view of this fragment so a recreated view does not repeat
        // them.
        poiList.clear();

        // The third argument is true only when this page is the last-selected page.
        poiAdapter = new PoiListAdapter(getActivity(), poiList, selectedPage == pageIndex);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(poiAdapter));
        poiAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= 0) {
                    PoiData item = poiAdapter.getItem(position);
                    if (item != null) {
                        selectedPage = pageIndex;
                        userPicked = true;
                        // The first event carries the chosen place; the second carries this page's
                        // index, which each registered page compares to show or hide its mark.
                        EventBus.getDefault().post(new PageEvent(item));
                        EventBus.getDefault().post(new PageEvent(selectedPage));
                    }
                }
            }
        });

        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);

        // A new view always starts from page 0 with head rows.
        pageNo = 0;
        searchPois(currentPoi, true);
    }

    /**
     * Starts an asynchronous query for page pageNo whose result arrives in onPoiSearched. The
     * bound centre always comes from currentPoi, and the parameter is only the row added first
     * when needHeadPoi is true. On page 0 a fresh search lays out rows as current place, head
     * place, then results.
     */
    private void searchPois(PoiData headPoi, boolean needHeadPoi) {
        LatLng target = LocationConverter.toLatLng(currentPoi);
        if (target == null) {
            poiList.clear();
            poiAdapter.notifyDataSetChanged();
        } else {
            if (needHeadPoi) {
                poiList.add(headPoi);
            }
            if (needHeadPoi && pageIndex == 0 && this.headPoi != null) {
                poiList.add(this.headPoi);
            }
            PoiSearch.Query poiQuery = new PoiSearch.Query(poiInfo.keyWord, poiInfo.searchKey);
            poiQuery.setPageSize(pageSize);
            poiQuery.setPageNum(pageNo);

            // Each request builds a new PoiSearch and replaces the previous reference.
            poiSearch = new PoiSearch(getActivity(), poiQuery);
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(target.latitude, target.longitude), searchRadius));

            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onLoad() {
        // Appends the next page from the stored pageNo, without head rows.
        searchPois(currentPoi, false);
    }

    @Override
    public void onRefresh() {
        // Resetting and clearing before the search keeps the head rows from being added twice.
        pageNo = 0;
        poiList.clear();
        poiAdapter.notifyDataSetChanged();
        searchPois(currentPoi, true);
    }

    @Override
    public void onPoiSearched(PoiResult result, int i) {
        // The second argument is the result code; it is logged only.
        Logger.debug(tag, "onPoiSearched:" + i);
        swipeRefreshView.setRefreshing(false);
        // Every callback stops the refresh spinner and sets the footer to TheEnd, whatever the
        // outcome.
        swipeRefreshView.setState(LoadingFooter.State.TheEnd);
        List<PoiData> poiDataList = new ArrayList<>();
        List<PoiItem> pois = result != null ? result.getPois() : null;
        // A null result or one with no place list adds nothing and leaves pageNo as it is, so the
        // next load asks for the same page again; after the first result pageNo is 1 and onLoad
        // requests page 1.
        if (pois != null) {
            for (PoiItem poiItem : pois) {
                poiDataList.add(this.convertPoiItem(poiItem));
            }
            pageNo++;
        }
        poiList.addAll(poiDataList);
        poiAdapter.notifyDataSetChanged();

        refreshSelection();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * Default selection applies only on page 0, while page 0 is the selected page and nothing has
     * been picked. It picks row 0 (current place), or row 1 (head place) when headPoi exists, then
     * posts that row as if it were chosen. It runs after each result, including load-more pages,
     * until a pick.
     */
    private void refreshSelection() {
        if (pageIndex == 0 && selectedPage == 0 && !userPicked) {
            poiAdapter.setSelectedPosition(0);
            if (headPoi != null) {
                poiAdapter.setSelectedPosition(1);
            }
            if (poiAdapter.getSelectedPosition() <= poiAdapter.getItemCount())
                EventBus.getDefault().post(new PageEvent(poiAdapter.getItem(poiAdapter.getSelectedPosition())));
        }
    }

    /**
     * A null item gives null, which onPoiSearched adds to the list as it is. The title falls back
     * to the snippet when it is empty, and the detail is always the snippet.
     */
    private PoiData convertPoiItem(PoiItem item) {
        PoiData positionDTO = null;
        if (item != null) {
            positionDTO = new PoiData();
            positionDTO.latitude = item.getLatLonPoint().getLatitude();
            positionDTO.longitude = item.getLatLonPoint().getLongitude();
            positionDTO.mapVendor = 2;
            if (!TextUtils.isEmpty(item.getTitle())) {
                positionDTO.addressTitle = item.getTitle();
            } else {
                positionDTO.addressTitle = item.getSnippet();
            }
            positionDTO.addressDetail = item.getSnippet();
            positionDTO.cityCode = item.getCityCode();
            positionDTO.province = item.getProvinceName();
            positionDTO.city = item.getCityName();
            positionDTO.district = item.getAdName();
        }
        return positionDTO;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(PageEvent event) {

    }

    /**
     * Runs on the main thread for each PageEvent, including those this page posts. A matching
     * index shows the mark; any other index hides it and sets userPicked, which stops page 0 from
     * applying its default selection again.
     */
    public void onEventMainThread(PageEvent event) {
        if (event != null && poiAdapter != null) {
            if (event.getPageIndex() == pageIndex) {
                poiAdapter.setSelectMarkVisible(true);
            } else {
                poiAdapter.setSelectMarkVisible(false);
                userPicked = true;
            }
        }
    }

    public void onEventBackgroundThread(PageEvent event) {
    }

    public void onEventAsync(PageEvent event) {

    }
}
