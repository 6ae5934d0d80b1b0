/*
 * Shows the user's recent network-disk files as a list grouped under date headers (today,
 * yesterday, within a week, within a month, older), with pull-to-refresh and load-more paging.
 * initViews computes the day boundaries, wires the pinned-header recycler to a
 * RecentRecyclerAdapter and asks the presenter for the first page; the presenter answers through
 * setRecentFiles. The fragment owns the recentFiles, labels and sections lists and hands the same
 * instances to the adapter, so it only changes them in place and then notifies the adapter. The
 * refreshing and loadingMore flags, set by onRefresh and onLoad, tell setRecentFiles whether to
 * replace or append the next page, and lastId is the paging cursor.
 */
package com.pelvara.app.oa.networkdisk.client.ui.recent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.BasePresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.RecentFilesPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.RecentFilesView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.util.DiskFileHelper;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentFragment extends MVPBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        RecentFilesView, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Paging cursor passed to the presenter; -1 asks for the first page, otherwise it holds the id
     * of the last file currently in the list.
     */
    private int lastId = -1;
    /**
     * Mode taken from the arguments (800 by default); it is passed to both the presenter and the
     * adapter, where 801 turns on file selection.
     */
    private int action;
    private int maxChooseSize;
    private CustomSwipeRefreshView swipeRefreshView;
    private PinnedHeaderRecyclerView recyclerView;
    private RecentRecyclerAdapter adapter;
    private View emptyView;

    /**
     * Adapter positions where each date group starts, kept parallel to labels: sections.get(i) is
     * the first row shown under labels.get(i).
     */
    private List<Integer> sections = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private boolean loadingMore = false;
    /**
     * Starts true so the first response clears and fills the lists exactly as a refresh would.
     */
    private boolean refreshing = true;
    private List<RecentFileModel> recentFiles = new ArrayList<>();
    private int pageSize = 20;
    private String chatGroupSingle;

    public static final String[] DATE_LABELS = {"今天", "昨天", "一周内", "一个月内", "一个月前"};
    /**
     * Day boundaries in epoch milliseconds, filled once in initViews and compared with each file's
     * createdAt.
     */
    private long todayStart = 0l;
    private long yesterdayStart = 0l;
    private long weekStart = 0l;
    private long monthStart = 0l;
    /**
     * Selected files, shared with the adapter by reference; null when the arguments carry no list.
     */
    private List<CommonFileModel> checkedFiles = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createRecentFilesPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getArguments().getInt("action", 800);
        chatGroupSingle = getArguments().getString("chat_group_single");
        // Unchecked cast of the serialized selection; it stays null when the key is absent, in
        // which case updateCheckedFiles returns early and bindItemView shows rows unselected.
        checkedFiles = (List<CommonFileModel>) getArguments().getSerializable("checked_file_list");
        maxChooseSize = getArguments().getInt("max_choose_size");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.net_disk_recent_fragment, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {

        // Midnight of the current day in the device time zone, then stepping back: yesterdayStart
        // is 1 day earlier, weekStart 1 + 7 = 8 days earlier and monthStart 8 + 30 = 38 days
        // earlier than todayStart.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -1);
        yesterdayStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -7);
        weekStart = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, -30);
        monthStart = calendar.getTimeInMillis();

        swipeRefreshView = (CustomSwipeRefreshView) contentView.findViewById(R.id.swipe_layout);
        recyclerView = (PinnedHeaderRecyclerView) contentView.findViewById(R.id.pull_refresh_list);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter receives the same list instances this fragment later clears and appends to,
        // so new lists are never handed over.
        adapter = new RecentRecyclerAdapter(getActivity(), recentFiles, labels, sections, action, maxChooseSize);

        // Wrapped for header and footer support, while scroll events still reach the inner
        // adapter's listener that updates the pinned header.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addOnScrollListener(adapter.getScrollListener());

        recyclerView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                        R.layout.listview_head,
                        recyclerView, false)
        );
        adapter.setCheckedFiles(checkedFiles);
        // Initial load starts from the first page; refreshing is already true, so the reply
        // replaces the lists.
        resetLastId();
        ((RecentFilesPresenter) presenter).loadRecentFiles(lastId, pageSize, chatGroupSingle, action);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rejects positions outside 0..size-1, such as the -1 that getAdapterPosition can
                // report for a row that is no longer bound.
                if (!(position >= 0 && position <= ListUtils.sizeOf(adapter.getItems()) - 1)) {
                    Toast.makeText(getActivity(), "出错了~", Toast.LENGTH_SHORT).show();
                    return;
                }
                RecentFileModel file = (RecentFileModel) adapter.getItems().get(position);
                // Files missing an id, name or length are not previewed.
                if (TextUtils.isEmpty(file.fileMetaDataDTO.id) || TextUtils.isEmpty(file.fileMetaDataDTO.name)
                        || TextUtils.isEmpty(file.fileMetaDataDTO.length)) {
                    Toast.makeText(getActivity(), "文件异常", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Converts every loaded item so the preview can page through the whole list; the
                // start index is found by equality with the clicked item's metadata.
                List<CommonFileModel> commonFileModels = DiskFileHelper.toFileModels(adapter.getItems());
                FilePreviewHelper.preview(getActivity(), FileListBuilder.create().addFiles(commonFileModels).setIndex(commonFileModels.indexOf(file.fileMetaDataDTO)));
            }

        });

        adapter.setOnSelectionChangedListener(new RecentRecyclerAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> checkedFiles) {
                // A null list keeps the previous selection; the activity is told about the current
                // selection either way when it is a NetWorkDiskActivity.
                if (checkedFiles != null) {
                    RecentFragment.this.checkedFiles = checkedFiles;
                }
                if (getActivity() instanceof NetWorkDiskActivity) {
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(RecentFragment.this.checkedFiles);
                }
            }
        });

        emptyView = contentView.findViewById(R.id.empty_view);
    }

    private void resetLastId() {
        lastId = -1;
    }

    protected RecentFilesPresenter createRecentFilesPresenter() {
        return new RecentFilesPresenter(getActivity(), this);
    }

    public void openSearch() {
        ((BaseActivity) getActivity()).setBooleanIsSearch(true);
        SearchByTypeActivity.actionByTypeAndId(getActivity(), 5, chatGroupSingle);
    }

    /**
     * Replaces the selection in place so the adapter, which holds the same list object, sees the
     * change; copying into temp first keeps the data when the caller passes that very list,
     * because clear would otherwise empty it before addAll.
     */
    public void updateCheckedFiles(List<CommonFileModel> checkedFiles) {
        if (this.checkedFiles == null || this.adapter == null) {
            return;
        }
        List<CommonFileModel> temp = new ArrayList<>();
        temp.addAll(checkedFiles);
        this.checkedFiles.clear();
        this.checkedFiles.addAll(temp);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoad() {
        // Marks the next setRecentFiles call as an append; lastId is kept so the presenter
        // continues after the last loaded file.
        refreshing = false;
        loadingMore = true;
        ((RecentFilesPresenter) presenter).loadRecentFiles(lastId, pageSize, chatGroupSingle, action);
    }

    @Override
    public void onRefresh() {
        Logger.error(tag, "onRefresh");
        // Marks the next reply as a replacement and restarts paging from -1.
        refreshing = true;
        loadingMore = false;
        resetLastId();
        ((RecentFilesPresenter) presenter).loadRecentFiles(lastId, pageSize, chatGroupSingle, action);
    }

    @Override
    public void setRecentFiles(List<RecentFileModel> recentFileModels) {
        // Stops the refresh spinner whatever the page holds, including a null page.
        swipeRefreshView.setRefreshing(false);
        // Offsets section starts for appended pages: with 20 rows already loaded, a new group
        // beginning at the page's third file gets section 2 + 20 = 22.
        int delta = 0;
        if (loadingMore) {
            delta = adapter.getItems().size();
        } else if (refreshing && recentFileModels != null) {
            recentFiles.clear();
            labels.clear();
            sections.clear();
        }
        // A null page leaves the lists and adapter untouched, but the empty-state check below
        // still runs.
        if (recentFileModels != null) {

            RecentFileModel fileModel;
            for (int i = 0; i < recentFileModels.size(); i++) {
                fileModel = recentFileModels.get(i);
                long time = StringUtils.toLong(fileModel.createdAt);
                if (time >= todayStart) {
                    // Only the first file of each date group records a label and start position;
                    // labels.contains also stops a group already present from an earlier page
                    // being added a second time.
                    if (!labels.contains(DATE_LABELS[0])) {
                        labels.add(DATE_LABELS[0]);
                        sections.add(i + delta);
                    }
                } else if (time < todayStart && time >= yesterdayStart) {
                    if (!labels.contains(DATE_LABELS[1])) {
                        labels.add(DATE_LABELS[1]);
                        sections.add(i + delta);
                    }
                } else if (time < yesterdayStart && time >= weekStart) {
                    if (!labels.contains(DATE_LABELS[2])) {
                        labels.add(DATE_LABELS[2]);
                        sections.add(i + delta);
                    }
                } else if (time < weekStart && time >= monthStart) {
                    if (!labels.contains(DATE_LABELS[3])) {
                        labels.add(DATE_LABELS[3]);
                        sections.add(i + delta);
                    }
                } else if (time < monthStart) {
                    if (!labels.contains(DATE_LABELS[4])) {
                        labels.add(DATE_LABELS[4]);
                        sections.add(i + delta);
                    }
                }
            }

            // Resets the flags so a later reply that does not follow onLoad is treated as a
            // refresh.
            loadingMore = false;
            refreshing = true;
            recentFiles.addAll(recentFileModels);
            Collections.sort(recentFiles, new Comparator() {

                @Override
                public int compare(Object lani, Object lanj) {
                    return compareByCreatedAt((RecentFileModel) lani, (RecentFileModel) lanj);
                }

                public int compareByCreatedAt(RecentFileModel lani, RecentFileModel lanj) {
                    long timeI = StringUtils.toLong(lani.createdAt);
                    long timeJ = StringUtils.toLong(lanj.createdAt);
                    return timeI < timeJ ? 1 : (timeI > timeJ ? -1 : 0);
                }
            });
            adapter.notifyDataSetChanged();
        }

        if (!recentFiles.isEmpty()) {
            swipeRefreshView.setState(recentFileModels != null && recentFileModels.size() < pageSize
                    ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
            // The id of the last row becomes the cursor for the next onLoad request.
            lastId = StringUtils.toInt(String.valueOf(recentFiles.get(recentFiles.size() - 1).id));
            emptyView.setVisibility(View.GONE);
        } else {
            // With nothing loaded, the footer goes to its end state and the list area is replaced
            // by the empty view.
            swipeRefreshView.setState(LoadingFooter.State.TheEnd);
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

}
