// Stand-in for the host platform: show parameters of standard forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class CoreShowFormHelper {
    /** The list of an entity; isLookUp (a picker list) changes nothing in the stand-in. */
    public static ListShowParameter createShowListForm(String formId, boolean isLookUp) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        return parameter;
    }
}
