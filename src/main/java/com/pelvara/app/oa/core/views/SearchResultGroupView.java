/*
 * Renders one group of search results as a header, an optional "more" link and one row per hit.
 * setValue stores the model and keyword in fields, sets the header from the group's docTypeId, and
 * rebuilds the rows. Each row is built by getChildeViewByType, which picks a layout from the same
 * docTypeId. Most row clicks first report the hit through SearchActivity.searchCollection, then
 * open a detail screen. getTitle and the click handlers read the stored model and keyword, so
 * setValue must assign both fields before it calls getTitle or builds any row.
 */
package com.pelvara.app.oa.core.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.ChatMessageSearchResultActivity;
import com.pelvara.app.oa.chat.SearchMsgActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.app.oa.networkdisk.util.FileUtils;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.app.oa.search.model.SearchResultGroupModel;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.module.Router;

/**
 * setValue can be called again on the same instance, because it clears the previous rows before
 * adding new ones.
 */
public class SearchResultGroupView extends LinearLayout implements View.OnClickListener {
    /**
     * Package-private and replaced on every setValue. getTitle and getChildeViewByType read its
     * docTypeId, and row click handlers read it again at click time.
     */
    SearchResultGroupModel searchResultGroupModel;
    /**
     * The "more" handler casts this to Activity, so that link only works when the view is created
     * with an Activity context.
     */
    private Context mContext;
    private TextView mTextViewTitle;
    private TextView mTextViewMore;
    private View mViewMoreLayout;
    private LinearLayout mLinearLayoutGroups;
    /**
     * Keyword from the last setValue call. Message rows use it to build their single-hit snippet,
     * and row clicks pass it to SearchActivity.searchCollection.
     */
    private String mSearchKey;

    /**
     * Used when the view is created from code; both constructors end in the same init.
     */
    public SearchResultGroupView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }


    /**
     * Used for XML inflation; the attributes go only to the LinearLayout superclass.
     */
    public SearchResultGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    /**
     * Inflates search_result_group with this view as the root, so its children attach directly
     * here. The four views looked up below must exist in that layout.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.search_result_group, this);
        mTextViewTitle = (TextView) findViewById(R.id.result_group_title);
        mTextViewMore = (TextView) findViewById(R.id.search_more);
        mViewMoreLayout = findViewById(R.id.search_more_layout);
        mLinearLayoutGroups = (LinearLayout) findViewById(R.id.groups);
    }

    /**
     * Binds a whole group. It sets the header text, sets the "more" link's visibility and target,
     * then replaces all rows with ones built from model.elements, one row per element in list
     * order.
     */
    public void setValue(final SearchResultGroupModel model, final String keyword) {
        mSearchKey = keyword;
        searchResultGroupModel = model;
        mTextViewTitle.setText(getTitle());
        // The more_result string is treated as a format pattern, and the title fills its
        // placeholder.
        mTextViewMore.setText(String.format(getResources().getString(R.string.more_result), getTitle()));
        // The link appears only when more than three hits exist. For example, foundNum 3 hides it
        // and foundNum 4 shows it.
        mViewMoreLayout.setVisibility(model.getFoundNum() > 3 ? VISIBLE : GONE);
        mViewMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = null;
                    // Each listed docTypeId is passed on unchanged as the type for the per-type
                    // search. Any other value, such as 8 or 104, leaves intent null.
                    switch (StringUtils.toInt(model.docTypeId)) {
                        case 1:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 1, keyword);
                            break;
                        case 2:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 2, keyword);
                            break;
                        case 3:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 3, keyword);
                            break;
                        case 4:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 4, keyword);
                            break;
                        case 5:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 5, keyword);
                            break;
                        case 6:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 6, keyword);
                            break;
                        case 7:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 7, keyword);
                            break;
                        case 9:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 9, keyword);
                            break;
                        case 101:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 101, keyword);
                            break;
                        case 102:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 102, keyword);
                            break;
                        case 103:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext, 103, keyword);
                            break;
                        case 105:
                            intent = SearchByTypeActivity.actionByTypeAndKeyForResult(mContext,105,keyword);
                            break;
                    }
                    // Guards the unlisted docTypeIds, so clicking "more" for them starts nothing.
                    if (intent != null)
                        ((Activity) mContext).startActivityForResult(intent, 0);
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    // Parse and resource failures are only printed, and the click then has no
                    // effect.
                    e.printStackTrace();
                }
            }
        });

        // Old rows are cleared before the null check, so a model whose elements is null leaves the
        // group with only its header.
        mLinearLayoutGroups.removeAllViews();
        if (model.elements == null)
            return;
        // The loop index travels with each row and is later sent as the hit's position. Elements
        // whose type yields no view are skipped, so later rows still keep their original index.
        for (int i = 0; i < model.elements.size(); i++) {
            View result = getChildeViewByType(model.elements.get(i), i);
            if (result != null)
                mLinearLayoutGroups.addView(result);
        }
    }


    /**
     * Maps docTypeId to the header text. Ids 5 and 105 share the filecenter title, and ids 9, 101,
     * 102 and 103 use fixed literal strings instead of resources. An unlisted id or a parse
     * failure returns the empty string.
     */
    private String getTitle() {
        String title = "";
        try {
            switch (StringUtils.toInt(searchResultGroupModel.docTypeId)) {
                case 1:
                    title = getResources().getString(R.string.report);
                    break;
                case 2:
                    title = getResources().getString(R.string.outsideCenter);
                    break;
                case 3:
                    title = getResources().getString(R.string.taskCenter);
                    break;
                case 4:
                    title = getResources().getString(R.string.announcementCenter);
                    break;
                case 5:
                case 105:
                    title = getResources().getString(R.string.filecenter);
                    break;
                case 6:
                    title = getResources().getString(R.string.colleague);
                    break;
                case 7:
                    title = getResources().getString(R.string.approval);
                    break;
                case 9:
                    title = "项目";
                    break;
                case 101:
                    title = "聊天记录";
                    break;
                case 102:
                    title = "联系人";
                    break;
                case 103:
                    title = "群聊";
                    break;
            }
        } catch (NumberFormatException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Chooses the row builder by docTypeId. 5 and 105 give a document row, 7 an approval row, 101
     * a message row, and 102 and 103 a contact row. 1, 2, 3, 4, 6 and 9 give a report-style row,
     * with the id passed as docType to pick its click target. Any other id returns null.
     */
    private View getChildeViewByType(final SearchResultGroupModel.Elements elements, final int index) {
        View result = null;
        try {
            switch (StringUtils.toInt(searchResultGroupModel.docTypeId)) {
                case 1:
                    result = getReportView(elements, elements.userInfo, 1, index);
                    break;
                case 2:
                    result = getReportView(elements, elements.userInfo, 2, index);
                    break;
                case 3:
                    result = getReportView(elements, elements.userInfo, 3, index);
                    break;
                case 4:
                    result = getReportView(elements, elements.userInfo, 4, index);
                    break;
                case 5:
                case 105:
                    result = getDocumentView(elements, index);
                    break;
                case 6:
                    result = getReportView(elements, elements.userInfo, 6, index);
                    break;
                case 7:
                    result = getApprovalView(elements, elements.userInfo, index);
                    break;
                case 9:
                    result = getReportView(elements, elements.userInfo, 9, index);
                    break;
                case 101:
                    result = getMsgView(elements, index);
                    break;
                case 102:
                    result = getContactView(elements, elements.userInfo, index);
                    break;
                case 103:
                    result = getContactView(elements, elements.userInfo, index);
                    break;
            }
        } catch (NumberFormatException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds a report-style row with docType 7, so its click opens the approval detail. It then
     * restyles that row: content turns to the color_999999 resource at 14dip, and the
     * approval_brief view is shown only when brief has text.
     */
    private View getApprovalView(final SearchResultGroupModel.Elements elements, UserMeta userMeta, final int index) {
        View reportView = getReportView(elements, userMeta, 7, index);
        TextView title = (TextView) reportView.findViewById(R.id.approval_brief);
        TextView content = (TextView) reportView.findViewById(R.id.content);
        content.setTextColor(getResources().getColor(R.color.color_999999));
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        if (!TextUtils.isEmpty(elements.content)) {
            final String contentStr = elements.content;
            content.setText(Html.fromHtml(getHtmlString(contentStr)));
        } else {
            // INVISIBLE keeps the row's height when content is empty, unlike GONE.
            content.setVisibility(INVISIBLE);
        }
        // With an empty brief, approval_brief keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(elements.brief)) {
            title.setVisibility(VISIBLE);
            title.setText(Html.fromHtml(getHtmlString(elements.brief)));
        }
        return reportView;
    }

    /**
     * Builds a chat-history row. It shows the conversation's name and avatar, then either a hit
     * count or one highlighted message with its time.
     */
    private View getMsgView(final SearchResultGroupModel.Elements elements, final int index) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View result = mLayoutInflater.inflate(R.layout.search_item_msg, null);
        TextView title = (TextView) result.findViewById(R.id.title);
        TextView content = (TextView) result.findViewById(R.id.content);
        TextView time = (TextView) result.findViewById(R.id.time);
        View mRightArrow = result.findViewById(R.id.mRightArrow);
        SimpleDraweeView avatar = (SimpleDraweeView) result.findViewById(R.id.avatar);
        // Without instanceInfo the avatar and title are blanked. The click still reports the hit
        // but opens no screen.
        if (elements.instanceInfo != null) {
            if (!TextUtils.isEmpty(elements.instanceInfo.avatar)) {
                avatar.setImageURI(ImageUtil.getImageUrl(elements.instanceInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                avatar.setImageURI("");
            }
            title.setText(elements.instanceInfo.fullname);
        } else {
            avatar.setImageURI("");
            title.setText("");
        }

        // Several hits in one conversation show a count instead of a message. For example,
        // numFound 5 shows 5 followed by the literal suffix, with the arrow shown and the time
        // hidden. Otherwise the snippet comes from getSingleChatContent with the stored keyword,
        // and the time is shown.
        if (elements.numFound > 1) {
            content.setText(elements.numFound + "条相关聊天记录");
            mRightArrow.setVisibility(VISIBLE);
            time.setVisibility(GONE);
        } else {
            content.setText(Html.fromHtml(getHtmlString(elements.getSingleChatContent(mSearchKey))));
            mRightArrow.setVisibility(GONE);
            time.setVisibility(VISIBLE);
            time.setText(DateUtils.formatSmartDate(elements.createAt));
        }

        result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the clicked hit with the group type, the hit's docId and its position as
                // a string. For example, index 0 is sent as "0".
                SearchActivity.searchCollection(SearchResultGroupView.this.getContext(), mSearchKey, searchResultGroupModel.docTypeId, elements.docId, index + "");
                if (elements.instanceInfo != null) {
                    if (elements.numFound > 1) {
                        // isGroup is true only when the type text is exactly "1" or "11". A type
                        // of 2, for example, gives false.
                        String type = String.valueOf(elements.instanceInfo.type);
                        boolean isGroup = true;
                        if (!("1".equals(type) || "11".equals(type))) {
                            isGroup = false;
                        }
                        SearchMsgActivity.navChatMessageSearchActivity(mContext, elements.instance, mSearchKey, type, elements.instanceInfo.fullname, isGroup, elements.numFound);
                    } else {
                        // A single hit opens on that one message id. Group status here comes from
                        // instanceInfo.isGroup() rather than the type test above.
                        ChatMessageSearchResultActivity.navChatMessageSearchResultActivity(mContext,
                                elements.instance, elements.id, elements.instanceInfo.fullname, elements.instanceInfo.isGroup());
                    }
                }
            }
        });
        return result;
    }

    /**
     * Builds a contact or group row with its name, avatar and, when available, a department path.
     * A click opens the chat for the element's dbId.
     */
    private View getContactView(final SearchResultGroupModel.Elements elements, UserMeta userMeta, final int index) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View result = mLayoutInflater.inflate(R.layout.search_item_contact, null);
        SimpleDraweeView avatar = (SimpleDraweeView) result.findViewById(R.id.avatar);
        TextView title = (TextView) result.findViewById(R.id.title);

        // A missing userMeta yields an empty id, and an empty id cannot give a path.
        String userId = userMeta == null ? "" : userMeta.id;
        DepartObj departObj = DepartObj.fromDepartId(userId);
        TextView tvPath = (TextView) result.findViewById(R.id.tvPath);
        // The path line is shown only when DepartObj reports the lookup valid and the path is
        // non-empty.
        String path = DepartObj.isValidDepart(departObj) ? departObj.getFullDepartPath() : "";
        if (TextUtils.isEmpty(path)) {
            tvPath.setVisibility(GONE);
        } else {
            tvPath.setText(path);
            tvPath.setVisibility(VISIBLE);
        }

        // The title is set as plain text, without the highlight conversion the other rows apply.
        title.setText(elements.title);
        // When userMeta is null the avatar keeps its layout default rather than being cleared.
        if (userMeta != null) {
            if (!TextUtils.isEmpty(userMeta.avatar)) {
                avatar.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                avatar.setImageURI("");
            }
        }
        // Unlike the other rows, this click does not call SearchActivity.searchCollection. A dbId
        // that fails to parse is only printed.
        result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ChatMessageActivity.runActivity(mContext, StringUtils.toLong(elements.dbId), false);
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return result;
    }

    /**
     * Shared row for report-like types and the base of the approval row. It shows author, date,
     * highlighted title and content, and tags. docType picks where a click leads.
     */
    private View getReportView(final SearchResultGroupModel.Elements elements, UserMeta userMeta, final int docType, final int index) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View result = mLayoutInflater.inflate(R.layout.search_item_report, null);
        TextView name = (TextView) result.findViewById(R.id.name);
        TextView createdTime = (TextView) result.findViewById(R.id.createdTime);
        TextView title = (TextView) result.findViewById(R.id.title);
        TextView content = (TextView) result.findViewById(R.id.content);
        SimpleDraweeView avatar = (SimpleDraweeView) result.findViewById(R.id.avatar);
        // A null userMeta leaves the name and avatar as the layout defines them.
        if (userMeta != null) {
            name.setText(userMeta.fullname);
            if (!TextUtils.isEmpty(userMeta.avatar)) {
                avatar.setImageURI(ImageUtil.getImageUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                avatar.setImageURI("");
            }
        }
        createdTime.setText(DateUtils.formatFriendlyDate(elements.createAt));
        // With no title, the title line is removed and content may use up to three lines instead.
        if (!TextUtils.isEmpty(elements.title)) {
            title.setText(Html.fromHtml(getHtmlString(elements.title)));
        } else {
            title.setVisibility(GONE);
            content.setMaxLines(3);
        }
        if (!TextUtils.isEmpty(elements.content)) {
            final String contentStr = elements.content;
            content.setText(Html.fromHtml(getHtmlString(contentStr)));
        } else {
            content.setVisibility(INVISIBLE);
        }
        LabelView labelView = (LabelView) result.findViewById(R.id.label_view);
        // tagList must not be null here. An empty list hides the label view, and a non-empty one
        // is shown read-only.
        if (!elements.tagList.isEmpty()) {
            labelView.setEditable(false);
            labelView.setDataList(elements.tagList);
            labelView.setVisibility(VISIBLE);
        } else {
            labelView.setVisibility(GONE);
        }
        // Each click reports the hit first, then opens the detail screen for docType.
        result.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.searchCollection(SearchResultGroupView.this.getContext(), mSearchKey, searchResultGroupModel.docTypeId, elements.docId, index + "");
                try {
                    // docType 1 opens the report activity by dbId, and 2, 3, 4 and 6 route to
                    // their own URL with dbId as the id. 7 opens approval detail using
                    // approvalDbId and type. 9 sends dbId as the projectId parameter instead of
                    // the id. Any other docType only reports the click.
                    switch (docType) {
                        case 1:
                            ReportDetailActivity.runActivity(mContext, elements.dbId);
                            break;
                        case 2:
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("qywzk://outdoor/detail")
                                    .setId(elements.dbId)
                                    .go();
                            break;
                        case 3:
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("qywzk://task/detail")
                                    .setId(elements.dbId)
                                    .go();
                            break;
                        case 4:
                            Router.builder(mContext)
                                    .setUrl("qywzk://announce/detail")
                                    .setId(elements.dbId)
                                    .go();
                            break;
                        case 6:
                            Router.builder(mContext)
                                    .setUrl("qywzk://share/detail")
                                    .setId(elements.dbId)
                                    .go();
                            break;
                        case 7:
                            ApprovalDetailActivity.navApprovalDetailActivity(mContext, elements.approvalDbId, elements.type);
                            break;
                        case 9:
                            new Router.Builder()
                                    .setContext(mContext)
                                    .setUrl("qywzk://project/detail")
                                    .addParam("projectId", elements.dbId)
                                    .go();
                            break;
                    }
                } catch (NumberFormatException | Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return result;
    }

    /**
     * Builds a file row with the source owner, date, name, size and a type icon. A click reports
     * the hit and previews the file.
     */
    private View getDocumentView(final SearchResultGroupModel.Elements elements, final int index) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View result = mLayoutInflater.inflate(R.layout.search_item_document, null);
        ImageView icon = (ImageView) result.findViewById(R.id.document_icon);
        TextView name = (TextView) result.findViewById(R.id.document_name);
        TextView size = (TextView) result.findViewById(R.id.document_size);
        TextView createdTime = (TextView) result.findViewById(R.id.createdTime);
        TextView source = result.findViewById(R.id.source);
        final CommonFileModel fileMeta = elements.fileMeta;
        // The source line is filled only when fileMeta, its sourceIdInfo and that object's
        // fullname are all present. Otherwise it is cleared.
        if (fileMeta != null && fileMeta.sourceIdInfo != null && fileMeta.sourceIdInfo.fullname != null) {
            source.setText("来自" + fileMeta.sourceIdInfo.fullname);
        } else {
            source.setText("");
        }
        createdTime.setText(DateUtils.formatFriendlyDate(elements.createAt));
        // Without fileMeta, the name, size and icon keep their layout defaults and the row gets no
        // click listener.
        if (elements.fileMeta != null) {
            name.setText(Html.fromHtml(getHtmlString(elements.fileMeta.name)));
            // Size is shown only for a non-empty length, which is parsed as a byte count and
            // formatted by FileUtils.
            if (!TextUtils.isEmpty(elements.fileMeta.length)) {
                size.setText(FileUtils.formatFileSize(StringUtils.toLong(elements.fileMeta.length)));
            }
            // The icon is chosen from the file name with the search highlight tags removed.
            icon.setImageResource(FileUtils.getFileIconRes(elements.fileMeta.name.replace("<em>", "").replace("</em>", "")));
            result.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.searchCollection(SearchResultGroupView.this.getContext(), mSearchKey, searchResultGroupModel.docTypeId, elements.docId, index + "");
                    // Previews a list built from this single file.
                    FilePreviewHelper.preview(mContext, FileListBuilder.create().addFile(elements.fileMeta));
                }
            });
        }
        return result;
    }

    // Turns the search highlight tags into colored font tags for Html.fromHtml
    private String getHtmlString(final String content) {
        // content must not be null. For example, a<em>b</em> becomes a<font
        // color="#289bf0">b</font>, which Html.fromHtml draws as b in that color.
        return content.replace("<em>", "<font color=\"#289bf0\">").
                replace("</em>", "</font>");
    }

    /**
     * Row and more-link clicks are handled by the listeners set in setValue and the row builders,
     * not by this method.
     */
    @Override
    public void onClick(View v) {

    }

}
