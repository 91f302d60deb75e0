/*
 * Appends encoded query parameters to a URL.
 */
package zalridex.request.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlFormatter {

    /**
     * Appends params, URL-encoded, after '?', or after '&' where url has a query already. Entries
     * with a null key or value are skipped.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // Only checks whether a '?' appears anywhere in url.
        char separator = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // URLEncoder encodes a space as '+', so url /p with {a: "1 2"} gives /p?a=1+2.
                    builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    // Switched only after an entry is written, so skipped entries never use up the
                    // '?'. Entries follow the map's iteration order.
                    separator = '&';
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
