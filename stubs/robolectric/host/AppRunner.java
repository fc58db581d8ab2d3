// The host's part under the tests and the start: Robolectric runs each app as itself, from its own manifest and
// resources apk (target/apps/<app>, made by the build), the app named by @AppRunner.App on the class, else by
// -Dapp, else belrelio.
package host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.util.Function;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

public class AppRunner extends RobolectricTestRunner {
    @Retention(RetentionPolicy.RUNTIME)
    public @interface App {
        String value();
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        App named = getTestClass().getJavaClass().getAnnotation(App.class);
        String app = named != null ? named.value() : System.getProperty("app", "belrelio");
        Properties rv = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("apps") + "/" + app + "/com/android/tools/test_config.properties")) {
            rv.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("no such app: " + app, ex);
        }
        return rv;
    }

    /** The app's code reads System.currentTimeMillis() as a device's wall clock; Robolectric would hand the
     * instrumented part of it (com.syreza.shared) its paused uptime clock instead. Only nanoTime stays paused. */
    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> rv = new ArrayList<Interceptor>();
        for (Interceptor interceptor : super.findInterceptors()) {
            rv.add(interceptor instanceof AndroidInterceptors.SystemTimeInterceptor ? new NanoTime() : interceptor);
        }
        return rv;
    }

    public static class NanoTime extends Interceptor {
        final Interceptor clock = new AndroidInterceptors.SystemTimeInterceptor();

        public NanoTime() {
            super(new MethodRef(System.class, "nanoTime"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return clock.handle(signature);
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            return clock.getMethodHandle(name, type);
        }
    }
}
