/*
 * Interface with one onFinished method, taking no arguments and returning nothing.
 */
package app.ui.base;

public interface Refreshable {
    void onFinished();
}
