// Stand-in for the host platform: the answer of a confirm box (its OK comes back as Yes).
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    /** The answer's number, as button captions are keyed. */
    public int getValue() {
        return ordinal();
    }
}
