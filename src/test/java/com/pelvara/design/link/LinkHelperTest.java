/*
 * Tests link detection on a real TextView run under Robolectric. Each test sets the text, builds
 * rules and applies them through LinkHelper.attach or LinkBuilder. Rules come in three kinds:
 * SpanRule with a regex, LinkRule with a literal text, or LinkRule with a start/end range. The
 * test then reads back the LinkSpan objects laid onto the view's text. The spans and linked
 * helpers turn those spans into substrings in text order, so the assertions compare plain strings.
 * Listeners append the reported text to clicked. The touch test lays the view out first because
 * touch mapping reads the view's Layout.
 */
package com.pelvara.design.link;

import android.app.Application;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Link detection in chat texts: which parts each kind of rule links, what a tap on a link
 * reports, and the order in which overlapping rules win; a touch that leaves the link before the
 * finger lifts opens nothing, and a tap leaves no highlight.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkHelperTest {

    private TextView textView;
    /**
     * JUnit makes a new instance for each test method, so this list always starts empty.
     */
    private final List<String> clicked = new ArrayList<>();
    /**
     * Shared by the LinkRule tests; SpanRule takes its own listener type, so its test passes a
     * separate anonymous listener.
     */
    private final LinkRule.OnLinkClickListener recorder = new LinkRule.OnLinkClickListener() {
        @Override
        public void onLinkClick(String text) {
            clicked.add(text);
        }
    };

    @Before
    public void setUp() {
        // A fresh view per test, so spans from one test never appear in another's text.
        textView = new TextView(RuntimeEnvironment.getApplication());
    }

    private LinkSpan[] spans() {
        Spanned text = (Spanned) textView.getText();
        LinkSpan[] spans = text.getSpans(0, text.length(), LinkSpan.class);
        // Sorting by start offset makes index 0 the leftmost link, whatever order the rules added
        // their spans; subtracting offsets cannot overflow since both are small non-negative text
        // positions.
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return spans;
    }

    /**
     * Cuts out exactly the characters the span covers, end exclusive, so a test can compare the
     * linked part with a string.
     */
    private String linked(LinkSpan span) {
        Spanned text = (Spanned) textView.getText();
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void patternRuleLinksEveryMatchAndReportsTheMatchedText() {
        textView.setText("call 13800138000 or 13900139000 now");
        // A 1, one digit from 3 to 9, then nine digits: 11 digits in all, so both numbers in the
        // text match and the words around them do not.
        SpanRule phones = new SpanRule(Pattern.compile("1[3-9]\\d{9}"));
        phones.setOnLinkClickListener(new SpanRule.OnLinkClickListener() {
            @Override
            public void onLinkClick(String text) {
                clicked.add(text);
            }
        });
        LinkHelper.attach(textView).addRules(Collections.singletonList(phones)).apply();

        LinkSpan[] spans = spans();
        assertEquals(2, spans.length);
        assertEquals("13800138000", linked(spans[0]));
        assertEquals("13900139000", linked(spans[1]));
        // Clicking only the second span reports only its match, so each span carries its own text
        // and not the rule's pattern.
        spans[1].onClick(textView);
        assertEquals(Collections.singletonList("13900139000"), clicked);
    }

    @Test
    public void textRuleLinksEachOccurrenceAndRangeRuleItsRange() {
        textView.setText("@张三 hi @张三 see 文档");
        LinkRule mention = new LinkRule("@张三");
        mention.setClickListener(recorder);
        // Offsets count chars: "@张三" at 0–2, "@张三" at 7–9, "see" at 11–13, and "文档" at 15 and 16.
        // So the range 15–17, end exclusive, covers exactly the last word.
        LinkRule range = new LinkRule(15, 17);
        range.setClickListener(recorder);
        LinkHelper.attach(textView).addRules(Arrays.asList(mention, range)).apply();

        LinkSpan[] spans = spans();
        // Two spans come from the text rule, one for each occurrence, and one from the range rule.
        assertEquals(3, spans.length);
        assertEquals("@张三", linked(spans[0]));
        assertEquals("@张三", linked(spans[1]));
        assertEquals("文档", linked(spans[2]));
        spans[2].onClick(textView);
        assertEquals(Collections.singletonList("文档"), clicked);
    }

    @Test
    public void earlierRuleWinsWhereMatchesOverlap() {
        textView.setText("see www.example.com today");
        SpanRule url = new SpanRule(Pattern.compile("www\\.[a-z.]+"));
        LinkRule word = new LinkRule("example");
        // The URL rule comes first in the list, and the word rule's match lies inside the URL
        // match, so the test expects the later rule to be dropped there rather than split the
        // link.
        LinkHelper.attach(textView).addRules(Arrays.asList(url, word)).apply();

        LinkSpan[] spans = spans();
        assertEquals(1, spans.length);
        assertEquals("www.example.com", linked(spans[0]));
    }

    @Test
    public void nothingMatchedLeavesTheViewAlone() {
        textView.setText("plain words");
        CharSequence before = textView.getText();
        // with reads the text already in the view; with no run of seven digits in it, build
        // returns null.
        CharSequence built = LinkBuilder.with(textView)
                .addRules(Collections.singletonList(new SpanRule(Pattern.compile("\\d{7,}")))).build();
        assertNull(built);
        // The same instance as before shows that the view's text was not replaced when nothing
        // matched.
        assertSame(before, textView.getText());
    }

    @Test
    public void withTextShowsTheGivenTextOnceLinked() {
        // The text is handed to withText and never set on the view beforehand; build is expected
        // to both link it and show it.
        CharSequence built = LinkBuilder.withText(textView, "open qywzk://main please")
                .addRules(Collections.singletonList(new SpanRule(Pattern.compile("qywzk://[a-z]+")))).build();
        assertTrue(built instanceof Spanned);
        assertEquals("open qywzk://main please", textView.getText().toString());
        assertEquals("qywzk://main", linked(spans()[0]));
    }

    private void touch(int action, int offset) {
        Layout layout = textView.getLayout();
        // The left padding plus the glyph's x offset gives its left edge; 1 px more puts the point
        // inside that character rather than on the border with the one before.
        float x = textView.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
        // The vertical middle of the first line, since the test text fits on one line.
        float y = textView.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Feeds the event straight to the movement method with the view's Spannable, so the test
        // checks its link logic without the view's own touch dispatch.
        LinkTouchMovementMethod.getInstance().onTouchEvent(textView, (Spannable) textView.getText(), event);
        event.recycle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkLeftBeforeTheFingerLiftsIsNotOpenedAndATapLeavesNoHighlight() {
        textView.setText("call 13800138000 now");
        LinkRule phone = new LinkRule("13800138000");
        phone.setClickListener(recorder);
        LinkHelper.attach(textView).addRules(Collections.singletonList(phone)).apply();
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 2000 px of width keeps the short text on one line; measuring and laying out gives the
        // view the Layout that touch reads, which it lacks before layout.
        textView.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

        // "call " fills offsets 0–4 and the number 5–15, so offset 8 is inside the link and offset
        // 1 is inside "call". The finger goes down on the link and lifts elsewhere, and no click
        // is expected.
        touch(MotionEvent.ACTION_DOWN, 8);
        touch(MotionEvent.ACTION_MOVE, 1);
        touch(MotionEvent.ACTION_UP, 1);
        assertTrue(clicked.isEmpty());

        // Down and up on the same offset make a tap: exactly one click with the number.
        touch(MotionEvent.ACTION_DOWN, 8);
        touch(MotionEvent.ACTION_UP, 8);
        assertEquals(Collections.singletonList("13800138000"), clicked);
        // A selection start of -1 means the text carries no selection after the tap, so no pressed
        // highlight remains.
        assertEquals(-1, Selection.getSelectionStart(textView.getText()));
    }
}
