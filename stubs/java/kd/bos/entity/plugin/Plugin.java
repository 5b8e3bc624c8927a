// Stand-in for the platform's kd.bos.entity.plugin.Plugin: one plug-in of a form configuration, named by its class.
package kd.bos.entity.plugin;

import java.io.Serializable;

public class Plugin implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private boolean dynamicPlugin;
    private boolean enabled = true;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isDynamicPlugin() {
        return dynamicPlugin;
    }

    public void setDynamicPlugin(boolean dynamicPlugin) {
        this.dynamicPlugin = dynamicPlugin;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
