/*
 * Hosts one ContactFeedListFragment per tab in a ViewPager with sliding tabs, plus a drop-down
 * filter grid offering the same tabs. TAB_TITLES and TABS_FEED_TYPE are read together by index, so
 * tab i shows feed type TABS_FEED_TYPE[i]. selectedIndex is shared state: page changes set it and
 * the grid highlights it, while picking a grid item moves the pager and closes the panel. setUser
 * has to be called before onCreate, because that is when the child fragments are built and handed
 * the user.
 */
package com.lanritor.contact;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.SrollableLinearLayout.MaterialSlidingTabLayout;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

public class ContactFeedListPagerFragment extends BaseFragment {
    private ViewPager viewPager;
    private MaterialSlidingTabLayout tabLayout;

    /**
     * Cover shown behind the open filter panel; tapping it closes the panel.
     */
    private View coverLayout;
    private View filterButton;
    private ImageView arrowIcon;
    private LinearLayout filterLayout;
    private ObjectAnimator arrowRotateDown;
    private ObjectAnimator arrowRotateUp;
    private Animation slideUpIn;
    private Animation slideUpOut;
    private Animation fadeIn;
    private GridView filterGrid;
    private View lineView;
    private BaseAdapter filterAdapter;

    /**
     * Built once in onCreate and served by the pager adapter in the same order as TAB_TITLES.
     */
    private List<ContactFeedListFragment> fragments = new ArrayList();
    private UserObj user;

    private static final String[] TAB_TITLES = new String[]{"全部", "拜访", "汇报", "任务", "分享", "公告"};
    /**
     * Example: index 1 loads type 106 and index 3 loads type 103; both arrays must keep the same
     * length and order as the titles.
     */
    private static final int[] TABS_FEED_TYPE = new int[]{0, 106, 101, 103, 105, 104};
    /**
     * Index of the current page, read by the filter grid to decide which radio button is checked.
     */
    private int selectedIndex;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            ContactFeedListFragment fragment = new ContactFeedListFragment();
            // The user is whatever setUser stored before this point; a null user makes each child
            // skip its loads.
            fragment.setUser(user);
            fragment.setFeedType(TABS_FEED_TYPE[i]);
            fragments.add(fragment);
        }
    }

    public void setUser(UserObj user) {
        this.user = user;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.feedlist_pager_fragment_layout, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        tabLayout = (MaterialSlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setDistributeEvenly(true);

        filterButton = rootView.findViewById(R.id.filter_btn);
        arrowIcon = (ImageView) rootView.findViewById(R.id.arrow);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.filter_layout);
        coverLayout = rootView.findViewById(R.id.cover_layout);
        filterGrid = (GridView) rootView.findViewById(R.id.grid);
        lineView = rootView.findViewById(R.id.line);

        // getChildFragmentManager is used, so the pages are registered with this fragment's own
        // child fragment manager.
        viewPager.setAdapter(new FeedPagerAdapter(getChildFragmentManager()));

        tabLayout.setViewPager(viewPager);
        // Every tab uses the same indicator color, whatever its position.
        tabLayout.setCustomTabColorizer(new MaterialSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.official_blue);
            }
        });

        setupFilterGrid();

        // Two separate animators turn the arrow down when the panel opens and back up when it
        // closes.
        arrowRotateDown = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0, 180);
        arrowRotateUp = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 0);

        slideUpIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
        // The panel becomes visible as soon as the slide-in starts.
        slideUpIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                filterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideUpOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
        // The panel stays visible until the slide-out ends, so its visibility alone doesn't show
        // whether it is closing.
        slideUpOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cover appears after the fade only if the panel is still open and not sliding
                // out, so a close during the fade leaves the cover hidden.
                if (filterLayout.getVisibility() == View.VISIBLE && filterLayout.getAnimation() != slideUpOut) {
                    coverLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The down rotation starts on every tap; when the panel is open, hideFilter then
                // starts the up rotation.
                arrowRotateDown.start();
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilter();
                } else {
                    showFilter();
                }
            }
        });

        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilter();
            }
        });

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                // Redraws the grid so its checked item follows the page the user swiped to.
                filterAdapter.notifyDataSetChanged();
                // Swiping to another page closes an open filter panel.
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    /**
     * Hands out fragments from the prebuilt list and titles from TAB_TITLES by the same index.
     */
    class FeedPagerAdapter extends FragmentPagerAdapter {
        public FeedPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }
    }

    /**
     * Records a statistic event, moves the pager and closes the panel; redrawing the grid is left
     * to the caller.
     */
    private void selectTab(int index) {
        StatisticFacade.trackCustomEvent("M10508");

        viewPager.setCurrentItem(index);
        hideFilter();
    }

    private void setupFilterGrid() {
        filterAdapter = new FilterAdapter2();
        filterGrid.setAdapter(filterAdapter);
    }

    static class FilterViewHolder{
        public RadioButton radioButton;
        public FilterViewHolder(View view) {
            radioButton = (RadioButton) view.findViewById(R.id.select);
        }
    }

    /**
     * One radio button per tab title; item views are reused through the FilterViewHolder kept as
     * their tag.
     */
    class FilterAdapter2 extends BaseAdapter {
        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public Object getItem(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                convertView = layoutInflater.inflate(R.layout.feedlist_filter_item_layout, parent, false);
                FilterViewHolder holder = new FilterViewHolder(convertView);
                convertView.setTag(holder);
            }
            FilterViewHolder holder = (FilterViewHolder) convertView.getTag();
            bindFilterItem(holder, position);
            return convertView;
        }

        public void bindFilterItem(FilterViewHolder holder, int position) {

            RadioButton radioButton = holder.radioButton;

            // Only the button at selectedIndex is checked with white text; all others are
            // unchecked and grey.
            if (position == selectedIndex) {
                radioButton.setChecked(true);
                radioButton.setTextColor(Color.WHITE);
            } else {
                radioButton.setChecked(false);
                radioButton.setTextColor(getContext().getResources().getColor(R.color.color_9B9B9B));
            }

            radioButton.setText(TAB_TITLES[position]);
            radioButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Marks the tapped button at once, switches to its tab, then redraws the grid
                    // so the earlier choice is unchecked.
                    if (v instanceof RadioButton) {
                        ((RadioButton) v).setChecked(true);
                        selectTab(position);
                        filterAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The cover is only made visible by fadeIn's end listener, not when the fade starts.
     */
    private void showFilter() {
        filterLayout.startAnimation(slideUpIn);
        coverLayout.startAnimation(fadeIn);
    }

    /**
     * The cover is hidden at once, while the panel slides out and is set to GONE only when
     * slideUpOut ends.
     */
    private void hideFilter() {
        arrowRotateUp.start();

        filterLayout.startAnimation(slideUpOut);
        coverLayout.setVisibility(View.GONE);
    }
}
