/*
 * Immutable key and value pair. SimpleNamedValue adds nothing to it, and EmptyNamedValue, whose
 * constructor is protected, holds a null key and value.
 */
package oyz.com.base.core;

@SuppressWarnings("unused")
public class NamedValue<T> {
    public final String key;
    public final T value;

    public NamedValue(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public static class SimpleNamedValue<T> extends NamedValue<T> {
        public SimpleNamedValue(String key, T value) {
            super(key, value);
        }
    }

    public static class EmptyNamedValue<T> extends NamedValue<T> {
        protected EmptyNamedValue() {
            super(null, null);
        }
    }
}
