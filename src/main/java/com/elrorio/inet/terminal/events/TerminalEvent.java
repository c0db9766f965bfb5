package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * An event a Terminal notifies its observers with.
 */
public interface TerminalEvent {
    /**
     * Each implementation calls the listener method that matches its own type.
     */
    void accept(TerminalListener listener);
}
