// Stand-in for the host platform: what a report form is opened with.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    /** Whether the report checks the user's function permission when it opens; the stand-in checks none. */
    public void setHasRight(boolean hasRight) {
    }
}
