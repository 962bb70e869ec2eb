package kd.ssc.enums.workcalendar;

/**
 * Whose a day of the work calendar is (dateentry.level): the centre's, a user group's or one user's.
 */
public enum SscLevelType {
    /**
     * Codes run from the widest owner to the narrowest: centre "1", group "2", employee "3".
     */
    SSCCENTER("1"), GROUP("2"), EMPLOYEE("3");

    private final String value;

    SscLevelType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
