/*
 * The CRM approvals (deal records and contract refunds) waiting for the user and those already
 * handled, as two swipeable pages. The screen opens on the waiting page when the caller knows of
 * waiting items, else on the handled one. The menu narrows both pages to one kind of approval.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.TourcPagerAdapter;
import com.pelvara.app.oa.crm.fragment.FinishApprovalFragment;
import com.pelvara.app.oa.crm.fragment.PendingApprovalFragment;
import com.pelvara.design.dialog.actionsheet.ActionSheetDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM审批列表
 */
@DeepLink("qywzk://crm/todo/approval")
public class CrmApprovalListActivity extends RootActivity {
    /**
     * Both fields hold the fragments that are actually attached. They are either the new ones made
     * in onCreate or, after re-creation, the restored ones reported through onAttachFragment.
     */
    private PendingApprovalFragment pendingFragment;
    private FinishApprovalFragment finishFragment;

    public static Intent buildIntent(Activity activity, boolean hasTodoItems) {
        Intent intent = new Intent(activity, CrmApprovalListActivity.class);
        intent.putExtra("has_todo_items", hasTodoItems);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_approval_list);
        setupToolbar();
        setTitle("CRM审批");

        // Both pages start with a null type, which stands for all kinds of approval; the handled
        // page gets its own copy of the bundle.
        Bundle args = new Bundle();
        args.putString("type", null);
        // On re-creation, super.onCreate re-attaches the old fragments, onAttachFragment stores
        // them here, and these null checks then skip making new ones.
        if (pendingFragment == null) {
            pendingFragment = new PendingApprovalFragment();
            pendingFragment.setArguments(args);
        }
        if (finishFragment == null) {
            finishFragment = new FinishApprovalFragment();
            finishFragment.setArguments(new Bundle(args));
        }
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(pendingFragment);
        fragments.add(finishFragment);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Page order and titles go together: index 0 is the waiting list and index 1 the handled
        // one, which the setCurrentItem call below relies on.
        viewPager.setAdapter(new TourcPagerAdapter(getSupportFragmentManager(), fragments, new String[]{"待处理", "已处理"}));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
        // A deep link carries no extra and opens on the waiting page.
        viewPager.setCurrentItem(getIntent().getBooleanExtra("has_todo_items", true) ? 0 : 1);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the fields pointing at the instances the fragment manager attaches, so the filter
        // reaches the fragments on screen and not stale copies.
        if (fragment instanceof PendingApprovalFragment) {
            pendingFragment = (PendingApprovalFragment) fragment;
        } else if (fragment instanceof FinishApprovalFragment) {
            finishFragment = (FinishApprovalFragment) fragment;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared one-item text menu and retitles its item as the filter button.
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("筛选");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            // Three choices: null for all approvals, DEAL for deal records and REFUND for contract
            // refunds.
            List<ActionSheetItem> items = new ArrayList<>();
            items.add(typeItem("全部审批", null));
            items.add(typeItem("成交记录", "DEAL"));
            items.add(typeItem("合同退款", "REFUND"));
            new ActionSheetDialog(this, items, true).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each sheet entry closes the dialog and passes the same type to both pages, so the two lists
     * stay filtered alike.
     */
    private ActionSheetItem typeItem(String title, final String type) {
        return new ActionSheetItem(title, new ActionSheetItem.ClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                dialog.dismiss();
                pendingFragment.setType(type);
                finishFragment.setType(type);
            }
        });
    }
}
