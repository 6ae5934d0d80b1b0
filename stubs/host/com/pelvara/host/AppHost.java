package com.pelvara.host;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.runner.intent.IntentStubberRegistry;

import com.pelvara.host.server.Broker;
import com.pelvara.host.server.LocalNetwork;
import com.pelvara.host.server.StandInServer;
import com.pelvara.host.shadows.DeviceAlarms;
import com.pelvara.host.shadows.DeviceResults;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's host under Robolectric: it plays the device around the app. It starts the
 * activities and services the app asks for (a back stack with results, as Android would), answers
 * the system's own screens (camera, picking a picture or a file), runs the main looper in step
 * with the background work, and is a finger and the eyes: it shows the screen, taps, types,
 * scrolls and goes back. It knows nothing of the app's own screens; it reaches the app's settings
 * (ServerEnv, Account) by name only.
 */
public class AppHost {

    public static final String LAUNCHER = "com.pelvara.app.oa.work.activity.LandingActivity";

    /** One activity of the back stack, with who started it and for which result. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final Screen caller;
        int requestCode;
        /** The caller's hosted activity (a tab) that asked for the result, by its embedded id; null: the caller. */
        final String resultWho;
        boolean resumed;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode, String resultWho) {
            this.controller = controller;
            this.activity = controller.get();
            this.caller = caller;
            this.requestCode = requestCode;
            this.resultWho = resultWho;
        }
    }

    public final StandInServer server;
    public final Broker broker;
    private final Application app;
    private final List<Screen> stack = new ArrayList<>();
    private final Map<String, Service> services = new LinkedHashMap<>();
    private java.util.Set<String> listedServices = Collections.emptySet();
    private final List<String> events = new ArrayList<>();
    private int toastsSeen;
    private int startId;
    private int pictures;
    private File pickFile;
    /** When true a crash of the app's code on the main thread is reported and the host goes on. */
    private boolean keepGoing;

    public AppHost(StandInServer server, Broker broker) {
        this.server = server;
        this.broker = broker;
        this.app = RuntimeEnvironment.getApplication();
        grantRequestedPermissions();
        // a touch screen: the windows are in touch mode, so views that only a keyboard focuses
        // (a tab strip) hold no focus that would take the back key
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        LocalNetwork.install();
        watchBoltsScheduler();
        withoutSdkSandbox();
        IntentStubberRegistry.reset();
        IntentStubberRegistry.load(this::answerSystemScreen);
        newDevice();
    }

    public Application app() {
        return app;
    }

    /** Reports crashes of the app's main-thread code as events instead of throwing them. */
    public void keepGoing(boolean keepGoing) {
        this.keepGoing = keepGoing;
    }

    /** Ends the app's activities and services and removes the host's answers (call when done). */
    public void close() {
        while (!stack.isEmpty()) {
            Screen top = stack.remove(stack.size() - 1);
            try {
                destroy(top);
            } catch (RuntimeException e) {
                // leaving anyway
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            try {
                stopService(name);
            } catch (RuntimeException e) {
                // leaving anyway
            }
        }
        IntentStubberRegistry.reset();
    }

    // ------------------------------------------------------------------ the app's settings

    /**
     * Points the app at the stand-in server through its own environment setting: the base URL of
     * ServerEnv, which Account.getSslHttpUrl() gives while no server settings are saved (the
     * login's answer then brings the server's own settings, the broker's address among them). The
     * card-recognition client's service is the stand-in server too (its "bcr.server" setting).
     */
    public void pointAppAtServer() {
        System.setProperty("bcr.server", server.url() + "BCRService");
        try {
            Class<?> env = Class.forName("com.pelvara.lib.account.session.ServerEnv");
            env.getField("baseUrl").set(null, server.url());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the app's ServerEnv is not there", e);
        }
    }

    /**
     * Logs in by seeding the account state the way the app's login does when the server answers
     * with a profile (OALoginActivity): Account.update, ProductVersionConfig.init, ServerEnv reload
     * in production, Account.login, and the saved user status. The profile (JSON of the app's
     * Profile: "profile" and "settings") is what the stand-in server holds at "auth/profile".
     */
    public void signIn() {
        String json = server.get("auth/profile");
        if (json == null || !json.contains("\"profile\"")) {
            throw new IllegalStateException("the stand-in server holds no profile at auth/profile");
        }
        signIn(json);
    }

    public void signIn(String profileJson) {
        try {
            Class<?> profileClass = Class.forName("com.pelvara.lib.account.model.Profile");
            Object profile = new com.google.gson.Gson().fromJson(profileJson, profileClass);
            Object settings = profileClass.getField("settings").get(profile);
            Class<?> accountClass = Class.forName("com.pelvara.lib.account.model.Account");
            Object account = accountClass.getMethod("getInstance").invoke(null);
            accountClass.getMethod("update", profileClass).invoke(account, profile);
            Class<?> config = Class.forName("com.pelvara.lib.account.model.ProductVersionConfig");
            for (Method m : config.getMethods()) {
                if (m.getName().equals("init") && m.getParameterTypes().length == 1
                        && settings != null && m.getParameterTypes()[0].isInstance(settings)) {
                    m.invoke(null, settings);
                }
            }
            Class<?> env = Class.forName("com.pelvara.lib.account.session.ServerEnv");
            if (settings != null && (Boolean) env.getMethod("isProduction").invoke(null)) {
                env.getMethod("reloadEnv").invoke(null);
            }
            accountClass.getMethod("login", Context.class).invoke(account, app);
            Class<?> store = Class.forName("com.pelvara.lib.account.store.SettingsStore");
            Object settingsStore = store.getMethod("getInstance").invoke(null);
            store.getMethod("setUserStatus", boolean.class).invoke(settingsStore, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not seed the account state", e);
        }
        settle();
    }

    // ------------------------------------------------------------------ opening screens

    /** Starts the launcher activity, as a tap on the app's icon does. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(app.getPackageName(), LAUNCHER));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(intent);
    }

    /** Starts an activity the way the app's code does (explicit or implicit intent) and settles. */
    public Activity start(Intent intent) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).activity.startActivity(intent);
        } else {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            app.startActivity(intent);
        }
        settle();
        return current();
    }

    /** Opens a link (qywzk://...) with ACTION_VIEW, as the app's Router does. */
    public Activity openLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return start(intent);
    }

    /** The activity on top, or null when the app shows nothing. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    /** The activities of the back stack, bottom first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Screen s : stack) {
            list.add(s.activity);
        }
        return list;
    }

    /** The device's position: GPS and network providers on, a fix from both (as a device that moves there). */
    public void setLocation(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isLocationEnabled()) {
            shadowOf(manager).setLocationEnabled(true);
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(provider)) {
                shadowOf(manager).setProviderEnabled(provider, true);
            }
        }
        position = new double[]{latitude, longitude};
        reportPosition(manager);
        settle();
    }

    /** Where the device is (setLocation); null while it has no position. */
    private double[] position;
    /** When the providers last reported the position (the app's clock), and to which listeners. */
    private long reportedAt;
    private List<android.location.LocationListener> listening = Collections.emptyList();

    /**
     * The providers go on reporting the device's position while the app listens, as a device's
     * receivers do: every second, and at once when a listener has just started listening (a
     * location library that starts listening waits for the next fix, not for the one before).
     */
    private void followPosition() {
        if (position == null) {
            return;
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<android.location.LocationListener> listeners = shadowOf(manager).getLocationUpdateListeners();
        boolean joined = !listening.containsAll(listeners);
        if (!listeners.isEmpty() && (joined || android.os.SystemClock.uptimeMillis() - reportedAt >= 1000)) {
            reportPosition(manager);
        }
    }

    /** A fix of the position from the GPS and the network provider. */
    private void reportPosition(LocationManager manager) {
        reportedAt = android.os.SystemClock.uptimeMillis();
        listening = new ArrayList<>(shadowOf(manager).getLocationUpdateListeners());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(position[0]);
            fix.setLongitude(position[1]);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** The file a "pick a file" screen hands back next (null: a small text file the host writes). */
    public void setPickFile(File file) {
        this.pickFile = file;
        DeviceMedia.add(file);
    }

    // ------------------------------------------------------------------ the phone around the app

    /** The device's own stores, empty: its media store, its address book, no alarms set. */
    private void newDevice() {
        DeviceMedia.install();
        DeviceContacts.install();
        DeviceAlarms.clear();
    }

    /**
     * The user grants the app a permission on the phone's settings screen: "overlay" (to draw
     * over other apps), "microphone", "camera", or a permission's name.
     */
    public void grant(String permission) {
        String name = permission.trim();
        if (name.equals("overlay")) {
            org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        } else {
            shadowOf(app).grantPermissions(name.equals("microphone") ? android.Manifest.permission.RECORD_AUDIO
                    : name.equals("camera") ? android.Manifest.permission.CAMERA
                    : name.contains(".") ? name : "android.permission." + name.toUpperCase(java.util.Locale.ROOT));
        }
        settle();
    }

    /** Another app shares text with this one (ACTION_SEND, text/plain), as its share sheet does. */
    public Activity shareText(String text) {
        return start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /** Another app shares files with this one: ACTION_SEND with one, ACTION_SEND_MULTIPLE with more. */
    public Activity shareFiles(List<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (File file : files) {
            uris.add(Uri.fromFile(file.getAbsoluteFile()));
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String own = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            own = own == null ? "application/octet-stream" : own;
            String kind = own.substring(0, own.indexOf('/'));
            if (type == null || type.equals(own)) {
                type = own;
            } else {
                // files of several types: the kind they share (image/*), or any
                type = type.startsWith(kind + "/") ? kind + "/*" : "*/*";
            }
        }
        Intent send = uris.size() == 1
                ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        return start(send.setType(type));
    }

    /** The user adds a contact with a mobile number to the phone's address book. */
    public void addPhoneContact(String name, String number) {
        DeviceContacts.add(app.getContentResolver(), name, number);
        settle();
    }

    /** Things the host saw besides the screens: intents for other apps, crashes. Cleared by reading. */
    public List<String> takeEvents() {
        for (String host : LocalNetwork.takeBlocked()) {
            events.add("blocked (outside this machine): " + host);
        }
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    /** Toast texts shown since the last call. */
    public List<String> takeToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < shown.size(); i++) {
            texts.add(toastText(shown.get(i)));
        }
        toastsSeen = shown.size();
        return texts;
    }

    // ------------------------------------------------------------------ running

    /** Runs the app until it is quiet (nothing due on the main looper, no request or task running). */
    public void settle() {
        run(0, 20000);
    }

    /** Lets the app run for the given time (its clock goes on with the real one), then settles. */
    public void runFor(long millis) {
        run(millis, millis + 20000);
    }

    /**
     * Lets the app run until the condition holds (checked every 100 ms of running), for at most
     * the given time, then settles; true when it held. For what comes from outside the looper: a
     * connection to the broker, a message published to the app.
     */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            run(100, 100);
        }
        settle();
        return true;
    }

    private void run(long atLeastMillis, long atMostMillis) {
        long start = System.nanoTime();
        long last = start;
        long quietSince = -1;
        long[] jumped = {0};
        while (true) {
            long now = System.nanoTime();
            long elapsed = (now - start) / 1_000_000;
            if (elapsed > atMostMillis) {
                return;
            }
            long step = Math.min(200, (now - last) / 1_000_000);
            last = now;
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            loop(Duration.ofMillis(step));
            busy |= dispatch();
            busy |= backgroundBusy();
            if (busy || elapsed < atLeastMillis) {
                quietSince = -1;
            } else if (jumpToDelayedWork(jumped)) {
                quietSince = -1;
                continue;
            } else if (quietSince < 0) {
                quietSince = now;
            } else if ((now - quietSince) / 1_000_000 >= 150) {
                return;
            }
            sleep(5);
        }
    }

    /**
     * When the app waits only for work it posted with a delay (up to 2 s away), its clock moves on
     * to that work at once, for at most 3 s of the app's time per settle; true when that work
     * started something or went to the background.
     */
    private boolean jumpToDelayedWork(long[] jumped) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (jumped[0] < 3000) {
            Duration next = main.getNextScheduledTaskTime();
            if (next.isZero()) {
                return false;
            }
            long due = Math.max(0, next.toMillis() - android.os.SystemClock.uptimeMillis());
            if (due > 2000 || jumped[0] + due > 3000) {
                return false;
            }
            jumped[0] += Math.max(1, due);
            loop(Duration.ofMillis(due));
            if (dispatch() | backgroundBusy()) {
                return true;
            }
        }
        return false;
    }

    private long lastTick = -1;

    /**
     * One step of a running app: its clock moves on by the real time since the last step, the
     * main looper runs what is due, and what the app started is started. For a host that waits
     * for its user without stopping the app.
     */
    public void tick() {
        long now = System.nanoTime();
        long step = lastTick < 0 ? 0 : Math.min(200, (now - lastTick) / 1_000_000);
        lastTick = now;
        loop(Duration.ofMillis(step));
        dispatch();
    }

    private void loop(Duration advance) {
        try {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            if (advance.isZero()) {
                main.idle();
            } else {
                main.idleFor(advance);
            }
            for (View root : windows()) {
                computeScrolls(root);
            }
        } catch (RuntimeException e) {
            crashed(e);
        }
    }

    /**
     * What a phone's frame does for the shown views of a window: each computes its scroll, so an
     * animated scroll (a scroll view's smooth scroll, a pager settling on a page) goes on and ends.
     */
    private static void computeScrolls(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScrolls(group.getChildAt(i));
            }
        }
    }

    private void crashed(RuntimeException e) {
        if (!keepGoing) {
            throw e;
        }
        StringBuilder text = new StringBuilder("crash: " + e);
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
            text.append("\n  caused by: ").append(cause);
        }
        StackTraceElement[] trace = cause.getStackTrace();
        for (int i = 0; i < Math.min(8, trace.length); i++) {
            text.append("\n    at ").append(trace[i]);
        }
        events.add(text.toString());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Requests in flight (the app's OkHttp client, the stand-in server) and background executors. */
    private boolean backgroundBusy() {
        if (server != null && server.inFlight() > 0) {
            return true;
        }
        try {
            Class<?> client = Class.forName("com.pelvara.lib.sdk.net.http.PelvaraRestClient");
            okhttp3.OkHttpClient ok = (okhttp3.OkHttpClient) client.getMethod("getOkHttpClient").invoke(null);
            if (ok != null && ok.dispatcher().runningCallsCount() + ok.dispatcher().queuedCallsCount() > 0) {
                return true;
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // no REST client in this build
        }
        if (busy(AsyncTask.THREAD_POOL_EXECUTOR)) {
            return true;
        }
        try {
            // bolts' background pool, and its scheduler (Task.delay) with delays still to run
            Class<?> bolts = Class.forName("bolts.BoltsExecutors");
            for (String name : new String[]{"background", "scheduled"}) {
                Method get = bolts.getDeclaredMethod(name);
                get.setAccessible(true);
                if (busy(get.invoke(null))) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // no bolts
        }
        return false;
    }

    /**
     * On API 35 an activity launched inside another (LocalActivityManager: the tabs of a tab host)
     * first asks the package manager whether it is an SDK-sandbox activity, a question Robolectric's
     * package manager does not answer. The host's device has no SDK sandbox: that platform flag is
     * off.
     */
    private static void withoutSdkSandbox() {
        try {
            Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
            Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
            Class<?> api = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
            Object defaults = Class.forName("com.android.sdksandbox.flags.FeatureFlagsImpl").getConstructor().newInstance();
            Object values = fake.getConstructor(api).newInstance(defaults);
            fake.getMethod("setFlag", String.class, boolean.class).invoke(values,
                    flags.getField("FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT").get(null), false);
            Field current = flags.getDeclaredField("FEATURE_FLAGS");
            current.setAccessible(true);
            current.set(null, values);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // an SDK without that flag
        }
    }

    /**
     * bolts runs Task.delay on a single-thread scheduler that hides its queue; the host gives it
     * one whose pending delays it can see, so that settling waits for them.
     */
    private static void watchBoltsScheduler() {
        try {
            Class<?> bolts = Class.forName("bolts.BoltsExecutors");
            Field instance = bolts.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Field scheduled = bolts.getDeclaredField("scheduled");
            scheduled.setAccessible(true);
            Object executors = instance.get(null);
            if (!(scheduled.get(executors) instanceof ScheduledThreadPoolExecutor)) {
                ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1, r -> {
                    Thread t = new Thread(r, "bolts-scheduled");
                    t.setDaemon(true);
                    return t;
                });
                scheduled.set(executors, pool);
            }
        } catch (ReflectiveOperationException | LinkageError e) {
            // no bolts in this build
        }
    }

    private static boolean busy(Object executor) {
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
        }
        return false;
    }

    // ------------------------------------------------------------------ the activity manager's part

    /** Starts what the app asked for and ends what finished; true when anything happened. */
    private boolean dispatch() {
        boolean changed = DeviceAlarms.fireDue(app);
        // What the new activities start in onCreate (trampolines) is started before anything is resumed.
        while (true) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
                started.add(next);
            }
            shadowOf(app).clearNextStartedActivities();
            if (started.isEmpty()) {
                break;
            }
            Collections.reverse(started);
            for (ShadowActivity.IntentForResult request : started) {
                changed = true;
                Screen caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                try {
                    launch(request.intent, caller, request.requestCode);
                } catch (RuntimeException e) {
                    crashed(e);
                }
            }
        }
        changed |= dispatchServices();
        followPosition();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.activity.isFinishing() || screen.activity.isDestroyed()) {
                changed = true;
                stack.remove(i);
                try {
                    destroy(screen);
                    deliverResult(screen);
                } catch (RuntimeException e) {
                    crashed(e);
                }
            }
        }
        if (!stack.isEmpty()) {
            Screen top = stack.get(stack.size() - 1);
            if (!top.resumed && !top.activity.isFinishing()) {
                changed = true;
                try {
                    top.controller.restart().resume().topActivityResumed(true).windowFocusChanged(true);
                    top.resumed = true;
                    markPaused(top.activity, false);
                } catch (RuntimeException e) {
                    crashed(e);
                }
            }
        }
        return changed;
    }

    private void launch(Intent intent, Screen caller, int requestCode) {
        String resultWho = DeviceResults.resultWho(intent);
        ComponentName component = resolveActivity(intent);
        if (component == null) {
            events.add("for another app: " + describe(intent));
            if (caller != null && requestCode >= 0) {
                shadowOf(caller.activity).internalCallDispatchActivityResult(resultWho, requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            events.add("no such activity in the build: " + component.getClassName());
            return;
        }
        intent.setComponent(component);
        int flags = intent.getFlags();
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: a standard activity
        }
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) {
                s.activity.finish();
            }
        }
        int existing = -1;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity.getClass() == cls && !stack.get(i).activity.isFinishing()) {
                existing = i;
                break;
            }
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        if (existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
            for (int i = stack.size() - 1; i > existing; i--) {
                stack.get(i).activity.finish();
            }
            Screen found = stack.get(existing);
            if (singleTop || singleTask) {
                deliverNewIntent(found, intent);
                return;
            }
            found.activity.finish();
        } else if (existing >= 0 && existing == stack.size() - 1 && singleTop) {
            deliverNewIntent(stack.get(existing), intent);
            return;
        }
        if (caller != null && caller.resumed) {
            caller.controller.pause().windowFocusChanged(false);
            caller.resumed = false;
            markPaused(caller.activity, true);
        }
        Screen resultTo = caller;
        if ((flags & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && caller != null && requestCode < 0) {
            // the new activity answers whom its starter was to answer; the starter answers no one
            resultTo = caller.caller;
            requestCode = caller.requestCode;
            resultWho = caller.resultWho;
            caller.requestCode = -1;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        if (resultTo != null && requestCode >= 0) {
            // started for a result: it knows its caller (getCallingActivity), as a trampoline asks
            shadowOf(controller.get()).setCallingActivity(resultTo.activity.getComponentName());
        }
        Screen screen = new Screen(controller, resultTo, requestCode, resultWho);
        stack.add(screen);
        controller.create();
        markPaused(screen.activity, true);
        if (!screen.activity.isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
            screen.resumed = true;
            markPaused(screen.activity, false);
        }
        if (caller != null && !caller.activity.isFinishing() && stack.contains(caller)) {
            caller.controller.saveInstanceState(new Bundle()).stop();
        }
    }

    /**
     * The activity thread's record of an activity (and of the activities it hosts) notes whether
     * it is paused, as a device's does on pause and resume: AppHelper.getTopActivity reads it.
     */
    private static void markPaused(Activity activity, boolean paused) {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = threadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field recorded = record.getClass().getDeclaredField("activity");
                recorded.setAccessible(true);
                Activity a = (Activity) recorded.get(record);
                if (a != null && (a == activity || a.getParent() == activity)) {
                    Field flag = record.getClass().getDeclaredField("paused");
                    flag.setAccessible(true);
                    flag.setBoolean(record, paused);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no records kept
        }
    }

    private void deliverNewIntent(Screen screen, Intent intent) {
        boolean onTop = stack.get(stack.size() - 1) == screen;
        screen.controller.newIntent(intent);
        screen.resumed = onTop && screen.resumed;
    }

    private void destroy(Screen screen) {
        if (screen.activity.isDestroyed()) {
            return;
        }
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        screen.controller.stop().destroy();
        markPaused(screen.activity, true);
    }

    private void deliverResult(Screen screen) {
        if (screen.requestCode < 0 || screen.caller == null || !stack.contains(screen.caller)) {
            return;
        }
        ShadowActivity finished = shadowOf(screen.activity);
        shadowOf(screen.caller.activity).internalCallDispatchActivityResult(screen.resultWho, screen.requestCode,
                finished.getResultCode(), finished.getResultIntent());
    }

    private ComponentName resolveActivity(Intent intent) {
        String pkg = app.getPackageName();
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(pkg) ? intent.getComponent() : null;
        }
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return null;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || !pkg.equals(info.activityInfo.packageName)) {
            return null;
        }
        return new ComponentName(pkg, info.activityInfo.name);
    }

    private boolean dispatchServices() {
        boolean changed = false;
        List<Intent> started = new ArrayList<>(shadowOf(app).getAllStartedServices());
        shadowOf(app).clearStartedServices();
        for (Intent intent : started) {
            changed = true;
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info != null && info.serviceInfo != null) {
                    component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                }
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                events.add("service of another app: " + describe(intent));
                continue;
            }
            try {
                Service service = services.get(component.getClassName());
                if (service == null) {
                    service = boundService(component);
                    if (service == null) {
                        Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                        service = Robolectric.buildService(cls, intent).create().get();
                        shareWithBinding(component, service);
                    }
                    services.put(component.getClassName(), service);
                    holdBinding(component);
                }
                service.onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                events.add("no such service in the build: " + component.getClassName());
            } catch (RuntimeException e) {
                crashed(e);
            }
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            if (stopped.getComponent() != null) {
                changed |= stopService(stopped.getComponent().getClassName());
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name)).isStoppedBySelf()) {
                changed |= stopService(name);
            }
        }
        listRunningServices();
        return changed;
    }

    /** The activity manager lists the app's services that run, started or bound (getRunningServices). */
    private void listRunningServices() {
        java.util.Set<String> running = new java.util.TreeSet<>(services.keySet());
        try {
            for (Map.Entry<ComponentName, Object> record : bindingRecords().entrySet()) {
                if (boundService(record.getKey()) != null) {
                    running.add(record.getKey().getClassName());
                }
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // no bindings known
        }
        if (running.equals(listedServices)) {
            return;
        }
        listedServices = running;
        List<android.app.ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (String name : running) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app.getPackageName(), name);
            info.process = app.getPackageName();
            info.pid = android.os.Process.myPid();
            info.uid = android.os.Process.myUid();
            info.started = services.containsKey(name);
            list.add(info);
        }
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** A started service ends, unless clients are still bound to it (as Android keeps it then). */
    private boolean stopService(String name) {
        Service service = services.remove(name);
        if (service == null) {
            return false;
        }
        ComponentName component = new ComponentName(app.getPackageName(), name);
        Object record = bindingRecord(component);
        try {
            Field connections = record == null ? null : record.getClass().getDeclaredField("connections");
            if (connections != null) {
                connections.setAccessible(true);
                ((java.util.Set<?>) connections.get(record)).remove(STARTED);
                if (!((java.util.Set<?>) connections.get(record)).isEmpty()) {
                    return true;
                }
            }
            if (record != null) {
                bindingRecords().remove(component);
            }
        } catch (ReflectiveOperationException e) {
            // no bound clients known
        }
        try {
            service.onDestroy();
        } catch (RuntimeException e) {
            crashed(e);
        }
        return true;
    }

    /*
     * Binding: with robolectric.bindRealServices (HostRunner) Robolectric creates the app's own
     * services for bindService and hands their real binder over. A service is one instance whether
     * it was bound or started first: the host looks up and adds to Robolectric's records.
     */

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> bindingRecords() throws ReflectiveOperationException {
        Object shadow = org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        Field real = org.robolectric.shadows.ShadowInstrumentation.class.getDeclaredField("realBoundServices");
        real.setAccessible(true);
        Object bound = real.get(shadow);
        Field records = bound.getClass().getDeclaredField("records");
        records.setAccessible(true);
        return (Map<ComponentName, Object>) records.get(bound);
    }

    private static Object bindingRecord(ComponentName component) {
        try {
            return bindingRecords().get(component);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Service boundService(ComponentName component) {
        Object record = bindingRecord(component);
        if (record == null) {
            return null;
        }
        try {
            Field service = record.getClass().getDeclaredField("service");
            service.setAccessible(true);
            return (Service) service.get(record);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * A started service keeps running when its last client unbinds, as on Android: the host holds
     * its binding record open with a connection of its own (Robolectric would destroy it), which
     * stopService lets go.
     */
    private static final android.content.ServiceConnection STARTED = new android.content.ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, android.os.IBinder binder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @SuppressWarnings("unchecked")
    private static void holdBinding(ComponentName component) {
        Object record = bindingRecord(component);
        try {
            Field connections = record == null ? null : record.getClass().getDeclaredField("connections");
            if (connections != null) {
                connections.setAccessible(true);
                ((java.util.Set<Object>) connections.get(record)).add(STARTED);
            }
        } catch (ReflectiveOperationException e) {
            // no bindings known
        }
    }

    private static void shareWithBinding(ComponentName component, Service service) {
        try {
            Map<ComponentName, Object> records = bindingRecords();
            if (records.containsKey(component)) {
                return;
            }
            Class<?> recordClass = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord");
            java.lang.reflect.Constructor<?> make = recordClass.getDeclaredConstructor(ComponentName.class);
            make.setAccessible(true);
            Object record = make.newInstance(component);
            Field field = recordClass.getDeclaredField("service");
            field.setAccessible(true);
            field.set(record, service);
            records.put(component, record);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // binding then makes an instance of its own
        }
    }

    // ------------------------------------------------------------------ the system's own screens

    /**
     * The device's camera and pickers: a capture writes a picture where the intent asks
     * (EXTRA_OUTPUT) and returns RESULT_OK; picking a picture or a file returns a file of this host.
     * Every other intent goes on as usual (null).
     */
    private Instrumentation.ActivityResult answerSystemScreen(Intent intent) {
        if (intent.getComponent() != null || resolveActivity(intent) != null) {
            return null;
        }
        String action = intent.getAction();
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    writePicture(output);
                    return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
                }
                Intent data = new Intent();
                data.putExtra("data", android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888));
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
            }
            String type = intent.getType() == null ? "" : intent.getType();
            Uri data = intent.getData();
            boolean pictures = type.startsWith("image/")
                    || data != null && data.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
            if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_OPEN_DOCUMENT.equals(action)
                    || Intent.ACTION_PICK.equals(action) && pictures) {
                File file = pictures ? newPicture() : pickedFile();
                return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            }
        } catch (IOException e) {
            events.add("could not answer " + describe(intent) + ": " + e);
        }
        return null;
    }

    private File newPicture() throws IOException {
        File dir = new File(app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir(), "host");
        dir.mkdirs();
        File file = new File(dir, "picture-" + (++pictures) + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(pictureBytes());
        }
        return file;
    }

    private File pickedFile() throws IOException {
        if (pickFile != null) {
            return pickFile;
        }
        File dir = new File(app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir(), "host");
        dir.mkdirs();
        File file = new File(dir, "file-" + (++pictures) + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("A file picked on the host.\n".getBytes("UTF-8"));
        }
        return file;
    }

    private void writePicture(Uri output) throws IOException {
        OutputStream out;
        if ("file".equals(output.getScheme())) {
            File file = new File(output.getPath());
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            DeviceMedia.add(file);
            out = new FileOutputStream(file);
        } else {
            out = app.getContentResolver().openOutputStream(output);
        }
        try {
            out.write(pictureBytes());
        } finally {
            out.close();
        }
    }

    /** A small JPEG: one colour, different for each picture. */
    private byte[] pictureBytes() throws IOException {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((pictures * 0.17f) % 1f, 0.5f, 0.9f);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    private void grantRequestedPermissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                shadowOf(app).grantPermissions(info.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no manifest package: nothing to grant
        }
    }

    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder();
        s.append(intent.getAction() == null ? "(no action)" : intent.getAction());
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" type ").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            s.append(' ').append(intent.getComponent().flattenToShortString());
        }
        return s.toString();
    }

    // ------------------------------------------------------------------ the eyes

    /** The windows of the top activity (its own, then its dialogs and popups), the top one last. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        Activity top = current();
        if (top == null) {
            return roots;
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            String[] names = (String[]) global.getMethod("getViewRootNames").invoke(wm);
            for (String name : names) {
                View root = (View) global.getMethod("getRootView", String.class).invoke(wm, name);
                if (root != null && root.getVisibility() == View.VISIBLE
                        && (root == top.getWindow().getDecorView() || hostOf(activityOf(root.getContext())) == top)) {
                    roots.add(root);
                }
            }
        } catch (ReflectiveOperationException e) {
            roots.clear();
        }
        if (roots.isEmpty()) {
            roots.add(top.getWindow().getDecorView());
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && hostOf(activityOf(d.getContext())) == top) {
                    roots.add(d.getWindow().getDecorView());
                }
            }
        }
        return roots;
    }

    /** The windows the app shows over other apps (a floating window), whatever screen is on top. */
    private List<View> windowsOverOtherApps() {
        List<View> roots = new ArrayList<>();
        List<View> screens = windows();
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object wm = global.getMethod("getInstance").invoke(null);
            for (String name : (String[]) global.getMethod("getViewRootNames").invoke(wm)) {
                View root = (View) global.getMethod("getRootView", String.class).invoke(wm, name);
                ViewGroup.LayoutParams params = root == null ? null : root.getLayoutParams();
                if (root != null && root.isShown() && !screens.contains(root)
                        && params instanceof android.view.WindowManager.LayoutParams) {
                    int type = ((android.view.WindowManager.LayoutParams) params).type;
                    if (type == android.view.WindowManager.LayoutParams.TYPE_TOAST
                            || type == android.view.WindowManager.LayoutParams.TYPE_PHONE
                            || type == android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                            || type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                        roots.add(root);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            roots.clear();
        }
        return roots;
    }

    /** The activity of the back stack that shows an activity: itself, or its parent for a hosted one (a tab). */
    private static Activity hostOf(Activity activity) {
        while (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The screen as text: the activity, toasts and events since the last look, and its visible views. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (String event : takeEvents()) {
            out.append("! ").append(event).append('\n');
        }
        for (String toast : takeToasts()) {
            out.append("toast: ").append(toast).append('\n');
        }
        Activity top = current();
        if (top == null) {
            out.append("(no screen: the app shows nothing; \"launch\" starts it)\n");
            return out.toString();
        }
        out.append("screen: ").append(top.getClass().getName());
        if (top.getTitle() != null && top.getTitle().length() > 0) {
            out.append("  title \"").append(oneLine(top.getTitle())).append('"');
        }
        out.append('\n');
        if (stack.size() > 1) {
            out.append("back stack:");
            for (int i = stack.size() - 2; i >= 0; i--) {
                out.append(' ').append(stack.get(i).activity.getClass().getSimpleName());
            }
            out.append('\n');
        }
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.append("window (dialog or popup):\n");
            }
            dump(roots.get(i), 1, out);
        }
        for (View root : windowsOverOtherApps()) {
            out.append("window over other apps:\n");
            dump(root, 1, out);
        }
        for (MenuItem item : menuItems()) {
            out.append("  menu ").append(idName(item.getItemId()) == null ? "" : "#" + idName(item.getItemId()) + " ")
                    .append('"').append(oneLine(item.getTitle())).append("\"\n");
        }
        return out.toString();
    }

    private void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(line).append('\n');
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth, out);
            }
        }
    }

    /** One line for a view worth showing (an id of the app, a text, or something to touch), else null. */
    private String describe(View view) {
        String id = idName(view.getId());
        boolean appId = id != null && !id.startsWith("android:");
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        CharSequence desc = view.getContentDescription();
        String url = urlOf(view);
        boolean touchable = view.hasOnClickListeners() || view.isClickable() && !(view instanceof ViewGroup && id == null)
                || view instanceof EditText;
        boolean hasText = text != null && text.length() > 0;
        String drawn = drawnTexts(view);
        if (!appId && !hasText && (hint == null || hint.length() == 0) && desc == null && url == null
                && !(touchable && id != null) && drawn.isEmpty()) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        if (id != null) {
            s.append('#').append(id).append(' ');
        }
        s.append(view.getClass().getSimpleName().isEmpty() ? view.getClass().getName() : view.getClass().getSimpleName());
        if (hasText) {
            s.append(" \"").append(oneLine(text)).append('"');
        }
        if (view instanceof EditText && hint != null && hint.length() > 0) {
            s.append(" hint \"").append(oneLine(hint)).append('"');
        }
        if (desc != null && desc.length() > 0) {
            s.append(" desc \"").append(oneLine(desc)).append('"');
        }
        if (url != null) {
            s.append(" url ").append(url);
        }
        if (view instanceof CompoundButton) {
            s.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
        }
        s.append(drawn);
        if (!view.isEnabled()) {
            s.append(" [disabled]");
        }
        ViewParent parent = view.getParent();
        if (parent instanceof AdapterView && !(parent instanceof Spinner)) {
            s.append(" [row ").append(((AdapterView<?>) parent).getPositionForView(view)).append(']');
        }
        return s.toString();
    }

    /** " draws \"a\" \"b\"": the texts the view draws on its canvas itself, or "". */
    private static String drawnTexts(View view) {
        List<Finger.Drawn> drawn = Finger.drawnBy(view);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < drawn.size(); i++) {
            s.append(i == 0 ? " draws" : "").append(" \"").append(oneLine(drawn.get(i).text)).append('"');
        }
        return s.toString();
    }

    private static String urlOf(View view) {
        try {
            Method getUrl = view.getClass().getMethod("getUrl");
            Object url = getUrl.invoke(view);
            return url == null ? null : url.toString();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private String idName(int id) {
        if (id == View.NO_ID || (id >>> 24) == 0) {
            // not a resource id (generated ids, menu item numbers)
            return null;
        }
        try {
            Resources res = app.getResources();
            String pkg = res.getResourcePackageName(id);
            String name = res.getResourceEntryName(id);
            return "android".equals(pkg) ? "android:" + name : name;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String oneLine(CharSequence text) {
        String s = text.toString().replace("\n", "\\n");
        return s.length() > 120 ? s.substring(0, 117) + "..." : s;
    }

    private static String toastText(Toast toast) {
        try {
            Field field = Toast.class.getDeclaredField("mText");
            field.setAccessible(true);
            Object text = field.get(toast);
            if (text != null) {
                return text.toString();
            }
        } catch (ReflectiveOperationException e) {
            // older layout of Toast
        }
        View view = toast.getView();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view != null) {
            List<View> texts = new ArrayList<>();
            collect(view, v -> v instanceof TextView && ((TextView) v).getText().length() > 0, texts);
            if (!texts.isEmpty()) {
                return ((TextView) texts.get(0)).getText().toString();
            }
        }
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** The options menu of the top activity (toolbar menus and the activity's own). */
    private List<MenuItem> menuItems() {
        List<MenuItem> items = new ArrayList<>();
        Activity top = current();
        if (top == null) {
            return items;
        }
        List<View> toolbars = new ArrayList<>();
        for (View root : windows()) {
            collect(root, v -> v.isShown() && (v instanceof android.widget.Toolbar
                    || v.getClass().getName().equals("android.support.v7.widget.Toolbar")), toolbars);
        }
        for (View toolbar : toolbars) {
            try {
                Menu menu = (Menu) toolbar.getClass().getMethod("getMenu").invoke(toolbar);
                addVisible(menu, items);
            } catch (ReflectiveOperationException e) {
                // no menu
            }
        }
        if (items.isEmpty()) {
            addVisible(shadowOf(top).getOptionsMenu(), items);
        }
        return items;
    }

    private static void addVisible(Menu menu, List<MenuItem> items) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null) {
                items.add(menu.getItem(i));
            }
        }
    }

    private interface ViewTest {
        boolean matches(View view);
    }

    private static void collect(View view, ViewTest test, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (test.matches(view)) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), test, into);
            }
        }
    }

    // ------------------------------------------------------------------ the finger

    /**
     * Finds a visible view: "#name" by its id name (a number after it picks the n-th, from 1),
     * otherwise by its text, hint or description (the whole text first, then a part of it). The
     * top window is searched first. A target not yet on the screen is waited for (the app running)
     * for up to 10 s, as a user waits for what the app is still loading.
     */
    public View find(String target) {
        List<View> found = findAll(target);
        if (found.isEmpty() && runUntil(() -> !findAll(target).isEmpty(), 10000)) {
            found = findAll(target);
        }
        if (found.isEmpty()) {
            Activity top = current();
            throw new IllegalArgumentException("not on the screen: " + target
                    + (top == null ? "" : " (" + top.getClass().getSimpleName() + ")"));
        }
        int index = indexOf(target);
        if (index > found.size()) {
            throw new IllegalArgumentException("only " + found.size() + " on the screen: " + target);
        }
        return found.get(index - 1);
    }

    /** True when the target is on the screen. */
    public boolean shows(String target) {
        return !findAll(target).isEmpty();
    }

    private static int indexOf(String target) {
        String t = target.trim();
        if (t.startsWith("#")) {
            String[] parts = t.split("\\s+");
            if (parts.length == 2 && parts[1].matches("\\d+")) {
                return Integer.parseInt(parts[1]);
            }
        }
        return 1;
    }

    private List<View> findAll(String target) {
        return findAll(target, true);
    }

    private List<View> findAll(String target, boolean partText) {
        String t = target.trim();
        List<View> roots = windows();
        Collections.reverse(roots);
        List<View> found = new ArrayList<>();
        if (t.startsWith("#")) {
            final String name = t.substring(1).split("\\s+")[0];
            for (View root : roots) {
                collect(root, v -> v.isShown() && name.equals(idName(v.getId())), found);
            }
            return found;
        }
        final String text = unquote(t);
        for (View root : roots) {
            collect(root, v -> v.isShown() && text.equals(textOf(v)), found);
        }
        if (found.isEmpty() && partText) {
            for (View root : roots) {
                collect(root, v -> {
                    String s = textOf(v);
                    return v.isShown() && s != null && s.contains(text);
                }, found);
            }
        }
        return found;
    }

    private static String textOf(View v) {
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                return text.toString();
            }
            CharSequence hint = ((TextView) v).getHint();
            if (hint != null && hint.length() > 0) {
                return hint.toString();
            }
        }
        return v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    static String unquote(String s) {
        s = s.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** The least time between two taps, as a hand takes (the app's click guards drop faster ones). */
    public static final long TAP_GAP_MILLIS = 700;

    private long lastTap;

    /**
     * A person does not tap twice within a moment, and the app's own classes read the real clock
     * (its click guards drop a second tap within 600 ms): before a tap that would come sooner after
     * the last one, the app runs on until that gap has passed.
     */
    private void touch() {
        long since = (System.nanoTime() - lastTap) / 1_000_000;
        if (lastTap != 0 && since < TAP_GAP_MILLIS) {
            run(TAP_GAP_MILLIS - since, TAP_GAP_MILLIS + 20000);
        }
        lastTap = System.nanoTime();
    }

    /** Taps a view (or a menu item) and settles. */
    public void tap(String target) {
        touch();
        MenuItem item = menuItem(target);
        if (item != null && findAll(target, false).isEmpty()) {
            Activity top = current();
            boolean done = false;
            for (View root : windows()) {
                List<View> toolbars = new ArrayList<>();
                collect(root, v -> v instanceof android.widget.Toolbar
                        || v.getClass().getName().equals("android.support.v7.widget.Toolbar"), toolbars);
                for (View toolbar : toolbars) {
                    try {
                        Menu menu = (Menu) toolbar.getClass().getMethod("getMenu").invoke(toolbar);
                        if (menu != null && menu.findItem(item.getItemId()) == item) {
                            done = menu.performIdentifierAction(item.getItemId(), 0);
                        }
                    } catch (ReflectiveOperationException e) {
                        // not this toolbar
                    }
                }
            }
            if (!done) {
                top.onOptionsItemSelected(item);
            }
            settle();
            return;
        }
        if (findAll(target).isEmpty() && tapDrawn(target)) {
            return;
        }
        View view = find(target);
        if (!view.isEnabled()) {
            throw new IllegalStateException("disabled: " + target);
        }
        if (!touchTap(view)) {
            click(view, false);
        }
        settle();
    }

    /**
     * A finger's tap on the view: pressed and lifted at its centre, through its window. False,
     * with nothing done, where the finger cannot tap it so: a view without size there, or outside
     * its window, or under another that takes the touch, or a field that a first touch would only
     * focus (the host then clicks it, as before).
     */
    private boolean touchTap(View view) {
        if (view.isFocusableInTouchMode() && !view.isFocused()) {
            return false;
        }
        Finger.Press press = Finger.down(view);
        if (press == null) {
            return false;
        }
        if (!Finger.reached(press, view)) {
            press.cancel();
            return false;
        }
        press.up();
        return true;
    }

    /** Taps a text that a view draws on its canvas (no view of its own); false when none shows it. */
    private boolean tapDrawn(String target) {
        Finger.Drawn drawn = findDrawn(target);
        if (drawn == null) {
            return false;
        }
        Finger.Press press = Finger.down(drawn.view.getRootView(), drawn.x, drawn.y);
        if (press != null) {
            press.up();
        }
        settle();
        return true;
    }

    /** The text drawn on a canvas that shows the target (the whole text first, then a part), top window first. */
    private Finger.Drawn findDrawn(String target) {
        String text = unquote(target);
        if (text.startsWith("#")) {
            return null;
        }
        List<View> roots = windows();
        Collections.reverse(roots);
        Finger.Drawn part = null;
        for (View root : roots) {
            List<View> views = new ArrayList<>();
            collect(root, View::isShown, views);
            for (View v : views) {
                for (Finger.Drawn drawn : Finger.drawnBy(v)) {
                    if (drawn.text.equals(text)) {
                        return drawn;
                    }
                    if (part == null && drawn.text.contains(text)) {
                        part = drawn;
                    }
                }
            }
        }
        return part;
    }

    /**
     * Presses a view with a finger and holds it for the given time (the app runs meanwhile, its
     * clock with the real one), then lifts the finger and settles.
     */
    public void hold(String target, long millis) {
        touch();
        pressAndHold(target, find(target), millis).up();
        settle();
    }

    /**
     * A finger pressed on the view's centre through its window and held for the given time, the
     * app running meanwhile.
     */
    private Finger.Press pressAndHold(String target, View view, long millis) {
        Finger.Press press = Finger.down(view);
        if (press == null) {
            throw new IllegalStateException("the finger cannot press it: " + target);
        }
        run(millis, millis);
        return press;
    }

    /**
     * A finger's drag: pressed at the target's centre through its window, held for the given time
     * (the app runs meanwhile, so a long click or an edit timer fires from the touch), moved in
     * steps (50 ms apart) to the centre of what shows of {@code to} (or across half of the target:
     * "left", "right", "up", "down"), then lifted; settles.
     */
    public void drag(String target, String to, long millis) {
        touch();
        View view = find(target);
        Finger.Press press = pressAndHold(target, view, millis);
        float fromX = press.x;
        float fromY = press.y;
        float toX = fromX;
        float toY = fromY;
        switch (to) {
            case "left":
                toX -= view.getWidth() / 2f;
                break;
            case "right":
                toX += view.getWidth() / 2f;
                break;
            case "up":
                toY -= view.getHeight() / 2f;
                break;
            case "down":
                toY += view.getHeight() / 2f;
                break;
            default:
                Rect shown = new Rect();
                if (!find(to).getGlobalVisibleRect(shown)) {
                    press.cancel();
                    throw new IllegalStateException("the finger cannot reach it: " + to);
                }
                toX = shown.exactCenterX();
                toY = shown.exactCenterY();
        }
        for (int step = 1; step <= 10; step++) {
            press.move(fromX + (toX - fromX) * step / 10, fromY + (toY - fromY) * step / 10);
            run(50, 50);
        }
        press.up();
        settle();
    }

    /** Long-presses a view and settles. */
    public void longTap(String target) {
        touch();
        click(find(target), true);
        settle();
    }

    private void click(View view, boolean longPress) {
        View v = view;
        while (v != null) {
            ViewParent parent = v.getParent();
            boolean inList = parent instanceof AdapterView && !(parent instanceof Spinner);
            if (longPress ? v.isLongClickable() && hasLongClickListener(v) : v.hasOnClickListeners()
                    || v.isClickable() && !inList) {
                if (longPress) {
                    v.performLongClick();
                } else {
                    v.performClick();
                }
                return;
            }
            if (inList) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    if (list.getOnItemLongClickListener() != null) {
                        list.getOnItemLongClickListener().onItemLongClick(list, v, position, id);
                    }
                } else {
                    list.performItemClick(v, position, id);
                }
                return;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }

    private static boolean hasLongClickListener(View v) {
        try {
            Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object listeners = info.get(v);
            if (listeners == null) {
                return false;
            }
            Field longClick = listeners.getClass().getDeclaredField("mOnLongClickListener");
            longClick.setAccessible(true);
            return longClick.get(listeners) != null;
        } catch (ReflectiveOperationException e) {
            return true;
        }
    }

    private MenuItem menuItem(String target) {
        String t = target.trim();
        for (MenuItem item : menuItems()) {
            if (t.startsWith("#") ? t.substring(1).equals(idName(item.getItemId()))
                    : unquote(t).equals(String.valueOf(item.getTitle()))) {
                return item;
            }
        }
        return null;
    }

    /** Types into a field (replacing its text, as selecting all and typing does) and settles. */
    public void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("not a field: " + target);
        }
        EditText field = (EditText) view;
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.getText().length());
        settle();
    }

    /** Presses the keyboard's action key (done, search, go...) in a field and settles. */
    public void submit(String target) {
        View view = find(target);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException("not a field: " + target);
        }
        TextView field = (TextView) view;
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED || action == EditorInfo.IME_ACTION_NONE
                ? EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    /** Scrolls a list or a scroll view ("down", "up", "left" or "right") by most of its size, then settles. */
    public void scroll(String target, String direction) {
        View view = target == null || target.isEmpty() ? firstScrollable() : find(target);
        if (view == null) {
            throw new IllegalArgumentException("nothing to scroll");
        }
        View scrollable = view;
        while (scrollable != null && !isScrollable(scrollable)) {
            scrollable = scrollable.getParent() instanceof View ? (View) scrollable.getParent() : null;
        }
        if (scrollable == null) {
            throw new IllegalArgumentException("not in a list or a scroll view: " + target);
        }
        boolean back = "up".equals(direction) || "left".equals(direction);
        boolean sideways = "left".equals(direction) || "right".equals(direction);
        int by = (int) ((sideways ? scrollable.getWidth() : scrollable.getHeight()) * 0.8f) * (back ? -1 : 1);
        if (isPager(scrollable)) {
            try {
                Method get = scrollable.getClass().getMethod("getCurrentItem");
                Method set = scrollable.getClass().getMethod("setCurrentItem", int.class);
                set.invoke(scrollable, (Integer) get.invoke(scrollable) + (back ? -1 : 1));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (scrollable instanceof AbsListView) {
            ((AbsListView) scrollable).scrollListBy(by);
        } else if (sideways) {
            scrollable.scrollBy(by, 0);
        } else {
            scrollable.scrollBy(0, by);
        }
        settle();
    }

    private View firstScrollable() {
        List<View> found = new ArrayList<>();
        List<View> roots = windows();
        Collections.reverse(roots);
        for (View root : roots) {
            collect(root, v -> v.isShown() && isScrollable(v), found);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean isScrollable(View v) {
        return v instanceof AbsListView || v instanceof ScrollView || v instanceof HorizontalScrollView || isPager(v)
                || v.getClass().getName().equals("android.support.v7.widget.RecyclerView")
                || v.getClass().getName().equals("android.support.v4.widget.NestedScrollView")
                || superNamed(v.getClass(), "android.support.v7.widget.RecyclerView")
                || superNamed(v.getClass(), "android.support.v4.widget.NestedScrollView");
    }

    private static boolean isPager(View v) {
        return superNamed(v.getClass(), "android.support.v4.view.ViewPager");
    }

    private static boolean superNamed(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The back key: closes a dialog or popup if one shows, else goes to the top activity; then settles. */
    public void back() {
        List<View> roots = windows();
        if (roots.size() > 1) {
            View top = roots.get(roots.size() - 1);
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            boolean handled = top.dispatchKeyEvent(down) | top.dispatchKeyEvent(up);
            if (!handled) {
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView() == top) {
                        d.onBackPressed();
                    }
                }
            }
            settle();
            return;
        }
        Activity activity = current();
        if (activity == null) {
            return;
        }
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        handled |= activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (!handled && !activity.isFinishing()) {
            activity.onBackPressed();
        }
        settle();
    }
}
