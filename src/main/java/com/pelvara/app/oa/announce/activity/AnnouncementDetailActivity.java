/*
 * Shows one announcement in detail, with its title, body, people in scope, receipts, attachments,
 * votes, likes and labels, and lets the user open the comment screen. onCreate picks the id and
 * sets the object type before the base screen builds the layout through createContentView.
 * loadDetail or loadFromCache then fills detailModel, and renderDetail copies it into the views.
 * Rich-text bodies go to a WebView. Every img tag there gets a click hook that reports to
 * ImgClickInterface, which shares the imageUrls list that collectImageUrls refills on each render.
 */
package com.pelvara.app.oa.announce.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnouncementDetailModel;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.app.oa.hybrid.HybridUtils;
import com.pelvara.app.oa.hybrid.jsInterface.ImgClickInterface;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.detail.AssociateTemplate;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The deep-link dispatcher can start this screen; it then sets the is_deep_link_flag extra and
 * passes the link's query parameters, such as id, as extras.
 */
@DeepLink("qywzk://announce/detail")
public class AnnouncementDetailActivity extends DetailActivity implements View.OnClickListener {

    //基本详情布局
    protected TextView titleView;
    protected TextView contentView;
    protected View hideInfoLayout;
    protected View moreInfoLayout;
    protected TextView createNameView;
    protected TextView accepterView;
    protected TextView moreCreatorView;
    protected View moreAccepterLayout;
    protected View moreScoperLayout;
    protected TextView moreScoperTitleView;
    protected TextView moreScoperView;
    protected TextView moreCreateTimeView;
    protected LinearLayout publicPeriodLayout;
    protected TextView publicPeriodView;
    protected View receiptLayout;
    protected TextView receiptContentView;
    protected VoteView voteView;
    protected LinearLayout attachmentContainer;
    protected AssociateTemplate reportTemplateView;
    protected LabelView labelView;
    protected ReceiptDialog receiptDialog;

    /**
     * Shows rich-text bodies; contentView shows plain text, and renderDetail shows only one of the
     * two at a time.
     */
    protected WebView webView;
    /**
     * Null until the network or the cache has delivered a model; every render step reads from it.
     */
    private AnnouncementDetailModel detailModel;

    /**
     * The same list instance is handed to ImgClickInterface in createContentView, so it must be
     * cleared and refilled in place, never reassigned, or the interface would keep reading a stale
     * list.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Injected after each page load: it sets an onclick on every img element, and the handler
     * calls onImageClick on the ImgClickListener object with that image's src.
     */
    String imageClickScript = "javascript:(function(){" +
            "var objs = document.getElementsByTagName(\"img\"); " +
            "for(var i=0;i<objs.length;i++)  " +
            "{" +
            "    objs[i].onclick=function()  " +
            "    {" +
            "          window.ImgClickListener.onImageClick(this.src);  " +
            "    }  " +
            "}" +
            "})()";

    /**
     * Starts the screen through the normal route; the id goes into the announcementId extra that
     * onCreate reads when the deep-link flag is absent.
     */
    public static void ActionIntent(Context context, String announcementId) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra("announcementId", announcementId);
        context.startActivity(intent);
    }

    /**
     * objectId, collected, objectType and title are assigned before super.onCreate, and the views
     * are used after it. moreAccepterLayout is only assigned in createContentView, so this relies
     * on that method having run inside super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A deep link carries the id as "id", while ActionIntent uses "announcementId".
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = getIntent().getStringExtra("announcementId");
        }
        String fromFlag = getIntent().getStringExtra("from");
        // collected becomes true only when the screen was opened with from set to "collection";
        // otherwise it keeps its inherited value.
        if (!TextUtils.isEmpty(fromFlag)) {
            this.collected = fromFlag.equals("collection");
        }
        // The same 104 appears in getBizType, in the comment intent and in the check in
        // onRefreshResult.
        this.objectType = String.valueOf(104);
        title = getResources().getString(R.string.work_announcement);

        super.onCreate(savedInstanceState);

        this.listHeaderView.setVisibility(View.INVISIBLE);
        setTitle(R.string.announcement_detail);

        this.bottomLayoutView.setVisibility(View.VISIBLE);

        bottomLayoutView.setText(getResources().getString(R.string.input_comment));

        moreAccepterLayout.setVisibility(View.GONE);

        // Posting defers the call until after layout, so getHeight returns the measured app bar
        // height rather than 0.
        appBarLayout.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(AnnouncementDetailActivity.this, appBarLayout.getHeight(), AndroidUtils.dipToPx(45.0F));
            }
        });
    }

    /**
     * Inflates the body layout and wires its views, the WebView and its JavaScript bridge, the
     * more/hide toggle, and the attachment and associate sections. Each field assigned here must
     * exist before renderDetail runs.
     */
    @Override
    protected View createContentView() {
        View contentView = layoutInflater.inflate(R.layout.activity_announce_detail, null);
        webView = (WebView) contentView.findViewById(R.id.mWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The click script has to run after the page is loaded, because it only finds img
                // elements that are already in the document.
                super.onPageFinished(view, url);
                setImageClickListener();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the body opens in WebActivity; returning true stops the
                // embedded WebView from navigating away from the announcement.
                WebActivity.navWebActivity(view.getContext(), url, "");
                return true;
            }
        });
        // JavaScript is needed both for imageClickScript and for the bridge object that it calls.
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposed as window.ImgClickListener, the name imageClickScript calls.
        webView.addJavascriptInterface(new ImgClickInterface(AnnouncementDetailActivity.this, imageUrls), "ImgClickListener");

        hideInfoLayout = contentView.findViewById(R.id.layout_hide_info);
        moreInfoLayout = contentView.findViewById(R.id.layout_more_info);

        titleView = (TextView) contentView.findViewById(R.id.textview_work_title);
        this.contentView = (TextView) contentView.findViewById(R.id.textview_work_content);

        createNameView = (TextView) contentView.findViewById(R.id.textview_create_name);
        accepterView = (TextView) contentView.findViewById(R.id.textview_accepter);
        moreCreatorView = (TextView) contentView.findViewById(R.id.textview_more_creater);
        moreAccepterLayout = contentView.findViewById(R.id.layout_more_accepter);
        moreScoperLayout = contentView.findViewById(R.id.layout_more_scoper);
        moreScoperTitleView = (TextView) contentView.findViewById(R.id.text_more_scoper_title);
        moreScoperView = (TextView) contentView.findViewById(R.id.textview_more_scoper);
        moreCreateTimeView = (TextView) contentView.findViewById(R.id.textview_more_createtime);

        receiptLayout = contentView.findViewById(R.id.layout_receipt);
        receiptContentView = (TextView) contentView.findViewById(R.id.textview_receipt_content);
        receiptContentView.setOnClickListener(this);

        publicPeriodLayout = (LinearLayout) contentView.findViewById(R.id.layout_public_period);
        publicPeriodView = (TextView) contentView.findViewById(R.id.public_period_text);

        // The more and hide buttons swap the two info layouts, so exactly one of them is visible
        // after either tap.
        contentView.findViewById(R.id.textview_more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.VISIBLE);
                hideInfoLayout.setVisibility(View.GONE);
            }
        });

        contentView.findViewById(R.id.textview_hide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreInfoLayout.setVisibility(View.GONE);
                hideInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        // The attachment list layout goes into attachment_container first. The associate template
        // follows with a 10dp top margin, and renderDetail may add a vote view after both.
        this.attachmentContainer2 = new AttachmentContainer(this, false);
        this.attachmentContainer = (LinearLayout) contentView.findViewById(R.id.attachment_container);
        this.attachmentContainer.addView(this.attachmentContainer2.getLayout());
        EModel reportModel = new EModel();
        reportModel.setName(getString(R.string.associate));
        this.reportTemplateView = new AssociateTemplate(reportModel, associateManager);
        this.reportTemplateView.setEditable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AndroidUtils.dipToPx(10.0F), 0, 0);
        this.attachmentContainer.addView(this.reportTemplateView.createView(this.attachmentContainer), params);

        labelView = (LabelView) contentView.findViewById(R.id.label_view);
        return contentView;
    }

    @Override
    protected int getBizType() {
        return 104;
    }

    /**
     * Fetches announcements/{objectId}, tagged with this activity. On success it stores the model,
     * renders it, then caches it under objectId and objectType so loadFromCache can show it next
     * time.
     */
    @Override
    protected void loadDetail() {
        PelvaraRestClient.getBuilder("announcements/" + objectId)
                .tag(this)
                .execute(new ResponseCallback<WbgResponse<AnnouncementDetailModel>>() {
                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Toast.makeText(AnnouncementDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        // Error codes 40002 and 40017 close the screen after the toast; 40012 is
                        // passed to handleDeleted with the object type.
                        if ("40002".equals(errorCode) || "40017".equals(errorCode)) {
                            finish();
                        }
                        if ("40012".equals(errorCode)) {
                            handleDeleted(objectType);
                        }
                    }

                    @Override
                    public void onSuccess(WbgResponse<AnnouncementDetailModel> response) {
                        // The comment bar and its divider are only revealed once a network
                        // response has arrived.
                        bottomLayoutView.setVisibility(View.VISIBLE);
                        commentLayoutLine.setVisibility(View.VISIBLE);
                        detailModel = response.data;
                        renderDetail();
                        cacheDetail(objectId, objectType, detailModel);
                    }
                });
    }

    /**
     * Renders a cached JSON copy. An empty or null string does nothing, and a parse failure is
     * caught and printed, so a bad cache entry only skips the early render.
     */
    @Override
    protected void loadFromCache(String cache) {
        try {
            if (!TextUtils.isEmpty(cache)) {
                detailModel = JsonUtils.fromJson(cache, AnnouncementDetailModel.class);
                renderDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示@ 颜色字体
     */
    private String highlightAtUsers(String text, List<UserMeta> atUserList, List<UserMeta> atGroupList) {
        if (!TextUtils.isEmpty(text)) {
            for (UserMeta x : atUserList) {
                String string = "<span id=\"" + x.id + "\"";
                String replace = string + " style=\"color:#289bf0\"";
                text = text.replaceAll(string, replace);
            }

            for (UserMeta x : atGroupList) {
                String string = "<span id=\"" + x.id + "\"";
                String replace = string + " style=\"color:#289bf0\"";
                text = text.replaceAll(string, replace);
            }
        }
        return text;
    }

    /**
     * Wraps the body HTML in an XHTML page with a device-width viewport and a style block. Images
     * are capped at the page width, and font sizes 1 to 6 map to 12 to 24px. Block elements lose
     * their default margin and padding and use border-box sizing, lists keep a 20px left indent,
     * and pre text wraps.
     */
    private String buildHtmlPage(String content) {
        String css = "<style>img{max-width:100% !important; width: auto; height:auto;}font[size=\"1\"],\n" +
                ".font-size-set[commandvalue=\"1\"] {font-size: 12px;}\n" +
                "font[size=\"2\"],\n" +
                ".font-size-set[commandvalue=\"2\"] {font-size: 14px;}\n" +
                "font[size=\"3\"],\n" +
                ".font-size-set[commandvalue=\"3\"] {font-size: 18px;}\n" +
                "font[size=\"4\"],\n" +
                ".font-size-set[commandvalue=\"4\"] {font-size: 20px;}\n" +
                "font[size=\"5\"],\n" +
                ".font-size-set[commandvalue=\"5\"] {font-size: 22px;}\n" +
                "font[size=\"6\"],\n" +
                ".font-size-set[commandvalue=\"6\"] {font-size: 24px;}" +
                "article,aside,blockquote,button,code,dd,details,div,dl,dt,fieldset,figcaption,figure,footer,form,h1,h2,h3,h4,h5,h6,header,hgroup,hr,input,legend,li,menu,nav,p,pre,section,td,textarea,th {" +
                "    margin: 0;" +
                "    padding: 0;" +
                "    -webkit-box-sizing: border-box;" +
                "    -moz-box-sizing: border-box;" +
                "    -ms-box-sizing: border-box;" +
                "    -o-box-sizing: border-box;" +
                "    box-sizing: border-box" +
                "}" +
                "ol, ul" +
                "{" +
                "    margin: 0;" +
                "    padding-left:20px;" +
                "    -webkit-box-sizing: border-box;" +
                "    -moz-box-sizing: border-box;" +
                "    -ms-box-sizing: border-box;" +
                "    -o-box-sizing: border-box;" +
                "    box-sizing: border-box" +
                "}" +
                "pre {\n" +
                "    white-space: pre-wrap;\n" +
                "    word-wrap: break-word;\n" +
                "}" +
                "</style>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">" +
                "<head>" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> " + css + "</head>" +
                "<body style=\"margin: 0px;\">" + content + "</body>" +
                "</html>";
    }

    /**
     * Does nothing while detailModel is null, which also leaves the progress bar showing. It can
     * run twice for one screen, first from the cache and then from the network, so each step
     * either overwrites earlier state or reuses the views it created.
     */
    private void renderDetail() {
        if (this.detailModel != null) {
            likers = detailModel.likeList;
            this.creatorId = this.detailModel.createdById;
            // Flag 2 is set unless the screen came from the collection list and the current user
            // is not the creator.
            if (this.collected && Account.getInstance().isCurrentUserId(this.creatorId)) {
                setMenuFlags(2);
            } else if (!this.collected) {
                setMenuFlags(2);
            }
            createNameView.setText(detailModel.getCreatedByName());

            // Scope members and @-mentioned scope members are merged into one list of names. When
            // the result is empty, the scope row in the expanded info is hidden.
            String accepterName = UserMetaUtils.joinFullNames(mergeUserMeta(detailModel.scopeInfo, detailModel.atScopeInfo));
            accepterView.setText(accepterName);

            if (TextUtils.isEmpty(accepterName)) {
                moreScoperLayout.setVisibility(View.GONE);
            } else {
                moreCreatorView.setText(detailModel.getCreatedByName());

                moreScoperView.setText(accepterName);
            }
            moreScoperTitleView.setText(getString(R.string.text_scoper_see));
            moreCreateTimeView.setText(DateUtils.formatSmartDate(detailModel.createdAt));

            if (!TextUtils.isEmpty(detailModel.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(detailModel.title);
            }
            // A null or non-positive end time leaves the public-period row in its layout default
            // state.
            if (detailModel.publicPeriodUntil != null && detailModel.publicPeriodUntil > 0) {
                Logger.debug("announcement", DateUtils.formatDateTimeMinute(detailModel.publicPeriodUntil));
                publicPeriodLayout.setVisibility(View.VISIBLE);
                publicPeriodView.setText(DateUtils.formatDateTimeMinute(detailModel.publicPeriodUntil));
            }
            if (!TextUtils.isEmpty(detailModel.content)) {
                // Rich text is loaded into the WebView and plain text into the TextView, with
                // mentions highlighted in each case.
                if (detailModel.isRichText()) {
                    webView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    if (null != detailModel.content) {
                        // Image URLs are collected from the raw content before the page loads, so
                        // the list is already filled when the injected handler reports a click.
                        collectImageUrls(detailModel.content);
                        String newSCContent = highlightAtUsers(detailModel.content, detailModel.atUserInfo, detailModel.atGroupInfo);
                        // Using the account's SSL URL as the base lets relative links and image
                        // paths in the body resolve against it.
                        webView.loadDataWithBaseURL(Account.getInstance().getSslHttpUrl(), buildHtmlPage(newSCContent), "text/html", "UTF-8", null);
                    }
                } else {
                    webView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    ContactSpanHelper.setHighlightedText(this,
                            contentView,
                            getResources().getColor(R.color.replay_to_color),
                            detailModel.content,
                            detailModel.atUserInfo,
                            detailModel.atGroupInfo);
                }
            }

            // attachments is read without a null check, so the model must always carry an array,
            // even if it is empty.
            if (detailModel.attachments.length > 0) {
                setAttachmentUrls(detailModel.attachments);
            }
            if (detailModel.newAttachments != null) {
                showAttachments(detailModel.newAttachments);
            }
            // Receipt counts are shown only when both the read list and the unread list are
            // present.
            if (detailModel.readReceipt != null && detailModel.unreadReceipt != null) {
                receiptLayout.setVisibility(View.VISIBLE);
                setReceiptStatus(receiptContentView, detailModel.readReceipt, detailModel.unreadReceipt);
                bindReceiptDialog(receiptContentView, detailModel.readReceiptInfo, detailModel.unreadReceiptInfo);
            }
            if (!TextUtils.isEmpty(detailModel.likeCount)) {
                likeLayout.setVisibility(View.VISIBLE);
                this.parentObjectType = detailModel.likeCount;
                likeContentView.setText(String.format(getResources().getString(R.string.text_like_count), detailModel.likeCount));
                bindLikerList(this, likeContentView, detailModel.likeList);
            }
            if (reportTemplateView != null) {
                View view = this.reportTemplateView.createView(this.attachmentContainer);
                view.setVisibility(View.GONE);
            }
            if (isLikedByCurrentUser()) { //判断是否点了赞
                likeButton.setImageResource(R.drawable.work_liked_bg);
            } else {
                likeButton.setImageResource(R.drawable.work_unlike_bg);
            }

            if (detailModel.elementsObject != null) {
                List<VoteModel> voteModelList = detailModel.elementsObject.getVotes();
                if (voteModelList != null) {
                    // The vote view is created and appended only once. Later renders clear it and
                    // refill it, so rendering from cache and then from the network does not stack
                    // two vote sections.
                    if (voteView == null) {
                        voteView = new VoteView();
                        voteView.setEditable(false);
                        attachmentContainer.addView(voteView.createView(attachmentContainer));
                    } else {
                        voteView.clearVotes();
                    }
                    voteView.addVotes(voteModelList);
                }
            }

            // The creator gets an editable label view that saves to announcements/{id}, titled
            // label when tags exist and label_add when none do. Other users see a read-only view,
            // and only if tags exist.
            if (Account.getInstance().isCurrentUserId(detailModel.createdById)) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setEditable(true);
                labelView.setUpdatePath("announcements/" + detailModel.id);
                findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
                labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                    @Override
                    public void onDataChanged(List<LabelModel> labels) {
                        if (labels != null && !labels.isEmpty()) {
                            labelView.setTitle(R.string.label);
                        } else {
                            labelView.setTitle(R.string.label_add);
                        }
                    }
                });
                labelView.setDataList(detailModel.tagList);
            } else {
                if (detailModel.tagList != null && !detailModel.tagList.isEmpty()) {
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setEditable(false);
                    labelView.setDataList(detailModel.tagList);
                    findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
                }
            }
            // Reached only with a model, so the header and content appear and the spinner hides
            // only after a successful render.
            this.listHeaderView.setVisibility(View.VISIBLE);
            this.loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRefreshResult(String objectId) {
        super.onRefreshResult(objectId);
        // A refresh event is broadcast on the default EventBus only when the given id parses to
        // 104.
        if (StringUtils.toInt(objectId) == 104) {
            EventBus.getDefault().post(new OnRefreshEvent());
        }
    }

    /**
     * Runs imageClickScript in the WebView. It is called from onPageFinished, so each page load
     * gets the click hooks again.
     */
    public void setImageClickListener() {
        HybridUtils.evaluateScript(webView, imageClickScript, null);
    }

    /**
     * 收集图片地址数据
     */
    private void collectImageUrls(String newSCContent) {
        // The list is emptied first, so images from a previous render do not stay in it.
        imageUrls.clear();
        // 查找所有img标签中的图片地址
        String matchImg = "<img[^>]*?src=(.*?)[^>]*?>";
        Pattern p_image = Pattern.compile(matchImg);
        Matcher m_image = p_image.matcher(newSCContent);
        String matchUrl = "(https?://(.*?))(\"|>|\\s+)";
        while (m_image.find()) {
            String urls = m_image.group();
            Pattern p_href = Pattern.compile(matchUrl);
            Matcher m_href = p_href.matcher(urls);
            while (m_href.find()) {
                imageUrls.add(m_href.group(1));
            }
        }
    }

    /**
     * 设置已读状态
     *
     * @param readedNum   已读人员列表
     * @param unReadedNum 未读人员列表
     */
    protected void setReceiptStatus(TextView textView, ArrayList<String> readedNum, ArrayList<String> unReadedNum) {
        // The condition holds exactly when the unread list is empty. For example, 3 read and 0
        // unread gives all_readed with 3. With 3 read and 2 unread, receiptstatus gets 2 and 5.
        if (readedNum.size() == (readedNum.size() + unReadedNum.size())) {
            textView.setText(String.format(getString(R.string.all_readed), String.valueOf(readedNum.size() + unReadedNum.size())));
        } else {
            textView.setText(String.format(getString(R.string.receiptstatus), String.valueOf(unReadedNum.size()), String.valueOf(readedNum.size() + unReadedNum.size())));
        }
    }

    /**
     * 点击时显示已读未读状态弹出框
     */
    protected void bindReceiptDialog(View view, final ArrayList<UserMeta> readedArray, final ArrayList<UserMeta> unReadedArray) {
        // One dialog is created on the first tap and reused afterwards. Each tap loads the lists
        // captured when this listener was bound, and taps while the dialog is already showing are
        // ignored.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptDialog == null) {
                    receiptDialog = new ReceiptDialog(AnnouncementDetailActivity.this);
                    receiptDialog.setData(readedArray, unReadedArray);
                    receiptDialog.show();
                } else {
                    if (!receiptDialog.isShowing()) {
                        receiptDialog.setData(readedArray, unReadedArray);
                        receiptDialog.show();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**评论完后刷新*/
        if (requestCode == COMMENTFLAG) {
            if (resultCode == RESULT_OK) {
                loadDetail();
                loadComments();
            }
        }
    }

    @Override
    protected void onCommentBarClick() {
        // The comment screen gets this announcement's id, type 104 and the caller's position
        // extra, which is -1 when absent.
        startActivityForResult(
                CommentActivity.getIntent(this, objectId, 104, getIntent().getIntExtra("position", -1)),
                COMMENTFLAG);
    }

    /**
     * Returns null until the detail has loaded from the network or the cache.
     */
    @Override
    protected BasicDetailModel getBasicDetail() {
        return detailModel;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base teardown so its resources and JavaScript bridge
        // are released with the screen.
        webView.destroy();
    }
}
