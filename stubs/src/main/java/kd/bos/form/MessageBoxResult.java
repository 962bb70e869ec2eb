// Stand-in for the host platform: the answer of a confirm box (its OK comes back as Yes).
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    /** The code of the answer, as the buttons' captions are keyed. */
    public int getValue() {
        return ordinal();
    }
}
