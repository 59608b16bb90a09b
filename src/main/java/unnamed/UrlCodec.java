/*
 * Static helpers that split and rebuild URL parts. Query and path pieces go through the JDK's form
 * encoding (URLEncoder and URLDecoder). User info and fragment go through percentEncode instead,
 * which works on the encoded bytes and keeps a per-part set of extra characters literal.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Encoding and decoding of URL parts.
 */
public final class UrlCodec {

    /**
     * These are the RFC 3986 sub-delimiters; user info adds ':' to them and the fragment adds
     * ':@/?'.
     */
    private static final String SUB_DELIMS = "!$&'()*+,;=";

    /**
     * Splits a raw query into its pairs, each side form-decoded as UTF-8; a pair without '=' has a
     * null value.
     */
    public static List<KeyValue> parseQuery(String query) {
        List<KeyValue> params = new ArrayList<>();
        // Empty pieces from leading, trailing or doubled '&' are skipped; for example "a=1&&b"
        // gives (a, 1) and (b, null).
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Splitting at the first '=' keeps any later ones in the value, so "k=a=b" gives key k
            // and value a=b.
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? null : pair.substring(eq + 1);
            params.add(new KeyValue(formDecode(key), value == null ? null : formDecode(value)));
        }
        return params;
    }

    public static String encodeUserInfo(String userInfo, Charset encoding) {
        return percentEncode(userInfo, encoding, SUB_DELIMS + ":");
    }

    /**
     * Form-encodes each segment and keeps the slashes, so a space comes out as '+'.
     */
    public static String encodePath(String path, Charset encoding) {
        StringBuilder out = new StringBuilder();
        // The -1 limit keeps trailing empty segments, so "/a/" splits into "", "a", "" and is
        // rebuilt as "/a/".
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (i > 0) {
                out.append('/');
            }
            out.append(formEncode(segments[i], encoding));
        }
        return out.toString();
    }

    /**
     * Form-encodes the pairs in order as key=value joined by '&'; a null value gives the key alone.
     */
    public static String encodeQuery(List<KeyValue> parameters, Charset encoding) {
        StringBuilder out = new StringBuilder();
        for (KeyValue pair : parameters) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(formEncode(pair.getKey(), encoding));
            if (pair.getValue() != null) {
                out.append('=').append(formEncode(pair.getValue(), encoding));
            }
        }
        return out.toString();
    }

    public static String encodeFragment(String fragment, Charset encoding) {
        return percentEncode(fragment, encoding, SUB_DELIMS + ":@/?");
    }

    private static String formEncode(String s, Charset encoding) {
        try {
            return URLEncoder.encode(s, encoding.name());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Always decodes as UTF-8, whatever charset the encoders are given.
     */
    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Keeps letters, digits, "-._~" and the given characters; every other byte becomes %XX.
     */
    private static String percentEncode(String s, Charset encoding, String safe) {
        StringBuilder out = new StringBuilder();
        for (byte b : s.getBytes(encoding)) {
            // Masking with 0xFF maps each byte to 0..255, so a UTF-8 byte such as 0xC3 is never
            // taken for a safe ASCII character.
            char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~".indexOf(c) >= 0 || safe.indexOf(c) >= 0) {
                out.append(c);
            } else {
                // Each half of the byte becomes one uppercase hex digit: 0xC3 gives "%C3" and a
                // space (0x20) gives "%20".
                out.append('%').append(Character.toUpperCase(Character.forDigit((c >> 4) & 0xF, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return out.toString();
    }
}
