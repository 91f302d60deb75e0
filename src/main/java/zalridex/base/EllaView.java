package zalridex.base;

/**
 * A screen that a callback may belong to.
 */
public interface EllaView {
}
