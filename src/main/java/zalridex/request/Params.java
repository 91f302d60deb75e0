/*
 * Describes one request: URL, form or JSON body, headers, files, method, parser, cache settings, a
 * tag for cancelling, a unique key for state reports, an extras map that carries flags, and a
 * transition key.
 */
package zalridex.request;

import androidx.annotation.IntDef;

import zalridex.request.cache.CacheParam;
import zalridex.request.parser.Parser;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface Params {

    int REQUEST_DATA_FORMAT_FORM = 0;

    int REQUEST_DATA_FORMAT_JSON = 1;

    /**
     * Limits the format int to the two constants for lint checks; it is kept only in source.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @IntDef(value = {REQUEST_DATA_FORMAT_FORM, REQUEST_DATA_FORMAT_JSON})
    @interface RequestDataFormat {
    }

    String url();

    Map<String, String> params();

    String jsonParams();

    Map<String, String> headers();

    Map<String, File> files();

    HttpMethod method();

    Parser parser();

    CacheParam cache();

    int tag();

    String uniqueKey();

    /**
     * EllaTask reads flags from this map and writes the data-source mark into it, so it must be
     * non-null and writable.
     */
    Map<String, String> extras();

    int transitionKey();

    @RequestDataFormat
    int requestDataFormat();
}
