/*
 * Sink that passes each accepted interceptor to the bus for interceptable dispatch and rethrows
 * any failure wrapped in an unchecked RuntimeException.
 */
package com.elrorio.util.event;

import com.elrorio.util.sink.Sink;

public class InterceptorDispatcher extends Sink<Interceptor> {

    private final EventBus bus;

    public InterceptorDispatcher(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void accept(Interceptor interceptor) {
        try {
            bus.dispatchInterceptable(interceptor);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
