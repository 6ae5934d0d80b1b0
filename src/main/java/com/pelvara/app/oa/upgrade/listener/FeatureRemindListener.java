/*
 * Callback that receives the feature reminder section of a server config.
 */
package com.pelvara.app.oa.upgrade.listener;

import com.pelvara.app.oa.work.model.ServerConfig;

public interface FeatureRemindListener {

    /**
     * 获取NEW tips
     */
    public void featureRemind(final ServerConfig.FeatureRemind remind);

}
