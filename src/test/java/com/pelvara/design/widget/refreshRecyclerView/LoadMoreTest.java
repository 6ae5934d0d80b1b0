/*
 * Drives the load-more behaviour of CustomSwipeRefreshView through real measure, layout and
 * scrolling. showList puts a RecyclerView with the header-and-footer wrapper inside the swipe
 * view, counts onLoad calls and lays everything out at 480 by 500 px. With rows 100 px high, five
 * rows fill the screen, so 20 rows can be scrolled to the end, while 8 rows do not load until
 * setPageSize lowers the threshold. The loading footer is read back through the wrapper's footer
 * view, and its visible text shows which state it is in. Each test scrolls to the end, sets a
 * state on the swipe view or the footer, and checks the load count.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.design.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The load-more state machine of the refresh lists: scrolling to the last row loads once, the
 * footer shows the outcome, TheEnd stops loading, Normal allows it again, an error is retried by
 * a tap; lists shorter than a page never load more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadMoreTest {

    /** Rows 100 px high. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Not final: a test raises it to stand for a page that has arrived, then notifies the
         * adapter.
         */
        int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // A fixed 100 px height makes the number of rows on the 500 px screen predictable:
            // five.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row " + position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private Context context;
    private CustomSwipeRefreshView swipe;
    private RecyclerView list;
    private Rows rows;
    /**
     * Counts onLoad calls. JUnit makes a new instance for each test, so it starts at 0.
     */
    private int loads;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void showList(int rowCount) {
        // A new swipe view, list and adapter on each call, so no footer or state carries over from
        // an earlier list.
        swipe = new CustomSwipeRefreshView(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        rows = new Rows(rowCount);
        list.setAdapter(new HeaderAndFooterRecyclerViewAdapter(rows));
        // The list fills the swipe view, so its height is the 500 px given in layout.
        swipe.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipe.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loads++;
            }
        });
        // An initial layout gives the list its children before any scroll.
        layout();
    }

    private void layout() {
        // Exact 480 by 500 specs, so the result does not depend on the default display size.
        swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 480, 500);
    }

    private void scrollToEnd() {
        // RecyclerView stops at the end of its content, so this lands on the last row whatever the
        // row count. The layout pass afterwards places any views the scroll added.
        list.scrollBy(0, 100000);
        layout();
    }

    private LoadingFooter footer() {
        // Null when there is no footer or the footer is not a LoadingFooter; the short-list test
        // relies on this.
        View footer = ((HeaderAndFooterRecyclerViewAdapter) list.getAdapter()).getFooterView();
        return footer instanceof LoadingFooter ? (LoadingFooter) footer : null;
    }

    private String footerText() {
        LoadingFooter footer = footer();
        View content = footer.findViewById(R.id.loading_footer_content);
        // A hidden content view counts as no text, which is how the Normal state shows up here.
        if (content.getVisibility() != View.VISIBLE) {
            return "";
        }
        return ((TextView) footer.findViewById(R.id.loading_footer_text)).getText().toString();
    }

    @Test
    public void scrollingToTheLastRowLoadsOnceUntilTheScreenReportsBack() {
        showList(20);
        scrollToEnd();
        // Reaching the last row triggers exactly one load and puts the footer in Loading.
        assertEquals(1, loads);
        assertEquals(LoadingFooter.State.Loading, footer().getState());
        assertEquals(context.getString(R.string.design_footer_loading), footerText());

        // still loading: more scrolling does not ask again
        list.scrollBy(0, -300);
        scrollToEnd();
        assertEquals(1, loads);

        // the page came: the footer goes quiet and the next scroll to the end loads again
        rows.count = 30;
        list.getAdapter().notifyDataSetChanged();
        swipe.setState(LoadingFooter.State.Normal);
        assertEquals("", footerText());
        // Re-layout so the ten new rows exist before scrolling to the new end.
        layout();
        scrollToEnd();
        assertEquals(2, loads);
    }

    @Test
    public void theEndStopsLoadingAndShowsIt() {
        showList(20);
        scrollToEnd();
        // TheEnd is set after the first load. Later scrolls to the end must not load, and the
        // state must stay TheEnd.
        swipe.setState(LoadingFooter.State.TheEnd);
        assertEquals(context.getString(R.string.design_footer_end), footerText());
        list.scrollBy(0, -300);
        scrollToEnd();
        assertEquals(1, loads);
        assertEquals(LoadingFooter.State.TheEnd, swipe.getState());
    }

    @Test
    public void aFailedLoadIsRetriedByTappingTheFooter() {
        showList(20);
        scrollToEnd();
        // NetWorkError shows the error text and, unlike Normal, does not let scrolling load again.
        swipe.setState(LoadingFooter.State.NetWorkError);
        assertEquals(context.getString(R.string.design_footer_error), footerText());
        // scrolling does not retry on its own
        list.scrollBy(0, -300);
        scrollToEnd();
        assertEquals(1, loads);
        // Tapping the footer in the error state calls onLoad and returns the footer to Loading.
        footer().performClick();
        assertEquals(2, loads);
        assertEquals(LoadingFooter.State.Loading, footer().getState());
    }

    @Test
    public void aListShorterThanAPageDoesNotLoadMore() {
        // 8 rows of 100 px can scroll in 500 px, yet nothing loads and no footer is added, because
        // 8 is below the page size in effect.
        showList(8);
        scrollToEnd();
        assertEquals(0, loads);
        assertNull(footer());
        // With a page size of 5 the same 8 rows count as a full page, so the next scroll to the
        // end loads.
        swipe.setPageSize(5);
        list.scrollBy(0, -300);
        scrollToEnd();
        assertEquals(1, loads);
    }

    @Test
    public void footerStateHelperAddsTheFooterOnlyForFullPages() {
        showList(3);
        // Page size 5 with 3 rows is not a full page, so no footer is added.
        RecyclerViewStateUtils.setFooterViewState(context, list, 5, LoadingFooter.State.Loading, null);
        assertNull(footer());
        // A page size equal to the row count counts as full: the footer is added in Loading,
        // making 3 + 1 = 4 items.
        RecyclerViewStateUtils.setFooterViewState(context, list, 3, LoadingFooter.State.Loading, null);
        assertEquals(LoadingFooter.State.Loading, footer().getState());
        assertEquals(4, list.getAdapter().getItemCount());

        // later states go to the same footer
        RecyclerViewStateUtils.setFooterViewState(list, LoadingFooter.State.TheEnd);
        assertEquals(LoadingFooter.State.TheEnd, RecyclerViewStateUtils.getFooterViewState(list));
        assertEquals(4, list.getAdapter().getItemCount());

        final boolean[] retried = {false};
        // The click listener passed here is what the footer runs when tapped in the error state.
        RecyclerViewStateUtils.setFooterViewState(context, list, 3, LoadingFooter.State.NetWorkError,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retried[0] = true;
                    }
                });
        footer().performClick();
        assertTrue(retried[0]);
        // an idle footer takes no taps
        footer().setState(LoadingFooter.State.Normal);
        retried[0] = false;
        footer().performClick();
        assertFalse(retried[0]);
    }
}
