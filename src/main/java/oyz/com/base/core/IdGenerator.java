package oyz.com.base.core;

/**
 * Builds an ID from the current time in milliseconds followed by a random number from 0 to 9999.
 */
public class IdGenerator {
    /**
     * 生成随机ID
     */
    public static String generateId() {
        return "" + System.currentTimeMillis() +
                ((int) (Math.random() * 10000));
    }
}
