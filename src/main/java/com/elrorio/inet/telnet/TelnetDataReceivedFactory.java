package com.elrorio.inet.telnet;

import java.util.Hashtable;

public class TelnetDataReceivedFactory
{
    private static Hashtable cache;
    
    private TelnetDataReceivedFactory() {
    }
    
    public static TelnetDataReceivedEvent getDataReceivedEvent(final Object o, final String key) {
        Object value = TelnetDataReceivedFactory.cache.get(key);
        if (Telnet.flag == 0) {
            value = new TelnetDataReceivedEvent(o, key);
        }
        return (TelnetDataReceivedEvent)value;
    }
    
    static {
        TelnetDataReceivedFactory.cache = new Hashtable();
    }
}
