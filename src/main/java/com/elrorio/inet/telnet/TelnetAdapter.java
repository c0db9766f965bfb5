/*
 * Implements each TelnetListener callback as a no-op, so a listener can extend this class and
 * override only the events it handles.
 */
package com.elrorio.inet.telnet;

public class TelnetAdapter implements TelnetListener
{
    /**
     * Each method ignores its event, so an override does not need to call super.
     */
    public void connected(final TelnetConnectedEvent telnetConnectedEvent) {
    }
    
    public void disconnected(final TelnetDisconnectedEvent telnetDisconnectedEvent) {
    }
    
    public void doOption(final DoOptionEvent doOptionEvent) {
    }
    
    public void dontOption(final DontOptionEvent dontOptionEvent) {
    }
    
    public void willOption(final WillOptionEvent willOptionEvent) {
    }
    
    public void wontOption(final WontOptionEvent wontOptionEvent) {
    }
    
    public void doSubOption(final DoSubOptionEvent doSubOptionEvent) {
    }
    
    public void dataReceived(final TelnetDataReceivedEvent telnetDataReceivedEvent) {
    }
}
