package unnamed;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The transport's response that the caller sets on a NetworkResponse.
 */
public interface RawResponse {
    long getContentLength();

    int getStatusCode();

    Map<String, List<String>> getHeaders();

    String getHeader(String key);

    InputStream getBodyInputStream();
}
