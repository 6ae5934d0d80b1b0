/*
 * Shows a plan in two passes: the copy in the local OdPlanDao cache, if any, is drawn at once,
 * then outdoorPlan/{id} is fetched and drawn over it. showPlan stores the model in plan, which
 * startVisit, the delete menu item and deletePlan all read, so until one of the two arrives the
 * start button does nothing and delete stays hidden. The operable flag, true unless the intent
 * says otherwise, hides start and delete together. Deletion goes through OutdoorPlanCache after a
 * confirmation dialog, and the screen closes only on success.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.lanritor.contact.UserMeta;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.db.OdPlanDao;
import com.pelvara.app.oa.outdoor.location.PlanTimeUtil;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.attendance.ODOutDoorEnterActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.cache.OutdoorPlanCache;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访计划详情: the plan with its time, place, people, content and linked records. Unless opened
 * read-only, its owner can start the visit from it or delete it. The plan id comes as the "id"
 * extra (also from qywzk://visitPlan/detail) or as "planId" (from a notification).
 */
@DeepLink("qywzk://visitPlan/detail")
public class ODPlanDetailActivity extends BaseOrientationActivity {

    /**
     * Intents without this extra, such as a deep link or a notification, are treated as operable.
     */
    private static final String EXTRA_OPERABLE = "operable";

    private String planId;
    private boolean operable;
    private ODPlanModel plan;
    private AssociateManager associateManager;

    private TextView titleText;
    private TextView timeText;
    private TextView placeText;
    private TextView ownerText;
    private TextView contentText;
    private TextView startButton;

    /**
     * The Activity overload always opens the plan operable; read-only opening needs the
     * three-argument form.
     */
    public static void runActivity(Activity activity, String planId) {
        runActivity(activity, planId, true);
    }

    public static void runActivity(Context context, String planId, boolean operable) {
        Intent intent = new Intent(context, ODPlanDetailActivity.class);
        intent.putExtra("id", planId);
        intent.putExtra(EXTRA_OPERABLE, operable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_detail_activity);
        initToolbar2();
        setTitle(getString(R.string.od_plan_detail_title));
        // The "id" extra is tried first, and "planId" is used only when "id" is empty or missing.
        planId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(planId)) {
            planId = getIntent().getStringExtra("planId");
        }
        operable = getIntent().getBooleanExtra(EXTRA_OPERABLE, true);
        // Without an id there is nothing to load, so the screen closes before any view is set up;
        // the return keeps the rest of onCreate from running.
        if (TextUtils.isEmpty(planId)) {
            finish();
            return;
        }
        titleText = (TextView) findViewById(R.id.mTitleTV);
        timeText = (TextView) findViewById(R.id.mTimeTV);
        placeText = (TextView) findViewById(R.id.mPlaceTV);
        ownerText = (TextView) findViewById(R.id.mOwnerTV);
        contentText = (TextView) findViewById(R.id.mContentTV);
        startButton = (TextView) findViewById(R.id.mStartTV);
        // The associate view handles customer records only and is built with setEnabled(false);
        // its detail view is filled later when showPlan calls loadModel.
        associateManager = new AssociateManager.Builder(this).setEnabled(false).addTypes("customer").build();
        ((LinearLayout) findViewById(R.id.mAssociateLinear)).addView(associateManager.getDetailView().getView());
        startButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                startVisit();
            }
        });

        // The cached copy gives the screen content while the request runs; loadPlan runs either
        // way, so showPlan can run twice and the server copy then replaces the cached one.
        ODPlanModel cached = OdPlanDao.getInstance().findById(planId);
        if (cached != null) {
            showPlan(cached);
        }
        loadPlan();
    }

    private void loadPlan() {
        showDialog();
        // tag(this) ties the request to this activity.
        PelvaraRestClient.getBuilder("outdoorPlan/" + planId).tag(this)
                .execute(new ResponseCallback<WbgResponse<ODPlanModel>>() {
                    @Override
                    public void onSuccess(WbgResponse<ODPlanModel> response) {
                        super.onSuccess(response);
                        // The isFinishing check keeps a late response from drawing into a closing
                        // screen; a response without data leaves the cached copy on screen.
                        if (response != null && response.data != null && !isFinishing()) {
                            showPlan(response.data);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        showToast(message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The dialog opened in loadPlan is closed here, not in onSuccess or
                        // onError.
                        dismissDialog();
                    }
                });
    }

    private void showPlan(ODPlanModel model) {
        plan = model;
        titleText.setText(model.getTitle());
        timeText.setText(PlanTimeUtil.formatTimeRange(model.getStartAt(), model.getEndAt()));
        // The POI name is preferred, with the free-text place used when the POI is empty.
        placeText.setText(!TextUtils.isEmpty(model.getPoi()) ? model.getPoi() : model.getPlace());
        StringBuilder owners = new StringBuilder();
        if (model.getOwnerInfo() != null) {
            for (UserMeta owner : model.getOwnerInfo()) {
                if (owner == null) {
                    continue;
                }
                // The separator goes only between names, and null owners are skipped, so three
                // owners A, B and C show as A、B、C with no stray separator.
                if (owners.length() > 0) {
                    owners.append("、");
                }
                owners.append(owner.fullname);
            }
        }
        ownerText.setText(owners.toString());
        contentText.setText(model.getContent());
        associateManager.loadModel(model.getRelate());
        // Hidden when the screen is read-only or the plan is already finished.
        startButton.setVisibility(operable && !model.isFinished() ? View.VISIBLE : View.GONE);
        // Rebuilds the menu so onCreateOptionsMenu checks the delete item again with the now
        // non-null plan.
        invalidateOptionsMenu();
    }

    /**
     * Starts a visit linked to this plan (and to its customer).
     */
    private void startVisit() {
        if (plan == null) {
            return;
        }
        // convertAssociate takes a list, so the single plan is wrapped in one.
        List<ODPlanModel> models = new ArrayList<>();
        models.add(plan);
        // The plan's own RelateModel is reused when present, so the visit keeps the plan's
        // customer link; that same object gets its outdoorPlan field set below.
        RelateModel relateModel = plan.getRelate();
        if (relateModel == null) {
            relateModel = new RelateModel();
        }
        relateModel.outdoorPlan = ODPlanModel.convertAssociate(models);
        ODOutDoorEnterActivity.runRelateActivity(this, relateModel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_plan_detail_menu, menu);
        // Delete shows only when the screen is operable, a plan has been loaded and isOwener
        // returns true for it.
        menu.findItem(R.id.od_plan_delete).setVisible(operable && plan != null && plan.isOwener());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.od_plan_delete) {
            new MaterialDialog.Builder(this)
                    .content(R.string.od_plan_delete_confirm)
                    .positiveText(R.string.okay_action)
                    .negativeText(R.string.cancel_action)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            deletePlan();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deletePlan() {
        showDialog();
        // plan is non-null here because the delete item is visible only after showPlan has set it.
        OutdoorPlanCache.getInstance().deletePlan(plan, new OutdoorPlanCache.RequestCallback() {
            @Override
            public void onSuccess(ODPlanModel deleted) {
                showToast(getString(R.string.delete_ok));
                // The screen closes only on success; on error the message is shown and the plan
                // stays open.
                finish();
            }

            @Override
            public void onFinish() {
                // The progress dialog opened in deletePlan is closed in onFinish, not in the
                // success or error callbacks.
                dismissDialog();
            }

            @Override
            public void onError(String errCode, String errMsg) {
                showToast(errMsg);
            }
        });
    }
}
