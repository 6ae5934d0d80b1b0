package com.pelvara.app.oa.wxapi;

import android.os.Bundle;

import com.pelvara.host.AppTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * WeChat's answer to a share: WeChat starts the app's callback screen with its response, the
 * screen tells the user how the share ended and closes. The test plays WeChat with the SDK's own
 * channel (the intent WeChat sends back). Sharing without WeChat on the device is refused.
 */
public class WeChatCallbackTest extends AppTest {

    @Test
    public void shareResponseIsToldAndTheCallbackScreenCloses() {
        host.signIn();
        host.openLink("qywzk://main");
        host.takeToasts();
        answerShare(BaseResp.ErrCode.ERR_OK);
        assertEquals("[分享成功]", host.takeToasts().toString());
        assertFalse(host.current() instanceof WXEntryActivity);
    }

    @Test
    public void eachShareOutcomeHasItsMessage() {
        host.signIn();
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED,
                BaseResp.ErrCode.ERR_SENT_FAILED};
        StringBuilder told = new StringBuilder();
        for (int code : codes) {
            answerShare(code);
            told.append(host.takeToasts());
        }
        assertEquals("[分享已取消][分享被拒绝][分享失败]", told.toString());
    }

    @Test
    public void sharingWithoutWeChatIsRefused() {
        host.signIn();
        host.takeEvents();
        WXUtil.getInstance().shareText("周报", WXUtil.SCENE.SESSION);
        host.settle();
        assertEquals("[请先安装微信]", host.takeToasts().toString());
        assertTrue(host.takeEvents().toString(), host.takeEvents().isEmpty());
    }

    /** WeChat hands the app its response to a share, as its SDK channel does. */
    private void answerShare(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = "Wbg1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(host.app(), args));
        host.settle();
    }
}
