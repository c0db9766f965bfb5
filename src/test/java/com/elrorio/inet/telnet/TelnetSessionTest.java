/*
 * Drives TelnetSession against a scripted TelnetPeer. The first test covers option refusal, login,
 * a plain command and a command whose end is found by a regular expression. The second checks that
 * connect times out when the login prompt never arrives.
 */
package com.elrorio.inet.telnet;

import static com.elrorio.inet.telnet.TelnetPeer.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TelnetSessionTest {

    /**
     * The prompts must match the text the peer's script sends.
     */
    private static TelnetSession session(int port) {
        TelnetSession session = new TelnetSession("127.0.0.1", port);
        session.setLoginPrompt("login: ");
        session.setPasswordPrompt("Password: ");
        session.setShellPrompt("$ ");
        return session;
    }

    @Test
    void logsInAndRunsCommands() throws Exception {
        try (TelnetPeer peer = new TelnetPeer(p -> {
            // the session refuses every option
            p.send(IAC, DO, 1, IAC, WILL, 3);
            assertArrayEquals(new int[]{IAC, WONT, 1, IAC, DONT, 3}, p.read(6));
            p.send("login: ");
            assertEquals("alice", p.readLine());
            p.send("Password: ");
            assertEquals("secret", p.readLine());
            p.send("welcome\r\n$ ");
            assertEquals("echo hi", p.readLine());
            p.send("hi\r\n$ ");
            assertEquals("count", p.readLine());
            p.send("1\r\n2\r\ndone 42\r\n$ ");
        })) {
            TelnetSession session = session(peer.port());
            session.connect("alice", "secret");
            // send returns the output that follows the command, up to and including the shell
            // prompt.
            assertEquals("hi\r\n$ ", session.send("echo hi"));
            // The pattern matches "done 42" plus the following \r through \s, and the result ends
            // at that match, leaving out "\n$ ".
            assertEquals("1\r\n2\r\ndone 42\r", session.sendWait("count", "done \\d+\\s", true, 5000));
            session.disconnect();
        }
    }

    @Test
    void loginPromptThatNeverComesTimesOut() throws Exception {
        try (TelnetPeer peer = new TelnetPeer(p -> p.send("no login here\r\n"))) {
            TelnetSession session = session(peer.port());
            // The peer never sends "login: ", so connect gives up after 1000 ms.
            assertThrows(TelnetTaskTimeoutException.class, () -> session.connect("alice", "secret", 1000));
            session.disconnect();
        }
    }
}
