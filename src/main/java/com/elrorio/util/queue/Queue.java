/*
 * Minimal queue contract: elements can be added, which may fail with QueueException, and the queue
 * can be tested for emptiness, cleared or closed.
 */
package com.elrorio.util.queue;

public interface Queue<T> {

    public abstract boolean isEmpty();

    public abstract void add(T element) throws QueueException;

    public abstract void clear();

    public abstract void close();
}
