/*
 * Callback that DefaultEventBus.dispatchEvent invokes once per registered subscriber, passing
 * itself as the bus.
 */
package com.elrorio.util.event;

public interface EventHandler<H extends EventType> {

    void handle(H event, EventBus eventBus);
}
