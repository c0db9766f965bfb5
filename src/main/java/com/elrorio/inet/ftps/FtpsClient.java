package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Logger;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The control connection of an FTP/S session: sends commands, reads replies,
 * secures the channel (implicitly or with an AUTH command) and opens the data
 * connections through {@link FtpsClient$PassiveConnector} or
 * {@link FtpsClient$ActiveConnector}.
 *
 * @see Ftps
 */
public class FtpsClient {

    /**
     * Six numbers from a PASV reply: four address bytes, then the high and low byte of the port.
     */
    private static final Pattern PASSIVE_REPLY = Pattern.compile("(\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d{1,3}),(\\d{1,3})");
    /**
     * The port number between the delimiters of an EPSV reply, as in "|||6446|".
     */
    private static final Pattern EXTENDED_PASSIVE_REPLY = Pattern.compile("\\|\\|\\|(\\d+)\\|");

    /**
     * A reply of the server: its code and its text (every line).
     */
    public static final class Reply {
        private final int code;
        private final String text;

        Reply(int code, String text) {
            this.code = code;
            this.text = text;
        }

        /**
         * @return the three digit reply code
         */
        public int getCode() {
            return code;
        }

        /**
         * @return the reply lines as received
         */
        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Options of the connection and of its data connections, taken from the
     * {@link Ftps} object that opens the client.
     */
    static final class Settings {
        int timeout = 30000;
        /**
         * -1 means linger is not set; see configureSocket.
         */
        int linger = -1;
        int sendBufferSize;
        int receiveBufferSize;
        boolean passive = true;
        boolean useEPSV;
        boolean useEPRT;
        boolean connectBeforeCommand;
        int dataPortStart;
        int dataPortEnd;
        String portAddress;
        String natAddress;
        String encoding;
        FtpsCertificateVerifier certificateVerifier;
        HandshakeCompletedListener handshakeListener;

        /**
         * @return the socket timeout in milliseconds
         */
        public int getTimeout() {
            return timeout;
        }
    }

    private final Settings settings;
    private final ConnectionParameters parameters;
    private final SSLContext sslContext;
    private final String[] cipherSuites;
    private final Logger logger;
    private Socket plainSocket;
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private boolean dataProtected = false;
    private String passiveHost;
    private Reply lastReply;

    private FtpsClient(Ftps ftps, ConnectionParameters parameters, SSLContext sslContext, String[] cipherSuites, Logger logger) {
        Preconditions.checkNotNull(parameters);
        Preconditions.checkNotNull(logger);
        // Without an Ftps object, defaults apply: 30 second timeout, passive mode, no linger.
        this.settings = (ftps == null) ? new Settings() : ftps.getClientSettings();
        this.parameters = parameters;
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        this.logger = logger;
        // Starts as the NAT address from the settings. setPassiveHost can replace it later.
        this.passiveHost = settings.natAddress;
    }

    /**
     * Opens a clear control connection and reads the greeting. The channel
     * may be secured later with {@link #authorize(String)}.
     *
     * @param ftps         the connection whose settings apply, or <code>null</code>
     * @param parameters   host, port and proxy of the server
     * @param sslContext   context used to secure the channels
     * @param cipherSuites cipher suites to enable, or <code>null</code> for the default ones
     * @param logger       receives the commands and replies
     * @return the connected client
     * @throws FtpException if the connection fails or the server refuses it
     */
    public static FtpsClient openPlain(Ftps ftps, ConnectionParameters parameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
        FtpsClient client = new FtpsClient(ftps, parameters, sslContext, cipherSuites, logger);
        client.open(false);
        return client;
    }

    /**
     * Opens a control connection that is secured from the start (implicit
     * SSL) and reads the greeting.
     *
     * @param ftps         the connection whose settings apply, or <code>null</code>
     * @param parameters   host, port and proxy of the server
     * @param sslContext   context used to secure the channels
     * @param cipherSuites cipher suites to enable, or <code>null</code> for the default ones
     * @param logger       receives the commands and replies
     * @return the connected client
     * @throws FtpException if the connection or the handshake fails or the server refuses it
     */
    public static FtpsClient openProtected(Ftps ftps, ConnectionParameters parameters, SSLContext sslContext, String[] cipherSuites, Logger logger) throws FtpException {
        Preconditions.checkNotNull(sslContext);
        FtpsClient client = new FtpsClient(ftps, parameters, sslContext, cipherSuites, logger);
        client.open(true);
        return client;
    }

    private void open(boolean secure) throws FtpException {
        try {
            plainSocket = parameters.createSocket();
            socket = plainSocket;
            // Options are set on the plain socket before wrapping, so the timeout also bounds
            // reads during the handshake.
            configureSocket(this, socket);

            if (secure) {
                socket = wrapSocket(this, socket, false);
                ((SSLSocket) socket).startHandshake();
            }

            openStreams();
        } catch (IOException e) {
            // Closes whatever was opened so a failed connect leaves no socket behind.
            close();
            throw new FtpException(e.getMessage(), e);
        }

        try {
            readResponse();
        } catch (FtpException e) {
            // A refused greeting (code 400 or above) also closes the connection.
            close();
            throw e;
        }
    }

    private void openStreams() throws IOException {
        String encoding = settings.encoding;

        // With no encoding configured, the platform default charset is used.
        if (encoding == null || encoding.length() == 0) {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new OutputStreamWriter(socket.getOutputStream());
        } else {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), encoding));
            writer = new OutputStreamWriter(socket.getOutputStream(), encoding);
        }
    }

    /**
     * Secures a connected socket as the client side of a TLS channel.
     *
     * @param client    the client whose context and settings apply
     * @param socket    the connected socket
     * @param autoClose whether closing the secure socket closes <code>socket</code>
     * @return the secure socket; the handshake is not started yet
     * @throws IOException if the socket cannot be layered
     */
    static Socket wrapSocket(FtpsClient client, Socket socket, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) client.sslContext.getSocketFactory()
                .createSocket(socket, client.parameters.getHost(), socket.getPort(), autoClose);
        sslSocket.setUseClientMode(true);

        if (client.cipherSuites != null) {
            sslSocket.setEnabledCipherSuites(client.cipherSuites);
        }

        if (client.settings.handshakeListener != null) {
            sslSocket.addHandshakeCompletedListener(client.settings.handshakeListener);
        }

        return sslSocket;
    }

    /**
     * Applies the timeout and linger settings to a socket.
     *
     * @param client the client whose settings apply
     * @param socket the socket to configure
     * @throws IOException if an option cannot be set
     */
    static void configureSocket(FtpsClient client, Socket socket) throws IOException {
        socket.setSoTimeout(client.settings.timeout);

        // A negative linger leaves the system default. Zero or more enables linger for that many
        // seconds.
        if (client.settings.linger >= 0) {
            socket.setSoLinger(true, client.settings.linger);
        }
    }

    static int getSendBufferSize(FtpsClient client) {
        return client.settings.sendBufferSize;
    }

    static int getReceiveBufferSize(FtpsClient client) {
        return client.settings.receiveBufferSize;
    }

    static Logger getLogger(FtpsClient client) {
        return client.logger;
    }

    static Settings getSettings(FtpsClient client) {
        return client.settings;
    }

    /**
     * Makes the passive data connections use <code>host</code> instead of the
     * address the server names in its passive replies.
     */
    static void setPassiveHost(FtpsClient client, String host) {
        client.passiveHost = host;
    }

    /**
     * Sends a command line to the server.
     *
     * @param command the command, without line end
     * @throws FtpException if the command cannot be written
     */
    public synchronized void sendCommand(String command) throws FtpException {
        logger.fine(command);
        write(command);
    }

    private void write(String line) throws FtpException {
        try {
            writer.write(line);
            writer.write("\r\n");
            writer.flush();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Reads a reply of the server, every line of a multi-line reply.
     *
     * @return the reply
     * @throws FtpException if the reply cannot be read or reports an error (code 400 and above)
     */
    public synchronized Reply readResponse() throws FtpException {
        StringBuilder text = new StringBuilder();
        int code;

        try {
            String line = readLine();
            text.append(line);
            // A line shorter than three characters or without a numeric code becomes an
            // IOException carrying the line. Below it is turned into an FtpException.
            code = parseCode(line);

            // A hyphen after the code starts a multi-line reply, as in "230-Welcome". Lines are
            // read until one begins with the same code and a space, such as "230 Done".
            if (line.length() > 3 && line.charAt(3) == '-') {
                String end = line.substring(0, 3) + ' ';

                do {
                    line = readLine();
                    text.append('\n').append(line);
                } while (!line.startsWith(end));
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }

        Reply reply = new Reply(code, text.toString());
        // The reply is kept before the error check, so getLastReply also shows a reply that caused
        // an exception.
        lastReply = reply;
        logger.fine(reply.getText());

        // Only codes below 400 are returned: preliminary, completion and intermediate replies.
        if (code >= 400) {
            throw new FtpException(reply.getText());
        }

        return reply;
    }

    private String readLine() throws IOException {
        String line = reader.readLine();

        // readLine returns null when the server closes the stream. That is turned into an error
        // here, so callers never receive a null line.
        if (line == null) {
            throw new EOFException();
        }

        return line;
    }

    private static int parseCode(String line) throws IOException {
        try {
            return Integer.parseInt(line.substring(0, 3));
        } catch (RuntimeException e) {
            throw new IOException(line, e);
        }
    }

    /**
     * @return the reply read last, e.g. the preliminary reply of a transfer
     */
    public synchronized Reply getLastReply() {
        return lastReply;
    }

    /**
     * Sends a command and reads its reply.
     *
     * @param command the command line
     * @return the reply
     * @throws FtpException if the command fails
     */
    public synchronized Reply command(String command) throws FtpException {
        sendCommand(command);
        return readResponse();
    }

    /**
     * Sends the user name.
     *
     * @return the reply; code 331 asks for the password
     * @throws FtpException if the server refuses the user
     */
    public Reply userName(String user) throws FtpException {
        return command("USER " + user);
    }

    /**
     * Sends the password. The password is not logged.
     *
     * @throws FtpException if the server refuses the password
     */
    public synchronized Reply password(String password) throws FtpException {
        // Written directly, not through sendCommand, so the password never reaches the logger.
        write("PASS " + password);
        return readResponse();
    }

    /**
     * Sends the account.
     *
     * @throws FtpException if the server refuses the account
     */
    public Reply account(String account) throws FtpException {
        return command("ACCT " + account);
    }

    /**
     * Asks the server to secure the control channel with the given mechanism
     * and, once it agrees, runs the handshake on the control connection.
     *
     * @param mechanism the security mechanism
     * @throws FtpException if the server refuses or the handshake fails
     */
    public synchronized void authorize(String mechanism) throws FtpException {
        Preconditions.checkNotNull(sslContext);
        // command throws on a refusal (code 400 or above), so the handshake only starts after the
        // server has accepted AUTH.
        command("AUTH " + mechanism);

        try {
            // Without autoClose the plain socket stays open beneath the secure one.
            // clearCommandChannel relies on this to return to it.
            socket = wrapSocket(this, socket, false);
            ((SSLSocket) socket).startHandshake();
            // The old reader and writer are bound to the plain socket. They must be replaced, or
            // commands would still go out in clear text.
            openStreams();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Sets the protection buffer size to 0, as a secure stream needs.
     *
     * @throws FtpException if the server refuses
     */
    public Reply bufferSize() throws FtpException {
        return command("PBSZ 0");
    }

    /**
     * Sets the protection level of the data connections.
     *
     * @param level <code>'C'</code> for clear, <code>'P'</code> for private
     * @throws FtpException if the server refuses the level
     */
    public synchronized Reply protectionLevel(char level) throws FtpException {
        Reply reply = command("PROT " + level);
        // Set only after the server accepted PROT, since a refusal throws first. Any level other
        // than 'C' makes the later data connections secured.
        dataProtected = level != 'C';
        return reply;
    }

    /**
     * @return the verifier consulted after the handshake, or <code>null</code>
     */
    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return settings.certificateVerifier;
    }

    /**
     * Returns the control channel to clear text (CCC command).
     *
     * @param shutdown whether to close the secure layer with a close_notify first
     * @throws FtpException if the server refuses
     */
    public synchronized void clearCommandChannel(boolean shutdown) throws FtpException {
        command("CCC");

        // If the control channel was never secured, there is no secure layer to drop.
        if (socket == plainSocket) {
            return;
        }

        try {
            if (shutdown) {
                socket.shutdownOutput();
            }

            // Commands and replies now use the plain socket again, so the streams are rebuilt over
            // it.
            socket = plainSocket;
            openStreams();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Opens a data connection, passive or active as the settings say, and
     * starts the transfer with <code>command</code>. The preliminary reply is
     * read; the final one is read by the caller after the data socket is closed.
     *
     * @param command the transfer command (list, retrieve, store...)
     * @return the data socket, secured when the protection level is private
     * @throws FtpException if the data connection cannot be opened or the command fails
     */
    public Socket openDataConnection(String command) throws FtpException {
        // The connector is always closed after the transfer command, even on failure. The returned
        // data socket is not closed by this.
        FtpsClient$DataConnector connector = settings.passive ? createPassiveConnector() : createActiveConnector();

        try {
            return connector.openConnection(command);
        } finally {
            connector.close();
        }
    }

    private FtpsClient$DataConnector createPassiveConnector() throws FtpException {
        String host = parameters.getHost();
        int port;

        // An EPSV reply carries only a port, as in "(|||6446|)". The data connection then goes to
        // the control host, and passiveHost is not applied.
        if (settings.useEPSV) {
            Reply reply = command("EPSV");
            Matcher matcher = EXTENDED_PASSIVE_REPLY.matcher(reply.getText());

            if (!matcher.find()) {
                throw new FtpException(reply.getText());
            }

            port = Integer.parseInt(matcher.group(1));
        } else {
            Reply reply = command("PASV");
            // The first three characters are the reply code. They are left out so the search
            // starts in the reply text.
            Matcher matcher = PASSIVE_REPLY.matcher(reply.getText().substring(3));

            if (!matcher.find()) {
                throw new FtpException(reply.getText());
            }

            host = matcher.group(1) + '.' + matcher.group(2) + '.' + matcher.group(3) + '.' + matcher.group(4);
            // The port travels as two bytes, high then low: for a reply of "(192,168,1,2,19,137)"
            // the port is 19 * 256 + 137 = 5001.
            port = Integer.parseInt(matcher.group(5)) * 256 + Integer.parseInt(matcher.group(6));

            // A configured NAT address, or one set by setPassiveHost, replaces the address the
            // server announced. The port is still the announced one.
            if (passiveHost != null) {
                host = passiveHost;
            }
        }

        if (parameters.getProxyHost() == null) {
            return new FtpsClient$PassiveConnector(this, this, host, parameters.getHost(), port, settings.timeout,
                    dataProtected, settings.connectBeforeCommand);
        }

        return new FtpsClient$PassiveConnector(this, this, host, parameters.getHost(), port, settings.timeout,
                dataProtected, settings.connectBeforeCommand, parameters.getProxyHost(), parameters.getProxyPort(),
                parameters.getProxyUserId(), parameters.getProxyPassword(), parameters.getProxyType());
    }

    private FtpsClient$DataConnector createActiveConnector() throws FtpException {
        FtpsClient$ActiveConnector connector = new FtpsClient$ActiveConnector(this, settings.dataPortStart,
                settings.dataPortEnd, dataProtected, sslContext);

        try {
            FtpsClient$ActiveModeData data = createActiveModeData(connector.getLocalPort());
            command((data.isEPRTRequired() ? "EPRT " : "PORT ") + data.getCommandData());
            return connector;
        } catch (FtpException e) {
            connector.close();
            throw e;
        }
    }

    private FtpsClient$ActiveModeData createActiveModeData(int port) throws FtpException {
        // By default the data port is announced on the local address of the control connection.
        InetAddress address = socket.getLocalAddress();

        if (settings.portAddress != null) {
            // The configured address is resolved on its own thread so that the wait is bounded by
            // the socket timeout. If it is unresolved by then, the call fails with the configured
            // address as the message.
            FtpsClient$AsyncReverseDNSLookup lookup = new FtpsClient$AsyncReverseDNSLookup(this, settings.portAddress);
            lookup.start();

            try {
                lookup.join(settings.timeout);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller. The resolution check below then
                // decides whether to go on.
                Thread.currentThread().interrupt();
            }

            if (!FtpsClient$AsyncReverseDNSLookup.isResolved(lookup)) {
                throw new FtpException(settings.portAddress);
            }

            try {
                address = InetAddress.getByName(FtpsClient$AsyncReverseDNSLookup.getHost(lookup));
            } catch (IOException e) {
                throw new FtpException(e.getMessage(), e);
            }
        }

        String host = address.getHostAddress();

        // An IPv6 address cannot be written in PORT form, so EPRT is used for it even when useEPRT
        // is off.
        if (settings.useEPRT || address instanceof Inet6Address) {
            int family = (address instanceof Inet6Address) ? 2 : 1;
            return new FtpsClient$ActiveModeData(this, host, "|" + family + "|" + host + "|" + port + "|");
        }

        return new FtpsClient$ActiveModeData(this, host, host.replace('.', ',') + ',' + (port >> 8) + ',' + (port & 0xff));
    }

    /**
     * @return whether the control connection is open
     */
    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Ends the session (QUIT) if the connection is open and closes it.
     */
    public synchronized void quit() {
        try {
            // QUIT is only sent on an open connection. Its failure is ignored, because the
            // connection is closed in any case.
            if (isConnected()) {
                command("QUIT");
            }
        } catch (FtpException ignored) {
        } finally {
            close();
        }
    }

    /**
     * Closes the control connection without ending the session.
     */
    public synchronized void close() {
        // Both sockets are closed because the secure layer does not close the plain socket. Before
        // AUTH they are the same socket, and closing it twice has no further effect.
        IoUtils.closeQuietly(socket);
        IoUtils.closeQuietly(plainSocket);
    }
}
