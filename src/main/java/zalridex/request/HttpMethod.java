/*
 * HTTP verbs a request may use; only GET and POST exist.
 */
package zalridex.request;

public enum HttpMethod {
    GET,
    POST
}
