package kd.ssc.task.common;

/**
 * The properties of a task type; the value is what the task type's "qualityjudge" field holds.
 */
public enum TaskPropertyEnum {
    /**
     * These stored strings must match the qualityjudge values of existing task types.
     */
    APPROVETASK("0"),
    QUACHECKTASK("1"),
    HANDLE_TASK("2"),
    INQUIRY_TASK("3");

    private final String value;

    TaskPropertyEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
