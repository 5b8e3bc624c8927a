// Stand-in for the platform's kd.bos.dataentity.resource.ResManager: returns the given text, formatted with its arguments.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public final class ResManager {
    private ResManager() {
    }

    /**
     * The key and project are ignored and the given text comes back untranslated, unlike the
     * platform, which looks the text up by key for the current language.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text.replace("'", "''"), args);
    }

    public static String getLanguage() {
        return kd.bos.context.RequestContext.get().getLang().name();
    }
}
