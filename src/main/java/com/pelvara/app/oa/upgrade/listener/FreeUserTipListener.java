/*
 * Callback that receives free-user tip settings from a server config.
 */
package com.pelvara.app.oa.upgrade.listener;

import com.pelvara.app.oa.work.model.ServerConfig;

/**
 * 免费用户提示
 */
public interface FreeUserTipListener {

    public void freeUserTip(final ServerConfig.FreeUserTip freeTip);

}
