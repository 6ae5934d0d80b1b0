/*
 * Creates a customer by name from the create link, with the recommendation switches seeded, and
 * lands on the assistant screen. From there it checks the similar-customer experience list, the
 * empty selected mode and the settings switches. The recommendation request carries the new
 * customer's name as company_name. Changing a switch posts that field. An answer of data 1 keeps
 * the switch on, while data 0 shows a failure toast and turns it back off.
 */
package com.pelvara.app.oa.crm;

import android.support.v7.widget.SwitchCompat;

import com.pelvara.app.oa.crm.activity.IntelligentAssistantActivity;
import com.pelvara.app.oa.crm.activity.IntelligentAssistantSettingActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCommentActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The intelligent assistant after a customer is created (its switches on): the success
 * experience of similar customers, and its settings, saved on the server or put back when the
 * server does not confirm it.
 */
public class AssistantTest extends AppTest {

    private void createCustomer() {
        host.signIn();
        server.set("customer/create/pre", CustomerSeeds.CREATE_PRE);
        // Leads and weather start off, so each settings tap below turns a switch on.
        server.set("crm/preference/switch/recommend/feed", "{\"isRecommend\":1,\"isRecommendCustomerSucexp\":1,"
                + "\"isRecommendLeads\":0,\"isRecommendCustomerLbs\":1,\"isRecommendWeather\":0}");
        server.set("api/tourc/recommend", "[{\"companyName\":\"东方精密仪器有限公司\",\"sharedInfo\":[{\"personName\":\"赵磊\","
                + "\"postContent\":\"先做样品试用，两周内签约\",\"postTime\":\"2026-09-01\",\"postType\":\"跟进记录\",\"postTextId\":\"p1\"}]}]");
        host.openLink("qywzk://crm/customer/create");
        host.type("#et_hint", "星河贸易有限公司");
        host.tap("保存");
    }

    @Test
    public void newCustomerGetsTheSuccessExperienceOfSimilarOnes() {
        createCustomer();

        assertTrue(host.current() instanceof IntelligentAssistantActivity);
        assertTrue(host.shows("添加客户成功"));
        // The first recommendation request's query holds the name typed into the form.
        assertEquals("星河贸易有限公司", server.received("api/tourc/recommend").get(0).query.get("company_name"));

        host.tap("同行成功经验");

        assertTrue(host.current() instanceof SuccessExpCommentActivity);
        assertTrue(host.shows("东方精密仪器有限公司"));
        assertTrue(host.shows("先做样品试用，两周内签约"));
    }

    @Test
    public void selectedModeWithoutCasesSaysSoAtTheArrow() {
        createCustomer();
        host.tap("同行成功经验");
        // The answer is emptied only after the experience screen opened, so only the later
        // selected-mode request gets no cases.
        server.set("api/tourc/recommend", "[]");
        host.tap("#tv_list_mode");
        host.tap("#tv_selected_mode");
        assertTrue(host.current() instanceof SuccessExpCommentActivity);

        host.tap("#iv_right");

        assertTrue(host.takeToasts().contains("已经是最后一条啦"));
    }

    @Test
    public void switchIsSavedOrPutBackWhenNotConfirmed() throws Exception {
        createCustomer();
        host.tap("设置");
        assertTrue(host.current() instanceof IntelligentAssistantSettingActivity);

        // Answers are chosen by the posted body: turning on leads is confirmed with 1, and turning
        // on weather gets 0.
        server.answer("crm/preference/switch/recommend", "{\"isRecommendLeads\":1}", "{\"data\":1}");
        server.answer("crm/preference/switch/recommend", "{\"isRecommendWeather\":1}", "{\"data\":0}");
        host.tap("推荐线索");
        assertEquals(1, new JSONObject(server.lastBody("crm/preference/switch/recommend")).getInt("isRecommendLeads"));
        assertTrue(((SwitchCompat) host.find("#switch_clue")).isChecked());

        host.tap("拜访天气提醒");
        assertTrue(host.takeToasts().contains("设置失败"));
        // The unconfirmed weather switch is put back unchecked.
        assertFalse(((SwitchCompat) host.find("#switch_weather")).isChecked());
    }
}
