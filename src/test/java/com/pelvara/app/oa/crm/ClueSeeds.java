/*
 * Sets the fixed answers the lead screens read: the province and city tree, the industry list, the
 * saved filter, one lead and its detail. ClueTest calls it before sign-in, and its assertions rely
 * on these ids, names, addresses and coordinates.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.host.server.StandInServer;

/** What the lead screens read: the filter choices, the saved filter, a lead and its detail. */
final class ClueSeeds {

    /**
     * Not instantiable; only the static seed method is used.
     */
    private ClueSeeds() {
    }

    static void seed(StandInServer server) {
        server.set("api/tourc/clue/city", "{\"province_list\":[{\"province_name\":\"上海\",\"city_list\":["
                + "{\"city_id\":\"310100\",\"city_name\":\"上海市\"}]},{\"province_name\":\"江苏\",\"city_list\":["
                + "{\"city_id\":\"320100\",\"city_name\":\"南京市\"},{\"city_id\":\"320500\",\"city_name\":\"苏州市\"}]}]}");
        server.set("api/tourc/clue/industry", "{\"industry_list\":[{\"industry_id\":\"i1\",\"industry_name\":\"制造业\"},"
                + "{\"industry_id\":\"i2\",\"industry_name\":\"零售业\"}]}");
        // The saved filter gives area 310100 and industry i1. The list opens on it, and nearby
        // requests send i1.
        server.set("api/tourc/clue/condition", "{\"area\":\"上海市\",\"industry\":\"制造业\",\"area_id\":\"310100\",\"industry_id\":\"i1\"}");
        server.set("api/tourc/clue/list", "{\"clue_list\":[{\"clue_id\":\"c7\",\"company_name\":\"蓝海精密机械有限公司\","
                + "\"contact_num\":2,\"recommend_reason\":\"同行业客户多\"}]}");
        // The coordinates [121.38,31.11] are what the nearby request sends as location
        // "121.38,31.11".
        server.set("api/tourc/clue/detail", "{\"clue_id\":\"c7\",\"company_name\":\"蓝海精密机械有限公司\",\"contact_num\":2,"
                + "\"base_info\":{\"legal_person\":\"周明\",\"found_time\":\"2009-05-12\",\"main_scope\":\"精密零件加工\",\"reg_capital\":\"500万\"},"
                + "\"coordinate_addr\":[{\"addr\":\"上海市闵行区莘庄工业区\",\"coordinates\":[121.38,31.11]}]}");
    }
}
