/*
 * Each test stubs responses on server before acting, drives the app through host, then reads back
 * both the screen and the requests server recorded. The single test seeds customer 5, switches the
 * insight package on and stubs two scores, then walks from the customer detail to the insight and
 * on to the trend screen.
 */
package com.pelvara.app.oa.crm;

import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.TourcActivity;
import com.pelvara.app.oa.crm.activity.TrendAnalysisActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A customer's deal index (shown when the company has the insight package) opens its insight; the
 * trend shows the newest score with its date and rating.
 */
public class TrendAnalysisTest extends AppTest {

    @Test
    public void trendShowsTheNewestScore() {
        host.signIn();
        CustomerSeeds.customer(server, 5, "星河贸易有限公司");
        // The package check answers data 1, and with this answer the deal index layout that the
        // next taps rely on is shown.
        server.set("crm/package/tourc", "{\"data\":1}");
        server.set("api/tourc/score", "{\"scores\":[[42.5,\"2026-10-01\"],[71.2,\"2026-11-01\"]]}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#layout_deal_index");
        assertTrue(host.current() instanceof TourcActivity);

        host.tap("趋势分析");

        assertTrue(host.current() instanceof TrendAnalysisActivity);
        // Index 1 is the second recorded score request, so at least two must have arrived, and
        // that one carries the customer id as a query parameter.
        assertEquals("5", server.received("api/tourc/score").get(1).query.get("customer_id"));
        // The newest score is the last entry, 71.2, and it appears as 71 with its fraction not
        // shown.
        assertEquals("71", ((TextView) host.find("#tv_mark")).getText().toString());
        // The last entry's date is shown reformatted with the Chinese year, month and day marks
        // and a zero-padded day.
        assertEquals("2026年11月01日", ((TextView) host.find("#tv_date")).getText().toString());
        assertEquals("较高", ((TextView) host.find("#tv_single_index")).getText().toString());
    }
}
