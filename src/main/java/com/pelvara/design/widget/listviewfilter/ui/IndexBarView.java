package com.pelvara.design.widget.listviewfilter.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvara.design.widget.listviewfilter.SectionFilterListener;
import com.pelvara.lib.design.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A vertical bar of section letters. Touching or dragging over it maps the y position to a section
 * and reports that section to the listener.
 */
public class IndexBarView extends View {

    Context mContext;
    Paint mIndexPaint; //Paint to provide the style for the letters in the index bar.
    ArrayList<Object> mListItems; // Reference to list items.
    boolean mIsIndexing = false; // Boolean for knowing whether the indexer bar is used or normal list view scroll is used.
    SectionFilterListener mIndexBarFilter; // listener for filtering list elements based on section selection in indexer bar.

    /**
     * Reference to section array.
     */
    public ArrayList<Integer> mListSections;
    List<String> sectionArr; // Array to hold the list of sections for making indexer bar.

    /**
     * position in the letter bar where the finger  currently is.
     */
    int mCurrentSectionPosition = -1;

    /**
     * margin space from top for letter bar view
     */
    float mIndexbarMargin;
    float mSideIndexY;

    public IndexBarView(Context context) {
        super(context);
        this.mContext = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public List<String> getSectionArr() {
        return sectionArr;
    }

    public void setSectionArr(List<String> sectionArr) {
        this.sectionArr = sectionArr;
    }

    /**
     * Set data and listener for index bar
     */
    public void setData(PinnedHeaderListView filterListener,
                        ArrayList<Object> listItems, ArrayList<Integer> listSections) {

        // onDraw and filterListItem use the paint and lists set here, so this must run before the
        // bar is drawn or touched.
        this.mListItems = listItems;
        this.mListSections = listSections;

        mIndexBarFilter = filterListener;

        mIndexbarMargin = mContext.getResources().getDimension(R.dimen.index_bar_view_margin);

        mIndexPaint = new Paint();
        mIndexPaint.setColor(mContext.getResources().getColor(R.color.color_black));
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setTextSize(mContext.getResources().getDimension(R.dimen.index_bar_view_text_size));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for a null list or for fewer than two sections.
        if (sectionArr != null && sectionArr.size() > 1) {

            // Calculate the gap for spacing each character in the indexer bar.
            float sectionHeight = (getMeasuredHeight() - 2 * mIndexbarMargin) / sectionArr.size();
            // Centers each glyph in its slot. For example, height 500, margin 10 and 24 sections
            // give slots of 480/24 = 20 px.
            float paddingTop = (sectionHeight - (mIndexPaint.descent() - mIndexPaint.ascent())) / 2;

            for (int i = 0; i < sectionArr.size(); i++) {
                //Calculate the postion on the x-axis for the letter to be afixed.
                float paddingLeft = (getMeasuredWidth() - mIndexPaint.measureText(sectionArr.get(i))) / 2;

                canvas.drawText(sectionArr.get(i), paddingLeft,
                        (mIndexbarMargin + (i * sectionHeight) + paddingTop + mIndexPaint.descent()),
                        mIndexPaint);
            }
        }
        super.onDraw(canvas);
    }

    public String getSectionText(int position) {
        // List items are cast to String.
        return (String) mListItems.get(position);
    }

    boolean contains(float x, float y) {
        return x >= this.getLeft() && y >= getTop()
                && y <= getTop() + getMeasuredHeight();
    }

    void filterListItem(float yPos) {

        mSideIndexY = yPos;
        // Uses the same slot height as onDraw. With the numbers above, y = 55 gives (55-10)/20 =
        // 2. The int cast truncates toward zero, so a y up to one slot above the first letter
        // still maps to 0.
        mCurrentSectionPosition = (int) ((mSideIndexY - getTop() - mIndexbarMargin) / ((getMeasuredHeight() - (2 * mIndexbarMargin)) / sectionArr.size()));

        if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < sectionArr.size()) {
            String selectedIndex = sectionArr.get(mCurrentSectionPosition);
            int position = -1;

            // Finds the first section header whose first character equals the letter, so every
            // header item needs at least one character. If none matches, position stays -1 and the
            // listener is still called.
            Iterator<Integer> iterator = mListSections.iterator();
            while (iterator.hasNext()) {
                int section = iterator.next();
                if (selectedIndex.equals(((String) mListItems.get(section))
                        .substring(0, 1))) {
                    position = section;
                    break;
                }
            }
            mIndexBarFilter.filterList(mSideIndexY, position, selectedIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false on ACTION_DOWN means the rest of that gesture is not delivered to this
        // view.
        boolean isClicked = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(event.getX(), event.getY())) {
                    mIsIndexing = true;
                    filterListItem(event.getY());
                    isClicked = true;
                } else {
                    // reset
                    mCurrentSectionPosition = -1;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moves only count after a down inside the bar. Leaving the bar resets the
                // position but keeps indexing on, so coming back resumes it.
                if (mIsIndexing) {
                    // If this event moves inside index bar
                    if (contains(event.getX(), event.getY())) {

                        filterListItem(event.getY());
                        isClicked = true;
                    } else { // If this event moves outside index bar
                        // reset
                        mCurrentSectionPosition = -1;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // reset
                if (mIsIndexing) {
                    mIsIndexing = false;
                    mCurrentSectionPosition = -1;
                }
                break;
            default:
                break;
        }
        return isClicked;
    }
}
