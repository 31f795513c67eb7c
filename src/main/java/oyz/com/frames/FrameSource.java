package oyz.com.frames;

/**
 * Frames handed out one by one, in order.
 */
public interface FrameSource {
    boolean hasNext();

    int getCount();

    Object next();
}
