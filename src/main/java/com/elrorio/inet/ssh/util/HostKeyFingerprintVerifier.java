package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Accepts a host key whose fingerprint (SHA-256 of the key blob, Base64 without padding) is known
 * for the host. A host with no known key is trusted on first use: its key becomes known.
 */
public class HostKeyFingerprintVerifier implements HostKeyVerifier, Serializable {

    private final SshHostKeys knownKeys;

    public HostKeyFingerprintVerifier() {
        this(new SshHostKeys());
    }

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        Preconditions.checkNotNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }

    public void verify(InetAddress host, byte[] hostKey) throws IOException {
        String address = host.getHostAddress();
        // The hash is computed before taking the lock, so the lock covers only the lookup and the
        // add.
        String fingerprint = fingerprint(hostKey);
        // The isKnown check and the add must act as one step. This is the same monitor that the
        // synchronized SshHostKeys methods use, so no other verify can add a key in between.
        synchronized (knownKeys) {
            // Keys are kept by IP address, not by host name. An unknown address accepts any key
            // and remembers it.
            if (!knownKeys.isKnown(address)) {
                knownKeys.add(address, fingerprint);
            } else if (!knownKeys.contains(address, fingerprint)) {
                throw new InvalidHostKeyException(address);
            }
        }
    }

    public static String fingerprint(byte[] hostKey) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(hostKey);
            // A 32-byte digest gives 43 Base64 characters, since the trailing '=' is left off.
            return Base64.getEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
