/*
 * Lets the user pick reports to associate with something, or only view a set already chosen. The
 * chosen list lives in selectedData, which is seeded from saved state or the launch intent, and
 * the fragments change it through the three listener interfaces: the select list checks and
 * unchecks rows, the search fragment reports whether a query found anything, and the result list
 * deletes entries. In editable mode a select fragment and a search fragment share one container,
 * the result fragment is added over them when the summary bar is tapped, and Back removes it
 * again. Read-only mode shows just the result list. The ok action posts the selection on EventBus
 * as an AssociateTypeEvent and then finishes.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ReportAssociateType;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.report.adapter.ReportSearchFragment;
import com.pelvara.app.oa.report.adapter.ReportSelectAdapter;
import com.pelvara.app.oa.report.header.ReportItemWrapper;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ReportSelectActivity extends BaseActivity implements SelectResultFragment.ItemDeleteListener, ReportSearchFragment.SearchResultListener, ReportSelectAdapter.SelectListener {

    /**
     * Created fresh in initFragments; after recreation selectFragment and searchFragment are
     * swapped for the instances the fragment manager restored under their tags.
     */
    ReportSelectFragment selectFragment;
    ReportSearchFragment searchFragment;
    SelectResultFragment resultFragment;
    SearchView searchView;
    @BindView(R.id.list_container)
    FrameLayout mContainer;

    @BindView(R.id.custom_title)
    TextView mTitleView;
    @BindView(R.id.sum_select)
    TextView mTextView;
    @BindView(R.id.sum_layout)
    View mSumLayout;

    /**
     * The shared selection: checked rows are appended, and unchecks and deletions remove the first
     * entry with the same id. updateSummary shows its size.
     */
    List<AssociateData> selectedData = new ArrayList<>();
    /**
     * Always read from the launch intent, never from saved state; it decides whether the menu,
     * search, category picker and summary bar exist at all.
     */
    boolean editable;
    /**
     * True while the result list covers the container; it hides the search action and makes Back
     * return to the select list.
     */
    boolean inResultMode;

    /**
     * The cast means the list returned by type.getData() must be Serializable at runtime, or a
     * ClassCastException is thrown here.
     */
    public static void runActivity(Context context, AssociateType type, boolean editable) {
        Intent intent = new Intent(context, ReportSelectActivity.class);
        intent.putExtra("intent.chosen", (Serializable) type.getData());
        intent.putExtra("intent.flag.editable", editable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_report);
        butterknife.ButterKnife.bind(this);
        initToolbar2();

        // Saved state is preferred, so check changes made before a recreation survive; the intent
        // list only seeds the first launch.
        @SuppressWarnings("unchecked")
        List<AssociateData> temp = (List<AssociateData>) (savedInstanceState != null
                ? savedInstanceState.getSerializable("state.chosen")
                : getIntent().getSerializableExtra("intent.chosen"));
        if (temp != null) {
            selectedData.addAll(temp);
        }
        editable = getIntent().getBooleanExtra("intent.flag.editable", false);
        initFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves a separate ArrayList copy, so later edits to selectedData do not change what was
        // saved.
        outState.putSerializable("state.chosen", new ArrayList<>(selectedData));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Read-only mode inflates no items, which is why onPrepareOptionsMenu must also check
        // editable before looking items up.
        if (!editable) {
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        menu.findItem(R.id.ok).setIcon(R.drawable.ic_check_black);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(R.drawable.ic_search_black);

        // Expanding is allowed as normal; collapsing the search view hides the search fragment and
        // brings the select list back.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                showSelectFragment();
                return true;
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Reaches into the support SearchView by its internal search_src_text id to set the hint
        // text.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        textView.setHint("搜索...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit starts a new search with 0 as the second argument; the outcome comes
                // back through onResultArrived.
                searchFragment.search(query, 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default behaviour, so no search runs until
                // the query is submitted.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (editable) {
            MenuItem item = menu.findItem(R.id.ok);
            item.setVisible(true);

            item = menu.findItem(R.id.action_search);
            // Search is hidden while the result list is showing, because a search there would have
            // nothing visible to show it in.
            item.setVisible(!inResultMode);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // The result is posted before finishing, so subscribers receive the final selection.
            postResult();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initFragments() {
        FragmentManager manager = getSupportFragmentManager();
        selectFragment = new ReportSelectFragment();
        resultFragment = new SelectResultFragment();
        // Read-only mode stops after showing the result list, so searchFragment stays null and no
        // category menu or summary click is set up.
        if (!editable) {
            setTitle("关联汇报");
            showResultFragment();
            return;
        }

        setTitle("");
        // Finding the tagged search fragment means the fragment manager restored it after
        // recreation.
        searchFragment = (ReportSearchFragment) manager.findFragmentByTag("tag.search");
        if (searchFragment == null) {
            searchFragment = new ReportSearchFragment();
            // Both are added visible; the select fragment, added second, draws above the search
            // fragment in the FrameLayout.
            manager.beginTransaction()
                    .add(R.id.list_container, searchFragment, "tag.search")
                    .add(R.id.list_container, selectFragment, "tag.select")
                    .commit();
        } else {
            // Replaces the fresh instance created above with the restored one, so the adapter used
            // in showSelectFragment belongs to the fragment on screen.
            selectFragment = (ReportSelectFragment) manager.findFragmentByTag("tag.select");
            FragmentTransaction transaction = manager.beginTransaction()
                    .hide(searchFragment)
                    .show(selectFragment);
            // inResultMode is not saved, so any restored result fragment is removed and the screen
            // reopens in select mode.
            Fragment oldResult = manager.findFragmentByTag("tag.result");
            if (oldResult != null) {
                transaction.remove(oldResult);
            }
            transaction.commit();
        }

        // Only the first four entries are used, and the array must hold at least four; their
        // indexes 0 to 3 are translated by selectCategory.
        String[] array = getResources().getStringArray(R.array.categories_report);
        ArrayList<QuickMenu.MenuItem> itemList = new ArrayList<>(array.length);
        itemList.add(new QuickMenu.MenuItem(0, array[0]));
        itemList.add(new QuickMenu.MenuItem(1, array[1]));
        itemList.add(new QuickMenu.MenuItem(2, array[2]));
        itemList.add(new QuickMenu.MenuItem(3, array[3]));

        // The menu opens from the title view; picking an entry shows its label as the title and
        // reloads the select list for that category.
        QuickMenu quickMenu = new QuickMenu(this, mTitleView, itemList, new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String label) {
                mTitleView.setText(label);
                selectCategory(index);
            }
        });

        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText(quickMenu.getSelectedLabel());
        mSumLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                showResultFragment();
            }
        });
        // Shows the count of any selection that was passed in or restored.
        updateSummary();
    }

    private void showSelectFragment() {
        getSupportFragmentManager().beginTransaction()
                .hide(searchFragment)
                .show(selectFragment)
                .commit();
        // Rows checked or unchecked while searching are redrawn so their check state matches
        // selectedData.
        selectFragment.adapter.notifyDataSetChanged();
    }

    private void showSearchFragment() {
        getSupportFragmentManager().beginTransaction()
                .hide(selectFragment)
                .show(searchFragment)
                .commit();
    }

    /**
     * Hides the category title and summary bar, sets inResultMode and rebuilds the menu so search
     * disappears, then adds the result list over the container with the editable flag and the
     * current selection as arguments.
     */
    private void showResultFragment() {
        setTitle("关联汇报");
        mTitleView.setVisibility(View.GONE);
        inResultMode = true;
        mSumLayout.setVisibility(View.GONE);
        invalidateOptionsMenu();

        Bundle bundle = new Bundle();
        bundle.putBoolean("argus.flag.editable", editable);
        bundle.putSerializable("argus.data", (Serializable) selectedData);
        resultFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.list_container, resultFragment, "tag.result")
                .commit();
    }

    /**
     * Removing rather than hiding the result fragment lets the next showResultFragment add it
     * again with new arguments; the select adapter is refreshed so rows deleted in the result list
     * show as unchecked.
     */
    private void backToSelectFragment() {
        inResultMode = false;
        mSumLayout.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();

        setTitle("");
        getSupportFragmentManager().beginTransaction()
                .remove(resultFragment)
                .show(selectFragment)
                .commit();
        selectFragment.adapter.notifyDataSetChanged();
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the whole current selection in a ReportAssociateType and broadcasts it through the
     * default EventBus.
     */
    private void postResult() {
        ReportAssociateType reportType = new ReportAssociateType();
        reportType.setDataList(selectedData);
        AssociateTypeEvent event = new AssociateTypeEvent(reportType);
        EventBus.getDefault().post(event);
    }

    /**
     * Maps the menu index to the list type; for example index 3 gives type 4, and index 0 or any
     * unknown index gives 0. setType must come before loadData so the load uses the new type.
     */
    private void selectCategory(int index) {
        int type;
        switch (index) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 4;
                break;
            case 0:
            default:
                type = 0;
        }
        selectFragment.setType(type);
        selectFragment.loadData();
    }

    private void updateSummary() {
        // With three reports chosen, the summary reads with the count 3.
        mTextView.setText(String.format(Locale.getDefault(), "已选择%d个汇报", selectedData.size()));
    }

    @Override
    public void onBackPressed() {
        // In editable result mode Back only closes the result list; otherwise the activity
        // finishes as usual.
        if (editable && inResultMode) {
            backToSelectFragment();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemDelete(String reportId) {
        deleteItem(reportId);
        updateSummary();
    }

    /**
     * Removes at most one entry, the first whose id matches; reportId must be non-null because
     * equals is called on it. Removing through the iterator avoids a
     * ConcurrentModificationException.
     */
    public void deleteItem(String reportId) {
        Iterator<AssociateData> iterator = selectedData.iterator();
        while (iterator.hasNext()) {
            if (reportId.equals(iterator.next().id)) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public void onItemChecked(ReportItemWrapper item, boolean checked) {
        if (checked) {
            selectedData.add(item.toAssociateData());
        } else {
            deleteItem(item.getItemId());
        }
        updateSummary();
    }

    @Override
    public boolean isReportChecked(String reportId) {
        for (AssociateData data : selectedData) {
            if (reportId != null && reportId.equals(data.id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResultArrived(boolean hasResult) {
        if (hasResult) {
            showSearchFragment();
            return;
        }
        showToast("暂无搜索结果");
    }

    /**
     * The select list used by this activity; createAdapter requires the host activity to implement
     * SelectListener, and the adapter field is read by the activity to refresh rows.
     */
    public static class ReportSelectFragment extends ReportListFragment {

        ReportSelectAdapter adapter;

        @Override
        protected RecyclerView.Adapter createAdapter() {
            adapter = new ReportSelectAdapter(ReportItemWrapper.fromReportList(items));
            adapter.setSelectListener((ReportSelectAdapter.SelectListener) getActivity());
            return adapter;
        }

        @Override
        protected void updateItems(boolean isPullRefresh, List<ReportListItem> list) {
            super.updateItems(isPullRefresh, list);
            // The adapter's own list is rebuilt from items after every load, because it holds
            // wrappers rather than the loaded items.
            adapter.getItems().clear();
            adapter.getItems().addAll(ReportItemWrapper.fromReportList(items));
            adapter.notifyDataSetChanged();
        }
    }

}
