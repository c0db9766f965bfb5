/*
 * Tests how AlgorithmSuite negotiates SSH algorithms from a client and a server KEXINIT message.
 * Both messages come from the init helper, which turns comma-separated strings into name lists and
 * fixes the host key formats to "k1,k2". The first test checks every negotiated value against a
 * worked expectation. The second checks that a category with no name in common makes construction
 * fail with a TransportException caused by NoSuchElementException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import org.junit.jupiter.api.Test;

import java.util.NoSuchElementException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AlgorithmSuiteTest {

    /**
     * An empty string must become an empty array, because "".split(",") returns one empty name
     * rather than none.
     */
    private static String[] list(String names) {
        return names.isEmpty() ? new String[0] : names.split(",");
    }

    /**
     * The macs, compr and langs arguments fill both directions of their category, so each of those
     * categories gets the same list each way.
     */
    private static SshMsgKexInit init(String kex, String ciphersCS, String ciphersSC, String macs, String compr, String langs) {
        return new SshMsgKexInit(list(kex), list("k1,k2"), list(ciphersCS), list(ciphersSC),
                list(macs), list(macs), list(compr), list(compr), list(langs), list(langs));
    }

    @Test
    void picksTheClientsFirstNameTheServerAlsoLists() throws TransportException {
        // The client's order wins: the server lists "dh14,dh1" but the result is dh1. Server to
        // client, the client offers aes256-ctr first, but the server offers only aes128-cbc, so
        // aes128-cbc is chosen.
        SshMsgKexInit client = init("dh1,dh14", "aes128-ctr,3des-cbc", "aes256-ctr,aes128-cbc",
                "hmac-sha2-256,hmac-sha1", "zlib,none", "en,de");
        SshMsgKexInit server = init("dh14,dh1", "3des-cbc,aes128-ctr", "aes128-cbc",
                "hmac-sha1", "none", "");
        AlgorithmSuite suite = new AlgorithmSuite(client, server);
        assertEquals("dh1", suite.getKeyExchange());
        assertEquals("k1", suite.getServerHostKeyFormat());
        assertEquals("aes128-ctr", suite.getClientServerCipher());
        assertEquals("aes128-cbc", suite.getServerClientCipher());
        assertEquals("hmac-sha1", suite.getClientServerMac());
        assertEquals("hmac-sha1", suite.getServerClientMac());
        assertEquals("none", suite.getClientServerCompr());
        assertEquals("none", suite.getServerClientCompr());
        // The server sends an empty language list, and the suite yields an empty string here
        // rather than failing as it does for other categories.
        assertEquals("", suite.getClientServerLang(), "no common language is allowed");
        assertEquals("", suite.getServerClientLang());
    }

    @Test
    void failsWhenACategoryHasNoNameInCommon() {
        // Every category matches except the MACs, hmac-sha1 against hmac-md5, so the failure can
        // only come from that category.
        SshMsgKexInit client = init("dh1", "aes128-ctr", "aes128-ctr", "hmac-sha1", "none", "");
        SshMsgKexInit server = init("dh1", "aes128-ctr", "aes128-ctr", "hmac-md5", "none", "");
        TransportException e = assertThrows(TransportException.class, () -> new AlgorithmSuite(client, server));
        assertInstanceOf(NoSuchElementException.class, e.getCause());
    }
}
