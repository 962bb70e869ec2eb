// Stand-in for the host platform: the kind of a multi-reference field; the stand-in's rows give no property of it.
package kd.bos.entity.property;

public class MulBasedataProp {
}
