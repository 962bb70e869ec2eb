/*
 * Has one constant only; getValue returns its fixed string "sscIndependent".
 */
package kd.ssc.enums.approveRebuild;

/**
 * Who called an approval service.
 */
public enum CallSourceEnum {
    SSC_INDEPENDENT("sscIndependent");

    private final String value;

    CallSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
