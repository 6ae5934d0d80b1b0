/*
 * Splits a list of send entries into pages of eight, with one SendOtherPageView grid for each page
 * inside a ViewPager, and shows a dot indicator when there is more than one page. setData relies
 * on init having inflated the layout, because it looks up the indicator and the pager there. It
 * rebuilds every page and wires each grid's clicks so that a position on a page becomes an index
 * into the full list, then installs a fresh adapter. A click less than 600 ms after the last
 * accepted one is dropped, across all pages.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.pagerview.CirclePagerIndicator;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendOthersView extends RelativeLayout {

    List<HashMap<String, Object>> data;

    SendPagerAdapter adapter;

    /**
     * Number of entries on each page.
     */
    private int count = 8;//每屏的个数
    private int pageCount;

    CirclePagerIndicator pagerIndicator;
    MyViewPager viewPager;
    List<View> gridViewList = new ArrayList<>();//ViewPager的数据源
    OnSendItemClickListener onItemClickListener;
    // time of the last accepted item click, shared by all pages
    private long firstClick = 0L;

    public SendOthersView(Context context) {
        super(context);
        init();
    }

    public SendOthersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendOthersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.send_others_view, this, true);
    }

    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
        // Rounds up: 8 entries give 1 page, 9 give 2 and 17 give 3. An empty list still gives 1
        // page, because (0 - 1) / 8 truncates to 0, and that page is empty.
        pageCount = (this.data.size() - 1) / count + 1;
        // Drops the pages built by any earlier call.
        gridViewList.clear();
        for (int i = 0; i < pageCount; i++) {
            List<HashMap<String, Object>> list = new ArrayList<>();
            // Copying gives each page its own list instead of a view backed by data.
            list.addAll(this.data.subList(i * count, Math.min(count * (i + 1), this.data.size())));
            SendOtherPageView pageView = new SendOtherPageView(getContext(), list);
            // Captured for each iteration so the listener knows which page it belongs to.
            final int pageIndex = i;
            pageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onItemClickListener != null) {
                        long time = System.currentTimeMillis();
                        if (time - firstClick > 600) {
                            // Converts to a position in the full list: position 2 on page 1
                            // becomes 10.
                            onItemClickListener.onItemClick(pageIndex * count + position);
                            // The time moves only on an accepted click, so a burst of taps passes
                            // only its first tap and then any tap that comes more than 600 ms
                            // after it.
                            firstClick = time;
                        }
                    }

                }
            });
            gridViewList.add(pageView);
        }
        pagerIndicator = (CirclePagerIndicator) findViewById(R.id.pagerIndicator);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        // With a single page the indicator is hidden.
        if (pageCount == 1) {
            pagerIndicator.setVisibility(GONE);
        } else {
            pagerIndicator.setCircleCount(pageCount);
            pagerIndicator.setVisibility(View.VISIBLE);
            pagerIndicator.setViewPager(viewPager);
            pagerIndicator.setCircleCount(pageCount);
            viewPager.setIndicator(pagerIndicator);
        }
        // A new adapter is installed on each call so the pager picks up the rebuilt page list.
        adapter = new SendPagerAdapter();
        viewPager.setAdapter(adapter);
        invalidate();
    }

    class SendPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return gridViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built in advance, and the stored grid serves as its own key, which matches
            // the identity check in isViewFromObject.
            container.addView(gridViewList.get(position));
            return gridViewList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);

        }

    }

    public void setOnItemClickListener(OnSendItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnSendItemClickListener {
        /**
         * The position is an index into the full list given to setData, not into a page.
         */
        void onItemClick(int position);
    }
}
