/*
 * Shows a contract's follow-up comments as a paged list with pull-to-refresh and load-more,
 * fetched through ContractApi in pages of 20 that use the current list size as the offset. A
 * reload clears the list and fetches from the start. Reloads come from the first view creation, a
 * swipe refresh or the comment-related EventBus events, while load-more appends the next page.
 * Each successful response also carries operation codes, which are merged into a shared list,
 * rebroadcast as an OnContractOperationEvent, and used both for the empty-state text and to gate
 * opening a comment's detail screen.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractOperationEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContractCommentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    private CustomSwipeRefreshView refreshView;
    private RecyclerView recyclerView;
    /**
     * CommentAdapter is built over this same list, so additions and clears here are what it reads;
     * its size is the offset sent with the next page request.
     */
    private List<CrmCommentModel> comments = new ArrayList<>();
    private HeaderAndFooterRecyclerViewAdapter headerFooterAdapter;
    private View rootView;
    private View emptyView;
    private long contractId;

    /**
     * Accumulates operation codes such as COMMENT_ACCESS, COMMENT_CREATE and COMMENT_ENTER from
     * every successful load; reload does not clear it.
     */
    private List<String> permissions = new ArrayList<>();
    private UserMeta ownerInfo;
    /**
     * Set from the start of a reload until its response arrives; reload skips while it is set, but
     * onLoad does not check it.
     */
    private boolean loading;
    private Activity activity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached root view is returned as is, so EventBus registration, argument reading and the
        // first reload happen once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        // Paired with unregister in onDestroy, so events keep arriving as long as the fragment
        // lives, even without a view.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_contract_comment, null);
        activity = getActivity();
        refreshView = (CustomSwipeRefreshView) rootView.findViewById(R.id.custom_swipe_refresh_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_contract_comment);
        CommentAdapter adapter = new CommentAdapter(comments, getActivity());
        adapter.setItemClickListener(this);
        headerFooterAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(headerFooterAdapter);

        emptyView = rootView.findViewById(R.id.emptyView);
        // Defaults to 0 when absent; ownerInfo may be null, which updateEmptyView handles by
        // leaving the owner name blank.
        contractId = getArguments().getLong("contractId", 0L);
        ownerInfo = (UserMeta) getArguments().getSerializable("customerOwnerIdInfo");


        refreshView.setOnLoadListener(this);
        refreshView.setOnRefreshListener(this);

        reload();

        return rootView;
    }

    public void onEvent(OnCreateEvent event) {
        // Only creations of the contract comment type force a reload; other create events are
        // ignored.
        if (event.type == EventType.CONTRACT_COMMENT) {
            reload();
        }
    }

    public void onEvent(OnCrmCommentChangeEvent event) {
        reload();
    }

    public void onEvent(AssociateCheckEvent event) {
        reload();
    }

    private void loadComments() {
        // The offset is the number of comments already held and the page size is 20, so after two
        // full pages the next request starts at 40.
        ContractApi.getContractFollowupFeed(activity, contractId, comments.size(), 20, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                // objects[0]: comment page, objects[1]: granted operations
                Object[] objects = (Object[]) object;
                List<CrmCommentModel> comments = (List<CrmCommentModel>) objects[0];
                // A non-empty page is appended and re-enables load-more; an empty page after
                // earlier ones sets TheEnd, while an empty first page leaves the footer Normal and
                // lets the empty view show.
                if (CollectionUtils.isNotEmpty(comments)) {
                    ContractCommentFragment.this.comments.addAll(comments);
                    refreshView.setState(LoadingFooter.State.Normal);
                } else {
                    if (ContractCommentFragment.this.comments.size() > 0 && comments.isEmpty()) {
                        refreshView.setState(LoadingFooter.State.TheEnd);
                    }
                }
                List<String> permissions = (List<String>) objects[1];
                if (CollectionUtils.isNotEmpty(permissions)) {
                    ContractCommentFragment.this.permissions.addAll(permissions);
                }
                // Broadcasts only this response's list, not the accumulated permissions field.
                EventBus.getDefault().post(new OnContractOperationEvent(permissions));
                updateEmptyView();
                refreshView.setRefreshing(false);
                loading = false;
            }

            @Override
            public void onFail(String error) {
                // Loaded comments are kept and the footer reset, so a later load-more asks for the
                // same offset again.
                refreshView.setState(LoadingFooter.State.Normal);
                AppHelper.showToast(error);
                refreshView.setRefreshing(false);
                loading = false;
            }
        });
    }

    private void updateEmptyView() {
        if (comments.isEmpty()) {
            ImageView image = (ImageView) emptyView.findViewById(R.id.empty_image);
            TextView title = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView hint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.crm_empty_follow);

            // Three outcomes: with COMMENT_ACCESS and COMMENT_CREATE the hint points to the add
            // button, with access only the hint is blank, and without access the title says the
            // records can't be viewed and the hint names the owner to ask.
            if (permissions.contains("COMMENT_ACCESS")) {
                if (permissions.contains("COMMENT_CREATE")) {
                    title.setText("还没有跟进记录哦");
                    hint.setText("点击右下方的按钮添加跟进吧");
                } else {
                    title.setText("还没有跟进记录哦");
                    hint.setText("");
                }
            } else {
                title.setText("您无权查看和编辑这个合同的跟进记录");
                hint.setText(String.format("请联系合同的负责人%s授权", ownerInfo != null ? ownerInfo.fullname : ""));
            }

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, String position) {
        // Without COMMENT_ENTER taps do nothing; the position arrives as a string and is parsed
        // back into an index into comments.
        if (permissions.contains("COMMENT_ENTER")) {
            int pos = StringUtils.toInt(position);
            CrmCommentModel model = comments.get(pos);
            // Sub types 13, 15 and 2 open schedule, approval and follow-record detail screens; any
            // other sub type is ignored.
            switch (model.getSubType()) {
                case 13:
                    ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(model.getSubId()));
                    break;
                case 15:
                    String approvalType = "";
                    // If the content is not valid JSON the error is printed, approvalType stays an
                    // empty string, and navigation still happens.
                    try {
                        JSONObject jsonObj = new JSONObject(model.getContent());
                        approvalType = jsonObj.optString("approvalType");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ApprovalDetailActivity.navApprovalDetailActivity(activity, model.getAssociateId(), approvalType);
                    break;
                case 2:
                    Intent intent = FollowRecordDetailActivity.getIntent(activity, model);
                    activity.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        loadComments();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    private void reload() {
        // Clearing before the fetch makes loadComments request offset 0.
        if (!loading) {
            comments.clear();
            refreshView.setState(LoadingFooter.State.Normal);
            refreshView.setRefreshing(true);
            loading = true;
            loadComments();
        }
    }

}
