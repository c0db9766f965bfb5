package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * A raw Telnet client (RFC 854). The remote host's text is delivered to the
 * registered TelnetListeners, one event per decoded character, by a reader
 * thread; option requests (DO, DONT, WILL, WONT) and subnegotiations are
 * delivered as events too, and the listeners answer them with the send methods.
 */
public class Telnet {
    public static int flag;

    private String hostname;
    private int port;
    private int timeout = 0;
    private String characterSet = null;
    private boolean debug = false;
    private PrintStream debugStream = System.out;

    private Socket socket = null;
    private TelnetInputStream in = null;
    private OutputStream rawOut = null;
    private TelnetOutputStream out = null;
    private boolean connected = false;

    private final Vector listeners = new Vector();

    public Telnet(final String hostname, final int port) {
        this.hostname = hostname;
        this.port = port;
    }

    /**
     * Opens the connection and starts the thread that reads the remote host's data.
     *
     * @throws TelnetException if the connection cannot be opened
     */
    public synchronized void connect() throws TelnetException {
        try {
            final Socket s = new Socket();
            // A timeout of 0 waits without limit.
            s.connect(new InetSocketAddress(hostname, port), timeout);
            // The fields are set only once the connection is made.
            socket = s;
            rawOut = s.getOutputStream();
            out = new TelnetOutputStream(this, rawOut);
            in = new TelnetInputStream(this, s.getInputStream());
        } catch (IOException e) {
            throw new TelnetException(e.getMessage(), e);
        }
        // Set before the connected event and before the reader starts, so listeners and the reader
        // both see an open connection.
        connected = true;
        final TelnetConnectedEvent event = new TelnetConnectedEvent(this);
        fire(l -> l.connected(event));
        final Thread reader = new Thread(new Telnet$TelnetReader(this, in));
        // A daemon reader does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the connection; does nothing if it is not open.
     */
    public void disconnect() {
        // Only the close runs under the lock. A second call returns early, so disconnected fires
        // at most once per connect. The event fires outside the monitor, so listeners can call
        // back in.
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
            try {
                // Closing the socket makes a read that is blocked on its input stream fail.
                socket.close();
            } catch (IOException e) {
                debug(e.toString());
            }
        }
        final TelnetDisconnectedEvent event = new TelnetDisconnectedEvent(this);
        fire(l -> l.disconnected(event));
    }

    /**
     * Handles the command that followed an IAC byte in the input.
     *
     * @param command the command byte, or -1 at the end of the input
     * @throws IOException if the option bytes cannot be read
     */
    void commandRead(final int command) throws IOException {
        final InputStream stream = in.getStream();
        // Commands below 251 other than SB (250) carry no option byte and are ignored. This
        // includes -1 at the end of input.
        if (command < 251 && command != 250) {
            return;
        }
        final int code = stream.read();
        // If the input ends after the command, no event is fired.
        if (code == -1) {
            return;
        }
        final TelnetOption option = new TelnetOption(code);
        switch (command) {
            case 251:
                final WillOptionEvent will = new WillOptionEvent(this, option);
                fire(l -> l.willOption(will));
                break;
            case 252:
                final WontOptionEvent wont = new WontOptionEvent(this, option);
                fire(l -> l.wontOption(wont));
                break;
            case 253:
                final DoOptionEvent doEvent = new DoOptionEvent(this, option);
                fire(l -> l.doOption(doEvent));
                break;
            case 254:
                final DontOptionEvent dont = new DontOptionEvent(this, option);
                fire(l -> l.dontOption(dont));
                break;
            default:
                // SB: skip the parameters up to IAC SE
                int b = stream.read();
                while (b != -1) {
                    // Inside SB, IAC and the byte after it are read as a pair. IAC SE ends the
                    // loop; any other pair, such as IAC IAC, is skipped whole.
                    if (b == 255) {
                        b = stream.read();
                        if (b == 240) {
                            break;
                        }
                    }
                    b = stream.read();
                }
                // The parameter bytes are discarded. The event fires even when the input ended
                // before IAC SE.
                final DoSubOptionEvent sub = new DoSubOptionEvent(this, option);
                fire(l -> l.doSubOption(sub));
        }
    }

    void fireDataReceived(final String data) {
        final TelnetDataReceivedEvent event = TelnetDataReceivedFactory.getDataReceivedEvent(this, data);
        fire(l -> l.dataReceived(event));
    }

    /**
     * Listeners are called on a copy taken under the lock. A listener may add or remove listeners
     * during a call, and the change applies from the next event.
     */
    private void fire(final Consumer<TelnetListener> call) {
        final Vector copy;
        synchronized (listeners) {
            copy = (Vector) listeners.clone();
        }
        for (int i = 0; i < copy.size(); i++) {
            call.accept((TelnetListener) copy.elementAt(i));
        }
    }

    public void addTelnetListener(final TelnetListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    public void removeTelnetListener(final TelnetListener listener) {
        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    /**
     * @return the stream to send data on, null before connect
     */
    public OutputStream getOutputStream() {
        return out;
    }

    public void sendDoOption(final TelnetOption option) {
        sendCommand(253, option.getOptionCode());
    }

    public void sendDontOption(final TelnetOption option) {
        sendCommand(254, option.getOptionCode());
    }

    public void sendWillOption(final TelnetOption option) {
        sendCommand(251, option.getOptionCode());
    }

    public void sendWontOption(final TelnetOption option) {
        sendCommand(252, option.getOptionCode());
    }

    /**
     * Sends IAC followed by the given command byte.
     *
     * @param command the command byte
     */
    public void sendCommand(final int command) {
        sendBytes(new byte[]{(byte) 255, (byte) command});
    }

    /**
     * Sends IAC followed by the given command and option bytes.
     *
     * @param command the command byte
     * @param option  the option byte
     */
    public void sendCommand(final int command, final int option) {
        sendBytes(new byte[]{(byte) 255, (byte) command, (byte) option});
    }

    private void sendBytes(final byte[] bytes) {
        // Read once, so the check and the write use the same stream even if the field changes.
        final OutputStream o = rawOut;
        if (o == null) {
            // Before connect nothing is sent and no error is reported.
            return;
        }
        try {
            // Locking on the raw stream keeps each command's bytes together when several threads
            // send at once.
            synchronized (o) {
                o.write(bytes);
                o.flush();
            }
        } catch (IOException e) {
            debug(e.toString());
            disconnect();
        }
    }

    /**
     * Prints the given message on the debug stream when debugging is on.
     *
     * @param message the message
     */
    public void debug(final String message) {
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(final PrintStream debugStream) {
        // A null stream turns debug output off even while debugging is on.
        this.debugStream = debugStream;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(final String characterSet) {
        this.characterSet = characterSet;
    }

    /**
     * @param timeout the connect timeout in milliseconds, 0 for none
     */
    public void setTimeout(final int timeout) {
        // Read only by connect, so a change applies to the next connection.
        this.timeout = timeout;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(final String hostname) {
        // Host name and port are read only by connect; an open connection is not affected.
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }
}
