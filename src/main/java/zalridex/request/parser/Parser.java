/*
 * Turns a response body stream into a result object and reports failures as ParseException.
 */
package zalridex.request.parser;

import java.io.InputStream;
import java.util.Map;

public interface Parser {

	/**
	 * @return the parsed data
	 */
	Object parse(InputStream inputStream, Map<String, String> extras, long length) throws ParseException;
}
