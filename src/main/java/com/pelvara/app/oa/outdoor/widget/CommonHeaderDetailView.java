/*
 * Fills the header of a detail screen from a BasicDetailModel: creator, report-to and copied
 * users, creation time, content, a container of address, attachments and associations, labels,
 * read receipts and likes. The constructor inflates the layout, binds the annotated views and
 * builds the helper objects. Nothing is filled until setUpData or setBasicDetailModel stores a
 * model and runs initView. mObjectType decides whether the address block is shown, and it is sent
 * with like requests. The dialogs are built on first click and reused, and onDestory unregisters
 * the association manager.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.dialog.LikersDialog;
import com.pelvara.app.oa.core.dialog.ReceiptDialog;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.TimeRangeFormatter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommonHeaderDetailView extends FrameLayout {

    // 一个主题的Header，包括标题，创建人，负责人，创建时间和协助人
    @BindView(R.id.text_view_work_title)
    TextView mTitleTV;
    /**
     * The creator, report-to and copy names are written to both the summary and the expanded
     * panels, which the more and hide buttons swap between.
     */
    @BindView(R.id.textview_create_name)
    TextView mCreateNameTV;
    @BindView(R.id.textview_accepter)
    TextView mReportNameTV;
    @BindView(R.id.textview_more_creater)
    TextView mCreateNameHideTV;
    @BindView(R.id.textview_more_accepter)
    TextView mReportNameHideTV;
    @BindView(R.id.textview_more_scoper)
    TextView mCopyNameHideTV;
    @BindView(R.id.textview_more_createtime)
    TextView mCreateTimeTV;
    @BindView(R.id.textview_more_btn)
    TextView mMoreTV;
    @BindView(R.id.textview_hide_btn)
    TextView mHideTV;

    @BindView(R.id.text_view_work_content)
    TextView mContentTV;
    @BindView(R.id.layout_hide_info)
    View mViewHideInfo;
    @BindView(R.id.layout_more_info)
    View mViewMoreInfo;
    @BindView(R.id.attachment_container)
    LinearLayout mContainerLayout;

    @BindView(R.id.layout_receipt)
    View mReceiptView;
    @BindView(R.id.text_view_receipt_content)
    TextView mReceiptTV;

    @BindView(R.id.layout_like)
    View mLikedView;
    @BindView(R.id.btn_like)
    ImageView mLikedIV;
    @BindView(R.id.textview_like_content)
    TextView mLikedContentTV;

    /**
     * Not bound from the header layout: inflated on its own in init and added to mContainerLayout
     * by initView.
     */
    View  mAddressView; //签到地址的布局
    TextView mPoiTV,mAddressTV,mAddressWarnTV;  //poi地址、详细地址和地址异常提示
    ImageView mAddressLogoIV; //地址前面的图标

    @BindView(R.id.in_out_view)
    View mOutInView;  //外勤考勤地点的布局
    @BindView(R.id.textview_more_in_out_createtime)
    TextView mCreateInOutTimeTV;  //考勤时间段
    @BindView(R.id.textview_more_createtimes)
    TextView mCreateInOutTimesTV;  //考勤时间段外勤时间

    @BindView(R.id.label_view)
    LabelView mLabelView;

    /**
     * Defaults to 106, the value the address branch in initView and the like callback test for.
     * setUpData, setBasicDetailModel and setObjectType overwrite it.
     */
    private int mObjectType = 106;
    private OnHeaderDetailCallback mHeaderDetailCallback;
    /**
     * Both dialogs stay null until their first click, then are kept and reused for later clicks.
     */
    private LikersDialog mLikesDialog;
    private ReceiptDialog mReceiptDialog;
    private AttachmentContainer mAttachmentContainer;
    /**
     * Cast to Activity in init and when the dialogs are built, so this view has to be created with
     * an Activity context.
     */
    private Context mContext;

    private BasicDetailModel mBasicDetailModel;
    private AssociateManager mAssociateProcessor;

    public CommonHeaderDetailView(Context context) {
        this(context, null);
    }

    public CommonHeaderDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonHeaderDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // init must run before any model is set, because initView relies on the bound views and on
        // the helpers it creates.
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Attached to this FrameLayout, so the binding below searches the inflated tree for every
        // @BindView id.
        View root = inflater.inflate(R.layout.outdoor_header, this, true);

        ButterKnife.bind(this, root);

        mAttachmentContainer = new AttachmentContainer((Activity) mContext, false);
        mAssociateProcessor = new AssociateManager.Builder(mContext).setEnabled(false).build();

        // Inflated without a parent so that initView can add it to mContainerLayout itself.
        mAddressView = inflater.inflate(R.layout.outdoor_detail_map,null);
        mAddressLogoIV = (ImageView)mAddressView.findViewById(R.id.pic_default);
        mPoiTV = (TextView)mAddressView.findViewById(R.id.poi);
        mAddressWarnTV = (TextView) mAddressView.findViewById(R.id.address_warn);
        mAddressTV = (TextView)mAddressView.findViewById(R.id.address);
    }

    /**
     * Does nothing without a model. A field that is empty skips its setter, so the view keeps the
     * layout default or the value an earlier call left.
     */
    private void initView() {
        if(mBasicDetailModel == null)
            return ;
        if(!TextUtils.isEmpty(mBasicDetailModel.title)){
            mTitleTV.setVisibility(VISIBLE);
            mTitleTV.setText(mBasicDetailModel.title);
        }
        mCreateNameTV.setText(mBasicDetailModel.getCreatedByName());
        mCreateNameHideTV.setText(mBasicDetailModel.getCreatedByName());
        // Report-to users are joined into one name string. When the result is empty, both
        // report-name views keep their previous text.
        String reportTo = UserMetaUtils.joinFullNames(mBasicDetailModel.reportToIdsInfo);
        if(!TextUtils.isEmpty(reportTo)) {
            mReportNameTV.setText(reportTo);
            mReportNameHideTV.setText(reportTo);
        }
        // Copied users and users in the at-scope are merged without duplicates before joining, so
        // a user listed in both appears once.
        String scope = UserMetaUtils.joinFullNames(mergeUserMeta(mBasicDetailModel.scopeInfo, mBasicDetailModel.atScopeInfo));
        if(!TextUtils.isEmpty(scope)) {
            mCopyNameHideTV.setText(scope);
        }
        mCreateTimeTV.setText(DateUtils.formatSmartDate(mBasicDetailModel.createdAt));
        if(!TextUtils.isEmpty(mBasicDetailModel.content)) {
            mContentTV.setVisibility(View.VISIBLE);
            // Mentioned users and groups inside the content are highlighted in the reply colour.
            ContactSpanHelper.setHighlightedText(mContext, mContentTV, getResources().getColor(R.color.replay_to_color),
                    mBasicDetailModel.content, mBasicDetailModel.atUserInfo, mBasicDetailModel.atGroupInfo);
        }
        // Cleared first so that a repeated initView does not stack duplicate children. The order
        // is address, then attachments, then associations.
        mContainerLayout.removeAllViews();
        mContainerLayout.addView(mAddressView);
        mContainerLayout.addView(mAttachmentContainer.getLayout());
        if(mBasicDetailModel.attachments != null){
            mAttachmentContainer.setImagePaths(Arrays.asList(mBasicDetailModel.attachments));
        }
        if(mBasicDetailModel.newAttachments != null){
            mAttachmentContainer.setPendingFiles(mBasicDetailModel.newAttachments);
        }
        if(mBasicDetailModel.relate != null) {
            mAssociateProcessor.loadModel(mBasicDetailModel.relate);
        }
        // The association view is added even when relate is null, in which case the manager keeps
        // whatever model it had.
        View associateView = mAssociateProcessor.getDetailView().getView();
        associateView.setPadding(0, AndroidUtils.dipToPx(10.0f), 0, 0);
        mContainerLayout.addView(associateView);
        if(mContainerLayout.getChildCount() == 0){
            mContainerLayout.setVisibility(View.GONE);
        }

        // The address block is only filled for type 106 with an OutdoorDetail model. Type 106 with
        // any other model leaves it as it was.
        if( mObjectType == 106){   //外勤
            if (mBasicDetailModel instanceof OutdoorDetail) {
                final OutdoorDetail outdoorDetail = (OutdoorDetail)mBasicDetailModel;
                //外勤的rootStatus为3时说明此人是root，需要屏蔽他的位置信息和地址信息
                mAddressView.setVisibility(View.VISIBLE);
                mAddressLogoIV.setVisibility(VISIBLE);
                if(outdoorDetail.rootStatus != 3){  //非root状态的头部
                    // The POI name is preferred. When it is empty the place text is used in its
                    // line instead, and the place also fills the detail line below.
                    if(!TextUtils.isEmpty(outdoorDetail.poi)) {   //poi不为空
                        mPoiTV.setText(outdoorDetail.poi);
                    } else if (!TextUtils.isEmpty(outdoorDetail.place)){
                        mPoiTV.setText(outdoorDetail.place);
                    }
                    mAddressTV.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(outdoorDetail.place)){
                        mAddressTV.setText(outdoorDetail.place);
                    }
                    // When a start-to-end value exists, the creation time is hidden and the
                    // attendance range view is shown in its place.
                    if(!TextUtils.isEmpty(outdoorDetail.startToEnd)){
                        mCreateTimeTV.setVisibility(GONE);
                        mOutInView.setVisibility(View.VISIBLE);
                        // The range string is only applied when the formatter returns text, so an
                        // empty result keeps the previous text.
                        String timeRangeStr = TimeRangeFormatter.formatTimeRange(outdoorDetail.startAt, outdoorDetail.endAt);
                        if(!TextUtils.isEmpty(timeRangeStr)) {
                            mCreateInOutTimeTV.setText(timeRangeStr);
                        }
                        mCreateInOutTimesTV.setText(outdoorDetail.startToEnd);
                        // Exception 11 and 12 choose between two warning texts. Any other value
                        // hides the warning view.
                        if(outdoorDetail.leaveException == 11){
                            mAddressWarnTV.setVisibility(View.VISIBLE);
                            mAddressWarnTV.setText(mContext.getString(R.string.od_detail_location_address_error));
                        }else if(outdoorDetail.leaveException == 12){
                            mAddressWarnTV.setVisibility(View.VISIBLE);
                            mAddressWarnTV.setText(mContext.getString(R.string.od_detail_no_location_address_error));
                        }else{
                            mAddressWarnTV.setVisibility(GONE);
                        }
                    } else {
                        mAddressWarnTV.setVisibility(GONE);
                    }
                    // Tapping the address opens the map screen, passing the whole detail under
                    // "outdoorDetail" and 100 under "locationType".
                    mAddressView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("outdoorDetail", outdoorDetail);
                            bundle.putSerializable("locationType", 100);
                            MapActivity.runOutdoorLocationActivity(mContext, bundle);
                        }
                    });
                }else{
                    // For rootStatus 3, a fixed notice replaces the POI, the detail address is
                    // hidden and the block is made non-clickable.
                    mPoiTV.setText(mContext.getString(R.string.outside_root_forbid_text));
                    mAddressTV.setVisibility(View.GONE);
                    mAddressView.setClickable(false);
                    mAddressView.setVisibility(VISIBLE);
                }
            }
        } else {
            mAddressView.setVisibility(GONE);
        }

        //仅作者对标签有权操作
        if (Account.getInstance().isCurrentUserId(mBasicDetailModel.createdById)) {
            //作者自己
            mLabelView.setVisibility(View.VISIBLE);
            findViewById(R.id.label_view_divider).setVisibility(VISIBLE);
            mLabelView.setEditable(true);
            String path = "outdoor/" + mBasicDetailModel.id;
            mLabelView.setUpdatePath(path);
            mLabelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                @Override
                public void onDataChanged(List<LabelModel> list) {
                    // The label title switches between the add prompt for an empty list and the
                    // plain title otherwise. Every change also posts a string event on the default
                    // EventBus to refresh the list.
                    if(list == null || list.isEmpty()){
                        mLabelView.setTitle(R.string.label_add);
                    }else{
                        mLabelView.setTitle(R.string.label);
                    }
                    EventBus.getDefault().post("refresh_outdoor_list");
                }
            });
            mLabelView.setDataList(mBasicDetailModel.tagList);

        } else {
            //非作者,标签不为空显示标签，为空则不显示标签
            if (mBasicDetailModel.tagList != null && !mBasicDetailModel.tagList.isEmpty()) {
                mLabelView.setEditable(false);
                mLabelView.setVisibility(View.VISIBLE);
                findViewById(R.id.label_view_divider).setVisibility(VISIBLE);
                mLabelView.setDataList(mBasicDetailModel.tagList);
            }
        }

        // 已读未读回执
        final ArrayList readReceipts = mBasicDetailModel.readReceiptInfo;
        final ArrayList unreadReceipts = mBasicDetailModel.unreadReceiptInfo;
        // The receipt line needs both lists. If either is null the whole receipt row is hidden.
        if (readReceipts != null && unreadReceipts != null) {
            String ack;
            // True only when the unread list is empty. For example, 3 read and 0 unread gives the
            // all-read text with "3". 2 read and 1 unread gives the status text with "1" and "3".
            if (readReceipts.size() == (readReceipts.size() + unreadReceipts.size())) {
                ack = String.format(mContext.getString(R.string.all_readed),
                        String.valueOf(readReceipts.size() + unreadReceipts.size()));
            } else {
                ack = String.format(mContext.getString(R.string.receiptstatus),
                        String.valueOf(unreadReceipts.size()), String.valueOf(readReceipts.size() + unreadReceipts.size()));
            }
            mReceiptView.setVisibility(View.VISIBLE);
            mReceiptTV.setText(ack);
            // The listener keeps the lists from this initView call, so the dialog shows the
            // receipts of the model that was current when it was rendered.
            mReceiptView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == mReceiptDialog) {
                        mReceiptDialog = new ReceiptDialog((Activity) mContext);
                        mReceiptDialog.setData(readReceipts, unreadReceipts);
                        mReceiptDialog.show();
                    } else {
                        // An already showing dialog is left alone, so repeated taps do not reload
                        // it.
                        if (!mReceiptDialog.isShowing()) {
                            mReceiptDialog.setData(readReceipts, unreadReceipts);
                            mReceiptDialog.show();
                        }
                    }
                }
            });
        } else {
            mReceiptView.setVisibility(View.GONE);
        }

        // 赞
        if (!TextUtils.isEmpty(mBasicDetailModel.likeCount)) {
            mLikedView.setVisibility(View.VISIBLE);
            mLikedContentTV.setText(String.format(mContext.getResources()
                    .getString(R.string.text_like_count), mBasicDetailModel.likeCount));
            final List<BasicDetailModel.Liker> likers = mBasicDetailModel.likeList;
            mLikedContentTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when the likers list is null or empty, even though the count
                    // is shown.
                    if (likers == null || likers.isEmpty()) {
                        return;
                    }
                    if (null == mLikesDialog) {
                        // The first tap fills a new dialog with setLikers. Later taps refresh the
                        // kept dialog with updateLikers.
                        mLikesDialog = new LikersDialog((Activity) mContext);
                        mLikesDialog.setLikers(likers);
                        mLikesDialog.show();
                    } else {
                        if (!mLikesDialog.isShowing()) {
                            mLikesDialog.updateLikers(likers);
                            mLikesDialog.show();
                        }
                    }
                }
            });
        } else {
            mLikedView.setVisibility(View.GONE);
        }

        // The like icon reflects whether the current user appears in the model's likeList.
        if (isLiked()) {
            mLikedIV.setImageResource(R.drawable.work_liked_bg);
        } else {
            mLikedIV.setImageResource(R.drawable.work_unlike_bg);
        }
    }

    /**
     * Records a statistics event, then swaps the summary panel for the expanded one. clickHideTV
     * reverses the swap.
     */
    @OnClick(R.id.textview_more_btn)
    void clickMoreTV(){
        StatisticFacade.trackCustomEvent("M10123");
        mViewHideInfo.setVisibility(View.GONE);
        mViewMoreInfo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.textview_hide_btn)
    void clickHideTV(){
        mViewHideInfo.setVisibility(View.VISIBLE);
        mViewMoreInfo.setVisibility(View.GONE);
    }

    /**
     * Sends the opposite of the current state through LikeUtils, with the model id and the object
     * type as a string. The callback updates the icon and shows a toast. The host callback is only
     * notified for type 106.
     */
    @OnClick(R.id.btn_like)
    void clickLikedIV() {
        if(mBasicDetailModel == null)
            return ;

        LikeUtils.setLiked(mContext, isLiked(), mBasicDetailModel.id, String.valueOf(mObjectType), new LikeUtils.LikeListener() {
            @Override
            public void onLikeChanged(String did, boolean liked) {
                if (liked) {
                    mLikedIV.setImageResource(R.drawable.work_liked_bg);
                    Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                } else {
                    mLikedIV.setImageResource(R.drawable.work_unlike_bg);
                    Toast.makeText(mContext, R.string.unliked, Toast.LENGTH_SHORT).show();
                }
                if(mObjectType == 106 && mHeaderDetailCallback != null){
                    mHeaderDetailCallback.onUpdated();
                }

            }
        });
    }

    /**
     * Returns true when any liker in the model's list was created by the signed-in user. A missing
     * model or list counts as not liked.
     */
    private boolean isLiked() {
        if (mBasicDetailModel == null || mBasicDetailModel.likeList == null) {
            return false;
        }
        for (BasicDetailModel.Liker liker : mBasicDetailModel.likeList) {
            if (Account.getInstance().isCurrentUserId(liker.createdById)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 展示详情数据
     * @param detail
     * @param objectType
     */
    public void setUpData(BasicDetailModel detail,int objectType){
        mBasicDetailModel = detail;
        mObjectType = objectType;
        initView();
    }

    /**
     * 直接设置model就展现，object类型使用默认实现
     * @param basicDetailModel basicDetailModel
     */
    public void setBasicDetailModel(BasicDetailModel basicDetailModel) {
        mBasicDetailModel = basicDetailModel;
        if(mBasicDetailModel != null){
            if(mBasicDetailModel instanceof OutdoorDetail){
                mObjectType = 106;
                initView();
            }
        }
    }

    /**
     * 设置具体的类型
     * @param objectType
     */
    public void setObjectType(int objectType){
        mObjectType = objectType;
    }

    /**
     * Merges two user lists in order, dropping later duplicates by equals. If one list is null the
     * other is returned as is, without removing duplicates. Two nulls give an empty list.
     */
    protected List<UserMeta> mergeUserMeta(List<UserMeta> list1, List<UserMeta> list2) {
        if (list1 == null || list2 == null) {
            if (list1 == null) {
                if (list2 == null) {
                    return Collections.emptyList();
                } else {
                    return list2;
                }
            } else {
                return list1;
            }
        }
        // For example, [A, B] and [B, C] are concatenated to [A, B, B, C] and filtered to [A, B,
        // C]. Each contains check scans the result so far.
        List<UserMeta> l = new ArrayList<>();
        List<UserMeta> ml = new ArrayList<>(list1.size() + list2.size());
        ml.addAll(list1);
        ml.addAll(list2);
        for (UserMeta m : ml) {
            if (!l.contains(m)) {
                l.add(m);
            }
        }

        return l;
    }

    /**
     * The callback is only used after a successful like toggle on type 106.
     */
    public void setHeaderDetailCallback(OnHeaderDetailCallback headerDetailCallback) {
        mHeaderDetailCallback = headerDetailCallback;
    }

    public interface OnHeaderDetailCallback{
        void onUpdated();
    }

    /**
     * Unregisters the association manager built in init. The host should call this when the screen
     * is destroyed.
     */
    public void onDestory() {
        mAssociateProcessor.unregister();
    }
}
