package kd.ssc.enums.approveRebuild;

/**
 * The kind of message a failed approval result carries.
 */
public enum MsgTypeEnum {
    WARN("warn");

    /**
     * The message kind: getValue returns "warn", not the constant name.
     */
    private final String value;

    MsgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
