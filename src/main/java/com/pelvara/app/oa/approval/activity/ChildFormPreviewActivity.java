/*
 * Shows one subform or reimbursement row as a form of its own and reports the result over the
 * EventBus instead of returning it. The row model does not travel in the intent. It goes into
 * AppHelper's stash keyed by this class, is taken back in onCreate, and is stashed again in
 * onSaveInstanceState so a re-created screen can take it. Save lets BaseForm check and write the
 * fields, then posts an add or edit event carrying the parent key and the same model instance.
 * Delete posts a delete event after the user confirms.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.OptionsCallback;
import com.pelvara.app.oa.approval.event.ChildItemAddEvent;
import com.pelvara.app.oa.approval.event.MultiDelEvent;
import com.pelvara.app.oa.approval.event.MultiEditEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Shows one row of a subform or reimbursement as a form of its own. A new row is filled in and
 * added to the element with the parent key; an existing row can be changed or deleted when its
 * element is editable, otherwise it is only shown.
 */
public class ChildFormPreviewActivity extends BaseActivity {

    private static final String INTENT_MODEL = "_child_model";
    /**
     * Extra keys read back in onCreate. The row model itself goes through the class-keyed stash,
     * not through these extras.
     */
    private static final String INTENT_KEY = "_parent_key";
    private static final String INTENT_EDITABLE = "_editable";
    private static final String INTENT_ADD = "_add";

    /**
     * The row being shown. The form writes into this instance and the events post it, so listeners
     * receive the edited values.
     */
    private ApprovalOptionsModel model;
    /**
     * Key of the parent element. Every event carries it so the listener can tell which element the
     * row belongs to.
     */
    private String key;
    private boolean editable;
    private boolean isAdd;
    private BaseForm form;
    /**
     * Fixed in onCreate by whether the row has a relate model. save reads it to decide whether to
     * copy the form's associations back into the row.
     */
    private boolean showRelate;

    /**
     * @param required whether the parent element requires rows
     * @param editable whether the row's fields can be changed
     * @param isAdd    true for a new row built from the template
     */
    public static void navChildFormPreviewActivity(Context context, ApprovalOptionsModel model, String key,
                                                   boolean required, boolean editable, boolean isAdd) {
        Intent intent = new Intent(context, ChildFormPreviewActivity.class);
        // The model goes into the stash keyed by this activity class rather than into the intent,
        // so onCreate must take it from there.
        AppHelper.stashByClass(ChildFormPreviewActivity.class, model);
        intent.putExtra(INTENT_KEY, key);
        intent.putExtra(INTENT_EDITABLE, editable);
        intent.putExtra(INTENT_ADD, isAdd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_approval_layout);
        initToolbar2();
        enableTouchHideKeyboard();

        // If nothing of the right type was stashed, model stays null and the screen finishes below
        // before any view uses it.
        Object object = AppHelper.takeByClass(ChildFormPreviewActivity.class);
        if (object instanceof ApprovalOptionsModel) {
            model = (ApprovalOptionsModel) object;
        }
        key = getIntent().getStringExtra(INTENT_KEY);
        editable = getIntent().getBooleanExtra(INTENT_EDITABLE, false);
        isAdd = getIntent().getBooleanExtra(INTENT_ADD, false);
        if (model == null) {
            finish();
            return;
        }
        setTitle(model.getName());

        form = new BaseForm(this);
        ((ViewGroup) findViewById(R.id.container)).addView(form, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // editable is passed straight to the form, which decides whether its fields accept input.
        form.onCreate(model, editable);
        // Only rows that carry associations (reimbursement items) show them.
        showRelate = model.getRelateModel() != null;
        if (showRelate) {
            form.setAssociateData(model.getRelateModel());
            form.setAssociateEditable(editable);
        } else {
            // Rows without a relate model have no associations, so the association footer is
            // hidden.
            form.hideFooterView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stashes the model again so that a re-created activity takes it in onCreate. model is
        // null here only when onCreate already finished the screen.
        if (model != null) {
            AppHelper.stashByClass(ChildFormPreviewActivity.class, model);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back without a re-creation: the model stashed for one is taken back, so the next row
        // opened does not get it.
        AppHelper.takeByClass(ChildFormPreviewActivity.class);
    }

    @Override
    protected void onDestroy() {
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A read-only row gets no menu items. A new editable row gets only save, since it has
        // nothing to delete yet. An existing editable row gets both delete and save.
        if (editable) {
            if (!isAdd) {
                menu.add(Menu.NONE, R.id.delete, Menu.NONE, R.string.approval_delete)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            menu.add(Menu.NONE, R.id.save, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            save();
            return true;
        } else if (item.getItemId() == R.id.delete) {
            new MaterialDialog.Builder(this)
                    .content(R.string.approval_del_dialog_title)
                    .positiveText(R.string.dialog_del_button)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Posts the delete with the parent key and the row model, then closes
                            // without waiting for any listener.
                            EventBus.getDefault().post(new MultiDelEvent(key, model));
                            finish();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The form writes the entered values into the row's fields before calling back.
     */
    private void save() {
        // The true argument makes the form check its fields before calling back.
        form.submit(new OptionsCallback<FormDataModel>() {
            @Override
            public void onOptionsChanged(Map<String, ApprovalOptionsModel> elements, FormDataModel formData) {
                if (showRelate) {
                    model.setRelate(form.getRelatedData());
                }
                // A new row is posted as an add and an existing row as an edit. Both events carry
                // the same key and model.
                if (isAdd) {
                    EventBus.getDefault().post(new ChildItemAddEvent(key, model));
                } else {
                    EventBus.getDefault().post(new MultiEditEvent(key, model));
                }
                finish();
            }
        }, true);
    }
}
