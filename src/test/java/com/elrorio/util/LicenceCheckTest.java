/*
 * Checks in one JUnit test that the library's licence-guarded entry points refuse to run. A
 * loopback server socket on an ephemeral port supplies the host and port given to every
 * constructor and client, so any real connection attempt would land there. Guarded constructors
 * must throw at once, while the mail clients are built first and fail only on connect(). A short
 * accept() timeout at the end shows that nothing connected.
 */
package com.elrorio.util;

import com.elrorio.filetransfer.FtpTransfer;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.email.HtmlEmailMessage;
import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpBaseImplementation;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.http.Http;
import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imapssl.ImapSsl;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.nntp.Nntp;
import com.elrorio.inet.nntpssh.NntpSsh;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.popssl.PopSsl;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtpssl.SmtpSsl;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.zip.Gzip;
import com.elrorio.zip.Zip;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Every guarded constructor, and every connect() that runs through one, refuses: the licence check
 * always fails. No connection reaches the listening socket.
 */
class LicenceCheckTest {

    @Test
    void guardedConstructorsAndConnectsRefuseWithoutOpeningASocket() throws Exception {
        // Port 0 lets the OS choose a free port, and binding to loopback keeps the socket off
        // external interfaces; it stays open for the whole test so earlier connection attempts
        // would wait in its backlog.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String host = "127.0.0.1";
            int port = server.getLocalPort();
            Executable[] licence = {
                () -> new Ftp(),
                () -> new Ftp(new FtpBaseImplementation()),
                () -> new Ftp(host, "u", "p", port),
                () -> new FtpTransfer(host, "u", "p", port),
                () -> new Ftps(),
                () -> new Ftps(host, "u", "p", port),
                () -> new FtpsTransfer(),
                () -> new MimeMessage(),
                () -> new EmailMessage(),
                () -> new HtmlEmailMessage(),
                () -> new Zip(),
                () -> new Gzip(),
                () -> new IpClient(host, port),
                () -> new IpClientSsl(host, port, 1000, null),
                () -> new IpClientSsh(new SshParameters(host, port, "u", "p"), host, port),
            };
            for (Executable guarded : licence) {
                // Only the exception type is checked, so any RuntimeException passes, not just one
                // from the licence check.
                assertThrows(RuntimeException.class, guarded);
            }
            // their static initialisers fail on hidden strings before the check is reached
            assertThrows(Throwable.class, () -> new Http());
            assertThrows(Throwable.class, () -> new Nntp());
            assertThrows(Throwable.class, () -> new NntpSsh());

            // These constructors pass without throwing; setting the port aims each client at the
            // local socket, so a connect that got past the check would reach it.
            Smtp smtp = new Smtp(host);
            smtp.setPort(port);
            Pop pop = new Pop(host, "u", "p");
            pop.setPort(port);
            Imap imap = new Imap(host, "u", "p");
            imap.setPort(port);
            Executable[] connects = {smtp::connect, pop::connect, imap::connect,
                new SmtpSsl(host, port)::connect, new PopSsl(host, "u", "p")::connect, new ImapSsl(host, "u", "p")::connect};
            for (Executable connect : connects) {
                Exception refused = assertThrows(Exception.class, connect);
                // The cast throws ClassCastException if connect() fails with anything other than
                // an ExceptionWrapper, and the wrapped cause must itself be a RuntimeException.
                assertInstanceOf(RuntimeException.class, ((ExceptionWrapper) refused).getException());
            }

            // A connection made above would already sit in the backlog and be returned at once, so
            // a timeout after 200 ms shows that no call opened one.
            server.setSoTimeout(200);
            assertThrows(SocketTimeoutException.class, server::accept);
        }
    }
}
