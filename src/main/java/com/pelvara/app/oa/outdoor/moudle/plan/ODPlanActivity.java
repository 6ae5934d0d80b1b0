/*
 * Shows the visit-plan calendar for a list of user ids that starts as the signed-in user alone and
 * is replaced each time people are picked. The plan cache sync starts in onCreate. Picking people
 * goes through ContactLoader, which reports back through this activity's listener methods: the
 * menu either loads the visible contacts first or opens the picker at once, and onDataReady opens
 * it once loading finishes. Returning from another screen redraws the calendar, so plans added,
 * edited or deleted elsewhere appear.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.location.ContactLoader;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.cache.OutdoorPlanCache;
import com.pelvara.app.oa.outdoor.widget.ODCanlendarView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访计划日历: the plans by day, of the user or of the people chosen among those whose plans the
 * user may see; a plan opens its detail, the add button creates a plan on the selected day.
 */
@DeepLink("qywzk://visitPlan/canlendar")
public class ODPlanActivity extends BaseOrientationActivity implements ContactLoader.ContactLoadListener {

    private ODCanlendarView mCalendarView;
    private ContactLoader contactLoader;
    /**
     * Owned by this activity; the picker never sees this list itself, and it is changed only in
     * onCreate and in the picker's onSelect callback.
     */
    private final List<Long> selectedIds = new ArrayList<>();

    public static void runActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ODPlanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_plan_activity);
        initToolbar2();
        setTitle(getString(R.string.od_plan_title));
        mCalendarView = (ODCanlendarView) findViewById(R.id.mCalendarView);
        mCalendarView.setOnItemClickListener(new ODCanlendarView.PlanClickListener() {
            @Override
            public void onPlanSelected(ODPlanModel plan) {
                if (plan != null) {
                    ODPlanDetailActivity.runActivity(ODPlanActivity.this, plan.getId());
                }
            }
        });
        // The account's user id arrives as a string and is parsed with StringUtils.toLong to match
        // the Long ids the picker returns.
        selectedIds.add(StringUtils.toLong(Account.getInstance().getUserId()));
        OutdoorPlanCache.getInstance().startSync();
        // Passing this registers the activity for onLoadStart, onLoadEnd and onDataReady, which
        // drive the progress dialog and the picker.
        contactLoader = new ContactLoader(this);
        contactLoader.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when coming back to a stopped activity, not on the first start, so
        // this covers returns from the detail and new-plan screens.
        mCalendarView.refreshUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_plan_calendar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.od_plan_add) {
            // The new plan defaults to the day currently selected in the calendar.
            ODPlanNewActivity.runActivity(this, mCalendarView.getSelectTime());
            return true;
        } else if (item.getItemId() == R.id.od_plan_people) {
            // With no contacts loaded yet, the load is started and onDataReady opens the picker
            // afterwards, so the picker opens in both branches once data exists.
            if (contactLoader.isEmpty()) {
                contactLoader.loadVisibleContacts(true);
            } else {
                selectPeople();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectPeople() {
        // A copy of selectedIds is passed as the preselection, so changes reach this activity only
        // through onSelect.
        ContactBookParam param = ContactBookParam.buildMultiSelectForPlan(getString(R.string.od_plan_people),
                new ArrayList<>(selectedIds), contactLoader.getDeparts(), contactLoader.getContacts(),
                new ContactBookParam.SelectCallback() {
                    @Override
                    public boolean onSelect(List<Long> ids, int type) {
                        // Clear-then-add replaces the list wholesale; a null result leaves it
                        // empty, and the calendar is then handed an empty id list.
                        selectedIds.clear();
                        if (ids != null) {
                            selectedIds.addAll(ids);
                        }
                        mCalendarView.setSelectIds(selectedIds);
                        return true;
                    }
                });
        ContactBookActivity.runActivity(this, param);
    }

    @Override
    public void onLoadStart() {
        showDialog();
    }

    @Override
    public void onLoadEnd() {
        dismissDialog();
    }

    @Override
    public void onDataReady() {
        // An empty result after loading means there are no people to offer, so a toast replaces
        // the picker.
        if (contactLoader.isEmpty()) {
            showToast(getString(R.string.od_plan_no_people));
        } else {
            selectPeople();
        }
    }
}
