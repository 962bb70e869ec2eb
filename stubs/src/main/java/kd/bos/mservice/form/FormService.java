// Stand-in for the host platform: the form service of an app, named when another app's operation is invoked.
package kd.bos.mservice.form;

public interface FormService {
}
