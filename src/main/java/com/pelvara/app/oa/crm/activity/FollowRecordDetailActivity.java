/*
 * Shows one follow-up record with its author, time, text, attachments, linked business objects,
 * likes and a comment thread. The activity is opened with either a full record or only its id;
 * either way it reloads the record from CrmCommentApi, binds it into a header view added to the
 * comment ListView, and then fetches the comments. The comment list is trimmed to a short visible
 * subset, with a toggle row that switches the adapter between that subset and the full list.
 * Liking, commenting and returning from the comment editor refresh the shown data and post an
 * OnCrmCommentChangeEvent on the EventBus.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentMapUtils;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.util.LinkUtils;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CrmCommentApi;
import com.pelvara.app.oa.crm.dialog.LikesDialog;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.model.Associations;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmTextUtil;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowRecordDetailActivity extends RootActivity {

    public static final String REQUEST_MODEL = "model";
    public static final String COMMENT_ID = "comment_id";

    /**
     * Replaced by each successful detail load, so code holding an older reference may see stale
     * like and association data.
     */
    private CrmCommentModel record;
    /**
     * Taken from the passed model or from the COMMENT_ID extra, where it defaults to -1 if the
     * extra is absent; this id is used for both the detail and comment loads.
     */
    private long recordId;
    private TextView likeCountView;
    private ImageView likeButton;
    private TextView userNameView;
    private TextView timeView;
    private TextView contentView;
    private SimpleDraweeView avatarView;
    private View headerView;
    private FrameLayout attachmentsLayout;
    private AttachmentContainer attachmentContainer;
    private ListView commentList;
    private View association1Layout;
    private View association2Layout;
    private HeaderAdapter commentAdapter;
    private LikesDialog likesDialog;
    /**
     * Built by CommentMapUtils from the full comment list and handed to the adapter; showComments
     * replaces the instance, so it must pass the new map to the adapter again.
     */
    private HashMap<String, Comment> commentMetaData = new HashMap<>();
    private ArrayList<Comment> allComments = new ArrayList<>();
    /**
     * Comments whose unread flag equals the string "1"; used only to choose which comments stay
     * visible when the history is collapsed.
     */
    private List<Comment> unreadComments = new ArrayList<>();
    private ArrayList<Comment> visibleComments = new ArrayList<>();
    /**
     * Remembers whether the full history is shown, so a comment reload keeps the user's expanded
     * or collapsed choice.
     */
    private boolean historyExpanded = false;
    TextView expendTipView;
    ImageView arrowImage;
    LinearLayout expendLayout;
    RelativeLayout noCommentLayout;

    /**
     * Passes the whole model as a Serializable extra, which lets onCreate bind the header before
     * the network load returns.
     */
    public static Intent getIntent(Context context, CrmCommentModel model) {
        Intent intent = new Intent(context, FollowRecordDetailActivity.class);
        intent.putExtra(REQUEST_MODEL, model);
        return intent;
    }

    /**
     * Passes only the id; the header stays empty until loadRecord succeeds.
     */
    public static Intent getIntent(Context context, long id) {
        Intent intent = new Intent(context, FollowRecordDetailActivity.class);
        intent.putExtra(COMMENT_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_follow_up);
        ButterKnife.bind(this);
        // initToolbar runs before setTitle so the title lands on the toolbar.
        initToolbar();
        setTitle("跟进记录");
        // Header views must exist before bindRecord, which writes into them, and before
        // loadRecord, whose callback binds the record.
        initHeaderViews();
        Intent intent = getIntent();
        record = (CrmCommentModel) intent.getSerializableExtra(REQUEST_MODEL);
        // With only an id, a placeholder model holding that id is built so later code that reads
        // record.getId() has a non-null record.
        if (record == null) {
            recordId = intent.getLongExtra(COMMENT_ID, -1);
            record = new CrmCommentModel();
            record.setId(recordId);
        } else {
            recordId = record.getId();
            bindRecord();
        }
        // Runs in both branches, so a passed model is shown at once and then overwritten by the
        // server copy.
        loadRecord();
        // Posted to the toolbar so its height has been measured when the watermark is placed below
        // it.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(FollowRecordDetailActivity.this, toolbar.getHeight(), AndroidUtils.dipToPx(45.0F));
            }
        });
    }

    /**
     * Inflates the record header, wires its click targets to the shared clickListener, and
     * attaches the header and HeaderAdapter to the comment ListView. The clickListener field is
     * initialized at construction, before onCreate, so it is already set when handed out here.
     */
    private void initHeaderViews() {
        headerView = LayoutInflater.from(this).inflate(R.layout.crm_follow_up_header, null);
        likeCountView = (TextView) headerView.findViewById(R.id.tv_like);
        likeCountView.setOnClickListener(clickListener);
        likeButton = (ImageView) headerView.findViewById(R.id.btn_like);
        likeButton.setOnClickListener(clickListener);
        userNameView = (TextView) headerView.findViewById(R.id.tv_user_name);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        contentView = (TextView) headerView.findViewById(R.id.tv_content);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.sd_avatar);
        association1Layout = headerView.findViewById(R.id.layout_association1);
        association2Layout = headerView.findViewById(R.id.layout_association2);
        avatarView.setOnClickListener(clickListener);
        this.findViewById(R.id.bottom_layout).setOnClickListener(clickListener);
        // The content view is passed to CrmTextUtil.setupRichText twice together with a fixed
        // label.
        CrmTextUtil.setupRichText(this, contentView, contentView, "跟进记录内容");
        expendTipView = (TextView) headerView.findViewById(R.id.textview_expend_tip);
        arrowImage = (ImageView) headerView.findViewById(R.id.imageview_comment_arrow);
        expendLayout = (LinearLayout) headerView.findViewById(R.id.layout_expend_comment);
        noCommentLayout = (RelativeLayout) headerView.findViewById(R.id.tv_no_conment);
        attachmentsLayout = (FrameLayout) headerView.findViewById(R.id.view_attachments);
        attachmentContainer = new AttachmentContainer(this, false);
        attachmentsLayout.addView(attachmentContainer.getLayout());
        commentList = (ListView) findViewById(R.id.lv_comment);
        // The header is added before setAdapter, so it occupies position 0 and comment rows start
        // at position 1.
        commentList.addHeaderView(headerView);
        commentAdapter = new HeaderAdapter(this);
        // Starts the adapter on the full list; showComments later switches it to the visible or
        // full list.
        commentAdapter.setChatList(allComments);
        commentAdapter.setCommentMataData(commentMetaData);
        commentAdapter.setOnCommentClickListener(new HeaderAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment) {
                replyToComment(comment);
            }
        });
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Comment comment = (Comment) parent.getAdapter().getItem(position);
                // Only rows whose view type is 0 start a reply; other row types, such as the
                // header, are ignored.
                if (parent.getAdapter().getItemViewType(position) == 0) {
                    replyToComment(comment);
                }
            }
        });
    }

    /**
     * Fills the header from the current record. The author name and avatar from getCreatedByIdInfo
     * override the plain sender name when present; otherwise the avatar URL is built from an empty
     * string.
     */
    private void bindRecord() {
        String senderName = record.getSenderName();
        UserMeta userMeta = record.getCreatedByIdInfo();
        String avatar = "";
        if (userMeta != null) {
            senderName = userMeta.fullname;
            avatar = userMeta.avatar;
        }
        userNameView.setText(senderName);
        avatarView.setImageURI(ImageUtil.getImageUrl(avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        timeView.setText(DateUtils.formatSmartDate(record.getCreatedAt()));
        bindAssociations();
        bindLikes();
        // Empty or null content hides the text view instead of leaving a blank gap.
        if (TextUtils.isEmpty(record.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(record.getContent());
        }
        LinkUtils.linkify(this.contentView, this);
        bindAttachments();
    }

    /**
     * Chooses which association rows to show from the record's sub type and which association
     * lists are non-empty. Sub type 3 shows the first customer plus all contacts in two rows; 0, 1
     * and 2 show only the first customer, opportunity or contract. Any other combination, or null
     * associations, hides both rows.
     */
    private void bindAssociations() {
        Associations associations = record.getAssociations();
        ImageView icon1 = (ImageView) headerView.findViewById(R.id.iv_association1);
        TextView text1 = (TextView) headerView.findViewById(R.id.tv_association1);
        ImageView icon2 = (ImageView) headerView.findViewById(R.id.iv_association2);
        TextView text2 = (TextView) headerView.findViewById(R.id.tv_association2);
        if (associations != null) {
            association1Layout.setVisibility(View.VISIBLE);
            association1Layout.setOnClickListener(clickListener);
            if (record.getSubType() == 3 && CollectionUtils.isNotEmpty(associations.customer) && CollectionUtils.isNotEmpty(associations.contacts)) {
                association2Layout.setVisibility(View.VISIBLE);
                association2Layout.setOnClickListener(clickListener);
                icon1.setImageResource(R.drawable.icon_associate_customer_display);
                text1.setText(associations.customer.get(0).getName());
                icon2.setImageResource(R.drawable.icon_associate_crm_contact_display);
                text2.setText(joinContactNames(associations.contacts));
            } else if (record.getSubType() == 0 && CollectionUtils.isNotEmpty(associations.customer)) {
                association2Layout.setVisibility(View.GONE);
                icon1.setImageResource(R.drawable.icon_associate_customer_display);
                text1.setText(associations.customer.get(0).getName());
            } else if (record.getSubType() == 1 && CollectionUtils.isNotEmpty(associations.opportunity)) {
                association2Layout.setVisibility(View.GONE);
                icon1.setImageResource(R.drawable.crm_outdoor_opportunity_icon);
                text1.setText(associations.opportunity.get(0).getName());
            } else if (record.getSubType() == 2 && CollectionUtils.isNotEmpty(associations.contract)) {
                association2Layout.setVisibility(View.GONE);
                icon1.setImageResource(R.drawable.icon_associate_contract_display);
                text1.setText(associations.contract.get(0).name);
            } else {
                association1Layout.setVisibility(View.GONE);
                association2Layout.setVisibility(View.GONE);
            }
        } else {
            association1Layout.setVisibility(View.GONE);
            association2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins contact names after a fixed prefix with the '、' separator, then removes the trailing
     * separator; contacts A and B give prefix + "A、B". An empty or null list returns only the
     * prefix.
     */
    private String joinContactNames(List<ContactModel> list) {
        StringBuilder builder = new StringBuilder("关联联系人-");
        if (CollectionUtils.isNotEmpty(list)) {
            for (ContactModel contactModel : list) {
                builder.append(contactModel.getName()).append('、');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void bindLikes() {
        // The count is formatted into the text_like_count string resource.
        likeCountView.setText(getString(R.string.text_like_count, Integer.toString(record.getLikeCount())));
        // An isLike value of 1 shows the liked icon; any other value shows the unliked icon.
        if (record.getIsLike() == 1) {
            likeButton.setImageResource(R.drawable.work_liked_bg);
        } else {
            likeButton.setImageResource(R.drawable.work_unlike_bg);
        }
    }

    /**
     * Splits the comma-separated attachment string and drops empty parts, so "a,,b" gives [a, b].
     * The attachment area is made visible even when the list is empty.
     */
    private void bindAttachments() {
        List<String> attachmentList = new ArrayList<>();
        if (record.getAttachment() != null) {
            String[] attachments = record.getAttachment().split(",");
            for (String att : attachments) {
                if (!TextUtils.isEmpty(att)) {
                    attachmentList.add(att);
                }
            }
        }
        attachmentsLayout.setVisibility(View.VISIBLE);
        attachmentContainer.setImagePaths(attachmentList);
        attachmentContainer.setPendingFiles(record.getNewAttachments());
    }

    private void loadRecord() {
        showLoading();
        // On success the server copy replaces the record and is bound, and only then are comments
        // loaded, so comments never load before the detail call succeeds.
        CrmCommentApi.loadCommentDetail(this, recordId, new ResultCallback() {
            @Override
            public void onSuccess(Object... data) {
                dismissLoading();
                record = (CrmCommentModel) data[0];
                bindRecord();
                loadComments(recordId);
            }

            @Override
            public void onError(String msg) {
                // On failure the error message is toasted and comments are not loaded.
                dismissLoading();
                Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadComments(long id) {
        // A failed comment load only shows a toast; the current list stays as it was.
        CrmCommentApi.loadCommentList(this, id, new ResultCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<Comment> comments = (List<Comment>) data[0];
                showComments(comments);
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the comment state from a fresh list and picks the visible subset. Three or fewer
     * comments are all shown. With more than three, all unread ones are shown if there are more
     * than two, otherwise the last three. For example, 5 comments with 1 unread show comments 3 to
     * 5 and hide 2. With 5 comments and 3 unread, those 3 are shown and 2 are hidden. An empty or
     * null list shows the no-comment layout and clears the adapter.
     */
    protected void showComments(List<Comment> comments) {
        if (comments != null && comments.size() > 0) {
            noCommentLayout.setVisibility(View.GONE);
            allComments.clear();
            allComments.addAll(comments);
            commentMetaData.clear();
            commentMetaData = CommentMapUtils.buildCommentMap(allComments);
            unreadComments.clear();
            visibleComments.clear();
            // Hidden first so the toggle row only appears when the chosen subset leaves comments
            // out.
            expendLayout.setVisibility(View.GONE);
            for (int i = 0; i < allComments.size(); i++) {
                if ("1".equals(allComments.get(i).unread)) {
                    unreadComments.add(allComments.get(i));
                }
            }
            if (allComments.size() <= 3) {
                visibleComments.addAll(allComments);
            } else if (unreadComments.size() > 2) {
                visibleComments.addAll(unreadComments);
            } else {
                for (int i = allComments.size() - 3; i < allComments.size(); i++) {
                    visibleComments.add(allComments.get(i));
                }
            }
            // When the unread subset is chosen it can come from anywhere in the list, yet the
            // count still tells how many comments are not shown.
            int hiddenCount = allComments.size() - visibleComments.size();
            if (hiddenCount > 0) {
                expendLayout.setVisibility(View.VISIBLE);
                if (historyExpanded) {
                    expendTipView.setText(getString(R.string.text_hide_history_comment));
                } else {
                    expendTipView.setText(String.format(getString(R.string.text_scan_history_comment), "" + hiddenCount));
                }
                // The listener captures this call's hiddenCount and is replaced on every reload,
                // so the collapsed label always uses the latest count.
                expendLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whether the visible list is active is judged by comparing sizes, not by
                        // the historyExpanded flag.
                        if (commentAdapter.getChatList().size() == visibleComments.size()) {
                            historyExpanded = true;
                            arrowImage.setImageResource(R.drawable.detail_icon_up);
                            expendTipView.setText(getString(R.string.text_hide_history_comment));
                            // Keeps the comment at the top of the screen in place when the older
                            // comments are inserted above it.
                            int headerCount = commentList.getFirstVisiblePosition();
                            Comment currentTopCommnt = commentAdapter.getChatList().get(headerCount);
                            commentAdapter.setChatList(allComments);
                            commentAdapter.notifyDataSetChanged();
                            int dataIndex = allComments.indexOf(currentTopCommnt);
                            // Adds one because the header view occupies list position 0.
                            commentList.setSelection(++dataIndex);
                        } else {
                            historyExpanded = false;
                            arrowImage.setImageResource(R.drawable.detail_icon_down);
                            expendTipView.setText(String.format(getString(R.string.text_scan_history_comment), "" + hiddenCount));
                            commentAdapter.setChatList(visibleComments);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            commentAdapter.setCommentMataData(commentMetaData);
            // Reapplies the stored expansion state after a reload, so a refresh does not collapse
            // an expanded history.
            if (historyExpanded) {
                commentAdapter.setChatList(allComments);
            } else {
                commentAdapter.setChatList(visibleComments);
            }
            commentAdapter.notifyDataSetChanged();
        } else {
            noCommentLayout.setVisibility(View.VISIBLE);
            commentAdapter.setChatList(null);
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes every header click by view id: the like count opens the likers dialog only if there
     * are likes, the avatar opens the author's contact page, and the association rows open the
     * linked objects.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_like:
                    if (record.getLikeList() != null && record.getLikeList().size() != 0) {
                        showLikesDialog();
                    }
                    break;
                case R.id.btn_like:
                    toggleLike();
                    break;
                case R.id.bottom_layout:
                    onAddCommentClick();
                    break;
                case R.id.sd_avatar:
                    if (record != null && record.getCreatedByIdInfo() != null) {
                        UserContactDetailActivity.runActivity(FollowRecordDetailActivity.this, record.getCreatedByIdInfo().id);
                    }
                    break;
                // Opens the first non-empty list in the order contract, opportunity, customer,
                // regardless of the record's sub type.
                case R.id.layout_association1:
                    Associations associations = record.getAssociations();
                    if (associations != null) {
                        if (CollectionUtils.isNotEmpty(associations.contract)) {
                            openContract();
                        } else if (CollectionUtils.isNotEmpty(associations.opportunity)) {
                            openOpportunity();
                        } else if (CollectionUtils.isNotEmpty(associations.customer)) {
                            openCustomer();
                        }
                    }
                    break;
                case R.id.layout_association2:
                    associations = record.getAssociations();
                    if (associations != null) {
                        // Opens the selection screen in read-only mode with the contacts list,
                        // which may be null.
                        ShowSelectedContactsActivity.runActivity(FollowRecordDetailActivity.this, associations.contacts, false, null);
                    }
                    break;
            }
        }
    };

    /**
     * Submits the like toggle, then fetches the record again to read the new like state and count
     * instead of flipping them locally. The change event is posted once the submit succeeds, even
     * if the follow-up fetch fails.
     */
    private void toggleLike() {
        CrmCommentApi.submitLike(this, record.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object... data) {
                CrmCommentApi.loadCommentDetail(FollowRecordDetailActivity.this, record.getId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        // Replaces the whole record, but only the like views are rebound; the
                        // other header views keep the earlier data.
                        record = (CrmCommentModel) data[0];
                        bindLikes();
                        showLikeToast();
                    }

                    @Override
                    public void onError(String msg) {
                        Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                EventBus.getDefault().post(new OnCrmCommentChangeEvent());
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(FollowRecordDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Toast text depends on the refreshed isLike value; values other than 0 and 1 show nothing.
     */
    private void showLikeToast() {
        if (record.getIsLike() == 1) {
            Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
        } else if (record.getIsLike() == 0) {
            Toast.makeText(this, "已取消赞", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the dialog lazily and reuses it. The like list is set after show, and a dialog
     * already showing is left unchanged.
     */
    private void showLikesDialog() {
        if (likesDialog == null) {
            likesDialog = new LikesDialog(this);
        }
        if (!likesDialog.isShowing()) {
            likesDialog.show();
            likesDialog.setLikeList(record.getLikeList());
        }
    }

    /**
     * A null parent means a top-level comment on the record rather than a reply.
     */
    private void onAddCommentClick() {
        replyToComment((Comment) null);
    }

    private void replyToComment(Comment parent) {
        // Request code 4099 is the one onActivityResult checks before reloading comments.
        startActivityForResult(CreateFollowRecordCommentActivity.getIntent(this, parent, String.valueOf(record.getId()), 407), 4099);
    }

    /**
     * The target activity reads its model through AppHelper.stashByClass rather than an intent
     * extra, so the model must be stashed before startActivity. Only the id of the first contract
     * is copied.
     */
    private void openContract() {
        Intent intent = ContractDetailActivity.buildIntent(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ContractModel model = new ContractModel();
        model.id = record.getAssociations().contract.get(0).id;
        AppHelper.stashByClass(ContractDetailActivity.class, model);
        this.startActivity(intent);
    }

    /**
     * Builds a model only to carry the first customer's id; navToCustomerDetail receives only that
     * id.
     */
    private void openCustomer() {
        CustomerModel model = new CustomerModel();
        model.setId(record.getAssociations().customer.get(0).getId());
        CustomerDetailActivity.navToCustomerDetail(this, model.getId());
    }

    /**
     * Passes the first opportunity's id under the "opportunityId" extra key; CLEAR_TOP reuses an
     * existing instance lower in the task if there is one.
     */
    private void openOpportunity() {
        Intent intent = new Intent(this, OpportunityDetailActivity.class);
        intent.putExtra("opportunityId", record.getAssociations().opportunity.get(0).getId());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 4099 && record != null) {
            loadComments(record.getId());
            EventBus.getDefault().post(new OnCrmCommentChangeEvent());
        }
    }

}
