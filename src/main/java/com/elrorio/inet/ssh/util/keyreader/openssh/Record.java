package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Preconditions;

/**
 * The decoded and decrypted body of an OpenSSH private key file.
 */
public class Record {

    private final byte[] keyPairData;

    public Record(byte[] keyPairData) {
        Preconditions.checkNotNull(keyPairData);
        // Copied in and out, so no caller can change the stored bytes.
        this.keyPairData = keyPairData.clone();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }
}
