package kd.sdk.fi.ssc.extpoint.disRebuild.disenum;

/**
 * How a task was being dispatched: by the automatic dispatch, by hand (dispatch and redispatch), taken by a
 * processor, or handed to manual audit after the smart audit failed.
 */
public enum DisTypeEnum {
    /**
     * The code each constant stands for. getValue returns this code, not the constant's name, so
     * code and name can differ.
     */
    AUTO_DIS("0"),
    MANUAL_DIS("1"),
    MANUAL_GET("2"),
    NOPASS_DIS("3");

    private final String value;

    DisTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
