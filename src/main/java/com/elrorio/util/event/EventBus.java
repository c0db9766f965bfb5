package com.elrorio.util.event;

import java.util.Iterator;
import java.util.List;

/**
 * Event bus that handles interceptors and event handlers for specified event class.
 *
 * @see Interceptor
 */
public interface EventBus {

    String getName();

    EventBus getParent();

    /**
     * Set parent bus for this bus.
     *
     * @param parent new parent event bus
     */
    void setParent(EventBus parent);


    /**
     * Add an event handler for given type.
     *
     * @param event        event instance
     * @param handlerClass handler associated with this event
     * @param <H>          handler type
     */
    <H extends EventType> void addEventHandler(H event, Class<? extends EventHandler<H>> handlerClass);

    /**
     * Remove event handler for given type.
     *
     * @param event        event instance
     * @param handlerClass handler associated with this event
     * @param <H>          handler type
     */
    <H extends EventType> void removeEventHandler(H event, Class<? extends EventHandler<H>> handlerClass);

    /**
     * Add an interceptor for given type.
     *
     * @param event            interceptable event instance
     * @param interceptorClass interceptor associated with this event
     * @param <H>              interceptable event type
     */
    <H extends InterceptableEvent> void addInterceptor(H event, Class<? extends Interceptor<H>> interceptorClass);

    /**
     * Remove an interceptor for given type.
     *
     * @param event            interceptable event instance
     * @param interceptorClass interceptor associated with this event
     * @param <H>              interceptable event type
     */
    <H extends InterceptableEvent> void removeInterceptor(H event, Class<? extends Interceptor<H>> interceptorClass);

    /**
     * Clear all listeners for all event types.
     */
    void clearListeners();

    /**
     * Add event subscriber for specified type
     *
     * @param c          type of event
     * @param subscriber subscriber
     */
    void addSubscriber(Class c, Subscriber subscriber);

    /**
     * Remove event subscriber for specified type
     *
     * @param c          type of event
     * @param subscriber subscriber
     */
    void removeSubscriber(Class c, Subscriber subscriber);

    /**
     * Get all subscribers for specified event type.
     * Can return null;
     *
     * @param c type of event
     * @param <H> {@link EventHandler event handler}/{@link Interceptor interceptor} type
     * @return subscribers for specified type
     */
    <H> List<H> getSubscribers(Class c);

    /**
     * Dispatch event among registered handlers.
     *
     * @param event   event instance
     * @param <H>     event type
     * @param <E>     event handler type
     * @return the dispatched event
     */
    <H extends EventType, E extends EventHandler<H>> E dispatchEvent(E event);

    /**
     * Dispatch event among registered interceptors.
     *
     * @param interceptor event instance
     * @param <H>         event type
     * @param <R>         event interceptor type
     * @return completed event
     * @throws InterceptorException if interceptor raised specified exception or any other exception occurred when dispatching event to interceptor
     */
    <H extends InterceptableEvent, R extends Interceptor<H>> R dispatchInterceptable(R interceptor)
            throws InterceptorException;

    /**
     * Fetch attribute from the event bus. Can return null;
     *
     * @param key attribute key
     * @return attribute value
     */
    Object getAttribute(Object key);

    /**
     * Reset bus attribute for specified key. Can return null;
     *
     * @param key attribute key
     * @return old value
     */
    Object removeAttribute(Object key);

    /**
     * Set an attribute to event bus.
     *
     * @param key   attribute key
     * @param value new attribute value
     * @return this bus
     */
    EventBus setAttribute(Object key, Object value);

    /**
     * Get all attribute keys.
     *
     * @return attribute key iterator
     */
    Iterator<Object> attributeKeys();

    /**
     * Remove all attributes.
     */
    void clearAttributes();
}
