/*
 * Lets callers start, stop, or seek to an int position.
 */
package oyz.com.base.drawing;

public interface Controller {
    void start();

    void seek(int position);

    void stop();
}
