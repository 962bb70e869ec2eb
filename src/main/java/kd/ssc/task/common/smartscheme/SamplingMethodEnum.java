package kd.ssc.task.common.smartscheme;

import kd.ssc.enums.MultiLangEnumBridge;

/**
 * How a smart quality-check scheme samples the tasks; the value is what the scheme's "samplingmethod" field
 * holds: a percentage of each bill and task type, or a fixed number of tasks.
 */
public enum SamplingMethodEnum {
    /**
     * The values are what stored schemes hold. Names are loaded in the user's language at each
     * call.
     */
    PERCENTAGE("0", new MultiLangEnumBridge("按比例抽检", "SamplingMethodEnum_0", "ssc-task-common")),
    SAMPLE_SIZE("1", new MultiLangEnumBridge("按固定数量抽检", "SamplingMethodEnum_1", "ssc-task-common"));

    private final String value;
    private final MultiLangEnumBridge bridge;

    SamplingMethodEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    /** The name of the method of that value, "" for an unknown one. */
    public static String getName(String value) {
        // A null or unknown value matches no method and gives "", never null.
        for (SamplingMethodEnum method : values()) {
            if (method.value.equals(value)) {
                return method.bridge.loadKDString();
            }
        }
        return "";
    }
}
