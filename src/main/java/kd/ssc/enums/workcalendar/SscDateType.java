package kd.ssc.enums.workcalendar;

/**
 * The type of a day of the work calendar (dateentry.datetype); any other value is a rest day.
 */
public enum SscDateType {
    /**
     * Only these three codes mean work, whole or half day; any other datetype is a rest day.
     */
    WORKDATE("1"), HALFWORKDATEAM("2"), HALFWORKDATEPM("3");

    private final String value;

    SscDateType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
