/*
 * Drives the screen where a reimbursement approval is composed, either from scratch or by editing
 * one passed in through the intent. onCreate reads the extras and picks the mode, then requests
 * the option tree and builds a MultiForm whose entries are grouped ReimburseFormElement parents.
 * The add button opens the child screen with the loaded options, and its results come back as
 * EventBus events that add, update or remove form elements and recompute the shown total. The
 * confirm menu item and the exit dialog both end in a POST or PUT built from the form, and the
 * fields mode, approvalId and saveRequested decide which request runs and what happens after it
 * succeeds.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.ApprovalFormItem;
import com.pelvara.app.oa.approval.core.ElementExistException;
import com.pelvara.app.oa.approval.core.OptionsCallback;
import com.pelvara.app.oa.approval.element.ReimburseFormElement;
import com.pelvara.app.oa.approval.event.MultiAddEvent;
import com.pelvara.app.oa.approval.event.ReimburseDataChangeEvent;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.MultiForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.UserMetaTypeAdapter;
import com.pelvara.app.oa.core.AppUrls;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Also listens to its MultiForm so the empty placeholder can follow whether any elements remain.
 */
public class ReimburseCreateActivity extends BaseActivity implements View.OnClickListener, MultiForm.FormEmptyListener {

    /**
     * Extra key for a serialized ApprovalOptionsModel; its presence in the intent is what puts the
     * screen into EDIT mode.
     */
    public static final String INTENT_OPTONS = "_options";

    /**
     * Extra key for the approval id used in the update and delete URLs.
     */
    public static final String INTENT_ID = "_id";

    public static final String EDIT = "0";

    public static final String SUBMIT = "1";

    private TextView totalView;

    private MaterialDialog errorDialog;

    private MultiForm form = null;

    private ApprovalOptionsModel options;

    private ApprovalOptionsModel itemOptions;

    /**
     * Chooses between POST to reimburse (SUBMIT) and PUT to reimburse/<id> (EDIT); an edit
     * StatusEvent can switch a new form to EDIT later.
     */
    private String mode = SUBMIT;

    private String approvalId;

    private Context context;

    private RelativeLayout container;

    private FloatingActionButton addButton;

    /**
     * Set only by the save choice of the exit dialog; it makes a successful submit show a toast
     * and finish instead of opening the detail screen.
     */
    private boolean saveRequested = false;

    /**
     * Used both to parse server JSON and to serialize the submitted form, so only fields carrying
     * the Expose annotation travel either way, with UserMeta going through its own adapter.
     */
    private Gson gson = JsonUtils.createGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(UserMeta.class, new UserMetaTypeAdapter()));

    /**
     * Fixed in onCreate and never changed, so confirmExit can tell a form opened for editing (1)
     * from a new form that was switched to EDIT afterwards (0).
     */
    private int initialEditState = 0;//0:新建状态，1:修改状态

    private LabelView labelView;

    private View emptyView;

    private View mainView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Starts the screen with no extras, which leaves options null and the mode at SUBMIT.
     */
    public static void navReimburseCreateActivity(Context context) {
        Intent intent = new Intent(context, ReimburseCreateActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the screen with existing options and an id, which makes onCreate choose EDIT mode.
     */
    public static void navReimburseCreateActivity(Context context, ApprovalOptionsModel optionsModel, String id) {
        Intent intent = new Intent(context, ReimburseCreateActivity.class);
        intent.putExtra(INTENT_OPTONS, optionsModel);
        intent.putExtra(INTENT_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.reimburse_create);
        initToolbar2();
        setTitle("报销审批");
        enableTouchHideKeyboard();
        // The instanceof test keeps a missing or foreign serializable extra from being cast,
        // leaving options null and the screen in SUBMIT mode.
        if (getIntent().hasExtra(INTENT_OPTONS) && getIntent().getSerializableExtra(INTENT_OPTONS) instanceof ApprovalOptionsModel) {
            options = (ApprovalOptionsModel) getIntent().getSerializableExtra(INTENT_OPTONS);
        }
        if (getIntent().hasExtra(INTENT_ID)) {
            approvalId = getIntent().getStringExtra(INTENT_ID);
        }
        // Mode must be set before loadOptions, because the request URL depends on it.
        mode = options == null ? SUBMIT : EDIT;
        initialEditState = options == null ? 0 : 1;
        // loadOptions only starts the request; its success callback writes into form, which
        // bindForm creates on the next line.
        loadOptions();
        bindForm(options, mode);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // form stays null only if bindForm never ran, hence the check.
        if (form != null) form.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mainView != null) {
            // Drops the listener that bindForm attached to the main view, so the margin adjustment
            // stops running once the screen is paused.
            mainView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // Every exit route passes through here, so a refresh StatusEvent goes out whenever the
        // screen closes, including closes triggered by dialogs and close events.
        EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
        super.finish();
    }

    @Override
    public void empty(boolean isEmpty) {
        // Called back by the form; shows the placeholder only while the form has no elements.
        if (emptyView != null) emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onClick(View v) {
        if (R.id.multi_add_btn == v.getId()) {
            // itemOptions stays null until loadOptions succeeds, so tapping add before that, or
            // after a failed load, only shows a toast.
            if (itemOptions != null) {
                ReimburseChildCreateActivity.navReimburseChildCreateActivity(this, itemOptions);
            } else {
                AppHelper.showToast("暂无报销项");
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.next_step);
        // Runs every time the menu is prepared, so the shared next_step item always carries this
        // screen's title.
        menuItem.setTitle("确定");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.next_step:
                saveRequested = false;
                // Mode is read at tap time, so an edit StatusEvent received earlier turns this tap
                // into an update of that approval.
                if (SUBMIT.equals(mode)) {
                    submitCreate();
                } else if (EDIT.equals(mode)) {
                    submitUpdate();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the same confirmation as the back key in onKeyDown.
        confirmExit();
    }

    /**
     * Receives an item chosen on the child screen; a parent element that cannot be added is only
     * logged, leaving the form and total as they were.
     */
    public void onEvent(MultiAddEvent event) {
        try {
            addItem(event.parent, event.data);
        } catch (ElementExistException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the key of a parent whose children changed; removeItem drops it only when it has no
     * children left.
     */
    public void onEvent(ReimburseDataChangeEvent event) {
        removeItem(event.key);
    }

    /**
     * A close event finishes the screen unless it is already finishing; an edit event switches to
     * EDIT with the given id so the next confirm issues a PUT instead of another POST.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseEvent()) {
            if (!isFinishing()) {
                finish();
            }
        } else if (event.isEditApprovalEvent()) {
            mode = EDIT;
            approvalId = event.getId();
        }
    }

    /**
     * Wires the views, places the form at index 0 of the container so the container's existing
     * children stay after it, and fills it from the passed options only in EDIT mode.
     */
    private void bindForm(ApprovalOptionsModel optionsModel, String mode) {
        container = (RelativeLayout) findViewById(R.id.container);
        totalView = (TextView) findViewById(R.id.element_title);
        addButton = (FloatingActionButton) findViewById(R.id.multi_add_btn);
        emptyView = findViewById(R.id.empty_layout);
        form = new MultiForm(this);
        form.setMinimumHeight(computeFormHeight());
        form.setFormEmptyListener(this);
        container.addView(form, 0);
        addButton.setOnClickListener(this);
        if (EDIT.equals(mode) && optionsModel != null) {
            // Rebuilds the existing items, then shows their sum right away rather than waiting for
            // the first add or remove event.
            form.onCreate(optionsModel, true);
            updateTotal();
        }
        labelView = (LabelView) findViewById(R.id.label_view);
        if (labelView != null) {
            labelView.setEditable(true);
        }
        View dash = findViewById(R.id.dash_mid_line);
        if (dash != null) {
            // The dashed divider is drawn with a software layer.
            dash.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (labelView != null) {
            // The label view is made editable and then hidden, so this screen never shows it.
            labelView.setVisibility(View.GONE);
        }
        View dashLine = findViewById(R.id.dash_line_top);
        if (dashLine != null) dashLine.setVisibility(View.GONE);
        mainView = findViewById(R.id.main);
        if (mainView != null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int measuredHeight = addButton.getMeasuredHeight();
                    if (measuredHeight > 0) {
                        ViewGroup.LayoutParams lp = addButton.getLayoutParams();
                        if (lp instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) lp).setMargins(0, -measuredHeight / 2, AndroidUtils.dipToPx(12.0F), 0);
                        }
                    }
                }
            };
            mainView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Minimum form height is the screen height minus the title bar, 72 times
     * AppUrls.displayDensity, 100dp and the status bar. With a 1920px screen, displayDensity 3,
     * dipToPx(100) giving 300 and a 72px status bar, an unmeasured title bar (0 px, as in
     * onCreate) gives 1920 - 0 - 216 - 300 - 72 = 1332.
     */
    private int computeFormHeight() {
        View titleBar = findViewById(R.id.title_bar);
        int barHeight = titleBar == null ? 0 : titleBar.getMeasuredHeight();
        return (int) (AndroidUtils.getScreenHeight(this) - barHeight - (int) (8.0F * AppUrls.displayDensity * 9.0F) - AndroidUtils.dipToPx(100.0F) - AndroidUtils.getStatusBarHeight(this));
    }

    private void loadOptions() {
        showDialog();
        // A new form loads the generic reimburse options, while an edit loads the options of the
        // passed model, which is non-null in that mode because the mode was derived from it.
        // depth=4 covers the root, category, concrete item and field levels that preprocessOptions
        // walks.
        PelvaraRestClient.getWithCallbacks(context, mode.equals(SUBMIT) ? "options/reimburse?depth=4" : String.format("options/%s?depth=4", options.getId()), null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String response, final JSONObject json) {
                dismissDialog();
                // Parsing happens inside a Bolts task; the continuation applies the result only
                // when parsing produced a model, so a failed parse leaves itemOptions null.
                Task.callInBackground(new Callable<ApprovalOptionsModel>() {
                    @Override
                    public ApprovalOptionsModel call() throws Exception {
                        return gson.fromJson(json.toString(), ApprovalOptionsModel.class);
                    }
                }).continueWith(new Continuation<ApprovalOptionsModel, Boolean>() {
                    @Override
                    public Boolean then(final Task<ApprovalOptionsModel> task) throws Exception {
                        if (task.getResult() != null) {
                            // Amount fields are inserted before the options reach the form and the
                            // child screen, so every concrete item starts with a required amount
                            // entry.
                            preprocessOptions(task.getResult());
                            itemOptions = task.getResult();
                            form.setOptions(itemOptions);
                        }
                        return true;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String errCode, String failureTip) {
                dismissDialog();
                // Only these three error codes open the blocking error dialog; any other failure
                // just closes the progress dialog, leaving itemOptions null.
                if ("30512".equals(errCode) || "30511".equals(errCode) || "30510".equals(errCode)) {
                    showErrorDialog(failureTip);
                }
            }
        });
    }

    private void showErrorDialog(String failureTip) {
        // The dialog has a single button that dismisses it and closes the screen, so the user
        // cannot stay on a form whose options failed with one of those codes.
        errorDialog = new MaterialDialog.Builder(context)
                .content(failureTip)
                .positiveText("知道了")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        errorDialog.dismiss();
                        finish();
                    }
                }).build();
        errorDialog.show();
    }

    /*预处理报销Option, 为每个具体报销项的子项列表插入金额输入框*/
    private void preprocessOptions(ApprovalOptionsModel model) {
        if (model == null || model.getChildren() == null) {
            return;
        }
        for (ApprovalOptionsModel category : model.getChildren()) {
            if (category == null || category.getChildren() == null) {
                continue;
            }
            for (ApprovalOptionsModel concreteItem : category.getChildren()) {
                if (concreteItem.getChildren() != null && concreteItem.getChildren().size() > 0) {
                    insertAmountItem(concreteItem.getChildren());
                }
            }
        }
    }

    //插入一个金额输入框
    private void insertAmountItem(List<ApprovalOptionsModel> dataList) {
        String key = getString(R.string.amount_name);
        Map<String, Object> attr = new HashMap<String, Object>();
        attr.put("required", true);
        attr.put("isAmount", true);
        attr.put("unit", getString(R.string.amount_unit));
        ApprovalOptionsModel optionsModel = new ApprovalOptionsModel("_@amount_pre_add", key, "number", attr);
        dataList.add(0, optionsModel);
    }

    /**
     * A parent element is created only the first time one of its children arrives, and it is
     * appended after the current elements; later children reuse it through getElementByKey. A null
     * parent is ignored without touching the total.
     */
    private void addItem(ApprovalOptionsModel parent, ApprovalOptionsModel child) throws ElementExistException {
        if (parent == null) return;
        if (!form.containsKey(parent.getId())) {
            ReimburseFormElement parentElement = new ReimburseFormElement(this, parent, true, true);
            parentElement.setReadOnly(true);
            form.addElement(parentElement, form.getChildCount(), parent.getChildren().size());
        }
        ApprovalFormItem item = form.getElementByKey(parent.getId());
        if (item != null && item instanceof ReimburseFormElement) {
            ((ReimburseFormElement) item).addItem(child);
        }
        updateTotal();
    }

    private void updateTotal() {
        // Sums each element's amount with BigDecimal to avoid floating point drift; elements with
        // amounts 12.50 and 3 give 15.50 before formatting. Null elements are skipped.
        BigDecimal totalAmount = new BigDecimal(0);
        for (ApprovalFormItem item : form.getAllElements()) {
            totalAmount = item != null ? totalAmount.add(new BigDecimal(item.getOptions().getAmount())) : totalAmount;
        }
        totalView.setText(StringUtils.formatMoney(totalAmount, false));
    }

    /**
     * The parent stays while it still has children; the total is recomputed either way, since a
     * child amount may have changed.
     */
    private void removeItem(String key) {
        ApprovalFormItem item = form.getElementByKey(key);
        if (item != null && item instanceof ReimburseFormElement && ((ReimburseFormElement) item).childCount() == 0) {
            form.removeElementByKey(key);
        }
        updateTotal();
    }

    private void submitCreate() {
        if (form == null) return;
        // The true flag differs from the false used by the exit dialog. A null model from the form
        // sends nothing, so the user stays on the form.
        form.submit(new OptionsCallback<FormDataModel>() {
            @Override
            public void onOptionsChanged(Map<String, ApprovalOptionsModel> objectMap, FormDataModel formDataModel) {
                if (formDataModel != null) {
                    showDialog();
                    PelvaraRestClient.postWithJsonCallback(ReimburseCreateActivity.this, "reimburse", null, gson.toJson(formDataModel), new PelvaraRestClient.JsonCallback() {
                        @Override
                        public void onJsonObject(String response, final JSONObject json) {
                            dismissDialog();
                            // After a save from the exit dialog the user is leaving, so only a
                            // toast is shown; otherwise the response is parsed and prepared, then
                            // the detail screen opens.
                            if (saveRequested) {
                                AppHelper.showToast("保存成功");
                                finish();
                            } else {
                                Task.callInBackground(new Callable<ApprovalDetailModel>() {
                                    @Override
                                    public ApprovalDetailModel call() throws Exception {
                                        return DataPreprocessUtil.prepareDetailModel(gson.fromJson(json.toString(), ApprovalDetailModel.class));
                                    }
                                }).continueWith(new Continuation<ApprovalDetailModel, Void>() {
                                    @Override
                                    public Void then(Task<ApprovalDetailModel> task) throws Exception {
                                        if (task.getResult() != null) {
                                            ApprovalDetailActivity.navApprovalDetailActivity(ReimburseCreateActivity.this, task.getResult(), true);
                                        }
                                        return null;
                                    }
                                }, Task.UI_THREAD_EXECUTOR);
                            }
                        }
                    });
                }
            }
        }, true);
    }

    private void submitUpdate() {
        if (form == null) return;
        // Sends the form as a PUT to reimburse/<approvalId>, the id coming from the intent or from
        // an edit StatusEvent; success is handled the same way as in submitCreate.
        form.submit(new OptionsCallback<FormDataModel>() {
            @Override
            public void onOptionsChanged(Map<String, ApprovalOptionsModel> objectMap, FormDataModel formDataModel) {
                if (formDataModel == null) return;
                showDialog();
                PelvaraRestClient.putWithJsonCallback(ReimburseCreateActivity.this, String.format("reimburse/%s", approvalId), null,
                        gson.toJson(formDataModel), new PelvaraRestClient.JsonCallback() {
                            @Override
                            public void onJsonObject(String response, final JSONObject json) {
                                dismissDialog();
                                if (saveRequested) {
                                    AppHelper.showToast("保存成功");
                                    finish();
                                } else {
                                    Task.callInBackground(new Callable<ApprovalDetailModel>() {
                                        @Override
                                        public ApprovalDetailModel call() throws Exception {
                                            return DataPreprocessUtil.prepareDetailModel(gson.fromJson(json.toString(), ApprovalDetailModel.class));
                                        }
                                    }).continueWith(new Continuation<ApprovalDetailModel, Void>() {
                                        @Override
                                        public Void then(Task<ApprovalDetailModel> task) throws Exception {
                                            if (task.getResult() != null) {
                                                ApprovalDetailActivity.navApprovalDetailActivity(ReimburseCreateActivity.this, task.getResult(), true);
                                            }
                                            return null;
                                        }
                                    }, Task.UI_THREAD_EXECUTOR);
                                }
                            }
                        });
            }
        }, true);
    }

    /**
     * Deletes reimburse/<approvalId>; the screen closes whether the call succeeds or fails, with
     * the failure text shown as a toast.
     */
    private void deleteApproval() {
        showDialog();
        PelvaraRestClient.deleteWithCallbacks(context, String.format("%s/%s", "reimburse", approvalId), null, null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String response, JSONObject json) {
                dismissDialog();
                EventBus.getDefault().post(StatusEvent.buildRefreshEvent());
                finish();
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String errCode, String failureTip) {
                dismissDialog();
                AppHelper.showToast(failureTip);
                finish();
            }
        });
    }

    /**
     * Leaves at once when there is no form, when a form that is not in EDIT mode is still empty,
     * or when a form opened for editing is unchanged; any other case asks whether to save or
     * cancel.
     */
    private void confirmExit() {
        if (form == null) {
            finish();
            return;
        }
        if (!EDIT.equals(mode) && form.isEmpty()) {
            finish();
            return;
        }
        if (EDIT.equals(mode) && initialEditState == 1 && !form.checkChanged()) {
            finish();
            return;
        }
        Dialog dialog = new MaterialDialog.Builder(this)
                .items(new CharSequence[]{getString(R.string.save_approval_form), getString(R.string.cancel_approval_form)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                // Set before submitting so the success handlers finish the screen
                                // with a toast instead of opening the detail page.
                                saveRequested = true;
                                form.submit(new OptionsCallback<FormDataModel>() {
                                    @Override
                                    public void onOptionsChanged(Map<String, ApprovalOptionsModel> objectMap, FormDataModel formDataModel) {
                                        // Mode is checked again inside the callback, so the
                                        // request follows whatever mode is current once the form
                                        // has produced its data.
                                        if (SUBMIT.equals(mode)) {
                                            submitCreate();
                                        } else if (EDIT.equals(mode)) {
                                            submitUpdate();
                                        }
                                    }
                                }, false);
                                break;
                            case 1:
                                // EDIT mode with initialEditState 0 means a new form was switched
                                // to EDIT by an edit StatusEvent, so cancelling deletes that
                                // approval by approvalId; any other cancel just closes the screen.
                                if (EDIT.equals(mode) && initialEditState == 0) {
                                    deleteApproval();
                                } else {
                                    finish();
                                }
                                break;
                        }
                    }
                }).build();
        // Skips showing when the screen is already closing or the dialog is already on screen.
        if (!isFinishing() && !dialog.isShowing()) dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the default handling from closing the screen, so every back
        // press goes through confirmExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
