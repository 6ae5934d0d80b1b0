/*
 * Shows a bottom dialog for picking a path through a tree of options one level at a time, with
 * each level as a tab and a ViewPager page. Options come from a CascadeDataSource and are cached
 * by parent key: the root list under the cascade_data argument, and each deeper list under its
 * parent's id. When a page reports a pick through onElementLoaded, deeper levels are dropped and
 * the next level is fetched or taken from the cache. A pick whose next level is empty ends the
 * selection and reports the chained path to the listener. A preset selectedData is loaded with
 * fetchSelected so all of its levels can be rebuilt at once.
 */
package com.pelvara.app.oa.approval.view.cascade;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 级联选择, 类似省市区联动
 */

public class CascadeDialog extends DialogFragment implements View.OnClickListener, ElementLoadCallback {
    private static final String TAG = CascadeDialog.class.getSimpleName();

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;
    private LevelPagerAdapter pagerAdapter;
    private CascadeSelectListener onSelectListener;
    private CascadeDataSource dataFetcher;
    private ProgressBar progressBar;
    private TextView emptyHintView;

    /**
     * Option lists keyed by parent: the cascade_data string for the root and the parent element's
     * id below it. An entry is written whenever a fetch returns, even when the result is not
     * displayed.
     */
    private Map<String, CachedOptions> cacheByKey = new HashMap<>();
    /**
     * Chosen element per level index. Keys are expected to run 0 to n-1, because finishSelection
     * walks them by count.
     */
    private Map<Integer, CascadeData> selectedItems = new LinkedHashMap<>();
    /**
     * Position chosen on each level, in level order, handed to the listener on finish.
     */
    private List<Integer> selectedIndexes = new ArrayList<>();
    private boolean selectedLoaded = false;
    /**
     * Describes the latest fetch request. A response is displayed only if its level and selected
     * value match, so replies to older requests are cached but not shown.
     */
    private SelectionState pendingRequest = new SelectionState();

    private CascadeData selectedData;
    /**
     * Key of the root option list in cacheByKey, read from the arguments.
     */
    private String cascadeData;
    private String title;
    private String emptyHint;
    /**
     * Levels currently shown; refreshPages rebuilds the pages from this list each time.
     */
    private List<Level> levels = new ArrayList<>();

    public void setOnSelectListener(CascadeSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Writes into the arguments, which are read in onCreate. It needs getArguments() to be
     * non-null, as after Builder.build(), and only matters before the fragment is created.
     */
    public void setSelectedData(@Nullable CascadeData selectedData) {
        getArguments().putSerializable("selected_data", selectedData);
    }

    public void setDataFetcher(CascadeDataSource dataFetcher) {
        this.dataFetcher = dataFetcher;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            cascadeData = args.getString("cascade_data");
            title = args.getString("title");
            emptyHint = args.getString("empty_hint");
            Serializable s = args.getSerializable("selected_data");
            if (s instanceof CascadeData) {
                selectedData = (CascadeData) s;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.CustomerDialog;
            wlp.gravity = Gravity.BOTTOM;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = AndroidUtils.dipToPx(320.0F);
            window.setAttributes(wlp);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Restoring runs on each start, after the window has been sized.
            restoreSelection();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must run before the content is attached. The dialog shows no system title bar and
        // draws its own title view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        pagerAdapter = new LevelPagerAdapter(getChildFragmentManager());
        View root = inflater.inflate(R.layout.dialog_main_layout, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        progressBar = (ProgressBar) root.findViewById(R.id.loading);
        emptyHintView = (TextView) root.findViewById(R.id.empty_hint);
        TextView titleView = (TextView) root.findViewById(R.id.title);
        titleView.setText(title);
        ((ImageView) root.findViewById(R.id.cancel)).setOnClickListener(this);
        emptyHintView.setText(emptyHint);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        tabStrip.setViewPager(viewPager);
        // Loading starts together with the view, so the data source must be set before the dialog
        // is shown.
        loadRoot();
        return root;
    }

    @Override
    public void onElementLoaded(int selectIndex, int selectedPos, String title, @Nullable final CascadeData selectedElement) {

        // Picks made while a fetch is in progress are ignored; the progress bar's visibility
        // serves as the loading flag.
        if (isLoading()) {
            return;
        }

        // Example: with three levels and picks [2,5,1], picking item 3 on level 1 keeps levels 0
        // and 1. It trims selectedIndexes to [2] and appends 3, giving [2,3]. Levels up to
        // selectIndex must already exist in levels.
        int pos = levels.size();
        final int nextLevel = selectIndex + 1;
        List<Level> newLevels = new ArrayList<>();
        Map<Integer, CascadeData> newSelectedItems = new HashMap<>();
        for (int i = 0; i < nextLevel; i++) {
            Level t = levels.get(i);
            newLevels.add(t);
            CascadeData t2 = selectedItems.get(i);
            if (t2 != null) {
                newSelectedItems.put(i, t2);
            }
        }
        levels.clear();
        levels.addAll(newLevels);
        selectedItems.clear();
        selectedItems.putAll(newSelectedItems);
        // Deeper indexes are trimmed and missing ones are filled from the kept levels, so the
        // index for selectIndex lands at its own slot.
        while (selectedIndexes.size() > selectIndex) {
            selectedIndexes.remove(selectedIndexes.size() - 1);
        }
        while (selectedIndexes.size() < selectIndex) {
            selectedIndexes.add(levels.get(selectedIndexes.size()).selectedPosition);
        }
        selectedIndexes.add(selectedPos);
        // pos is the level count before trimming, so this updates the kept level that was just
        // picked with its new position and title.
        if (selectIndex < pos) {
            Level old = levels.get(selectIndex);
            if (old != null) {
                old.selectedPosition = selectedPos;
                old.label = title;
            }
        }

        // A null element only trims the deeper levels and loads nothing.
        if (selectedElement != null) {
            selectedItems.put(selectIndex, selectedElement);
            // Options under a picked element are looked up by its id; a miss starts a fetch for
            // nextLevel.
            if (!cacheByKey.containsKey(selectedElement.id)) {
                pendingRequest.level = nextLevel;
                pendingRequest.selectedValue = selectedPos;
                showLoading();
                dataFetcher.fetchElement(selectedElement, selectedPos, nextLevel, new CascadeDataSource.ElementCallback() {
                    @Override
                    public void onElementFetched(List<CascadeData> data, int selectedVal, int level, String label) {
                        // Responses that arrive after the dialog is detached are dropped.
                        if (getActivity() == null) return;
                        hideLoading();
                        cacheByKey.put(selectedElement.id, new CachedOptions(label, data));

                        if (level == pendingRequest.level && selectedVal == pendingRequest.selectedValue) {
                            // An empty label falls back to the generic choose text.
                            label = TextUtils.isEmpty(label) ? getString(R.string.empty_choose) : label;
                            showLevel(data, nextLevel, label);
                        }
                    }
                });
            } else {
                // Lists cached from fetchSelected have a null label, so they also get the fallback
                // text.
                CachedOptions step = cacheByKey.get(selectedElement.id);
                if (step != null) {
                    showLevel(step.items, nextLevel,
                            TextUtils.isEmpty(step.key) ? getString(R.string.empty_choose) : step.key);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.cancel == v.getId()) {
            dismiss();
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    private boolean isLoading() {
        return progressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * A null or empty list means the pick has no children, so the selection finishes instead of
     * adding a page. Level equality uses only the depth, so a level already present at this
     * position is not added again.
     */
    private void showLevel(List<CascadeData> data, int position, String label) {
        boolean isLast = data == null || data.isEmpty();
        if (!isLast) {
            Level level = new Level(data, -1, position, label);
            if (!levels.contains(level)) {
                levels.add(level);
            }
        }
        refreshPages();
        viewPager.setCurrentItem(position, true);
        if (isLast) {
            finishSelection();
        }
    }

    /**
     * Links the chosen elements into one chain by setting each one's first child to the next
     * level's pick, replacing any child it had. It then reports the head and the positions and
     * closes the dialog. For example, {0:A, 1:B, 2:C} becomes A→B→C. With nothing chosen, the
     * listener gets two nulls.
     */
    private void finishSelection() {
        if (selectedItems.isEmpty()) {
            if (onSelectListener != null) {
                onSelectListener.onSelect(null, null);
            }
        } else {
            CascadeData root = selectedItems.get(0);
            CascadeData last = root;
            // Missing entries are skipped, so after a gap the previous element stays the link
            // point.
            for (int i = 1; i < selectedItems.size(); i++) {
                CascadeData item = selectedItems.get(i);
                if (item != null && last != null) {
                    if (last.children == null) {
                        last.children = new ArrayList<>();
                    }
                    if (last.children.isEmpty()) {
                        last.children.add(0, item);
                    } else {
                        last.children.set(0, item);
                    }
                    last = item;
                }
            }
            if (onSelectListener != null) {
                onSelectListener.onSelect(root, selectedIndexes);
            }
        }
        dismiss();
    }

    /**
     * Without a data source, nothing loads and no pages are refreshed.
     */
    private void loadRoot() {
        if (dataFetcher != null) {
            if (selectedData == null) {
                // The root is fetched only while no levels exist. When levels are kept from an
                // earlier view, the refreshPages below just rebuilds their pages.
                if (levels.isEmpty()) {
                    pendingRequest.level = 0;
                    pendingRequest.selectedValue = -1;
                    showLoading();
                    dataFetcher.fetchElement(null, -1, 0, new CascadeDataSource.ElementCallback() {
                        @Override
                        public void onElementFetched(List<CascadeData> items, int selectedValue, int level, String label) {
                            if (getActivity() == null) {
                                return;
                            }
                            hideLoading();
                            // An empty root list shows the empty hint and is not cached.
                            if (ListUtils.isListEmpty(items)) {
                                emptyHintView.setVisibility(View.VISIBLE);
                            } else {
                                cacheByKey.put(cascadeData, new CachedOptions(label, items));
                                // The root level is added only if no newer request has replaced
                                // the pending one.
                                if (selectedValue == pendingRequest.selectedValue && level == pendingRequest.level) {
                                    label = TextUtils.isEmpty(label) ? getString(R.string.empty_choose) : label;
                                    levels.add(new Level(items, -1, 0, label));
                                    refreshPages();
                                }
                            }
                        }
                    });
                }
            } else {
                loadSelected();
            }
            refreshPages();
        }
    }

    /**
     * Rebuilds levels and per-level positions from the cache for a preset selection. It does
     * nothing while the cache is empty, for example before fetchSelected has answered.
     */
    private void restoreSelection() {
        if (selectedData != null && !cacheByKey.isEmpty()) {
            levels.clear();
            buildLevels(levels, selectedData, cascadeData, 0);
            selectedIndexes.clear();
            for (Level l : levels) {
                selectedIndexes.add(l.selectedPosition);
            }
            refreshPages();
            viewPager.setCurrentItem(levels.size() - 1, false);
        }
    }

    /**
     * Loads a preset selection once, and only when a root key is set and no levels exist yet. A
     * null response leaves selectedLoaded false, so a later loadRoot can try again.
     */
    private void loadSelected() {
        if (!selectedLoaded && dataFetcher != null
                && selectedData != null && !TextUtils.isEmpty(cascadeData) && levels.isEmpty()) {
            showLoading();
            dataFetcher.fetchSelected(selectedData, new CascadeDataSource.SelectedCallback() {

                @Override
                public void onSelectedFetched(Map<String, List<CascadeData>> selected) {
                    if (getActivity() == null) return;
                    hideLoading();
                    if (selected != null) {
                        selectedLoaded = true;
                        // The map uses the same keys as cacheByKey (parent key to option list), so
                        // every list is cached without a label.
                        Set<String> keys = selected.keySet();
                        for (String k : keys) {
                            List<CascadeData> items = selected.get(k);
                            CachedOptions options = new CachedOptions(null, items);
                            cacheByKey.put(k, options);
                        }
                        List<Level> selectedLevels = new ArrayList<>();
                        buildLevelsFromMap(selectedLevels, selectedData, 0, cascadeData, selected);
                        levels.addAll(selectedLevels);
                        refreshPages();
                        viewPager.setCurrentItem(levels.size() - 1, false);
                    }
                }
            });
        }
    }

    /**
     * Walks the preset selection along its first-child chain, one level per node. Level 0 takes
     * options from the cache under cascadeKey, and each deeper level takes them under its parent's
     * id. For a chosen P with child C, the lookups are cascadeData and then P.id. indexOf matches
     * by id and gives -1 when the node is absent. The walk stops at the first key missing from the
     * cache.
     */
    private void buildLevels(List<Level> levels, CascadeData selectedElement, String cascadeKey, int position) {
        if (levels != null && selectedElement != null && position >= 0) {
            CachedOptions step = cacheByKey.get(cascadeKey);
            if (step != null) {
                List<CascadeData> items = step.items;
                int selectedPosition = items.indexOf(selectedElement);
                // The tab label is the chosen element's name, not the label stored with the list.
                Level stepLevel = new Level(items, selectedPosition, position, selectedElement.name);
                levels.add(stepLevel);
                selectedItems.put(position, selectedElement);
                if (!ListUtils.isListEmpty(selectedElement.children)) {
                    buildLevels(levels, selectedElement.children.get(0), selectedElement.id, position + 1);
                }
            }
        }
    }

    /**
     * Performs the same walk as buildLevels, but reads the option lists from the fetched map
     * instead of the cache.
     */
    private void buildLevelsFromMap(List<Level> levels, CascadeData selectedElement, int position, String cascadeKey,
                                    Map<String, List<CascadeData>> cachedList) {
        if (levels != null && selectedElement != null && cachedList != null && !TextUtils.isEmpty(cascadeKey)) {
            List<CascadeData> items = cachedList.get(cascadeKey);
            int selectedPosition = items.indexOf(selectedElement);
            Level stepLevel = new Level(items, selectedPosition, position, selectedElement.name);
            levels.add(stepLevel);
            selectedItems.put(position, selectedElement);
            if (selectedElement.children != null && !selectedElement.children.isEmpty()) {
                buildLevelsFromMap(levels, selectedElement.children.get(0), position + 1, selectedElement.id, cachedList);
            }
        }
    }

    /**
     * Every refresh recreates all page fragments from levels.
     */
    private void refreshPages() {
        if (pagerAdapter != null) {
            pagerAdapter.setLevels(levels);
        }
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    private static class SelectionState {
        int selectedValue = -1;
        int level = -1;
    }

    /**
     * One page: its options, the chosen position (-1 for none), its depth and its tab label.
     * Equality and hash use only the depth, so levels.contains checks whether a page exists at
     * that depth.
     */
    static class Level {
        public int level;
        public String label;
        List<CascadeData> items = new ArrayList<>();
        int selectedPosition;

        public Level(List<CascadeData> items, int selectedPosition, int level, String label) {
            this.items = items;
            this.selectedPosition = selectedPosition;
            this.level = level;
            this.label = label;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Level level1 = (Level) o;

            return level == level1.level;

        }

        @Override
        public int hashCode() {
            return level;
        }
    }

    /**
     * Since every refresh replaces the fragments, getItemPosition returns POSITION_NONE. This
     * makes the ViewPager discard and re-request every page on notifyDataSetChanged.
     */
    private class LevelPagerAdapter extends FragmentPagerAdapter {
        private List<ContentFragment> fragments;
        private FragmentManager fragmentManager;

        LevelPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        private void setLevels(List<Level> levels) {
            List<ContentFragment> f = new ArrayList<>();
            int len = levels.size();
            for (int i = 0; i < len; i++) {
                Level level = levels.get(i);
                f.add(ContentFragment.newInstance(level, CascadeDialog.this));
            }
            replaceFragments(f);
        }

        /**
         * Old fragments are removed and committed right away before the list is swapped. This
         * stops the FragmentManager from giving back stale pages. The commit is allowed after
         * state loss; any failure is logged, not rethrown.
         */
        private void replaceFragments(List<ContentFragment> f) {
            if (fragments != null) {
                FragmentTransaction trans = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    trans.remove(fragment);
                }
                try {
                    trans.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                }
                fragmentManager.executePendingTransactions();
            }
            fragments = f;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Tab titles come from the page fragments, with the choose text as fallback.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (fragments == null) {
                return getString(R.string.empty_choose);
            }
            ContentFragment fragment = fragments.get(position);
            return fragment == null ? getString(R.string.empty_choose) : fragment.getTitle();
        }
    }

    /**
     * Collects the string and selection arguments in a Bundle attached on build(). The data source
     * is set on the dialog directly and is not part of the arguments.
     */
    public static class Builder {
        private CascadeDialog dialog;
        private Bundle args;

        public Builder() {
            dialog = new CascadeDialog();
            args = new Bundle();
        }

        public Builder setSelectedData(@Nullable CascadeData selectedData) {
            args.putSerializable("selected_data", selectedData);
            return this;
        }

        public Builder setDataFetcher(CascadeDataSource dataFetcher) {
            dialog.setDataFetcher(dataFetcher);
            return this;
        }

        public Builder setCascadeData(String cascadeData) {
            args.putString("cascade_data", cascadeData);
            return this;
        }

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setEmptyHint(String emptyHint) {
            args.putString("empty_hint", emptyHint);
            return this;
        }

        public CascadeDialog build() {
            dialog.setArguments(args);
            return dialog;
        }
    }

    /**
     * Option list for one parent key. key holds the tab label returned with the fetch, and it is
     * null when the list came from fetchSelected.
     */
    class CachedOptions {
        String key;
        List<CascadeData> items;

        public CachedOptions(String key, List<CascadeData> items) {
            this.key = key;
            this.items = items;
        }
    }
}
