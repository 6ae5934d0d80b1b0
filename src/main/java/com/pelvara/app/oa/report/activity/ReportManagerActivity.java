/*
 * Shows one page per report template in a tabbed pager, with a drop-down grid over the pager as a
 * second way to switch templates. onCreate only starts the template download. The pager, tabs,
 * drop-down button and page listener are wired in the download callback, so none of them work
 * until a list arrives. The static templates list is shared with both adapters by reference, so
 * refilling it changes what they show. Fragments must be built before the pager adapter is
 * created, and the drop-down adapter's selected index follows the pager's current page.
 */
package com.pelvara.app.oa.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportManagerFragment;
import com.pelvara.app.oa.report.templates.model.Template;
import com.pelvara.app.oa.report.templates.model.TemplateSimpleInfo;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理日报页面
 */
public class ReportManagerActivity extends BaseActivity {

    @BindView(R.id.container)
    FrameLayout mFrameContainer;

    @BindView(R.id.drop_down_btn)
    View mBtnDropDown;

    @BindView(R.id.sliding_tabs)
    TabLayout mTabLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewPager;

    /**
     * Rebuilt in place by buildFragments. The pager adapter keeps this same list object, so a
     * refill reaches it without a new adapter.
     */
    private List<Fragment> fragments;
    private ReportPagerAdapter pagerAdapter;
    private DropDownAdapter dropDownAdapter;
    /**
     * Static and shared by every instance of the activity. It is cleared and refilled on each
     * successful load, and read directly by the pager titles, the drop-down rows and the span
     * lookup.
     */
    public static final List<TemplateSimpleInfo> templates = new ArrayList<>();
    /**
     * Null until the drop-down button is first tapped. After that it is the second child of
     * mFrameContainer and is only shown or hidden, never removed.
     */
    private View dropDownOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_manager);
        ButterKnife.bind(this);
        initToolbar2();
        setTitle(R.string.report_manage);
        // Everything else on the screen is set up from the callback of this request.
        loadTemplates();
    }

    /**
     * Runs only after a successful load, so tapping the drop-down button before that does nothing.
     */
    private void setupTabs() {
        findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        mBtnDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDropDown();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Closing an open drop-down on a page change keeps the arrow and the overlay in
                // step, and the selection mark then moves to the new page.
                if (dropDownOverlay != null && dropDownOverlay.isShown()) {
                    dropDownOverlay.setVisibility(View.GONE);
                    startDropDownAnimation(mBtnDropDown, false);
                }
                updateDropDownAdapter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });
    }

    /**
     * Makes one ReportManagerFragment per template, in the same order as templates, passing the
     * type, the id and the whole info object as arguments. Clearing and reusing the list keeps the
     * reference held by the pager adapter valid.
     */
    private void buildFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        for (TemplateSimpleInfo info : templates) {
            ReportManagerFragment fragment = new ReportManagerFragment();
            Bundle args = new Bundle();
            args.putInt("type", info.getType());
            args.putString("templateId", info.getId());
            args.putSerializable("template_simple_info", info);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
    }

    private void loadTemplates() {
        showDialog();
        PelvaraRestClient.get(ReportManagerActivity.this, "reports/templates", null, new PelvaraRestClient.ResultCallback() {
            @Override
            public void onResult(String status, JSONObject json, JSONArray jsonArray, String errMsg) {
                dismissDialog();
                // A null array means no list came back. The pager then stays empty and the
                // drop-down button is never wired.
                if (jsonArray != null) {
                    try {
                        // cleanup first
                        templates.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Template template = Template.fromJson(jsonArray.getJSONObject(i));
                            // Templates of type 0 are dropped, so page indices count only the
                            // remaining templates.
                            if (template.getType() != 0) {
                                templates.add(new TemplateSimpleInfo(template.getId(), template.getType(), template.getName()));
                            }
                        }
                    } catch (JSONException ex) {
                        // Templates parsed before the bad entry stay in the list, and the pager is
                        // still built from them.
                        Toast.makeText(ReportManagerActivity.this, "服务器数据有问题？", Toast.LENGTH_SHORT).show();
                    }

                    // Must run before setupPagerAdapter, because the adapter constructor throws
                    // unless fragments and templates have the same size.
                    buildFragments();

                    setupPagerAdapter(fragments);
                    mViewPager.setAdapter(pagerAdapter);
                    // Up to four tabs share the width equally; with five or more, the tab strip
                    // scrolls instead.
                    if (templates.size() > 4) {
                        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
                        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    }
                    mTabLayout.setupWithViewPager(mViewPager);

                    setupTabs();
                } else {
                    Toast.makeText(ReportManagerActivity.this, "糟糕！没有可用模板？", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Refreshes the selection first so the grid marks the current page when it opens.
     */
    private void toggleDropDown() {
        updateDropDownAdapter();

        // A single child means the overlay has not been added yet. It is built once here and later
        // only toggled.
        if (mFrameContainer.getChildCount() == 1) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dropDownOverlay = inflater.inflate(R.layout.layout_drop_down_overlay, null);
            dropDownOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Every touch on the overlay is consumed by returning true, so views beneath
                    // it don't react. Lifting the finger closes it.
                    if (null != dropDownOverlay && mFrameContainer.isShown() && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        dropDownOverlay.setVisibility(View.GONE);
                        startDropDownAnimation(mBtnDropDown, false);
                    }
                    return true;
                }
            });

            RecyclerView recyclerView = (RecyclerView) dropDownOverlay.findViewById(R.id.recycler_view);
            // Six spans per row, so an item can take a third, a half or a whole row.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Width follows name length. For example, a four-character name gets 2 spans
                    // (three per row), a seven-character one gets 3 spans (two per row), and one
                    // of ten or more characters takes the full row.
                    TemplateSimpleInfo simpleInfo = templates.get(position);
                    int length = simpleInfo.getName().length();
                    if (length < 5) {
                        return 2;   // 占 1/3
                    } else if (length < 10) {
                        return 3;   // 占 1/2
                    } else {
                        return 6;   // 占 1/1
                    }
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(dropDownAdapter);
            dropDownAdapter.notifyDataSetChanged();

            mFrameContainer.addView(dropDownOverlay);

            startDropDownAnimation(mBtnDropDown, true);
        } else {
            // Index 1 is the overlay added in the branch above.
            View view = mFrameContainer.getChildAt(1);
            if (view.isShown()) {
                view.setVisibility(View.GONE);
                startDropDownAnimation(mBtnDropDown, false);
            } else {
                view.setVisibility(View.VISIBLE);
                startDropDownAnimation(mBtnDropDown, true);
            }
        }
    }

    /**
     * Rotates the arrow around its centre over 400 ms. Passing true flips it to 180 degrees, and
     * fillAfter keeps it there. Passing false turns it back to 0, where the view rests anyway once
     * the animation ends.
     */
    public void startDropDownAnimation(View view, boolean startOrClose) {
        RotateAnimation rotate;
        if (startOrClose) {
            rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setFillAfter(true);
        } else {
            rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotate.setDuration(400);

        view.startAnimation(rotate);
    }

    /**
     * Creates the adapter lazily on the first call. Later calls only move its selected index to
     * the pager's current page before a full rebind.
     */
    private void updateDropDownAdapter() {
        if (dropDownAdapter == null) {
            dropDownAdapter = new DropDownAdapter(templates, mViewPager.getCurrentItem());
        } else {
            dropDownAdapter.setSelectedPosition(mViewPager.getCurrentItem());
        }
        dropDownAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        // This item is made visible here. Tapping it opens SetWhoNeedReportActivity, and the event
        // still goes on to the base class.
        menu.findItem(R.id.menu_item_report_stub).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_report_stub:
                startActivity(new Intent(this, SetWhoNeedReportActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the pager adapter only on the first call. Later calls keep it, and it sees refreshed
     * data through the shared fragments and templates lists.
     */
    private void setupPagerAdapter(List<Fragment> fragments) {
        if (pagerAdapter == null) {
            pagerAdapter = new ReportPagerAdapter(getSupportFragmentManager(), fragments, templates);
        }
        updateDropDownAdapter();
    }

    /**
     * Grid items for the drop-down, one RadioButton per template. items is the static templates
     * list itself, so its count follows each reload.
     */
    private class DropDownAdapter extends RecyclerView.Adapter<DropDownAdapter.DropDownViewHolder> {

        private List<TemplateSimpleInfo> items;
        private int selectedPosition;

        public DropDownAdapter(List<TemplateSimpleInfo> items, int initPosition) {
            this.items = items;
            this.selectedPosition = initPosition;
        }

        @Override
        public DropDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(DropDownViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Only stores the index; the caller must rebind for the change to show.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
        }

        public class DropDownViewHolder extends RecyclerView.ViewHolder {
            private RadioButton radioButton;
            public DropDownViewHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.select);
            }
        }

        public DropDownViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ReportManagerActivity.this).inflate(R.layout.report_manage_drop_down_item, parent, false);
            itemView.setVisibility(View.VISIBLE);
            Logger.debug(TAG, "viewType: %d", viewType);
            return new DropDownViewHolder(itemView);
        }

        public void bindItem(final DropDownViewHolder holder, final int position) {
            holder.radioButton.setText(items.get(position).getName());
            // Only the selected row is checked and drawn white. Every other row is reset, because
            // recycled holders can carry state from an earlier row.
            if (position == selectedPosition) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setTextColor(getResources().getColor(R.color.color_white));
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setTextColor(getResources().getColor(R.color.color_333333));
            }
            // position is captured at bind time and used as the pager index. This matches because
            // rows and pages are built from the same list in the same order.
            holder.radioButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    ((RadioButton)view).setChecked(true);
                    holder.radioButton.setTextColor(getResources().getColor(R.color.color_white));
                    // When the page really changes, this fires onPageSelected, which moves the
                    // adapter's selected index to the new page.
                    mViewPager.setCurrentItem(position);
                    dropDownAdapter.notifyDataSetChanged();
                    Logger.debug(TAG, "AdapterPosition: %d", holder.getAdapterPosition());
                    dropDownOverlay.setVisibility(View.GONE);

                    startDropDownAnimation(mBtnDropDown, false);
                }
            });
            Logger.debug(TAG, "text: %s", items.get(position).getName());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            int count = items == null ? 0 : items.size();
            Logger.debug(TAG, "item count: %d", count);
            return count;
        }
    }

    /**
     * Pages are the prebuilt fragments, and titles come from the template names at the same index.
     */
    private class ReportPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private List<Fragment> fragments;
        private List<TemplateSimpleInfo> titles;

        public ReportPagerAdapter(FragmentManager manager, List<Fragment> fragments, List<TemplateSimpleInfo> titles) {
            super(manager);
            // Rejects null lists or differing sizes, because titles are looked up by page index.
            if (fragments == null || titles == null || fragments.size() != titles.size()) {
                throw new IllegalArgumentException("count of fragments and title not match");
            }
            this.fragmentManager = manager;
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // 展示多个模板
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).getName();
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
         * instead of keeping the old ones.
         */
        @Override
        public int getItemPosition(Object object) {
            // 返回值直接使notify有效
            return POSITION_NONE;
        }
    }

}
