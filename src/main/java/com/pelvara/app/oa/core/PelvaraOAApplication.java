/*
 * Starts the app through TinkerApplication, passing 7, the application-like class name, the loader
 * class and false.
 */
package com.pelvara.app.oa.core;

import com.tencent.tinker.loader.app.TinkerApplication;

/**
 * tinker 升级代理入口
 */
public class PelvaraOAApplication extends TinkerApplication {
    public PelvaraOAApplication() {
        super(7,
                "com.pelvara.app.oa.core.WbgApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader",
                false);
    }
}
