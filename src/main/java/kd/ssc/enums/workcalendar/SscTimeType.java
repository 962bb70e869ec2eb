package kd.ssc.enums.workcalendar;

/**
 * The type of a time interval of a day (dateentry.timeentry.timetype).
 */
public enum SscTimeType {
    /**
     * Stored timetype codes: "1" work, "2" off, "3" overtime.
     */
    WORKTIME("1"), OFFTIME("2"), OVERTIME("3");

    private final String value;

    SscTimeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
