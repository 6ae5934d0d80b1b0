/*
 * Shows one report in detail on top of ARADetailActivity's shared detail screen. onCreate fills
 * objectId, collected and objectType before the base setup runs. loadDetail fetches
 * "reports/{objectId}", stores the model, binds it and caches it, while loadFromCache binds a
 * cached JSON copy through the same bindDetail. bindDetail can therefore run more than once per
 * screen, so it clears or reuses the views it adds. The comment bar opens CommentActivity under
 * the same module code 101 as objectType and getBizType.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.core.activity.ARADetailActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.contact.ContactSpanHelper;
import de.greenrobot.event.EventBus;

import java.util.List;

@DeepLink("qywzk://report/detail")
public class ReportDetailActivity extends ARADetailActivity implements View.OnClickListener {
    private BasicDetailModel detailModel;
    private TemplateAtomLayout templateLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A deep-link launch carries the id under "id", while runActivity passes it under
        // "reportId"; both fill objectId.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            objectId = intent.getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("reportId");
        }
        // collected is true only when the "from" extra is exactly "collection"; a missing extra
        // gives false.
        collected = "collection".equals(intent.getStringExtra("from"));
        // These fields are set before super.onCreate because the base class may use objectId,
        // collected and objectType while it builds the screen.
        objectType = String.valueOf(101);

        super.onCreate(savedInstanceState);

        // The list header stays hidden until bindDetail makes it visible once a model has been
        // bound.
        listHeaderView.setVisibility(View.INVISIBLE);
        setTitle(R.string.reprot_detail);

        title = getResources().getString(R.string.work_notice);
        workTitleView.setVisibility(View.VISIBLE);
        emptyTextView.setText(R.string.no_replay_yet);

        // Posting defers the watermark until the app bar has been laid out, so getHeight returns
        // its measured height rather than zero.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(ReportDetailActivity.this, appBarLayout.getHeight(), AndroidUtils.dipToPx(45.0F));
            }
        });
    }

    @Override
    protected View createContentView() {
        // templateLayout must be captured here from the base content view, because bindDetail uses
        // it without a null check whenever the report has a template form.
        View view = super.createContentView();
        templateLayout = (TemplateAtomLayout) view.findViewById(R.id.template_container);
        return view;
    }

    @Override
    protected int getBizType() {
        // Same module code as objectType and the comment request, so all three must change
        // together.
        return 101;
    }

    @Override
    protected void loadDetail() {
        PelvaraRestClient.get(this, "reports/" + objectId, null,
                new ResponseCallback<WbgResponse<BasicDetailModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        // Every error is shown as a toast first. Codes "40002" and "40017" then
                        // close the screen, "40012" hands off to handleDeleted, and any other code
                        // leaves the screen open.
                        Toast.makeText(ReportDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        if ("40002".equals(code) || "40017".equals(code)) {
                            finish();
                        }
                        if ("40012".equals(code)) {
                            handleDeleted(objectType);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<BasicDetailModel> response) {
                        // The bottom bar and comment divider are shown for any successful
                        // response, but binding and caching happen only when data is present, so a
                        // null payload leaves earlier cached content on screen.
                        bottomLayoutView.setVisibility(View.VISIBLE);
                        commentLayoutLine.setVisibility(View.VISIBLE);
                        detailModel = response.data;
                        if (detailModel != null) {
                            bindDetail();
                            cacheDetail(objectId, objectType, detailModel);
                        }
                    }
                });
    }

    @Override
    protected void loadFromCache(String cacheDetail) {
        // An empty cache string binds nothing. A parse failure is caught and printed, so a corrupt
        // cache never stops the network load from binding later.
        try {
            if (!TextUtils.isEmpty(cacheDetail)) {
                detailModel = JsonUtils.parse(cacheDetail, BasicDetailModel.class);
                bindDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDetail() {
        if (detailModel != null) {
            likers = detailModel.likeList;
            creatorId = detailModel.createdById;

            // Menu flags become 2 when the screen was not opened from the collection, or when it
            // was and the current user created the report. A collected report by someone else
            // keeps the base class's flags.
            if (collected && Account.getInstance().isCurrentUserId(creatorId)) {
                setMenuFlags(2);
            } else if (!collected) {
                setMenuFlags(2);
            }

            // 创建人
            createNameView.setText(detailModel.getCreatedByName());
            moreCreaterView.setText(detailModel.getCreatedByName());

            // 接收人
            if (detailModel.reportToIdsInfo != null && !detailModel.reportToIdsInfo.isEmpty()) {
                // The recipient text built by bindUserMeta is copied into the "more" panel so both
                // places show the same names.
                bindUserMeta(detailModel.reportToIdsInfo, accepterView, moreAccepterLayout);
                moreAccepterView.setText(accepterView.getText().toString());
            }

            // 查看范围
            bindUserMeta(mergeUserMeta(detailModel.scopeInfo, detailModel.atScopeInfo), moreScoperView,
                    moreScoperLayout);

            // 创建时间
            moreCreateTimeView.setText(DateUtils.formatDateTime(detailModel.createdAt));

            // 报告内容
            boolean hasContent = false;

            // 优先展示动态表单
            if (detailModel.returnFormatedContent != null && !detailModel.returnFormatedContent.isEmpty()) {
                // 移除所有的
                templateLayout.clear();

                // 添加
                templateLayout.addTemplateItem(detailModel.returnFormatedContent, false);
                templateLayout.setVisibility(View.VISIBLE);

                // 标记@人员
                templateLayout.markAtString(detailModel.atUserInfo, detailModel.atGroupInfo);

                hasContent = true;
            }

            // Plain content is a fallback, shown only when there is no template form. Its text is
            // highlighted for the @-mentioned users and groups.
            if (!hasContent && !TextUtils.isEmpty(detailModel.content)) {
                workContentView.setVisibility(View.VISIBLE);
                ContactSpanHelper.setHighlightedText(ReportDetailActivity.this,
                        workContentView,
                        getResources().getColor(R.color.replay_to_color),
                        detailModel.content, detailModel.atUserInfo, detailModel.atGroupInfo);
            }

            if (!TextUtils.isEmpty(detailModel.title)) {
                workTitleView.setVisibility(View.VISIBLE);
                workTitleView.setText(detailModel.title);
            }

            // 老附件渲染
            if (detailModel.attachments.length > 0) {
                setAttachmentUrls(detailModel.attachments);
            }

            // 新附件渲染
            if (detailModel.newAttachments != null) {
                showAttachments(detailModel.newAttachments);
            }

            // 回执状态
            if (detailModel.readReceipt != null && detailModel.unreadReceipt != null) {
                receiptLayout.setVisibility(View.VISIBLE);
                setReceiptStatus(receiptContentView, detailModel.readReceipt, detailModel.unreadReceipt);
                bindUserListDialog((View) receiptContentView, detailModel.readReceiptInfo, detailModel.unreadReceiptInfo);
            }

            // 点赞刷新界面
            if (!TextUtils.isEmpty(detailModel.likeCount)) {
                likeLayout.setVisibility(View.VISIBLE);
                likeContentView.setText(String.format(getResources().getString(R.string.text_like_count), detailModel.likeCount));
                bindLikerList(this, likeContentView, detailModel.likeList);
            }

            // 标记当前用户是否点过赞
            if (isLikedByCurrentUser()) {
                likeButton.setImageResource(R.drawable.work_liked_bg);
            } else {
                likeButton.setImageResource(R.drawable.work_unlike_bg);
            }

            // 报告投票
            if (detailModel.elementsObject != null) {
                List<VoteModel> voteModelList = detailModel.elementsObject.getVotes();
                if (voteModelList != null) {
                    // The vote view is created and attached once. On a later bind (cache, then
                    // network) it is emptied and refilled, so a second view is never added to the
                    // container.
                    if (footerView == null) {
                        footerView = new VoteView();
                        footerView.setEditable(false);
                        attachmentContainerLayout.addView(footerView.createView(attachmentContainerLayout));
                    } else
                        footerView.clearVotes();
                    footerView.addVotes(voteModelList);
                }
            }

            // 关联信息
            associateManager.loadModel(detailModel.relate);

            if (associateManager.isEmpty() && templateView != null) {
                templateView.createView(attachmentContainerLayout).setVisibility(View.GONE);
            }

            // 标签功能
            if (Account.getInstance().isCurrentUserId(detailModel.createdById)) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setEditable(true);
                labelView.setUpdatePath("reports/" + detailModel.id);
                findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
                labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                    @Override
                    public void onDataChanged(List<LabelModel> dataList) {
                        if (dataList != null && !dataList.isEmpty()) {
                            labelView.setTitle(R.string.label);
                        } else {
                            labelView.setTitle(R.string.label_add);
                        }
                        EventBus.getDefault().post("refresh_list_report");
                    }
                });
                labelView.setDataList(detailModel.tagList);
            } else if (detailModel.tagList != null && !detailModel.tagList.isEmpty()) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setEditable(false);
                labelView.setDataList(detailModel.tagList);
                findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            }

            // Revealing the header and hiding the progress bar come last, so the screen is shown
            // only after every section above has been filled.
            listHeaderView.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCommentBarClick() {
        // Uses module code 101 and request code 1000; the result arrives through the base class's
        // result handling.
        Intent intent = CommentActivity.getIntent(this, null, objectId, 101);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected BasicDetailModel getBasicDetail() {
        return detailModel;
    }

    @Override
    protected void onRefreshResult(String type) {
        // The broadcast is sent whatever the refresh type is.
        final Intent intent = new Intent("crm.weibangong.ai.action.jswebactivity");
        sendBroadcast(intent);
    }

    public static void runActivity(Context context, String reportId) {
        Intent intent = new Intent(context, ReportDetailActivity.class);
        // No deep-link flag is set, so onCreate reads the id from "reportId".
        intent.putExtra("reportId", reportId);
        context.startActivity(intent);
    }
}
