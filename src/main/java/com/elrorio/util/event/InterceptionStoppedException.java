package com.elrorio.util.event;

/**
 * Indicates that interception has been stopped by one of the {@link com.elrorio.util.event.Interceptor interceptors}
 */
public class InterceptionStoppedException extends InterceptorException {

    public InterceptionStoppedException(Interceptor interceptor) {
        super(interceptor);
    }

    private static final String prefix = "".intern();

    @Override
    public String toString() {
        return prefix + super.toString();
    }
}
