/*
 * Combines two sinks so that each accepted value goes to the first sink and then to the second.
 */
package com.elrorio.util.sink;

public class ChainedSink<T> extends Sink<T> {

    private final Sink<? super T> first;
    private final Sink<? super T> second;

    private ChainedSink(Sink<? super T> first, Sink<? super T> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(T v) {
        // If the first sink throws, the second never sees the value.
        first.accept(v);
        second.accept(v);
    }

    // Lets Sink.andThen reach the private constructor.
    ChainedSink(Sink<? super T> first, Sink<? super T> second, ConstructorTag tag) {
        this(first, second);
    }
}
