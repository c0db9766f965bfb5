package com.elrorio.util.event;

/**
 * Marker type for subscribers that {@link Event events} are passed to.
 */
public interface Subscriber {
}
