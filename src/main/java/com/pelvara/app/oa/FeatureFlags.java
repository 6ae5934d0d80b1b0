package com.pelvara.app.oa;

public final class FeatureFlags {

    /**
     * parseBoolean("false") always yields false, so this flag is fixed off.
     */
    public static final Boolean featureOne = Boolean.parseBoolean("false");

    /**
     * This flag is likewise always false. Change the string literal to turn it on.
     */
    public static final Boolean featureTwo = Boolean.parseBoolean("false");

    /**
     * Off: activity starts and stops reach the push service through the Application's lifecycle
     * callbacks (ActivityDetection), not through BaseActivity's hooks.
     */
    public static final Boolean detectInBaseActivity = Boolean.parseBoolean("false");

    /** On: after the app's update check, PluginUpdater asks the server for newer plugin bundles. */
    public static final Boolean pluginUpdateEnabled = Boolean.parseBoolean("true");

    /** Off: plugin updates run without toasts. */
    public static final Boolean pluginToastEnabled = Boolean.parseBoolean("false");
}
