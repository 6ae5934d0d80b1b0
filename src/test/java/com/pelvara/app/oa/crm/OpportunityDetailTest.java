/*
 * Drives the opportunity screens against stubbed server replies. Each test seeds endpoint answers,
 * signs in, starts a screen by intent and taps or types through it. It then checks the screen
 * reached, the text shown or the body last posted. The four tests cover a customer's opportunity
 * list opening a detail with a follow-up, custom fields on the edit screen, a sales stage change,
 * and saving an edit with a ten-digit amount.
 */
package com.pelvara.app.oa.crm;

import android.content.Intent;
import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.CrmOpportunityActivity;
import com.pelvara.app.oa.crm.activity.CustomerOpportunityListActivity;
import com.pelvara.app.oa.crm.activity.OpportunityDetailActivity;
import com.pelvara.app.oa.crm.activity.OpportunityProgressActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A customer's opportunities, an opportunity's detail with its follow-ups, and changing its sales
 * stage.
 */
public class OpportunityDetailTest extends AppTest {

    @Test
    public void customerOpportunityOpensItsDetailWithFollowUps() {
        // The feed reply grants OPPORTUNITY_ACCESS. Its one item carries the name tapped below and
        // the stage name the detail screen must show.
        CustomerSeeds.answerGet(server, "opportunity/feed/customer/88",
                "\"customerId\":\"88\",\"offset\":\"0\",\"limit\":\"20\"",
                "\"operations\":[\"OPPORTUNITY_ACCESS\"],\"items\":[{\"id\":5,\"name\":\"年度采购\",\"expectedAmount\":\"12000.5\",\"progressName\":\"初步接洽\"}]");
        // The detail data is seeded on the portal path before the tap that opens the detail
        // screen.
        server.set("opportunity/5/portal", DealsSeeds.OPPORTUNITY_5);
        // The follow-up feed of opportunity 5 supplies the single follow-up text asserted at the
        // end.
        CustomerSeeds.answerGet(server, "followup/feed/opportunity/5",
                "\"opportunityId\":\"5\",\"offset\":\"0\",\"limit\":\"20\"",
                "\"operations\":[\"COMMENT_ACCESS\"],\"items\":[{\"id\":71,\"content\":\"约了下周二演示\",\"createdAt\":1700000000000}]");
        host.signIn();
        host.start(new Intent(host.app(), CustomerOpportunityListActivity.class).putExtra("customerModel", DealsSeeds.customer()));

        host.tap("年度采购");

        // The tap must land on the detail screen, whose title repeats the opportunity's name from
        // the list item.
        assertTrue(host.current() instanceof OpportunityDetailActivity);
        assertEquals("年度采购", ((TextView) host.find("#tv_title")).getText().toString());
        assertTrue(host.shows("星河贸易"));
        assertTrue(host.shows("初步接洽"));
        assertTrue(host.shows("约了下周二演示"));
    }

    @Test
    public void customFieldAfterAnEmptyOneShowsItsValue() throws Exception {
        // The view copy gets an empty fieldRule, so no field rules apply and only the two custom
        // fields are left to display.
        JSONObject view = new JSONObject(DealsSeeds.OPPORTUNITY_5).put("fieldRule", new JSONObject("{\"items\":[]}"));
        // customField is a JSON string, not an object. Field 1 has an empty value and field 2 has
        // "制造业", so the asserts catch a value going missing when it follows an empty one.
        view.getJSONObject("item")
                .put("customFieldList", new JSONArray("[{\"id\":1,\"type\":1,\"name\":\"区域\"},{\"id\":2,\"type\":1,\"name\":\"行业\"}]"))
                .put("customField", "{\"customValueItemList\":[{\"id\":1,\"value\":\"\"},{\"id\":2,\"value\":\"制造业\"}]}");
        // Both paths are seeded because the detail screen loads the portal and the edit screen
        // opened by #iv_right loads the view.
        server.set("opportunity/5/portal", DealsSeeds.OPPORTUNITY_5);
        server.set("opportunity/5/view", view.toString());
        host.signIn();
        host.start(OpportunityDetailActivity.getIntent(host.app(), 5));

        host.tap("#iv_right");

        assertTrue(host.current() instanceof CrmOpportunityActivity);
        assertTrue(host.shows("行业"));
        assertTrue(host.shows("制造业"));
    }

    @Test
    public void changingTheStageSendsItAndShowsIt() throws Exception {
        server.set("opportunity/5/portal", DealsSeeds.OPPORTUNITY_5);
        host.signIn();
        host.start(OpportunityDetailActivity.getIntent(host.app(), 5));
        host.tap("#layout_progress");
        assertTrue(host.current() instanceof OpportunityProgressActivity);

        host.tap("变更销售阶段");
        host.tap("需求确定");
        host.tap("确认");

        // The stage change is posted to its own crm progress-update path, not to the opportunity
        // update path that edits use.
        JSONObject body = new JSONObject(server.lastBody("crm/opportunity/5/progress/update"));
        assertEquals(3, body.getInt("progressId"));
        assertEquals(32, body.getInt("stageId"));
        assertTrue(host.takeToasts().contains("修改商机成功"));
    }

    @Test
    public void opportunityOfALargeAmountIsStillSaved() throws Exception {
        server.set("opportunity/5/portal", DealsSeeds.OPPORTUNITY_5);
        // The view copy swaps the amount for 1234567890 and inserts an empty fieldRule before the
        // item key. The second replace changes nothing unless the seed text contains {"item".
        server.set("opportunity/5/view", DealsSeeds.OPPORTUNITY_5.replace("12000.5", "1234567890")
                .replace("{\"item\"", "{\"fieldRule\":{\"items\":[]},\"item\""));
        host.signIn();
        host.start(OpportunityDetailActivity.getIntent(host.app(), 5));
        host.tap("商机");
        assertTrue(host.current() instanceof CrmOpportunityActivity);
        // Tapping the name field opens its editor, where #et_content takes the new name before 确定
        // saves.
        host.tap("#et_name");
        host.type("#et_content", "年度采购二期");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("opportunity/5/update"));
        assertEquals("年度采购二期", body.getString("name"));
        // The amount is read back as a double with a 0.001 tolerance, so a saved value that lost
        // digits fails here. 1234567890 still fits in an int.
        assertEquals(1234567890, body.getDouble("expectedAmount"), 0.001);
    }
}
