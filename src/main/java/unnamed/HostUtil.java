package unnamed;

public final class HostUtil {

    /**
     * Whether the host is a bare IPv6 literal: eight hex groups of one to four digits, or fewer
     * around the one "::" that stands for the missing ones, an IPv4 address allowed as the last two
     * groups and a "%zone" suffix allowed. A bracketed host is not bare.
     */
    public static boolean isIpv6Address(String host) {
        if (host == null) {
            return false;
        }
        int zone = host.indexOf('%');
        String address = zone >= 0 ? host.substring(0, zone) : host;
        int compressed = address.indexOf("::");
        if (compressed < 0) {
            return countGroups(address, true) == 8;
        }
        if (address.indexOf("::", compressed + 1) >= 0) {
            return false;
        }
        String tail = address.substring(compressed + 2);
        int head = countGroups(address.substring(0, compressed), false);
        int rest = countGroups(tail, true);
        return head >= 0 && rest >= 0 && head + rest < 8;
    }

    /**
     * The number of groups in a run of them (an empty run has none), or -1 when one is malformed.
     */
    private static int countGroups(String run, boolean ipv4Last) {
        if (run.isEmpty()) {
            return 0;
        }
        String[] groups = run.split(":", -1);
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            if (ipv4Last && i == groups.length - 1 && group.indexOf('.') >= 0) {
                if (!isIpv4Address(group)) {
                    return -1;
                }
                count += 2;
            } else if (group.isEmpty() || group.length() > 4 || !group.matches("[0-9a-fA-F]+")) {
                return -1;
            } else {
                count++;
            }
        }
        return count;
    }

    private static boolean isIpv4Address(String s) {
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.matches("[0-9]+") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
