/*
 * Creates the TelnetDataReceivedEvent for a source object and its received text, and returns null
 * instead when Telnet.flag is nonzero.
 */
package com.elrorio.inet.telnet;

public class TelnetDataReceivedFactory
{
    /**
     * Private, so the class is used only through its static method.
     */
    private TelnetDataReceivedFactory() {
    }
    
    public static TelnetDataReceivedEvent getDataReceivedEvent(final Object o, final String key) {
        TelnetDataReceivedEvent value = null;
        if (Telnet.flag == 0) {
            value = new TelnetDataReceivedEvent(o, key);
        }
        return value;
    }
}
