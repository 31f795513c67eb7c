/*
 * A fixed-capacity ring of non-null elements that adds and removes only at the tail and overwrites
 * the oldest element once full. head marks the oldest slot and tail the newest, and whether the
 * deque is empty or full is read from whether the tail slot holds a value, so null elements are
 * never stored. addLast, removeLast, peekLast and clear are synchronized, while get, getSize and
 * the iterator read without locking.
 */
package oyz.com.base.core;

import java.util.Iterator;

public class CircularDeque<E> implements Iterable<E> {
    private Object[] elements;
    private int head;
    private int tail;

    public CircularDeque(int capacity) {
        allocate(capacity);
    }

    private void allocate(int capacity) {
        this.elements = new Object[capacity < 0 ? 0 : capacity];
        // tail starts one slot before head, so the first addLast lands at index 0 and the tail
        // slot stays null while the deque is empty.
        this.tail = getCapacity() - 1;
        this.head = 0;
    }

    private int getCapacity() {
        return elements.length;
    }

    public int getSize() {
        // Example with capacity 5, head 3 and tail 1: (1 - 3 + 1 + 5) % 5 = 4 elements. The full
        // case is handled apart because the formula gives 0 when tail sits just before head.
        return isEmpty() ? 0 : (isFull() ? elements.length :
                (tail - head + 1 + elements.length) % getCapacity());
    }

    public E get(int index) {
        return index < 0 || index >= getSize() ? null :
                (E) this.elements[(head + index) % getCapacity()];
    }

    public synchronized E addLast(E elem) {
        // A null element or a zero capacity stores nothing and returns null.
        if (elem == null || getCapacity() == 0) {
            elem = null;
        } else {
            // When full, head moves forward first, so the new element takes the slot of the oldest
            // one.
            if (this.isFull()) {
                head = (head + 1) % getCapacity();
            }
            tail = (tail + 1) % getCapacity();
            elements[tail] = elem;
        }
        return elem;
    }

    public boolean isEmpty() {
        return getCapacity() == 0 || elements[tail] == null;
    }

    public boolean isFull() {
        return getCapacity() == 0 || ((tail + 1) % getCapacity() == head && elements[tail] != null);
    }

    public synchronized E removeLast() {
        E elem = peekLast();
        if (elem != null) {
            elements[tail] = null;
            // Adding the length before the modulo keeps the index non-negative when tail is 0.
            tail = (tail - 1 + elements.length) % getCapacity();
        }
        return elem;
    }

    public synchronized E peekLast() {
        return isEmpty() ? null : (E) elements[tail];
    }


    public synchronized void clear() {
        allocate(this.getCapacity());
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            int index = head;

            @Override
            public boolean hasNext() {
                // When the ring wraps (tail < head), index runs past the end of the array and
                // next() folds it back with the modulo.
                return isEmpty() ? false : (tail >= head ?
                        (index <= tail) : (index <= (tail + elements.length)));
            }

            @Override
            public E next() {
                E obj = (E) elements[index % getCapacity()];
                index++;
                return obj;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("不支持删除操作");
            }
        };
    }
}
