/*
 * Checks the data analysis home and each statistics screen it opens. openStatistics signs in,
 * seeds the address book and the status and contract-curve replies, then opens the home by its
 * link. Each test adds the replies its screen needs before that call, taps a section, and checks
 * the screen reached, the figures shown and the fields posted. Year and month expectations come
 * from Calendar at run time, so they follow the current date. Three tests refuse a request: one
 * checks the retry prompt after a failed next page, one the message after a failed year, and one
 * that the year is asked again.
 */
package com.pelvara.app.oa.crm;

import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.CCStatisticsActivity;
import com.pelvara.app.oa.crm.activity.ContractStatisticListActivity;
import com.pelvara.app.oa.crm.activity.CrmContractStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerStatusStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmRankActivity;
import com.pelvara.app.oa.crm.activity.CrmRecordStatisticsActivity;
import com.pelvara.app.oa.crm.activity.CrmRecordStatisticsPieActivity;
import com.pelvara.app.oa.crm.activity.CustomerCountStatisticActivity;
import com.pelvara.app.oa.crm.activity.CustomerDistributionActivity;
import com.pelvara.app.oa.crm.activity.CustomerDistributionListActivity;
import com.pelvara.app.oa.crm.activity.FunnelStatisticsActivity;
import com.pelvara.app.oa.crm.activity.StatusCustomerListActivity;
import com.pelvara.host.AppTest;

import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data analysis home from its link: its charts ask for this year's figures of the signed-in
 * user; its sections open the customer-status and contract-amount statistics with what it loaded,
 * and the opportunity funnel of this month (its first stage shown, the won and lost counts taken
 * from the first stage of each kind), the members ranked by their customers either way round, the
 * customers and contacts entered per month (and the members ranked by them), the follow-ups of each kind in a month (and their
 * shares of the month's fifteen), and the customers per region (the unmarked ones first, drawn as the last bar and shown).
 */
public class StatisticsTest extends AppTest {

    /**
     * Tests seed their own replies before calling this, because opening the link is what starts
     * the home's requests.
     */
    private void openStatistics() {
        host.signIn();
        CustomerSeeds.addressBook(host, server);
        // There are two statuses: 初访 (status 1) with 4 customers and 意向 (status 2) with 2. The
        // status tests use the first.
        server.answer("customer/statics", "{}", "{\"items\":[{\"status\":1,\"name\":\"初访\",\"count\":4},"
                + "{\"status\":2,\"name\":\"意向\",\"count\":2}]}");
        // The single month of contract figures is 1000 paid of 5000 total, which the contract
        // screen must show as a 20% share.
        server.answer("crm/contract/statistics/amount/curve", "{}",
                "{\"items\":[{\"index\":1,\"statistics\":{\"paidAmount\":1000,\"totalAmount\":5000}}]}");
        host.openLink("qywzk://crm/statistics");
    }

    @Test
    public void homeAsksForThisYearsFiguresAndOpensTheStatuses() throws Exception {
        openStatistics();

        // The home posts the union curve body itself, before any tap.
        JSONObject body = new JSONObject(server.lastBody("crm/customer/statistics/curve/union"));
        assertEquals(1001, body.getJSONArray("scope").getLong(0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), body.getInt("year"));
        assertEquals("MONTH", body.getString("type"));

        host.tap("客户状态");

        assertTrue(host.current() instanceof CrmCustomerStatusStatisticsActivity);
        assertTrue(host.shows("初访"));
        // "4" is the 初访 count from the seeded status reply.
        assertTrue(host.shows("4"));
    }

    @Test
    public void statusOpensItsCustomers() throws Exception {
        server.answer("customer/search/all", "{\"offset\":0}", "{\"items\":[{\"id\":5,\"name\":\"星河贸易有限公司\","
                + "\"owner\":1001,\"status\":1}]}");
        openStatistics();
        host.tap("客户状态");
        // #layout_top is expected to open the 初访 status. Its list then posts status [1] and takes
        // the status name as its title.
        host.tap("#layout_top");

        assertTrue(host.current() instanceof StatusCustomerListActivity);
        assertEquals("初访", host.current().getTitle().toString());
        assertTrue(host.shows("星河贸易有限公司"));
        JSONObject body = new JSONObject(server.lastBody("customer/search/all"));
        assertEquals("[1]", body.getJSONArray("status").toString());
    }

    @Test
    public void contractAmountShowsThePaidShareOfAMonth() {
        openStatistics();
        host.tap("合同金额");

        assertTrue(host.current() instanceof CrmContractStatisticsActivity);
        // The share is 1000 / 5000 × 100 = 20, shown as "20%". Both amounts are shown with one
        // decimal place.
        assertTrue(host.shows("20%"));
        assertTrue(host.shows("合同回款金额:1000.0"));
        assertTrue(host.shows("合同金额:5000.0"));
    }

    @Test
    public void contractAmountOpensTheContractsOfTheYear() throws Exception {
        server.answer("crm/contract/feed/statistics/amount", "{\"offset\":0}", "{\"items\":[{\"id\":9,"
                + "\"name\":\"设备采购合同\",\"customerName\":\"星河贸易\",\"totalAmount\":50000}]}");
        openStatistics();
        host.tap("合同金额");
        // #top_layout opens the year's contract list, which is ordered by totalAmount.
        host.tap("#top_layout");

        assertTrue(host.current() instanceof ContractStatisticListActivity);
        assertTrue(host.shows("设备采购合同"));
        JSONObject body = new JSONObject(server.lastBody("crm/contract/feed/statistics/amount"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), body.getInt("year"));
        assertEquals("totalAmount", body.getString("orderField"));
    }

    @Test
    public void contractsOfTheYearAskForTheChosenMembers() throws Exception {
        server.answer("crm/contract/feed/statistics/amount", "{\"offset\":0}", "{\"items\":[]}");
        openStatistics();
        host.tap("合同金额");
        host.tap("#top_layout");

        assertTrue(host.current() instanceof ContractStatisticListActivity);
        JSONObject body = new JSONObject(server.lastBody("crm/contract/feed/statistics/amount"));
        // The chosen members default to 1001, posted as a one-element scope array.
        assertEquals("[1001]", body.getJSONArray("scope").toString());
    }

    @Test
    public void contractsOfTheYearOfferARetryWhenTheNextPageFails() {
        // Builds a full first page of twenty contracts, ids 101 to 120 and names 合同1 to 合同20, so
        // that scrolling can trigger a request for offset 20.
        StringBuilder page = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            page.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"name\":\"合同").append(i)
                    .append("\",\"customerName\":\"星河贸易\",\"totalAmount\":1000}");
        }
        server.answer("crm/contract/feed/statistics/amount", "{\"offset\":0}", "{\"items\":[" + page + "]}");
        // The page at offset 20 is refused with a message, so the load-more must fail.
        server.refuse("crm/contract/feed/statistics/amount", "{\"offset\":20}", "网络不给力");
        openStatistics();
        host.tap("合同金额");
        host.tap("#top_layout");
        // Scrolls down at most eight times, stopping once a second request has reached the
        // contract path.
        for (int i = 0; i < 8 && server.received("crm/contract/feed/statistics/amount").size() < 2; i++) {
            host.scroll("#pull_refresh_list", "down");
        }

        // runUntil waits up to 5000 for the retry prompt to appear.
        assertTrue(host.runUntil(() -> host.shows("加载失败，点击重试"), 5000));
    }

    @Test
    public void funnelShowsItsFirstStageAndTheWonAndLostCounts() throws Exception {
        // There are four stages: two DEFAULT, one SUCCESS with count 2 and one FAIL with count 4.
        // The screen must show the first DEFAULT stage and take its won and lost counts from the
        // SUCCESS and FAIL entries.
        server.answer("crm/opportunity/statics/funnel", "{\"time\":\"MONTH_THIS\"}", "{\"items\":["
                + "{\"count\":5,\"name\":\"初步接洽\",\"type\":\"DEFAULT\",\"percentage\":10,\"stageAmount\":\"120000\"},"
                + "{\"count\":3,\"name\":\"需求确定\",\"type\":\"DEFAULT\",\"percentage\":30,\"stageAmount\":\"80000\"},"
                + "{\"count\":2,\"name\":\"赢单\",\"type\":\"SUCCESS\"},{\"count\":4,\"name\":\"输单\",\"type\":\"FAIL\"}]}");
        openStatistics();
        host.tap("销售漏斗");

        assertTrue(host.current() instanceof FunnelStatisticsActivity);
        assertEquals("1001", new JSONObject(server.lastBody("crm/opportunity/statics/funnel")).getJSONArray("scope").getString(0));
        assertEquals("初步接洽", text("#textview_funnel_name"));
        assertEquals("5", text("#textview_funnel_countnumber"));
        // The first stage's amount is shown in units of 万 (ten thousand) with two decimals: 120000
        // / 10000 = 12, giving "12.00万".
        assertEquals("12.00万", text("#textview_funnel_stageAmount"));
        assertEquals("2", text("#textview_funnel_wincount"));
        assertEquals("4", text("#textview_funnel_lostcount"));
    }

    @Test
    public void funnelFromALinkAsksForTheLinksScope() throws Exception {
        server.answer("crm/opportunity/statics/funnel", "{}", "{\"items\":["
                + "{\"count\":5,\"name\":\"初步接洽\",\"type\":\"DEFAULT\",\"percentage\":10,\"stageAmount\":\"120000\"}]}");
        host.signIn();
        CustomerSeeds.addressBook(host, server);
        // The link's scope=1002 replaces the signed-in user's scope, and the condition label must
        // show member 1002's name, 李雷.
        host.openLink("qywzk://crm/statistics/opportunityfunnel?scope=1002");

        assertTrue(host.current() instanceof FunnelStatisticsActivity);
        assertEquals("李雷", text("#condition_department"));
        assertEquals("1002", new JSONObject(server.lastBody("crm/opportunity/statics/funnel")).getJSONArray("scope").getString(0));
    }

    @Test
    public void customerCountRanksTheMembersEitherWayRound() throws Exception {
        // Two rating replies are keyed on orderDirection: 2 lists 王芳 (12) first and 1 lists 李雷 (7)
        // first.
        server.answer("customer/search/owned/rating", "{\"orderDirection\":2}", "{\"ratingItemList\":["
                + "{\"principalId\":1001,\"principalIdInfo\":{\"id\":1001,\"fullname\":\"王芳\"},\"count\":12},"
                + "{\"principalId\":1002,\"principalIdInfo\":{\"id\":1002,\"fullname\":\"李雷\"},\"count\":7}]}");
        server.answer("customer/search/owned/rating", "{\"orderDirection\":1}", "{\"ratingItemList\":["
                + "{\"principalId\":1002,\"principalIdInfo\":{\"id\":1002,\"fullname\":\"李雷\"},\"count\":7},"
                + "{\"principalId\":1001,\"principalIdInfo\":{\"id\":1001,\"fullname\":\"王芳\"},\"count\":12}]}");
        openStatistics();
        host.tap("客户数量");

        assertTrue(host.current() instanceof CustomerCountStatisticActivity);
        // The screen starts with the direction-2 reply, so 王芳 and 12 are shown.
        assertEquals("王芳", text("#tv_owner_name"));
        assertEquals("12", text("#tv_statistic_data"));

        host.tap("排名从高到低");

        // Tapping the direction label switches the request to orderDirection 1 and relabels it
        // 排名从低到高, bringing 李雷 with 7 forward.
        assertEquals(1, new JSONObject(server.lastBody("customer/search/owned/rating")).getInt("orderDirection"));
        assertEquals("排名从低到高", text("#tv_rank_direction"));
        assertEquals("李雷", text("#tv_owner_name"));
        assertEquals("7", text("#tv_statistic_data"));
    }

    @Test
    public void customersAndContactsEnteredShowTheFirstMonth() {
        // Month 1 has 3 customers and 2 contacts, and month 2 has 6 and 5. The screen starts on
        // month 1.
        server.answer("crm/customer/statistics/curve/union", "{}", "{\"customers\":[{\"statistics\":3,\"index\":1},"
                + "{\"statistics\":6,\"index\":2}],\"contacts\":[{\"statistics\":2,\"index\":1},{\"statistics\":5,\"index\":2}]}");
        openStatistics();
        host.tap("客户及联系人录入");

        assertTrue(host.current() instanceof CCStatisticsActivity);
        // The month label joins the current year with 年1月.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年1月", text("#tv_month"));
        assertEquals("3", text("#tv_customer_count"));
        assertEquals("2", text("#tv_contact_count"));
    }

    @Test
    public void distributionShowsTheUnmarkedCustomersFirst() throws Exception {
        // Three customers have no region, 上海市 has 12 and 江苏省 has 5.
        server.answer("customer/lbs/region/statistics", "{\"include\":true}", "{\"unknownPoiTotal\":3,"
                + "\"statics\":[{\"name\":\"上海市\",\"count\":12},{\"name\":\"江苏省\",\"count\":5}]}");
        openStatistics();
        host.tap("客户分布");

        assertTrue(host.current() instanceof CustomerDistributionActivity);
        // The unmarked entry fills the detail row with its count of 3.
        assertEquals("未标记", text("#tv_region_name"));
        assertEquals("3", text("#tv_customer_count"));
        List<String> regions = ((BarChart) host.find("#chart_bar")).getData().getXVals();
        // The chart's x values run 江苏省, 上海市, with the unmarked bar last. The two regions are
        // reversed from the reply's order.
        assertEquals(Arrays.asList("江苏省", "上海市", "未标记"), regions);
    }

    @Test
    public void unmarkedCustomersOpenFromTheDistribution() throws Exception {
        server.answer("customer/lbs/region/statistics", "{\"include\":true}", "{\"unknownPoiTotal\":3,"
                + "\"statics\":[{\"name\":\"上海市\",\"count\":12}]}");
        server.answer("customer/lbs/region/feed", "{\"offset\":0}", "{\"items\":[{\"id\":7,\"name\":\"无地址商行\",\"owner\":1001}]}");
        openStatistics();
        host.tap("客户分布");
        // #layout_top opens the unmarked customers. Their request keeps include true and carries
        // no poiProvince.
        host.tap("#layout_top");

        assertTrue(host.current() instanceof CustomerDistributionListActivity);
        assertEquals("未标记", host.current().getTitle().toString());
        assertTrue(host.shows("无地址商行"));
        JSONObject body = new JSONObject(server.lastBody("customer/lbs/region/feed"));
        assertTrue(body.getBoolean("include"));
        assertTrue(!body.has("poiProvince"));
    }

    @Test
    public void customersEnteredRankTheMembersOfTheMonth() throws Exception {
        server.answer("crm/customer/statistics/curve/union", "{}", "{\"customers\":[{\"statistics\":3,\"index\":1}],"
                + "\"contacts\":[{\"statistics\":2,\"index\":1}]}");
        // The rank screen asks for month 1, the month shown, in descending order.
        server.answer("crm/customer/statistics/rating", "{\"offset\":0}", "{\"items\":["
                + "{\"index\":1,\"rating\":{\"principalId\":1001,\"principalIdInfo\":{\"id\":1001,\"fullname\":\"王芳\"},\"count\":12}},"
                + "{\"index\":2,\"rating\":{\"principalId\":1002,\"principalIdInfo\":{\"id\":1002,\"fullname\":\"李雷\"},\"count\":7}}]}");
        openStatistics();
        host.tap("客户及联系人录入");
        host.tap("排行榜");

        assertTrue(host.current() instanceof CrmRankActivity);
        JSONObject body = new JSONObject(server.lastBody("crm/customer/statistics/rating"));
        assertEquals(1, body.getInt("dateIndex"));
        assertEquals("DESC", body.getString("orderDirection"));
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("12"));
    }

    @Test
    public void contractRankFromItsLinkIsOfThisMonthByOwner() throws Exception {
        host.signIn();
        // The link's type selects the contract amount ranking. No reply is seeded, because only
        // the posted body and the grouping label are checked.
        host.openLink("qywzk://crm/rank?type=contractAccount");

        assertTrue(host.current() instanceof CrmRankActivity);
        JSONObject body = new JSONObject(server.lastBody("crm/contract/statistics/amount/rating"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), body.getInt("year"));
        // Calendar.MONTH counts from 0, so the current month's index is MONTH + 1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, body.getInt("dateIndex"));
        assertTrue(host.shows("按负责人"));
    }

    @Test
    public void followUpsOfEachKindOpenTheirShares() {
        // Month 1's counts by kind are normal 4, outdoor 2, report 1, task 0, schedule 3, project
        // 0 and approval 5, totalling 15.
        server.answer("crm/comment/statistics/curve", "{}", "{\"normal\":[{\"statistics\":4,\"index\":1}],"
                + "\"outdoor\":[{\"statistics\":2,\"index\":1}],\"report\":[{\"statistics\":1,\"index\":1}],"
                + "\"task\":[{\"statistics\":0,\"index\":1}],\"schedule\":[{\"statistics\":3,\"index\":1}],"
                + "\"project\":[{\"statistics\":0,\"index\":1}],\"approval\":[{\"statistics\":5,\"index\":1}]}");
        openStatistics();
        host.tap("跟进记录统计");

        assertTrue(host.current() instanceof CrmRecordStatisticsActivity);
        assertTrue(host.shows("外勤签到"));
        assertEquals("4", text("#tv_normal_record_count"));
        assertEquals("2", text("#tv_outside_report_count"));
        assertEquals("5", text("#tv_approval_record_count"));

        host.tap("#horizontalScrollView");

        assertTrue(host.current() instanceof CrmRecordStatisticsPieActivity);
        // Shares are of the month's 15: normal 4 / 15 = 26.67%, shown as "26.7 %", and schedule 3
        // / 15 gives "20.0 %".
        assertEquals("26.7 %", text("#tv_normal_record_count"));
        assertEquals("20.0 %", text("#tv_schedule_record_count"));
    }

    @Test
    public void followUpSharesOfAMonthOfLastYearAskForThatYear() throws Exception {
        // Every kind gets two months of figures, so the month picker offers 2.
        String twoMonths = "[{\"statistics\":4,\"index\":1},{\"statistics\":2,\"index\":2}]";
        server.answer("crm/comment/statistics/curve", "{}", "{\"normal\":" + twoMonths + ",\"outdoor\":" + twoMonths
                + ",\"report\":" + twoMonths + ",\"task\":" + twoMonths + ",\"schedule\":" + twoMonths
                + ",\"project\":" + twoMonths + ",\"approval\":" + twoMonths + "}");
        openStatistics();
        host.tap("跟进记录统计");
        host.tap("#horizontalScrollView");
        assertTrue(host.current() instanceof CrmRecordStatisticsPieActivity);
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;

        host.tap("#condition_year");
        host.tap(String.valueOf(lastYear));
        // Picking last year and then month 2 must ask for the curve again with that year.
        host.tap("2");

        assertEquals(lastYear, new JSONObject(server.lastBody("crm/comment/statistics/curve")).getInt("year"));
    }

    @Test
    public void followUpSharesWithoutFiguresSwitchToNumbers() {
        StringBuilder months = new StringBuilder("[");
        // Month n's count is n for every kind, so month 12's normal count reads 12 once numbers
        // are shown.
        for (int month = 1; month <= 12; month++) {
            months.append(month > 1 ? "," : "").append("{\"statistics\":").append(month).append(",\"index\":").append(month).append("}");
        }
        String year = months.append("]").toString();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        server.answer("crm/comment/statistics/curve", "{\"year\":" + lastYear + "}", "{\"normal\":" + year
                + ",\"outdoor\":" + year + ",\"report\":" + year + ",\"task\":" + year + ",\"schedule\":" + year
                + ",\"project\":" + year + ",\"approval\":" + year + "}");
        openStatistics();
        host.tap("跟进记录统计");
        host.tap("#horizontalScrollView");
        assertTrue(host.current() instanceof CrmRecordStatisticsPieActivity);

        // #btn_display_type switches from shares to counts before the year and month are picked.
        host.tap("#btn_display_type");
        host.tap("#condition_year");
        host.tap(String.valueOf(lastYear));
        host.tap("12");

        assertEquals("12", text("#tv_normal_record_count"));
    }

    @Test
    public void followUpSharesAskAgainForAYearWhoseFiguresFailed() {
        String twoMonths = "[{\"statistics\":4,\"index\":1},{\"statistics\":2,\"index\":2}]";
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Last year's curve is refused with a message that must show as a toast. Other requests
        // get the two-month reply.
        server.refuse("crm/comment/statistics/curve", "{\"year\":" + lastYear + "}", "统计服务忙");
        server.answer("crm/comment/statistics/curve", "{}", "{\"normal\":" + twoMonths + ",\"outdoor\":" + twoMonths
                + ",\"report\":" + twoMonths + ",\"task\":" + twoMonths + ",\"schedule\":" + twoMonths
                + ",\"project\":" + twoMonths + ",\"approval\":" + twoMonths + "}");
        openStatistics();
        host.tap("跟进记录统计");
        host.tap("#horizontalScrollView");
        assertTrue(host.current() instanceof CrmRecordStatisticsPieActivity);
        host.tap("#condition_year");
        host.tap(String.valueOf(lastYear));
        host.tap("2");
        assertTrue(host.takeToasts().contains("统计服务忙"));
        // Counts the curve requests made so far, including the failed one.
        int asked = server.received("crm/comment/statistics/curve").size();

        host.tap("#condition_year");
        host.tap(String.valueOf(lastYear));
        host.tap("1");

        // Picking the same year again must send exactly one more request, so the failed year is
        // asked for again.
        assertEquals(asked + 1, server.received("crm/comment/statistics/curve").size());
    }

    /**
     * The target must resolve to a TextView, or the cast throws ClassCastException.
     */
    private String text(String target) {
        return ((TextView) host.find(target)).getText().toString();
    }
}
