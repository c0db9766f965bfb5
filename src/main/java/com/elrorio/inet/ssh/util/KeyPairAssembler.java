package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;

/**
 * Restores a key pair from a private key file in any of the known formats.
 */
public class KeyPairAssembler {

    /**
     * Formats are tried in this order, and the first that accepts the data wins.
     */
    private final KeyPairFormat[] formats = {
            new com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat(),
            new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat(),
    };

    public KeyPair restoreKeyPair(File privateKey, String secret) throws IOException {
        Preconditions.checkNotNull(privateKey);
        return restoreKeyPair(Files.readAllBytes(privateKey.toPath()), secret);
    }

    /**
     * @param privateKey the text of a private key file
     */
    public KeyPair restoreKeyPair(String privateKey, String secret) throws FormatException {
        Preconditions.checkNotNull(privateKey);
        return restoreKeyPair(privateKey.getBytes(StandardCharsets.ISO_8859_1), secret);
    }

    // Tries each format in turn; the error of the last one is reported.
    private KeyPair restoreKeyPair(byte[] data, String secret) throws FormatException {
        // A null secret is treated as an empty passphrase.
        String passphrase = secret != null ? secret : "";
        FormatException failure = null;
        for (KeyPairFormat format : formats) {
            try {
                return format.restoreKeyPair(data, passphrase);
            } catch (FormatException e) {
                failure = e;
            }
        }
        // The array is never empty, so at this point failure holds the last format's error.
        throw failure;
    }
}
