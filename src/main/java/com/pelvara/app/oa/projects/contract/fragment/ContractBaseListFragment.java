/*
 * Base for contract list screens: it inflates a shared layout that holds a RecyclerView inside a
 * swipe-refresh container, plus an empty view. An inner adapter fills the recycler from the items
 * list and hands holder creation and binding to the subclass's abstract createViewHolder and
 * bindViewHolder. onCreateView binds the views, sets up the recycler and the empty view, then
 * calls the initData hook. onActivityCreated shows loading and asks for page 0 unless
 * shouldLoadOnCreate says no. Subclasses supply rows through setItems and build request parameters
 * in the filters map with putFilter, and the fragment stays registered on the default EventBus
 * from onCreate to onDestroy.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractListActivity;
import com.pelvara.app.oa.projects.contract.view.CompletedDegreeView;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合同 列表共同基类
 */
public abstract class ContractBaseListFragment<T,VH extends RecyclerView.ViewHolder> extends ContractBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * ButterKnife.bind in onCreateView fills these fields, so they are null before that call and
     * the init helpers must not run earlier.
     */
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView swipeLayout;
    @BindView(R.id.emptyView)
    EmptyView emptyView;

    /**
     * The adapter reads this list on every count and bind. setItems changes its contents in place,
     * so the field always refers to the same list instance.
     */
    protected List<T> items = new ArrayList<>();
    protected ContractListAdapter2 adapter;
    /**
     * Request filters by key. putFilter never stores an empty value, and startRefresh empties the
     * whole map.
     */
    protected Map<String,String> filters = new HashMap<>();

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                               @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contract_list_fragment,container,false);
        // Binding must come first, because initRecyclerView and initEmptyView use the bound views.
        ButterKnife.bind(this,view);
        initRecyclerView();
        initEmptyView();
        // initData runs after the adapter exists, so a subclass can call setItems from it and the
        // change is displayed.
        initData();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration covers the whole fragment lifetime, not just the view lifetime, and ends in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Object parameter matches every event posted on the default bus, so each one reaches this
     * handler and is ignored unless a subclass overrides it.
     */
    public void onEvent(Object event){}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When shouldLoadOnCreate returns false, this method shows no loading indicator and makes
        // no first request, so the subclass has to start loading itself.
        if (shouldLoadOnCreate()) {
            this.showLoading();
            // Pages are counted from 0. The base loadPage is empty, so a subclass overrides it to
            // actually fetch.
            loadPage(0);
        }
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    protected void hideSearchBg() {
        // Only a ContractListActivity host has a search background to hide; any other host is left
        // alone.
        if (activity != null && activity instanceof ContractListActivity) {
            ((ContractListActivity) activity).setSearchBgGone();
        }
    }

    protected void loadPage(int page) {};

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ContractListAdapter2();
        // The RecyclerView holds the header/footer wrapper, while the adapter field keeps the
        // inner adapter that setItems notifies.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(
                adapter));
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        // Both listeners are attached, but the swipe layout starts disabled, so pull-to-refresh
        // stays off until something enables it.
        swipeLayout.setEnabled(false);
    }

    protected void initData() {
    }

    protected abstract VH createViewHolder(ViewGroup parent);

    protected abstract void bindViewHolder(VH holder, T item);


    public void startRefresh(int modelType,Map<String,String> mapFilter) {
        swipeLayout.setRefreshing(true);
        // Turns on the refresh spinner and drops every earlier filter. This base version does not
        // read its two arguments.
        filters.clear();
    }

    protected void initEmptyView() {
        emptyView.setTitle(getString(R.string.contract_empty_content));
        emptyView.setMessage(getString(R.string.contract_empty_hide));
        emptyView.setImage(R.drawable.empty_project);
        // Title, message and image are set once here and the view starts hidden, so later code
        // only toggles its visibility.
        emptyView.setVisibility(View.GONE);
    }

    protected void putFilter(String key, String value) {
        // A null or empty value removes the key instead of storing a blank. For example,
        // putFilter("status","1") followed by putFilter("status","") leaves no status entry.
        if (!TextUtils.isEmpty(value)) {
            filters.put(key, value);
        } else {
            filters.remove(key);
        }
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // A null argument acts like an empty list: the old rows are cleared and the adapter is
        // still notified.
        if (items != null) {
            this.items.addAll(items);
        }
        // The adapter is null until initRecyclerView runs. Rows set before then are kept and shown
        // once the adapter is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-static inner class, so it can read the outer items list and call the outer abstract
     * methods. It uses a single view type.
     */
    class ContractListAdapter2 extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return ContractBaseListFragment.this.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The position indexes items directly, with no offset applied.
            T item = items.get(position);
            ContractBaseListFragment.this.bindViewHolder(holder, item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Holder for the contract_terms_list_item row. It looks up each child view once by id, and
     * findViewById yields null for an id the layout lacks.
     */
    public static class ContractListViewHolder extends RecyclerView.ViewHolder {
        TextView number;
        TextView type;
        TextView title;
        TextView count;
        TextView statusTxt;
        TextView line1Txt;
        TextView line1Value;
        TextView line2Txt;
        TextView line2Value;
        TextView line3Txt;
        TextView line3Value;
        ImageView arrow;
        TextView contractCompleted;
        CompletedDegreeView completeDegree;
        CheckBox checkbox;
        
        public ContractListViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.number);
            type = (TextView) itemView.findViewById(R.id.type);
            title = (TextView) itemView.findViewById(R.id.title);
            count = (TextView) itemView.findViewById(R.id.count);
            statusTxt = (TextView) itemView.findViewById(R.id.status_txt);
            line1Txt = (TextView) itemView.findViewById(R.id.line1_txt);
            line1Value = (TextView) itemView.findViewById(R.id.line1_value);
            line2Txt = (TextView) itemView.findViewById(R.id.line2_txt);
            line2Value = (TextView) itemView.findViewById(R.id.line2_value);
            line3Txt = (TextView) itemView.findViewById(R.id.line3_txt);
            line3Value = (TextView) itemView.findViewById(R.id.line3_value);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);
            contractCompleted = (TextView) itemView.findViewById(R.id.contract_completed);
            completeDegree = (CompletedDegreeView) itemView.findViewById(R.id.complete_degress);
            checkbox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    protected ContractListViewHolder createContractViewHolder(ViewGroup parent) {
        // Inflates with the parent for layout params but attachToRoot false, because the
        // RecyclerView attaches the row itself.
        return new ContractListViewHolder(getInflater().inflate(R.layout.contract_terms_list_item, parent, false));
    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onLoad() {
        // The footer is reset to Normal immediately, so paging only happens if a subclass
        // overrides onLoad.
        swipeLayout.setState(LoadingFooter.State.Normal);
    }
}
