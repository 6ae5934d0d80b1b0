/*
 * Shows report templates in sections, usable ones first, then stopped ones and, on request,
 * deleted ones, and returns the tapped template to the caller. Two requests fill three lists, and
 * refreshList rebuilds the adapter's sections from all of them after each response or each toggle
 * of the header checkbox. The row whose id matches the caller's selectedId gets a check icon.
 * Tapping a row sets RESULT_OK with the template's id and name under SELECTED_ID and SELECTED_NAME
 * and finishes.
 */
package com.pelvara.app.oa.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.report.adapter.PinnedAdapter;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportTemplateList extends BaseActivity {

    /**
     * The same keys are used for the incoming selected id and for the returned id and name.
     */
    public static final String SELECTED_ID = ".selected.id";
    public static final String SELECTED_NAME = ".selected.name";

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Toggled by the checkbox in the first section header; when true, refreshList appends the
     * deleted section.
     */
    boolean showDeleted;
    String selectedId;
    /**
     * Label of the first section; bindPinHeader also compares header labels against it to find
     * that first header.
     */
    String defaultName;
    List<Template> usableTemplates = new ArrayList<>();
    List<Template> stoppedTemplates = new ArrayList<>();
    List<Template> deletedTemplates = new ArrayList<>();
    TemplateAdapter adapter;

    /**
     * The given id only decides which row shows the check icon; a null id checks only a template
     * whose own id is null.
     */
    public static void runActivity(Activity activity, String selectedId, int requestCode) {
        Intent intent = new Intent(activity, ReportTemplateList.class);
        intent.putExtra(SELECTED_ID, selectedId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_template_list);
        ButterKnife.bind(this);

        selectedId = getIntent().getStringExtra(SELECTED_ID);
        defaultName = getString(R.string.report_template);
        initToolbar2();
        setTitle(R.string.report_template);
        initList();
    }

    private void initList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setInsets(AndroidUtils.dipToPx(48.0F), 0, 0, 0);
        mRecyclerView.addItemDecoration(divider);

        adapter = new TemplateAdapter();
        mRecyclerView.setAdapter(adapter);
        // Loads the templates; it is called once at startup.
        loadTemplates();
    }

    private void loadTemplates() {
        // The loading dialog belongs to the first request only; the deleted-template request runs
        // in parallel without it.
        showDialog();
        PelvaraRestClient.getBuilder("reports/templates")
                .addParam("admin", "true")
                .execute(new ResponseCallback<WbgResponse<List<Template>>>() {
                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        showToast(R.string.get_template_failed);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<Template>> response) {
                        super.onSuccess(response);
                        List<Template> data = response.data;
                        // A null data list leaves the lists as they are and skips the refresh.
                        if (data != null) {
                            for (Template item : data) {
                                // Each template goes to exactly one of the usable or stopped
                                // lists, depending on isUsable.
                                if (item.isUsable()) {
                                    usableTemplates.add(item);
                                } else {
                                    stoppedTemplates.add(item);
                                }
                            }
                            refreshList();
                        }
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                        super.onFinish();
                    }
                });

        // Deleted templates are fetched even while hidden, so toggling the checkbox needs no new
        // request.
        PelvaraRestClient.getBuilder("reports/templates/deleted")
                .execute(new ResponseCallback<WbgResponse<List<Template>>>() {
                    @Override
                    public void onError(String code, String message) {
                        super.onError(code, message);
                        showToast(R.string.get_template_failed);
                    }

                    @Override
                    public void onSuccess(WbgResponse<List<Template>> response) {
                        super.onSuccess(response);
                        List<Template> data = response.data;
                        if (data != null) {
                            deletedTemplates.clear();
                            deletedTemplates.addAll(data);
                            // Either response may arrive first; since refreshList rebuilds from
                            // all three lists each time, the later call shows everything loaded so
                            // far.
                            refreshList();
                        }
                    }
                });
    }

    private void refreshList() {
        // The usable section is added even when empty, so the header holding the checkbox is
        // always present; the stopped section appears only if non-empty. For example 3 usable, 0
        // stopped and 2 deleted with showDeleted true gives two sections.
        adapter.clear();
        adapter.addSection(defaultName, usableTemplates);

        if (!stoppedTemplates.isEmpty()) {
            adapter.addSection(getString(R.string.already_stopped), stoppedTemplates);
        }
        if (showDeleted) {
            adapter.addSection(getString(R.string.already_delete), deletedTemplates);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only sets the result; the click handler finishes the activity right after.
     */
    private void returnSelection(Template template) {
        Intent result = new Intent();
        result.putExtra(SELECTED_ID, template.getId());
        result.putExtra(SELECTED_NAME, template.getName());
        setResult(RESULT_OK, result);
    }

    /**
     * Section headers arrive as String labels and rows as Template objects, as the casts in the
     * bind methods require; every row uses view type 0.
     */
    private class TemplateAdapter extends PinnedAdapter {

        @Override
        public int getDataItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.report_template_list_pin, parent, false);
            return new PinViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.report_template_list_item, parent, false);
            return new TemplateViewHolder(view);
        }

        @Override
        public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            bindTemplate((TemplateViewHolder) holder, position, (Template) data);
        }

        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
            bindPinHeader((PinViewHolder) holder, position, (String) data);
        }

        public void bindPinHeader(PinViewHolder holder, int position, String label) {
            // Only the header whose label equals defaultName is treated as the first one and gets
            // the checkbox.
            holder.bindPin(label, defaultName.equals(label));
        }

        public void bindTemplate(TemplateViewHolder holder, int position, final Template template) {
            // A null template binds nothing, leaving whatever the recycled holder showed before.
            if (template == null) {
                return;
            }
            // TextUtils.equals handles a null selectedId without throwing.
            holder.setChecked(TextUtils.equals(selectedId, template.getId()));
            holder.setName(template.getName());
            // A new listener is set on each bind so a recycled row returns the template it
            // currently shows.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    returnSelection(template);
                    finish();
                }
            });
        }
    }

    private class PinViewHolder extends RecyclerView.ViewHolder {

        TextView pinLabel;
        CheckBox showDeletedCheck;

        public PinViewHolder(View itemView) {
            super(itemView);
            pinLabel = (TextView) itemView.findViewById(R.id.tv_pin);
            showDeletedCheck = (CheckBox) itemView.findViewById(R.id.checkbox);

            showDeletedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This listener is attached once per holder. Rebinding a recycled header
                    // through bindPin resets the checkbox to match showDeleted.
                    if (showDeleted == isChecked) {
                        return;
                    }
                    // Only a real change reaches here; the setChecked in bindPin passes the
                    // current showDeleted, stops at the check above and so never triggers a second
                    // refresh.
                    showDeleted = isChecked;
                    // 切换列表状态
                    refreshList();
                }
            });
        }

        /**
         * The first header is 44dp tall and shows the checkbox synced to showDeleted; other
         * headers are 30dp and keep the checkbox INVISIBLE, so it still takes up space without
         * being shown.
         */
        public void bindPin(String label, boolean isFirst) {
            pinLabel.setText(label);

            if (isFirst) {
                itemView.getLayoutParams().height = AndroidUtils.dipToPx(44.0F);
                showDeletedCheck.setChecked(showDeleted);
                showDeletedCheck.setVisibility(View.VISIBLE);
            } else {
                itemView.getLayoutParams().height = AndroidUtils.dipToPx(30.0F);
                showDeletedCheck.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Row holder showing a template's name and, when it is the selected one, a check icon.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        TextView nameView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_check);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

        /**
         * Clearing the drawable matters because holders are recycled; otherwise a reused row could
         * keep an earlier check icon.
         */
        public void setChecked(boolean isChecked) {
            if (isChecked) {
                checkIcon.setImageResource(R.drawable.ic_check_blue);
            } else {
                checkIcon.setImageDrawable(null);
            }
        }

        public void setName(String name) {
            nameView.setText(name);
        }
    }
}
