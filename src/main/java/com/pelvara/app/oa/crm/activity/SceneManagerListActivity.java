/*
 * Lets the user pick one saved customer filter scene from a list loaded 20 at a time. The "id"
 * extra becomes the preselected scene id, shown checked, or -1 when it is absent. Scenes go into a
 * list shared with SceneManagerAdapter. Pull-to-refresh restarts from offset zero, and reaching
 * the bottom appends the next page. Tapping a row records the choice, posts OnSelectSceneEvent
 * carrying that scene and closes the screen, so the choice reaches other screens only through
 * EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.event.OnSelectSceneEvent;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用筛选列表
 */
public class SceneManagerListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    private SceneManagerAdapter adapter;
    /**
     * Shared with the adapter; its size is also the offset of the next page request.
     */
    private List<CustomerSceneModel> scenes = new ArrayList<>();
    private long selectedId;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    public static Intent buildIntent(Context context, long customerId) {
        Intent intent = new Intent(context, SceneManagerListActivity.class);
        intent.putExtra("id", customerId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_manager_list);
        ButterKnife.bind(this);
        // -1 is the default when no id was passed in.
        selectedId = getIntent().getLongExtra("id", -1L);
        initView();
        refresh();
    }

    private void initView() {
        initToolbar();
        setTitle("常用筛选");
        adapter = new SceneManagerAdapter(this, scenes, selectedId);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerSceneModel scene = scenes.get(position);
                selectedId = scene.id;
                adapter.setSelectedId(selectedId);
                // The redraw runs just before finish; other screens receive the choice only
                // through the posted event.
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new OnSelectSceneEvent(scene));
                finish();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        HeaderAndFooterRecyclerViewAdapter autoLoadAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        mRecyclerView.setAdapter(autoLoadAdapter);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        initEmptyView();
    }

    private void initEmptyView() {
        ((ImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_scene);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无常用筛选");
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_hint)).setText("暂时没有常用筛选，快去网页端添加吧");
    }

    private void refresh() {
        // Shows the spinner even on the first load, since onCreate goes through refresh too.
        mSwipeRefreshView.setRefreshing(true);
        scenes.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadScenes();
    }

    private void loadScenes() {
        // Requests 20 scenes from offset scenes.size(): with 20 loaded, the next call starts at
        // 20; after a refresh it starts at 0.
        CustomerApi.fetchSceneCustomers(this, scenes.size(), 20, new CustomerApi.Callback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object... obj) {
                mSwipeRefreshView.setRefreshing(false);
                // The first result element is the page; CollectionUtils.isNotEmpty treats a null
                // page as empty.
                List<CustomerSceneModel> newScenes = (List<CustomerSceneModel>) obj[0];
                if (CollectionUtils.isNotEmpty(newScenes)) {
                    scenes.addAll(newScenes);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                } else if (!CollectionUtils.isNotEmpty(newScenes) && !scenes.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // Runs after every successful page, so the empty view shows only while no scene at
                // all has loaded.
                mEmptyView.setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String error) {
                // An error leaves the scenes already loaded and the empty view's state unchanged.
                Toast.makeText(SceneManagerListActivity.this, error, Toast.LENGTH_SHORT).show();
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                mSwipeRefreshView.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears the list and shows the spinner before fetching from offset 0.
        refresh();
    }

    @Override
    public void onLoad() {
        // Appends the next page at the current size without clearing.
        loadScenes();
    }
}
