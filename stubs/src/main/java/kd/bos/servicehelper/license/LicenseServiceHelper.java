// Stand-in for the host platform: the licence service. It reports product version "5.0", and like a licence
// server that cannot be reached it grants nothing.
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {
    public static String getProductVersion() {
        return "5.0";
    }

    /** Whether the tenant holds the licence group that covers the form: never. */
    public static boolean checkGroupLicense(String formId) {
        return false;
    }
}
