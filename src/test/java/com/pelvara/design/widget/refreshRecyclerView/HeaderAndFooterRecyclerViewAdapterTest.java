/*
 * Checks how HeaderAndFooterRecyclerViewAdapter maps its positions onto a wrapped adapter. setUp
 * wraps three rows and adds two headers and one footer, so every test starts with six positions: 0
 * and 1 are the headers, 2 to 4 are the wrapped rows 0 to 2, and 5 is the footer. The wrapped Rows
 * records each position it binds, which shows which inner position a wrapper position reaches. An
 * observer registered on the wrapper turns the inner adapter's notifications into strings, so the
 * shift by the header count can be compared as text.
 */
package com.pelvara.design.widget.refreshRecyclerView;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The header-and-footer wrapper's positions: headers first, then the wrapped rows under their own
 * positions, then footers; the wrapped adapter's changes arrive shifted by the headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeaderAndFooterRecyclerViewAdapterTest {

    /** Three rows of view type 7, recording what was bound. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Mutable so the change test can insert and remove rows before notifying. getItemCount
         * reads this list's size, so the list and the notifications must agree.
         */
        final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        /**
         * Inner positions in bind order. It is checked right after a single row bind to see which
         * inner position wrapper position 3 maps to.
         */
        final List<Integer> bound = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bound.add(position);
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // One fixed type lets the tests tell by its value whether a wrapper position passes
            // the inner type through.
            return 7;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private Rows rows;
    private HeaderAndFooterRecyclerViewAdapter adapter;
    private View header1;
    private View header2;
    private View footer;
    private FrameLayout parent;

    @Before
    public void setUp() {
        rows = new Rows();
        // The wrapper is built first and the headers and footer are added to it afterwards.
        adapter = new HeaderAndFooterRecyclerViewAdapter(rows);
        header1 = new View(RuntimeEnvironment.getApplication());
        header2 = new View(RuntimeEnvironment.getApplication());
        footer = new View(RuntimeEnvironment.getApplication());
        // Headers keep the order they were added in: header1 is at 0 and header2 at 1. With three
        // rows the footer lands at 2 + 3 = 5.
        adapter.addHeaderView(header1);
        adapter.addHeaderView(header2);
        adapter.addFooterView(footer);
        parent = new FrameLayout(RuntimeEnvironment.getApplication());
    }

    @Test
    public void headersComeFirstRowsKeepTheirPositionsFootersLast() {
        // 2 headers + 3 rows + 1 footer = 6.
        assertEquals(6, adapter.getItemCount());
        assertTrue(adapter.isHeader(1));
        assertFalse(adapter.isHeader(2));
        assertTrue(adapter.isFooter(5));
        assertFalse(adapter.isFooter(4));
        // Position 2 is the first row, so the inner type 7 passes through.
        assertEquals(7, adapter.getItemViewType(2));
        // Both headers report the same view type, so which header is shown is decided at bind time
        // from the position, as the checks below confirm.
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));

        // the row at wrapper position 3 is the wrapped adapter's row 1
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, adapter.getItemViewType(3));
        // Wrapper position 3 minus 2 headers gives inner position 1, which is row "b".
        adapter.onBindViewHolder(row, 3);
        assertEquals(Arrays.asList(1), rows.bound);
        assertEquals("b", ((TextView) row.itemView).getText().toString());

        // header and footer positions show their own views
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, adapter.getItemViewType(1));
        adapter.onBindViewHolder(second, 1);
        // The header view is the first child of a container item view; it is not used as the item
        // view itself.
        assertSame(header2, ((ViewGroup) second.itemView).getChildAt(0));
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(parent, adapter.getItemViewType(5));
        adapter.onBindViewHolder(last, 5);
        assertSame(footer, ((ViewGroup) last.itemView).getChildAt(0));
    }

    @Test
    public void changesOfTheWrappedRowsArriveShiftedByTheHeaders() {
        final List<String> events = new ArrayList<>();
        // The observer sits on the wrapper, not on the inner adapter, so the events are what a
        // RecyclerView using the wrapper would receive.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                events.add("insert " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                events.add("remove " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                events.add("change " + positionStart + "+" + itemCount);
            }
        });
        rows.items.add(1, "x");
        // An insert at inner position 1 arrives at 1 + 2 headers = 3.
        rows.notifyItemInserted(1);
        // Inner positions 0 and 1 arrive as 2 and 3; the count is unchanged.
        rows.notifyItemRangeChanged(0, 2);
        // After the insert the inner list is a, x, b, c. Removing index 3 drops c, which is
        // reported at 3 + 2 = 5.
        rows.items.remove(3);
        rows.notifyItemRemoved(3);
        assertEquals(Arrays.asList("insert 3+1", "change 2+2", "remove 5+1"), events);
        // One insert and one remove leave 3 rows, plus 3 wrapper items, for 6.
        assertEquals(6, adapter.getItemCount());
    }

    @Test
    public void removingTheHeadersMovesTheRowsUp() {
        // Only the headers are removed; the footer stays.
        adapter.removeHeaderViews();
        // 3 rows + 1 footer.
        assertEquals(4, adapter.getItemCount());
        assertEquals(7, adapter.getItemViewType(0));
        // The footer now follows the rows directly, at position 3.
        assertTrue(adapter.isFooter(3));
        assertSame(rows, adapter.getInnerAdapter());
    }
}
