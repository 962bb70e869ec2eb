package kd.ssc.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * A localized text held by an enum constant, loaded when it is read.
 */
public class MultiLangEnumBridge {
    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
