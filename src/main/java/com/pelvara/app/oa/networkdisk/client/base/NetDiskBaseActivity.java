/*
 * Hosts every screen in a portrait layout, with the toolbar inflated from app_toolbar on top and a
 * FrameLayout below for content. The setContentView overloads swap only that container's child and
 * then call the inherited initToolbar2. The options menu comes from netdisk_menu.
 * onPrepareOptionsMenu shows items according to the menuFlags bitmask. initTitle and initMenu
 * replace the mask and invalidate the menu so the flags are applied again. Item clicks go to a
 * registered OnMenuItemSelectedListener if one is set.
 */
package com.pelvara.app.oa.networkdisk.client.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.view.widget.OnMenuItemSelectedListener;
import com.pelvara.design.app.BaseActivity;

public class NetDiskBaseActivity extends BaseActivity implements OnMenuItemSelectedListener{

    /**
     * Created in onCreate, so content can only be set after super.onCreate has run.
     */
    private FrameLayout contentContainer;
    public SearchView mSearchView;
    /**
     * The default of 1 sets none of the listed bits, so no item is forced visible. For example,
     * 2|8 = 10 shows the sort and search buttons.
     */
    private int menuFlags = 1; //按位组合：2代表有排序按钮,4代表有新建按钮,8代表有搜索按钮, 16代表有确定按钮, 32代表有取消按钮，64代表有搜索框,128代表有传输列表
    private OnMenuItemSelectedListener menuItemSelectedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        LinearLayout rootView = new LinearLayout(this);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        // Inflated with a null parent, so the XML root's layout params are dropped. It is added
        // first so it sits above the content.
        View view = LayoutInflater.from(this).inflate(R.layout.app_toolbar, null);
        contentContainer = new FrameLayout(this);
        contentContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(view);
        rootView.addView(contentContainer);
        // Calls super directly. The overridden setContentView would try to place rootView inside
        // contentContainer, which is rootView's own child.
        super.setContentView(rootView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.netdisk_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Assumes action_search carries a SearchView action view. A null here fails on the next
        // line.
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setIconifiedByDefault(false);
        //  设置输入字体颜色
        SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        autoComplete.setTextColor(getResources().getColor(R.color.color_333333));
        // Subclass hook that runs after the search view is set up and before the superclass result
        // is returned.
        configureMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void configureMenu(Menu menu) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When a listener is set it handles every item id, including navigation ids, and super is
        // skipped.
        if (menuItemSelectedListener != null) {
            return menuItemSelectedListener.onMenuItemSelected(item.getItemId());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Flags only turn items on. An item whose bit is clear keeps the visibility from the menu
        // XML. For example, 48 (16+32) shows ok and cancel.
        if ((menuFlags & 2) == 2) {
            menu.findItem(R.id.rank).setVisible(true);
        }
        if ((menuFlags & 4) == 4) {
            menu.findItem(R.id.create_folder).setVisible(true);
        }
         if ((menuFlags & 8) == 8) {
            menu.findItem(R.id.netdisk_search).setVisible(true);
        }
        if ((menuFlags & 16) == 16) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        if ((menuFlags & 32) == 32) {
            menu.findItem(R.id.cancel).setVisible(true);
        }
        if ((menuFlags & 64) == 64) {
            menu.findItem(R.id.action_search).setVisible(true);
        }
        if ((menuFlags & 128) == 128) {
            menu.findItem(R.id.netdisk_transmission_list).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Layout params of the inflated root are lost because the parent is null.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // Any previous content is removed first, so repeated calls replace the content instead of
        // stacking it.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        initToolbar2();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
        initToolbar2();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // the navigation icon acts as the back key
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Activity 标题自定义布局，默认标题被隐藏
     */
    public void initTitle(View customView) {
        // Blanks the default title so only customView shows. The inherited toolbar field must
        // already be set, or an IllegalStateException is thrown.
        setTitle("");
        if (toolbar == null)
            throw new IllegalStateException("you have to call initToolbar() first, or you layout file does not contain a Toolbar");

        // The toolbar layout must contain a FrameLayout with id custom_layout. Otherwise the cast
        // or the null lookup fails.
        ViewGroup vg = (FrameLayout) toolbar.findViewById(R.id.custom_layout);
        vg.removeAllViews();
        vg.addView(customView);
    }

    public void initTitle(View customView, int menuFlags) {
        setTitle("");
        if (toolbar == null)
            throw new IllegalStateException("you have to call initToolbar() first, or your layout does not contain a Toolbar");

        ViewGroup vg = (FrameLayout) toolbar.findViewById(R.id.custom_layout);
        vg.removeAllViews();
        vg.addView(customView);
        this.menuFlags = menuFlags;
        // Makes the framework run onPrepareOptionsMenu again with the new flags.
        invalidateOptionsMenu();
    }

    /**
     * Unlike the View overloads, this does not check toolbar.
     */
    public void initTitle(String title, int menuFlags) {
        setTitle(title);
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();
    }

    public void initMenu(int menuFlags) {
        this.menuFlags = menuFlags;
        invalidateOptionsMenu();
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        menuItemSelectedListener = listener;
    }

    @Override
    public boolean onMenuItemSelected(int featureId) {
        return false;
    }
}
