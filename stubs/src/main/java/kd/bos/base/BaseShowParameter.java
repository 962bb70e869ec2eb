// Stand-in for the host platform: what a base data form is opened with; new, or the stored row of its pk.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
