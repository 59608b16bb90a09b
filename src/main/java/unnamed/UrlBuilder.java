/*
 * Splits a URL into its raw and decoded parts with java.net.URI, lets callers change them, and
 * reassembles a string. The constructor fills every field through setFromUri. addQueryParam
 * appends a pair and drops the raw query and raw scheme-specific part, so that buildString
 * rebuilds them from the list. For each part, buildString uses the raw form when it is set and
 * otherwise encodes the decoded form through UrlCodec in the given charset.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class UrlBuilder {
    /**
     * Most parts have a raw form, kept as parsed, and a decoded form; buildString checks the raw
     * one first.
     */
    public String scheme;
    public String rawSchemeSpecificPart;
    public String rawAuthority;
    public String host;
    /**
     * Set to -1 by URI.getPort when the URL has no port, and buildString then leaves the port out.
     */
    public int port;
    public String rawUserInfo;
    public String userInfo;
    public String rawPath;
    public String path;
    public String rawQuery;
    /**
     * Stays null when the URL had no query or an empty one.
     */
    public List<KeyValue> queryParams;
    public String rawFragment;
    public String fragment;

    public UrlBuilder(String originalUrl) {
        try {
            final URI uri = new URI(originalUrl);
            setFromUri(uri);
        } catch (URISyntaxException e) {
            // An unparsable URL leaves all parts unset.
        }
    }

    public final void setFromUri(URI uri) {
        scheme = uri.getScheme();
        rawSchemeSpecificPart = uri.getRawSchemeSpecificPart();
        rawAuthority = uri.getRawAuthority();
        host = uri.getHost();
        port = uri.getPort();
        rawUserInfo = uri.getRawUserInfo();
        userInfo = uri.getUserInfo();
        rawPath = uri.getRawPath();
        path = uri.getPath();
        rawQuery = uri.getRawQuery();
        queryParams = parseQuery(uri.getRawQuery());
        rawFragment = uri.getRawFragment();
        fragment = uri.getFragment();
    }

    public final List<KeyValue> parseQuery(String query) {
        // An empty or null query gives null rather than an empty list, so buildString writes no
        // '?'.
        return TextUtils.isEmpty(query) ? null : UrlCodec.parseQuery(query);
    }

    // Collapses leading slashes to a single one.
    public static String normalizePath(String url){
        if(url == null){

            return null;
        }
        int i = 0;
        while(i < url.length() && url.charAt(i) == '/'){

            ++i;
        }

        // For "///a/b" the loop stops at i = 3 and substring(2) returns "/a/b"; a single leading
        // slash, or none, leaves the string unchanged.
        return i > 1 ? url.substring(i - 1) : url;
    }

    public UrlBuilder addQueryParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new ArrayList<>();
        }
        queryParams.add(new KeyValue(key, value));
        // Nulling both raw forms makes buildString fall through to encoding queryParams; otherwise
        // the new pair would not appear in the output.
        rawQuery = null;
        rawSchemeSpecificPart = null;
        return this;
    }

    public final String encodeUserInfo(String userInfo, Charset encoding) {
        return UrlCodec.encodeUserInfo(userInfo, encoding);
    }

    public final String encodePath(String path, Charset encoding) {
        // Every '+' in the codec output is rewritten as %20.
        return UrlCodec.encodePath(path, encoding).replace("+", "%20");
    }

    public final String encodeQuery(List<KeyValue> parameters, Charset encoding) {
        return UrlCodec.encodeQuery(parameters, encoding);
    }

    public final String encodeFragment(String fragment, Charset encoding) {
        return UrlCodec.encodeFragment(fragment, encoding);
    }

    public String buildString(String encodingStr) {
        // Charset.forName throws on an unknown or unsupported name before any output is built.
        final Charset encoding = Charset.forName(encodingStr);

        final StringBuilder out = new StringBuilder();
        if (scheme != null) {
            out.append(scheme);
            out.append(':');
        }
        // A raw scheme-specific part already holds the authority, path and query, so those are
        // skipped here and only a fragment can follow it.
        if (rawSchemeSpecificPart != null) {
            out.append(rawSchemeSpecificPart);
        } else {
            if (rawAuthority != null) {
                out.append("//");
                out.append(rawAuthority);
            } else if (host != null) {
                out.append("//");
                if (rawUserInfo != null) {
                    out.append(rawUserInfo);
                    out.append("@");
                } else if (userInfo != null) {
                    out.append(encodeUserInfo(userInfo, encoding));
                    out.append("@");
                }
                // IPv6 literals are wrapped in brackets so their colons are not read as the port
                // separator.
                if(HostUtil.isIpv6Address(host)){
                    out.append("[");
                    out.append(host);
                    out.append("]");
                }else{
                    out.append(host);
                }
                if (port >= 0) {
                    out.append(":");
                    out.append(port);
                }
            }
            if (rawPath != null) {
                // A raw path is appended as it stands, except that its leading slashes are
                // collapsed.
                out.append(normalizePath(rawPath));
            } else if (path != null) {
                out.append(encodePath(normalizePath(path), encoding));
            }
            if (rawQuery != null) {
                out.append("?");
                out.append(rawQuery);
            } else if (queryParams != null) {
                out.append("?");
                out.append(encodeQuery(queryParams, encoding));
            }
        }
        // The fragment is appended in both branches above, including after a raw scheme-specific
        // part.
        if (rawFragment != null) {
            out.append("#");
            out.append(rawFragment);
        } else if (fragment != null) {
            out.append("#");
            out.append(encodeFragment(fragment, encoding));
        }
        return out.toString();
    }
}
