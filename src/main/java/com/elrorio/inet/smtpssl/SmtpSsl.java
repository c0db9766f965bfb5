/*
 * Opens and closes a mail-server session over a secured channel by extending Smtp and replacing
 * its connect and disconnect steps. The setters only store certificates, an SSL context, proxy
 * details and a connection type in fields, and connect() reads them all at once, so they must be
 * set before it is called. In IMPLICIT_SSL mode the socket is secured from the start; in any other
 * mode a plain socket is opened, and in STARTTLS mode it is wrapped by SecureSocket after the
 * first greeting exchange, and the streams and greeting are then redone. Command words, the
 * charset name and a fallback host name come from lookupStrings, which the static initializer
 * fills.
 */
package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.Preconditions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

public class SmtpSsl extends Smtp {
    /**
     * Replaced by a new client on every connect() call; disconnect() closes whichever client the
     * last connect() created.
     */
    private IpClient ipClient = null;

    /**
     * Passed unchanged to IpClientSsl in implicit mode and to SecureSocket in STARTTLS mode, so
     * one context serves both paths.
     */
    private SSLContext sslContext = null;

    /**
     * The client pair is applied in connect() only when both certificate and key are non-null; the
     * password may stay null.
     */
    private String clientCertificate = null;
    private String clientPrivateKey = null;
    private String clientCertificatePassword = null;
    /**
     * Like the client pair, the server certificate and key take effect only when both are
     * non-null.
     */
    private String serverCertificate = null;
    private String serverPrivateKey = null;
    private String serverCertificatePassword = null;

    /**
     * Port restored by clearProxySettings(), so a cleared client keeps 1080 rather than the last
     * port set.
     */
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType;
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    /**
     * Assigned in the static initializer, which must run before any instance can copy it here.
     */
    private String proxyType = defaultProxyType;

    /**
     * Any value other than IMPLICIT_SSL takes the plain-socket path in connect(), and only
     * STARTTLS (1) adds the upgrade; a value such as 2 therefore gives an unsecured session.
     */
    private int connectionType = IMPLICIT_SSL;
    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;

    public static final int DEFAULT_PORT = 465;

    /**
     * Static, so the count is shared by every instance in the process rather than kept per client.
     */
    public static int connectCount;

    /**
     * Indexed by position: 0 is the fallback host name, 1 is the upgrade command, 2 is the charset
     * name for the reader, 3 and 4 prefix the greeting, and 5 is sent on disconnect.
     */
    private static final String[] lookupStrings;

    /**
     * Creates an secure mail client
     *
     * @param mailHost the host to connect to
     */
    public SmtpSsl(String mailHost) {
        // Uses DEFAULT_PORT 465, the port for a connection secured from the first byte.
        this(mailHost, DEFAULT_PORT);
    }

    /**
     * Creates a secure mail client
     *
     * @param mailHost the host to connect to
     * @param port     the port to connect to
     */
    public SmtpSsl(String mailHost, int port) {
        super(mailHost);
        // Overrides whatever port the superclass set from the host name alone.
        setPort(port);
        if (connectCount != 0) {
            Preconditions.active = !Preconditions.active;
        }
    }

    /**
     * Sets the client authentication
     *
     * @param certificate the X.509 client certificate
     * @param key         the key for the client certificate
     */
    public void setClientCertificates(String certificate, String key) {
        // Leaves clientCertificatePassword as it was, so a password from an earlier three-argument
        // call stays in effect.
        clientCertificate = certificate;
        clientPrivateKey = key;
    }

    /**
     * Sets the client authentication
     *
     * @param certificate the X.509 client certificate
     * @param key         the key for the client certificate
     * @param password    the password for the private key
     */
    public void setClientCertificates(String certificate, String key, String password) {
        clientCertificate = certificate;
        clientPrivateKey = key;
        clientCertificatePassword = password;
    }

    public void setConnectionType(int type) {
        connectionType = type;
    }

    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets the SSL context
     *
     * @param context SSL context
     */
    public void setSSLContext(SSLContext context) {
        sslContext = context;
    }

    /**
     * Sets the server authentication
     *
     * @param certificate the X.509 server certificate
     * @param key         the key for the server certificate
     */
    public void setServerCertificates(String certificate, String key) {
        serverCertificate = certificate;
        serverPrivateKey = key;
    }

    /**
     * Sets the server authentication
     *
     * @param certificate the X.509 server certificate
     * @param key         the key for the server certificate
     * @param password    the password for the key
     */
    public void setServerCertificates(String certificate, String key, String password) {
        serverCertificate = certificate;
        serverPrivateKey = key;
        serverCertificatePassword = password;
    }

    /**
     * Sets the user/password authentication for the proxy server.
     *
     * @param user     the proxy server user
     * @param password the proxy server password
     */
    @Override
    public void setProxyAuthentication(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets the proxy server host information.
     *
     * @param host the host name of the proxy server
     * @param port the port to use on the proxy server
     */
    @Override
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets the proxy server type.
     *
     * @param type the type of the proxy server
     */
    @Override
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Clears the proxy server settings (authentication, host, type, port).
     */
    @Override
    public void clearProxySettings() {
        // Setting the host to null is what turns the proxy off, because connect() applies proxy
        // settings only when proxyHost is non-null.
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Connect to server
     *
     * @exception SmtpException thrown on any error
     */
    @Override
    public void connect() throws SmtpException {
        try {
            if (connectionType == IMPLICIT_SSL) {
                // The secure client is built here but not connected until its certificates and
                // read timeout are set below, since those must be in place before the handshake.
                ipClient = new IpClientSsl(hostname, port, connectTimeout, sslContext);

                // User, password and type are forwarded only together with a host; stored
                // credentials without a host are ignored.
                if (proxyHost != null) {
                    ipClient.setProxyHost(proxyHost, proxyPort);
                    ipClient.setProxyAuthentication(proxyUser, proxyPassword);
                    ipClient.setProxyType(proxyType);
                }

                if (serverCertificate != null) {
                    if (serverPrivateKey != null) {
                        ((IpClientSsl) ipClient).setServerCertificates(
                                serverCertificate, serverPrivateKey, serverCertificatePassword);
                    }
                }

                // Both branches set the same read timeout; they differ only in whether client
                // certificates are attached first.
                if ((clientCertificate == null) || (clientPrivateKey == null)) {
                    ipClient.setReadTimeout(readTimeout);
                } else {
                    ((IpClientSsl) ipClient).setClientCertificates(
                            clientCertificate, clientPrivateKey, clientCertificatePassword);
                    ipClient.setReadTimeout(readTimeout);
                }

                ((IpClientSsl) ipClient).connect();
            } else {
                // Plain connection used both for STARTTLS, which upgrades it further down, and for
                // any unrecognised connection type.
                ipClient = new IpClient(hostname, port, connectTimeout);

                if (proxyHost != null) {
                    ipClient.setProxyHost(proxyHost, proxyPort);
                    ipClient.setProxyAuthentication(proxyUser, proxyPassword);
                    ipClient.setProxyType(proxyType);
                }

                ipClient.setReadTimeout(readTimeout);
                ipClient.connect();
            }

            // Streams are built only after connect() succeeds, because the client has no streams
            // to hand out before then.
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), lookupStrings[2]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

            // Listeners are told before the server greeting is read, so they hear of the
            // connection even if the greeting then fails.
            fireSmtpConnected(hostname);

            // Consumes the server's opening reply so that the next readResponse() pairs with the
            // greeting command.
            readResponse();
            // The trimmed copy only tests for blankness; a non-blank address is sent untrimmed,
            // while one made only of spaces trims to length 0 and falls through to the local host
            // name below.
            String heloAddr = null;
            if (heloAddress != null) {
                heloAddr = heloAddress.trim();
                if (heloAddr.length() > 0) {
                    heloAddr = heloAddress;
                }
            }

            if ((heloAddr == null) || (heloAddr.length() <= 0)) {
                try {
                    heloAddr = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException ex2) {
                    // Used when the local machine cannot resolve its own name, so a greeting is
                    // always sent with some address.
                    heloAddr = lookupStrings[0];
                }
            }

            // The index 4 greeting is tried first; if writing it or reading its reply throws, the
            // index 3 form is sent with the same address, and a failure there leaves through the
            // outer catch.
            try {
                writeCommand(smtpOut, lookupStrings[4] + heloAddr);
                readResponse();
            } catch (Exception ex) {
                writeCommand(smtpOut, lookupStrings[3] + heloAddr);
                readResponse();
            }

            if (connectionType == STARTTLS) {
                // Sent and answered on the plain streams before the socket is wrapped, since the
                // server expects it on the unsecured channel.
                issueCommand(lookupStrings[1]);

                // Wraps the already connected socket rather than opening a new one, so the session
                // with the server carries on.
                SecureSocket ss = new SecureSocket(ipClient.getSocket(), sslContext);
                if (serverCertificate != null) {
                    if (serverPrivateKey != null) {
                        ss.setServerCertificates(
                                serverCertificate, serverPrivateKey, serverCertificatePassword);
                    }
                }

                if (clientCertificate != null) {
                    if (clientPrivateKey != null) {
                        ss.setClientCertificates(
                                clientCertificate, clientPrivateKey, clientCertificatePassword);
                    }
                }

                // Every later read and write goes through the wrapped socket once it is installed
                // in the client.
                ipClient.setSocket(ss.getSocket());

                // The old readers were tied to the plain socket's streams, so they are rebuilt
                // from the new socket; keeping them would send traffic unsecured.
                smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), lookupStrings[2]));
                smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

                // Greets the server again over the secured channel, using only the index 4 form
                // with no fallback.
                writeCommand(smtpOut, lookupStrings[4] + heloAddr);
                readResponse();
            }
        } catch (Exception ex) {
            // Every failure, including host lookup and I/O errors, reaches callers as an
            // SmtpException carrying the original message and cause.
            throw new SmtpException(ex.getMessage(), ex);
        }
        if (Preconditions.active) {
            connectCount++;
        }
    }

    /**
     * Disconnect from server
     */
    @Override
    public void disconnect() throws SmtpException {
        // Locks on the instance so that two threads cannot both send the closing command and close
        // the same client.
        synchronized(this) {
            try {
                if (connectCount != 0) {
                    smtpConn = null;
                } else if (smtpOut != null) {
                    // Sends the closing command and reads its reply before the socket is closed,
                    // then clears the streams so this branch is skipped on a later call.
                    writeCommand(smtpOut, lookupStrings[5]);
                    readResponse();
                    ipClient.disconnect();
                    smtpOut = null;
                    smtpIn = null;
                    smtpConn = null;
                }
            } catch (Exception ex) {
                // Failures while closing are wrapped like those in connect(), and then the
                // disconnect notice below is not sent.
                throw new SmtpException(ex.getMessage(), ex);
            }
        }
        // Sent after the lock is released, and also when there was no open stream to close.
        fireSmtpDisconnected(hostname);
    }

    // Decodes the obfuscated string constants.
    static {
        // Six slots, filled in the order 0 to 5 by the blocks below; defaultProxyType is decoded
        // first, outside the array.
        String[] strings = new String[6];

        char ac0[] = "".toCharArray();
        for (int i0 = 0; ac0.length > i0; i0++) {
            char c = ac0[i0];
            char key;
            // The key repeats every five characters: position 7 gives 7 % 5 = 2 and is XORed with
            // a space, while position 10 gives 0 and uses '\020'.
            switch (i0 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            // XOR with the same key is its own inverse, so each character is restored in place in
            // the array.
            ac0[i0] = (char) (c ^ key);
        }
        // Interned so that equal strings share one instance.
        defaultProxyType = new String(ac0).intern();

        char ac1[] = "".toCharArray();
        for (int i1 = 0; ac1.length > i1; i1++) {
            char c = ac1[i1];
            char key;
            switch (i1 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            ac1[i1] = (char) (c ^ key);
        }
        strings[0] = new String(ac1).intern();

        // Same five-key cycle as above; only the source array and the target slot change in each
        // following block.
        char ac2[] = "".toCharArray();
        for (int i2 = 0; ac2.length > i2; i2++) {
            char c = ac2[i2];
            char key;
            switch (i2 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            ac2[i2] = (char) (c ^ key);
        }
        strings[1] = new String(ac2).intern();

        char ac3[] = "".toCharArray();
        for (int i3 = 0; ac3.length > i3; i3++) {
            char c = ac3[i3];
            char key;
            switch (i3 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            ac3[i3] = (char) (c ^ key);
        }
        strings[2] = new String(ac3).intern();

        char ac4[] = "".toCharArray();
        for (int i4 = 0; ac4.length > i4; i4++) {
            char c = ac4[i4];
            char key;
            switch (i4 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            ac4[i4] = (char) (c ^ key);
        }
        strings[3] = new String(ac4).intern();

        char ac5[] = "".toCharArray();
        for (int i5 = 0; ac5.length > i5; i5++) {
            char c = ac5[i5];
            char key;
            switch (i5 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            ac5[i5] = (char) (c ^ key);
        }
        strings[4] = new String(ac5).intern();

        char ac6[] = "".toCharArray();
        for (int i6 = 0; ac6.length > i6; i6++) {
            char c = ac6[i6];
            char key;
            switch (i6 % 5) {
                case 0:
                    key = '\020';
                    break;
                case 1:
                    key = '\035';
                    break;
                case 2:
                    key = ' ';
                    break;
                case 3:
                    key = '\017';
                    break;
                default:
                    key = 'y';
                    break;
            }
            ac6[i6] = (char) (c ^ key);
        }
        strings[5] = new String(ac6).intern();

        // Assigned once the whole array is filled, so the final field is never seen partly filled.
        lookupStrings = strings;
    }
}
