/*
 * Builds the report manager header, an inflated layout with a count label, a grid of users and, in
 * subordinate mode, a remind button. The constructor's viewMode picks one branch. MODE_MINE sets
 * up a CommittedAdapter and hides the remind text, MODE_SUBORDINATE sets up an UncommittedAdapter
 * and the remind actions, and any other value throws. Callers then fill the grid with the setter
 * that matches the mode, and must set the reporter name before the remind actions are used.
 */
package com.pelvara.app.oa.report.header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportTypeLabels;
import com.pelvara.app.oa.report.activity.ReportManagerMoreInfoActivity;
import com.pelvara.app.oa.report.activity.SendMesRemindCommitActivity;
import com.pelvara.app.oa.report.adapter.CommittedAdapter;
import com.pelvara.app.oa.report.adapter.UncommittedAdapter;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.AdapterItemClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.view.MyGridView;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * Report Manager's Header
 */
public class ReportHeaderView {
    /**
     * Inflated without a parent; callers place it in their layout through getView.
     */
    private View headerView;
    private Activity activity;
    private TextView committedText;
    private MyGridView gridView;
    private TextView remindText;
    /**
     * The constructor creates only one of these two adapters, chosen by the mode, and the other
     * stays null.
     */
    private CommittedAdapter committedAdapter;
    private UncommittedAdapter uncommittedAdapter;
    private TemplateSimpleInfo templateInfo;
    private long reportDate;
    /**
     * Kept so that hasNoData knows which adapter to ask.
     */
    private int reportMode = ReportCodes.MODE_MINE;
    private String reporterName;
    /**
     * Full totals taken from the setters' realCount, passed on to the more screen. They can be
     * larger than the list the grid shows.
     */
    private int committedCount, uncommittedCount;

    public ReportHeaderView(final Activity activity, @NonNull TemplateSimpleInfo info, long date, int viewMode) {
        templateInfo = info;
        reportDate = date;
        this.activity = activity;
        reportMode = viewMode;
        headerView = activity.getLayoutInflater().inflate(R.layout.reportmanger_header, null);

        committedText = (TextView) headerView.findViewById(R.id.tv_uncommitcout);
        remindText = (TextView) headerView.findViewById(R.id.textview_remindcommit);
        gridView = (MyGridView) headerView.findViewById(R.id.gridview_uncommit);

        switch (viewMode) {
            case ReportCodes.MODE_MINE: {
                committedAdapter = new CommittedAdapter(activity, null);
                gridView.setAdapter(committedAdapter);
                gridView.setOnItemClickListener(new AdapterItemClickListener() {
                    @Override
                    public void onSingleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // With more entries than fit, the last visible cell (getMaxToShow() - 1)
                        // is the "more" cell and opens the full list rather than a user, so it
                        // must not be read from getDatas().
                        if (position == committedAdapter.getMaxToShow() - 1
                                && committedAdapter.getDatas().size() > committedAdapter.getMaxToShow()) { // more
                            // Passes committedCount, the real total from setCommittedData, rather
                            // than the size of the list shown in the grid.
                            ReportManagerMoreInfoActivity.actionStartActivity(activity, ReportCodes.REPORT_COMMITTED_ALL,
                                    reportDate, templateInfo.getType(), committedCount);
                        } else {
                            // Any other position indexes the data list directly. A null userIdInfo
                            // shows a toast instead of opening the contact.
                            ReportManagerModel.CommittedUsersEntity entity = committedAdapter.getDatas().get(position);
                            UserMeta meta = entity.userIdInfo;
                            if (meta != null) {
                                UserContactDetailActivity.runActivity(activity, meta.id);
                            } else {
                                Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                remindText.setVisibility(View.GONE);

                break;
            }
            case ReportCodes.MODE_SUBORDINATE: {
                // The header remind button builds its title from reporterName and the type label.
                // Unlike the per-user action in showUserActions, it adds no target_id.
                remindText.setVisibility(View.VISIBLE);
                remindText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String reporttitle = reporterName
                                + "的"
                                + ReportTypeLabels.getTypeLabel(activity, templateInfo.getType());
                        Intent intent = new Intent(activity, SendMesRemindCommitActivity.class);
                        intent.putExtra("reportdate", reporttitle);
                        intent.putExtra("date", reportDate);
                        intent.putExtra("type", templateInfo.getType());
                        activity.startActivity(intent);
                    }
                });
                uncommittedAdapter = new UncommittedAdapter(activity, null);
                gridView.setAdapter(uncommittedAdapter);
                gridView.setOnItemClickListener(new AdapterItemClickListener() {
                    @Override
                    public void onSingleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Uses the same more-cell rule as the committed grid. For example, if
                        // getMaxToShow() were 8 with 10 entries, position 7 opens the full list,
                        // while with exactly 8 entries it opens that user.
                        if (position == uncommittedAdapter.getMaxToShow() - 1
                                && uncommittedAdapter.getDatas().size() > uncommittedAdapter.getMaxToShow()) { // more
                            // Also passes reporterName, which the committed branch does not pass.
                            ReportManagerMoreInfoActivity.actionStartActivity(activity, ReportCodes.REPORT_UNCOMMITTED_ALL,
                                    reportDate, templateInfo.getType(), uncommittedCount, reporterName);
                        } else {
                            // Entries here are UserMeta objects themselves. A null entry shows a
                            // toast; otherwise an action sheet opens.
                            final UserMeta meta = uncommittedAdapter.getDatas().get(position);
                            if (meta != null) {
                                showUserActions(meta);
                            } else {
                                Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                break;
            }
            default:
                // Only the two mode codes are accepted.
                throw new IllegalArgumentException();
        }


    }

    public View getView() {
        return headerView;
    }

    /**
     * Valid only in MODE_MINE, since committedAdapter is null in the other mode. realCount fills
     * the count label and is stored for the more screen, while list holds only what the grid
     * shows.
     */
    public void setCommittedData(List<ReportManagerModel.CommittedUsersEntity> list, int realCount) {
        committedCount = realCount;
        committedText.setText(String.format(activity.getString(R.string.commitedNum), realCount));
        committedAdapter.setDatas(list);
        committedAdapter.notifyDataSetChanged();
    }

    /**
     * Valid only in MODE_SUBORDINATE. It writes into the same committedText label as the committed
     * setter, using the uncommitted format string.
     */
    public void setUncommittedData(List<UserMeta> list, int realCount) {
        uncommittedCount = realCount;
        committedText.setText(String.format(activity.getString(R.string.uncommitedNum), realCount));
        uncommittedAdapter.setDatas(list);
        uncommittedAdapter.notifyDataSetChanged();
    }

    /**
     * Empty means the current mode's adapter reports no rows, whatever realCount was passed.
     */
    public boolean hasNoData() {
        if (reportMode == ReportCodes.MODE_MINE) {
            return committedAdapter.getCount() <= 0;
        } else if (reportMode == ReportCodes.MODE_SUBORDINATE ) {
            return uncommittedAdapter.getCount() <= 0;
        }

        return false;
    }

    /**
     * The name is read when a remind action is clicked, not here, so it can be set after
     * construction but must be set before those clicks.
     */
    public void setReporterName(String name) {
        reporterName = name;
    }

    /**
     * Builds a two-item sheet for one user. The remind item opens SendMesRemindCommitActivity with
     * the header's extras plus this user's target_id, and the second item opens the contact detail
     * for the same id.
     */
    private void showUserActions(final UserMeta user) {
        ArrayList<ActionSheetItem> items = new ArrayList<>();

        items.add(new ActionSheetItem("提醒", new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                String reporttitle = reporterName
                        + "的"
                        + ReportTypeLabels.getTypeLabel(activity, templateInfo.getType());
                Intent intent = new Intent(activity, SendMesRemindCommitActivity.class);
                intent.putExtra("reportdate", reporttitle);
                intent.putExtra("date", reportDate);
                intent.putExtra("type", templateInfo.getType());
                intent.putExtra("target_id", user.id);
                activity.startActivity(intent);
            }
        }));

        items.add(new ActionSheetItem("个人信息", new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                UserContactDetailActivity.runActivity(activity, user.id);
            }
        }));

        // Show dialog
        ActionSheetDialog dialog = new ActionSheetDialog(activity, items, true);
        // Closes the sheet after any item is tapped.
        dialog.setDismissOnClick(true);
        dialog.show();
    }


}
