package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.util.IoUtils;

import java.io.IOException;

import javax.net.ssl.SSLContext;

/**
 * <p>Client connection secured by SSL/TLS from the start (implicit SSL). The socket is
 * connected as by <code>IpClient</code> (proxy settings included), then layered with a
 * {@link SecureSocket}.</p>
 *
 * @see com.elrorio.inet.ipclient.IpClient
 * @see com.elrorio.inet.ipclientssl.SecureSocket
 */
public class IpClientSsl extends IpClient {

    /**
     * Used only when no key store is set, since SecureSocket builds a fresh TLS context as soon as
     * either store is given.
     */
    private SSLContext sslContext;

    private String clientKeyStore = null;
    private String clientKeyStorePassword = null;
    private String clientKeyPassword = null;
    private String serverKeyStore = null;
    private String serverKeyStorePassword = null;

    /**
     * Constructor.
     *
     * @param hostname   hostname of client connection
     * @param port       port of client connection
     * @param timeout    timeout value for connection request
     * @param sslContext context for the secure socket, or <code>null</code> for the default one
     */
    public IpClientSsl(String hostname, int port, int timeout, SSLContext sslContext) {
        super(hostname, port, timeout);
        this.sslContext = sslContext;
    }

    /**
     * Sets the key store holding the certificates of the servers to trust.
     *
     * @param keyStorePath     path of the key store file
     * @param keyStorePassword password of the key store, may be <code>null</code>
     * @param keyPassword      not used: the trusted entries need no private key
     * @see SecureSocket#setServerCertificates(String, String, String)
     */
    public void setServerCertificates(String keyStorePath, String keyStorePassword, String keyPassword) {
        // Only stored here; the store is read when connect() builds the SecureSocket, so a change
        // applies from the next connect.
        serverKeyStore = keyStorePath;
        serverKeyStorePassword = keyStorePassword;
    }

    /**
     * Sets the key store holding the client certificate and its private key.
     *
     * @param keyStorePath     path of the key store file
     * @param keyStorePassword password of the key store
     * @param keyPassword      password of the private key, <code>null</code> if it is the key store password
     * @see SecureSocket#setClientCertificates(String, String, String)
     */
    public void setClientCertificates(String keyStorePath, String keyStorePassword, String keyPassword) {
        clientKeyStore = keyStorePath;
        clientKeyStorePassword = keyStorePassword;
        clientKeyPassword = keyPassword;
    }

    /**
     * Connects the socket and does the SSL/TLS handshake.
     *
     * @throws com.elrorio.inet.ipclient.IpClientException
     */
    @Override
    public void connect() throws IpClientException {
        // The plain connection, proxy included, must exist first, since SecureSocket rejects a
        // null socket and handshakes over it.
        super.connect();
        synchronized (this) {
            try {
                SecureSocket secureSocket = new SecureSocket(socket, sslContext);
                if (serverKeyStore != null) {
                    // The trusted entries need no private key, so no key password is passed on.
                    secureSocket.setServerCertificates(serverKeyStore, serverKeyStorePassword, null);
                }
                if (clientKeyStore != null) {
                    secureSocket.setClientCertificates(clientKeyStore, clientKeyStorePassword, clientKeyPassword);
                }
                // getSocket() does the handshake here; only a layered socket that finished it is
                // handed to setSocket.
                setSocket(secureSocket.getSocket());
            } catch (IOException e) {
                // Any failure, an unreadable key store or a failed handshake, closes the plain
                // socket before it is rethrown as IpClientException.
                IoUtils.closeQuietly(socket);
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }
}
