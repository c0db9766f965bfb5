package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.util.Preconditions;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A public key algorithm of the SSH transport (RFC 4253, section 6.6): encodes keys and signatures
 * as blobs, signs and verifies.
 */
public abstract class KeyFormat {

    /**
     * The name used in KEXINIT host key lists; TransportClient matches it against the negotiated
     * name.
     */
    private final String algorithm;

    protected KeyFormat(String algorithm) {
        // A null name is rejected at construction.
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Decodes a public key blob.
     */
    public abstract PublicKey getKeyFrom(byte[] bytes) throws KeyFormatException;

    /**
     * Encodes a public key as blob.
     */
    public abstract byte[] format(PublicKey publicKey) throws KeyFormatException;

    /**
     * Turns a signature blob into the form that {@link #verifySignature} takes.
     */
    public abstract byte[] getSignatureFrom(byte[] bytes) throws KeyFormatException;

    /**
     * Signs the bytes and returns the signature blob.
     */
    public abstract byte[] sign(byte[] bytes, PrivateKey privateKey) throws KeyFormatException;

    /**
     * @throws KeyFormatException if the signature of the bytes does not verify
     */
    public abstract void verifySignature(byte[] signature, byte[] bytes, PublicKey publicKey)
            throws KeyFormatException;

    /**
     * Creates a new key pair of this algorithm.
     */
    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
