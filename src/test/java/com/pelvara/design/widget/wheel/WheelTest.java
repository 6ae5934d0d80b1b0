/*
 * Checks the wheel picker parts. NumericWheelAdapter and ArrayWheelAdapter are asked for item
 * views by index and their text is read back, including null for indices outside the items and
 * wrap-around in loop mode. The current index of ArrayWheelAdapter is checked to use the theme
 * colour from resources. A WheelVerticalView inside a real activity is dragged with synthetic
 * MotionEvents, and the main looper is run forward so the posted scroll steps finish. The
 * listeners' events then show the order of start, change and finish.
 */
package com.pelvara.design.widget.wheel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.design.widget.wheel.adapter.ArrayWheelAdapter;
import com.pelvara.design.widget.wheel.adapters.NumericWheelAdapter;
import com.pelvara.lib.design.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The wheels of the pickers: what the numeric and array adapters show at each index, and a wheel
 * dragged by the finger stepping its current item and coming to rest on one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelTest {

    private Context context;
    private FrameLayout parent;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Parent passed to getItem; the adapters get null as the view to reuse.
        parent = new FrameLayout(context);
    }

    private static String text(View item) {
        // Every item view here is a TextView; the cast fails otherwise.
        return ((TextView) item).getText().toString();
    }

    @Test
    public void numericAdapterShowsTheNumbersOfItsRange() {
        // The range is inclusive at both ends: 5 to 9 gives 5 items, and index i shows 5 + i.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 5, 9);
        assertEquals(5, adapter.getItemsCount());
        assertEquals("5", text(adapter.getItem(0, null, parent)));
        assertEquals("7", text(adapter.getItem(2, null, parent)));
        assertEquals("9", text(adapter.getItem(4, null, parent)));
        // Indices outside 0 to count - 1 give null rather than a view.
        assertNull(adapter.getItem(5, null, parent));
        assertNull(adapter.getItem(-1, null, parent));
        // A minimum above the maximum gives an empty range, not a negative count.
        assertEquals(0, new NumericWheelAdapter(context, 3, 2).getItemsCount());
    }

    @Test
    public void arrayAdapterWrapsIndicesOnlyInLoopMode() {
        String[] months = {"一", "二", "三"};
        ArrayWheelAdapter<String> plain = new ArrayWheelAdapter<>(context, months);
        assertEquals("二", text(plain.getItem(1, null, parent)));
        // Without loop mode, index 3 of three items is out of range.
        assertNull(plain.getItem(3, null, parent));

        ArrayWheelAdapter<String> loop = new ArrayWheelAdapter<>(context, months, true);
        // Loop mode wraps by the item count, negative indices included: 3 maps to 0, -1 to 2, and
        // 7 to 7 mod 3 = 1.
        assertEquals("一", text(loop.getItem(3, null, parent)));
        assertEquals("三", text(loop.getItem(-1, null, parent)));
        assertEquals("二", text(loop.getItem(7, null, parent)));
    }

    @Test
    public void theCurrentIndexOfAnArrayAdapterIsDrawnInTheThemeColour() {
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(context, new String[]{"a", "b"}, true);
        // Only the index set here gets the theme colour; index 0 keeps a different colour.
        adapter.setCurrentIndex(1);
        int theme = context.getResources().getColor(R.color.time_picker_dialog_theme_color);
        TextView current = (TextView) adapter.getItem(1, null, parent);
        TextView other = (TextView) adapter.getItem(0, null, parent);
        assertEquals(theme, current.getCurrentTextColor());
        assertNotEquals(theme, other.getCurrentTextColor());
    }

    private MotionEvent event(long downTime, long time, int action, float y) {
        // x is fixed at 50, inside the wheel's width of 100; only y and the times matter for a
        // vertical drag.
        return MotionEvent.obtain(downTime, time, action, 50, y, 0);
    }

    @Test
    public void draggingTheWheelStepsItsItemAndSettlesOnOne() {
        // the wheel turns on in steps posted to its window, so it sits in a screen
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelVerticalView wheel = new WheelVerticalView(activity);
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 0, 59));
        wheel.setCurrentItem(10);
        // Content size 100 by 500. The explicit measure and layout below make the item height
        // known before getItemDimension is read.
        activity.setContentView(wheel, new ViewGroup.LayoutParams(100, 500));
        wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 100, 500);

        final List<String> events = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollingListener() {
            @Override
            public void onScrollingStarted(AbstractWheel w) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(AbstractWheel w) {
                events.add("end at " + w.getCurrentItem());
            }
        });

        // Item height in px after layout; it is the unit of the drag below.
        int item = wheel.getItemDimension();
        long down = SystemClock.uptimeMillis();
        wheel.onTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 400));
        // the finger moves up by two items and a bit less than half of one, slowly
        float y = 400 - 2 * item - item / 3f;
        // One second between events keeps the velocity low, so the release adds no fling beyond
        // the dragged distance.
        wheel.onTouchEvent(event(down, down + 1000, MotionEvent.ACTION_MOVE, y));
        wheel.onTouchEvent(event(down, down + 2000, MotionEvent.ACTION_UP, y));
        // Runs posted work up to 2 s ahead, so the settling steps finish and onScrollingFinished
        // fires.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(12, wheel.getCurrentItem());
        // A single change event from 10 to 12 comes between start and end; item 11 is not reported
        // on its own.
        assertEquals(Arrays.asList("start", "10>12", "end at 12"), events);
    }

    @Test
    public void onlyACyclicWheelTakesIndicesOutsideItsItems() {
        // No window is needed here, because only setCurrentItem is checked.
        WheelVerticalView wheel = new WheelVerticalView(context);
        wheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
        // 12 items give indices 0 to 11. Without cyclic mode, 14 is out of range and the current
        // item is left at 0.
        wheel.setCurrentItem(14);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCyclic(true);
        wheel.setCurrentItem(14);
        // Cyclic mode wraps by 12: 14 maps to 2 and -1 to 11.
        assertEquals(2, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(11, wheel.getCurrentItem());
    }
}
