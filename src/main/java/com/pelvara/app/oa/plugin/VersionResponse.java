/*
 * Server reply to the version check: the new manifest plus the bundles that need an update.
 */
package com.pelvara.app.oa.plugin;

import java.io.Serializable;
import java.util.List;

public class VersionResponse implements Serializable {
    PluginManifest manifest;
    List<BundleMeta> updates;
}
