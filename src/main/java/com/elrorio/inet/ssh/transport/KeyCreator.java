package com.elrorio.inet.ssh.transport;

import com.elrorio.util.Preconditions;

import java.security.MessageDigest;

/**
 * Derives the keys of a connection from the outcome of a key exchange (RFC 4253, section 7.2).
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    /**
     * Shared by all createKey calls, which is why createKey is synchronized and resets the digest
     * first.
     */
    private final MessageDigest digest;

    /**
     * @param sharedSecret the shared secret K, encoded as mpint
     * @param exchangeHash the exchange hash H
     * @param digest the hash of the key exchange method
     */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        Preconditions.checkNotNull(sharedSecret);
        Preconditions.checkNotNull(exchangeHash);
        Preconditions.checkNotNull(digest);
        this.sharedSecret = sharedSecret;
        this.exchangeHash = exchangeHash;
        this.digest = digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    /**
     * Returns <code>length</code> bytes of the key HASH(K || H || letter || session_id), extended by
     * HASH(K || H || K1 || ...) as needed.
     *
     * @param letter 'A' to 'F': initial IVs, encryption keys and MAC keys, client to server first
     */
    public synchronized byte[] createKey(char letter, byte[] sessionId, int length) {
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        // The letter goes in as one byte; 'A' to 'F' fit.
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        // Each round hashes K, H and all key bytes so far. E.g. with a 32-byte hash and length 40,
        // one more round gives 64 bytes, which are cut to 40.
        while (key.length < length) {
            digest.reset();
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(key);
            byte[] more = digest.digest();
            byte[] longer = new byte[key.length + more.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        // Cuts to the asked length. A length of 0 yields an empty array, and a negative length
        // throws.
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }
}
