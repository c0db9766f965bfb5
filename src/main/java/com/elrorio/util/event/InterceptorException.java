/*
 * Checked exception that carries the Interceptor whose processing failed.
 * DefaultEventBus.dispatchInterceptable either rethrows one of these or wraps another throwable in
 * a new one, and toString places the interceptor before the usual exception text.
 */
package com.elrorio.util.event;

/**
 * Exception signifying an error occurred while processing an {@link Interceptor}.
 */
public class InterceptorException extends Exception {

    private final Interceptor interceptor;

    /**
     * A cause that is already an InterceptorException is returned as is, so it is not nested
     * twice. Other throwables are wrapped with the interceptor unless Event.strict is set, in
     * which case the cause is simply cast.
     */
    public static InterceptorException wrap(Interceptor interceptor, Throwable cause) {
        if (!Event.strict) {
            if (!(cause instanceof InterceptorException)) {
                return new InterceptorException(interceptor, cause);
            }
        }
        return (InterceptorException) cause;
    }

    public InterceptorException(Interceptor interceptor) {
        this(interceptor, (String) null, null);
    }

    public InterceptorException(Interceptor interceptor, String message) {
        this(interceptor, message, null);
    }

    public InterceptorException(Interceptor interceptor, String message, Throwable cause) {
        super(message, cause);
        this.interceptor = interceptor;
    }

    public InterceptorException(Interceptor interceptor, Throwable cause) {
        // The message is taken from cause.toString(); a null cause gives a null message.
        this(interceptor, cause != null ? cause.toString() : null, cause);
    }

    public Interceptor getInterceptor() {
        return interceptor;
    }

    private static final String[] messages = {
            "".intern(),
            "".intern()
    };

    @Override
    public String toString() {
        return messages[0] + interceptor + messages[1] + super.toString();
    }
}
