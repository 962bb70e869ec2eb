package kd.ssc.task.disRebuild.disenum;

/**
 * The error codes of dispatch exceptions: a business error, no processor matched, a failed synchronisation.
 */
public enum DisExceptionEnum {
    /**
     * Each code is SSC_DIS_ followed by the constant's name.
     */
    BIZERROR("SSC_DIS_BIZERROR"),
    NOTMATCHED("SSC_DIS_NOTMATCHED"),
    SYNCHRONIZEDERROR("SSC_DIS_SYNCHRONIZEDERROR");

    private final String code;

    DisExceptionEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
