package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

/**
 * <p>This is the base class for client connections.  Provides IP socket connection functionality, handles the
 * interface with the client socket and stream, and manages all of the properties that define a connection as well as
 * the associated connection actions and states.</p>
 *
 * @see com.elrorio.inet.util.TimedSocket
 * <p/>
 * <br/><br/>Properties (get/set pairs)<ul>
 * <li>ConnectTimeout: Time (millisecs) allocated for socket connect</li>
 * <li><i>InputStream</i>: Stream containing inbound (read) data</li>
 * <li><i>OutputStream</i>: Stream containing outbound (write) data</li>
 * <li>ReadTimeout: Time (millisecs) allocated for socket reads</li>
 * <li><i>Socket</i>: Physical socket connection used for client communication</li>
 * </ul>
 * </p>
 * <br/><br/>Listener Add/Remove Methods (<i>EventName</i><b>Event</b>)<ul>
 * <li><i>Connected</i></li>
 * <li><i>Disconnected</i></li>
 * </ul>
 * </p>
 **/
public class IpClient {

    protected InputStream input = null;
    protected OutputStream output = null;
    protected Socket socket = null;
    protected String hostname = null;
    protected int connectTimeout = 30000;
    protected int port = 0;
    protected int readTimeout = 30000;
    protected int timeout = 0;
    /**
     * This <code>Vector</code> contains the <code>listeners</code> of the client.
     */
    private Vector listeners = null;

    // Proxy support

    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;

    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyTypeValue = defaultProxyType;

    /**
     * Default constructor.
     *
     * @param hostname hostname of client connection
     * @param port     port of client connection
     */
    public IpClient(String hostname, int port) {
        boolean debug = debugFlag;
        LicenseChecker checker = new LicenseChecker();
        if (!debug) {
            if (!checker.isLicenseValid()) {
                throw new RuntimeException(checker.getMessages());
            }
            this.hostname = hostname;
            this.port = port;
            listeners = new Vector();
        }
        if (debug) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    /**
     * Constructor with single timeout defined.
     *
     * @param hostname hostname of client connection
     * @param port     port of client connection
     * @param timeout  timeout value for connection request
     */
    public IpClient(String hostname, int port, int timeout) {
        this(hostname, port);
        this.timeout = timeout;
        connectTimeout = timeout;
    }

    /**
     * Sets the timeout (in milliseconds) for establishing the socket connection.
     *
     * @param connectTimeout timeout in milliseconds
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns the timeout (in milliseconds) for establishing the socket connection.
     *
     * @return timeout in milliseconds
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets the <code>InputStream</code> for reading data from the connection.
     *
     * @param input stream used for client input
     */
    public void setInputStream(InputStream input) {
        synchronized (this) {
            this.input = input;
        }
    }

    /**
     * Returns the <code>InputStream</code> for reading data from the connection.
     *
     * @return stream used for client input
     */
    public InputStream getInputStream() {
        return input;
    }

    /**
     * Sets the <code>OutputStream</code> for writing data to the connection.
     *
     * @param output stream used for client output
     */
    public void setOutputStream(OutputStream output) {
        synchronized (this) {
            this.output = output;
        }
    }

    /**
     * Returns the <code>OutputStream</code> for writing data to the connection.
     *
     * @return stream used for client output
     */
    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Sets the timeout (in milliseconds) for socket read operations.
     *
     * @param readTimeout timeout in milliseconds
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the timeout (in milliseconds) for socket read operations.
     *
     * @return timeout in milliseconds
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets the <code>Socket</code> used for client communication.
     *
     * @param socket socket used for client communication
     * @throws com.elrorio.inet.ipclient.IpClientException
     */
    public void setSocket(Socket socket) throws IpClientException {
        synchronized (this) {
            try {
                this.socket = socket;
                this.input = socket.getInputStream();
                this.output = socket.getOutputStream();
                this.hostname = socket.getInetAddress().getHostName();
                this.port = socket.getPort();
            } catch (IOException e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the <code>Socket</code> used for client communication.
     *
     * @return socket used for client communication
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Specifies the authentication to be used for the proxy server.
     *
     * @param user     user identifier when authenticating to proxy server
     * @param password password when authenticating to proxy server
     */
    public void setProxyAuthentication(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets the proxy service to use for connection requests.
     * Set the hostname to null to clear the proxy and use a direct connection.
     *
     * @param host hostname of the proxy server
     * @param port port to be used for proxy server communication
     */
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Specifies the proxy server protocol to be used.
     *
     * @param type server protocol to be used.
     */
    public void setProxyType(String type) {
        proxyTypeValue = type;
    }

    /**
     * Clears the current proxy settings.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Adds an <code>IpClientListener</code> of events.
     *
     * @param listener the listener to add.
     */
    public synchronized void addIpClientListener(IpClientListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Issues a connect request to create a new socket.
     *
     * @throws com.elrorio.inet.ipclient.IpClientException
     */
    public void connect() throws IpClientException {
        boolean debug = debugFlag;
        synchronized (this) {
            try {
                // Create the Socket, supporting proxy server if necessary
                if (!debug && proxyHost == null) {
                    socket = TimedSocket.getSocket(hostname, port, connectTimeout);
                } else {
                    socket = TimedSocket.getSocket(
                            hostname, port, connectTimeout,
                            proxyHost, proxyPort, proxyUser, proxyPassword,
                            proxyTypeValue
                    );
                }

                if (!debug) {
                    if (readTimeout > 0) {
                        socket.setSoTimeout(readTimeout);
                    }
                    input = socket.getInputStream();
                    output = socket.getOutputStream();
                }
                fireIpConnected();
            } catch (Exception e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }
        if (Preconditions.enabled) {
            debugFlag = !debug;
        }
    }

    /**
     * Disconnects from the server.
     *
     * @throws com.elrorio.inet.ipclient.IpClientException
     */
    public void disconnect() throws IpClientException {
        synchronized (this) {
            try {
                socket.close();
                fireIpDisconnected();
            } catch (Exception e) {
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }

    /**
     * Removes an <code>IpClientListener</code> of events.
     *
     * @param listener the listener to remove.
     */
    public synchronized void removeIpClientListener(IpClientListener listener) {
        listeners.removeElement(listener);
    }

    protected void fireIpConnected() {
        boolean debug = debugFlag;
        IpClientConnectedEvent event = new IpClientConnectedEvent(
                this, hostname, port
        );
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            IpClientListener listener = (IpClientListener) targets.elementAt(i);
            listener.connected(event);
            if (debug) {
                break;
            }
        }
    }

    protected void fireIpDisconnected() {
        boolean debug = debugFlag;
        IpClientDisconnectedEvent event = new IpClientDisconnectedEvent(
                this, hostname, port
        );
        Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            IpClientListener listener = (IpClientListener) targets.
                elementAt(i);
            listener.disconnected(event);
            if (debug) {
                break;
            }
        }
    }

    public static boolean debugFlag = false;

    static {
        final char[] chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; ++index) {
            char ch = chars[index];
            switch (index % 5) {
                case 0:
                    ch ^= 126;
                    break;
                case 1:
                    ch ^= 63;
                    break;
                case 2:
                    ch ^= 64;
                    break;
                case 3:
                    ch ^= 57;
                    break;
                default:
                    ch ^= 75;
                    break;
            }
            chars[index] = ch;
        }
        defaultProxyType = new String(chars).intern();
    }
}
