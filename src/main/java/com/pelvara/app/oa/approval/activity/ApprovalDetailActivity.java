/*
 * Shows one approval record as a header with the submitter, status and copy recipients, a form of
 * its fields and a bottom bar of actions, and acts as the view for ApprovalDetailPresenter.
 * onCreate loads its input in one of two ways: a model stashed by navApprovalDetailActivity
 * (detail type 1), or an id and type taken from the Intent or a deep link (type 2). It then builds
 * the header views and starts the presenter. The presenter calls back through the
 * IApprovalDetailView setters, which fill the header, rebuild the form and choose which menu item
 * and bottom buttons appear. menuState and hasBottomTool are shared by these callbacks, so the
 * order in which they arrive decides the visible menu item and the form's height and margin.
 */
package com.pelvara.app.oa.approval.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.approval.base.ApprovalDetailPresenter;
import com.pelvara.app.oa.approval.core.ApprovalMarker;
import com.pelvara.app.oa.approval.core.IApprovalDetailView;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.SingleLineLayout;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

/**
 * 审批详情Activity，基于MVP架构
 */

public class ApprovalDetailActivity extends BaseActivity implements IApprovalDetailView {

    /**
     * Extra keys that launchers and onCreate must agree on. The string values, not the constant
     * names, are what travel in the Intent, so changing a value breaks every caller that builds
     * the Intent by hand.
     */
    public static final String INTENT_APPROVAL_ID = "reimburseId";
    public static final String INTENT_APPROVAL_TYPE = "mCategory";
    public static final String INTENT_DETAIL = "_intent_detail";
    public static final String INTENT_DETAIL_TYPE = "_intent_detail_type";
    // 是否编辑模式
    public static final String INTENT_EDIT_TYPE = "_intent_is_edit";
    /**
     * One reusable prompt dialog, created on first use by showMessageDialog and dismissed in
     * onDestroy so it is not left attached to a destroyed window.
     */
    private Dialog messageDialog;

    /**
     * Deep-link entry point. It sets detail type 2, so the record is fetched by the id and type
     * the link supplies rather than read from a stashed model.
     */
    @DeepLink("qywzk://approve/detail")
    public static Intent intentForDeepLinkMethod(Context context) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra(INTENT_DETAIL_TYPE, 2);
        return intent;
    }

    /**
     * Hands the model over through AppHelper, keyed by this class rather than through Intent
     * extras, and onCreate reads it back only for detail type 1. The model must be non-null
     * because its id is read here.
     */
    public static void navApprovalDetailActivity(Context context, ApprovalDetailModel approvalDetailModel, boolean isEdit) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        AppHelper.stashByClass(ApprovalDetailActivity.class, approvalDetailModel);
        intent.putExtra(INTENT_APPROVAL_ID, approvalDetailModel.id);
        intent.putExtra(INTENT_DETAIL_TYPE, 1);
        intent.putExtra(INTENT_EDIT_TYPE, isEdit);
        context.startActivity(intent);
    }

    /**
     * Type 2 launch: no model is stashed, and the presenter must load the record from the id and
     * category.
     */
    public static void navApprovalDetailActivity(Context context, String id, String category) {
        Intent intent = new Intent(context, ApprovalDetailActivity.class);
        intent.putExtra(INTENT_APPROVAL_ID, id);
        intent.putExtra(INTENT_APPROVAL_TYPE, category);
        intent.putExtra(INTENT_DETAIL_TYPE, 2);
        context.startActivity(intent);
    }

    private ApprovalDetailPresenter presenter;
    /**
     * Stays null for type 2 launches; it is still passed to presenter.start, editApproval and
     * save.
     */
    private ApprovalDetailModel approvalModel = null;
    private String approvalId;
    private String approvalType;
    // 详情类型：1 使用传入的详情数据，2 根据ID和TYPE获取详情
    private int detailType = 1;
    // 审批详情编辑模式
    private boolean editMode = false;

    private BaseForm form;
    private LinearLayout scrollView;
    private View headerView;
    private TextView statusTitle;
    private SingleLineLayout statusValueLayout;
    private View statusArrow;
    // 主题
    private TextView titleValue;
    // 发起提交人员名字
    private TextView commiterName;
    // 提交人员头像
    private SimpleDraweeView approverImage;
    // 提交时间信息
    private TextView commiterTime;
    // 抄送人信息
    private RelativeLayout notifyButton;
    private TextView notifyContent;
    private LinearLayout statusLayout;

    // ActionBar上Menu点击监听
    private View.OnClickListener actionListener;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView recallButton;
    private EmptyView emptyView;

    private View approveLayout;
    private View recallLayout;
    private boolean hasBottomTool;
    private TextView numberTitle;
    private TextView paidIcon;
    private TextView deleteIcon;
    private TextView dealtIcon;

    /**
     * -1 until setTitleBar or setApproalStatus assigns it. Values 0 to 4 select the submit,
     * depute, hasten, depute_parallel or save menu item in onPrepareOptionsMenu.
     */
    private int menuState = -1;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_detail_layout);
        initToolbar2();

        // A deep-link launch always carries INTENT_DETAIL_TYPE 2 from intentForDeepLinkMethod, and
        // its id and type are then overwritten from the "id" and "type" extras further down.
        Intent intent = getIntent();
        if (intent.hasExtra(INTENT_DETAIL_TYPE)) {
            detailType = intent.getIntExtra(INTENT_DETAIL_TYPE, 1);
        }
        if (1 == detailType) {
            // Only type 1 looks for a stashed object. If the stash holds nothing or something
            // else, approvalModel stays null and loading then depends on id and type being
            // present.
            Object object = AppHelper.takeByClass(ApprovalDetailActivity.class);
            if (object instanceof ApprovalDetailModel) {
                approvalModel = (ApprovalDetailModel) object;
            }
        }
        if (intent.hasExtra(INTENT_APPROVAL_ID)) {
            approvalId = intent.getStringExtra(INTENT_APPROVAL_ID);
        }
        if (intent.hasExtra(INTENT_DETAIL_TYPE)) {
            approvalType = intent.getStringExtra(INTENT_APPROVAL_TYPE);
        }
        // 深链跳转
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            approvalType = intent.getStringExtra("type");
            approvalId = intent.getStringExtra("id");
        }
        if (intent.hasExtra(INTENT_EDIT_TYPE)) {
            editMode = intent.getBooleanExtra(INTENT_EDIT_TYPE, false);
        }

        // Must run before the presenter is created and started, because the presenter's callbacks
        // write straight into the header and button fields found here.
        initHeaderViews();

        presenter = new ApprovalDetailPresenter(this, this);
        // Without a model and without both an id and a type, nothing is loaded and the screen
        // stays on its loading layout.
        if (approvalModel != null || (approvalId != null && approvalType != null)) {
            presenter.start(approvalModel, approvalId, approvalType, detailType, editMode);
        }

        // 头部虚线使用软件绘制
        if (AndroidUtils.getSdkVersion() > Build.VERSION_CODES.HONEYCOMB) {
            // setLayerType exists from API 11, and this branch runs only above it; a missing view
            // is skipped.
            final View headerDashline = headerView.findViewById(R.id.approval_detail_dash_line);
            if (headerDashline != null) {
                headerDashline.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        if (!editMode) {
            // 昵称水印
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    WatermarkUtil.addWatermark(ApprovalDetailActivity.this, toolbar.getHeight() + AndroidUtils.dipToPx(10.0F), AndroidUtils.dipToPx(45.0F));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Each release step is guarded because the presenter, form and dialog may never have been
        // created, for example when onCreate did not start loading.
        if (presenter != null) {
            presenter.stop();
        }
        if (form != null) {
            form.onDestroy();
        }
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a type 1 screen, Back is consumed and handed to the presenter's editApproval with
        // the passed-in model instead of closing the activity. If the presenter or its actions are
        // missing, the default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && 1 == detailType && presenter != null && presenter.getActions() != null) {
            presenter.getActions().editApproval(approvalModel);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the item that matches menuState is made visible, and nothing is hidden here. Any
        // other value, including the initial -1, leaves the inflated menu as it is.
        // invalidateOptionsMenu calls elsewhere trigger this method again.
        if (menuState == 0) {
            menu.findItem(R.id.submit).setVisible(true);
        } else if (menuState == 1) {
            menu.findItem(R.id.depute).setVisible(true);
        } else if (menuState == 2) {
            menu.findItem(R.id.hasten).setVisible(true);
        } else if (menuState == 3) {
            menu.findItem(R.id.depute_parallel).setVisible(true);
        } else if (menuState == 4) {
            menu.findItem(R.id.save).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (presenter == null || presenter.getParams() == null) {
            return false;
        }
        ApprovalDetailModel model;
        // The model used for navigation comes from the presenter's params under
        // "_approval_detail". When that is absent, no item is handled, not even save.
        model = (ApprovalDetailModel) presenter.getParams().get("_approval_detail");
        if (model == null) {
            return false;
        }

        // These three items are routed to the listener last supplied by setTitleBar. The view
        // passed to it is the item's action view, which is null when the item has none.
        if (item.getItemId() == R.id.submit
                || item.getItemId() == R.id.hasten
                || item.getItemId() == R.id.depute) {
            if (actionListener != null) {
                actionListener.onClick(MenuItemCompat.getActionView(item));
            }
            return true;
        } else if (item.getItemId() == R.id.depute_ok
                || item.getItemId() == R.id.depute_ok_parallel) {
            StatisticFacade.trackCustomEvent("M10066");
            // The two items differ only in the first argument, 0 here and 1 for depute_next. The
            // title, type, id and owner come from the params model, not from approvalModel.
            ApprovalDeputeActivity
                    .navToApprovalDeputeActivity(this, 0, model.getTitle(), model.getType(), model.getId(), model.getOwner());
            return true;
        } else if (item.getItemId() == R.id.depute_next) {
            StatisticFacade.trackCustomEvent("M10070");
            ApprovalDeputeActivity
                    .navToApprovalDeputeActivity(this, 1, model.getTitle(), model.getType(), model.getId(), model.getOwner());
            return true;
        } else if (item.getItemId() == R.id.save) {

            if (presenter.getActions() != null) {
                // Save passes the field approvalModel, which is null for type 2 launches, rather
                // than the params model used above.
                presenter.getActions().save(approvalModel);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null until setFormDetail has run at least once.
     */
    public ApprovalMarker getForm() {
        return form;
    }

    /**
     * The listener is kept only when non-null, so an earlier one survives a model without
     * rightListener. The menu state is taken from rightActionType.
     */
    @Override
    public void setTitleBar(TitleBarModel titleBarModel) {
        if (titleBarModel.rightListener != null) {
            actionListener = titleBarModel.rightListener;
        }
        menuState = titleBarModel.rightActionType;
        invalidateOptionsMenu();

        // The left listener is always replaced, even by null, unlike rightListener above.
        toolbar.setNavigationOnClickListener(titleBarModel.leftListener);
        setTitle(titleBarModel.title);
    }

    @Override
    public void setApproalStatus(ApprovalFlowStatusModel approvalFlowStatus) {
        statusLayout.setVisibility(View.VISIBLE);
        // Old status items are removed first, so repeated calls rebuild the row instead of
        // appending to it.
        statusValueLayout.removeAllViews();
        addFlowItems(statusValueLayout, approvalFlowStatus);

        if (approvalFlowStatus.clickListener != null) {
            statusLayout.setOnClickListener(approvalFlowStatus.clickListener);
            // Flow types "0", "1" and "-1" all select the submit item (state 0), "-2" selects save
            // (state 4), and any other type leaves menuState as setTitleBar set it. Whichever of
            // the two methods runs last decides the menu.
            if ("0".equals(approvalFlowStatus.flowType)) {
                statusTitle.setText("系统");
                statusTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_system_bg));
                menuState = 0;
            } else if ("1".equals(approvalFlowStatus.flowType)) {
                statusTitle.setText("自定义");
                statusTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_customer_bg));
                menuState = 0;
            } else if ("-1".equals(approvalFlowStatus.flowType)) {
                statusTitle.setText("无");
                // With flow type "-1" the arrow is hidden only when flows are not enabled, and the
                // prompt text is chosen by the same flag.
                if (!approvalFlowStatus.flowEnabled) {
                    statusArrow.setVisibility(View.INVISIBLE);
                }
                statusTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_none_bg));
                showMessageDialog(!approvalFlowStatus.flowEnabled ? getResources().getString(R.string.approval_none_flow) : getResources().getString(R.string.approval_select_flow));
                menuState = 0;
            } else if ("-2".equals(approvalFlowStatus.flowType)) {
                statusTitle.setText("异常");
                statusTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flow_status_none_bg));
                showMessageDialog(getResources().getString(R.string.approval_none_flow));
                menuState = 4;
            } else {
                statusTitle.setText("状态");
                statusTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flows_status));
            }
        } else {
            // Without a click listener the row is shown as a plain, non-clickable status: no
            // arrow, no background, and menuState unchanged.
            statusArrow.setVisibility(View.INVISIBLE);
            statusLayout.setBackgroundDrawable(null);
            statusTitle.setText("状态");
            statusTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_flows_status));
        }

        if (approvalFlowStatus.flowMode) {
            showGuideWindow(statusLayout);
        }
        invalidateOptionsMenu();
    }

    private void addFlowItems(SingleLineLayout container, ApprovalFlowStatusModel approvalFlowStatus) {
        // A null item list leaves the row empty. Unknown item types are skipped by the default
        // branch.
        if (approvalFlowStatus.items == null) {
            return;
        }
        for (ApprovalFlowStatusModel.StatusItem item : approvalFlowStatus.items) {
            switch (item.type) {
                case ICON:
                    ImageView iconView = new ImageView(this);
                    iconView.setImageResource(item.iconRes);
                    // Icons are fixed at 14dp square. Labels and text get no explicit layout
                    // params, so the container's defaults apply. Only labels add a background and
                    // 10dp side padding.
                    container.addView(iconView, new FrameLayout.LayoutParams(
                            AndroidUtils.dipToPx(14.0F), AndroidUtils.dipToPx(14.0F)
                    ));
                    break;
                case LABEL:
                    TextView tipsView = new TextView(this);
                    tipsView.setSingleLine();
                    tipsView.setEllipsize(TextUtils.TruncateAt.END);
                    tipsView.setText(item.text);
                    tipsView.setTextColor(getResources().getColor(item.colorRes));
                    tipsView.setBackgroundResource(item.drawableRes);
                    tipsView.setPadding(AndroidUtils.dipToPx(10.0F), 0, AndroidUtils.dipToPx(10.0F), 0);
                    container.addView(tipsView);
                    break;
                case TEXT:
                    TextView txtView = new TextView(this);
                    txtView.setSingleLine();
                    txtView.setEllipsize(TextUtils.TruncateAt.END);
                    txtView.setText(item.text);
                    txtView.setTextColor(getResources().getColor(item.colorRes));
                    container.addView(txtView);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setNotifyPeople(NotifyPeopleModel notifyPeopleModel) {
        // The row starts hidden in the header layout, as far as this method shows, and becomes
        // visible only once the presenter supplies recipients.
        notifyButton.setVisibility(View.VISIBLE);
        notifyButton.setOnClickListener(notifyPeopleModel.clickListener);
        notifyContent.setText(notifyPeopleModel.names);
        notifyContent.setTextIsSelectable(true);
    }

    @Override
    public void setApprovalCommiter(ApprovalCommiterModel commiterModel) {
        // A null model leaves the whole header block untouched.
        if (commiterModel != null) {
            // For example, number "123" is shown as "No.123".
            numberTitle.setText(String.format("No.%s", commiterModel.number));
            titleValue.setText(commiterModel.subtitle);
            commiterName.setText(commiterModel.owner == null ? "" : commiterModel.owner.fullname);
            approverImage.setImageURI(Uri.parse(commiterModel.owner == null ? "res:///" + R.drawable.user_male_128 : ImageUtil.getImageUrl(commiterModel.owner.avatar, ImageUtil.ImageType.IAMGAE_SMALL)));
            commiterTime.setText(DateUtils.formatSmartDateTime(commiterModel.startTime));

            approverImage.setOnClickListener(commiterModel.clickListener);

            // A non-empty period tip is shown as a prompt.
            if (!TextUtils.isEmpty(commiterModel.periodTip)) {
                showMessageDialog(commiterModel.periodTip);
            }

            // Status 9 shows the paid mark and 10 shows the deleted mark. The 10 check runs
            // after dealingMark, so a deleted record never shows the dealt mark.
            if (9 == commiterModel.status) {
                paidIcon.setVisibility(View.VISIBLE);
            } else {
                paidIcon.setVisibility(View.GONE);
            }
            if (commiterModel.dealingMark) {
                dealtIcon.setVisibility(View.VISIBLE);
            } else {
                dealtIcon.setVisibility(View.GONE);
            }
            // For example, status 9 with dealingMark shows both the paid and dealt marks, while
            // status 10 with dealingMark shows only the deleted mark.
            if (10 == commiterModel.status) {
                deleteIcon.setVisibility(View.VISIBLE);
                dealtIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }

            numberTitle.setTextIsSelectable(true);
            titleValue.setTextIsSelectable(true);
            commiterName.setTextIsSelectable(true);
        }
    }

    @Override
    public void setFormDetail(ApprovalDetailModel model) {
        // Each call discards the previous form and builds a new one, with the shared headerView
        // added as its header.
        clearFormView();
        form = new BaseForm(this);
        form.setBackgroundResource(R.drawable.approval_round_bg_bottom);
        form.addHeaderView(headerView);
        // hasBottomTool is read here and in the margin below, so setBottomTool must run before
        // this method for the form to leave room for the bottom bar.
        form.setCalculateMinHeight(getFormMinHeight());

        final RelativeLayout a = (RelativeLayout) findViewById(R.id.loading_view);
        if (a != null) {
            // The loading cover fades out and is set to GONE only when the animation ends, so it
            // stays in place while fading.
            Animation b = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            b.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    a.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            a.startAnimation(b);
        }

        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, hasBottomTool ? getResources().getDimensionPixelOffset(R.dimen.approval_45dp) : 0);
        form.setLayoutParams(layoutParams);
        // Only the first category is given to the form. A null or empty list gives it null.
        if (model.getCategories() != null && model.getCategories().size() != 0) {
            ApprovalOptionsModel optionsModel = model.getCategories().get(0);
            form.onCreate(optionsModel, false);
        } else {
            form.onCreate(null, false);
        }
        // Without associated data the footer is hidden and the scroll container takes the rounded
        // bottom background. Otherwise the associate section is shown read-only.
        if (!model.hasAssociate()) {
            form.hideFooterView();
            if (scrollView != null) {
                scrollView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_round_bg_bottom));
            }
        } else {
            form.setAssociateEditable(false);
        }
        if (scrollView != null) {
            // Inserted at index 0, so the form sits above any child added to the container later.
            scrollView.addView(form, 0);
        }
    }

    @Override
    public void setAssociateData(ApprovalDetailModel model) {
        // form is created only in setFormDetail, so that method must have run before this one.
        form.setAssociateData(model.getRelate());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int getFormMinHeight() {
        View appbarLayout = findViewById(R.id.appbar);
        View topHeaderView = headerView.findViewById(R.id.top_layout);

        // Unmeasured views report 0. In that case the appbar's minimum height is used on API 16
        // and later, and the toolbar_minsize dimension before that; a missing appbar gives 0 on
        // API 16 and later.
        int toolbarHeight = appbarLayout == null ? 0 : appbarLayout.getMeasuredHeight();
        if (toolbarHeight == 0) {
            if (AndroidUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                toolbarHeight = appbarLayout == null ? 0 : appbarLayout.getMinimumHeight();
            } else {
                toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_minsize);
            }
        }

        int detailHeaderHeight = topHeaderView == null ? 0 : topHeaderView.getMeasuredHeight();
        if (detailHeaderHeight == 0) {
            detailHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.approval_header_minimum);
        }
        // Example: screen 1920, header 400, toolbar 168, displayDensity 3 (8 * 3 * 4 = 96) and
        // status bar 72 give 1920 - 568 - 96 - 72 = 1184. With a bottom tool, approval_45dp is
        // also subtracted.
        int calcHeight = (int) (AndroidUtils.getScreenHeight(this) - (detailHeaderHeight + toolbarHeight) - (int) (8 * AppUrls.displayDensity * 4) - AndroidUtils.getStatusBarHeight(this));
        if (hasBottomTool) {
            calcHeight = calcHeight - getResources().getDimensionPixelOffset(R.dimen.approval_45dp);
        }
        return calcHeight;
    }

    @Override
    public void setBottomTool(BottomToolModel bottomToolModel) {
        // The bar is reset first: both layouts are hidden and the positive button is made visible
        // again. An unmatched toolType therefore shows the tools container with neither layout,
        // and leaves hasBottomTool unchanged.
        hideBottomTools();
        positiveButton.setVisibility(View.VISIBLE);
        if (1 == bottomToolModel.toolType) {
            approveLayout.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(bottomToolModel.reeditListener);
            positiveButton.setText(getString(R.string.reimburse_reload));
            negativeButton.setOnClickListener(bottomToolModel.deleteListener);
            negativeButton.setText(getString(R.string.delete_btn));
            hasBottomTool = true;
        } else if (2 == bottomToolModel.toolType) {
            recallLayout.setVisibility(View.VISIBLE);
            recallButton.setOnClickListener(bottomToolModel.repealListener);
            hasBottomTool = true;
        } else if (4 == bottomToolModel.toolType) {
            approveLayout.setVisibility(View.VISIBLE);
            // In type 4 the positive button is made GONE. Each call first sets it back to VISIBLE
            // for the other types.
            positiveButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(null);
            negativeButton.setText(R.string.delete_btn);
            negativeButton.setOnClickListener(bottomToolModel.deleteListener);
            hasBottomTool = true;
        } else if (3 == bottomToolModel.toolType) {
            approveLayout.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(bottomToolModel.approveListener);
            positiveButton.setText(getString(R.string.reimburse_pass));
            negativeButton.setOnClickListener(bottomToolModel.rejectListener);
            negativeButton.setText(getString(R.string.reimburse_reject));
            hasBottomTool = true;
        }
        // Refreshes the options menu after the bottom bar changes.
        invalidateOptionsMenu();
    }

    /**
     * Shows the retry view. Tapping it hides the view and restarts the presenter with the same
     * inputs (see initHeaderViews).
     */
    public void setNetworkErrorView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishActivity(StatusEvent event) {
        if (event != null) {
            // The event is posted before finish() so that subscribers receive it while this screen
            // is closing. A null event only finishes.
            EventBus.getDefault().post(event);
        }
        finish();
    }

    @Override
    public void showProgressDialog() {
        showDialog();
    }

    @Override
    public void dismissProgressDialog() {
        dismissDialog();
    }

    private void initHeaderViews() {
        scrollView = (LinearLayout) findViewById(R.id.scrollView);
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the header is not in any hierarchy until setFormDetail
        // adds it to a form. Fields above the bottom-bar section come from this header; the rest
        // come from the activity layout.
        headerView = inflater.inflate(R.layout.approval_detail_header, null);
        statusTitle = (TextView) headerView.findViewById(R.id.approve_status_title);
        statusValueLayout = (SingleLineLayout) headerView.findViewById(R.id.approve_status_value);
        statusArrow = (View) headerView.findViewById(R.id.approve_status_right_arrow);
        titleValue = (TextView) headerView.findViewById(R.id.approve_title_value);

        numberTitle = (TextView) headerView.findViewById(R.id.number_title);
        paidIcon = (TextView) headerView.findViewById(R.id.paid_icon);
        deleteIcon = (TextView) headerView.findViewById(R.id.del_icon);
        dealtIcon = (TextView) headerView.findViewById(R.id.dealt_icon);

        commiterName = (TextView) headerView.findViewById(R.id.commiter_name);
        approverImage = (SimpleDraweeView) headerView.findViewById(R.id.approver_image);
        commiterTime = (TextView) headerView.findViewById(R.id.commiter_time);

        notifyButton = (RelativeLayout) headerView.findViewById(R.id.notify_info_btn);
        notifyContent = (TextView) headerView.findViewById(R.id.notify_content);

        statusLayout = (LinearLayout) headerView.findViewById(R.id.myApprovalHistoryBtn);

        approveLayout = findViewById(R.id.approve_show);
        recallLayout = findViewById(R.id.recall_show);

        negativeButton = (TextView) findViewById(R.id.negative_btn);
        positiveButton = (TextView) findViewById(R.id.positive_btn);
        recallButton = (TextView) findViewById(R.id.btn_recall);

        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                if (presenter != null) {
                    // Stops before restarting, so the presenter is never started twice without a
                    // stop in between.
                    presenter.stop();
                    presenter.start(approvalModel, approvalId, approvalType, detailType, editMode);
                }
            }
        });
        statusValueLayout.showEllipsis(true);
    }

    private void hideBottomTools() {
        // Makes the tools container visible and hides the recall and approve layouts, so
        // setBottomTool starts from a state with neither one shown.
        final View tempLayout = findViewById(R.id.tools_button);
        if (tempLayout != null) {
            tempLayout.setVisibility(View.VISIBLE);
        }
        if (recallLayout != null && recallLayout.getVisibility() == View.VISIBLE) {
            recallLayout.setVisibility(View.GONE);
        }
        if (approveLayout != null && approveLayout.getVisibility() == View.VISIBLE) {
            approveLayout.setVisibility(View.GONE);
        }
    }

    private void clearFormView() {
        if (scrollView != null && scrollView.getChildCount() > 0) {
            scrollView.removeAllViews();
        }
    }

    private void showGuideWindow(View anchorView) {
        // Passes the key string and one step, anchored on the given view, to the guide builder.
        new UserGuideWindow.Builder(ApprovalDetailActivity.this, "first_time_load_base_detail_activity")
                .addStep(anchorView, 1, getResources().getString(R.string.guide_for_approval_feed))
                .build()
                .show();
    }

    private void showMessageDialog(String message) {
        // The dialog is built once. Later calls reshow it with the new text and never show a
        // second dialog.
        if (messageDialog == null) {
            messageDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content(message)
                    .positiveText("确定")
                    .build();
        } else {
            ((MaterialDialog) messageDialog).setContent(message);
        }
        // A finishing activity's window may no longer accept a dialog. The isShowing check also
        // stops a dialog that is already up from being shown again.
        if (!isFinishing() && !messageDialog.isShowing()) {
            messageDialog.show();
        }
    }
}
