/*
 * Builds a throwaway self-signed RSA key in a PKCS12 store with the JDK's keytool. It then runs a
 * TLS server that demands client certificates from that same store. The client connects through
 * SecureSocket wrapped around an already connected plain socket. One test swaps a line each way
 * once both sides trust the shared certificate; the other leaves out the server certificates and
 * expects getSocket to fail.
 */
package com.elrorio.inet.ipclientssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** SecureSocket layers TLS over a connected plain socket, as SmtpSsl/PopSsl/ImapSsl do after STARTTLS. */
@Timeout(60)
class SecureSocketTest {

    /**
     * The same password protects the store and its key, and is used for both when loading.
     */
    private static final String PASSWORD = "secret";

    @TempDir
    Path dir;

    private String keyStore;
    private SSLServerSocket server;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @BeforeEach
    void setUp() throws Exception {
        // one self-signed key pair: the server's certificate and the client's
        keyStore = dir.resolve("keys.p12").toString();
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", keyStore, "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        // Draining keytool's merged output before waitFor keeps the process from blocking on a
        // full pipe; exit code 0 confirms the store was written.
        keytool.getInputStream().readAllBytes();
        assertEquals(0, keytool.waitFor());

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        // Key and trust managers come from the one store, so the server presents the certificate
        // and also accepts it back from the client.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Client authentication is required, so the handshake fails unless the client sends a
        // certificate the server trusts.
        server.setNeedClientAuth(true);
    }

    @AfterEach
    void tearDown() throws Exception {
        server.close();
        // Closing the server first makes any pending accept fail, and shutdownNow then stops the
        // executor's thread.
        executor.shutdownNow();
    }

    /**
     * Accepts one TLS connection, reads a line, replies "pong" and returns the line it read; the
     * future lets the test wait for the server side and see what arrived.
     */
    private Future<String> serveOneLine() {
        return executor.submit(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                String line = in.readLine();
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.println("pong");
                return line;
            }
        });
    }

    @Test
    void layersTlsWithClientAndServerCertificatesAndCarriesALineEachWay() throws Exception {
        Future<String> received = serveOneLine();
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            // The plain socket is connected before SecureSocket wraps it; getSocket returns the
            // socket that carries the TLS traffic.
            SecureSocket secureSocket = new SecureSocket(plain, null);
            secureSocket.setServerCertificates(keyStore, PASSWORD, null);
            secureSocket.setClientCertificates(keyStore, PASSWORD, PASSWORD);
            Socket secure = secureSocket.getSocket();

            PrintWriter out = new PrintWriter(secure.getOutputStream(), true);
            // println on an auto-flushing writer sends the line at once, so the server's readLine
            // can return and its reply follow.
            out.println("ping");
            BufferedReader in = new BufferedReader(new InputStreamReader(secure.getInputStream()));
            assertEquals("pong", in.readLine());
            assertEquals("ping", received.get(30, TimeUnit.SECONDS));
        }
    }

    @Test
    void refusesAServerItDoesNotTrust() throws Exception {
        // without server certificates the default trust applies, which refuses the self-signed server
        executor.submit(() -> {
            try (Socket s = server.accept()) {
                s.getInputStream().read();
            }
            // Returning a value makes the lambda a Callable, which is allowed to throw the
            // IOException from accept and read.
            return null;
        });
        try (Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            SecureSocket secureSocket = new SecureSocket(plain, null);
            secureSocket.setClientCertificates(keyStore, PASSWORD, null);
            assertThrows(IOException.class, secureSocket::getSocket);
        }
    }
}
