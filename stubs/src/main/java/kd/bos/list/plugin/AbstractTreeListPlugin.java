// Stand-in for the host platform: the base of plug-ins of a list with a tree beside it.
package kd.bos.list.plugin;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {
}
