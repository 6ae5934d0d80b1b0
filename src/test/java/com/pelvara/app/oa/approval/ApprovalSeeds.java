package com.pelvara.app.oa.approval;

import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

/**
 * What the approval tests read from the stand-in server: the company's address book (answered to
 * the app's sync, POST addressbook/sync/v2 with version "0") and approvals in progress.
 */
final class ApprovalSeeds {

    static final String WANG_FANG = "{\"id\":\"1001\",\"fullname\":\"王芳\",\"status\":\"1\"}";
    static final String LI_LEI = "{\"id\":\"1002\",\"fullname\":\"李雷\",\"status\":\"1\"}";

    private static final String ADDRESS_BOOK = "["
            + "{\"id\":3001,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"示例科技有限公司\",\"parentId\":0},"
            + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":3001,\"weight\":1,\"userIds\":[1001,1002,1003]},"
            + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"jobTitle\":\"经理\",\"root\":true,\"roles\":[1]},"
            + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\",\"jobTitle\":\"工程师\"},"
            + "{\"id\":1003,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"韩梅梅\",\"mobile\":\"13800000003\",\"jobTitle\":\"销售\"}"
            + "]";

    private ApprovalSeeds() {
    }

    static void addressBook(StandInServer server) {
        server.seed("{\"match\":{\"addressbook/sync/v2\":[{\"updatedAt\":\"0\",\"total\":5,\"items\":" + ADDRESS_BOOK + "}]}}");
    }

    /** A general approval (id 11) in progress (status 2), started by owner and waiting for approver. */
    static void approval(StandInServer server, String owner, String ownerInfo, String approver, String approverInfo) {
        server.set("general", "[{\"id\":\"11\",\"type\":\"general\",\"title\":\"采购申请\",\"status\":\"2\",\"number\":\"A-11\","
                + "\"owner\":\"" + owner + "\",\"ownerInfo\":" + ownerInfo + ",\"approver\":\"" + approver + "\","
                + "\"approverInfo\":" + approverInfo + ",\"startTime\":\"1700000000000\","
                + "\"meta\":{\"subtitle\":\"笔记本电脑两台\"}}]");
    }

    /**
     * The company's purchase form (id 501, one required text field f1) in the form list, and what
     * the server makes of a posted general form: the approval, not yet submitted.
     */
    static void purchaseForm(StandInServer server) {
        server.set("options/general", "{\"id\":\"general\",\"name\":\"通用\",\"children\":"
                + "[{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\"}]}");
        server.set("options/501", "{\"id\":\"501\",\"name\":\"采购申请\",\"type\":\"general\",\"children\":"
                + "[{\"id\":\"f1\",\"name\":\"物品\",\"type\":\"text\",\"properties\":{\"displayName\":\"物品\",\"required\":true}}]}");
        server.set("general", "{\"type\":\"general\",\"title\":\"采购申请\",\"status\":\"0\",\"owner\":\"1001\"}");
    }

    /** Signed in, the purchase form opened as a user does: workbench, approvals, the new button, the form. */
    static void openPurchaseForm(AppHost host) {
        host.signIn();
        host.launch();
        host.tap("工作台");
        host.tap("审批");
        host.tap("#fab");
        host.tap("采购申请");
    }
}
