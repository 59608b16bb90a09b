package unnamed;

public final class HostUtil {

    /**
     * Whether the host is a bare IPv6 literal: only those hold a colon. A bracketed host is not
     * bare.
     */
    public static boolean isIpv6Address(String host) {
        return host != null && host.indexOf(':') >= 0 && !host.startsWith("[");
    }
}
