/*
 * Hosts the project module's two tabs, the project list and contracts, each running as a child
 * activity in the TabHost. The visible tab bar is the custom layout bound from project_main_tabs,
 * not the TabHost indicators. A tap on tabProject or tabContract sets selectedTab, recolours the
 * bar through updateTabIcons and switches the TabHost to that index. Indices follow the addTab
 * order in initTabs, 0 for projects and 1 for contracts, so the click handler and that order must
 * stay in step.
 */
package com.pelvara.app.oa.projects;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractMainActivity;
import com.pelvara.design.SafeClickListener;

/**
 * 项目模块的主分页页面
 */

@DeepLink("qywzk://project")
public class ProjectMainActivity extends TabActivity {

    @BindView(R.id.icon_project) ImageView iconProject;
    @BindView(R.id.text_project) TextView textProject;
    @BindView(R.id.tab_project) LinearLayout tabProject;
    @BindView(R.id.icon_contract) ImageView iconContract;
    @BindView(R.id.text_contract) TextView textContract;
    @BindView(R.id.tab_contract) LinearLayout tabContract;

    /**
     * Starts at 0, so the project tab is the one shown first.
     */
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.project_main_tabs);
        // Binding must come before initTabs, because initTabs writes to the bound icons and texts.
        ButterKnife.bind(this);

        initTabs();

        tabProject.setOnClickListener(tabClickListener);
        tabContract.setOnClickListener(tabClickListener);
    }

    private void initTabs() {
        getTabHost().addTab(createTabSpec("project", R.string.project_title,
                R.drawable.ic_tab_me, new Intent(this, ProjectsActivity.class)));
        getTabHost().addTab(createTabSpec("contract", R.string.contract_title,
                R.drawable.ic_tab_chat, new Intent(this, ContractMainActivity.class)));
        updateTabIcons(selectedTab);
        getTabHost().setCurrentTab(selectedTab);
    }

    private SafeClickListener tabClickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            // A click from any other view keeps the previous selection but still refreshes the bar
            // and the current tab.
            if (v.getId() == R.id.tab_project) {
                selectedTab = 0;
            } else if (v.getId() == R.id.tab_contract) {
                selectedTab = 1;
            }
            updateTabIcons(selectedTab);
            getTabHost().setCurrentTab(selectedTab);
        }
    };

    private TabHost.TabSpec createTabSpec(String tag, int titleId, int drawableId, Intent intent) {
        return getTabHost().newTabSpec(tag).setIndicator(getString(titleId), getResources().getDrawable(drawableId)).setContent(intent);
    }

    /**
     * Resets both tabs to the unpressed icon and grey text, then highlights only the chosen one; a
     * position other than 0 or 1 leaves both tabs unhighlighted.
     */
    private void updateTabIcons(int position) {
        iconProject.setImageResource(R.drawable.ic_tab_me);
        iconContract.setImageResource(R.drawable.ic_tab_chat);
        textProject.setTextColor(getResources().getColor(R.color.color_666666));
        textContract.setTextColor(getResources().getColor(R.color.color_666666));
        switch (position) {
            case 0:
                iconProject.setImageResource(R.drawable.ic_tab_me_pressed);
                textProject.setTextColor(getResources().getColor(R.color.project_green));
                break;
            case 1:
                iconContract.setImageResource(R.drawable.ic_tab_chat_pressed);
                textContract.setTextColor(getResources().getColor(R.color.project_green));
                break;
        }
    }
}
