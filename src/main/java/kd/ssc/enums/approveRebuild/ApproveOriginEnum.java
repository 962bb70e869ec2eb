package kd.ssc.enums.approveRebuild;

/**
 * Where an approval was started from.
 */
public enum ApproveOriginEnum {
    LIST("list");

    /**
     * The stored origin text: getValue returns "list", not the constant name.
     */
    private final String value;

    ApproveOriginEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
