/*
 * Fills in an approval form and sends it to the server, then hands the reply to the detail screen.
 * A form arrives by one of three paths: an existing approval taken from the class-keyed stash,
 * options carried in the intent, or a deep link whose form is fetched by type. mode and approvalId
 * decide whether send posts to type or puts to type/id. A StatusEvent from the detail screen can
 * switch the screen to EDIT later. Back goes through confirmExit, and the saveRequested flag
 * decides whether a successful reply closes the screen or opens the detail screen.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.OptionsCallback;
import com.pelvara.app.oa.approval.event.StatusEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalDetailModel;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.UserMetaTypeAdapter;
import com.pelvara.app.oa.associate.model.RelateModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.UserMeta;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Fills in a general or leave approval form and sends it: a new form is posted to its type, an
 * existing one is put to type/id. The reply opens the detail screen, where the approval flow is
 * chosen and the approval submitted; coming back from there to edit turns this screen into an
 * edit of that approval.
 */
@DeepLink("qywzk://approve/createbytype")
public class GeneralApprovalActivity extends BaseActivity {

    /**
     * Serializable extra holding the form options, filled by the options overload of
     * navGeneralApprovalActivity.
     */
    public static final String INTENT_OPTIONS = "_options";
    /**
     * Boolean extra saying an approval detail waits in the class-keyed stash. The detail itself is
     * not in the intent.
     */
    public static final String INTENT_EDIT_DETAIL = "_edit_detail";

    /**
     * Values of mode. EDIT sends a PUT to type/id and SUBMIT sends a POST to type. mode starts as
     * SUBMIT and becomes EDIT when an existing approval is opened or when an edit event arrives.
     */
    private static final String EDIT = "0";
    private static final String SUBMIT = "1";

    private BaseForm form;
    private ApprovalOptionsModel options;
    private RelateModel relate;
    /**
     * Path segment of every request. It comes from the detail when editing and from typeOf
     * otherwise.
     */
    private String approvalType;
    /**
     * Id of the approval being edited, taken from the detail or from an edit event. It is read
     * only for a PUT or a DELETE.
     */
    private String approvalId;
    private String mode = SUBMIT;
    /**
     * 0 for a form opened new, 1 for one opened to edit an existing approval.
     */
    private int initialEditState = 0;
    /**
     * Set by the save choice of the exit dialog: the reply then only closes the screen.
     */
    private boolean saveRequested = false;

    private Gson gson = JsonUtils.createGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(UserMeta.class, new UserMetaTypeAdapter()));

    public static void navGeneralApprovalActivity(Context context, ApprovalOptionsModel options) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        intent.putExtra(INTENT_OPTIONS, options);
        context.startActivity(intent);
    }

    /**
     * Opens an existing approval for editing; its first category holds the form with its values.
     */
    public static void navGeneralApprovalActivity(Context context, ApprovalDetailModel detail) {
        Intent intent = new Intent(context, GeneralApprovalActivity.class);
        // The detail goes into the stash keyed by this class. onCreate takes it only when the
        // boolean extra is set.
        AppHelper.stashByClass(GeneralApprovalActivity.class, detail);
        intent.putExtra(INTENT_EDIT_DETAIL, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_approval_layout);
        initToolbar2();
        enableTouchHideKeyboard();
        // Registered before anything can post a StatusEvent, and unregistered in onDestroy.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        form = new BaseForm(this);
        ((ViewGroup) findViewById(R.id.container)).addView(form, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The three entry paths are tried in this order. If none applies, options stays null,
        // nothing is bound, and confirmExit simply finishes.
        if (intent.getBooleanExtra(INTENT_EDIT_DETAIL, false)) {
            Object object = AppHelper.takeByClass(GeneralApprovalActivity.class);
            if (object instanceof ApprovalDetailModel) {
                ApprovalDetailModel detail = (ApprovalDetailModel) object;
                // If the detail has no categories, options stays null and bindForm shows nothing,
                // although mode is still EDIT.
                if (detail.getCategories() != null && !detail.getCategories().isEmpty()) {
                    options = detail.getCategories().get(0);
                }
                approvalType = detail.getType();
                approvalId = detail.getId();
                relate = detail.getRelate();
                mode = EDIT;
                // Marks a screen opened on an existing approval. confirmExit then lets an
                // unchanged form close at once and never deletes the approval.
                initialEditState = 1;
            }
            bindForm();
        } else if (intent.getSerializableExtra(INTENT_OPTIONS) instanceof ApprovalOptionsModel) {
            options = (ApprovalOptionsModel) intent.getSerializableExtra(INTENT_OPTIONS);
            approvalType = typeOf(options);
            bindForm();
        } else if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            loadOptions(intent.getStringExtra("type"));
        }
        // Tells the form list that a form is open, so it can close.
        EventBus.getDefault().post(StatusEvent.buildFormCreateEvent());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * A form's approval type is its options type; forms without one are general approvals.
     */
    private static String typeOf(ApprovalOptionsModel options) {
        // Example: a type of "leave" stays "leave", while a null or empty type, or null options,
        // gives "general".
        return options == null || TextUtils.isEmpty(options.getType()) ? "general" : options.getType();
    }

    private void bindForm() {
        // Nothing can be shown until options exist. The deep-link path calls this again once
        // loading succeeds.
        if (options == null) {
            return;
        }
        setTitle(options.getName());
        // A form on this screen is always editable.
        form.onCreate(options, true);
        if (relate != null) {
            form.setAssociateData(relate);
        }
    }

    /**
     * Loads the form named by a deep link the same way the form list does.
     */
    private void loadOptions(final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        showDialog();
        PelvaraRestClient.getWithCallbacks(this, String.format("options/%s?depth=3", name), null, new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String msg, JSONObject object) {
                dismissDialog();
                // A reply without a body gives no model, and a model without children is ignored,
                // so the screen stays empty.
                ApprovalOptionsModel loaded = object == null ? null : gson.fromJson(object.toString(), ApprovalOptionsModel.class);
                if (loaded != null && loaded.getChildren() != null) {
                    DataPreprocessUtil.fillFormValues(name, loaded, null);
                    options = loaded;
                    approvalType = typeOf(loaded);
                    bindForm();
                }
            }
        }, new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String errCode, String failureTip) {
                dismissDialog();
                AppHelper.showToast(failureTip);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            submit(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * checkForm true validates the elements and the leave balance first; a save from the exit
     * dialog sends the form as it is.
     */
    private void submit(boolean checkForm) {
        // Before the options load there is no form to submit.
        if (options == null) {
            return;
        }
        form.submit(new OptionsCallback<FormDataModel>() {
            @Override
            public void onOptionsChanged(Map<String, ApprovalOptionsModel> elements, FormDataModel formData) {
                // A null formData sends nothing.
                if (formData != null) {
                    send(formData);
                }
            }
        }, checkForm);
    }

    private void send(FormDataModel formData) {
        showDialog();
        PelvaraRestClient.JsonCallback onReply = new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String response, final JSONObject json) {
                dismissDialog();
                // saveRequested is set only by the save choice of the exit dialog. The reply then
                // confirms the save and closes the screen instead of opening the detail screen.
                if (saveRequested) {
                    AppHelper.showToast(getString(R.string.toast_save_success));
                    finish();
                } else {
                    openDetail(json);
                }
            }
        };
        PelvaraRestClient.FailureCallback onFailure = new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String errCode, String failureTip) {
                dismissDialog();
                // Cleared after a failed save so that a later Next opens the detail screen as
                // usual.
                saveRequested = false;
                AppHelper.showToast(failureTip);
            }
        };
        // Example: with type "general", SUBMIT posts to "general", while EDIT with id 42 puts to
        // "general/42".
        if (SUBMIT.equals(mode)) {
            PelvaraRestClient.postWithCallbacks(this, approvalType, null, gson.toJson(formData), onReply, onFailure);
        } else {
            PelvaraRestClient.putWithCallbacks(this, String.format("%s/%s", approvalType, approvalId), null,
                    gson.toJson(formData), onReply, onFailure);
        }
    }

    private void openDetail(final JSONObject json) {
        if (json == null) {
            return;
        }
        // The reply is parsed and prepared off the main thread. The continuation runs on the UI
        // thread and starts the detail screen, or does nothing if the result is null.
        Task.callInBackground(new Callable<ApprovalDetailModel>() {
            @Override
            public ApprovalDetailModel call() throws Exception {
                return DataPreprocessUtil.prepareDetailModel(gson.fromJson(json.toString(), ApprovalDetailModel.class));
            }
        }).continueWith(new Continuation<ApprovalDetailModel, Void>() {
            @Override
            public Void then(Task<ApprovalDetailModel> task) throws Exception {
                if (task.getResult() != null) {
                    ApprovalDetailActivity.navApprovalDetailActivity(GeneralApprovalActivity.this, task.getResult(), true);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void deleteApproval() {
        showDialog();
        // Deletes the approval sent from this screen. Success posts a refresh StatusEvent before
        // closing. Failure shows the tip and still closes.
        PelvaraRestClient.deleteWithCallbacks(this, String.format("%s/%s", approvalType, approvalId), null, null,
                new PelvaraRestClient.JsonCallback() {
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
     * An unchanged form closes at once. Otherwise the user saves it or drops it; dropping a form
     * that was already sent from this screen deletes that approval.
     */
    private void confirmExit() {
        // && binds tighter than ||. The screen closes at once when there are no options, or when
        // nothing changed and the form is either unsent (SUBMIT) or was opened on an existing
        // approval. An unchanged form that was already sent from here still shows the dialog.
        if (options == null || !form.checkChanged() && (SUBMIT.equals(mode) || initialEditState == 1)) {
            finish();
            return;
        }
        Dialog dialog = new MaterialDialog.Builder(this)
                .items(new CharSequence[]{getString(R.string.save_approval_form), getString(R.string.cancel_approval_form)})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Save sends the form unchecked. Dropping deletes only an approval this
                        // screen sent itself, that is EDIT reached through an edit event while
                        // initialEditState is 0. Any other drop just closes.
                        if (position == 0) {
                            saveRequested = true;
                            submit(false);
                        } else if (EDIT.equals(mode) && initialEditState == 0) {
                            deleteApproval();
                        } else {
                            finish();
                        }
                    }
                }).build();
        // Keeps the dialog from being shown on a screen that is already finishing.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed to confirmExit. onBackPressed routes to the
        // same place for paths that reach it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * A close event ends the screen; an edit event, sent when the detail screen goes back to
     * editing, makes the next send an update of that approval.
     */
    public void onEvent(StatusEvent event) {
        if (event.isCloseEvent()) {
            // The isFinishing check keeps a second close event, or one that arrives while the
            // screen is closing, from finishing it again.
            if (!isFinishing()) {
                finish();
            }
        } else if (event.isEditApprovalEvent()) {
            mode = EDIT;
            approvalId = event.getId();
        }
    }
}
