package kd.ssc.enums;

/**
 * The processing stage (pool) of a task, stored as its value in the task's field "pooltype".
 */
public enum TaskPoolTypeEnum {
    TO_BE_DIS("0"),
    PROCESSING("1"),
    COMPLETE("2");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
