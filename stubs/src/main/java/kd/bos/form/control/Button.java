// Stand-in for the host platform: a button; a click tells its click listeners.
package kd.bos.form.control;

public class Button extends Control {
}
