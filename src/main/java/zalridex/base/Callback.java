/*
 * A single callback method that receives one value of type T.
 */
package zalridex.base;

/**
 * A one-method answer.
 */
public interface Callback<T> {

    void callback(T data);
}
