package oyz.com.task.callback;

/**
 * Hears a background task on the main thread: onStart, then any onProgress and onMessage, then
 * onFinish, or onError in place of the rest.
 */
public interface LoadCallback {
    void onStart();

    void onProgress(Object object);

    void onMessage(Object object);

    void onFinish();

    void onError(Object object);
}
