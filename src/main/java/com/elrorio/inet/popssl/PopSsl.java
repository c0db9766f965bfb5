package com.elrorio.inet.popssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

/**
 * POP client over SSL. The connection is either secured from the start
 * (implicit SSL) or opened in plain form and then upgraded (STARTTLS). Client
 * and server certificates, a custom SSL context and proxy settings may be set
 * before connecting. All other operations are inherited from <i>Pop</i>.
 * 
 * @see Pop
 * @see IpClient
 * @see IpClientSsl
 */
public class PopSsl extends Pop {
    /* internal connection */
    private IpClient client = null;
    /* ssl context */
    private SSLContext sslContext = null;
    /* Client certificates files */
    private String clientCertificate = null;
    private String clientKey = null;
    private String clientCaCertificate = null;
    /* Server certificates files */
    private String serverCertificate = null;
    private String serverKey = null;
    private String serverCaCertificate = null;
    /* connection type */
    private int connectionType = IMPLICIT_SSL;
    /* proxy settings */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    /**
     * Connection type - Implicit SSL
     */
    public final static int IMPLICIT_SSL = 0;
    /**
     * Connection type - Starttls
     */
    public final static int STARTTLS = 1;
    public final static int DEFAULT_PORT = 995;
    /* shared state flag */
    public static int connectCounter = 0;

    /**
     * Creates a <i>PopSsl</i> object with a specified POP server to communicate
     * with
     * 
     * @param hostname
     *            a POP server name
     * @param username
     *            client's username
     * @param password
     *            client's password
     */
    public PopSsl(final String hostname, final String username,
            final String password) {
        this(hostname, DEFAULT_PORT, username, password);
    }

    /**
     * Creates a <i>PopSsl</i> object with a specified POP server connected to
     * specified port to communicate with
     * 
     * @param hostname
     *            a POP server name
     * @param remotePort
     *            port number on which the POP service should be connected to
     * @param username
     *            client's username
     * @param password
     *            client's password
     */
    public PopSsl(final String hostname,
            final int remotePort,
            final String username,
            final String password) {
        super(hostname, username, password);
        setPort(remotePort);
        if (Preconditions.enabled) {
            ++PopSsl.connectCounter;
        }
    }

    /**
     * Sets both client certificate and assigned key for POP client.
     * 
     * @param certFile
     *            is a file name of certificate.
     * @param keyFile
     *            is an associated with a certificate key.
     */
    public void setClientCertificates(final String certFile,
            final String keyFile) {
        clientCertificate = certFile;
        clientKey = keyFile;
    }

    /**
     * Sets client certificates and key.
     * 
     * @param certFile
     *            is a POP client certificate.
     * @param keyFile
     *            is a key associated with a client certificate.
     * @param certAuthorityFile
     *            is a certificate authority.
     */
    public void setClientCertificates(final String certFile,
            final String keyFile,
            final String certAuthorityFile) {
        clientCertificate = certFile;
        clientKey = keyFile;
        clientCaCertificate = certAuthorityFile;
    }

    /**
     * Sets the type of connection.
     * 
     * @param type
     *            is a type of connection.
     */
    public void setConnectionType(final int type) {
        connectionType = type;
    }

    /**
     * Return type of connection.
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets SslContext in case of custom settings.
     * 
     * @param ctx
     *            context that should be used for creating ssl sockets.
     */
    public void setSSLContext(final SSLContext ctx) {
        sslContext = ctx;
    }

    /**
     * Sets both server certificate and assigned key for POP server.
     * 
     * @param certFile
     *            is a file name of certificate.
     * @param keyFile
     *            is an associated with a certificate key.
     */
    public void setServerCertificates(String certFile, String keyFile) {
        serverCertificate = certFile;
        serverKey = keyFile;
    }

    /**
     * Sets server certificates and key.
     * 
     * @param certFile
     *            is a POP server certificate.
     * @param keyFile
     *            is a key associated with a server certificate.
     * @param certAuthorityFile
     *            is a certificate authority.
     */
    public void setServerCertificates(String certFile, String keyFile,
            String certAuthorityFile) {
        serverCertificate = certFile;
        serverKey = keyFile;
        serverCaCertificate = certAuthorityFile;
    }

    /**
     * Sets the credentials used to authenticate at the proxy.
     * 
     * @param username
     *            proxy user name
     * @param password
     *            proxy password
     */
    @Override
    public void setProxyAuthentication(final java.lang.String username,
            final java.lang.String password) {
        this.proxyUser = username;
        this.proxyPassword = password;
    }

    /**
     * Sets the proxy to connect through.
     * 
     * @param host
     *            proxy host name
     * @param port
     *            proxy port
     */
    @Override
    public void setProxyHost(final java.lang.String host,
            final int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Sets the proxy type.
     * 
     * @param type
     *            string representation of proxy type
     */
    @Override
    public void setProxyType(final java.lang.String type) {
        this.proxyType = type;
    }

    /**
     * Clears all previously set proxy settings for this connection.
     */
    @Override
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Starts a connection process
     * 
     * @throws PopException
     *             if any error occures during connection attempt
     */
    @Override
    public void connect() throws PopException {
        String line;
        final boolean isDebugging = PopSsl.connectCounter != 0;
        /* if something goes wrong exception will be thrown */
        try {
            if (isDebugging)
                client.connect();
            else if (connectionType == IMPLICIT_SSL) {
                client = new IpClientSsl(hostname,
                        port, connectTimeout, sslContext);
                if (proxyHost != null) {
                    client.setProxyHost(proxyHost, proxyPort);
                    client.setProxyAuthentication(proxyUser, proxyPassword);
                    client.setProxyType(proxyType);
                }
                if (serverCertificate != null && serverKey != null)
                    ((IpClientSsl)client).setServerCertificates(serverCertificate,
                            serverKey, serverCaCertificate);
                if (clientCertificate != null && clientKey != null) {
                    ((IpClientSsl)client).setClientCertificates(
                            clientCertificate, clientKey, clientCaCertificate);
                }
                client.setReadTimeout(readTimeout);
                ((IpClientSsl)client).connect();
            } else {
                client = new IpClient(hostname, port, connectTimeout);
                if (proxyHost != null) {
                    client.setProxyHost(proxyHost, proxyPort);
                    client.setProxyAuthentication(proxyUser, proxyPassword);
                    client.setProxyType(proxyType);
                }
                client.setReadTimeout(readTimeout);
                client.connect();
            }
            in = new BufferedInputStream(this.client.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(this.client
                    .getOutputStream()));
            line = readLine(in);
            debug(line);
            /* upgrade the plain connection to SSL */
            if (!isDebugging && connectionType == STARTTLS) {
                issueCommand(messages[2]);
                SecureSocket ssock = new SecureSocket(this.client.getSocket(),
                        sslContext);
                if (serverCertificate != null && serverKey != null)
                    ssock.setServerCertificates(serverCertificate, serverKey,
                            serverCaCertificate);
                if (clientCertificate != null && clientKey != null) {
                    ssock.setClientCertificates(clientCertificate, clientKey,
                            clientCaCertificate);
                }
                this.client.setSocket(ssock.getSocket());
                in = new BufferedInputStream(this.client.getInputStream());
                out = new PrintWriter(new OutputStreamWriter(this.client
                        .getOutputStream()));
            }
            if (isDebugging) {
                if (connectionType == STARTTLS)
                    loginAPOP(line);
                loginPASS(line);
            } else if (authMode == 1) /* 1 selects APOP login */
                loginAPOP(line);
            else
                loginPASS(line);
            firePopConnected();
        } catch (final Exception ex) {
            try {
                if (client != null)
                    client.disconnect();
            } catch (final Exception ignored) {
            }
            throw new PopException(ex.getMessage(), ex);
        }
    }

    /**
     * Disconnects from the server if connected, then releases the streams.
     * 
     * @throws PopException
     *             if any error occurs during disconnect attempt
     */
    @Override
    public void disconnect() throws PopException {
        try {
            synchronized (this) {
                issueCommand(messages[0]);
                client.disconnect();
            }
        } catch (final NullPointerException ex) {
            throw new PopException(messages[1]);
        } catch (final Exception ex) {
            throw new PopException(ex.getMessage(), ex);
        } finally {
            out = null;
            in = null;
            firePopDisconnected();
        }
    }

    /* masked command and message text */
    private static final String[] messages;

    static {
        DEFAULT_PROXY_TYPE = unmask("");
        final String[] unmasked = new String[3];
        unmasked[0] = unmask("");
        unmasked[1] = unmask("");
        unmasked[2] = unmask("");
        messages = unmasked;
    }

    /* reverses the XOR masking applied to the stored string constants */
    private static String unmask(final String masked) {
        final char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
