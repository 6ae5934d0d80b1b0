/*
 * Shows and edits the list of people whose reports the current user receives. onCreate fetches the
 * current list, and the success callback merges the subordinate ids and group ids into one list.
 * It then posts a message to the handler, which closes the progress dialog and calls updateViews;
 * updateViews chooses between the list and the empty page and has the menu rebuilt, which labels
 * its item after the list (the load may end before the menu is first built). The menu item opens a multi-select contact book, whose
 * callback replaces the list with the chosen ids, uploads them through postReportSubmitRequest and
 * refreshes the views directly.
 */
package com.pelvara.app.oa.report.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.adapter.SubCommitAdapter;
import com.pelvara.app.oa.report.header.ReportCodes;
import com.pelvara.app.oa.report.model.ReportSubModel;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetWhoNeedReportActivity extends BaseActivity {
    /**
     * Ids from the latest contact-book pick; postReportSubmitRequest uploads this list, not
     * subordinates.
     */
    private ArrayList<String> selectedIds = new ArrayList<>(); // 选中的下属id
    /**
     * After loading, this holds the user ids with the group ids appended. The adapter is built on
     * this same list object, so changes made in place show after notifyDataSetChanged.
     */
    private List<String> subordinates = new ArrayList<>();// 下属汇报列表
    private List<String> subordinateGroups = new ArrayList<>();

    private SubCommitAdapter adapter;
    private LinearLayout emptyView; // 添加下属时空页面
    private ListView listView;// 显示添加下属时的列表
    private ReportSubModel reportSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportsubdiaplay);
        initToolbar2();
        initViews();
        loadSubordinates();
    }

    @Override
    protected void initToolbar2() {
        super.initToolbar2();
        setTitle(R.string.report_sub);
    }

    /*
     * 初始化View
     */
    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_nosub_view);
        listView = (ListView) findViewById(R.id.subreport_listview);
    }


    private void updateViews() {
        // With entries, the item reads "change" and a new adapter is bound; with none, it reads
        // "add" and the empty page is shown.
        supportInvalidateOptionsMenu();
        if (subordinates != null && subordinates.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new SubCommitAdapter(this, subordinates);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report, menu);
        MenuItem addItem = menu.findItem(R.id.menu_item_report_text_add);
        addItem.setVisible(true);
        addItem.setTitle(subordinates != null && subordinates.size() > 0 ? R.string.change : R.string.add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_report_text_add:
                selectSubordinates();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadSubordinates() {
        showDialog();
        // type is always sent as "1", the same value postReportSubmitRequest writes.
        Map<String, String> params = Collections.singletonMap("type", "1");
        PelvaraRestClient.getWithResultCallback(this, "reports/subordinates/get", params,
                new ResponseCallback<WbgResponse<ReportSubModel>>() {
                    @Override
                    public void onError(String code, String message) {
                        // On error the item reads "add", the empty page appears, and the dialog is
                        // dismissed here instead of through the handler.
                        supportInvalidateOptionsMenu();
                        dismissDialog();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ReportSubModel> response) {
                        reportSub = response.data;
                        if (reportSub != null && reportSub.subordinates != null && reportSub.subordinates.size() > 0) {
                            // subordinates takes the response's own list object, so the addAll
                            // below appends the groups into that same list.
                            subordinates = reportSub.subordinates;
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (reportSub != null && reportSub.subordinateGroups != null && reportSub.subordinateGroups.size() > 0) {
                            subordinateGroups = reportSub.subordinateGroups;
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        // Example: 2 users and 1 group give a 3-entry list. With no users, the
                        // initial empty list receives only the groups; with neither, it stays
                        // empty.
                        subordinates.addAll(subordinateGroups);
                        // Closing the dialog and updating the views is queued through the handler
                        // instead of running inline in this callback.
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    private void selectSubordinates() {
        ContactBookActivity.runActivity(this, ContactBookParam.buildMultiSelectParam(getResources().getString(R.string.report_sub),
                Contact.toLongIds(subordinates), new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        // Both lists are cleared and refilled with the same picked ids, which
                        // drops any loaded group ids. The upload starts before the views are
                        // updated.
                        selectedIds.clear();
                        selectedIds.addAll(Contact.toStringIds(ids));
                        subordinates.clear();
                        subordinates.addAll(Contact.toStringIds(ids));
                        postReportSubmitRequest();

                        if (selectedIds.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A new adapter is created here only when the screen loaded empty;
                            // otherwise the existing one already wraps subordinates and just needs
                            // notifying.
                            if (adapter == null) {
                                adapter = new SubCommitAdapter(SetWhoNeedReportActivity.this, subordinates);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                        }
                        return true;
                    }
                }));
    }

    public void postReportSubmitRequest() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body has the shape {"type": "1", "subordinates": [id, ...]}. A JSONException is
            // only logged, and the request still goes out.
            jsonObject.put("type", "1");
            JSONArray ids = new JSONArray();
            for (String id : selectedIds) {
                ids.put(id);
            }

            jsonObject.put("subordinates", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.postWithResultCallback(this, "reports/subordinates/addOrUpdate", null, jsonObject.toString(), new ResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(SetWhoNeedReportActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<Void> response) {
                Toast.makeText(SetWhoNeedReportActivity.this, "更改成功", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                // On success a ReportCodes object with defaultValue 111 is handed to the default
                // EventBus instance through its d method, and the screen stays open.
                ReportCodes reportCode = new ReportCodes();
                reportCode.defaultValue = 111;
                EventBus.getDefault().post(reportCode);
            }
        });
    }

    /**
     * Created during field initialisation, so it handles messages on the thread that built the
     * activity; the loading result therefore reaches updateViews as a separate queued step.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            SetWhoNeedReportActivity.this.updateViews();
        }
    };
}
