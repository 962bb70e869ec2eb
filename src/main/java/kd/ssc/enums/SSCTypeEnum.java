package kd.ssc.enums;

/**
 * The kinds of shared service centre: finance, human resources, general.
 */
public enum SSCTypeEnum {
    FI("1"),
    HR("2"),
    GM("3");

    private final String value;

    SSCTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
