// Stand-in for the host platform: a multi-language value of a field, its text per language ("zh_CN" -> text).
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class OrmLocaleValue extends LinkedHashMap<String, String> {
    /** The text in the user's language. */
    @Override
    public String toString() {
        return get(RequestContext.get().getLang());
    }
}
