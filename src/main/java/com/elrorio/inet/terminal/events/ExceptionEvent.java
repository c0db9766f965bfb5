/*
 * Terminal event that wraps an exception and routes itself to a listener's onExceptionEvent; its
 * public static state field is also read by CommandEvent's constructor.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

public class ExceptionEvent implements TerminalEvent {
    private Exception exception;
    public static int state;
    private static final String nullMessage;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= i % 5 == 0 ? 62 : i % 5 == 1 ? 122 : i % 5 == 2 ? 120 : i % 5 == 3 ? 101 : 64;
        nullMessage = new String(chars).intern();
    }
    
    public ExceptionEvent(Exception exception) {
        // A null exception is rejected only while state is zero; with any other state nothing is
        // stored, so getException returns null.
        if (state == 0) {                       
            if (exception == null) {
                throw new NullPointerException(nullMessage);
            }
            this.exception = exception;
        }
        
    }
    
    public Exception getException() {
        return this.exception;
    }
    
    public void accept(TerminalListener listener) {
        listener.onExceptionEvent(this);
    }
}
