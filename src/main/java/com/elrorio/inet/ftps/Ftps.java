/*
 * FTP/S client that stores connection settings, opens a session through a connection strategy
 * chosen by the connection type, and runs directory, listing and transfer operations over the
 * resulting FtpsClient. connect builds the client from a settings snapshot, connection parameters
 * and an SSL context, logs in, sends the TYPE matching the transfer mode and caches the working
 * directory. Transfers open a data socket on the client, optionally wrap it for compression, and
 * let the transfer mode copy the bytes. Shared state includes the cached currentDir, the local
 * directory that directory downloads swap temporarily, a copy-on-write listener vector and a
 * volatile interrupt flag. Most methods need a connected client first.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.CRCComputer;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.FileSearchEnumerator;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Logger;
import com.elrorio.util.Logger$Level;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.RegexFilterFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.commons.net.ftp.parser.CompositeFileEntryParser;
import org.apache.commons.net.ftp.parser.NTFTPEntryParser;
import org.apache.commons.net.ftp.parser.UnixFTPEntryParser;

/**
 * <p>FTP/S client, the secure twin of {@link com.elrorio.inet.ftp.Ftp}. The
 * control connection is opened by the {@link Ftps$ConnectionStrategy} of the
 * connection type (explicit AUTH TLS or AUTH SSL, implicit SSL or plain) and
 * run by an {@link FtpsClient}; data is moved by the transfer mode (auto,
 * ascii or binary).</p>
 * <p>Methods in this class do not throw {@link IOException}. Instead
 * {@link IOException}s are rethrown as {@link FtpException}.</p>
 *
 * @see FtpsClient
 */
public class Ftps {
    /** transfer mode: auto */
    public static final int AUTO = 0;
    /** transfer mode: ascii (text) */
    public static final int ASCII = 1;
    /** transfer mode: binary (raw) */
    public static final int BINARY = 2;

    /** connection type: explicit, AUTH TLS */
    public static final int AUTH_TLS = 0;
    /** connection type: explicit, AUTH SSL */
    public static final int AUTH_SSL = 1;
    /** connection type: implicit SSL */
    public static final int IMPLICIT_SSL = 2;
    /** connection type: no security */
    public static final int PLAIN = 3;

    public static boolean toggle;
    public static boolean flowFlag;

    /**
     * Initial value of port; the proxy default of 1080 is also what clearProxySettings restores.
     */
    private static final int DEFAULT_PORT = 21;
    private static final int DEFAULT_PROXY_PORT = 1080;

    private String hostname;
    private String username;
    private String password;
    private int port = DEFAULT_PORT;
    private int connectionType = AUTH_TLS;
    /**
     * Copied both into the client Settings and into the ConnectionParameters at each connect, so a
     * change takes effect on the next connect.
     */
    private int timeout = 30000;
    private int linger = -1;
    private boolean passive = true;
    private boolean useEPSV = false;
    private boolean useEPRT = false;
    private boolean autoDetectIpv6 = false;
    private boolean connectBeforeCommand = false;
    private int dataPortStart;
    private int dataPortEnd;
    private String portAddress;
    private String natAddress;
    private boolean compression = false;
    private boolean errorOnSizeCommand = false;
    private boolean shutdownCCC = false;
    /**
     * 8 * 1024 = 8192; package-level helpers read it through both bufferSize and
     * getProgressBlockSize.
     */
    private int blockTransferSize = 8 * 1024;
    private boolean preserveUploadTimestamp = false;
    private boolean preserveDownloadTimestamp = false;
    private TimeZone timeZone = TimeZone.getDefault();
    private File localDir;
    private FtpFileParser ftpFileParser;
    private boolean debug = false;
    private PrintStream debugStream = System.out;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyHostname;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyType;
    private String wireEncoding;
    /**
     * Treated as copy-on-write by addFtpListener, so fireEvent can iterate a snapshot while
     * another thread adds a listener; setListeners installs the caller's vector as it is.
     */
    private Vector listeners = new Vector();
    private HandshakeCompletedListener sslHandshakeCompletedListener;
    private FtpsCertificateVerifier ftpsCertificateVerifier;
    private KeyManager[] keyManagers;
    private TrustManager[] trustManagers;
    /**
     * Starts as binary mode from the constructor and is replaced by setAscii, setBinary and
     * setAuto; its code decides which TYPE command sendType sends.
     */
    private Ftps$TransferMode transferMode;
    /**
     * Volatile because interrupt() writes it without taking the object lock, possibly while
     * another thread holds that lock inside a transfer loop; loops check it between files, and
     * connect clears it.
     */
    private volatile boolean interrupted = false;
    private FtpsClient client;
    /**
     * Cached result of PWD, refreshed after every CWD or CDUP made through setDir and setDirUp and
     * after login; events carry it as the remote path, and the multi-threaded directory transfers
     * use it as their remote root.
     */
    private String currentDir = "";
    /**
     * Maps a bare file name to the thread item transferring it, so abortDownloadThread can find
     * the item by name; two files with the same name in different subdirectories share one key,
     * and the later put wins.
     */
    private final HashMap<String, Ftps$FtpsDownloadItem> downloadItems = new HashMap<String, Ftps$FtpsDownloadItem>();
    private final HashMap<String, Ftps$FtpsUploadItem> uploadItems = new HashMap<String, Ftps$FtpsUploadItem>();

    //////////////////////
    // Constructors    //
    //////////////////////

    /**
     * Constructs an <code>Ftps</code> object; set the host and the credentials
     * before connecting.
     */
    public Ftps() {
        // check for valid license
        // if not valid, throw exception
        LicenseChecker LC = new LicenseChecker();
        // A failed license check throws an unchecked exception carrying the checker's messages, so
        // no instance exists without passing it; every other constructor chains here.
        if (!LC.isLicenseValid())
            throw new RuntimeException(LC.getMessages());

        transferMode = new Ftps$BinaryMode(this);
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for the supplied username
     */
    public Ftps(String host, String user, String pass) {
        // Chains to the no-argument constructor first so the license check and the default mode
        // run before the fields are set.
        this();
        hostname = host;
        username = user;
        password = pass;
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for the supplied username
     * @param port port on host to connect
     */
    public Ftps(String host, String user, String pass, int port) {
        this(host, user, pass);
        this.port = port;
    }

    ///////////////////////////////////
    // Settings                      //
    ///////////////////////////////////

    public synchronized void setHostname(String host) {
        hostname = host;
    }

    public synchronized String getHostname() {
        return hostname;
    }

    public synchronized void setUsername(String user) {
        username = user;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized void setPassword(String pass) {
        password = pass;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public synchronized int getPort() {
        return port;
    }

    /**
     * Sets how the connection is secured: {@link #AUTH_TLS}, {@link #AUTH_SSL},
     * {@link #IMPLICIT_SSL} or {@link #PLAIN}.
     */
    public synchronized void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public synchronized int getConnectionType() {
        return connectionType;
    }

    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    public synchronized boolean getPassive() {
        return passive;
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
    }

    public synchronized boolean getUseEPRT() {
        return useEPRT;
    }

    /**
     * Sets whether the extended passive and port commands are used when the
     * server's address is an IPv6 address.
     */
    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public synchronized void setDataPortRange(int start, int end) {
        dataPortStart = start;
        dataPortEnd = end;
    }

    public synchronized int getDataPortStart() {
        return dataPortStart;
    }

    public synchronized int getDataPortEnd() {
        return dataPortEnd;
    }

    /**
     * Sets the address sent in active mode instead of the local address.
     */
    public synchronized void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    public synchronized String getPortAddress() {
        return portAddress;
    }

    /**
     * Sets the address used for passive data connections instead of the one
     * the server names.
     *
     * @throws FtpException if the address is not valid
     */
    public synchronized void setNATAddress(String address) throws FtpException {
        // Resolving the address here makes an unknown host fail in the setter rather than later at
        // a data connection; UnknownHostException is an IOException, so it is wrapped, and
        // natAddress keeps its previous value on failure.
        try {
            java.net.InetAddress.getByName(address);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }

        natAddress = address;
    }

    /**
     * Sets the compression flag; compressed transfers need a server that
     * supports mode Z.
     */
    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    public synchronized boolean getCompression() {
        return compression;
    }

    public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
        this.errorOnSizeCommand = errorOnSizeCommand;
    }

    public synchronized boolean getErrorOnSizeCommand() {
        return errorOnSizeCommand;
    }

    /**
     * Sets whether {@link #clearCommandChannel()} closes the secure layer with
     * a close_notify before going on in clear text.
     */
    public synchronized void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    public synchronized boolean getShutdownCCC() {
        return shutdownCCC;
    }

    public synchronized void setBlockTransferSize(int size) {
        blockTransferSize = size;
    }

    public synchronized int getBlockTransferSize() {
        return blockTransferSize;
    }

    public synchronized void setPreserveUploadTimestamp(boolean preserve) {
        preserveUploadTimestamp = preserve;
    }

    public synchronized boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    public synchronized void setPreserveDownloadTimestamp(boolean preserve) {
        preserveDownloadTimestamp = preserve;
    }

    public synchronized boolean getPreserveDownloadTimestamp() {
        return preserveDownloadTimestamp;
    }

    public synchronized void setTimezone(TimeZone tz) {
        timeZone = tz;
    }

    public synchronized TimeZone getTimeZone() {
        return timeZone;
    }

    public synchronized void setLocalDir(File dir) {
        localDir = dir;
    }

    /**
     * @return the local directory; the working directory if none is set
     */
    public synchronized File getLocalDir() {
        // Lazily falls back to the JVM's working directory and stores it, so later calls return
        // the same File until setLocalDir changes it.
        if (localDir == null) {
            localDir = new File(System.getProperty("user.dir"));
        }

        return localDir;
    }

    public synchronized Enumeration getLocalDirListing() {
        return new FileSearchEnumerator(getLocalDir().toString(), "", false, true, false);
    }

    public synchronized void setFtpFileParser(FtpFileParser parser) {
        ftpFileParser = parser;
    }

    public FtpFileParser getFtpFileParser() {
        return ftpFileParser;
    }

    public synchronized void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized boolean getDebug() {
        return debug;
    }

    public synchronized void setDebugStream(PrintStream ps) {
        debugStream = ps;
    }

    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    public void setProxyAuthentication(String user, String pass) {
        proxyUsername = user;
        proxyPassword = pass;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyHost(String host, int port) {
        proxyHostname = host;
        proxyPort = port;
    }

    public String getProxyHostname() {
        return proxyHostname;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void clearProxySettings() {
        // Clears credentials, host and type, and puts the port back to 1080.
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(null);
    }

    public synchronized void setWireEncoding(String encoding) {
        wireEncoding = encoding;
    }

    public synchronized String getWireEncoding() {
        return wireEncoding;
    }

    /**
     * @return <code>null</code>: no disk encoding is set, so text transfers convert no characters
     */
    public synchronized String getDiskEncoding() {
        // A constant null regardless of any setting.
        return null;
    }

    public synchronized void setSslHandshakeCompletedListener(HandshakeCompletedListener listener) {
        sslHandshakeCompletedListener = listener;
    }

    /**
     * Sets the verifier asked, once the channel is secure, whether the server
     * is trusted. Without one the server certificate is accepted.
     */
    public synchronized void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        ftpsCertificateVerifier = verifier;
    }

    /**
     * Sets the certificates this client presents.
     *
     * @throws FtpException if the key store cannot be used
     */
    public synchronized void setClientCertificates(KeyStore keyStore, String password) throws FtpException {
        try {
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // A null password is passed on as a null char array rather than an empty one.
            factory.init(keyStore, password == null ? null : password.toCharArray());
            keyManagers = factory.getKeyManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setClientCertificates(String keyStorePath, String keyStorePassword) throws FtpException {
        setClientCertificates(keyStorePath, keyStorePassword, KeyStore.getDefaultType());
    }

    public void setClientCertificates(String keyStorePath, String keyStorePassword, String keyStoreType) throws FtpException {
        setClientCertificates(loadKeyStore(keyStorePath, keyStorePassword, keyStoreType), keyStorePassword);
    }

    /**
     * Sets the certificates of the servers this client trusts. Without them
     * the JDK's default trust store applies.
     *
     * @throws FtpException if the key store cannot be used
     */
    public synchronized void setServerCertificates(KeyStore keyStore) throws FtpException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setServerCertificates(String keyStorePath, String keyStorePassword) throws FtpException {
        setServerCertificates(keyStorePath, keyStorePassword, KeyStore.getDefaultType());
    }

    public void setServerCertificates(String keyStorePath, String keyStorePassword, String keyStoreType) throws FtpException {
        setServerCertificates(loadKeyStore(keyStorePath, keyStorePassword, keyStoreType));
    }

    /**
     * Any failure in creating, opening or loading the store is wrapped in FtpException; in stays
     * null when the file cannot be opened, and the finally block closes it whenever it was opened.
     */
    private static KeyStore loadKeyStore(String path, String password, String type) throws FtpException {
        InputStream in = null;

        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            in = new FileInputStream(path);
            keyStore.load(in, password == null ? null : password.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Sets the protection level of the data connections ('C' clear, 'P' private).
     *
     * @throws FtpException if the server refuses the level
     */
    public synchronized void setProtectionLevel(char level) throws FtpException {
        // Needs a live session: client() throws when not connected.
        client().protectionLevel(level);
    }

    /**
     * @return the transfer mode: {@link #AUTO}, {@link #ASCII} or {@link #BINARY}
     */
    public synchronized int getMode() {
        return transferMode.getCode();
    }

    public synchronized void setAscii() throws FtpException {
        transferMode = new Ftps$TextMode(this);
        // sendType sends nothing when disconnected; the new mode is then sent by connect after
        // login.
        sendType();
    }

    public synchronized void setBinary() throws FtpException {
        transferMode = new Ftps$BinaryMode(this);
        sendType();
    }

    /**
     * Chooses the transfer mode of each file by its content type.
     *
     * @throws FtpException if the binary mode cannot be set
     */
    public synchronized void setAuto(boolean auto) throws FtpException {
        // setAuto(false) behaves exactly like setBinary.
        if (!auto) {
            setBinary();
            return;
        }

        transferMode = new Ftps$AutoMode(this);
        sendType();
    }

    private void sendType() throws FtpException {
        if (isConnected()) {
            // Only ASCII mode sends TYPE A; both AUTO (code 0) and BINARY (code 2) send TYPE I.
            command(transferMode.getCode() == ASCII ? "TYPE A" : "TYPE I");
        }
    }

    ///////////////////////////////////
    // Listeners and events          //
    ///////////////////////////////////

    public synchronized void addFtpListener(FtpListener listener) {
        // Builds a new vector and swaps the reference, so any snapshot fireEvent already took is
        // never modified.
        Vector newListeners = (Vector) listeners.clone();
        newListeners.addElement(listener);
        listeners = newListeners;
    }

    public synchronized Vector getListeners() {
        return listeners;
    }

    public synchronized void setListeners(Vector listeners) {
        this.listeners = listeners;
    }

    /**
     * Fires an {@link FtpEvent} to the registered listeners.
     */
    protected void fireEvent(FtpEvent event) {
        Vector current;

        // Takes the current vector reference under the lock; the loop then works on that snapshot,
        // so a listener added during delivery gets no copy of this event.
        synchronized (this) {
            current = listeners;
        }

        for (Object listener : current) {
            // Each element is cast to FtpListener, so a vector set through setListeners must hold
            // only FtpListeners; the event's accept decides which listener method, if any, is
            // called.
            event.accept((FtpListener) listener);
        }
    }

    ///////////////////////////////////
    // Connection                    //
    ///////////////////////////////////

    private Ftps$ConnectionStrategy createStrategy(int type) {
        // Any value other than AUTH_SSL, IMPLICIT_SSL or PLAIN, including AUTH_TLS itself, selects
        // the AUTH TLS strategy; for example a type of 7 connects with AUTH TLS.
        switch (type) {
            case AUTH_SSL:
                return new Ftps$AuthSslStrategy();
            case IMPLICIT_SSL:
                return new Ftps$ImplicitSslStrategy();
            case PLAIN:
                return new Ftps$DefaultStrategy();
            default:
                return new Ftps$AuthTlsStrategy();
        }
    }

    /**
     * Builds a fresh Settings object from the current fields, so setter calls made after this
     * snapshot do not change it.
     */
    synchronized FtpsClient.Settings getClientSettings() {
        FtpsClient.Settings settings = new FtpsClient.Settings();
        settings.timeout = timeout;
        settings.linger = linger;
        settings.passive = passive;
        settings.useEPSV = useEPSV;
        settings.useEPRT = useEPRT;
        settings.connectBeforeCommand = connectBeforeCommand;
        settings.dataPortStart = dataPortStart;
        settings.dataPortEnd = dataPortEnd;
        settings.portAddress = portAddress;
        settings.natAddress = natAddress;
        settings.encoding = wireEncoding;
        settings.certificateVerifier = ftpsCertificateVerifier;
        settings.handshakeListener = sslHandshakeCompletedListener;
        return settings;
    }

    /**
     * Null key or trust manager arrays, the state before any certificates are set, make
     * SSLContext.init fall back to the installed defaults.
     */
    private SSLContext createSslContext() throws FtpException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private ConnectionParameters createConnectionParameters() {
        return new ConnectionParameters(hostname, port, timeout, proxyHostname, proxyPort, proxyUsername,
                proxyPassword, proxyType);
    }

    /**
     * Connects to the host with the connection type's strategy and logs in.
     *
     * @throws FtpException if the connection or the login fails
     */
    public synchronized void connect() throws FtpException {
        connect(createStrategy(connectionType));
    }

    /**
     * Connects to the host and logs in.
     *
     * @param implicitSsl <code>true</code> to secure the connection from the
     *                    start, else the connection type's strategy is used
     * @throws FtpException if the connection or the login fails
     */
    public synchronized void connect(boolean implicitSsl) throws FtpException {
        connect(createStrategy(implicitSsl ? IMPLICIT_SSL : connectionType));
    }

    /**
     * Drops any existing session before opening a new one and clears the interrupt flag; the
     * logger writes to debugStream at FINE only when debug is set.
     */
    private void connect(Ftps$ConnectionStrategy strategy) throws FtpException {
        if (isConnected()) {
            disconnect();
        }

        interrupted = false;
        Logger logger = new Logger(debug ? Logger$Level.FINE : Logger$Level.OFF, debugStream);
        client = strategy.createClient(this, createConnectionParameters(), createSslContext(), null, logger);

        // Any FtpException from login, TYPE, extensions or PWD disconnects before being rethrown,
        // so a failed connect leaves isConnected false.
        try {
            strategy.authenticate(client, username, password, null);
            sendType();

            // Only compression and autoDetectIpv6 trigger work inside applyExtensions; useEPSV and
            // useEPRT already reach the client through getClientSettings.
            if (useEPSV || useEPRT || autoDetectIpv6 || compression) {
                applyExtensions();
            }

            currentDir = getDir();
        } catch (FtpException e) {
            disconnect();
            throw e;
        }
    }

    private void applyExtensions() throws FtpException {
        if (compression) {
            command("MODE Z");
        }

        // A colon in the host name is taken as an IPv6 literal: "::1" turns on EPSV and EPRT in
        // the live client's settings, while a name without a colon leaves them as configured.
        if (autoDetectIpv6 && hostname != null && hostname.indexOf(':') >= 0) {
            FtpsClient.getSettings(client).useEPSV = true;
            FtpsClient.getSettings(client).useEPRT = true;
        }
    }

    /**
     * Logs in again with the current user name and password.
     *
     * @throws FtpException if the server refuses
     */
    public synchronized void login() throws FtpException {
        // Always authenticates through the plain strategy, whatever the connection type, on the
        // already open client.
        new Ftps$DefaultStrategy().authenticate(client(), username, password, null);
    }

    public synchronized boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Ends the session and closes the connection.
     */
    public synchronized void disconnect() {
        // Sets client to null after QUIT, so a second call does nothing and isConnected returns
        // false.
        if (client != null) {
            client.quit();
            client = null;
        }
    }

    /**
     * Returns the control channel to clear text after the login (CCC).
     *
     * @throws FtpException if the server refuses
     */
    public synchronized void clearCommandChannel() throws FtpException {
        client().clearCommandChannel(shutdownCCC);
    }

    private FtpsClient client() throws FtpException {
        if (client == null) {
            // All command methods route through here, so using them before connect fails with an
            // FtpException wrapping IllegalStateException.
            throw new FtpException(new IllegalStateException());
        }

        return client;
    }

    private FtpsClient.Reply command(String command) throws FtpException {
        return client().command(command);
    }

    /**
     * Sends a raw command to the server.
     *
     * @return the reply of the server
     * @throws FtpException if the server reports an error
     */
    public synchronized String issueCommand(String command) throws FtpException {
        return command(command).getText();
    }

    /**
     * Reads a reply of the server, e.g. the final reply of a transfer.
     *
     * @throws FtpException if the server reports an error
     */
    public synchronized void readResponse() throws FtpException {
        client().readResponse();
    }

    /**
     * @return the features the server announces (FEAT), one per element
     */
    public synchronized Enumeration getFeatures() throws FtpException {
        Vector features = new Vector();
        // The first and last lines of the multi-line FEAT reply are treated as framing and
        // skipped; a four-line reply yields its two middle lines, and a single-line reply yields
        // none.
        String[] lines = command("FEAT").getText().split("\n");

        for (int i = 1; i < lines.length - 1; i++) {
            features.addElement(lines[i].trim());
        }

        return features.elements();
    }

    /**
     * @return whether the server announces the feature; <code>false</code>
     *         if the server refuses the FEAT command
     * @throws FtpException if the client is not connected
     */
    public boolean isFeatureSupported(String feature) throws FtpException {
        // Not synchronized itself; getFeatures takes the lock.
        Enumeration features;

        try {
            features = getFeatures();
        } catch (FtpException e) {
            // A refused FEAT on a live connection means no feature is supported, but if the
            // connection is gone the error is passed on.
            if (!isConnected()) {
                throw e;
            }

            return false;
        }

        for (Enumeration e = features; e.hasMoreElements(); ) {
            String line = (String) e.nextElement();
            int end = line.indexOf(' ');

            // Compares only the word before the first space, ignoring case: the line "REST STREAM"
            // matches a query for "rest".
            if ((end < 0 ? line : line.substring(0, end)).equalsIgnoreCase(feature)) {
                return true;
            }
        }

        return false;
    }

    public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
        command("SITE PSWD " + oldPassword + " " + newPassword);
    }

    /**
     * Not synchronized, so another thread can set the flag while a transfer holds the lock; bulk
     * loops stop before their next file.
     */
    public void interrupt() {
        interrupted = true;
    }

    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Only clears the flag; connect clears it as well.
     */
    public void reset() {
        interrupted = false;
    }

    ///////////////////////////////////
    // Directories                   //
    ///////////////////////////////////

    public synchronized void setDir(String path) throws FtpException {
        // An empty or null path sends no CWD, yet currentDir is still refreshed from PWD.
        if (ByteDecoder.isNotEmpty(path)) {
            command("CWD " + path);
        }

        currentDir = getDir();
    }

    public synchronized void setDirUp() throws FtpException {
        command("CDUP");
        currentDir = getDir();
    }

    /**
     * @return the current remote directory (PWD)
     */
    public synchronized String getDir() throws FtpException {
        // Takes the text between the first and last double quote: a reply of 257 "/pub/x" is
        // current gives /pub/x. Without a usable quote pair it drops the first four characters
        // (code and space), so "257 /pub" gives /pub.
        String text = command("PWD").getText();
        int start = text.indexOf('"');
        int end = text.lastIndexOf('"');

        if (start < 0 || end <= start) {
            return text.substring(4).trim();
        }

        return text.substring(start + 1, end);
    }

    public synchronized void makeDir(String dirPath) throws FtpException {
        command("MKD " + dirPath);
    }

    /**
     * Creates a remote directory and every missing parent.
     */
    public synchronized void makeDirRecursive(String dirPath) throws FtpException {
        // createRemoteDirs leaves the session inside the new directory, so the finally block
        // returns to the starting directory even when creation fails part way.
        String baseDir = getDir();

        try {
            createRemoteDirs(this, dirPath);
        } finally {
            setDir(baseDir);
        }
    }

    public synchronized void deleteDir(String dirPath) throws FtpException {
        deleteDir(dirPath, false);
    }

    /**
     * Removes a remote directory.
     *
     * @param recursive <code>true</code> to delete its contents first
     */
    public synchronized void deleteDir(String dirPath, boolean recursive) throws FtpException {
        // Changes into the directory, deletes subdirectories recursively and files by their bare
        // names, then returns to the starting directory before RMD, because dirPath is resolved
        // relative to where the call began.
        if (recursive) {
            String baseDir = getDir();
            setDir(dirPath);

            try {
                for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
                    FtpFile file = (FtpFile) e.nextElement();

                    if (file.isDirectory()) {
                        deleteDir(file.getFilename(), true);
                    } else {
                        deleteFile(file.getFilename());
                    }
                }
            } finally {
                setDir(baseDir);
            }
        }

        command("RMD " + dirPath);
    }

    public synchronized void deleteFile(String fileName) throws FtpException {
        command("DELE " + fileName);
    }

    public synchronized void renameFile(String oldName, String newName) throws FtpException {
        command("RNFR " + oldName);
        command("RNTO " + newName);
        // The event fires only after both RNFR and RNTO succeed, carrying the cached currentDir.
        fireEvent(new FtpRenameFileEvent(this, oldName, newName, currentDir));
    }

    public synchronized void mdelete(String pattern) throws FtpException {
        NameFilter filter = createFilter(pattern);

        // Stops before the next entry once interrupted; matching directories are removed with a
        // non-recursive deleteDir.
        for (Enumeration e = getDirListing(); e.hasMoreElements() && !interrupted; ) {
            FtpFile file = (FtpFile) e.nextElement();

            if (filter.accepts(file.getFilename())) {
                if (file.isDirectory()) {
                    deleteDir(file.getFilename());
                } else {
                    deleteFile(file.getFilename());
                }
            }
        }
    }

    /**
     * Creates a directory below the local directory.
     */
    public synchronized File makeLocalDir(String dirPath) {
        File dir = new File(getLocalDir(), dirPath);
        dir.mkdirs();
        return dir;
    }

    ///////////////////////////////////
    // Listings                      //
    ///////////////////////////////////

    private static NameFilter createFilter(String pattern) throws FtpException {
        try {
            // A null or empty pattern accepts every name; an invalid regular expression surfaces
            // as FtpException.
            return ByteDecoder.isNotEmpty(pattern) ? new RegexFilterFactory().createFilter(pattern) : new AcceptAllFilter();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static String withArgument(String command, String argument) {
        // withArgument("LIST", "") gives "LIST"; withArgument("LIST", "pub") gives "LIST pub".
        return ByteDecoder.isNotEmpty(argument) ? command + " " + argument : command;
    }

    /**
     * Reads the whole data connection into memory before returning, closing the stream in a
     * finally block even on failure.
     */
    private byte[] readData(String command) throws FtpException {
        Socket socket = client().openDataConnection(command);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            InputStream in = new Ftps$DataConnectionInputStream(this, socket);

            try {
                IoUtils.copyStream(in, out);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }

        return out.toByteArray();
    }

    private BufferedReader readLines(String command) throws FtpException {
        byte[] data = readData(command);

        try {
            // Decodes with wireEncoding when set, otherwise with the platform default charset; an
            // unknown encoding name becomes FtpException.
            return new BufferedReader(ByteDecoder.isNotEmpty(wireEncoding)
                    ? new InputStreamReader(new ByteArrayInputStream(data), wireEncoding)
                    : new InputStreamReader(new ByteArrayInputStream(data)));
        } catch (UnsupportedEncodingException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * A custom parser's enumeration is copied in full; without one, each line goes to a composite
     * Commons Net parser trying the Unix and then the NT format, and lines it returns null for are
     * skipped.
     */
    private Vector parseListing(BufferedReader reader, FtpFileParser parser) throws FtpException {
        Vector files = new Vector();

        try {
            if (parser != null) {
                for (Enumeration e = parser.parse(reader); e.hasMoreElements(); ) {
                    files.addElement(e.nextElement());
                }

                return files;
            }

            FTPFileEntryParser entryParser = new CompositeFileEntryParser(
                    new FTPFileEntryParser[]{new UnixFTPEntryParser(), new NTFTPEntryParser()});
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                FTPFile entry = entryParser.parseFTPEntry(line);

                if (entry == null) {
                    continue;
                }

                FtpFile file = new FtpFile(entry.getName(), line, null);
                file.setDirectory(entry.isDirectory());
                file.setFilesize(Long.toString(entry.getSize()));
                file.setOwner(entry.getUser());
                file.setGroup(entry.getGroup());
                file.setLinkTarget(entry.getLink());

                // Date and time are formatted in the timestamp's own time zone, as yyyy-MM-dd and
                // HH:mm:ss strings, so they read as the listing showed them.
                if (entry.getTimestamp() != null) {
                    dateFormat.setTimeZone(entry.getTimestamp().getTimeZone());
                    timeFormat.setTimeZone(entry.getTimestamp().getTimeZone());
                    file.setDate(dateFormat.format(entry.getTimestamp().getTime()));
                    file.setTime(timeFormat.format(entry.getTimestamp().getTime()));
                }

                files.addElement(file);
            }

            return files;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Lists a remote directory (LIST), parsed by the {@link FtpFileParser}
     * when one is set.
     *
     * @return an enumeration of {@link FtpFile}s
     */
    public synchronized Enumeration getDirListing(String dirPath) throws FtpException {
        // Uses the configured FtpFileParser when one is set, else the built-in Unix/NT parsing; an
        // empty dirPath sends a bare LIST for the current directory.
        return parseListing(readLines(withArgument("LIST", dirPath)), ftpFileParser).elements();
    }

    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing("");
    }

    /**
     * @return the listing of the current directory as sent by the server
     */
    public synchronized String getDirListingAsString() throws FtpException {
        try {
            // Returns the decoded LIST output without any parsing.
            return IoUtils.readString(readLines("LIST"));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * @return the files of the current directory whose names match the regular expression
     */
    public synchronized Enumeration getDirListingRegex(String regexp) throws FtpException {
        NameFilter filter = createFilter(regexp);
        Vector matching = new Vector();

        for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
            FtpFile file = (FtpFile) e.nextElement();

            if (filter.accepts(file.getFilename())) {
                matching.addElement(file);
            }
        }

        return matching.elements();
    }

    public synchronized String getDirListingRegexAsString(String regexp) throws FtpException {
        StringBuilder result = new StringBuilder();

        for (Enumeration e = getDirListingRegex(regexp); e.hasMoreElements(); ) {
            result.append(e.nextElement().toString());
        }

        return result.toString();
    }

    /**
     * Lists a remote directory in machine format (MLSD).
     *
     * @return an enumeration of {@link FtpFile}s read by {@link MLSDParser}
     */
    public synchronized Enumeration getMachineDirListing(String dirPath) throws FtpException {
        return getMachineDirListing(dirPath, "");
    }

    public synchronized Enumeration getMachineDirListing(String dirPath, String filter) throws FtpException {
        NameFilter nameFilter = createFilter(filter);
        Vector matching = new Vector();

        // Always parses with a fresh MLSDParser, regardless of the configured parser, then keeps
        // the entries whose names the filter accepts.
        for (Object file : parseListing(readLines(withArgument("MLSD", dirPath)), new MLSDParser())) {
            if (nameFilter.accepts(((FtpFile) file).getFilename())) {
                matching.addElement(file);
            }
        }

        return matching.elements();
    }

    /**
     * @return the names in a remote directory (NLST)
     */
    public synchronized Enumeration getNameListing(String dirPath) throws FtpException {
        Vector names = new Vector();

        try {
            BufferedReader reader = readLines(withArgument("NLST", dirPath));

            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                names.addElement(line);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }

        return names.elements();
    }

    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing("");
    }

    /**
     * @return the size of a remote file (SIZE)
     */
    public synchronized long getFilesize(String fileName) throws FtpException {
        // For a reply "213 1024" the four-character code prefix is dropped and 1024 returned; a
        // non-numeric remainder raises FtpException carrying the reply text.
        String text = command("SIZE " + fileName).getText();

        try {
            return Long.parseLong(text.substring(4).trim());
        } catch (NumberFormatException e) {
            throw new FtpException(text, e);
        }
    }

    /**
     * Sends SIZE only when someone listens for progress; with no listeners, or a refused SIZE
     * while errorOnSizeCommand is false, the total is reported as -1.
     */
    private long sizeForProgress(String fileName) throws FtpException {
        if (listeners.isEmpty()) {
            return -1L;
        }

        try {
            return getFilesize(fileName);
        } catch (FtpException e) {
            if (errorOnSizeCommand) {
                throw e;
            }

            return -1L;
        }
    }

    private SimpleDateFormat timestampFormat() {
        // A new format per call, since SimpleDateFormat instances are not thread-safe; the pattern
        // is fourteen digits from year to second, in GMT.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * @return the modification time of a remote file (MDTM)
     */
    public synchronized Date getFileTimestamp(String fileName) throws FtpException {
        String text = command("MDTM " + fileName).getText();

        try {
            // DateFormat.parse(String) stops at the end of the pattern, so trailing fractional
            // seconds in an MDTM reply are ignored.
            return timestampFormat().parse(text.substring(4).trim());
        } catch (ParseException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Sets the modification time of a remote file (MFMT).
     */
    public synchronized void setFileModificationTime(String fileName, Date date) throws FtpException {
        // MFMT takes the GMT timestamp first and the file name second.
        command("MFMT " + timestampFormat().format(date) + " " + fileName);
    }

    public synchronized void setFileTimestamp(String fileName, Date date) throws FtpException {
        setFileModificationTime(fileName, date);
    }

    /**
     * @return the paths of every file below a remote directory
     */
    public synchronized Vector getRemoteFileList(String remoteDir) throws FtpException {
        // Paths are built from currentDir read after the CWD, so they start from the server's full
        // path for remoteDir; the starting directory is restored in a finally block.
        Vector paths = new Vector();
        String baseDir = getDir();
        setDir(remoteDir);

        try {
            collectFiles(new File(currentDir), paths, null, Integer.MAX_VALUE);
        } finally {
            setDir(baseDir);
        }

        return paths;
    }

    /**
     * Lists the server's current directory: files are recorded as dir/name, and sizes as boxed
     * longs from FtpFile.getFilesize when a sizes vector is given. Subdirectories are entered only
     * while levels is above 0, so levels 1 covers the directory and its direct children. Each CWD
     * into a subdirectory is paired with CDUP in a finally block.
     */
    private void collectFiles(File dir, Vector paths, Vector sizes, int levels) throws FtpException {
        Vector subDirs = new Vector();

        for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
            FtpFile file = (FtpFile) e.nextElement();

            if (!isPlainName(file.getFilename())) {
                continue;
            }

            if (file.isDirectory()) {
                subDirs.addElement(file.getFilename());
            } else {
                paths.addElement(new File(dir, file.getFilename()).getPath());

                if (sizes != null) {
                    sizes.addElement(file.getFilesize());
                }
            }
        }

        if (levels <= 0) {
            return;
        }

        for (Object name : subDirs) {
            setDir((String) name);

            try {
                collectFiles(new File(dir, (String) name), paths, sizes, levels - 1);
            } finally {
                setDirUp();
            }
        }
    }

    public synchronized int getRecursiveDirectoryFileCount(String remoteDir) {
        try {
            // Any FtpException becomes -1 instead of a count.
            return getRemoteFileList(remoteDir).size();
        } catch (FtpException e) {
            return -1;
        }
    }

    public synchronized long getRecursiveDirectorySize(String remoteDir) {
        Vector sizes = new Vector();
        // Stays null if the first PWD fails, in which case no restore is attempted; a failing
        // restore is swallowed so the computed result is still returned.
        String baseDir = null;

        try {
            baseDir = getDir();
            setDir(remoteDir);
            collectFiles(new File(currentDir), new Vector(), sizes, Integer.MAX_VALUE);
        } catch (FtpException e) {
            return -1L;
        } finally {
            try {
                if (baseDir != null) {
                    setDir(baseDir);
                }
            } catch (FtpException ignored) {
            }
        }

        long total = 0L;

        for (Object size : sizes) {
            total += (Long) size;
        }

        return total;
    }

    ///////////////////////////////////
    // Checksums                     //
    ///////////////////////////////////

    /**
     * @return the CRC-32 of a local file, in hexadecimal
     */
    public String getLocalChecksum(File file) throws FtpException {
        InputStream in = null;

        try {
            in = new FileInputStream(file);
            // Long.toHexString pads nothing, so a CRC of 255 is returned as "ff".
            return Long.toHexString(new CRCComputer().compute(in, (int) file.length()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * The server's checksum command is not known to this client.
     *
     * @throws FtpException always
     */
    public String getRemoteFileChecksum(String fileName) throws FtpException {
        // Unconditional, so checksum(...) also always ends in this exception, after the local
        // checksum has been computed.
        throw new FtpException(new UnsupportedOperationException());
    }

    /**
     * Compares the checksum of a local file with the one of a remote file.
     */
    public synchronized boolean checksum(File localFile, String remoteFileName) throws FtpException {
        return getLocalChecksum(localFile).equalsIgnoreCase(getRemoteFileChecksum(remoteFileName));
    }

    ///////////////////////////////////
    // Transfers                     //
    ///////////////////////////////////

    private long retrieve(OutputStream out, String remoteName, long offset) throws FtpException {
        // SIZE is sent before REST so no other command falls between REST and RETR on the control
        // connection.
        long total = sizeForProgress(remoteName);

        if (offset > 0L) {
            command("REST " + offset);
        }

        Socket socket = client().openDataConnection("RETR " + remoteName);

        try {
            InputStream in = new Ftps$DataConnectionInputStream(this, socket);

            // Decompression sits on top of the data stream, so closing in closes the whole chain,
            // including the data connection stream.
            if (compression) {
                in = new InflaterInputStream(in);
            }

            try {
                // Passes 1, the download code used by FtpProgressEvent and FtpErrorEvent, with the
                // size found above and the resume offset.
                return transferMode.transmit(in, out, remoteName, 1, total, offset);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Timing starts before REST and the data connection, so the duration in the upload event
     * includes setting up the connection.
     */
    private String store(InputStream in, String remoteName, String command, long offset, long total, String localPath) throws FtpException {
        long start = System.currentTimeMillis();

        if (offset > 0L) {
            command("REST " + offset);
        }

        Socket socket = client().openDataConnection(withArgument(command, remoteName));
        // Captured right after the data connection opens, before any data is sent; this is the
        // reply uploadUnique returns.
        String reply = client.getLastReply().getText();
        long sent;

        try {
            OutputStream out = new Ftps$DataConnectionOutputStream(this, socket);

            if (compression) {
                // DeflaterOutputStream finishes the compressed stream on close, so closing out in
                // the finally block is what writes the final compressed bytes.
                out = new DeflaterOutputStream(out);
            }

            try {
                sent = transferMode.transmit(in, out, remoteName, 0, total, offset);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }

        // Fired only after the transfer and close succeed; localPath is null for byte-array and
        // stream uploads.
        fireEvent(new FtpUploadEvent(this, remoteName, currentDir, localPath, sent, System.currentTimeMillis() - start));
        return reply;
    }

    private static InputStream openInput(File file) throws FtpException {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static OutputStream openOutput(File file, boolean append) throws FtpException {
        try {
            // Creates missing parent directories; append is true only when resuming, so a fresh
            // download truncates an existing file.
            File parent = file.getAbsoluteFile().getParentFile();

            if (parent != null) {
                parent.mkdirs();
            }

            return new FileOutputStream(file, append);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Downloads a remote file into a stream; the stream is not closed.
     */
    public synchronized void download(OutputStream out, String remoteName) throws FtpException {
        // retrieve does not close out, so the caller keeps ownership of the stream.
        retrieve(out, remoteName, 0L);
    }

    /**
     * Downloads a remote file into the local directory.
     *
     * @param localName  name of the local file, relative to the local directory
     * @param remoteName name of the remote file
     * @return the local file
     */
    public synchronized File download(String localName, String remoteName) throws FtpException {
        // The local file is resolved against getLocalDir(), so a relative localName lands there.
        return receive(new File(getLocalDir(), localName), remoteName, 0L);
    }

    public synchronized File download(String remoteName) throws FtpException {
        return download(remoteName, remoteName);
    }

    /**
     * On failure the local file is deleted only if still empty, so bytes already appended by a
     * resumed download are kept.
     */
    private File receive(File localFile, String remoteName, long offset) throws FtpException {
        OutputStream out = openOutput(localFile, offset > 0L);
        boolean done = false;

        try {
            retrieve(out, remoteName, offset);
            done = true;
        } finally {
            IoUtils.closeQuietly(out);

            if (!done && localFile.length() == 0L) {
                localFile.delete();
            }
        }

        // Reached only after a successful retrieve, since failures propagate; the remote time is
        // read with MDTM.
        if (preserveDownloadTimestamp && !interrupted) {
            localFile.setLastModified(getFileTimestamp(remoteName).getTime());
        }

        return localFile;
    }

    /**
     * Downloads the rest of a remote file, appending to the local file.
     */
    public synchronized File resumeDownload(String remoteName, long resumeAt) throws FtpException {
        return resumeDownload(remoteName, remoteName, resumeAt);
    }

    public synchronized File resumeDownload(String localName, String remoteName, long resumeAt) throws FtpException {
        return receive(new File(getLocalDir(), localName), remoteName, resumeAt);
    }

    /**
     * Opens a stream on a remote file. After closing it, call
     * {@link #readResponse()} for the final reply, as {@link FtpsInputStream} does.
     */
    public synchronized InputStream getInputStream(String remoteName, long offset) throws IOException {
        // Returns the socket stream as it is, without the compression or transfer-mode handling
        // that retrieve applies.
        return openDataSocket("RETR ", remoteName, offset).getInputStream();
    }

    /**
     * Opens a stream on a remote file to write. After closing it, call
     * {@link #readResponse()} for the final reply, as {@link FtpsOutputStream} does.
     */
    public synchronized OutputStream getOutputStream(String remoteName, long offset, boolean append) throws IOException {
        return openDataSocket(append ? "APPE " : "STOR ", remoteName, offset).getOutputStream();
    }

    /**
     * Wraps FtpException in IOException so the stream-returning methods fit the java.io
     * signatures.
     */
    private Socket openDataSocket(String command, String remoteName, long offset) throws IOException {
        try {
            if (offset > 0L) {
                command("REST " + offset);
            }

            return client().openDataConnection(command + remoteName);
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Uploads a local file, or a local directory with its contents.
     */
    public synchronized void upload(File localFile, String remoteName, boolean append) throws FtpException {
        // A directory is handed to uploadDir, with remoteName used as the remote directory path.
        if (localFile.isDirectory()) {
            uploadDir(localFile, remoteName);
            return;
        }

        InputStream in = openInput(localFile);

        try {
            store(in, remoteName, append ? "APPE" : "STOR", 0L, localFile.length(), localFile.getAbsolutePath());
        } finally {
            IoUtils.closeQuietly(in);
        }

        // Skipped after an interrupt; otherwise MFMT gives the remote file the local modification
        // time.
        if (preserveUploadTimestamp && !interrupted) {
            setFileModificationTime(remoteName, new Date(localFile.lastModified()));
        }
    }

    public synchronized void upload(File localFile, String remoteName) throws FtpException {
        upload(localFile, remoteName, false);
    }

    public synchronized void upload(File localFile, boolean append) throws FtpException {
        upload(localFile, localFile.getName(), append);
    }

    public synchronized void upload(File localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * Uploads a local file under its own name followed by <code>suffix</code>,
     * then renames it to its own name.
     */
    public synchronized void upload(String suffix, File localFile) throws FtpException {
        // Uploads "a.txt" as "a.txt.part" for the suffix ".part", deletes any existing "a.txt" (a
        // failed delete, as for a missing file, is ignored), then renames the temporary name to
        // "a.txt"; after an interrupt the temporary name is left.
        if (!ByteDecoder.isNotEmpty(suffix)) {
            upload(localFile);
            return;
        }

        String name = localFile.getName();
        upload(localFile, name + suffix);

        if (!interrupted) {
            try {
                deleteFile(name);
            } catch (FtpException ignored) {
            }

            renameFile(name + suffix, name);
        }
    }

    /**
     * @param localFileName name of the local file, relative to the local directory
     * @param remoteName    name of the remote file
     */
    public synchronized void upload(String localFileName, String remoteName, boolean append) throws FtpException {
        upload(new File(getLocalDir(), localFileName), remoteName, append);
    }

    public synchronized void upload(String localFileName, String remoteName) throws FtpException {
        upload(localFileName, remoteName, false);
    }

    public synchronized void upload(String localFileName, boolean append) throws FtpException {
        // The remote name is the last path element: for "sub/a.txt" the local file is
        // localDir/sub/a.txt and the remote file "a.txt".
        upload(localFileName, new File(localFileName).getName(), append);
    }

    public synchronized void upload(String localFileName) throws FtpException {
        upload(localFileName, false);
    }

    public synchronized void upload(byte[] content, String remoteName, boolean append) throws FtpException {
        store(new ByteArrayInputStream(content), remoteName, append ? "APPE" : "STOR", 0L, content.length, null);
    }

    public synchronized void upload(byte[] content, String remoteName) throws FtpException {
        upload(content, remoteName, false);
    }

    /**
     * Uploads the rest of a local file, from <code>resumeAt</code> on.
     */
    public synchronized void resumeUpload(File localFile, String remoteName, long resumeAt) throws FtpException {
        // Skips resumeAt bytes locally, sends REST resumeAt and STOR; the total passed is the full
        // file length, not the remaining part.
        InputStream in = openInput(localFile);

        try {
            in.skip(resumeAt);
            store(in, remoteName, "STOR", resumeAt, localFile.length(), localFile.getAbsolutePath());
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public synchronized void resumeUpload(File localFile, long resumeAt) throws FtpException {
        resumeUpload(localFile, localFile.getName(), resumeAt);
    }

    public synchronized void resumeUpload(String localFileName, long resumeAt) throws FtpException {
        resumeUpload(new File(getLocalDir(), localFileName), resumeAt);
    }

    /**
     * Uploads under a name the server chooses (STOU).
     *
     * @return the reply naming the remote file
     */
    public synchronized String uploadUnique(InputStream in, String remoteName) throws FtpException {
        // Total -1 marks the size as unknown; an empty remoteName sends a bare STOU.
        return store(in, remoteName, "STOU", 0L, -1L, null);
    }

    public synchronized String uploadUnique(File localFile) throws FtpException {
        InputStream in = openInput(localFile);

        try {
            return store(in, localFile.getName(), "STOU", 0L, localFile.length(), localFile.getAbsolutePath());
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public synchronized String uploadUnique(String localFileName) throws FtpException {
        return uploadUnique(new File(getLocalDir(), localFileName));
    }

    public synchronized void mdownload(Enumeration pathNames) throws FtpException {
        // Stops before the next name once interrupted, skips null elements, and uses each name for
        // both the local and the remote file.
        while (pathNames.hasMoreElements() && !interrupted) {
            Object name = pathNames.nextElement();

            if (name != null) {
                download(name.toString());
            }
        }
    }

    public synchronized void mdownload(String pattern) throws FtpException {
        NameFilter filter = createFilter(pattern);

        for (Enumeration e = getDirListing(); e.hasMoreElements() && !interrupted; ) {
            FtpFile file = (FtpFile) e.nextElement();

            // Only plain file names are downloaded, so entries like "." or names containing a
            // slash are never used as local names.
            if (!file.isDirectory() && isPlainName(file.getFilename()) && filter.accepts(file.getFilename())) {
                download(file.getFilename());
            }
        }
    }

    public synchronized void mupload(Enumeration pathNames) throws FtpException {
        while (pathNames.hasMoreElements() && !interrupted) {
            Object name = pathNames.nextElement();

            if (name != null) {
                upload(name.toString());
            }
        }
    }

    public synchronized void mupload(String pattern) throws FtpException {
        NameFilter filter = createFilter(pattern);
        File[] files = getLocalDir().listFiles();

        // listFiles returns null when the local directory cannot be listed, in which case nothing
        // is uploaded.
        for (int i = 0; files != null && i < files.length && !interrupted; i++) {
            if (files[i].isFile() && filter.accepts(files[i].getName())) {
                upload(files[i]);
            }
        }
    }

    ///////////////////////////////////
    // Directory transfers           //
    ///////////////////////////////////

    /**
     * Downloads a remote directory with its contents into a directory of the
     * same name below the local directory.
     */
    public synchronized void downloadDir(String remoteDir) throws FtpException {
        downloadDir(remoteDir, Integer.MAX_VALUE, preserveDownloadTimestamp);
    }

    /**
     * @param recurseLevels how many levels of subdirectories to download
     * @param preserve      whether the local files get the remote timestamps
     */
    public synchronized void downloadDir(String remoteDir, int recurseLevels, boolean preserve) throws FtpException {
        // Saves the remote directory, local directory and timestamp flag, points localDir at a new
        // local directory named after the last path element ("pub/docs" gives localDir/docs), and
        // restores all three in the finally block.
        String baseDir = getDir();
        File baseLocalDir = getLocalDir();
        boolean basePreserve = preserveDownloadTimestamp;
        preserveDownloadTimestamp = preserve;

        try {
            setDir(remoteDir);
            localDir = makeLocalDir(new File(remoteDir).getName());
            downloadTree(recurseLevels);
        } finally {
            preserveDownloadTimestamp = basePreserve;
            localDir = baseLocalDir;
            setDir(baseDir);
        }
    }

    /**
     * Downloads this level's files first, then descends into each subdirectory while levels is
     * above 0, switching localDir and the remote directory together and restoring both in a
     * finally block.
     */
    private void downloadTree(int levels) throws FtpException {
        Vector subDirs = new Vector();

        for (Enumeration e = getDirListing(); e.hasMoreElements() && !interrupted; ) {
            FtpFile file = (FtpFile) e.nextElement();

            if (!isPlainName(file.getFilename())) {
                continue;
            }

            if (file.isDirectory()) {
                subDirs.addElement(file.getFilename());
            } else {
                download(file.getFilename());
            }
        }

        if (levels <= 0) {
            return;
        }

        File parentLocalDir = localDir;

        for (Object name : subDirs) {
            setDir((String) name);
            localDir = makeLocalDir((String) name);

            try {
                downloadTree(levels - 1);
            } finally {
                localDir = parentLocalDir;
                setDirUp();
            }
        }
    }

    /**
     * Downloads a remote directory with <code>numThreads</code> connections of
     * their own.
     */
    public void downloadDir(String remoteDir, int recurseLevels, boolean preserve, int numThreads) throws FtpException {
        // Not synchronized as a whole: only the listing and local directory creation hold the
        // lock, then the file list is split among item threads that run in parallel, and this
        // thread waits for all of them.
        Vector files = new Vector();
        String root;
        File targetDir;

        synchronized (this) {
            String baseDir = getDir();
            setDir(remoteDir);
            root = currentDir;

            try {
                collectFiles(new File(root), files, null, recurseLevels);
            } finally {
                setDir(baseDir);
            }

            targetDir = makeLocalDir(new File(remoteDir).getName());
        }

        Vector[] parts = split(files, numThreads);
        Vector<Ftps$FtpsDownloadItem> items = new Vector<Ftps$FtpsDownloadItem>();
        boolean basePreserve = getPreserveDownloadTimestamp();
        setPreserveDownloadTimestamp(preserve);

        try {
            for (Vector part : parts) {
                Ftps$FtpsDownloadItem item = new Ftps$FtpsDownloadItem(this, this, part, false, root, targetDir);
                items.addElement(item);

                synchronized (downloadItems) {
                    for (Object path : part) {
                        // Keyed by bare file name, matching what abortDownloadThread looks up.
                        downloadItems.put(new File((String) path).getName(), item);
                    }
                }

                item.start();
            }
        } finally {
            setPreserveDownloadTimestamp(basePreserve);
        }

        // All items are joined before any error is reported; the first item with an error, in
        // start order, supplies the exception message.
        join(items);

        synchronized (downloadItems) {
            downloadItems.clear();
        }

        for (Ftps$FtpsDownloadItem item : items) {
            if (item.error()) {
                throw new FtpException(item.getErrorMessage());
            }
        }
    }

    /**
     * Rejects null, empty, "." and "..", and any name with a slash or the local separator; for
     * example "a/b" is not plain.
     */
    private static boolean isPlainName(String name) {
        return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    private static Vector[] split(Vector files, int parts) {
        // Clamps the part count to between 1 and the number of files, then deals files
        // round-robin: five files in two parts give indexes 0,2,4 and 1,3; zero files give one
        // empty part.
        int count = Math.max(1, Math.min(parts, files.size()));
        Vector[] result = new Vector[count];

        for (int i = 0; i < count; i++) {
            result[i] = new Vector();
        }

        for (int i = 0; i < files.size(); i++) {
            result[i % count].addElement(files.elementAt(i));
        }

        return result;
    }

    /**
     * On interruption the thread's interrupt status is set again before the FtpException is
     * thrown, and later threads are not joined.
     */
    private static void join(Vector<? extends Thread> threads) throws FtpException {
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FtpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Looks up the item by bare file name; an unknown name does nothing.
     */
    public void abortDownloadThread(String name) {
        synchronized (downloadItems) {
            Ftps$FtpsDownloadItem item = downloadItems.get(name);

            if (item != null) {
                item.cancelTransfer();
            }
        }
    }

    public void abortDownloadThreads() {
        synchronized (downloadItems) {
            for (Ftps$FtpsDownloadItem item : downloadItems.values()) {
                item.cancelTransfer();
            }
        }
    }

    /**
     * Uploads a local directory with its contents into a remote directory of
     * the same name.
     */
    public synchronized void uploadDir(File dir) throws FtpException {
        uploadDir(dir, dir.getName());
    }

    /**
     * @param remotePath the remote directory receiving the contents of <code>dir</code>
     */
    public synchronized void uploadDir(File dir, String remotePath) throws FtpException {
        uploadDir(dir, Integer.MAX_VALUE, true, remotePath);
    }

    /**
     * @param recurseLevels how many levels of subdirectories to upload
     * @param recursive     whether subdirectories are uploaded at all
     */
    public synchronized void uploadDir(File dir, int recurseLevels, boolean recursive, String remotePath) throws FtpException {
        // createRemoteDirs leaves the session in the target directory, which uploadTree relies on;
        // the starting directory is restored in a finally block.
        String baseDir = getDir();

        try {
            createRemoteDirs(this, remotePath);
            uploadTree(dir, recursive ? recurseLevels : 0);
        } finally {
            setDir(baseDir);
        }
    }

    /**
     * Files go up under their own names; for subdirectories, while levels is above 0, MKD failures
     * (such as an existing directory) are ignored, then CWD, recursion and CDUP in a finally block
     * keep the remote position in step with the local one.
     */
    private void uploadTree(File dir, int levels) throws FtpException {
        File[] files = dir.listFiles();

        for (int i = 0; files != null && i < files.length && !interrupted; i++) {
            if (files[i].isFile()) {
                upload(files[i], files[i].getName());
            } else if (levels > 0) {
                try {
                    makeDir(files[i].getName());
                } catch (FtpException ignored) {
                }

                setDir(files[i].getName());

                try {
                    uploadTree(files[i], levels - 1);
                } finally {
                    setDirUp();
                }
            }
        }
    }

    /**
     * Uploads a local directory with <code>numThreads</code> connections of
     * their own.
     */
    public void uploadDir(File dir, int recurseLevels, boolean recursive, String remotePath, int numThreads) throws FtpException {
        // The remote root is read after createRemoteDirs has changed into it, then the starting
        // directory is restored before any thread starts.
        String root;

        synchronized (this) {
            String baseDir = getDir();
            createRemoteDirs(this, remotePath);
            root = currentDir;
            setDir(baseDir);
        }

        Vector files = new Vector();
        collectLocalFiles(dir, files, recursive ? recurseLevels : 0);
        Vector<Ftps$FtpsUploadItem> items = new Vector<Ftps$FtpsUploadItem>();

        for (Vector part : split(files, numThreads)) {
            Ftps$FtpsUploadItem item = new Ftps$FtpsUploadItem(this, this, null, part, root, dir, false);
            items.addElement(item);

            synchronized (uploadItems) {
                for (Object path : part) {
                    uploadItems.put(new File((String) path).getName(), item);
                }
            }

            item.start();
        }

        join(items);

        synchronized (uploadItems) {
            uploadItems.clear();
        }

        for (Ftps$FtpsUploadItem item : items) {
            if (item.error()) {
                throw new FtpException(item.getErrorMessage());
            }
        }
    }

    /**
     * Collects local file paths depth-first; subdirectories are entered only while levels is above
     * 0, and an unreadable directory contributes nothing.
     */
    private static void collectLocalFiles(File dir, Vector paths, int levels) {
        File[] files = dir.listFiles();

        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                paths.addElement(files[i].getPath());
            } else if (levels > 0) {
                collectLocalFiles(files[i], paths, levels - 1);
            }
        }
    }

    public void abortUploadThread(String name) {
        synchronized (uploadItems) {
            Ftps$FtpsUploadItem item = uploadItems.get(name);

            if (item != null) {
                item.cancelTransfer();
            }
        }
    }

    public void abortUploadThreads() {
        synchronized (uploadItems) {
            for (Ftps$FtpsUploadItem item : uploadItems.values()) {
                item.cancelTransfer();
            }
        }
    }

    ///////////////////////////////////
    // Accessors for the Ftps$ classes //
    ///////////////////////////////////

    /**
     * Creates the remote directories of a relative path, one level at a
     * time, and changes into them.
     */
    static void createRemoteDirs(Ftps ftps, String dirPath) throws FtpException {
        // Recurses on the parent first, so "a/b" runs MKD a, CWD a, MKD b, CWD b. An empty last
        // element, as for a root path, changes straight to dirPath; MKD errors are ignored, but a
        // failing CWD propagates.
        File dir = new File(dirPath);

        if (dir.getParent() != null) {
            createRemoteDirs(ftps, dir.getParent());
        }

        String name = dir.getName();

        if (!ByteDecoder.isNotEmpty(name)) {
            ftps.setDir(dirPath);
            return;
        }

        try {
            ftps.makeDir(name);
        } catch (FtpException ignored) {
        }

        ftps.setDir(name);
    }

    /**
     * bufferSize and getProgressBlockSize both return blockTransferSize.
     */
    static int bufferSize(Ftps ftps) {
        return ftps.blockTransferSize;
    }

    static long getProgressBlockSize(Ftps ftps) {
        return ftps.blockTransferSize;
    }

    /**
     * Progress counts as enabled whenever at least one listener is registered.
     */
    static boolean isProgressEnabled(Ftps ftps) {
        return !ftps.listeners.isEmpty();
    }

    static File localDirectory(Ftps ftps) {
        return ftps.localDir;
    }

    static File getLocalDirFile(Ftps ftps) {
        return ftps.localDir;
    }

    static String currentDir(Ftps ftps) {
        return ftps.currentDir;
    }

    static String getCurrentPath(Ftps ftps) {
        return ftps.currentDir;
    }

    static boolean isTransferAborted(Ftps ftps) {
        return ftps.interrupted;
    }

    static Vector listeners(Ftps ftps) {
        return ftps.listeners;
    }

    static Vector getListenerList(Ftps ftps) {
        return ftps.listeners;
    }

    /**
     * Converts one character code from one encoding to another; without
     * both encodings it is returned as it is.
     */
    static int convertEncoding(int c, String from, String to) {
        // Returns c unchanged when either encoding is missing or both are the same.
        if (!ByteDecoder.isNotEmpty(from) || !ByteDecoder.isNotEmpty(to) || from.equals(to)) {
            return c;
        }

        try {
            byte[] converted = new String(new byte[]{(byte) c}, from).getBytes(to);
            // A single converted byte is masked into 0..255; a result of zero or several bytes
            // leaves c unchanged.
            return converted.length == 1 ? converted[0] & 0xff : c;
        } catch (UnsupportedEncodingException e) {
            return c;
        }
    }
}
