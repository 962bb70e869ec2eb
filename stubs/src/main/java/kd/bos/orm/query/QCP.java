// Stand-in for the host platform: the compare operators of a query condition.
package kd.bos.orm.query;

/**
 * Only = and in are defined here; the platform's QCP also names the other operators, such as like
 * and not in.
 */
public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
