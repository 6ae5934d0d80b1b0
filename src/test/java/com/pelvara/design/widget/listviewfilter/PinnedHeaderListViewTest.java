/*
 * Tests PinnedHeaderListView by drawing it into a 300×400 bitmap and reading pixel colours.
 * Ordinary rows are painted blue, header rows in the list green, and the pinned header view red,
 * so the colour at a height shows which view is on top there. SectionAdapter serves 12 rows in
 * sections of four and answers the PinnedHeaderAdapter callbacks. It records each position the
 * list asks a header view for, so a test can see which section was pinned.
 */
package com.pelvara.design.widget.listviewfilter;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvara.design.widget.listviewfilter.ui.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A list of rows grouped under header rows (the field-track list by month): the header of the
 * section at the top stays pinned there, and the next section's header row pushes it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinnedHeaderListViewTest {

    /**
     * Twice the header height, so a whole pinned header fits over a single row.
     */
    private static final int ROW_HEIGHT = 100;
    private static final int HEADER_HEIGHT = 50;
    private static final int PINNED = Color.RED;
    private static final int HEADER_ROW = Color.GREEN;
    private static final int ROW = Color.BLUE;

    /** Three sections: header rows at 0, 4 and 8, three rows under each. */
    private static class SectionAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {
        private final Context context;
        /**
         * Positions passed to getSectionHeaderView, in call order; the last entry is the section
         * pinned most recently.
         */
        final List<Integer> askedHeaders = new ArrayList<>();

        SectionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // 12 rows: three sections of one header row plus three rows each.
            return 12;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = new View(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
            view.setBackgroundColor(isSectionHeader(position) ? HEADER_ROW : ROW);
            return view;
        }

        @Override
        public boolean isSectionHeader(int position) {
            return position % 4 == 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            // A section is named by its header row's position; for example 6 gives 4 and 3 gives
            // 0.
            return position - position % 4;
        }

        @Override
        public View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
            askedHeaders.add(position);
            // Reuses a view the list hands back, so repeated draws need not build a new header
            // each time.
            TextView view = convertView != null ? (TextView) convertView : new TextView(context);
            // Half a row high, so at the top the pinned header covers only part of the first
            // visible row.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
            view.setBackgroundColor(PINNED);
            view.setText("section " + position);
            return view;
        }

        @Override
        public int getSectionHeaderViewType(int position) {
            return 0;
        }
    }

    private PinnedHeaderListView list;
    private SectionAdapter adapter;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        list = new PinnedHeaderListView(context);
        // With no dividers, row tops fall at exact multiples of 100 px, which the pixel positions
        // in the tests rely on.
        list.setDividerHeight(0);
        adapter = new SectionAdapter(context);
        list.setAdapter(adapter);
    }

    /** Scrolls so that the row at position has its top at top, and draws the list. */
    private Bitmap scrollAndDraw(int position, int top) {
        // Set before measure and layout, so the next layout places the row at that offset.
        list.setSelectionFromTop(position, top);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void headerOfTheTopRowsSectionIsPinnedOverTheRows() {
        // Row 6 at the top lies in section 4, between header row 4 and row 8.
        Bitmap bitmap = scrollAndDraw(6, 0);

        assertEquals(6, list.getFirstVisiblePosition());
        assertEquals(Integer.valueOf(4), adapter.askedHeaders.get(adapter.askedHeaders.size() - 1));
        // At 45 px the pinned header covers row 6; at 55 px, below its 50 px, row 6 itself shows.
        assertEquals(PINNED, bitmap.getPixel(150, HEADER_HEIGHT - 5));
        assertEquals(ROW, bitmap.getPixel(150, HEADER_HEIGHT + 5));
    }

    @Test
    public void nextSectionsHeaderRowPushesThePinnedHeaderUp() {
        // Row 3 is 70 px above the top, so the header row 4 starts at 30 px, inside the 50 px
        // the pinned header of section 0 would take.
        Bitmap bitmap = scrollAndDraw(3, -70);

        // Row 3 is still in section 0, so the header asked for last is section 0's.
        assertEquals(Integer.valueOf(0), adapter.askedHeaders.get(adapter.askedHeaders.size() - 1));
        assertEquals(PINNED, bitmap.getPixel(150, 25));
        // The header row 4 pushes the pinned header up so that it ends at 30 px. Red shows at 25
        // px, and the green header row at 35 px.
        assertEquals(HEADER_ROW, bitmap.getPixel(150, 35));

        // Far enough below, the header row leaves the pinned one in place.
        bitmap = scrollAndDraw(2, -30);
        // Row 2 spans -30 to 70 px, so header row 4 starts at 170 px, well below 50, and the
        // pinned header keeps its full height.
        assertEquals(PINNED, bitmap.getPixel(150, 45));
    }
}
