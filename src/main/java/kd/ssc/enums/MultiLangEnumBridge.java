package kd.ssc.enums;

/**
 * A localized text held by an enum constant, loaded when it is read; the platform's bridge under the module's name.
 */
public class MultiLangEnumBridge extends kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge {

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        // Only passes its three arguments on; the platform class does the lookup.
        super(description, resourceId, systemType);
    }
}
