package com.pelvara.host.shadows;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Tab activities as a device runs them. Robolectric's own shadows of ActivityGroup, TabActivity
 * and TabHost keep a record of the tabs instead: getTabHost() hands out a TabHost of its own, apart
 * from the layout, whose tabs never start their activities. These shadows replace those and add
 * nothing, so the framework's code runs: the TabHost of the layout (android:id/tabhost), its
 * LocalActivityManager starting each tab's activity into the tab content. An activity that a
 * LocalActivityManager starts knows its parent (getParent()), and its finish() asks the parent to
 * finish (finishFromChild), as on a device.
 */
public final class DeviceTabs {

    private DeviceTabs() {
    }

    /**
     * Activity's finish as the framework's code runs it for a hosted activity: it hands the finish
     * to its parent (finishFromChild, which finishes the parent unless the parent decides
     * otherwise). Robolectric's marks the child itself finished, so the back key or the up arrow
     * in a tab left the screen as it was.
     */
    @Implements(Activity.class)
    public static class DeviceActivity extends ShadowActivity {

        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void finish() {
            Activity parent = activity.getParent();
            if (parent != null) {
                parent.finishFromChild(activity);
            } else {
                super.finish();
            }
        }
    }

    /** ActivityGroup's own code: its LocalActivityManager follows the group's life and results. */
    @Implements(ActivityGroup.class)
    public static class DeviceActivityGroup extends DeviceActivity {
    }

    /** TabActivity's own code: the TabHost is the layout's, set up with the group's activity manager. */
    @Implements(TabActivity.class)
    public static class DeviceTabActivity extends DeviceActivityGroup {
    }

    /** TabHost's own code: indicators in the TabWidget, the current tab's content in the tab content. */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    /** TabSpec's own code: an intent's tab starts its activity through the TabHost's manager. */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    /**
     * LocalActivityManager's own code; the activity it starts gets its parent in Robolectric's
     * record too (Robolectric answers getParent() from that record, which the framework's start of
     * a hosted activity leaves empty).
     */
    @Implements(LocalActivityManager.class)
    public static class DeviceLocalActivityManager {

        @RealObject
        private LocalActivityManager realObject;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            Manager manager = reflector(Manager.class, realObject);
            Window window = manager.startActivity(id, intent);
            Activity child = realObject.getActivity(id);
            if (child != null && child.getParent() == null) {
                ((ShadowActivity) Shadow.extract(child)).setParent(manager.getParent());
            }
            return window;
        }

        @ForType(LocalActivityManager.class)
        interface Manager {
            @Direct
            Window startActivity(String id, Intent intent);

            @Accessor("mParent")
            Activity getParent();
        }
    }
}
