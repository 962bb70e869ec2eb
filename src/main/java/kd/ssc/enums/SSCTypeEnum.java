package kd.ssc.enums;

/**
 * The kinds of shared service centre (the duty record's "sscbusinesstype"): finance, general, human resources.
 */
public enum SSCTypeEnum {
    FI("1"),
    GM("2"),
    HR("3");

    /**
     * The stored code, "1" to "3"; getValue returns it rather than the constant name.
     */
    private final String value;

    SSCTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
