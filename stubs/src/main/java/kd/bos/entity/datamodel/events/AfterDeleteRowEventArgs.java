// Stand-in for the host platform: rows of an entry were deleted.
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
}
