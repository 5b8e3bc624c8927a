// Stand-in for the platform's kd.hr.hbp.business.service.diff.HRPlugInProxyFactory: builds the proxy of an extension point.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Builds the proxy of an extension point from the product's default plug-in and the plug-ins registered for the
 * point's interface (none by default).
 */
public final class HRPlugInProxyFactory {
    /** Registered extension plug-ins by extension-point interface name. */
    private static final Map<String, List<Object>> REGISTERED = new ConcurrentHashMap<>();

    private HRPlugInProxyFactory() {
    }

    /**
     * The proxy of an extension point.
     *
     * @param defaultPlugin the product's own implementation
     * @param pluginClass   the extension-point interface
     * @param extPointName  "interface#method"
     * @param filter        picks among the registered plug-ins; null takes all
     */
    public static <T> HRPluginProxy<T> create(T defaultPlugin, Class<T> pluginClass, String extPointName,
        Predicate<T> filter) {
        List<T> extensions = new ArrayList<>();
        for (Object plugin : REGISTERED.getOrDefault(pluginClass.getName(), new ArrayList<>())) {
            T typed = pluginClass.cast(plugin);
            if (filter == null || filter.test(typed)) {
                extensions.add(typed);
            }
        }
        return new HRPluginProxy<>(defaultPlugin, extensions, extPointName);
    }

    /** Registers an extension plug-in for an extension-point interface (the host's plug-in registry). */
    public static <T> void register(Class<T> pluginClass, T plugin) {
        REGISTERED.computeIfAbsent(pluginClass.getName(), k -> new CopyOnWriteArrayList<>()).add(plugin);
    }

    /** Removes every plug-in registered for the interface. */
    public static void unregisterAll(Class<?> pluginClass) {
        REGISTERED.remove(pluginClass.getName());
    }
}
