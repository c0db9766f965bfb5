/*
 * Drives Imap's login commands without a network by replacing its streams with in-memory buffers,
 * then compares every byte sent. Commands are tagged A1, A2 and so on in order. Each call reads
 * server lines up to its own tagged response.
 */
package com.elrorio.inet.imap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** The login steps ImapSsl and ImapSsh run once connected, over in-memory streams. */
class ImapTest {

    /**
     * The login methods read and write through these two fields, so assigning them here feeds the
     * scripted server lines in and captures the output.
     */
    private static Imap session(String user, String password, String serverLines, ByteArrayOutputStream sent) {
        Imap imap = new Imap("localhost", user, password);
        imap.input = new ByteArrayInputStream(serverLines.getBytes());
        imap.output = sent;
        return imap;
    }

    @Test
    void cramMd5AnswersTheRfc2195Example() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The server line starting with "+" carries the challenge, and the client answers it with
        // a single encoded line after its AUTHENTICATE command.
        Imap imap = session("tim", "tanstaaftanstaaf",
                "+ PDE4OTYuNjk3MTcwOTUyQHBvc3RvZmZpY2UucmVzdG9uLm1jaS5uZXQ+\r\n"
                        + "A1 OK CRAM authentication successful\r\n", sent);
        imap.loginCRAMMD5();
        assertEquals("A1 AUTHENTICATE CRAM-MD5\r\n"
                + "dGltIGI5MTNhNjAyYzdlZGE3YTQ5NWI0ZTZlNzMzNGQzODkw\r\n", sent.toString());
    }

    @Test
    void commandsEndAtTheirTaggedResponseWhichMustBeOk() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Imap imap = session("fred", "x", "* CAPABILITY IMAP4rev1\r\nA1 OK LOGIN completed\r\n"
                + "A2 NO LOGIN failed\r\n", sent);
        imap.loginPASS();
        assertEquals("A1 LOGIN \"fred\" \"x\"\r\n", sent.toString());
        // The untagged CAPABILITY line is passed over. A2's NO response becomes an ImapException
        // whose message is the whole line.
        ImapException e = assertThrows(ImapException.class, imap::loginPASS);
        assertEquals("A2 NO LOGIN failed", e.getMessage());
        assertThrows(ImapException.class, imap::loginPASS); // the server closed the connection
    }

    @Test
    void loginQuotesAPasswordWithSpacesAndQuotes() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        session("fred", "open \"sesame\\", "A1 OK LOGIN completed\r\n", sent).loginPASS();
        // Each double quote and backslash inside the quoted password is preceded by a backslash.
        assertEquals("A1 LOGIN \"fred\" \"open \\\"sesame\\\\\"\r\n", sent.toString());
    }
}
