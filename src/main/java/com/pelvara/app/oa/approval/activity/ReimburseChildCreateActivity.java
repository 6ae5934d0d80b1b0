/*
 * Adds one item to a reimbursement. onCreate flattens the stashed option tree into two parallel
 * lists of usable items and the categories they came from. A dialog lists them, the chosen item is
 * copied and bound to a BaseForm, and Next has the form check and fill the copy. The filled copy
 * is then posted in a MultiAddEvent together with its category, and the screen closes.
 */
package com.pelvara.app.oa.approval.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.OptionsCallback;
import com.pelvara.app.oa.approval.event.MultiAddEvent;
import com.pelvara.app.oa.approval.form.BaseForm;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.FormDataModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds one item to a reimbursement: the user picks an item from the option tree (category, then
 * item), fills in its fields, and the filled item goes back to the reimbursement screen together
 * with its category.
 */
public class ReimburseChildCreateActivity extends BaseActivity {

    /**
     * The whole tree taken from the class-keyed stash. It is read only in onCreate to build the
     * two lists.
     */
    private ApprovalOptionsModel options;
    /**
     * categories and items are parallel lists: index i holds an item and the category it came
     * from, so one dialog position selects both.
     */
    private List<ApprovalOptionsModel> categories = new ArrayList<>();
    private List<ApprovalOptionsModel> items = new ArrayList<>();
    /**
     * The chosen category and a copy of the chosen item. item stays null until a choice is made,
     * and Next refuses to submit while it is null.
     */
    private ApprovalOptionsModel category;
    private ApprovalOptionsModel item;
    private TextView typeView;
    private BaseForm form;

    /**
     * The options are the whole reimbursement tree: categories, their items, and each item's
     * fields.
     */
    public static void navReimburseChildCreateActivity(Activity activity, ApprovalOptionsModel options) {
        // The tree goes into the stash keyed by this class instead of the intent, and onCreate
        // takes it back.
        AppHelper.stashByClass(ReimburseChildCreateActivity.class, options);
        activity.startActivity(new Intent(activity, ReimburseChildCreateActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reimburse_child_create_layout);
        initToolbar2();
        setTitle(R.string.reimburse_title);
        enableTouchHideKeyboard();

        Object object = AppHelper.takeByClass(ReimburseChildCreateActivity.class);
        if (object instanceof ApprovalOptionsModel) {
            options = (ApprovalOptionsModel) object;
        }
        if (options != null && options.getChildren() != null) {
            // Lists every item that has at least one field and skips null categories, categories
            // without children, and items without fields. Example: category A with item X (2
            // fields) and item Y (no fields) gives the single pair (A, X).
            for (ApprovalOptionsModel group : options.getChildren()) {
                if (group == null || group.getChildren() == null) {
                    continue;
                }
                for (ApprovalOptionsModel concreteItem : group.getChildren()) {
                    if (concreteItem != null && concreteItem.getChildren() != null && !concreteItem.getChildren().isEmpty()) {
                        categories.add(group);
                        items.add(concreteItem);
                    }
                }
            }
        }

        typeView = (TextView) findViewById(R.id.reimburse_type);
        findViewById(R.id.reimburse_type_layout).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                chooseItem();
            }
        });
        form = new BaseForm(this);
        ((ViewGroup) findViewById(R.id.container)).addView(form, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no usable items a toast says so, and tapping the type row does nothing.
        if (items.isEmpty()) {
            AppHelper.showToast("暂无报销项");
        }
    }

    @Override
    protected void onDestroy() {
        if (form != null) {
            form.onDestroy();
        }
        super.onDestroy();
    }

    private void chooseItem() {
        if (items.isEmpty()) {
            return;
        }
        List<CharSequence> names = new ArrayList<>();
        // Labels read "category - item" in list order, so the picked position indexes both lists.
        for (int i = 0; i < items.size(); i++) {
            names.add(categories.get(i).getName() + " - " + items.get(i).getName());
        }
        new MaterialDialog.Builder(this)
                .items(names.toArray(new CharSequence[names.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        bindItem(position, text);
                    }
                })
                .show();
    }

    /**
     * The form works on a copy, so the option tree keeps its empty fields for the next item.
     */
    private void bindItem(int position, CharSequence text) {
        category = categories.get(position);
        item = ApprovalOptionsModel.copy(items.get(position));
        typeView.setText(text);
        form.onCreate(item, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.next_step) {
            // Next without a chosen item only shows the hint.
            if (item == null) {
                AppHelper.showToast(getString(R.string.reimburse_type_hint));
            } else {
                form.submit(new OptionsCallback<FormDataModel>() {
                    @Override
                    public void onOptionsChanged(Map<String, ApprovalOptionsModel> elements, FormDataModel formData) {
                        // Associations from the form are stored on the copy before it is posted.
                        // The event pairs the copy with the category object from the tree.
                        item.setRelate(form.getRelatedData());
                        EventBus.getDefault().post(new MultiAddEvent(category, item));
                        finish();
                    }
                }, true);
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
