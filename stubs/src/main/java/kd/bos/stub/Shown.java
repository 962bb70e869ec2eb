// Stand-in for the host platform: a control whose content the view prints when it is shown.
package kd.bos.stub;

public interface Shown {
    String shown();
}
