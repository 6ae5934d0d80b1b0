/*
 * Runs the field attendance form, where a user checks in, signs in, signs out or sends an outdoor
 * record, from a launch helper or a deep link. onCreate chooses a sign mode and builds an
 * AttendanceControl, which owns the state (isCheckIn, isCheckInRequired, isSignInTag,
 * isSignOutTag), the report and copy recipients, drafts and the sign calls; setUpByMode then
 * arranges the views for whichever state is true. The controller reports back through
 * attendanceListener, and location fixes flow through updatePoi into poiData and a nearby customer
 * lookup. A send goes through the options menu or the big button, then the inherited request hook
 * getApi, then handleSignResult. recordHandler turns press-and-hold touches into voice input.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.event.AssociateCheckEvent;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.attendance.api.AttendanceApi;
import com.pelvara.app.oa.core.MapActivity;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.model.DefaultSettingModel;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.IntelligentAssistantHelper;
import com.pelvara.app.oa.file.model.QiniuFileToken;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.app.oa.outdoor.db.CreateOutdoorDao;
import com.pelvara.app.oa.outdoor.location.CoordinateUtils;
import com.pelvara.app.oa.outdoor.location.OutdoorPhotoWatermark;
import com.pelvara.app.oa.outdoor.location.OutdoorSettings;
import com.pelvara.app.oa.outdoor.model.CreateOutdoorModel;
import com.pelvara.app.oa.outdoor.model.ODOffsetInfo;
import com.pelvara.app.oa.outdoor.model.ODOffsetModel;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.model.OutdoorConfig;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.app.oa.outdoor.moudle.attendance.controller.AttendanceServiceController;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.LocationPermissionHelper;
import com.pelvara.app.oa.outdoor.moudle.plan.select.SelectParams;
import com.pelvara.app.oa.outdoor.widget.LocationTextView;
import com.pelvara.app.oa.outdoor.widget.ODOffsetDialog;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.CheckBox;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.ApiRequest;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.contact.Contact;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Two deep link URIs open this screen; onCreate maps the signIn URI to sign mode 0 and the
 * signInOut URI to mode 1, overriding any mode passed as an intent extra.
 */
@DeepLink({"qywzk://outdoor/signIn", "qywzk://outdoor/signInOut"})
public class ODAttendanceActivity extends BaseCreateActivity {

    public static final int OUTDOOR_SUCCESS_RESULT = 1001;
    // Intent extra key for the int sign mode (0 or 1) that the launch helpers set and onCreate
    // reads back.
    private static String typeExtraKey = "od_type";
    // Intent extra key for the serializable RelateModel whose plans and customers applyRelate
    // merges into the associate list once, at first setup.
    private static String relateExtraKey = "od_relate";
    // Static, so every instance of this activity shares it; it is reset in onCreate and whenever a
    // location result arrives, and isLocationExpired compares against it with a 15 minute limit.
    private static long lastLocateTime; //上次定位时间
    private LinearLayout associateLinear;
    private LinearLayout associateChildView;

    private ImageView voiceImage;
    private ViewGroup attachmentLinear;
    private LinearLayout attachmentDivideLine;

    private ImageView volumeImage;
    private LinearLayout volumeLinear;
    private LabelView labelView;
    private LinearLayout titleLayout;
    private EditText titleEdit;
    private CheckBox titleDefaultCB;
    private RelativeLayout outDoorInView;
    private LinearLayout reportToView;
    private LinearLayout copyToView;

    private CheckBox reportDefaultCB;
    private CheckBox copyDefaultCB;
    private CheckBox contentDefaultCB;

    private TextView reportToText;
    private TextView copyToText;
    private TextView offsetText;
    private TextView hasCustomText;
    private TextView outDoorText;
    private LocationTextView locationView;
    private LinearLayout offsetView;
    private EditText contentEdit;
    private ImageButton outDoorImage;
    // Starts as an empty PoiData rather than null, so send paths can read its fields before the
    // first fix; updatePoi and setUpOutDoorOutView replace it.
    private PoiData poiData = new PoiData();
    // Coordinate-converted copy of poiData that is handed to customerAssociateType and to the
    // nearby customer search, kept apart so poiData itself is never converted.
    private PoiData customerPoi;
    // Collects province, city and district just before a send and is passed to the watermark
    // resolver for every uploaded picture; keys are only overwritten, never removed, and an empty
    // value leaves the earlier one in place.
    private Map<String, Object> extraParams = new HashMap<>();
    private ODOffsetDialog offsetDialog;
    // True until the first applyRelate call, so the launch relateModel is merged into the
    // associate list exactly once, even though applyRelate runs again on later state changes.
    private boolean initialRelate = true;
    // Intervals offered by the server, refilled by loadOffsetIntervals; cleared before each
    // request so a failed load shows an empty dialog rather than stale choices.
    private List<ODOffsetInfo> offsetIntervals = new ArrayList<>();
    // User-chosen offsets; the same list instance is passed to every controller sign call and read
    // in handleSignResult, so it is cleared and refilled in place, never reassigned.
    private List<ODOffsetInfo> selectedOffsets = new ArrayList<>();
    // Set once a title has been taken from an outdoor plan or customer, after which
    // fillTitleFromAssociate never touches the title again.
    private boolean titleFilled = false;

    private AttendanceControl attendanceController;
    // 0 or 1, taken from the intent extra or the deep link URI, and handed to AttendanceControl;
    // onStart also checks for 1.
    private int signMode;
    private RelateModel relateModel;
    private String fromSource;
    // Customer associate type whose POI is kept in step with customerPoi, so customer selection
    // can work from the current location.
    private CustomerAssociateType customerAssociateType;

    // Dispatches clicks on the form rows and the big sign button by view id; the form rows are
    // wired to it in initViews.
    SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.mLocationTextView:
                    Bundle cloud = new Bundle();
                    // The map screen is opened for request code 21001, and onActivityResult reads
                    // the chosen location back from it.
                    cloud.putInt("location_from", 100);
                    MapActivity.runSelectLocationActivityForResult(ODAttendanceActivity.this, cloud, 21001);
                    overridePendingTransition(AnimUtils.getAnimId("push_up_in"), AnimUtils.getAnimId("no_anim"));
                    break;
                case R.id.mReportToView://汇报对象选择
                    attendanceController.selectReportTo(false);
                    break;
                case R.id.mCopyToView://抄送对象选择
                    attendanceController.selectCopyTo(false);
                    break;
                case R.id.mAssociateChildView:
                    relevanceHandler.refresh();
                    break;
                case R.id.mOffsetView://上下班时间间隔
                    loadOffsetIntervals();
                    break;

                case R.id.mOutDoorImage:
                    // The big button has two roles: in the check-in-required state it signs in
                    // directly, after the location age check; in the signed-in state it only asks
                    // the controller to check the sign-out location. signOut and confirmSignOut
                    // themselves are called only from the listener's onLocated.
                    if (attendanceController.isCheckInRequired()) {
                        // Refuses to sign in with a fix older than 15 minutes; isLocationExpired
                        // has already shown the timeout dialog.
                        if (isLocationExpired()) {
                            return;
                        }
                        attendanceController.signIn(poiData, contentEdit.getText().toString(), titleEdit.getText().toString(), selectedContactIds,
                                labelView.getDataList(), receiptChecked, attachmentContainer, relevanceHandler, selectedOffsets);
                    } else if (attendanceController.isSignInTag()) {
                        CreateOutdoorModel model = attendanceController.getCurrentModel();
                        attendanceController.checkSignOutLocation(model);
                    }


                    break;
            }
        }
    };

    // Opens the screen in mode 0 with a relate model. The forward-result flag passes the calling
    // activity's result target on to this screen, so setResultData's result reaches whoever
    // started the caller for a result. A null context is ignored.
    public static void runOutDoorActivity(Context context, RelateModel relateModel) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.putExtra(typeExtraKey, 0);
        intent.putExtra(relateExtraKey, relateModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    // Opens mode 1 with NEW_TASK, so it can be started from a non-activity context; no relate
    // model is attached, so applyRelate merges nothing from launch.
    public static void runNewTaskOutDoorInActivity(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(typeExtraKey, 1);
        context.startActivity(intent);
    }

    // Mode 1 counterpart of runOutDoorActivity, carrying a relate model to merge at first setup.
    public static void runOutInActivity(Context context, RelateModel relateModel) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ODAttendanceActivity.class);
        intent.putExtra(typeExtraKey, 1);
        intent.putExtra(relateExtraKey, relateModel);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the white theme to
        // apply to the inflated layout.
        setTheme(R.style.AppTheme_White);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_out_in_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Starts the 15 minute location window when the screen opens, before any fix has arrived.
        lastLocateTime = System.currentTimeMillis();
        signMode = getIntent().getIntExtra(typeExtraKey, 0);
        relateModel = (RelateModel) getIntent().getSerializableExtra(relateExtraKey);
        // Deep link launches carry the flag and the URI; a URI matching neither annotation value
        // leaves the mode from the extra, which defaults to 0.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            String uri = getIntent().getStringExtra("deep_link_uri");
            if ("qywzk://outdoor/signIn".equals(uri)) {
                signMode = 0;
            } else if ("qywzk://outdoor/signInOut".equals(uri)) {
                signMode = 1;
            }
        }

        // The controller must exist before initViews, setUpByMode and the deep link prefill, all
        // of which call into it; it gets the mode and the listener that drives the view updates.
        attendanceController = new AttendanceControl(this, signMode, attendanceListener);

        outdoorConfig = OutdoorSettings.loadConfig();
        enableTouchHideKeyboard();

        customerAssociateType = new CustomerAssociateType();
        // Built before initViews because initViews adds the manager's detail view to the
        // layout; registers the customer and outdoorPlan types plus the customerAssociateType
        // instance that later receives POI data.
        relevanceHandler = new AssociateManager.Builder(this)
                .addTypes("customer", "outdoorPlan")
                .addType(customerAssociateType)
                .build();
        // Performs no network call: it sets up the toolbar, finds every view and attaches
        // listeners, so it must run before anything that touches those fields.
        initViews();
        setupAttachmentButtons(findViewById(R.id.bottom_bar), 36);
        bindInput(contentEdit);
        addBottomView(attachmentLinear);
        // Runs after the views exist; it starts location or restores the stored record, depending
        // on the controller state.
        setUpByMode();


        // Deep link prefill runs after setUpByMode, so title, content, report-to and copy-to from
        // the link replace anything the state setup filled in.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            fromSource = getIntent().getStringExtra("from");
            String title = getIntent().getStringExtra("title");
            titleEdit.setText(title);
            contentEdit.setText(getIntent().getStringExtra("content"));

            // The toids and copyids strings are turned into id lists by Contact.toIds; the labels
            // are rebuilt from the controller's stored lists, not from the raw strings.
            attendanceController.setReportToIds(com.lanritor.contact.Contact.toIds(getIntent().getStringExtra("toids")));
            reportToText.setText(com.lanritor.contact.Contact.buildIdsString(attendanceController.getReportToIds()));

            attendanceController.setCopyToIds(com.lanritor.contact.Contact.toIds(getIntent().getStringExtra("copyids")));
            copyToText.setText(com.lanritor.contact.Contact.buildIdsString(attendanceController.getCopyToIds()));
        }

        // Created last, but the permission callback and the voice recording helpers dereference
        // it, so it must be set before either can run.
        fieldLocationHelper = new LocationPermissionHelper(this);
        fieldLocationHelper.checkLocationEnabled();
    }

    @Override
    public void afterFilesChange() {
        super.afterFilesChange();

        // Both attachment hooks end here; this only updates the divider.
        updateAttachmentDivider();
    }

    @Override
    public void afterImagesChange() {
        super.afterImagesChange();

        updateAttachmentDivider();
    }

    // Shows the attachment divider only while the container holds at least one file or picture,
    // and hides it otherwise.
    private void updateAttachmentDivider() {
        if (attachmentContainer.isEmpty()) {
            attachmentDivideLine.setVisibility(View.GONE);
        } else {
            attachmentDivideLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In mode 1, every time the screen becomes visible it calls postDisabled on the shared
        // AttendanceServiceController instance.
        if (signMode == 1) {
            AttendanceServiceController.getInstance().postDisabled();
        }
    }

    // View setup only: it sets the title for the mode, looks up every view once, and wires the
    // click, check and touch listeners.
    private void initViews() {
        initToolbar2();
        // Init view.
        if (signMode == 1) {
            setTitle(getString(R.string.od_out_in_name));
        } else {
            setTitle(getString(R.string.od_out_door_name));
        }
        attachmentLinear = (ViewGroup) findViewById(R.id.mAttachmentLinear);
        locationView = (LocationTextView) findViewById(R.id.mLocationTextView);
        reportToView = (LinearLayout) findViewById(R.id.mReportToView);
        copyToView = (LinearLayout) findViewById(R.id.mCopyToView);
        reportDefaultCB = (CheckBox) findViewById(R.id.mDefaultReportCB);
        copyDefaultCB = (CheckBox) findViewById(R.id.mDefaultCopyCB);
        contentDefaultCB = (CheckBox) findViewById(R.id.mDefaultContentCB);
        reportToText = (TextView) findViewById(R.id.mReportToText);
        copyToText = (TextView) findViewById(R.id.mCopyToText);
        offsetText = (TextView) findViewById(R.id.mOffsetText);
        offsetView = (LinearLayout) findViewById(R.id.mOffsetView);
        associateLinear = (LinearLayout) findViewById(R.id.mAssociateLinear);
        associateChildView = (LinearLayout) findViewById(R.id.mAssociateChildView);
        titleDefaultCB = (CheckBox) findViewById(R.id.mDefaultTitleCB);
        titleEdit = (EditText) findViewById(R.id.mTitleEdit);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        contentEdit = (EditText) findViewById(R.id.mReportContentEdit);
        hasCustomText = (TextView) findViewById(R.id.mHasCustomText);
        // The nearby customer hint stays hidden until refreshCustomerState finds at least one
        // nearby customer.
        hasCustomText.setVisibility(View.GONE);
        com.pelvara.lib.statistic.StatisticFacade.trackTextChange(contentEdit, "");
        outDoorText = (TextView) findViewById(R.id.mOutDoorText);
        outDoorImage = (ImageButton) findViewById(R.id.mOutDoorImage);
        outDoorInView = (RelativeLayout) findViewById(R.id.mOutDoorInView);
        voiceImage = (ImageView) findViewById(R.id.mVoiceImage);
        voiceImage.setVisibility(View.VISIBLE);
        volumeLinear = (LinearLayout) findViewById(R.id.mVolumnLinear);
        volumeImage = (ImageView) findViewById(R.id.mVolumeImage);
        labelView = (LabelView) findViewById(R.id.mLabelView);
        attachmentDivideLine = (LinearLayout) findViewById(R.id.mAttachmentDivideLine);


        labelView.setEditable(true);
        // Inserts the associate manager's detail view, which is why the manager is built before
        // this method runs.
        associateLinear.addView(relevanceHandler.getDetailView().getView());

        reportToView.setOnClickListener(clickListener);
        copyToView.setOnClickListener(clickListener);
        associateChildView.setOnClickListener(clickListener);
        offsetView.setOnClickListener(clickListener);
        outDoorImage.setOnClickListener(clickListener);
        locationView.setOnClickListener(clickListener);
        reportDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        titleDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        copyDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        contentDefaultCB.setOnCheckedChangeListener(checkChangeListener);
        // Press and hold for voice input: down sends message 0 (start), while up, cancel or a
        // vertical drag beyond 150dp sends message 1 (stop). getY is relative to the view, so
        // dragging 200dp above it gives an absolute value past the limit. Returning true consumes
        // the stream so the move and up events keep arriving.
        voiceImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordHandler.sendEmptyMessage(0);
                        break;
                    case MotionEvent.ACTION_UP:
                        recordHandler.sendEmptyMessage(1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // During a long drag this can post message 1 many times; the handler
                        // treats stops while not recording as a cancel.
                        if (Math.abs(event.getY()) > AndroidUtils.dipToPx(150.0F)) {
                            recordHandler.sendEmptyMessage(1);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordHandler.sendEmptyMessage(1);
                        break;
                }
                return true;
            }
        });

        // The location row can be tapped only when no config was loaded or the config allows root;
        // otherwise the user cannot pick a location by hand.
        if (outdoorConfig != null && !outdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationView.setClickable(false);
        } else {
            locationView.setClickable(true);
        }
    }

    // Checks the four controller states in a fixed priority, and the first true one decides the
    // layout; if none is true nothing changes. Also re-run by onSaved after the controller saves.
    private void setUpByMode() {
        if (attendanceController.isCheckIn()) {
            setUpOutDoorView();
        } else if (attendanceController.isCheckInRequired()) {
            setUpOutDoorInView();
        } else if (attendanceController.isSignInTag()) {
            setUpOutDoorOutView();
        } else if (attendanceController.isSignOutTag()) {
            setUpOutDoorSendView();
        }
    }


    // Each "default" checkbox hands its state and the current trimmed field text to the matching
    // controller sync method; the content box also passes selectedContactIds.
    CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CheckBox checkBox, boolean isChecked) {
            switch (checkBox.getId()) {
                case R.id.mDefaultTitleCB:
                    attendanceController.syncTitle(checkBox, isChecked, titleEdit.getText().toString().trim());
                    break;
                case R.id.mDefaultReportCB://默认汇报对象
                    attendanceController.syncReportTo(checkBox, isChecked);
                    break;
                case R.id.mDefaultCopyCB://默认抄送对象
                    attendanceController.syncCopyTo(checkBox, isChecked);
                    break;
                case R.id.mDefaultContentCB://默认工作内容
                    attendanceController.syncContent(checkBox, isChecked, contentEdit.getText().toString().trim(), selectedContactIds);
                    break;
            }
        }
    };


    // Keeps the nearby customer hint current: hidden without a POI or when a customer is already
    // associated; otherwise a nearby search runs and only its result count is used, so 0 hides the
    // hint and anything higher shows it.
    private void refreshCustomerState() {
        PoiData mPoiData = getPoiData();
        if (mPoiData == null) {
            hasCustomText.setVisibility(View.GONE);
        } else {
            // The converted copy is handed to the customer type before the lookup, so the type has
            // the same point the search uses.
            customerPoi = AttendanceControl.convertCoordinate(mPoiData);
            customerAssociateType.setPoiData(customerPoi);

            if (!relevanceHandler.isTypeEmpty("customer")) {
                hasCustomText.setVisibility(View.GONE);
            } else {
                CustomerApi.fetchNearbyCustomers(this, customerPoi, 1.0, "", "ALL", 0, 1,
                        new CustomerApi.Callback() {
                            @Override
                            public void onResult(Object... objects) {
                                // The callback can arrive after the screen closes, so views are
                                // touched only while the activity is still running.
                                if (isFinishing()) {
                                    return;
                                }
                                int searchResultCount = (int) objects[0];
                                if (searchResultCount == 0) {
                                    hasCustomText.setVisibility(View.GONE);
                                } else {
                                    hasCustomText.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (isFinishing()) {
                                    return;
                                }
                                // On error the hint keeps whatever visibility it already had; only
                                // the message is shown.
                                Toast.makeText(ODAttendanceActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        }
    }

    // The controller's way back into the screen: config updates, recipient changes, state changes
    // after a save, loaded defaults, the result of the sign-out location check, and voice and
    // progress events.
    AttendanceControl.AttendanceListener attendanceListener = new AttendanceControl.AttendanceListener() {
        @Override
        public void onConfigChanged(OutdoorConfig newConfig) {
            // A null config keeps the previous one rather than clearing it.
            if (newConfig != null) {
                outdoorConfig = newConfig;
            }
        }

        @Override
        public void onReportToChanged(List<Long> ids) {
            // A null or empty list clears the label; a non-empty list whose built text comes out
            // empty leaves the old label in place.
            if (reportToText != null && ids != null && !ids.isEmpty()) {
                String text = com.lanritor.contact.Contact.buildIdsString(ids);
                if (!TextUtils.isEmpty(text)) {
                    reportToText.setText(text);
                }
            } else if (reportToText != null) {
                reportToText.setText("");
            }
        }

        @Override
        public void onCopyToChanged(List<Long> ids) {
            // Same rules as report-to: empty clears, non-empty but unbuildable text leaves the
            // label unchanged.
            if (copyToText != null && ids != null && !ids.isEmpty()) {
                String text = com.lanritor.contact.Contact.buildIdsString(ids);
                if (!TextUtils.isEmpty(text)) {
                    copyToText.setText(text);
                }
            } else if (copyToText != null) {
                copyToText.setText("");
            }
        }

        @Override
        public void onSaved() {
            // After a save the controller's state has changed, so the views are rebuilt for the
            // new state.
            setUpByMode();
        }

        @Override
        public void onDefaultSettingLoaded(List<DefaultSettingModel> settings) {
            applyDefaults(settings);
        }

        @Override
        public void onLocated(CreateOutdoorModel model, boolean outScope) {
            // Reached after checkSignOutLocation; an out-of-scope location goes through
            // confirmSignOut, an in-scope one through signOut, and both get the form's current
            // values.
            if (outScope) {
                attendanceController.confirmSignOut(model,
                        contentEdit.getText().toString(),
                        titleEdit.getText().toString(), selectedContactIds,
                        labelView.getDataList(), receiptChecked, attachmentContainer, relevanceHandler, selectedOffsets);
            } else {
                attendanceController.signOut(model,
                        contentEdit.getText().toString(),
                        titleEdit.getText().toString(), selectedContactIds,
                        labelView.getDataList(), receiptChecked, attachmentContainer, relevanceHandler, selectedOffsets);
            }
        }

        @Override
        public void onCustomerSaved() {
            // Once a customer location has been saved, the send continues exactly as if the
            // customer location check had passed.
            loadBlacklistStatus();
        }

        @Override
        public void onTextRecognized(String result) {
            if (!TextUtils.isEmpty(result)) {
                // Focus is requested first so the selection start is inside this field; the
                // recognized text is inserted at the cursor rather than appended.
                contentEdit.requestFocus();
                int index = contentEdit.getSelectionStart();
                Editable edit = contentEdit.getText();
                edit.insert(index, result);
            }
        }

        @Override
        public void onVolumeChanged(int volume) {
            // The controller maps the raw volume to an icon resource.
            volumeImage.setImageResource(attendanceController.getVolumeIcon(volume));
        }

        @Override
        public void showLocating() {
            showDialog();
        }

        @Override
        public void showLoading(String message) {
            showDialog(message);
        }

        @Override
        public void hideLoading() {
            dismissDialog();
        }
    };


    // Check-in state: rebuilds the menu so only "send" shows, hides the big button, starts a
    // location fix that feeds updatePoi, warns when root is not allowed, and reloads the associate
    // list, merging launch data on the first call.
    public void setUpOutDoorView() {
        invalidateOptionsMenu();

        if (outdoorConfig != null && !outdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationView.setClickable(false);
        } else {
            locationView.setClickable(true);
        }

        locationView.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onPoiReceived(PoiData data) {
                updatePoi(data);
            }

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        locationView.startLocation();

        outDoorInView.setVisibility(View.GONE);

        if (!attendanceController.isRootAllowed()) {
            attendanceController.showRootHint();
        }
        applyRelate(relevanceHandler.buildModel(true));
    }

    // Check-in-required state: like setUpOutDoorView but shows the big button styled for sign-in,
    // and the send happens through a button click instead of the menu.
    public void setUpOutDoorInView() {
        invalidateOptionsMenu();

        if (outdoorConfig != null && !outdoorConfig.isAllowRoot(outdoorConfig.allowRoot)) {
            locationView.setClickable(false);
        } else {
            locationView.setClickable(true);
        }

        locationView.setLocationCallBack(new LocationTextView.LocationCallBack() {
            @Override
            public void onPoiReceived(PoiData data) {
                updatePoi(data);
            }

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFinish() {
                dismissDialog();
            }
        });
        locationView.startLocation();

        outDoorInView.setVisibility(View.VISIBLE);
        outDoorImage.setBackgroundResource(R.drawable.od_outdoor_in_selector);
        outDoorText.setText(R.string.od_out_door_in_text);

        if (!attendanceController.isRootAllowed()) {
            attendanceController.showRootHint();
        }
        applyRelate(relevanceHandler.buildModel(true));
    }

    // Signed-in state: restores the form from the controller's current model. Location is fixed at
    // sign-in, so the row is not clickable and poiData is rebuilt from the model. Nothing happens
    // if the controller has no model.
    public void setUpOutDoorOutView() {
        invalidateOptionsMenu();

        locationView.setClickable(false);


        outDoorInView.setVisibility(View.VISIBLE);
        outDoorImage.setBackgroundResource(R.drawable.od_outdoor_out_selector);
        outDoorText.setText(R.string.od_out_door_out_text);

        CreateOutdoorModel model = attendanceController.getCurrentModel();
        if (model != null) {
            poiData = attendanceController.toPoiData(model);
            // The place name is shown only when the model's root status and allowRoot pass;
            // otherwise a fixed outside-root text replaces it, and poi takes priority over place.
            if (OutdoorConfig.isAllowRoot(model.rootStatus, StringUtils.toInt(model.allowRoot))) {
                if (!TextUtils.isEmpty(model.poi)) {
                    locationView.setText(model.poi);
                } else if (!TextUtils.isEmpty(model.place)) {
                    locationView.setText(model.place);
                }
            } else {
                locationView.setText(R.string.outside_root_text);
            }
            // Recipient labels are replaced only when the controller holds recipients, so an empty
            // list keeps whatever the label showed.
            if (!TextUtils.isEmpty(com.lanritor.contact.Contact.buildIdsString(attendanceController.getReportToIds()))) {
                reportToText.setText(com.lanritor.contact.Contact.buildIdsString(attendanceController.getReportToIds()));
            }

            if (!TextUtils.isEmpty(com.lanritor.contact.Contact.buildIdsString(attendanceController.getCopyToIds()))) {
                copyToText.setText(com.lanritor.contact.Contact.buildIdsString(attendanceController.getCopyToIds()));
            }


            if (!TextUtils.isEmpty(model.content)) {
                contentEdit.setText(model.content);
                contentEdit.setSelection(contentEdit.getText().length());
            }

            if (!TextUtils.isEmpty(model.title)) {
                titleEdit.setText(model.title);
                titleEdit.setSelection(titleEdit.getText().length());
            }

            if ((model.mAttachFiles != null && !model.mAttachFiles.isEmpty())
                    || (model.mPictures != null && !model.mPictures.isEmpty())) {
                attachmentDivideLine.setVisibility(View.VISIBLE);
            } else {
                attachmentDivideLine.setVisibility(View.GONE);
            }
            attachmentContainer.setPendingFiles(model.mAttachFiles);
            attachmentContainer.setFiles(model.mPictures);

            // Only the exact string "1" turns the receipt on.
            receiptChecked = !TextUtils.isEmpty(model.receiptRequired) && "1".equals(model.receiptRequired);
            receiptCheckBox.setChecked(receiptChecked);
            // User and group mentions are both added to the same selectedContactIds list.
            if (model.atUser != null) {
                selectedContactIds.addAll(model.atUser);
            }
            if (model.atGroup != null) {
                selectedContactIds.addAll(model.atGroup);
            }
            applyRelate(model.relate);
            // With no associated customer, a nearby search runs; with one, the customer type just
            // gets a converted copy of the restored POI.
            if (relevanceHandler.buildModel(true) == null ||
                    relevanceHandler.buildModel(true).isEmpty("customer")) {
                refreshCustomerState();
            } else {
                refreshPoiFromCopy();
            }

            // The restored offsets replace the current selection in place, keeping the shared list
            // instance.
            selectedOffsets.clear();
            if (!ListUtils.isListEmpty(model.offsets)) {
                selectedOffsets.addAll(model.offsets);
            }
            offsetText.setText(ODOffsetDialog.summarize(selectedOffsets));

            labelView.setDataList(model.tagList);
        }
    }

    // Signed-out state reuses the signed-in restore, then hides the big button, because the send
    // happens through the out_send menu item.
    public void setUpOutDoorSendView() {
        setUpOutDoorOutView();

        outDoorInView.setVisibility(View.GONE);
    }


    // Any dialog still showing is dismissed first so two do not stack. The dialog gets both lists,
    // and on confirm the selection is replaced in place and the summary label refreshed; an empty
    // or null confirm clears it.
    private void showOffsetDialog() {
        if (offsetDialog != null && offsetDialog.isShowing()) {
            offsetDialog.dismiss();
        }
        offsetDialog = new ODOffsetDialog(this, offsetIntervals, selectedOffsets);
        offsetDialog.show();
        offsetDialog.setConfirmListener(new ODOffsetDialog.OnConfirmListener() {
            @Override
            public void onConfirm(List<ODOffsetInfo> offsetInfoList) {
                selectedOffsets.clear();
                if (!ListUtils.isListEmpty(offsetInfoList)) {
                    selectedOffsets.addAll(offsetInfoList);
                }
                offsetText.setText(ODOffsetDialog.summarize(selectedOffsets));
            }
        });
    }

    // Only when AttendanceControl.isWorkPermitted allows it. Posts the access token and timezone
    // offset, converts the returned intervals through the controller, and shows the dialog on
    // success and on error, so the user always sees a picker, empty on failure. onFinish hides the
    // progress dialog in both cases.
    private void loadOffsetIntervals() {
        if (!AttendanceControl.isWorkPermitted()) {
            return;
        }
        offsetIntervals.clear();
        showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("access_token", Account.getInstance().getAccessToken());
        params.put("timezone", DateUtils.getTimeZoneOffsetString());
        PelvaraRestClient.postBuilder(AttendanceApi.buildUrl("api/out/kaoqin/interval"))
                .jsonBody(JsonUtils.toJsonString(params)).tag(this)
                .execute(new ResponseCallback<WbgResponse<ODOffsetModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODOffsetModel> response) {
                        super.onSuccess(response);
                        offsetIntervals.clear();
                        ODOffsetModel model = response.data;
                        if (model != null && model.intervals != null) {
                            offsetIntervals.addAll(attendanceController.buildOffsets(model.intervals));
                        }
                        showOffsetDialog();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissDialog();
                    }

                    @Override
                    public void onError(String msg, String cause) {
                        super.onError(msg, cause);
                        if (!isFinishing()) {
                            offsetIntervals.clear();
                            showOffsetDialog();
                        }
                    }
                });
    }

    // A null model becomes an empty one. On the first call only, the launch relateModel's plans
    // and customers are appended, or adopted when the target list is null, and the title is filled
    // from the merged lists. For example, 1 associated customer plus 2 from launch loads 3.
    // initialRelate is cleared even when there was no launch model.
    private void applyRelate(RelateModel model) {
        if (model == null) {
            model = new RelateModel();
        }
        if (initialRelate && relateModel != null) {
            if (!ListUtils.isListEmpty(relateModel.outdoorPlan)) {
                if (model.outdoorPlan != null) {
                    model.outdoorPlan.addAll(relateModel.outdoorPlan);
                } else {
                    model.outdoorPlan = relateModel.outdoorPlan;
                }
            }
            if (!ListUtils.isListEmpty(relateModel.customer)) {
                if (model.customer != null) {
                    model.customer.addAll(relateModel.customer);
                } else {
                    model.customer = relateModel.customer;
                }
            }
            fillTitleFromAssociate(model.outdoorPlan, model.customer);
        }
        relevanceHandler.loadModel(model);
        initialRelate = false;
    }

    // Shows one action per state: "send" for check-in, none for check-in-required (the big button
    // does it), "up" for signed in, "out_send" for signed out. If no state matches, the items keep
    // their inflated visibility.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_attendance_menu, menu);
        if (attendanceController.isCheckIn()) {
            menu.findItem(R.id.send).setVisible(true);
            menu.findItem(R.id.up).setVisible(false);
            menu.findItem(R.id.out_send).setVisible(false);
        } else if (attendanceController.isCheckInRequired()) {
            menu.findItem(R.id.send).setVisible(false);
            menu.findItem(R.id.up).setVisible(false);
            menu.findItem(R.id.out_send).setVisible(false);
        } else if (attendanceController.isSignInTag()) {
            menu.findItem(R.id.send).setVisible(false);
            menu.findItem(R.id.up).setVisible(true);
            menu.findItem(R.id.out_send).setVisible(false);
        } else if (attendanceController.isSignOutTag()) {
            menu.findItem(R.id.send).setVisible(false);
            menu.findItem(R.id.up).setVisible(false);
            menu.findItem(R.id.out_send).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.up:
                // finish() here goes through the override below, which also calls
                // attendanceController.clearDraft().
                attendanceController.saveDraft(contentEdit.getText().toString(), titleEdit.getText().toString(),
                        selectedContactIds, labelView.getDataList(), receiptChecked, attachmentContainer, relevanceHandler, selectedOffsets);
                finish();
                break;
            case R.id.send:
                long currentSendTime = System.currentTimeMillis();
                // Ignores a second tap within 600 ms; abs also lets through a clock that moved
                // backwards. Taps at 1000 and 1400 ms: the second is dropped (400 ≤ 600); a tap at
                // 1700 ms passes (700). The timestamp is stored before validation, so a tap that
                // then fails validation still counts.
                if (Math.abs(currentSendTime - lastSendTime) > 600) {
                    lastSendTime = currentSendTime;
                    if (isLocationExpired()) {
                        return true;
                    }
                    // Order matters: expired fix first, then form fields, then the controller's
                    // POI check; each failure returns early with its own message.
                    if (!validateInput() || !attendanceController.checkPoiValid(poiData)) {
                        return true;
                    }
                    // 标记当前图片信息
                    if (poiData != null) {
                        if (!TextUtils.isEmpty(poiData.province)) {
                            extraParams.put("province", poiData.province);
                        }
                        if (!TextUtils.isEmpty(poiData.city)) {
                            extraParams.put("city", poiData.city);
                        }
                        if (!TextUtils.isEmpty(poiData.district)) {
                            extraParams.put("district", poiData.district);
                        }
                    }

                    CreateOutdoorModel createOutdoorModel = attendanceController.buildModel(poiData, contentEdit.getText().toString(),
                            titleEdit.getText().toString(), selectedContactIds, labelView.getDataList(), receiptChecked, attachmentContainer,
                            relevanceHandler, selectedOffsets);
                    // If the controller rejects the customer location, the user is prompted to
                    // save it, and the send resumes through onCustomerSaved; otherwise it
                    // continues straight to loadBlacklistStatus.
                    if (!attendanceController.checkCustomerLocation(createOutdoorModel)) {
                        attendanceController.promptSaveCustomerLocation(createOutdoorModel, poiData);
                    } else {
                        loadBlacklistStatus();
                    }
                }
                break;
            case R.id.out_send:
                long currentOutSendTime = System.currentTimeMillis();
                // Same 600 ms guard with its own timestamp, so "send" and "out_send" do not block
                // each other.
                if (Math.abs(currentOutSendTime - lastOutSendTime) > 600) {
                    lastOutSendTime = currentOutSendTime;
                    if (!validateInput()) {
                        return true;
                    }

                    // The sign-out send works from the controller's stored model rather than the
                    // live poiData; with no model the tap does nothing.
                    CreateOutdoorModel model = attendanceController.getCurrentModel();
                    if (model != null) {
                        if (attendanceController.checkLocationReady(model)) {
                            // 标记当前图片信息
                            if (!TextUtils.isEmpty(model.province)) {
                                extraParams.put("province", model.province);
                            }
                            if (!TextUtils.isEmpty(model.city)) {
                                extraParams.put("city", model.city);
                            }
                            if (!TextUtils.isEmpty(model.district)) {
                                extraParams.put("district", model.district);
                            }
                        }

                        // The customer location check only runs when root is allowed; otherwise
                        // the send goes straight to loadBlacklistStatus.
                        if (attendanceController.isRootAllowed()) {
                            if (!attendanceController.checkCustomerLocation(model)) {
                                attendanceController.promptSaveCustomerLocation(model, attendanceController.toPoiData(model));
                            } else {
                                loadBlacklistStatus();
                            }
                        } else {
                            loadBlacklistStatus();
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    // EventBus calls both this and onEventMainThread for each AssociateTypeEvent. This one handles
    // only the customer type: a selected customer hides the hint and refreshes the customer POI
    // copy, while an emptied selection runs the nearby search again.
    public void onEvent(AssociateTypeEvent event) {
        AssociateType associateType = event.getAssociateType();
        if (associateType instanceof CustomerAssociateType) {
            if (!associateType.getData().isEmpty()) {
                hasCustomText.setVisibility(View.GONE);
                refreshPoiFromCopy();
            } else {
                refreshCustomerState();
            }
        }
    }

    // Clones the current POI so poiData is not changed, converts a vendor 1 point from BD-09 to
    // GCJ-02 and marks it vendor 2, then hands it to the customer type. Unlike
    // refreshCustomerState, it starts no search. With no POI, nothing changes.
    private void refreshPoiFromCopy() {
        PoiData mPoiData = getPoiData();
        if (mPoiData != null) {
            customerPoi = (PoiData) mPoiData.clone();
            if (customerPoi != null && customerPoi.mapVendor == 1) {
                double[] mGcoord = CoordinateUtils.bd09ToGcj(customerPoi.latitude, customerPoi.longitude);
                customerPoi.latitude = mGcoord[0];
                customerPoi.longitude = mGcoord[1];
                customerPoi.mapVendor = 2;
            }
            if (customerPoi == null) {
                hasCustomText.setVisibility(View.GONE);
            }
            customerAssociateType.setPoiData(customerPoi);
        }
    }

    // Request 21001 (the map picker) and 1024 both return a location under "_current_location".
    // resultCode is not checked, a null intent is ignored, and any non-null intent restarts the 15
    // minute window even when the extra is missing.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 21001:
            case 1024:
                if (data == null) {
                    return;
                }
                lastLocateTime = System.currentTimeMillis();
                PoiData tempPoi = (PoiData) data.getSerializableExtra("_current_location");
                if (tempPoi != null) {
                    updatePoi(tempPoi);
                }
                break;
        }
    }

    // Replaces poiData even with null; the label changes only when addressTitle is non-empty, so
    // an untitled fix keeps the old text. The customer hint is then refreshed for the new point.
    private void updatePoi(PoiData data) {
        lastLocateTime = System.currentTimeMillis();
        poiData = data;
        if (poiData != null && !TextUtils.isEmpty(poiData.addressTitle)) {
            locationView.setText(poiData.addressTitle);
        }
        refreshCustomerState();
    }


    // Every queued upload is resolved through the watermark helper, which gets the file's source,
    // whether root is rejected, the upload token and extraParams. rejectRoot is read at upload
    // time, not when the picture was added.
    @Override
    protected void prepareImageQueue(QiniuUploader.UploadQueue queue) {
        queue.setFileResolver(new QiniuUploader.FileResolver() {
            @Override
            public File resolveFile(QiniuFileToken fileToken, String uri) {
                boolean rejectRoot = !attendanceController.isRootAllowed();
                return OutdoorPhotoWatermark.addWatermark(uri, attachmentContainer.isCameraFile(uri),
                        rejectRoot, fileToken, extraParams);
            }
        });
    }

    public PoiData getPoiData() {
        return poiData;
    }

    // Both start at 0, so the first tap on each menu item always clears the 600 ms guard.
    private long lastSendTime;
    private long lastOutSendTime;

    // Runs on the main thread. When outdoor plans are picked, it builds a new customer list from
    // the current customers and each plan's customers, then loads it in place of relate.customer.
    // With no current customers and a plan holding customer A, the list becomes [A]. It then fills
    // the title from the first plan and refreshes the customer state.
    public void onEventMainThread(AssociateTypeEvent event) {
        if (event == null || event.getAssociateType() == null) {
            return;
        }
        AssociateType associateType = event.getAssociateType();
        if (associateType.type.equals("outdoorPlan")) {
            List<AssociateData> outdoorPlans = associateType.getData();
            if (!ListUtils.isListEmpty(outdoorPlans)) {
                RelateModel relate = relevanceHandler.buildModel(true);
                if (relate == null) {
                    relate = new RelateModel();
                }
                List<AssociateData> customers = relate.customer;
                List<AssociateData> newCustomers = new ArrayList<>();
                List<ODPlanModel> odPlans = ODPlanModel.convertAssociate2(outdoorPlans);
                if (!ListUtils.isListEmpty(customers)) {
                    newCustomers.addAll(customers);
                }
                if (!ListUtils.isListEmpty(odPlans)) {
                    for (ODPlanModel plan : odPlans) {
                        List<AssociateData> newPlanCustomers = plan.getRelate().customer;
                        if (!ListUtils.isListEmpty(newPlanCustomers)) {
                            for (AssociateData newPlanCustomer : newPlanCustomers) {
                                boolean present = false;
                                for (AssociateData customer : newCustomers) {
                                    if (!TextUtils.isEmpty(newPlanCustomer.id)
                                            && TextUtils.equals(newPlanCustomer.id, customer.id)) {
                                        present = true;
                                        break;
                                    }
                                }
                                if (!present) {
                                    newCustomers.add(newPlanCustomer);
                                }
                            }
                        }
                    }
                }
                relate.customer = newCustomers;
                relevanceHandler.loadModel(relate);
                // Only plans are passed, so a plan title takes priority over a customer title.
                fillTitleFromAssociate(outdoorPlans, null);
                if (relevanceHandler.buildModel(true) == null ||
                        relevanceHandler.buildModel(true).isEmpty("customer")) {
                    refreshCustomerState();
                } else {
                    refreshPoiFromCopy();
                }
            }
        }

        // Picking customers can also supply the title, but only if no title was filled before.
        if (associateType.type.equals("customer")) {
            fillTitleFromAssociate(null, associateType.getData());
        }
    }

    // Fills the title at most once, and only while it is empty. The first plan wins over the first
    // customer: plans [P "Visit"] and customers [C "Shop"] give "Visit". A null title sets an
    // empty string but still marks it filled, so it is never tried again.
    private void fillTitleFromAssociate(List<AssociateData> outdoorPlans, List<AssociateData> customers) {
        if (!titleFilled && TextUtils.isEmpty(titleEdit.getText())//未填充过标题
                && (!ListUtils.isListEmpty(outdoorPlans) || !ListUtils.isListEmpty(customers))) {

            AssociateData dataToFill = null;
            if (!ListUtils.isListEmpty(outdoorPlans)) {
                dataToFill = outdoorPlans.get(0);
            } else if (!ListUtils.isListEmpty(customers)) {
                dataToFill = customers.get(0);
            }
            if (dataToFill != null) {
                String firstTitle = !TextUtils.isEmpty(dataToFill.title) ? dataToFill.title : "";
                titleEdit.setText(firstTitle);
                titleEdit.setSelection(titleEdit.getText().length());
                titleFilled = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes 10003 and 10004 restart location once the first permission is granted; a
        // denial only shows a toast. Every result is also passed to the permission helper.
        if (requestCode == 10003 || requestCode == 10004) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationView.startLocation();
            } else {
                Toast.makeText(ODAttendanceActivity.this, "权限被禁止,无法定位", Toast.LENGTH_SHORT).show();
            }
        }
        fieldLocationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Request factory called by the base class to send the record. It shows progress, stores the
    // content, and marks the send in progress, then builds the body from the state: the full model
    // in check-in, the draft model in signed-out, and otherwise null, whose JSON is sent as the
    // body.
    @Override
    protected ApiRequest getApi() {
        if (!isFinishing()) {
            showDialog();
        }
        removeUnmatchedContacts(contentEdit.getText().toString());
        setInProgress(true);
        ApiRequest builder = new ApiRequest();
        builder.setType(2).setTag(this).setUrl("outdoor");
        CreateOutdoorModel createOutdoorModel = null;
        if (attendanceController.isCheckIn()) {
            createOutdoorModel = attendanceController.buildModel(poiData, contentEdit.getText().toString(), titleEdit.getText().toString(),
                    selectedContactIds, labelView.getDataList(), receiptChecked, attachmentContainer, relevanceHandler, selectedOffsets);
        } else if (attendanceController.isSignOutTag()) {
            createOutdoorModel = attendanceController.buildDraftModel(contentEdit.getText().toString(),
                    titleEdit.getText().toString(), selectedContactIds, labelView.getDataList(), receiptChecked, attachmentContainer,
                    relevanceHandler, selectedOffsets);
        }
        // Tags and offsets are removed from the request body only; selectedOffsets itself is
        // untouched, so handleSignResult still sees the user's choices.
        if (createOutdoorModel != null) {
            createOutdoorModel.tagList = null;
            createOutdoorModel.offsets = null;
        }


        // Plan ids are gathered before the request and captured as final, so the success callback
        // can report which plans the new record belongs to.
        final List<Long> ids = new ArrayList<>();
        if (createOutdoorModel != null && createOutdoorModel.relate != null && createOutdoorModel.relate.outdoorPlan != null) {
            List<AssociateData> plans = createOutdoorModel.relate.outdoorPlan;
            for (AssociateData data : plans) {
                ids.add(StringUtils.toLong(data.id));
            }
        }

        builder.setJsonBody(JsonUtils.toJsonString(createOutdoorModel));
        builder.setCallback(new ResponseCallback<WbgResponse<OutdoorDetail>>() {
            @Override
            public void onSuccess(WbgResponse<OutdoorDetail> response) {
                super.onSuccess(response);
                dismissDialog();
                final OutdoorDetail outdoorInResultModel = response.data;
                if (outdoorInResultModel != null) {
                    // In the signed-out state the DAO is queried for the current user when an
                    // instance exists; its return value is not used here.
                    if (attendanceController.isSignOutTag() && CreateOutdoorDao.getInstance() != null) {
                        CreateOutdoorDao.getInstance().existsByUserId(Account.getInstance().getUserId());
                    }

                    Toast.makeText(ODAttendanceActivity.this, "拜访签到成功", Toast.LENGTH_SHORT).show();
                    // On success, deselect(106) and a SelectParams event carrying the plan ids and
                    // the converted record are posted; on error, select(106) is posted instead.
                    EventBus.getDefault().post(AssociateCheckEvent.deselect(106));
                    List<AssociateData> data = new ArrayList<>();
                    data.add(OutdoorDetail.convertAssociate(outdoorInResultModel));
                    EventBus.getDefault().post(SelectParams.ofSelection(ids, data));

                    setResultData(response.data);

                    // The result is set before handleSignResult, so it is already in place
                    // whichever way the screen closes.
                    handleSignResult(outdoorInResultModel);
                }
            }

            @Override
            public void onError(String msg, String cause) {
                super.onError(msg, cause);
                dismissDialog();
                EventBus.getDefault().post(AssociateCheckEvent.select(106));
                Toast.makeText(ODAttendanceActivity.this, cause, Toast.LENGTH_SHORT).show();
            }
        });
        return builder;
    }

    // Runs after a successful send. With work permission and offsets chosen, it submits an
    // "hrm_punchSub" request and finishes when that completes. Otherwise it opens the intelligent
    // assistant at the converted POI, passing the customer only when exactly one is associated,
    // and the screen stays open.
    private void handleSignResult(final OutdoorDetail data) {
        if (AttendanceControl.isWorkPermitted() && !ListUtils.isListEmpty(selectedOffsets)) {
            Map<String, Object> params = new HashMap<>();
            params.put("outdoorTitle", data.title);
            params.put("sendTime", data.createdAt);
            // poi takes priority over place for the location field.
            if (!TextUtils.isEmpty(data.poi)) {
                params.put("location", data.poi);
            } else {
                params.put("location", data.place);
            }
            // Actual start and end times are sent only when startToEnd is non-empty.
            if (!TextUtils.isEmpty(data.startToEnd)) {
                params.put("realStartTime", data.startAt);
                params.put("realEndTime", data.endAt);
            }

            List<Long> ids = new ArrayList<>();
            // Each offset's time string becomes a long; the list is sent as subDuePunchTime.
            for (ODOffsetInfo info : selectedOffsets) {
                ids.add(StringUtils.toLong(info.time));
            }
            params.put("subDuePunchTime", ids);
            DataPreprocessUtil.requestOutdoorOptions(this, "hrm_punchSub", params, new DataPreprocessUtil.Callback() {
                @Override
                public void onComplete() {
                    finish();
                }
            });
        } else {
            List<CustomerModel> customers = CustomerModel.convertAssociate2(relevanceHandler.buildModel(true).getData(
                    "customer"));
            if (ListUtils.sizeOf(customers) == 1) {
                // 选择了唯一的一个客户
                IntelligentAssistantHelper.showAssistant(this, AttendanceControl.convertCoordinate(poiData), customers.get(0).getId(), customers.get(0).getName());
            } else {
                IntelligentAssistantHelper.showAssistant(this, AttendanceControl.convertCoordinate(poiData), 0L, "");
            }
        }
    }

    // Returns id, title as name, and the current time as createTime in a JSON string. RESULT_OK is
    // set even when detail is null, in which case the intent carries no data.
    private void setResultData(OutdoorDetail detail) {
        Intent intent = new Intent();
        if (detail != null) {
            JSONObject body = new JSONObject();
            JsonUtils2.putObject(body, "id", detail.id);
            JsonUtils2.putObject(body, "name", detail.title);
            JsonUtils2.putLong(body, "createTime", System.currentTimeMillis());
            intent.putExtra("create_result_data", body.toString());
        }
        setResult(RESULT_OK, intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationView != null) {
            // Lets the location view release its location resources when the screen is destroyed.
            locationView.onDestory();
        }
        EventBus.getDefault().unregister(attendanceController);

    }

    // Check-in states leave at once. The signed-in and signed-out states ask first: discard, which
    // calls confirmDiscard, or collapse, which saves a draft and finishes. If no state matches,
    // the press is consumed with no action.
    @Override
    public void onBackPressed() {
        if (attendanceController.isCheckIn()) {
            super.onBackPressed();
        } else if (attendanceController.isCheckInRequired()) {
            super.onBackPressed();
        } else if (attendanceController.isSignInTag() || attendanceController.isSignOutTag()) {
            List<ActionSheetItem> items = new ArrayList<>();
            ActionSheetItem discardItem = new ActionSheetItem("放弃", new ActionSheetItem.ClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    dialog.dismiss();
                    attendanceController.confirmDiscard();
                }
            });
            ActionSheetItem saveDraftItem = new ActionSheetItem("收起", new ActionSheetItem.ClickListener() {
                @Override
                public void onItemClick(View view, Dialog dialog) {
                    attendanceController.saveDraft(contentEdit.getText().toString(), titleEdit.getText().toString(),
                            selectedContactIds, labelView.getDataList(), receiptChecked, attachmentContainer, relevanceHandler, selectedOffsets);
                    dialog.dismiss();
                    finish();
                }
            });
            items.add(discardItem);
            items.add(saveDraftItem);
            new ActionSheetDialog(this, items, true).show();
        }
    }

    // 15 × 60 × 1000 = 900000 ms. A fix at time t is expired for a tap at t + 900000 or later; at
    // t + 899999 it is still valid. When expired it also shows the controller's timeout dialog.
    private boolean isLocationExpired() {
        boolean expired = System.currentTimeMillis() - lastLocateTime >= 15 * 60 * 1000;
        if (expired) {
            attendanceController.showOutOfTimeDialog();
        }
        return expired;
    }

    // The first failing check wins: empty title (shown with the no_customer message), no report-to
    // recipient, then a missing picture when the config requires one. Only the first two shake
    // their row.
    protected boolean validateInput() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(this, getResources().getString(R.string.no_customer), Toast.LENGTH_SHORT).show();
            AndroidUtils.shakeView(titleLayout);
            return false;
        }

        if (attendanceController.getReportToIds().size() == 0) {
            Toast.makeText(this, getResources().getString(R.string.no_report_to), Toast.LENGTH_SHORT).show();
            AndroidUtils.shakeView(reportToView);
            return false;
        }

        if (outdoorConfig != null && outdoorConfig.isNeedPicture()) {
            if (ListUtils.isListEmpty(attachmentContainer.getFiles())) {
                Toast.makeText(this, getResources().getString(R.string.od_need_pic), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    // Uses only the first default setting. Each field is filled only when the form field is still
    // empty, so prefilled, restored or deep link values are never overwritten, and the matching
    // default checkbox is checked alongside.
    private void applyDefaults(List<DefaultSettingModel> defaultSettings) {
        if (defaultSettings != null && !defaultSettings.isEmpty()) {
            // 取第一条设置
            DefaultSettingModel settingModel = defaultSettings.get(0);
            if (!TextUtils.isEmpty(settingModel.getContent())
                    && TextUtils.isEmpty(contentEdit.getText().toString())) {
                contentEdit.setText(settingModel.getContent());
                contentDefaultCB.setChecked(true);
            }

            if (!TextUtils.isEmpty(settingModel.getTitle())
                    && TextUtils.isEmpty(titleEdit.getText().toString())) {
                titleDefaultCB.setChecked(true);
                titleEdit.setText(settingModel.getTitle());
            }

            if (settingModel.getReportTo().length > 0 && ListUtils.isListEmpty(attendanceController.getReportToIds())) {
                attendanceController.setReportToIds(AndroidUtils.toLongList(settingModel.getReportTo()));
                reportToText.setText(com.lanritor.contact.Contact.buildIdsString(attendanceController.getReportToIds()));
                reportDefaultCB.setChecked(true);
            }

            // Default mention ids go through the inherited contact result handler, but only when
            // no contacts are selected yet.
            if (settingModel.getAtTo().length > 0 && ListUtils.isListEmpty(selectedContactIds)) {
                addNotifyContacts((List) AndroidUtils.toLongList(settingModel.getAtTo()));
            }

            if (settingModel.getCopyTo().length > 0 && ListUtils.isListEmpty(attendanceController.getCopyToIds())) {
                attendanceController.setCopyToIds(AndroidUtils.toLongList(settingModel.getCopyTo()));
                copyToText.setText(com.lanritor.contact.Contact.buildIdsString(attendanceController.getCopyToIds()));
                copyDefaultCB.setChecked(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus change; UserGuideWindow gets the key "first_time_set_default" and
        // decides whether the steps are shown again.
        showUserGuide();
    }

    public void showUserGuide() {
        new UserGuideWindow.Builder(ODAttendanceActivity.this, "first_time_set_default")
                .addStep(reportDefaultCB, 1, getString(R.string.guide_for_setting_default))
                .addStep(receiptCheckBox, 0, getString(R.string.guide_for_feedback))
                .addStep(voiceImage, 2, getString(R.string.od_voice_guide))
                .build().show();
    }

    @Override
    public void finish() {
        // Every close clears the controller's draft, including closes that follow saveDraft from
        // the menu or the back sheet.
        attendanceController.clearDraft();
        super.finish();
    }


    // Set only by recordHandler, so a start while already recording is ignored and a stop knows
    // whether a session is active.
    private boolean recording;
    private long recordStartTime;
    private long recordEndTime;

    // Created on the thread that builds the activity, so touch messages are handled on the main
    // thread. Message 0 starts recording when the network is up; message 1 stops it.
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (NetworkUtils.isNetworkConnected()) {
                        if (!recording) {
                            recordStartTime = System.currentTimeMillis();
                            // recording becomes true even when beginRecording's permission request
                            // returns false, so the next stop message cleans up.
                            beginRecording();
                            recording = true;
                        }
                    } else {
                        Toast.makeText(ODAttendanceActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    // A stop finishes normally only with an active session, a connection and audio
                    // permission; anything else cancels. A hold of 800 ms is too short and
                    // cancels, while 1500 ms finishes and keeps the input.
                    if (recording && NetworkUtils.isNetworkConnected() &&
                            AndroidUtils.checkPermission(ODAttendanceActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        recordEndTime = System.currentTimeMillis();
                        if ((recordEndTime - recordStartTime) < 1000) {
                            Toast.makeText(ODAttendanceActivity.this, "录音时间太短，长按开始录音", Toast.LENGTH_SHORT).show();
                            endRecording();
                        } else {
                            finishRecording();
                        }
                        recording = false;
                    } else {
                        endRecording();
                        recording = false;
                    }
                    break;
            }
        }
    };

    // Voice input and the volume panel start only when the permission helper reports the audio
    // permission as available.
    private void beginRecording() {
        if (fieldLocationHelper.requestRecordAudioPermission()) {
            attendanceController.startVoiceInput();
            volumeLinear.setVisibility(View.VISIBLE);
        }
    }

    // Cancels the voice input and hides the volume panel when permission is held, and always
    // dismisses any progress dialog.
    private void endRecording() {
        if (fieldLocationHelper.hasRecordAudioPermission()) {
            attendanceController.cancelVoiceInput();
            volumeLinear.setVisibility(View.GONE);
        }
        dismissDialog();
    }

    // Stops voice input so the captured speech is kept, unlike cancelVoiceInput; it leaves any
    // dialog as it is.
    private void finishRecording() {
        if (fieldLocationHelper.hasRecordAudioPermission()) {
            attendanceController.stopVoiceInput();
            volumeLinear.setVisibility(View.GONE);
        }
    }

    // Declared here but assigned at the end of onCreate; it handles both location and record audio
    // permissions.
    private LocationPermissionHelper fieldLocationHelper;
}
