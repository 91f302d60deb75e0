/*
 * Checked exception carrying the framework Error that explains why parsing failed.
 */
package zalridex.request.parser;

public class ParseException extends Exception {

	private zalridex.base.error.Error mError;

	public ParseException(zalridex.base.error.Error error) {
		mError = error;
	}

	public zalridex.base.error.Error getError() {
		return mError;
	}
}
