/*
 * Plugin manifest holding a bundle list, which the updater serializes whole when installing it.
 */
package com.pelvara.app.oa.plugin;

import java.util.List;

public class PluginManifest {
    public List<BundleMeta> bundles;
}
