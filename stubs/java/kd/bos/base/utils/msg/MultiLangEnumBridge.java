// Stand-in for the platform's kd.bos.base.utils.msg.MultiLangEnumBridge: a text with its resource key, loaded in the user's language when asked.
package kd.bos.base.utils.msg;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String getDescription() {
        return description;
    }

    public String getResourceID() {
        return resourceID;
    }

    public String getSystemType() {
        return systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType, new Object[0]);
    }
}
