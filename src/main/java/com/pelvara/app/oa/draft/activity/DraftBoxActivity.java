/*
 * Lists the user's saved drafts from the server and lets the user open, delete or reload them.
 * onCreate builds the RecyclerView and its adapter, clears the unread draft count and starts the
 * first load. It then registers on the default EventBus, so a RefreshDraftList posted elsewhere
 * runs loadDrafts again. A tap fetches the full draft by id and opens the editor chosen by its
 * work type; a long press offers deletion, after which the list reloads. Click handlers look up
 * positions in the draftList field, so loadDrafts passes each new list to both the field and the
 * adapter.
 */
package com.pelvara.app.oa.draft.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.draft.RecyclerDataListener;
import com.pelvara.app.oa.draft.adapter.DraftBoxAdapter;
import com.pelvara.app.oa.draft.model.DraftModel;
import com.pelvara.app.oa.draft.model.RefreshDraftList;
import com.pelvara.app.oa.projects.TaskActivity;
import com.pelvara.app.oa.report.templates.ReportCreateActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.work.model.UnReadChangedEvent;
import com.pelvara.app.oa.work.settings.WorkPreferences;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import de.greenrobot.event.EventBus;

@DeepLink("qywzk://setting/draft")
public class DraftBoxActivity extends BaseActivity implements RecyclerDataListener {
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Replaced on every successful load. It must be the same list the adapter shows, because
     * positions from click callbacks are looked up here.
     */
    private List<DraftModel> draftList;
    /**
     * Work type of the last tapped draft, read later in the fetch callback to pick the editor.
     */
    private String workType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_box);
        initToolbar2();
        initView();
        clearUnread();
        loadDrafts();
        // Paired with unregister in onDestroy so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers this on the main thread, so loadDrafts can show the progress dialog and
     * update the adapter directly.
     */
    public void onEventMainThread(RefreshDraftList refreshDraftList) {
        loadDrafts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void clearUnread() {
        // Only the success path is handled here; it resets the stored draft tip to 0 and posts an
        // UnReadChangedEvent.
        PelvaraRestClient.putWithJsonCallback(this, "draftBox/clear/unread", null, null, new ResponseCallback<WbgResponse<String>>() {
            @Override
            public void onSuccess(WbgResponse<String> response) {
                // 刷新底部标签的状态
                WorkPreferences.setDraftTip(0);
                EventBus.getDefault().post(new UnReadChangedEvent(52));
            }
        });
    }

    private void initView() {
        setTitle("草稿箱");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        assert recyclerView != null;
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        draftList = new ArrayList<>();
        // The adapter starts with the empty list; loadDrafts later replaces its content through
        // setDrafts.
        DraftBoxAdapter adapter = new DraftBoxAdapter(this, draftList);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                StatisticFacade.trackCustomEvent("");
                final DraftModel draftModel = draftList.get(position);

                // Stored in a field because the fetch callback runs later and reads it there to
                // choose the editor.
                workType = draftModel.workType;
                showDialog();

                // The rows hold list entries; the DraftModel returned by this fetch is what the
                // editor receives.
                PelvaraRestClient.getWithJsonCallback(DraftBoxActivity.this, "draftBox/get/" + draftModel.id, null, new ResponseCallback<WbgResponse<DraftModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Toast.makeText(DraftBoxActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(WbgResponse<DraftModel> response) {
                        DraftModel draftModel = response.data;
                        // A success with no data opens nothing; the progress dialog still closes
                        // in onFinish.
                        if (draftModel == null) {
                            return;
                        }

                        // open the editor that matches the draft's work type code
                        if (workType.contains("101")) {
                            ReportCreateActivity.runActivity(DraftBoxActivity.this, draftModel);
                        } else if (workType.contains("103")) {
                            TaskActivity.runActivity(DraftBoxActivity.this, draftModel);
                        } else if (workType.contains("104")) {
                            AnnouncementCreateActivity.runActivity(DraftBoxActivity.this, draftModel);
                        } else if (workType.contains("105")) {
                            ShareActivity.runActivity(DraftBoxActivity.this, draftModel);
                        } else {
                            // Matching uses contains and the first match wins, so a work type
                            // containing both 101 and 105 opens the report editor. A type
                            // containing none of the four codes falls through to the schedule
                            // editor.
                            ScheduleCreateActivity.runActivity(DraftBoxActivity.this, draftModel);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the progress dialog shown before the request.
                        dismissDialog();
                    }
                });
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                StatisticFacade.trackCustomEvent("");
                // Captured as final so the delete request uses the pressed draft even if a reload
                // replaces draftList in the meantime.
                final DraftModel draft = draftList.get(position);
                new MaterialDialog.Builder(DraftBoxActivity.this).items(new CharSequence[]{"删除"}).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        StatisticFacade.trackCustomEvent("");
                        dialog.dismiss();
                        PelvaraRestClient.deleteWithJsonCallback(DraftBoxActivity.this, "draftBox/delete/" + draft.id, null, null, new ResponseCallback<WbgResponse<Void>>() {

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                Toast.makeText(DraftBoxActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(WbgResponse<Void> response) {
                                Toast.makeText(DraftBoxActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // Reloads from the server instead of removing the row locally, so
                                // the list reflects the server's state.
                                loadDrafts();
                            }
                        });

                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        StatisticFacade.trackCustomEvent("");
                    }
                }).show();
                // Returning true consumes the long press.
                return true;
            }
        });
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_view);
    }

    private void loadDrafts() {
        showDialog();
        PelvaraRestClient.getWithJsonCallback(this, "draftBox/get/list", null, new ResponseCallback<WbgResponse<List<DraftModel>>>() {

            @Override
            public void onSuccess(WbgResponse<List<DraftModel>> response) {
                // A null data field becomes an empty list, so the adapter and the click lookups
                // never receive null.
                draftList = response.data;
                if (draftList == null)
                    draftList = new ArrayList<>();
                dismissDialog();
                ((DraftBoxAdapter) recyclerView.getAdapter()).setDrafts(draftList);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(DraftBoxActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                dismissDialog();
            }

        });
    }

    @Override
    public void onBackPressed() {
        StatisticFacade.trackCustomEvent("");
        finish();
        super.onBackPressed();
    }

    @Override
    public void onRecyclerViewDataChanged(Collection collection) {
        // Swaps the empty view and the list: a size of zero or less shows emptyView and hides the
        // RecyclerView, and any positive size does the reverse.
        if (CollectionUtils.sizeOf(collection) <= 0) {
            showView(emptyView);
            hideView(recyclerView);
        } else {
            hideView(emptyView);
            showView(recyclerView);
        }
    }
}
