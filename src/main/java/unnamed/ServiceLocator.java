package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdevia.router.interfaces.annotation.RouterService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the app's services. The implementations are listed, one class name a line, in the asset
 * files under "router/"; each is registered from its {@link RouterService} annotation.
 */
public final class ServiceLocator {

    private static final String REGISTRY_DIR = "router";

    private static ServiceContext sContext;
    // Interface -> winning implementation.
    private static final Map<Class<?>, Class<?>> sImpls = new HashMap<>();
    // Implementation -> its shared instance, for singletons.
    private static final Map<Class<?>, Object> sSingletons = new HashMap<>();

    private ServiceLocator() {
    }

    /**
     * Called from the Application: keeps the app context and registers the listed services anew.
     */
    public static synchronized void init(Context context) {
        sContext = new ServiceContext(context.getApplicationContext());
        sImpls.clear();
        sSingletons.clear();
        AssetManager assets = context.getAssets();
        try {
            String[] files = assets.list(REGISTRY_DIR);
            if (files == null) {
                return;
            }
            for (String file : files) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                        assets.open(REGISTRY_DIR + "/" + file), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (!line.isEmpty() && !line.startsWith("#")) {
                            register(Class.forName(line));
                        }
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("service registry", e);
        }
    }

    public static synchronized ServiceContext getServiceContext() {
        return sContext;
    }

    /**
     * Registers impl under each interface its annotation lists, unless an implementation of
     * higher or equal priority is there already.
     */
    public static synchronized void register(Class<?> impl) {
        RouterService service = impl.getAnnotation(RouterService.class);
        if (service == null) {
            throw new IllegalArgumentException(impl + " has no @RouterService");
        }
        for (Class<?> api : service.interfaces()) {
            Class<?> current = sImpls.get(api);
            if (current == null || current.getAnnotation(RouterService.class).priority() < service.priority()) {
                sImpls.put(api, impl);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> cls) {
        return (T) getService(cls);
    }

    /**
     * Returns the registered implementation of cls, or null when none is registered.
     */
    public static synchronized Object getService(Class cls) {
        Class<?> impl = sImpls.get(cls);
        if (impl == null) {
            return null;
        }
        if (!impl.getAnnotation(RouterService.class).singleton()) {
            return create(impl);
        }
        Object instance = sSingletons.get(impl);
        if (instance == null) {
            instance = create(impl);
            sSingletons.put(impl, instance);
        }
        return instance;
    }

    private static Object create(Class<?> impl) {
        try {
            for (Constructor<?> constructor : impl.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0] == ServiceContext.class) {
                    return constructor.newInstance(sContext);
                }
            }
            return impl.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + impl, e);
        }
    }
}
