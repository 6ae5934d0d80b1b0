package com.pelvara.host;

import com.pelvara.host.server.LocalNetwork;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
        super.beforeTest(sandbox, method, bootstrappedMethod);
        newApplication(app);
    }

    /**
     * Each test starts the app anew, but Robolectric keeps one class loader for the tests that
     * share a configuration, and with it the app's own static state. Before the Application is
     * built, what a new process would not have is dropped: the signed-in account, the push
     * connection, the cached application context.
     */
    private static void newProcess(ClassLoader app) {
        drop(app, "com.pelvara.app.oa.app.MQTTAction", "mqttAction", "disConnect");
        drop(app, "com.pelvara.lib.account.model.Account", "sInstance", null);
        drop(app, "com.qiyu.wbg.ContextHolder", "context", null);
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
