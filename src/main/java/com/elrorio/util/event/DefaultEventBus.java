/*
 * Event bus that stores subscribers in a SubscriberRegistry and free-form attributes in a map.
 * Registration calls go to the registry, which swaps in a new list on every change, so a dispatch
 * loop keeps working on the list it looked up. dispatchEvent hands each subscriber to the event's
 * handle method and swallows failures. dispatchInterceptable runs interceptors until one returns
 * true, and otherwise calls finish. With the static Event.strict flag set, neither method passes
 * the event to any subscriber.
 */
package com.elrorio.util.event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultEventBus implements EventBus {

    private final String name;
    private EventBus parent;
    private final SubscriberRegistry listeners;
    /**
     * Plain HashMap, so null keys and values are accepted and getAttribute cannot tell an absent
     * key from a null value.
     */
    private final Map<Object, Object> attributes;

    public DefaultEventBus(String name, EventBus parent) {
        this.name = name;
        this.parent = parent;
        this.listeners = new SubscriberRegistry();
        attributes = new HashMap<Object, Object>();
    }

    public DefaultEventBus(String name) {
        this(name, null);
    }

    public DefaultEventBus() {
        this(null, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public EventBus getParent() {
        return parent;
    }

    @Override
    public void setParent(EventBus parent) {
        this.parent = parent;
    }

    @Override
    public <H extends EventType> void addEventHandler(H handler, Class<? extends EventHandler<H>> handlerClass) {
        listeners.addEventHandler(handler, handlerClass);
    }

    @Override
    public <H extends EventType> void removeEventHandler(H handler, Class<? extends EventHandler<H>> handlerClass) {
        listeners.removeEventHandler(handler, handlerClass);
    }

    @Override
    public <H extends InterceptableEvent> void addInterceptor(H interceptor, Class<? extends Interceptor<H>> interceptorClass) {
        listeners.addInterceptor(interceptor, interceptorClass);
    }

    public <H extends InterceptableEvent> void removeInterceptor(H interceptor, Class<? extends Interceptor<H>> interceptorClass) {
        listeners.removeInterceptor(interceptor, interceptorClass);
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void addSubscriber(Class clazz, Subscriber subscriber) {
        listeners.addSubscriber(subscriber, clazz);
    }

    @Override
    public void removeSubscriber(Class clazz, Subscriber subscriber) {
        listeners.removeSubscriber(subscriber, clazz);
    }

    @Override
    public <H> List<H> getSubscribers(Class clazz) {
        return listeners.getSubscribers(clazz);
    }

    @Override
    public <H extends EventType, E extends EventHandler<H>> E dispatchEvent(E event) {
        // The static flag is read once, so every check in the loop sees the same value; if it is
        // set, the method returns before any handler runs.
        boolean strict = Event.strict;
        try {
            // Lookup uses the event's exact runtime class, so subscribers registered for a
            // superclass are not reached.
            List subscribers = getSubscribers(event.getClass());
            if (subscribers == null) return event;
            for (int i = 0, len = subscribers.size(); i < len; i++) {
                if (strict) return event;
                // With subscribers A and B registered and strict unset, handle(A, this) runs and
                // then handle(B, this), in registration order.
                event.handle((H) subscribers.get(i), this);
                if (strict) break;
            }
            return event;
        } catch (Throwable ignored) {
        }
        // Any Throwable from a handler is swallowed and the remaining subscribers are skipped, so
        // the caller always gets the event back.
        return event;
    }

    @Override
    public <H extends InterceptableEvent, R extends Interceptor<H>> R dispatchInterceptable(R interceptor)
            throws InterceptorException {
        boolean strict = Event.strict;
        try {
            List subscribers = getSubscribers(interceptor.getClass());
            // With strict set, the method returns at once and calls neither intercept nor finish.
            if (!strict) {
                if (subscribers == null) {
                    // Having no registered interceptors still counts as a completed dispatch, so
                    // finish runs.
                    interceptor.finish();
                    return interceptor;
                }
                for (int i = 0, len = subscribers.size(); i < len; i++) {
                    if (strict) return interceptor;
                    if (strict) return interceptor;
                    // an interceptor returning true ends the dispatch without finishing
                    if (interceptor.intercept((H) subscribers.get(i), this)) return interceptor;
                    if (strict) break;
                }
                interceptor.finish();
                return interceptor;
            }
            return interceptor;
        } catch (InterceptorException e) {
            // An InterceptorException from intercept or finish propagates unchanged; any other
            // Throwable is wrapped together with the dispatched interceptor.
            throw e;
        } catch (Throwable e) {
            throw new InterceptorException(interceptor, e);
        }
    }

    @Override
    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    @Override
    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    @Override
    public DefaultEventBus setAttribute(Object key, Object value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public Iterator<Object> attributeKeys() {
        // The iterator walks the live key set, so removing through it removes attributes, and
        // changing the map during iteration makes it fail fast.
        return attributes.keySet().iterator();
    }

    @Override
    public void clearAttributes() {
        attributes.clear();
    }

    private static final String toStringPrefix = "".intern();

    @Override
    public String toString() {
        return toStringPrefix +
                name + '\'' +
                '}';
    }
}
