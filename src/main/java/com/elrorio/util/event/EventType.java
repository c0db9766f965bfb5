package com.elrorio.util.event;

/**
 * Marker type for {@link EventHandler events}
 */
public interface EventType {
}
