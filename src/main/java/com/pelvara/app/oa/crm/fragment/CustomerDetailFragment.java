/*
 * Shows one customer's detail screen: a title with the customer's name and score, a row of
 * shortcut buttons that open related screens, a "more" popup, and a paged list of follow-up
 * comments fetched from the comment feed endpoint. onCreateView reads customerId and mode from the
 * arguments, binds views, and starts the detail, comment and Tourc loads when this customer is the
 * one being shown. The shared customer model starts with only the id, and loadCustomerDetail fills
 * it in before the buttons pass it to other activities. The comments list is shared by reference
 * with CommentAdapter, which also gets the voice player that plays comment audio through the
 * seek-bar panel. The fragment stays registered on EventBus from onCreate to onDestroy, and most
 * handlers act only while the fragment is the visible page, reloading the detail or the comments.
 */
package com.pelvara.app.oa.crm.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.associate.AssociateNavigator;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.comment.ReferenceInfo;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.CustomerApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CustomerContractsListActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailListActivity;
import com.pelvara.app.oa.crm.activity.CustomerLocationActivity;
import com.pelvara.app.oa.crm.activity.CustomerOpportunityListActivity;
import com.pelvara.app.oa.crm.activity.FollowRecordDetailActivity;
import com.pelvara.app.oa.crm.activity.JointPeopleActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.app.oa.crm.activity.TourcActivity;
import com.pelvara.app.oa.crm.adapter.CommentAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CrmCommentApi;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.DateUtils;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnJointFollowUpPeopleChangedEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerDetailModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerPrincipal;
import com.pelvara.app.oa.crm.view.CommentAddPopupWindow;
import com.pelvara.app.oa.crm.view.CustomerDetailPopupWindow;
import com.pelvara.app.oa.outdoor.OutdoorNavigator;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.projects.event.OnTaskChangedEvent;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.module.router.RouterBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/*
* 客户详情页
* */

public class CustomerDetailFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CommentAdapter.ItemClickListener, CommentAddPopupWindow.OnSelectCallback, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.iv_customer_contacts)
    ImageView ivContacts;
    @BindView(R.id.iv_customer_joint)
    ImageView ivJoint;
    @BindView(R.id.iv_business)
    ImageView ivBusiness;
    @BindView(R.id.iv_tourc)
    ImageView ivTourc;
    @BindView(R.id.iv_contract)
    ImageView ivContract;
    @BindView(R.id.iv_more)
    ImageView ivMore;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.custom_swipe_refresh_view)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.emptyView)
    View mEmptyView;
    @BindView(R.id.fab)
    FloatingActionButton mFloatBtn;
    /**
     * Target of the second user-guide step; clicking it, like the title, opens CrmCustomerActivity
     * for this customer id.
     */
    @BindView(R.id.btnDetail)
    View mDetailBtn;
    /**
     * Dimming layer faded in while detailPopup is open; a touch-down on it dismisses the popup,
     * and the dismiss listener fades it out again.
     */
    @BindView(R.id.cover_layout)
    View mCoverLayout;
    @BindView(R.id.rl_tourc)
    View layoutTourc;
    /**
     * Playback panel for comment audio. The voice player's listener shows and hides it, and it
     * swallows all touches so taps do not reach the list underneath.
     */
    @BindView(R.id.layout_seekbar)
    View mLayoutSeekBar;
    @BindView(R.id.iv_record_operation)
    ImageView mIvRecordOperation;
    @BindView(R.id.iv_record_close)
    ImageView mIvRecordClose;
    /**
     * Score area; loadTourcVisibility makes it visible only when the Tourc package call returns 1.
     */
    @BindView(R.id.layout_deal_index)
    View mLayoutDealIndex;
    @BindView(R.id.tv_record_time)
    TextView mTvRecordTime;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_deal_index)
    TextView mTvDealIndex;
    @BindView(R.id.tv_customer_name)
    TextView mTitle;
    /**
     * Anchor view below which detailPopup drops down.
     */
    @BindView(R.id.ll_buttons)
    LinearLayout layoutButtons;
    @BindView(R.id.ll_customer_contacts)
    View layoutContacts;
    @BindView(R.id.ll_customer_joint)
    View layoutJoint;
    @BindView(R.id.ll_business)
    View layoutBusiness;
    @BindView(R.id.ll_contract)
    View layoutContract;
    @BindView(R.id.ll_more)
    View layoutMore;
    @BindView(R.id.rl_customer_detail)
    RelativeLayout layoutCustomerDetail;
    @BindView(R.id.tv_more)
    TextView tvMore;

    /**
     * Cleared when the detail load is denied while this page is hidden in
     * CustomerDetailListActivity; setUserVisibleHint then finishes the host as soon as the page
     * becomes visible.
     */
    private boolean commentsEnabled = true;
    /**
     * Null until a detail load succeeds with CUSTOMER_ACCESS; its operations list gates editing,
     * comment creation, comment entry and location marking.
     */
    private CustomerDetailModel customerDetail;
    /**
     * Read from the "customerId" argument. A missing value defaults to -1, and both -1 and 0 make
     * onCreateView finish the host.
     */
    private long customerId;
    private CommentAdapter commentAdapter;

    /**
     * The same list instance backs CommentAdapter, so it is only cleared or appended, never
     * replaced. Its size is the offset sent for the next page.
     */
    private final List<CrmCommentModel> comments = new ArrayList<>();
    /**
     * Permissions returned by the comment feed, separate from customerDetail.operations; they
     * decide whether comments are kept and which empty-state text is shown.
     */
    private final List<String> operations = new ArrayList<>();
    /**
     * Error text from a denied detail load, kept so it can be shown later when the hidden page
     * becomes visible.
     */
    private String errorMessage;

    private CommentAddPopupWindow commentPopup;
    private CustomerDetailPopupWindow detailPopup;

    /**
     * From the "mode" argument. With 1, the FAB shows the acquire icon and calls acquireCustomer;
     * with 0, it opens the comment popup; any other value gives the FAB no action, though the icon
     * and guide follow the mode-0 look.
     */
    private int mode = 0;
    /**
     * Created in onCreateView with only the id set; loadCustomerDetail, updatePoiData and the
     * rename handler fill in the rest.
     */
    private CustomerModel customer;
    /**
     * True from refreshComments until the feed callback returns, so overlapping refreshes are
     * dropped.
     */
    private boolean loadingComments;

    // 客户位置未标注的提示框
    private MaterialDialog locationDialog;

    /**
     * Distance the FAB slides down while the list scrolls. It stays 0 until the post in
     * initFloatButton runs after layout.
     */
    private int floatButtonOffset;

    /**
     * Released and set to null in onDestroyView; onResume builds a new one and hands it to the
     * adapter.
     */
    private AudioPlayer voicePlayer;
    /**
     * Comment last opened from the list; reloadSelectedComment refreshes its counts in place.
     */
    private CrmCommentModel selectedComment;

    /**
     * Host cast once in onAttach; a host that is not an AppCompatActivity fails here with
     * ClassCastException.
     */
    private AppCompatActivity activity;
    Drawable moreIcon;
    Drawable upIcon;
    /**
     * Cached so a later onCreateView returns the same view tree without inflating or binding
     * again.
     */
    private View rootView;

    @Override
    public void onAttach(Context context) {
        // The cast is done before super.onAttach, so activity is set before any base-class work
        // runs.
        activity = (AppCompatActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, which is longer than the view's lifetime;
        // the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a second call, the cached tree already has its listeners and adapter, so the setup
        // below is skipped.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_customer_detail, null);
        ButterKnife.bind(this, rootView);

        Bundle arguments = getArguments();
        // An argument Bundle is required here; getArguments returning null would throw before the
        // id check.
        customerId = arguments.getLong("customerId", -1);
        mode = arguments.getInt("mode", 0);
        // With an invalid id, the host is finished and the bare view is returned without
        // listeners, popups or loads.
        if (customerId == 0 || customerId == -1) {
            activity.finish();
            return rootView;
        }
        customer = new CustomerModel();
        customer.setId(customerId);

        // The toolbar becomes the action bar with an empty title because the customer name is
        // shown in mTitle instead.
        activity.setSupportActionBar(mToolbar);
        activity.setTitle("");

        bindListeners();

        // In the list pager, only the page whose id CustomerManager reports as current loads at
        // once; in CustomerDetailActivity, loading always starts. Other pages load only when a
        // caller uses the public load methods, whose progress isDataLoaded, isCommentsLoaded and
        // isTourcFetched report.
        if ((activity instanceof CustomerDetailListActivity && CustomerManager.getInstance().isCurrentCustomer(customerId)) || activity instanceof CustomerDetailActivity) {
            // 是当前的客户
            loadCustomerDetail();
            refreshComments();
            loadTourcVisibility();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // View needs to render before showing the PopupWindow
        if (mDetailBtn != null) {
            // Posted so the guide anchors to laid-out views; the isAdded check skips the guide if
            // the fragment was detached before the runnable ran.
            mDetailBtn.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    showUserGuide();
                }
            });
        }
        // When onCreateView returned the cached view, bindListeners did not run again, so a player
        // released in onDestroyView is rebuilt here and given to the existing adapter.
        if (voicePlayer == null && commentAdapter != null) {
            initVoicePlayer();
            commentAdapter.setAudioPlayer(voicePlayer);
        }
    }

    /**
     * Every clickable view shares clickListener, which dispatches on view id. The init order
     * matters: initVoicePlayer runs before initRecyclerView so the adapter receives a non-null
     * player, and initPopups comes last because its listeners reference views and the popup
     * itself.
     */
    private void bindListeners() {
        // 点击标题
        mTitle.setOnClickListener(clickListener);
        // 悬浮按钮
        mFloatBtn.setOnClickListener(clickListener);
        mDetailBtn.setOnClickListener(clickListener);
        // 联系人
        layoutContacts.setOnClickListener(clickListener);
        ivContacts.setOnClickListener(clickListener);
        // 联合跟进
        layoutJoint.setOnClickListener(clickListener);
        ivJoint.setOnClickListener(clickListener);
        // 商机
        layoutBusiness.setOnClickListener(clickListener);
        ivBusiness.setOnClickListener(clickListener);
        layoutTourc.setOnClickListener(clickListener);
        ivTourc.setOnClickListener(clickListener);
        // 合同
        layoutContract.setOnClickListener(clickListener);
        ivContract.setOnClickListener(clickListener);
        // 更多
        layoutMore.setOnClickListener(clickListener);
        ivMore.setOnClickListener(clickListener);
        // 录音播放操作
        mIvRecordClose.setOnClickListener(clickListener);
        mIvRecordOperation.setOnClickListener(clickListener);
        // 分数
        mLayoutDealIndex.setOnClickListener(clickListener);

        // The bounds are 30dp converted to pixels, so both icons have the same physical size at
        // any screen density.
        moreIcon = getResources().getDrawable(R.drawable.icon_customer_detail_more);
        moreIcon.setBounds(0, 0, AndroidUtils.dipToPx(30.0F), AndroidUtils.dipToPx(30.0F));
        upIcon = getResources().getDrawable(R.drawable.icon_customer_detail_up);
        upIcon.setBounds(0, 0, AndroidUtils.dipToPx(30.0F), AndroidUtils.dipToPx(30.0F));

        initToolbar();
        initFloatButton();
        initVoicePlayer();
        initRecyclerView();
        initPopups();
    }

    private void initToolbar() {
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Navigation finishes the host, and the isFinishing check avoids a second finish while it
        // is already closing.
        mToolbar.setNavigationOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    private void initFloatButton() {
        // Mode 1 shows the acquire icon; every other mode shows the plus icon used to add
        // follow-ups.
        if (mode == 1) {
            mFloatBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.acquire_customer_from_customerdetail));
        } else {
            mFloatBtn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_white_24dp));
        }

        // 设置动画
        mFloatBtn.post(new Runnable() {
            @Override
            public void run() {
                floatButtonOffset = AndroidUtils.dipToPx(32.0F) + mFloatBtn.getMeasuredHeight();
            }
        });
    }

    private void initRecyclerView() {
        // While the list is dragging or settling, the FAB slides down by floatButtonOffset; it
        // returns to 0 over 200 ms once scrolling goes idle.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ViewCompat.animate(mFloatBtn).translationY(0).setDuration(200);
                } else {
                    ViewCompat.animate(mFloatBtn).translationY(floatButtonOffset).setDuration(200);
                }
            }
        });

        // onLoad fetches the next page onto the current list, while onRefresh clears the list and
        // starts again from offset 0.
        mRefreshView.setOnLoadListener(this);
        mRefreshView.setOnRefreshListener(this);

        // The adapter is wrapped in HeaderAndFooterRecyclerViewAdapter before being set on the
        // RecyclerView, and commentAdapter keeps the comments list by reference.
        commentAdapter = new CommentAdapter(comments, activity);
        commentAdapter.setItemClickListener(this);
        commentAdapter.setAudioPlayer(voicePlayer);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(commentAdapter));
    }

    private void initPopups() {
        // The comment popup reports each choice through this fragment's OnSelectCallback methods
        // (onCreateCrmComment and the others).
        commentPopup = new CommentAddPopupWindow(activity, this);
        detailPopup = new CustomerDetailPopupWindow(activity, new CustomerDetailPopupWindow.OnClickCallback() {
            @Override
            public void onClickLocation() {
                // Ignored until the first detail callback has run, because the permission check
                // below reads customerDetail.
                if (!dataLoaded) {
                    return;
                }
                StatisticFacade.trackCustomEvent("M10583");
                // Marking is allowed only with CUSTOMER_EDIT; the flag goes to both the location
                // screen and the missing-location dialog.
                boolean markable = customerDetail.operations.contains("CUSTOMER_EDIT");
                PoiData poiData = customer.getPoiData();
                if (poiData != null) {
                    // With a stored position, the location screen opens showing it, using request
                    // code 4139. The result goes to the host activity because the call is made on
                    // activity.
                    activity.startActivityForResult(CustomerLocationActivity.buildIntent(activity,
                            "客户标记位置", "", poiData, false, markable), 4139);
                } else {
                    // 客户未标注位置
                    if (null == locationDialog) {
                        showLocationDialog(markable);
                    }
                    if (!locationDialog.isShowing()) {
                        locationDialog.show();
                    }
                }
            }

            @Override
            public void onClickCrmApproval() {
                activity.startActivity(CustomerApprovalListActivity.buildIntent(activity, customer, "DEAL"));
            }

            @Override
            public void onClickOpportunity() {
                StatisticFacade.trackCustomEvent("M10245");
                Intent intent = new Intent(activity, CustomerOpportunityListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customerModel", customer);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onClickContractRefund() {
                activity.startActivity(CustomerApprovalListActivity.buildIntent(activity, customer, "REFUND"));
            }
        });
        // With touch-modal turned off, touches outside the popup reach the views beneath, where
        // the cover layer and toolbar listeners dismiss it.
        setPopupTouchModal(detailPopup, false);
        detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Undoes what the "more" click set up: it restores the icon and text, re-enables pager
            // swiping when hosted in the list pager, and fades the cover out.
            @Override
            public void onDismiss() {
                //弹窗消失的时候可以修改图标为向下
                ivMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_more_selector));

                tvMore.setText("更多");
                if (activity instanceof CustomerDetailListActivity && isAdded()) {
                    CustomerDetailListActivity customerDetailListActivity = (CustomerDetailListActivity) activity;
                    customerDetailListActivity.mViewPager.setScrollble(true);
                }
                hideCoverLayer();
            }
        });
        mCoverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a touch-down while the popup is showing is consumed; other touches pass
                // through to the view as usual.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (detailPopup.isShowing()) {
                        detailPopup.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Also dismisses the popup on a touch-down on the toolbar, since the cover layer does not
        // extend over it.
        mToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (detailPopup.isShowing()) {
                        detailPopup.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Made visible first so the 200 ms fade from 0 to 1 can be seen.
     */
    private void showCoverLayer() {
        mCoverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0f, 1f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * The view is set GONE only in onAnimationEnd, after the 200 ms fade to 0, so the cover does
     * not vanish abruptly.
     */
    private void hideCoverLayer() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1f, 0f);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Builds the dialog without showing it; the caller shows it. When markable, confirm opens the
     * location screen with no position in marking mode, and a cancel button is added. Otherwise
     * the only button just closes the dialog.
     */
    private void showLocationDialog(final boolean markable) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).content(
                markable ? "客户暂未标记位置，是否标记？" : "客户暂未标记位置")
                .positiveText(getString(R.string.confirm))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        if (markable) {
                            activity.startActivityForResult(CustomerLocationActivity.buildIntent(activity, "客户标记位置", "", null, true, true),
                                    4139);
                        }
                        if (locationDialog.isShowing()) {
                            locationDialog.dismiss();
                        }
                    }
                });
        if (markable) {
            builder.negativeText(getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    if (locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                }
            });
        }
        locationDialog = builder.build();
    }

    private void initVoicePlayer() {
        // The player is tied to mSeekBar; the listener below keeps the panel, the play/pause icon
        // and the time label in step with playback.
        voicePlayer = new AudioPlayer(activity, mSeekBar);
        voicePlayer.setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onPrepared() {
                mLayoutSeekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlaying() {
                mIvRecordOperation.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_pause_small));
                if (mLayoutSeekBar.getVisibility() == View.GONE) {
                    mLayoutSeekBar.setVisibility(View.VISIBLE);
                }
                // Each state change notifies the adapter so rows can redraw their playing state.
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled() {
                mLayoutSeekBar.setVisibility(View.GONE);
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPaused() {
                mIvRecordOperation.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play_small));
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted() {
                mLayoutSeekBar.setVisibility(View.GONE);
                // On completion the panel hides and the progress and time label reset to zero,
                // ready for the next clip.
                mSeekBar.setProgress(0);
                mTvRecordTime.setText(DateUtils.formatDuration(0));
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onProgressChanged(int position) {
                // position is passed to DateUtils.formatDuration, the same formatter used for the
                // zero reset on completion.
                mTvRecordTime.setText(DateUtils.formatDuration(position));
            }
        });
        // 防止点击穿透，触摸此layout不做任何操作
        mLayoutSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Checked by setUserVisibleHint, which finishes the host when a disabled page becomes visible.
     */
    public void setCommentsEnabled(boolean enabled) {
        this.commentsEnabled = enabled;
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    private void showUserGuide() {
        // The guide's property name and first-step text depend on mode: follow-up adding for mode
        // 0, acquiring otherwise. The first step points at the FAB shifted up by 28dp, and the
        // second at the detail button.
        String propertyName = mode == 0 ? "first_time_add_follow_recode" : "first_time_acquire_customer";
        int guideResId = mode == 0 ? R.string.guide_for_crm_add_follow_record : R.string.guide_for_acquire_customer;
        new UserGuideWindow.Builder(activity, propertyName)
                .addStep(mFloatBtn, 0, -AndroidUtils.dipToPx(28.0F), getResources().getString(guideResId))
                .addStep(mDetailBtn, 1, activity.getString(R.string.guide_for_crm_customer_edit))
                .build().show();
    }

    /**
     * Chooses between three texts when the list is empty. With COMMENT_ACCESS and COMMENT_CREATE,
     * it shows an add hint. With access only, the second line is blank. Without access, it asks
     * the user to contact the owner, whose fullname is empty when unknown.
     */
    private void updateEmptyView() {
        if (comments.isEmpty()) {
            ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView hint1 = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            TextView hint2 = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
            mEmptyView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.crm_empty_follow);
            if (operations.contains("COMMENT_ACCESS")) {
                if (operations.contains("COMMENT_CREATE")) {
                    hint1.setText("还没有跟进记录哦");
                    hint2.setText("点击右下方的按钮添加跟进吧");
                } else {
                    hint1.setText("还没有跟进记录哦");
                    hint2.setText("");
                }
            } else {
                hint1.setText("您无权查看和编辑这个客户的跟进记录");
                hint2.setText(String.format("请联系客户的负责人%s授权",
                        customer == null || customer.getOwnerInfo() == null ? "" : customer.getOwnerInfo().fullname));
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Calls PopupWindow's non-public setTouchModal through reflection. Any failure is printed and
     * ignored, leaving the popup's default touch behaviour.
     */
    public void setPopupTouchModal(PopupWindow popupWindow, boolean touchModal) {
        if (null == popupWindow) {
            return;
        }
        Method method;
        try {
            method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set after every detail result, including a denied one; it is never set on onError, which
     * finishes the host.
     */
    private boolean dataLoaded;

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Set only after a successful feed response; an error response leaves it unchanged.
     */
    private boolean commentsLoaded;

    public boolean isCommentsLoaded() {
        return commentsLoaded;
    }

    /**
     * Set only on a successful package call, not on onError.
     */
    private boolean tourcFetched;

    public boolean isTourcFetched() {
        return tourcFetched;
    }

    public void loadCustomerDetail() {
        // The callback gets the model in params[0] and an error message in params[1]. A null
        // model, missing operations or no CUSTOMER_ACCESS counts as denied.
        CustomerApi.getCustomerDetail(activity, customerId, new CustomerApi.Callback() {

            @Override
            public void onResult(Object... params) {
                CustomerDetailModel model = (CustomerDetailModel) params[0];
                String errorMsg = (String) params[1];

                if (customer == null || model == null || model.operations == null || !model.operations.contains("CUSTOMER_ACCESS")) {
                    errorMessage = errorMsg;
                    // A hidden page in the list pager only disables itself, so the user is not
                    // sent away from the page they are viewing; otherwise the error is shown and
                    // the host closes.
                    if (activity instanceof CustomerDetailListActivity && !getUserVisibleHint()) {
                        setCommentsEnabled(false);
                    } else {
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                } else {
                    customerDetail = model;
                    customer.setOwnerInfo(model.ownerInfo);
                    customer.setName(model.name);
                    customer.setPoiData(model.poiData);
                    customer.setOpenseaId(model.openseaId);

                    // Operations are appended, not replaced, so each reload adds the model's
                    // entries again; contains checks still give the same answer.
                    if (customer.getOperations() == null) {
                        customer.setOperations(new ArrayList<String>());
                    }
                    customer.getOperations().addAll(model.operations);

                    // 设置数据
                    mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    mTitle.setText(customerDetail.name);
                    mTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            if (mTitle.getLineCount() > 1) {
                                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            }
                        }
                    });
                    // The (int) cast drops any fraction, so a score such as 87.9 would show as 87.
                    mTvDealIndex.setText(String.valueOf((int) model.customerScore));
                }
                dataLoaded = true;
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isCommentsEnabled()) {
                AppHelper.showToast(errorMessage != null ? errorMessage : "没有权限");
                activity.finish();
            }
        } else {
            if (voicePlayer != null) {
                voicePlayer.stop();
            }
        }
    }

    public void loadComments() {
        // offset is the number of comments already held and limit is 20. For example, after two
        // full pages, offset is 40.
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(comments.size()));
        params.put("limit", String.valueOf(20));

        PelvaraRestClient.getWithResultCallback(
                activity,
                String.format("crm/comment/feed/customer/%s", customerId),
                params,
                new PelvaraRestClient.JsonResultCallback() {
                    @Override
                    public void onResult(String errMessage, JSONObject object, JSONArray array, String msg) {
                        // On an error response the list is left as it is; only the refresh spinner
                        // and the loading flag are reset at the end.
                        if (errMessage != null) {
                            AppHelper.showToast(errMessage);
                        } else {

                            List<CrmCommentModel> instances = new ArrayList<>();
                            List<String> opers = new ArrayList<>();

                            try {
                                // Missing fields fall back to the opt* defaults (0 or an empty
                                // string), so a partial item still produces a model.
                                JSONArray items = object.optJSONArray("items");
                                if (items != null) {
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject model = items.getJSONObject(i);
                                        CrmCommentModel newModel = new CrmCommentModel();

                                        newModel.setId(model.optLong("id"));
                                        newModel.setCustomerId(model.optLong("customerId"));
                                        newModel.setCreatedById(model.optLong("createdById"));
                                        newModel.setContent(model.optString("content"));
                                        newModel.setCreatedAt(model.optLong("createdAt"));
                                        newModel.setSubType(model.optInt("subType"));
                                        newModel.setOwnerId(model.optLong("ownerId"));
                                        newModel.setSenderName(model.optString("senderName"));
                                        newModel.setAvatarUrl(model.optString("avatarUrl"));
                                        newModel.setAttachment(model.optString("attachment"));
                                        newModel.setSubId(model.optLong("subId"));
                                        newModel.setAssociateId(model.optString("associateId"));
                                        newModel.setReplyCount(model.optInt("replyCount"));
                                        newModel.setLikeCount(model.optInt("likeCount"));
                                        newModel.setIsLike(model.optInt("isLike"));
                                        newModel.setStatus(model.optInt("status"));

                                        JSONObject createdByInfo = model.optJSONObject("createdByIdInfo");
                                        if (createdByInfo != null) {
                                            newModel.setCreatedByIdInfo(JsonUtils.fromJson(createdByInfo.toString(), UserMeta.class));
                                        }

                                        JSONArray newAttachments = model.optJSONArray("newAttachments");
                                        if (newAttachments != null) {
                                            // newAttachments is converted with a Gson TypeToken
                                            // because a generic List<CommonFileModel> cannot be
                                            // built from a raw class.
                                            newModel.setNewAttachments((List<CommonFileModel>) JsonUtils.fromJson(newAttachments.toString(), new TypeToken<List<CommonFileModel>>() {
                                            }.getType()));
                                        }
                                        instances.add(newModel);
                                    }
                                }

                                // Operations are read only after all items; a JSONException in the
                                // items loop leaves them unread, which clears operations below.
                                JSONArray operationsArr = object.optJSONArray("operations");
                                if (operationsArr != null) {
                                    for (int i = 0; i < operationsArr.length(); i++) {
                                        opers.add(operationsArr.optString(i));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The stored operations are replaced on every successful response, so
                            // permissions track the latest page.
                            operations.clear();
                            operations.addAll(opers);

                            // With access, a non-empty page is appended and the footer returns to
                            // Normal. An empty page after earlier items marks the end. An empty
                            // first page leaves the footer as set by refreshComments.
                            if (operations.contains("COMMENT_ACCESS")) {
                                if (!instances.isEmpty()) {
                                    comments.addAll(instances);
                                    mRefreshView.setState(LoadingFooter.State.Normal);
                                } else if (comments.size() > 0 && instances.isEmpty()) {
                                    mRefreshView.setState(LoadingFooter.State.TheEnd);
                                }
                            } else {
                                // Without access, any held comments are dropped so nothing stays
                                // visible that the user may no longer read.
                                comments.clear();
                                mRefreshView.setState(LoadingFooter.State.Normal);
                            }
                            updateEmptyView();
                            commentsLoaded = true;
                        }
                        // Always runs, on success or error, so the spinner stops and
                        // refreshComments can run again.
                        mRefreshView.setRefreshing(false);
                        loadingComments = false;
                    }
                });
    }

    /**
     * Shows the host's loading indicator when the host is a RootActivity and sends the acquire
     * request with the customer's open-sea id from the loaded detail.
     */
    private void acquireCustomer() {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        OpenSeaApi.acquireCustomer(activity, customerId, customer.getOpenseaId(), new ResultCallback() {
            @Override
            public void onSuccess(Object... obj) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                if (customer != null) {
                    Toast.makeText(activity, "你已成为[" + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_SHORT).show();
                }
                // In the list pager, the event is posted with false and the pager moves to the
                // next page; otherwise, the event is posted with true and the host finishes. Both
                // steps run after a short UI-thread delay, so the toast is shown first.
                if (activity instanceof CustomerDetailListActivity) {
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(false));
                            ((CustomerDetailListActivity) activity).toNextPage();
                        }
                    });
                } else {
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                            activity.finish();
                        }
                    });
                }
            }

            @Override
            public void onError(String errMsg) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                AppHelper.showToast(errMsg);
            }
        });
    }

    /**
     * The local position is replaced only after the server confirms the update; on error, the old
     * value stays.
     */
    public void updatePoiData(final PoiData poiData) {
        CustomerApi.updateCustomerCoordinate(activity, customer, poiData, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... params) {
                Toast.makeText(activity, "客户位置信息更新成功", Toast.LENGTH_SHORT).show();
                if (null != customer) {
                    customer.setPoiData(poiData);
                }
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadTourcVisibility() {
        // obj[0] is an Integer. Only 1 shows the Tourc entry, the score area and the popup
        // placeholder; any other value or an error hides all three.
        TourcApi.getTourcPackage(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object... obj) {
                tourcFetched = true;
                int value = (Integer) obj[0];
                if (value == 1) {
                    detailPopup.showPlaceHolder();
                    layoutTourc.setVisibility(View.VISIBLE);
                    mLayoutDealIndex.setVisibility(View.VISIBLE);
                } else {
                    detailPopup.hidePlaceHolder();
                    layoutTourc.setVisibility(View.GONE);
                    mLayoutDealIndex.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String errMsg) {
                detailPopup.hidePlaceHolder();
                layoutTourc.setVisibility(View.GONE);
                mLayoutDealIndex.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Refreshes the reply count, like count and like flag of the last opened comment in place. If
     * it is no longer in the list, or nothing was opened, the whole list is reloaded.
     */
    public void reloadSelectedComment() {
        if (selectedComment != null) {
            CrmCommentApi.loadCommentDetail(activity, selectedComment.getId(), new ResultCallback() {
                @Override
                public void onSuccess(Object... obj) {
                    // indexOf uses CrmCommentModel equality; a refresh in between may have
                    // replaced the instance, which sends this case to refreshComments.
                    int position = comments.indexOf(selectedComment);
                    if (position >= 0) {
                        CrmCommentModel comment = (CrmCommentModel) obj[0];
                        selectedComment.setReplyCount(comment.getReplyCount());
                        selectedComment.setLikeCount(comment.getLikeCount());
                        selectedComment.setIsLike(comment.getIsLike());

                        // The remove and re-add at the same index keep the list order; the footer
                        // reset follows.
                        comments.remove(position);
                        comments.add(position, selectedComment);
                        mRefreshView.setState(LoadingFooter.State.Normal);
                    } else {
                        refreshComments();
                    }
                }

                @Override
                public void onError(String errMsg) {
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            refreshComments();
        }
    }

    /**
     * Most handlers below return unless this fragment is the visible page, so in the list pager
     * only the shown customer reloads. This one is delivered on the main thread by EventBus; plain
     * onEvent handlers run on the posting thread.
     */
    public void onEventMainThread(OnContactListChangedEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        loadCustomerDetail();
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        loadCustomerDetail();
    }

    public void onEvent(OnCrmCommentChangeEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        reloadSelectedComment();
    }

    public void onEvent(OnCreateEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        // Only comment creations of the three listed types reload the feed; other creations are
        // ignored.
        if (event.type == EventType.CUSTOMER_COMMENT
                || event.type == EventType.OPPORTUNITY_COMMENT
                || event.type == EventType.CONTRACT_COMMENT) {
            refreshComments();
        }
    }

    public void onEvent(OnDeleteEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        // Deleting an opportunity or a contract reloads both the detail and the feed.
        if (event.type == EventType.OPPORTUNITY) {
            loadCustomerDetail();
            refreshComments();
        } else if (event.type == EventType.CONTRACT) {
            loadCustomerDetail();
            refreshComments();
        }
    }

    public void onEvent(OnTaskChangedEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        refreshComments();
    }

    public void onEvent(ReferenceInfo info) {
        if (!getUserVisibleHint()) {
            return;
        }
        refreshComments();
    }

    /**
     * Runs without a visibility check, but only for this customer and only once the detail has
     * loaded. The count is the principals plus one when an owner is present; for example, 2
     * principals with an owner gives 3.
     */
    public void onEvent(OnJointFollowUpPeopleChangedEvent event) {
        CustomerPrincipal principal = event.mPrincipal;
        if (customer != null && principal.customerId == customerId && customerDetail != null) {
            int count = principal.principals == null ? 0 : principal.principals.size();
            customerDetail.jointCount = (principal.ownerInfo == null ? count : (count + 1));
        }
    }

    /**
     * A change of owner closes the screen instead of reloading it.
     */
    public void onEvent(OnOwnerChangedEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        activity.finish();
    }

    public void onEvent(AssociateCheckEvent event) {
        if (!getUserVisibleHint()) {
            return;
        }
        // Only these four event values reload the feed; other values are ignored.
        if (event.value == 103
                || event.value == 101
                || event.value == 106
                || event.value == 107) {
            refreshComments();
        }
    }

    public void onEvent(OnUpdateEvent event){
        if(!getUserVisibleHint()){
            return ;
        }
        // Only contract updates reload the basic detail; other update types are ignored.
        if(event.type == EventType.CONTRACT){
            //刷新基本信息
            loadCustomerDetail();
        }
    }

    public void onEvent(OnMyCustomerChangedEvent event){
        if(!getUserVisibleHint()){
            return ;
        }
        loadCustomerDetail();
    }

    /**
     * Renames the customer on the server when the user has CUSTOMER_EDIT. After a short delay, it
     * updates the local name and posts OnMyCustomerChangedEvent, which this fragment also receives
     * and answers by reloading the detail while visible.
     */
    public void onEvent(final ReplaceCustomerEvent event){
        if(!getUserVisibleHint()){ return; }
        if(!customerDetail.operations.contains("CUSTOMER_EDIT")){ return; }
        if(customer == null){ return; }

        CustomerApi.updateCustomerName(activity,customerId,event.model.companyName,new CustomerApi.Callback(){
            @Override
            public void onResult(Object... params) {
                Toast.makeText(activity, "客户名称更新成功", Toast.LENGTH_SHORT).show();
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        customer.setName(event.model.companyName);
                        OnMyCustomerChangedEvent event = new OnMyCustomerChangedEvent();
                        event.customerModel = customer;
                        EventBus.getDefault().post(event);
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs without a visibility check and updates the score text only when the event's id matches
     * this customer.
     */
    public void onEvent(OnCustomerScoreChanged event){
        if(customer.getId() == event.customerId){
            mTvDealIndex.setText(String.valueOf((int) event.customerScore));
        }
    }

    @Override
    public void onItemClick(View view, String position) {
        // The position arrives as a string and is parsed with StringUtils.toInt. Opening needs
        // COMMENT_ENTER, and indexes outside the list are ignored.
        if (customerDetail == null || customerDetail.operations == null || !customerDetail.operations.contains("COMMENT_ENTER")) {
            return;
        }
        int pos = StringUtils.toInt(position);
        if (pos >= 0 && pos < CollectionUtils.sizeOf(comments)) {
            selectedComment = comments.get(pos);
            // The customer id and name are stamped onto the comment before it is passed to the
            // detail screens.
            if (customer != null) {
                selectedComment.setCustomerId(customer.getId());
                selectedComment.setCustomerName(customer.getName());
            }
            final int SUBTYPE_OUTDOOR = 10;
            final int SUBTYPE_REPORT = 11;
            final int SUBTYPE_TASK = 12;
            final int SUBTYPE_SCHEDULE = 13;
            final int SUBTYPE_PROJECT = 14;
            final int SUBTYPE_APPROVAL = 15;

            int subType = selectedComment.getSubType();

            //action dispatch
            if (subType == SUBTYPE_OUTDOOR) {
                new RouterBuilder().setContext(activity).setUrl("qywzk://outdoor/detail")
                        .setId(String.valueOf(selectedComment.getSubId()))
                        .go();
            } else if (subType == SUBTYPE_REPORT) {
                ReportDetailActivity.runActivity(activity, String.valueOf(selectedComment.getSubId()));
            } else if (subType == SUBTYPE_TASK) {
                new RouterBuilder().setContext(activity).setUrl("qywzk://task/detail")
                        .setId(Long.toString(selectedComment.getSubId()))
                        .go();
            } else if (subType == SUBTYPE_SCHEDULE) {
                ScheduleDetailActivity.navScheduleDetailActivity(activity, String.valueOf(selectedComment.getSubId()));
            } else if (subType == SUBTYPE_PROJECT) {
                new RouterBuilder().setContext(activity).setUrl("qywzk://project/detail")
                        .addParam("projectId", String.valueOf(selectedComment.getSubId())).go();
            } else if (subType == SUBTYPE_APPROVAL) {
                // For approvals, the type and id come from JSON in the comment content. If parsing
                // fails, both stay empty strings and are passed on as they are.
                String approvalType = "";
                String id = "";
                try {
                    JSONObject object = new JSONObject(selectedComment.getContent());
                    approvalType = object.optString("approvalType");
                    id = object.optString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApprovalDetailActivity.navApprovalDetailActivity(activity, id, approvalType);
            } else if (subType == 0
                    || subType == 2
                    || subType == 1
                    || subType == 3) {
                StatisticFacade.trackCustomEvent("M10243");
                Intent intent = FollowRecordDetailActivity.getIntent(activity, selectedComment);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing rather than stopping lets playback resume from the same position after
        // returning.
        if (voicePlayer != null) {
            voicePlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onCreateCrmComment() {
        // Passes the id, the title text as shown (set from the loaded name) and the constant 1 to
        // the follow-record screen.
        activity.startActivity(CreateFollowRecordActivity.buildIntent(
                activity,
                customerId,
                mTitle.getText().toString(),
                1
        ));
        // The popup is closed 100 ms after starting the next screen; each creation callback below
        // does the same.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentPopup.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateReportComment() {
        List<CustomerModel> customerModels = new ArrayList<>();
        customerModels.add(customer);
        RelateModel model = new RelateModel();
        // Each creation callback below wraps this customer as associate data under the "customer"
        // key before opening its screen; this one uses the list form of convertAssociate for the
        // report template.
        model.setData("customer", CustomerModel.convertAssociate(customerModels));
        AssociateNavigator.openSelectTemplate(activity, model);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentPopup.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateTaskComment() {
        List<AssociateData> customerModels = new ArrayList<>();
        // Uses the single-customer form of convertAssociate.
        customerModels.add(CustomerModel.convertAssociate(customer));
        RelateModel relateModel = new RelateModel();
        relateModel.setData("customer", customerModels);
        StatisticFacade.trackCustomEvent("M10549");
        AssociateNavigator.openTask(activity, relateModel);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentPopup.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateInformComment() {
        List<CustomerModel> customerModels = new ArrayList<>();
        customerModels.add(customer);
        List<AssociateData> customers = CustomerModel.convertAssociate(customerModels);
        RelateModel model = new RelateModel();
        model.setData("customer", customers);
        // The schedule screen receives the current time as its start along with the customer link.
        AssociateNavigator.openSchedule(activity, System.currentTimeMillis(), model);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentPopup.dismiss();
            }
        }, 100);
    }

    @Override
    public void onCreateOutsideComment() {
        List<CustomerModel> customerModels = new ArrayList<>();
        customerModels.add(customer);

        RelateModel relateModel = new RelateModel();
        // Here the relation is assigned to the customer field directly instead of through setData.
        relateModel.customer = CustomerModel.convertAssociate(customerModels);
        OutdoorNavigator.openRelate(activity, relateModel);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                commentPopup.dismiss();
            }
        }, 100);
    }

    @Override
    public void onLoad() {
        loadComments();
    }

    @Override
    public void onRefresh() {
        refreshComments();
    }

    private void refreshComments() {
        // Skips the refresh while one is in flight. Otherwise it clears the list, resets the
        // footer and sets the flag that the feed callback clears.
        if (loadingComments) {
            return;
        }
        comments.clear();
        mRefreshView.setState(LoadingFooter.State.Normal);
        loadingComments = true;
        loadComments();
    }

    @Override
    public void onDestroyView() {
        // The popup is closed before the view goes away, so it is not left attached to a destroyed
        // window.
        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismissImmediately();
        }
        if (voicePlayer != null) {
            // The player is set to null after release so onResume knows to build a new one for the
            // next view.
            voicePlayer.release();
            voicePlayer = null;
        }
        super.onDestroyView();
    }

    /**
     * One listener for every clickable view; paired layout and icon ids share a case so both open
     * the same target.
     */
    private final SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.fab:
                    if (mode == 1) {
                        // 来自领取客户的跳转
                        acquireCustomer();
                    } else if(mode == 0){
                        // Follow-ups can be added only after the detail load has granted
                        // COMMENT_CREATE; otherwise a no-permission toast is shown.
                        if (customerDetail == null || customerDetail.operations == null || !customerDetail.operations.contains("COMMENT_CREATE")) {
                            Toast.makeText(activity, R.string.crm_no_permission_create_comment, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        commentPopup.showAtLocation(layoutCustomerDetail, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case R.id.ll_customer_contacts:
                case R.id.iv_customer_contacts:
                    StatisticFacade.trackCustomEvent("M10244");//联系人
                    Intent intentContacts = ShowSpecialContactActivity.getIntent(activity, customer);
                    activity.startActivity(intentContacts);
                    break;
                case R.id.ll_customer_joint:
                case R.id.iv_customer_joint:
                    StatisticFacade.trackCustomEvent("M10247");//联合跟进人
                    Intent intentJoint = JointPeopleActivity.getIntent(activity, customerId);
                    activity.startActivity(intentJoint);
                    break;
                case R.id.ll_contract:
                case R.id.iv_contract:
                    StatisticFacade.trackCustomEvent("M10246");//合同
                    Intent intentContract = new Intent(activity, CustomerContractsListActivity.class);
                    intentContract.putExtra("customer", customer);
                    activity.startActivity(intentContract);
                    break;
                case R.id.tv_customer_name:
                case R.id.btnDetail:
                    Intent intentDetail = CrmCustomerActivity.getIntent(activity, customerId);
                    activity.startActivity(intentDetail);
                    break;
                case R.id.ll_business:
                case R.id.iv_business:
                    StatisticFacade.trackCustomEvent("M10568");//商机
                    // The trimmed title goes to the business search along with CHANGE_NAME when
                    // CUSTOMER_EDIT is granted, or CAN_DO_NOTHING otherwise.
                    activity.startActivity(BusinessSearchActivity.buildIntent(activity, true, String.valueOf(mTitle.getText()).trim(), customerDetail != null&&customerDetail.operations != null&&customerDetail.operations.contains("CUSTOMER_EDIT") ? BusinessDetailActivity.CHANGE_NAME : BusinessDetailActivity.CAN_DO_NOTHING));
                    break;
                case R.id.rl_tourc:
                case R.id.iv_tourc:
                case R.id.layout_deal_index:
                    activity.startActivity(TourcActivity.buildIntent(activity, customer, 1));
                    break;
                case R.id.iv_record_operation:
                    // Toggles between playing and paused; in any other state, nothing changes. The
                    // adapter is notified in every case.
                    if (voicePlayer.isPlaying()) {
                        voicePlayer.pause();
                    } else if (voicePlayer.isPaused()) {
                        voicePlayer.resume();
                    }
                    commentAdapter.notifyDataSetChanged();
                    break;
                case R.id.iv_record_close:
                    voicePlayer.stop();
                    break;
                case R.id.ll_more:
                case R.id.iv_more:
                    // Toggles the popup. While it is open, the arrow points up, the label changes,
                    // the cover shows and pager swiping is turned off; onDismiss undoes all of
                    // these.
                    if (detailPopup.isShowing()) {
                        detailPopup.dismiss();
                    } else {
                        ivMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_up_selector));
                        detailPopup.showAsDropDown(layoutButtons);
                        if (activity instanceof CustomerDetailListActivity && isAdded()) {
                            CustomerDetailListActivity customerDetailListActivity = (CustomerDetailListActivity) activity;
                            customerDetailListActivity.mViewPager.setScrollble(false);
                        }
                        tvMore.setText("收起");
                        showCoverLayer();
                    }
                    break;
            }
        }
    };

}
