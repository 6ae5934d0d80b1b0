/*
 * Opens a list of labels loaded from the "tag" request and checks the ones passed in. runActivity
 * keeps the callback in a static field and puts a copy of the chosen labels in the intent, and
 * onCreate takes both. A loaded label is checked when it equals a passed-in one. Labels are equal
 * when their ids match, so copies still match freshly loaded labels. On confirm, the checked rows
 * are read back by position, so row order must match the labels list. The confirm item and touch
 * input on the list exist only when a callback came in.
 */
package com.pelvara.app.oa.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.models.LabelListResponse;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the company's labels ("tag") with the given ones checked. With a callback the user may
 * change the choice and confirm it: the chosen labels go to the callback (after being saved to
 * the callback's update path, when it has one). Without a callback the list is only shown.
 */
public class SelectLabelActivity extends BaseActivity {

    private static final String EXTRA_LABELS = "labels";
    /**
     * Id of the confirm menu item, matched in onOptionsItemSelected.
     */
    private static final int MENU_CONFIRM = Menu.FIRST;

    /**
     * Receives the confirmed labels. If an update path is set, confirm first PUTs the chosen ids
     * there and calls back only on success; if none is set, the labels are passed on at once.
     */
    public abstract static class LabelSelectCallback {
        private String updatePath;

        public void setUpdatePath(String updatePath) {
            this.updatePath = updatePath;
        }

        public String getUpdatePath() {
            return updatePath;
        }

        public abstract void onLabelsSelected(List<LabelModel> labels);
    }

    /** The callback of the screen being opened; an object cannot travel in the intent. */
    private static LabelSelectCallback pendingCallback;

    /**
     * Null when the screen was opened without a callback; then the list is disabled and no confirm
     * item exists.
     */
    private LabelSelectCallback callback;
    private ListView listView;
    /**
     * Labels from the last load in row order; index i here is row i of the list.
     */
    private final List<LabelModel> labels = new ArrayList<>();
    /**
     * Labels checked on entry, matched against loaded labels through LabelModel.equals, which
     * compares ids.
     */
    private List<LabelModel> selected;

    /**
     * The callback waits in the static field until the started screen's onCreate takes it, and a
     * second call before that replaces it. The list is copied into an ArrayList so it can travel
     * as a Serializable extra; a null list becomes an empty one.
     */
    public static void runActivity(Context context, List<LabelModel> selected, LabelSelectCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, SelectLabelActivity.class);
        intent.putExtra(EXTRA_LABELS, selected == null ? new ArrayList<LabelModel>() : new ArrayList<>(selected));
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_label);
        initToolbar2();
        setTitle(R.string.select_label_title);

        // Taken and cleared at once, so a later start without a callback cannot pick this one up.
        callback = pendingCallback;
        pendingCallback = null;
        selected = (List<LabelModel>) getIntent().getSerializableExtra(EXTRA_LABELS);
        if (selected == null) {
            selected = new ArrayList<>();
        }

        listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Without a callback the rows cannot be toggled, which makes the list read-only.
        listView.setEnabled(callback != null);
        loadLabels();
    }

    private void loadLabels() {
        showDialog();
        PelvaraRestClient.getBuilder("tag").tag(this).execute(new ResponseCallback<WbgResponse<LabelListResponse>>() {
            @Override
            public void onSuccess(WbgResponse<LabelListResponse> response) {
                dismissDialog();
                // Cleared before filling so a reload adds no duplicate rows; a response without
                // data or items leaves the list empty.
                labels.clear();
                if (response.data != null && response.data.items != null) {
                    labels.addAll(response.data.items);
                }
                showLabels();
            }

            @Override
            public void onError(String status, String message) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    private void showLabels() {
        List<String> names = new ArrayList<>();
        for (LabelModel label : labels) {
            names.add(label.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are set after the adapter, by position. For example, with labels [A id 1, B id 2]
        // and a selected copy with id 2, only row 1 is checked.
        for (int i = 0; i < labels.size(); i++) {
            listView.setItemChecked(i, selected.contains(labels.get(i)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (callback != null) {
            menu.add(Menu.NONE, MENU_CONFIRM, Menu.NONE, R.string.confirm).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CONFIRM) {
            confirm();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirm() {
        final List<LabelModel> chosen = new ArrayList<>();
        // Rows and labels share indices, so each checked position maps straight back to its label.
        for (int i = 0; i < labels.size(); i++) {
            if (listView.isItemChecked(i)) {
                chosen.add(labels.get(i));
            }
        }
        if (TextUtils.isEmpty(callback.getUpdatePath())) {
            callback.onLabelsSelected(chosen);
            finish();
            return;
        }
        // Body shape is {"tagIds":[...]}; chosen ids 3 and 7 give {"tagIds":[3,7]}.
        JSONObject body = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            for (LabelModel label : chosen) {
                ids.put(label.getId());
            }
            body.put("tagIds", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showDialog();
        // The callback runs and the screen closes only after the server accepts. On error only the
        // toast shows and the screen stays open, so the user can confirm again.
        PelvaraRestClient.putBuilder(callback.getUpdatePath()).tag(this).body(body.toString())
                .execute(new ResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onSuccess(WbgResponse<Void> response) {
                        dismissDialog();
                        callback.onLabelsSelected(chosen);
                        finish();
                    }

                    @Override
                    public void onError(String status, String message) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }
}
