package com.elrorio.inet.ssh.util.keyreader;

import java.security.KeyPair;

/**
 * A private key file format.
 */
public interface KeyPairFormat {

    /**
     * Restores the key pair from the content of a key file.
     *
     * @throws FormatException if the data is not in this format or cannot be decrypted
     */
    KeyPair restoreKeyPair(byte[] data, String passphrase) throws FormatException;
}
