/*
 * Immutable terminal event holding a command's canonical form and its value; accept hands the
 * event to a TerminalListener through onCommandEvent, so a listener handles it without casting.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;
import com.elrorio.util.Preconditions;

public class CommandEvent implements TerminalEvent {
    private final String canonicalForm;
    private final String value;
    private static final String nullMessage;

    static {
        // The null-check message is built once per class load by XORing each character with a key
        // that cycles through five values by position.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= i % 5 == 0 ? 8 : i % 5 == 1 ? 7 : i % 5 == 2 ? 68 : i % 5 == 3 ? 45 : 91;
        nullMessage = new String(chars).intern();
    }
    
    public CommandEvent(String canonicalForm, String value) {
        int state = ExceptionEvent.state;           
        // Both fields are required, and a null in either stops construction with a
        // NullPointerException carrying the prebuilt message.
        if (canonicalForm == null || value == null) {
            throw new NullPointerException(nullMessage);
        }
        this.canonicalForm = canonicalForm;
        this.value = value;
        
        if (state != 0)
            Preconditions.flag = !Preconditions.flag;     
    }
    
    public String getCanonicalForm() {
        return canonicalForm;
    }

    public String getValue() {
        return value;
    }

    public void accept(TerminalListener listener) {
        listener.onCommandEvent(this);
    }
}
