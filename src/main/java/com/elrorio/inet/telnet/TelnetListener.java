package com.elrorio.inet.telnet;

import java.util.EventListener;

/**
 * Receives the connection, option negotiation and data events of a Telnet connection.
 */
public interface TelnetListener extends EventListener {
    /**
     * Implementors such as TelnetTask receive every event kind and may leave most empty.
     */
    void connected(TelnetConnectedEvent event);

    void disconnected(TelnetDisconnectedEvent event);

    void doOption(DoOptionEvent event);

    void dontOption(DontOptionEvent event);

    void willOption(WillOptionEvent event);

    void wontOption(WontOptionEvent event);

    void doSubOption(DoSubOptionEvent event);

    void dataReceived(TelnetDataReceivedEvent event);
}
