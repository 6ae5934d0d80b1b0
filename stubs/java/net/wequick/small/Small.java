// Stand-in for the Small plugin framework 1.x (net.wequick.small.Small), not served. Plain: no plugin bundles are installed on this host.
package net.wequick.small;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class Small {

    private Small() {
    }

    /**
     * Package name to version code of each installed bundle: none here.
     */
    public static Map<String, Integer> getBundleVersions() {
        return new HashMap<>();
    }

    /**
     * The installed bundle with this package name: none here.
     */
    public static Bundle getBundle(String name) {
        return null;
    }

    /**
     * Takes a new bundle manifest; with no bundles installed it is not applied (false).
     */
    public static boolean updateManifest(JSONObject manifest, boolean force) {
        return false;
    }
}
