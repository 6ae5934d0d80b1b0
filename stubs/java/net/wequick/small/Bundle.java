// Stand-in for the Small plugin framework 1.x (net.wequick.small.Bundle), not served. Plain: an installed plugin bundle; none exist on this host, so none is ever made.
package net.wequick.small;

public class Bundle {

    private final int versionCode;

    private Bundle(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Takes up a downloaded patch of the bundle at the next launch.
     */
    public boolean upgrade() {
        return false;
    }
}
