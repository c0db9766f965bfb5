/*
 * Exercises trust-on-first-use host key checking, where the first key seen for an address is
 * recorded by fingerprint and different bytes for that address are later refused. The second test
 * reaches the same behaviour through the verifier that SshParameters hands out, and checks that
 * its text form leaves out the passphrase.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostKeyFingerprintVerifierTest {

    @Test
    void trustsTheFirstKeyOfAHostAndRejectsAnotherLater() throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        InetAddress other = InetAddress.getByName("127.0.0.2");
        byte[] key = {1, 2, 3};
        HostKeyFingerprintVerifier verifier = new HostKeyFingerprintVerifier();

        verifier.verify(host, key);
        // The known-keys store is keyed by the address text and the fingerprint, not by the raw
        // bytes.
        assertTrue(verifier.getKnownKeys().contains("127.0.0.1", HostKeyFingerprintVerifier.fingerprint(key)));
        // A cloned array is accepted, so matching goes by content, not by array identity.
        verifier.verify(host, key.clone());
        assertThrows(InvalidHostKeyException.class, () -> verifier.verify(host, new byte[]{1, 2, 4}));
        verifier.verify(other, new byte[]{1, 2, 4});
    }

    @Test
    void parametersRejectAChangedHostKeyAndHideThePassphrase() throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        SshParameters parameters = new SshParameters("127.0.0.1", 22, "alice", "pw", null, "passphrase");
        // Each verify below goes to this one verifier, so the key stored by the first call is what
        // the second call is checked against.
        HostKeyVerifier verifier = parameters.getHostKeyVerifier();

        verifier.verify(host, new byte[]{1, 2, 3});
        assertThrows(InvalidHostKeyException.class, () -> verifier.verify(host, new byte[]{1, 2, 4}));
        assertFalse(parameters.toString().contains("passphrase"));
    }
}
