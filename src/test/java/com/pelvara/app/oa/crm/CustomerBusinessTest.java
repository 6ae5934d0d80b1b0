/*
 * Seeds customer 5 and two lookup endpoints: the name search, keyed by page 0 and keyword, and the
 * info search, keyed by exact registered name. It then walks from the customer detail through the
 * result list and the registration detail to renaming. The answers match only if the screens pass
 * each name unchanged.
 */
package com.pelvara.app.oa.crm;

import android.widget.TextView;

import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.CustomerDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Looking up business registration from a customer: the customer's name is searched, a result's
 * registration details are shown, and adopting its registered name renames the customer.
 */
public class CustomerBusinessTest extends AppTest {

    @Test
    public void registeredNameAdoptedForTheCustomer() throws Exception {
        host.signIn();
        CustomerSeeds.customer(server, 5, "星河贸易");
        // hl_name wraps the matched part in <hl> tags, yet the result is later tapped by its plain
        // name.
        CustomerSeeds.answerGet(server, "rush/api/shuidi/name/search", "\"page\":\"0\",\"keywords\":\"星河贸易\"",
                "\"numFound\":1,\"docs\":[{\"name\":\"上海星河贸易有限公司\",\"hl_name\":\"上海<hl>星河贸易</hl>有限公司\","
                        + "\"person\":\"张伟\",\"status\":\"存续\"}]");
        // The info search is keyed by the name of the result tapped, not by the customer's own
        // name.
        CustomerSeeds.answerGet(server, "rush/api/shuidi/info/search",
                "\"name\":\"上海星河贸易有限公司\"",
                "\"result\":{\"companyname\":\"上海星河贸易有限公司\",\"fddb\":\"张伟\",\"address\":\"上海市浦东新区\","
                        + "\"register_date\":\"2015-03-02 00:00:00\",\"zczb\":\"500万\",\"zyfw\":\"进出口贸易\"}");
        host.openLink("qywzk://crm/customer/detail?id=5");
        host.tap("#ll_business");

        assertTrue(host.current() instanceof BusinessSearchActivity);
        assertTrue(host.shows("共查询到1条工商注册信息"));
        host.tap("上海星河贸易有限公司");
        assertTrue(host.current() instanceof BusinessDetailActivity);
        // register_date is shown as its date part only: "2015-03-02 00:00:00" becomes 2015-03-02.
        assertTrue(host.shows("2015-03-02"));
        assertTrue(host.shows("500万"));
        host.tap("替换名称");
        // Replacing asks for confirmation. After it, the update carries the registered name and
        // the screen returns to the customer's detail.
        host.tap("确定");

        assertEquals("上海星河贸易有限公司", new JSONObject(server.lastBody("customer/5/update")).getString("name"));
        assertTrue(host.current() instanceof CustomerDetailActivity);
        assertTrue(host.takeToasts().contains("客户名称更新成功"));
    }

    @Test
    public void nameWithAnAmpersandIsSearchedWhole() {
        host.signIn();
        // The answer is keyed on the whole name, ampersand included, so the result count shows
        // only if the keyword arrives in one piece and is not split at the &.
        CustomerSeeds.customer(server, 6, "星河&云海");
        CustomerSeeds.answerGet(server, "rush/api/shuidi/name/search", "\"page\":\"0\",\"keywords\":\"星河&云海\"",
                "\"numFound\":1,\"docs\":[{\"name\":\"上海星河&云海有限公司\",\"person\":\"张伟\"}]");
        host.openLink("qywzk://crm/customer/detail?id=6");
        host.tap("#ll_business");

        assertTrue(host.shows("共查询到1条工商注册信息"));
    }
}
