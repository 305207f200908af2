// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.context;

/** The current user and organization, set by the host (the example or a test). */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private String userId;
    private long orgId;

    public static RequestContext get() { return CURRENT; }

    public static RequestContext getOrCreate() { return CURRENT; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public long getOrgId() { return orgId; }

    public void setOrgId(long orgId) { this.orgId = orgId; }
}
