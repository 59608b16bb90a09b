/*
 * Pulls the charset parameter out of a header map's Content-Type values and falls back to UTF-8.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class HeaderUtils {

    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * The charset parameter of the Content-Type header (name matched in any case), or UTF-8 when
     * there is none.
     */
    public static String getCharset(Map<String, List<String>> headers) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                // Header names are matched in any case, so "content-type" counts too; null value
                // lists are skipped.
                if (!"Content-Type".equalsIgnoreCase(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                for (String value : entry.getValue()) {
                    if (value == null) {
                        continue;
                    }
                    for (String param : value.split(";")) {
                        // The split happens only at the first '=', so a value holding '=' stays
                        // whole. A parameter without '=' gives one part and is passed over.
                        String[] pair = param.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                            // Quotes are removed and the first match wins, so 'text/html;
                            // charset="ISO-8859-1"' gives ISO-8859-1.
                            return pair[1].trim().replace("\"", "");
                        }
                    }
                }
            }
        }
        return DEFAULT_CHARSET;
    }
}
