// Stand-in for the host platform: the request's user, the data file's "user".
package kd.bos.context;

import kd.bos.stub.Store;

public class RequestContext {
    private static final RequestContext CONTEXT = new RequestContext();

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return Store.user().getLongValue("id");
    }

    public String getUserId() {
        return String.valueOf(getCurrUserId());
    }

    public String getUserName() {
        return Store.user().getString("name");
    }

    public long getOrgId() {
        return Store.user().getLongValue("orgId");
    }

    /** The user's language, "lang" of the data file's user (zh_CN when it gives none). */
    public String getLang() {
        String lang = Store.user().getString("lang");
        return lang == null ? "zh_CN" : lang;
    }
}
