package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.host.AppHost;

/**
 * What the deals screens read from the stand-in server (a GET whose answer carries more than a
 * page is a match record, CustomerSeeds.answerGet) and the customer they are opened for.
 */
final class DealsSeeds {

    /** Opportunity form data: one sales process with two stages, and the level options. */
    static final String OPPORTUNITY_PRE = "{\"customFieldView\":[],"
            + "\"progressView\":[{\"id\":3,\"progressName\":\"默认流程\",\"progressStageItem\":["
            + "{\"id\":32,\"stageName\":\"需求确定\",\"type\":0,\"order\":2,\"percentage\":30},"
            + "{\"id\":31,\"stageName\":\"初步接洽\",\"type\":0,\"order\":1,\"percentage\":10}]}],"
            + "\"fieldRule\":{\"items\":[{\"field\":\"level\",\"fieldName\":\"商机级别\",\"required\":0,\"hidden\":0,"
            + "\"options\":[{\"id\":1,\"name\":\"重要\"},{\"id\":2,\"name\":\"一般\"}]}]}}";

    /** Opportunity 5 of customer 88 as its portal answers: open, at the first of four stages. */
    static final String OPPORTUNITY_5 = "{\"item\":{\"id\":5,\"name\":\"年度采购\",\"customerId\":88,"
            + "\"customerName\":\"星河贸易\",\"expectedAmount\":12000.5,\"levelName\":\"重要\",\"progressId\":3,\"stageId\":31},"
            + "\"operations\":[\"OPPORTUNITY_ACCESS\",\"OPPORTUNITY_EDIT\",\"CUSTOMER_ENTER\"],"
            + "\"progressStage\":{\"id\":3,\"progressName\":\"默认流程\",\"progressStageItem\":["
            + "{\"id\":31,\"stageName\":\"初步接洽\",\"type\":0,\"order\":1,\"percentage\":10},"
            + "{\"id\":32,\"stageName\":\"需求确定\",\"type\":0,\"order\":2,\"percentage\":30},"
            + "{\"id\":33,\"stageName\":\"赢单\",\"type\":2,\"order\":3,\"percentage\":100},"
            + "{\"id\":34,\"stageName\":\"输单\",\"type\":1,\"order\":4,\"percentage\":0}]}}";

    /** Creating a contract is allowed; the form has no custom fields and no field rules. */
    static final String CONTRACT_PRE = "{\"isCreate\":1,\"customFieldView\":[],\"fieldRule\":{\"items\":[]}}";

    private DealsSeeds() {
    }

    /** Customer 88 as a screen of its own deals is handed it. */
    static CustomerModel customer() {
        CustomerModel customer = new CustomerModel();
        customer.setId(88);
        customer.setName("星河贸易");
        return customer;
    }
}
