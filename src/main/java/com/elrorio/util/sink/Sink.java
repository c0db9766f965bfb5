/*
 * Base for consumers of values, where andThen builds a ChainedSink that feeds this sink before the
 * given one.
 */
package com.elrorio.util.sink;

public abstract class Sink<V> {

    public static boolean active = false;

    public abstract void accept(V v);

    public Sink<V> andThen(Sink<? super V> after) {
        // The null tag only selects the package-level constructor.
        return new ChainedSink<V>(this, after, null);
    }
}
