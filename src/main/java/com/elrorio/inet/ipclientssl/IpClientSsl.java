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

    private SSLContext sslContext;

    private String clientKeyStore = null;
    private String clientKeyStorePassword = null;
    private String clientKeyStoreType = null;
    private String serverKeyStore = null;
    private String serverKeyStorePassword = null;
    private String serverKeyStoreType = null;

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
     * @param keyStoreType     type of the key store, <code>null</code> for the default type
     * @see SecureSocket#setServerCertificates(String, String, String)
     */
    public void setServerCertificates(String keyStorePath, String keyStorePassword, String keyStoreType) {
        serverKeyStore = keyStorePath;
        serverKeyStorePassword = keyStorePassword;
        serverKeyStoreType = keyStoreType;
    }

    /**
     * Sets the key store holding the client certificate and its private key.
     *
     * @param keyStorePath     path of the key store file
     * @param keyStorePassword password of the key store and of the private key
     * @param keyStoreType     type of the key store, <code>null</code> for the default type
     * @see SecureSocket#setClientCertificates(String, String, String)
     */
    public void setClientCertificates(String keyStorePath, String keyStorePassword, String keyStoreType) {
        clientKeyStore = keyStorePath;
        clientKeyStorePassword = keyStorePassword;
        clientKeyStoreType = keyStoreType;
    }

    /**
     * Connects the socket and does the SSL/TLS handshake.
     *
     * @throws com.elrorio.inet.ipclient.IpClientException
     */
    @Override
    public void connect() throws IpClientException {
        super.connect();
        synchronized (this) {
            try {
                SecureSocket secureSocket = new SecureSocket(socket, sslContext);
                if (serverKeyStore != null) {
                    secureSocket.setServerCertificates(serverKeyStore, serverKeyStorePassword, serverKeyStoreType);
                }
                if (clientKeyStore != null) {
                    secureSocket.setClientCertificates(clientKeyStore, clientKeyStorePassword, clientKeyStoreType);
                }
                setSocket(secureSocket.getSocket());
            } catch (IOException e) {
                IoUtils.closeQuietly(socket);
                throw new IpClientException(e.getMessage(), e);
            }
        }
    }
}
