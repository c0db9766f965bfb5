package com.elrorio.util.event;

/**
 * Marker type for {@link Interceptor interceptors}
 */
public interface InterceptableEvent {
}
