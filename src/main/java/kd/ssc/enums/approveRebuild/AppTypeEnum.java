package kd.ssc.enums.approveRebuild;

/**
 * The apps that open the module's pages; the value is the app id.
 */
public enum AppTypeEnum {
    HSTC("hstc");

    /**
     * The app id itself: getValue returns "hstc", not the constant name.
     */
    private final String value;

    AppTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
