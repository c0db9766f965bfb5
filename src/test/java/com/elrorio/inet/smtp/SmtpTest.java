package com.elrorio.inet.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

/** Replies as SmtpSsl and SmtpSsh read them once connected: an error reply makes them fall back from EHLO to HELO. */
class SmtpTest {

    /**
     * Replies come from the given text and commands land in sent, so the session needs no socket.
     */
    private static Smtp session(String serverLines, ByteArrayOutputStream sent) {
        Smtp smtp = new Smtp("localhost");
        smtp.smtpIn = new BufferedReader(new StringReader(serverLines));
        smtp.smtpOut = sent;
        return smtp;
    }

    @Test
    void readsMultiLineRepliesAndThrowsOnErrorReplies() throws Exception {
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        Smtp smtp = session("250-mail.example.org\r\n250-SIZE 1000\r\n250 HELP\r\n"
                + "502 5.5.1 command not implemented\r\n", sent);
        // Lines with a hyphen after the code continue the reply, and only the final line, "250
        // HELP", is returned.
        assertEquals("250 HELP", smtp.issueCommand("NOOP"));
        // A 5xx reply throws, with the whole reply line as the message.
        SmtpException e = assertThrows(SmtpException.class, () -> smtp.issueCommand("NOOP"));
        assertEquals("502 5.5.1 command not implemented", e.getMessage());
        assertEquals("NOOP\r\nNOOP\r\n", sent.toString());
        assertThrows(SmtpException.class, smtp::readResponse); // the server closed the connection
    }
}
