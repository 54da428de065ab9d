// Stand-in for the platform (kd.bos): the request context (tenant and user) of the current thread.
package kd.bos.context;

public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private final String tenantId;
    private final TenantInfo tenantInfo;
    private final long currUserId;

    public RequestContext(String tenantId, String tenantName, long currUserId) {
        this.tenantId = tenantId;
        this.tenantInfo = new TenantInfo(tenantName);
        this.currUserId = currUserId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public String getTenantId() {
        return tenantId;
    }

    public TenantInfo getTenantInfo() {
        return tenantInfo;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public static class TenantInfo {
        private final String name;

        TenantInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
