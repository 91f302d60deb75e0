/*
 * Supplies the error that FakeDataSource reports for every request.
 */
package zalridex.request.datasource;

public interface ErrorMaker {

	zalridex.base.error.Error makeError();

}
