package kd.ssc.enums;

/**
 * The states of a task, stored as their value in the task's field "state".
 */
public enum TaskStateEnum {
    TO_BE_AUDIT("1"),
    PAUSE("2"),
    RESCAN("3"),
    REUPLOAD_IMAGE("4"),
    TO_UPLOAD_IMAGE("5"),
    AUDIT_PASSED("6"),
    AUDIT_NOTPASSED("7"),
    PROCESSED("8"),
    TERMINATED("9");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
