// Stand-in for the host platform: how and where a form is shown.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage, InContainer
}
