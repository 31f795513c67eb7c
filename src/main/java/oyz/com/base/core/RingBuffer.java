/*
 * Fixed-capacity FIFO buffer that keeps the most recent elements: add appends after the newest
 * element and, once past capacity, drops the oldest. head is the index of the oldest element and
 * size the count. After each change the listener gets a new array holding the elements in order,
 * oldest first.
 */
package oyz.com.base.core;

import java.util.Iterator;

@SuppressWarnings("unused")
public class RingBuffer<T> implements Iterable<T> {
    private Object[] elements;
    private int head;
    private int size;
    private RingBufferListener listener;

    public RingBuffer(int capacity) {
        // Capacity must be positive; with 0 the modulo in add throws ArithmeticException.
        elements = new Object[capacity];
        this.size = 0;
        this.head = 0;
    }

    public T getAt(int index) {
        T object = null;
        if (index < size) {
            int pos = (head + index) % elements.length;
            if (elements[pos] != null) {
                object = (T) elements[pos];
            }
        }
        return object;
    }

    public int getSize() {
        return size;
    }

    public void add(T object) {
        if (object != null) {
            // Example with capacity 3, head 0 and size 3: the new element goes to slot 0, size
            // becomes 4, and removeFirst moves head to 1 and size back to 3, so the oldest element
            // is replaced.
            elements[(head + size) % elements.length] = object;
            size++;
            if (size > elements.length) {
                // In the overflow case the listener is called once, from removeFirst.
                removeFirst();
            } else {
                if (listener != null) {
                    listener.onChanged(this.toArray());
                }
            }
        }
    }

    public T removeFirst() {
        T object = null;
        if (size != 0) {
            object = (T) elements[head];
            head = (head + 1) % elements.length;
            size--;
            if (listener != null) {
                listener.onChanged(this.toArray());
            }
        }
        return object;
    }

    public Object[] toArray() {
        Object[] elements = new Object[getSize()];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = getAt(i);
        }
        return elements;
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<T>() {
            int index = 0;

            @Override
            public boolean hasNext() {
                return index < getSize();
            }

            @Override
            public T next() {
                return getAt(index++);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public interface RingBufferListener {
        void onChanged(Object[] elements);
    }
}
