/*
 * Builds the shared header of a detail screen, covering title, content, creator, recipients,
 * scope, receipt status, public period, attachments, associations and labels, and keeps a floating
 * attachment-count indicator in step with where the attachment list sits on screen.
 * createContentView inflates the header, wires the expand and collapse buttons, and creates
 * attachmentContainer2 and a read-only association template. onCreate then hooks the comment
 * list's scroll events and a one-second delayed check, and both recompute the indicator through
 * getAttachCountVisibility. Subclasses fill the views and can attach the read/unread dialog with
 * bindUserListDialog and the receipt text with setReceiptStatus. A successful result for request
 * 1000 reloads the detail and its comments.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.detail.AssociateTemplate;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;

public abstract class ARADetailActivity extends DetailActivity {
    protected TextView workTitleView;
    protected TextView workContentView;
    protected View hideInfoLayout;
    protected View moreInfoLayout;
    protected TextView createNameView;
    protected TextView moreButton;
    protected TextView hideButton;
    protected TextView accepterView;
    protected TextView moreCreaterView;
    protected View moreAccepterLayout;
    protected TextView moreAccepterView;
    protected View moreScoperLayout;
    protected TextView moreScoperTitleView;
    protected TextView moreScoperView;
    protected TextView moreCreateTimeView;
    protected LinearLayout publicPeriodLayout;
    protected TextView publicPeriodView;
    protected View receiptLayout;
    protected TextView receiptContentView;
    protected VoteView footerView;
    //附件
    protected LinearLayout attachmentContainerLayout;
    protected AssociateTemplate templateView;
    protected ReceiptDialog userListDialog;
    protected LabelView labelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every scroll event re-evaluates whether the count indicator should show, because the
        // attachment list's screen position changes as the comment list moves.
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // This only acts once scrolling stops. If a jump to the attachments is still
                // pending and scrollOffset is negative, scrollToAttachments() is called again. A
                // non-negative offset clears the pending flag instead, and a pending flag with a
                // negative offset is retried on each idle.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollToAttachments && scrollOffset < 0) {
                        scrollToAttachments();
                    } else if (scrollOffset >= 0) {
                        scrollToAttachments = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                setAttachCountViewVisible(getAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getFileListView())));
            }
        });

        // One delayed evaluation gives the indicator an initial state a second after creation,
        // even if no scroll event has arrived yet.
        AppHelper.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {//延迟展示
                setAttachCountViewVisible(getAttachCountVisibility(getViewYLocationOnScreen(attachmentContainer2.getFileListView())));
            }
        }, 1000L);
    }

    @Override
    protected View createContentView() {
        // Must run before onCreate uses attachmentContainer2, because the container is created
        // here.
        View view = layoutInflater.inflate(R.layout.layout_report_detail_header, null);
        hideInfoLayout = view.findViewById(R.id.layout_hide_info);
        moreInfoLayout = view.findViewById(R.id.layout_more_info);
        workTitleView = (TextView) view.findViewById(R.id.textview_work_title);
        workContentView = (TextView) view.findViewById(R.id.textview_work_content);
        createNameView = (TextView) view.findViewById(R.id.textview_create_name);
        moreButton = (TextView) view.findViewById(R.id.textview_more_btn);
        accepterView = (TextView) view.findViewById(R.id.textview_accepter);
        hideButton = (TextView) view.findViewById(R.id.textview_hide_btn);
        moreCreaterView = (TextView) view.findViewById(R.id.textview_more_creater);
        moreAccepterLayout = view.findViewById(R.id.layout_more_accepter);
        moreAccepterView = (TextView) view.findViewById(R.id.textview_more_accepter);
        moreScoperLayout = view.findViewById(R.id.layout_more_scoper);
        moreScoperTitleView = (TextView) view.findViewById(R.id.text_more_scoper_title);
        moreScoperView = (TextView) view.findViewById(R.id.textview_more_scoper);
        moreCreateTimeView = (TextView) view.findViewById(R.id.textview_more_createtime);
        receiptLayout = view.findViewById(R.id.layout_receipt);
        receiptContentView = (TextView) view.findViewById(R.id.textview_receipt_content);
        receiptContentView.setOnClickListener(this);
        publicPeriodLayout = (LinearLayout) view.findViewById(R.id.layout_public_period);
        publicPeriodView = (TextView) view.findViewById(R.id.public_period_text);

        // More and Hide swap which of the two info layouts is visible, so after either click
        // exactly one of them is shown.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreInfoLayout.setVisibility(View.VISIBLE);
                hideInfoLayout.setVisibility(View.GONE);
            }
        });
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreInfoLayout.setVisibility(View.GONE);
                hideInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        //附件信息
        attachmentContainer2 = new AttachmentContainer(this, false);
        // The container's layout is added to attachment_container first, so the association
        // template added below sits under the attachments.
        attachmentContainerLayout = (LinearLayout) view.findViewById(R.id.attachment_container);
        attachmentContainerLayout.addView(attachmentContainer2.getLayout());

        //添加关联模板
        EModel eModel = new EModel();
        eModel.setName(getString(R.string.associate));
        // Shares associateManager with the parent screen; setEditable(false) makes the associations
        // read-only.
        templateView = new AssociateTemplate(eModel, associateManager);
        templateView.setEditable(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10 dp top margin, converted to pixels for the current screen density, separates the
        // template from the attachment list.
        params.setMargins(0, AndroidUtils.dipToPx(10.0F), 0, 0);
        attachmentContainerLayout.addView(templateView.createView(attachmentContainerLayout), params);

        //label
        labelView = (LabelView) view.findViewById(R.id.label_view);

        return view;
    }

    /**
     * One dialog is created on the first click and then reused. Each click that finds it closed
     * re-applies the read and unread lists captured at bind time and shows it, while a click when
     * it is already showing does nothing. Several bound views share that one dialog, and each view
     * shows the lists from its own binding.
     */
    protected void bindUserListDialog(View view, final ArrayList<UserMeta> readUsers, final ArrayList<UserMeta> unreadUsers) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userListDialog == null) {
                    userListDialog = new ReceiptDialog(ARADetailActivity.this);
                    userListDialog.setData(readUsers, unreadUsers);
                    userListDialog.show();
                } else if (!userListDialog.isShowing()) {
                    userListDialog.setData(readUsers, unreadUsers);
                    userListDialog.show();
                }
            }
        });
    }

    /**
     * 设置已读 未读的文案
     */
    protected void setReceiptStatus(TextView textview, ArrayList<String> readUsers, ArrayList<String> unReadUsers) {
        // The sizes are equal only when unReadUsers is empty. For example, 3 read and 0 unread
        // shows the all-read text with total 3, while 3 read and 2 unread shows the status text
        // with 2 and 5 (unread count, then total). Both lists must be non-null, since size() is
        // called on each.
        if (readUsers.size() == readUsers.size() + unReadUsers.size()) {
            textview.setText(String.format(getString(R.string.all_readed), String.valueOf(readUsers.size() + unReadUsers.size())));
        } else {
            textview.setText(String.format(getString(R.string.receiptstatus), String.valueOf(unReadUsers.size()), String.valueOf(readUsers.size() + unReadUsers.size())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 with RESULT_OK reloads both the detail and the comments; any
        // other result is ignored here.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadDetail();
            loadComments();
        }
    }

    /**
     * Returns VISIBLE when the attachment list is off screen and the count text is a positive
     * integer. Off screen means its top Y is below the screen height minus the bottom bar, or its
     * bottom edge (Y plus list height) is above the app bar plus the status bar. For example, with
     * a 1920 screen and a 120 bar, any Y above 1800 counts. By operator precedence, the null check
     * guards only the second test.
     */
    private int getAttachCountVisibility(int locationY) {
        if (locationY > AndroidUtils.getScreenHeight(this) - bottomLayoutView.getHeight() || attachmentContainer2.getFileListView() != null && (locationY + attachmentContainer2.getFileListView().getHeight()) < appBarLayout.getHeight() + AndroidUtils.getStatusBarHeight(this)) {
            String attachCountText = attachmentCountView.getText().toString().trim();
            // Text such as "abc" or "0" keeps the indicator hidden; only digits that parse to more
            // than zero show it.
            if (!TextUtils.isEmpty(attachCountText) && TextUtils.isDigitsOnly(attachCountText) && StringUtils.toInt(attachCountText) > 0) {
                return View.VISIBLE;
            }
        }

        return View.GONE;
    }
}
