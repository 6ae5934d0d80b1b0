package com.pelvara.host;

import com.pelvara.host.server.LocalNetwork;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Robolectric's runner, with the stand-in server and the broker left outside the Android sandbox:
 * they run as plain Java on real threads and a real clock, and the host's start command and the
 * tests inside the sandbox share the same instances. The app reaches this machine only
 * (LocalNetwork).
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** This machine's network only, before the app and its HTTP clients are made. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        LocalNetwork.install();
        // bindService to the app's own services creates them and hands over their binder
        System.setProperty("robolectric.bindRealServices", "true");
        ClassLoader app = sandbox.getRobolectricClassLoader();
        newProcess(app);
        sameStorage(app);
        storageHasRoom(app);
        mainProcess(app);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        newApplication(app);
        deviceEventBus(app);
    }

    /**
     * EventBus's default instance becomes the host's DeviceEventBus, which calls subscribers as a
     * device's runtime does, with what the Application's start registered in the former one (it
     * is made once the main looper is there).
     */
    private static void deviceEventBus(ClassLoader app) throws ReflectiveOperationException {
        Class<?> bus = Class.forName("de.greenrobot.event.EventBus", false, app);
        Object device = Class.forName("de.greenrobot.event.DeviceEventBus", true, app).getConstructor().newInstance();
        Field instance = bus.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        Object started = instance.get(null);
        for (String kept : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field field = bus.getDeclaredField(kept);
            field.setAccessible(true);
            if (started != null) {
                field.set(device, field.get(started));
            }
        }
        instance.set(null, device);
    }

    /**
     * Each test starts the app anew, but Robolectric keeps one class loader for the tests that
     * share a configuration, and with it the app's own static state. Before the Application is
     * built, what a new process would not have is dropped: the signed-in account, the push
     * connection, the cached application context, the device id the start adds to, EventBus's
     * subscribers, and everything the app's own code fills lazily (its singletons, their
     * databases and preferences of the former test's Application; see lazyStatics).
     */
    private static void newProcess(ClassLoader app) {
        drop(app, "com.pelvara.app.oa.app.MQTTAction", "mqttAction", "disConnect");
        drop(app, "com.pelvara.lib.account.model.Account", "sInstance", null);
        drop(app, "com.qiyu.wbg.ContextHolder", "context", null);
        drop(app, "com.pelvara.app.oa.core.WbgApplicationLike", "imei", null);
        drop(app, "de.greenrobot.event.EventBus", "defaultInstance", null);
        for (String[] lazy : lazyStatics()) {
            empty(app, lazy[0], lazy[1]);
        }
    }

    private static final Pattern STATIC_FIELD = Pattern.compile(
            "\\bstatic\\s+(?:volatile\\s+)?(?!final\\b)[A-Z][\\w.]*(?:<[^;=()]*>)?(?:\\[\\])?\\s+(\\w+)\\s*(?:=\\s*null\\s*)?;");
    private static final Pattern STATIC_BLOCK = Pattern.compile("\\bstatic\\s*\\{");

    private static List<String[]> lazyStatics;

    /**
     * The static fields that the app's own code fills lazily, found once in its sources
     * (src/main/java): a non-final static field of a reference type without a value of its own,
     * that its file tests against null and no static block of its file sets. A new process starts
     * with them empty; the app fills them again when it needs them.
     */
    static synchronized List<String[]> lazyStatics() {
        if (lazyStatics != null) {
            return lazyStatics;
        }
        lazyStatics = new ArrayList<>();
        Path root = Paths.get("src", "main", "java");
        if (!Files.isDirectory(root)) {
            return lazyStatics;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList());
        } catch (IOException e) {
            return lazyStatics;
        }
        for (Path file : files) {
            String text;
            try {
                text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            } catch (IOException e) {
                continue;
            }
            if (!text.contains("static")) {
                continue;
            }
            text = code(text);
            String blocks = staticBlocks(text);
            String className = root.relativize(file).toString().replaceAll("\\.java$", "")
                    .replace(java.io.File.separatorChar, '.');
            Matcher m = STATIC_FIELD.matcher(text);
            while (m.find()) {
                String name = m.group(1);
                String quoted = Pattern.quote(name);
                boolean testedAgainstNull = Pattern.compile("(?:\\bif|\\bwhile)\\s*\\(\\s*(?:\\w+\\.)?" + quoted
                        + "\\s*[!=]=\\s*null|\\bnull\\s*[!=]=\\s*(?:\\w+\\.)?" + quoted + "\\b").matcher(text).find();
                boolean setInStaticBlock = Pattern.compile("\\b" + quoted + "\\s*=[^=]").matcher(blocks).find();
                if (testedAgainstNull && !setInStaticBlock) {
                    lazyStatics.add(new String[]{className, name});
                }
            }
        }
        return lazyStatics;
    }

    /** Java source without its comments and with its string and character literals empty. */
    private static String code(String text) {
        StringBuilder code = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '/' && text.startsWith("//", i)) {
                int end = text.indexOf('\n', i);
                i = end < 0 ? text.length() : end;
            } else if (c == '/' && text.startsWith("/*", i)) {
                int end = text.indexOf("*/", i + 2);
                i = end < 0 ? text.length() : end + 2;
                code.append(' ');
            } else if (c == '"' || c == '\'') {
                int j = i + 1;
                while (j < text.length() && text.charAt(j) != c && text.charAt(j) != '\n') {
                    j += text.charAt(j) == '\\' ? 2 : 1;
                }
                code.append(c).append(c);
                i = j + 1;
            } else {
                code.append(c);
                i++;
            }
        }
        return code.toString();
    }

    /** The text of the file's static blocks. */
    private static String staticBlocks(String text) {
        StringBuilder blocks = new StringBuilder();
        Matcher m = STATIC_BLOCK.matcher(text);
        while (m.find()) {
            int depth = 0;
            for (int i = m.end() - 1; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    blocks.append(text, m.end(), i).append('\n');
                    break;
                }
            }
        }
        return blocks.toString();
    }

    /**
     * Empties a static field of the class (or of a class nested in it) without initializing a
     * class that is not yet initialized: a class that has not run its static initializer holds
     * nothing there yet.
     */
    private static void empty(ClassLoader app, String className, String field) {
        try {
            Class<?> top = Class.forName(className, false, app);
            List<Class<?>> classes = new ArrayList<>();
            classes.add(top);
            for (int i = 0; i < classes.size(); i++) {
                for (Class<?> nested : classes.get(i).getDeclaredClasses()) {
                    classes.add(nested);
                }
            }
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(field) && Modifier.isStatic(f.getModifiers())
                            && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
                        Object base = UNSAFE_BASE.invoke(UNSAFE, f);
                        UNSAFE_PUT.invoke(UNSAFE, base, UNSAFE_OFFSET.invoke(UNSAFE, f), null);
                    }
                }
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // not in this build
        }
    }

    /** sun.misc.Unsafe writes a static field without initializing its class (reflection would). */
    private static final Object UNSAFE;
    private static final Method UNSAFE_BASE;
    private static final Method UNSAFE_OFFSET;
    private static final Method UNSAFE_PUT;

    static {
        try {
            Class<?> unsafe = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafe.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            UNSAFE = theUnsafe.get(null);
            UNSAFE_BASE = unsafe.getMethod("staticFieldBase", Field.class);
            UNSAFE_OFFSET = unsafe.getMethod("staticFieldOffset", Field.class);
            UNSAFE_PUT = unsafe.getMethod("putObjectVolatile", Object.class, long.class, Object.class);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Path sdcard;

    /**
     * The device's external storage, mounted, is one folder for the whole run, as a device's
     * outlives the app's process: the paths the app's classes take once when they are loaded
     * (FileStorage's folders) stay valid in the tests after the first (Robolectric gives each test
     * a folder of its own and deletes it after the test). Each test finds it without the files of
     * the one before.
     */
    private static void sameStorage(ClassLoader app) throws IOException {
        synchronized (HostRunner.class) {
            if (sdcard == null) {
                sdcard = Files.createTempDirectory("host-sdcard");
                final Path dir = sdcard;
                Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteAll(dir)));
            } else {
                deleteFiles(sdcard);
            }
        }
        try {
            Class<?> env = Class.forName("org.robolectric.shadows.ShadowEnvironment", true, app);
            env.getMethod("setExternalStorageDirectory", Path.class).invoke(null, sdcard);
            env.getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's environment has no external storage to set", e);
        }
    }

    /**
     * The device's storage reports its free space (StatFs), as a device's does: that of this
     * machine's disk under the storage folder, for every path (Robolectric's reports none).
     */
    private static void storageHasRoom(ClassLoader app) {
        java.io.File disk = sdcard.toFile();
        long block = 4096;
        try {
            Class.forName("org.robolectric.shadows.ShadowStatFs", true, app)
                    .getMethod("registerStats", String.class, int.class, int.class, int.class)
                    .invoke(null, "/", blocks(disk.getTotalSpace() / block), blocks(disk.getFreeSpace() / block),
                            blocks(disk.getUsableSpace() / block));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's StatFs takes no sizes", e);
        }
    }

    private static int blocks(long count) {
        return (int) Math.min(Integer.MAX_VALUE, count);
    }

    /**
     * The app runs as its main process, with an id (Robolectric's process has 0, which the patch
     * library reads as no process): this JVM's, set before the Application and the activity manager
     * (which lists the app's process under it) are made.
     */
    private static void mainProcess(ClassLoader app) {
        try {
            Class.forName("org.robolectric.shadows.ShadowProcess", true, app).getMethod("setPid", int.class)
                    .invoke(null, Integer.parseInt(java.lang.management.ManagementFactory.getRuntimeMXBean().getName()
                            .split("@")[0]));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's process takes no id", e);
        }
    }

    /** The files a former test left on the storage; its folders stay. */
    private static void deleteFiles(Path dir) {
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Files.deleteIfExists(p);
            }
        } catch (IOException e) {
            // the next test finds them
        }
    }

        private static void deleteAll(Path dir) {
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : walk.sorted(java.util.Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(p);
            }
        } catch (IOException e) {
            // left to the system's temporary folder
        }
    }

    /**
     * AppHelper takes the Application once, when its class is loaded: in a new process that is
     * the new Application. The account that the Application's start read through the former one
     * is dropped again.
     */
    private static void newApplication(ClassLoader app) {
        try {
            Object application = Class.forName("org.robolectric.RuntimeEnvironment", true, app)
                    .getMethod("getApplication").invoke(null);
            Field holder = Class.forName("com.pelvara.lib.sdk.utils.AppHelper", false, app).getField("application");
            if (holder.get(null) != application) {
                holder.set(null, application);
                drop(app, "com.pelvara.lib.account.model.Account", "sInstance", null);
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // not in this build
        }
    }

    private static void drop(ClassLoader app, String className, String field, String close) {
        try {
            Field instance = Class.forName(className, false, app).getDeclaredField(field);
            instance.setAccessible(true);
            Object value = instance.get(null);
            if (value != null && close != null) {
                value.getClass().getMethod(close).invoke(value);
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // not in this build, or nothing to drop
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.pelvara.host.server")
                .doNotAcquirePackage("io.moquette")
                .doNotAcquirePackage("io.netty")
                .doNotAcquirePackage("org.apache.log4j")
                .build();
    }
}
