// Stand-in for the host platform: what a report form is opened with.
package kd.bos.report;

import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    private boolean hasRight;

    /** Whether the report checks the user's function permission when it opens. */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
