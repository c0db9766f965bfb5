/*
 * Tests FtpsClient through two session strategies against one Apache FtpServer that all tests
 * share. The server offers a plain listener and an implicit-SSL listener on loopback ports picked
 * when it starts. Setup runs the JDK's keytool to create an RSA key pair in a PKCS12 keystore,
 * uses that keystore for the server's SSL configuration, and loads the same keystore as the
 * client's trust store. Each test opens a data connection with a command, moves bytes through the
 * socket, and then reads the transfer's completion reply from the control connection itself.
 */
package com.elrorio.inet.ftps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives {@link FtpsClient}, its strategies and data connectors against an
 * in-process Apache FtpServer with an implicit-SSL listener and a plain one.
 */
@Timeout(60)
class FtpsClientTest {
    /**
     * Used as the keystore password, the key password, and the password for loading the trust
     * store.
     */
    private static final String PASSWORD = "secret";

    /**
     * This field is static so that the directory already exists for the BeforeAll setup and is
     * shared by every test.
     */
    @TempDir
    static Path dir;

    private static FtpServer server;
    private static Listener implicitListener;
    private static Listener plainListener;
    private static SSLContext sslContext;
    private static Path home;

    @BeforeAll
    static void startServer() throws Exception {
        File keystore = dir.resolve("server.p12").toFile();
        // Runs keytool from the running JDK to create a self-signed RSA key of 2048 bits under the
        // alias ftps, valid for 2 days.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "ftps", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        // Setup fails if keytool runs longer than 30 seconds or exits with a non-zero code.
        assertTrue(keytool.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, keytool.exitValue());

        // This is the user's home, so files uploaded by any test end up here.
        home = Files.createDirectory(dir.resolve("home"));
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("alice");
        // pw is the login password and is separate from the keystore password.
        user.setPassword("pw");
        user.setHomeDirectory(home.toString());
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword(PASSWORD);
        ssl.setKeystoreType("PKCS12");

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        factory.addListener("default", listener(false, null));
        factory.addListener("implicit", listener(true, ssl));
        server = factory.createServer();
        server.start();
        // Both listeners were created with port 0, so only after start do they report the bound
        // ports that parameters uses.
        plainListener = factory.getListener("default");
        implicitListener = factory.getListener("implicit");

        // The server's own keystore becomes the client's trust store, so the server's self-signed
        // certificate passes the TLS check.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            trusted.load(in, PASSWORD.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own.
        sslContext.init(null, trust.getTrustManagers(), null);
    }

    private static Listener listener(boolean implicit, SslConfigurationFactory ssl) {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Port 0 also applies to passive data, and the passive address is fixed to loopback.
        data.setPassivePorts("0");
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        // Only the implicit listener gets SSL. In implicit mode TLS starts as soon as the client
        // connects, with no AUTH command.
        if (implicit) {
            listener.setSslConfiguration(ssl.createSslConfiguration());
            listener.setImplicitSsl(true);
        }
        return listener.createListener();
    }

    @AfterAll
    static void stopServer() {
        // server is null if setup failed before the server was created.
        if (server != null) {
            server.stop();
        }
    }

    private static Logger logger() {
        // Logger output goes to an in-memory buffer that is never read.
        return new Logger(new PrintStream(new ByteArrayOutputStream()));
    }

    private static ConnectionParameters parameters(Listener listener) {
        return new ConnectionParameters("127.0.0.1", listener.getPort(), 10000L);
    }

    /**
     * Writes content through a STOR data connection. Closing the socket ends the data, and only
     * then does the server send 226 on the control connection.
     */
    private static void upload(FtpsClient client, String name, byte[] content) throws Exception {
        try (Socket data = client.openDataConnection("STOR " + name); OutputStream out = data.getOutputStream()) {
            out.write(content);
        }
        assertEquals(226, client.readResponse().getCode());
    }

    /**
     * Reads the data connection to its end for a listing or RETR command, then expects 226 on the
     * control connection.
     */
    private static byte[] read(FtpsClient client, String command) throws Exception {
        byte[] content;
        try (Socket data = client.openDataConnection(command); InputStream in = data.getInputStream()) {
            content = in.readAllBytes();
        }
        assertEquals(226, client.readResponse().getCode());
        return content;
    }

    @Test
    void implicitSslSessionTransfersOverPrivateDataChannels() throws Exception {
        Ftps$ImplicitSslStrategy strategy = new Ftps$ImplicitSslStrategy();
        // The control connection goes to the implicit listener and uses the test's SSL context
        // from the first byte.
        FtpsClient client = strategy.createClient(null, parameters(implicitListener), sslContext, null, logger());
        try {
            strategy.authenticate(client, "alice", "pw", null);
            assertEquals(200, client.command("TYPE I").getCode());

            byte[] content = "over TLS\r\n".getBytes(StandardCharsets.US_ASCII);
            try (Socket data = client.openDataConnection("STOR tls.txt")) {
                // On the implicit session, data connections are TLS sockets as well.
                assertTrue(data instanceof SSLSocket);
                data.getOutputStream().write(content);
            }
            assertEquals(226, client.readResponse().getCode());
            assertArrayEquals(content, Files.readAllBytes(home.resolve("tls.txt")));

            assertTrue(new String(read(client, "NLST"), StandardCharsets.US_ASCII).contains("tls.txt"));
            assertArrayEquals(content, read(client, "RETR tls.txt"));

            // getSettings exposes the session's settings; turning passive off makes the next RETR
            // use an active-mode data connection.
            FtpsClient.getSettings(client).passive = false;
            assertArrayEquals(content, read(client, "RETR tls.txt"));
        } finally {
            client.quit();
        }
        // quit ends the session and closes the control connection.
        assertFalse(client.isConnected());
    }

    @Test
    void plainSessionTransfersInPassiveAndActiveMode() throws Exception {
        Ftps$DefaultStrategy strategy = new Ftps$DefaultStrategy();
        FtpsClient client = strategy.createClient(null, parameters(plainListener), null, null, logger());
        try {
            strategy.authenticate(client, "alice", "pw", null);
            assertEquals(200, client.command("TYPE I").getCode());

            // FEAT sends a reply of several lines, joined with newlines. More than two lines means
            // the header, at least one feature and the closing line.
            FtpsClient.Reply features = client.command("FEAT");
            assertEquals(211, features.getCode());
            assertTrue(features.getText().split("\n").length > 2);
            assertEquals(257, client.command("PWD").getCode());

            // Byte i is i mod 256, so the 70000 bytes cycle through every byte value many times.
            byte[] content = new byte[70000];
            for (int i = 0; i < content.length; i++) {
                content[i] = (byte) i;
            }
            upload(client, "plain.bin", content);

            // connect first: once it has refused, the server closes its passive port
            FtpsClient.getSettings(client).connectBeforeCommand = true;
            // The 550 reply to a RETR of a missing file comes out as an FtpException from
            // openDataConnection, and the control connection still answers PWD afterwards.
            FtpException missing = assertThrows(FtpException.class, () -> client.openDataConnection("RETR none.bin"));
            assertTrue(missing.getMessage().startsWith("550"));
            assertEquals(257, client.command("PWD").getCode());

            // Binds a free port and closes it at once, so a connection to that port should then be
            // refused.
            int closedPort;
            try (ServerSocket free = new ServerSocket(0)) {
                closedPort = free.getLocalPort();
            }
            // This connector is built by hand to point at the closed port, so its data connection
            // cannot be opened.
            FtpsClient$PassiveConnector unreachable = new FtpsClient$PassiveConnector(client, client, "127.0.0.1",
                    "127.0.0.1", closedPort, 1000, false, true);
            FtpException unsent = assertThrows(FtpException.class, () -> unreachable.openConnection("RETR plain.bin"));
            // the data connection's own error, not a wait for a reply to a command never sent
            assertTrue(unsent.getCause() instanceof FtpException);
            // PWD answering 257 shows that the control connection's commands and replies are still
            // matched after the failure.
            assertEquals(257, client.command("PWD").getCode());

            FtpsClient.getSettings(client).connectBeforeCommand = false;
            FtpsClient.getSettings(client).passive = false;
            // In active mode the server connects back to the client, and all 70000 bytes must
            // arrive intact.
            assertArrayEquals(content, read(client, "RETR plain.bin"));
        } finally {
            client.quit();
        }
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        Ftps$ImplicitSslStrategy strategy = new Ftps$ImplicitSslStrategy();
        FtpsClient client = strategy.createClient(null, parameters(implicitListener), sslContext, null, logger());
        try {
            // A failed login surfaces as an FtpException whose message starts with the server's
            // 530 reply.
            FtpException refused = assertThrows(FtpException.class, () -> strategy.authenticate(client, "alice", "wrong", null));
            assertTrue(refused.getMessage().startsWith("530"));
        } finally {
            client.close();
        }
    }
}
