// Stand-in for the platform's kd.hr.hbp.business.service.diff.HRPluginProxy: calls an extension point on its default and registered plug-ins.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Calls an extension point on the product's default plug-in and on the registered extension plug-ins.
 */
public class HRPluginProxy<T> {
    private final T defaultPlugin;
    private final List<T> extensions;
    private final String extPointName;

    public HRPluginProxy(T defaultPlugin, List<T> extensions, String extPointName) {
        this.defaultPlugin = defaultPlugin;
        this.extensions = extensions == null ? Collections.<T>emptyList() : extensions;
        this.extPointName = extPointName;
    }

    public String getExtPointName() {
        return extPointName;
    }

    /** Runs the default plug-in, then every registered plug-in, in order; returns their results. */
    public <R> List<R> callAfter(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        if (defaultPlugin != null) {
            results.add(call.apply(defaultPlugin));
        }
        for (T extension : extensions) {
            results.add(call.apply(extension));
        }
        return results;
    }

    /** Runs the registered plug-ins instead of the default one when any is registered, else the default plug-in. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        if (extensions.isEmpty()) {
            List<R> results = new ArrayList<>();
            if (defaultPlugin != null) {
                results.add(call.apply(defaultPlugin));
            }
            return results;
        }
        List<R> results = new ArrayList<>();
        for (T extension : extensions) {
            results.add(call.apply(extension));
        }
        return results;
    }
}
