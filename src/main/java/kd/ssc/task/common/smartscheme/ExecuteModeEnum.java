package kd.ssc.task.common.smartscheme;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * How often a smart quality-check scheme runs; the value is what the scheme's "executemode" field holds.
 */
public enum ExecuteModeEnum {
    /**
     * The values are what stored schemes hold. Names are loaded in the user's language at each
     * call.
     */
    DAY("0", new MultiLangEnumBridge("每天", "ExecuteModeEnum_0", "ssc-task-common")),
    WEEK("1", new MultiLangEnumBridge("每周", "ExecuteModeEnum_1", "ssc-task-common")),
    MONTH("2", new MultiLangEnumBridge("每月", "ExecuteModeEnum_2", "ssc-task-common")),
    YEAR("3", new MultiLangEnumBridge("每年", "ExecuteModeEnum_3", "ssc-task-common"));

    private final String value;
    private final MultiLangEnumBridge bridge;

    ExecuteModeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    /** The name of the mode of that value, "" for an unknown one. */
    public static String getName(String value) {
        // A null or unknown value matches no mode and gives "", never null.
        for (ExecuteModeEnum mode : values()) {
            if (mode.value.equals(value)) {
                return mode.bridge.loadKDString();
            }
        }
        return "";
    }
}
