/*
 * Runs Pop's USER/PASS and APOP logins against scripted server lines by replacing its in and out
 * streams, then checks the exact commands written.
 */
package com.elrorio.inet.pop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/** The login steps PopSsl and PopSsh run once connected, over in-memory streams. */
class PopTest {

    /**
     * The login methods read and write through these fields, so replacing them routes the whole
     * exchange through memory.
     */
    private static Pop session(String user, String password, String serverLines, StringWriter sent) {
        Pop pop = new Pop("localhost", user, password);
        pop.in = new ByteArrayInputStream(serverLines.getBytes());
        pop.out = new PrintWriter(sent);
        return pop;
    }

    @Test
    void apopSendsTheRfc1939Digest() throws Exception {
        StringWriter sent = new StringWriter();
        Pop pop = session("mrose", "tanstaaf", "+OK maildrop has 1 message (369 octets)\r\n", sent);
        // APOP hashes the greeting's angle-bracketed timestamp followed by the password with MD5,
        // and the hex digest follows the user name.
        pop.loginAPOP("+OK POP3 server ready <1896.697170952@dbc.mtview.ca.us>");
        assertEquals("APOP mrose c4c9334bac560ecc979e58001b3e22fb\r\n", sent.toString());
    }

    @Test
    void loginFailsOnAnErrorResponseOrAGreetingWithoutTimestamp() throws Exception {
        StringWriter sent = new StringWriter();
        // USER receives +OK and PASS receives -ERR, so both commands are sent before the error
        // line becomes the exception message.
        Pop pop = session("mrose", "secret", "+OK\r\n-ERR invalid password\r\n", sent);
        PopException e = assertThrows(PopException.class, () -> pop.loginPASS("+OK ready"));
        assertEquals("-ERR invalid password", e.getMessage());
        assertEquals("USER mrose\r\nPASS secret\r\n", sent.toString());
        // A greeting with no angle-bracketed timestamp gives APOP nothing to hash, so it fails as
        // well.
        assertThrows(PopException.class, () -> pop.loginAPOP("+OK ready"));
    }
}
