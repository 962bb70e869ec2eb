// Stand-in for the host platform: the options of an operation (none are read here).
package kd.bos.dataentity;

public class OperateOption {
}
