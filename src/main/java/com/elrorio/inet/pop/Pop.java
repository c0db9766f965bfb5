package com.elrorio.inet.pop;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.util.MD5;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * POP client base. Connects through an <i>IpClient</i> and logs in with USER/PASS
 * or APOP; <i>PopSsl</i> and <i>PopSsh</i> connect over SSL or an SSH tunnel
 * instead.
 * 
 * @see IpClient
 */
public class Pop {
    /**
     * The standard POP3 port; port keeps it until setPort changes it.
     */
    public final static int DEFAULT_PORT = 110;

    /* POP server and credentials */
    protected String hostname = null;
    private String username = null;
    private String password = null;
    protected int port = DEFAULT_PORT;
    protected int timeout = 30000;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    /* 1 selects APOP login, anything else USER/PASS */
    protected int authMode = 0;
    /* streams of the connection */
    protected InputStream in = null;
    protected PrintWriter out = null;

    /* internal connection */
    private IpClient client = null;
    /* proxy settings */
    private String proxyHost = null;
    /**
     * Matches the value clearProxySettings resets to.
     */
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = null;

    private boolean debugEnabled = false;
    /**
     * Guarded by this object's lock; the fire methods dispatch to a copy.
     */
    private final Vector listeners = new Vector();

    /**
     * Constructs an empty <i>Pop</i> object.
     */
    public Pop() {
    }

    /**
     * Constructs a <i>Pop</i> object for the given POP server.
     * 
     * @param hostname
     *            a POP server name
     * @param username
     *            client's username
     * @param password
     *            client's password
     */
    public Pop(final String hostname, final String username,
            final String password) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Sets the port of the POP server.
     */
    public void setPort(final int port) {
        this.port = port;
    }

    /**
     * Sets the credentials used to authenticate at the proxy.
     */
    public void setProxyAuthentication(final String username,
            final String password) {
        this.proxyUser = username;
        this.proxyPassword = password;
    }

    /**
     * Sets the proxy to connect through.
     */
    public void setProxyHost(final String host, final int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Sets the proxy type.
     */
    public void setProxyType(final String type) {
        this.proxyType = type;
    }

    /**
     * Clears all previously set proxy settings for this connection.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, 1080);
        setProxyType(null);
    }

    /**
     * Switches the output of the server responses to <i>System.out</i>.
     */
    public void setDebug(final boolean debug) {
        this.debugEnabled = debug;
    }

    public synchronized void addPopListener(final PopListener listener) {
        listeners.addElement(listener);
    }

    public synchronized void removePopListener(final PopListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Connects to the POP server and logs in.
     * 
     * @throws PopException
     *             if any error occurs during connection attempt
     */
    public void connect() throws PopException {
        try {
            // A new IpClient on each connect; proxy user and type are applied only when a proxy
            // host is set.
            client = new IpClient(hostname, port, connectTimeout);
            if (proxyHost != null) {
                client.setProxyHost(proxyHost, proxyPort);
                client.setProxyAuthentication(proxyUser, proxyPassword);
                client.setProxyType(proxyType);
            }
            // Set before connecting, so it is in place for the greeting read.
            client.setReadTimeout(readTimeout);
            client.connect();
            in = new BufferedInputStream(client.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(client
                    .getOutputStream()));
            // The greeting is read before login because APOP needs the timestamp in it.
            final String line = readLine(in);
            debug(line);
            if (authMode == 1) /* 1 selects APOP login */
                loginAPOP(line);
            else
                loginPASS(line);
            // Fired only after login succeeded; any failure before it, a PopException included, is
            // wrapped again with the same message.
            firePopConnected();
        } catch (final Exception ex) {
            throw new PopException(ex.getMessage(), ex);
        }
    }

    /**
     * Closes the connection and releases the streams.
     * 
     * @throws PopException
     *             if any error occurs during disconnect attempt
     */
    public void disconnect() throws PopException {
        try {
            synchronized (this) {
                // Before connect() client is null; that NullPointerException also comes back as
                // PopException.
                client.disconnect();
            }
        } catch (final Exception ex) {
            throw new PopException(ex.getMessage(), ex);
        } finally {
            // Runs even when the disconnect fails: the streams are dropped and listeners hear of
            // the disconnect in every case.
            out = null;
            in = null;
            firePopDisconnected();
        }
    }

    /**
     * Reads a line, without its line end.
     * 
     * @param input
     *            stream to read from
     * @return the line, or <i>null</i> at the end of the stream
     */
    protected String readLine(final InputStream input) throws IOException {
        // Reads byte by byte up to LF; in is buffered by connect(), so each read need not reach
        // the socket.
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = input.read()) != -1 && c != '\n')
            line.write(c);
        // Null only at the end of the stream with nothing read; a last line without LF is still
        // returned.
        if (c == -1 && line.size() == 0)
            return null;
        final byte[] bytes = line.toByteArray();
        int length = bytes.length;
        // One trailing CR is dropped: "+OK ready\r\n" gives "+OK ready".
        if (length > 0 && bytes[length - 1] == '\r')
            length--;
        // Decoded with the platform default charset.
        return new String(bytes, 0, length);
    }

    /**
     * Writes the line to <i>System.out</i> if debugging is switched on.
     */
    protected void debug(final String line) {
        if (debugEnabled)
            System.out.println(line);
    }

    /**
     * Sends a command and reads the response line.
     * 
     * @param command
     *            the command, without line end
     * @return the response line
     * @throws PopException
     *             if the response is an error or can't be read
     */
    protected String issueCommand(final String command) throws PopException {
        final String response;
        try {
            // CRLF is written explicitly, since println would use the platform line separator.
            out.print(command + "\r\n");
            // The writer does not flush by itself, so the command must be flushed before the reply
            // is awaited.
            out.flush();
            // Fired after the command is sent and before its response is read.
            firePopCommand(command);
            response = readLine(in);
        } catch (final IOException ex) {
            throw new PopException(ex.getMessage(), ex);
        }
        debug(response);
        firePopResponse(response);
        // POP replies start "+OK" or "-ERR"; anything not starting with "+", or a closed stream,
        // becomes a PopException carrying the response line.
        if (response == null || !response.startsWith("+"))
            throw new PopException(response);
        return response;
    }

    /**
     * Logs in with APOP: the MD5 digest of the greeting's timestamp followed
     * by the password.
     * 
     * @param greeting
     *            the greeting line of the server
     */
    protected void loginAPOP(final String greeting) throws PopException {
        // The timestamp runs from the first '<' to the next '>', both kept: "<123.456@host>" is
        // hashed followed by the password.
        final int start = greeting == null ? -1 : greeting.indexOf('<');
        final int end = start == -1 ? -1 : greeting.indexOf('>', start);
        // A null greeting or one without a complete timestamp fails with the greeting as message.
        if (end == -1)
            throw new PopException(greeting);
        final String digest = new MD5(greeting.substring(start, end + 1)
                + password).getHash();
        issueCommand("APOP " + username + " " + digest);
    }

    /**
     * Logs in with USER and PASS.
     * 
     * @param greeting
     *            the greeting line of the server
     */
    protected void loginPASS(final String greeting) throws PopException {
        // If USER is refused, issueCommand throws and PASS is never sent.
        issueCommand("USER " + username);
        issueCommand("PASS " + password);
    }

    protected void firePopConnected() {
        final PopConnectedEvent event = new PopConnectedEvent(this, hostname);
        final Vector targets;
        synchronized (this) {
            // Listeners are copied under the lock and called outside it, so a listener may add or
            // remove listeners during dispatch without upsetting this loop.
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++)
            ((PopListener) targets.elementAt(i)).connected(event);
    }

    protected void firePopDisconnected() {
        final PopDisconnectedEvent event = new PopDisconnectedEvent(this,
                hostname);
        final Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++)
            ((PopListener) targets.elementAt(i)).disconnected(event);
    }

    private void firePopCommand(final String command) {
        final PopCommandEvent event = new PopCommandEvent(this, command);
        final Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++)
            ((PopListener) targets.elementAt(i)).commandSent(event);
    }

    private void firePopResponse(final String response) {
        final PopResponseEvent event = new PopResponseEvent(this, response);
        final Vector targets;
        synchronized (this) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++)
            ((PopListener) targets.elementAt(i)).responseReceived(event);
    }
}
