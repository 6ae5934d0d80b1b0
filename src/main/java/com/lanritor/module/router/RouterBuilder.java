package com.lanritor.module.router;

import com.lanritor.module.Router;

/**
 * The qywzk:// link builder of {@link Router} under the name its callers use.
 */
public class RouterBuilder extends Router.Builder {
}
