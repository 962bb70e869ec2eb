// Stand-in for the host platform: the kind of a multi-language field; the stand-in's rows give no property of it.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty {
}
