package com.elrorio.inet.ipclientssl;

import com.elrorio.util.Preconditions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * <p>Layers SSL/TLS over an already connected socket (for example after a STARTTLS command).
 * The handshake is done in client mode on the first call of {@link #getSocket()}.</p>
 * <p>Certificates are read from key stores: the client certificates (with their private key)
 * are presented to the server, the server certificates are the ones trusted. Without any
 * certificates the given <code>SSLContext</code> is used, or the default one if none was given.</p>
 *
 * @see com.elrorio.inet.ipclientssl.IpClientSsl
 */
public class SecureSocket {

    /**
     * Must already be connected; it is wrapped, and with autoClose set, closing the secure socket
     * closes it too.
     */
    private Socket socket;
    private SSLContext sslContext;
    /**
     * Set only after a completed handshake, so a failed handshake is retried with a fresh layered
     * socket on the next call.
     */
    private SSLSocket secureSocket = null;

    private String clientKeyStore = null;
    private String clientKeyStorePassword = null;
    private String clientKeyPassword = null;
    private String serverKeyStore = null;
    private String serverKeyStorePassword = null;

    /**
     * Constructor.
     *
     * @param socket     connected socket to secure
     * @param sslContext context for the secure socket, or <code>null</code> for the default one
     */
    public SecureSocket(Socket socket, SSLContext sslContext) {
        Preconditions.checkNotNull(socket);
        this.socket = socket;
        this.sslContext = sslContext;
    }

    /**
     * Sets the key store holding the certificates of the servers to trust.
     *
     * @param keyStorePath     path of the key store file
     * @param keyStorePassword password of the key store, may be <code>null</code>
     * @param keyPassword      not used: the trusted entries need no private key
     */
    public void setServerCertificates(String keyStorePath, String keyStorePassword, String keyPassword) {
        serverKeyStore = keyStorePath;
        serverKeyStorePassword = keyStorePassword;
    }

    /**
     * Sets the key store holding the client certificate and its private key.
     *
     * @param keyStorePath     path of the key store file
     * @param keyStorePassword password of the key store
     * @param keyPassword      password of the private key, <code>null</code> if it is the key store password
     */
    public void setClientCertificates(String keyStorePath, String keyStorePassword, String keyPassword) {
        clientKeyStore = keyStorePath;
        clientKeyStorePassword = keyStorePassword;
        clientKeyPassword = keyPassword;
    }

    /**
     * Returns the secure socket layered over the connected socket, doing the handshake on the first call.
     *
     * @return the secure socket
     * @throws IOException if the key stores can't be read or the handshake fails
     */
    public Socket getSocket() throws IOException {
        // The lock makes concurrent callers share one handshake instead of layering the socket
        // twice.
        synchronized (this) {
            if (secureSocket == null) {
                // autoClose true ties the plain socket's life to the layered one; the host and
                // port name the peer of the TLS session.
                SSLSocket layered = (SSLSocket) createContext().getSocketFactory().createSocket(
                        socket, socket.getInetAddress().getHostName(), socket.getPort(), true);
                // Client mode has to be set before the handshake starts; it cannot be switched
                // afterwards.
                layered.setUseClientMode(true);
                layered.startHandshake();
                secureSocket = layered;
            }
            return secureSocket;
        }
    }

    private SSLContext createContext() throws IOException {
        try {
            // With no key store set the given context is used unchanged, or the JVM default when
            // none was given.
            if (clientKeyStore == null && serverKeyStore == null) {
                return sslContext != null ? sslContext : SSLContext.getDefault();
            }
            // A null array makes SSLContext.init use the installed providers' defaults for that
            // side.
            KeyManager[] keyManagers = null;
            TrustManager[] trustManagers = null;
            if (clientKeyStore != null) {
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(loadKeyStore(clientKeyStore, clientKeyStorePassword),
                        toChars(clientKeyPassword != null ? clientKeyPassword : clientKeyStorePassword));
                keyManagers = factory.getKeyManagers();
            }
            if (serverKeyStore != null) {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(loadKeyStore(serverKeyStore, serverKeyStorePassword));
                trustManagers = factory.getTrustManagers();
            }
            // A fresh context is built here, so the sslContext given to the constructor is ignored
            // once any key store is set.
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (GeneralSecurityException e) {
            // Wrapped so callers handle a single exception type, IOException.
            throw new IOException(e.getMessage(), e);
        }
    }

    private static KeyStore loadKeyStore(String path, String password)
            throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // A missing file fails here with FileNotFoundException, which is an IOException.
        InputStream in = new FileInputStream(path);
        try {
            // A null password still loads the store; KeyStore.load then skips the integrity check.
            keyStore.load(in, toChars(password));
        } finally {
            // Closed in finally so a wrong password or a corrupt store does not keep the file
            // open.
            in.close();
        }
        return keyStore;
    }

    private static char[] toChars(String password) {
        // null stays null, meaning no password at all.
        return password != null ? password.toCharArray() : null;
    }
}
