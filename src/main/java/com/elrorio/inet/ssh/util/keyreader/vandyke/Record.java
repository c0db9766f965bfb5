/*
 * Holds the parts of a VanDyke key file: the constructor rejects any null part and keeps its own
 * copies of the header map and each byte array, so later changes by the caller do not reach the
 * record.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * The parts of a VanDyke private key file.
 */
public class Record {

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map headers;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;
    private final byte[] checkData;

    public Record(String algorithm, String encryptionAlgorithm, Map headers,
                  byte[] publicKeyData, byte[] privateKeyData, byte[] checkData) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(headers);
        Preconditions.checkNotNull(publicKeyData);
        Preconditions.checkNotNull(privateKeyData);
        Preconditions.checkNotNull(checkData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.headers = new HashMap(headers);
        this.publicKeyData = publicKeyData.clone();
        this.privateKeyData = privateKeyData.clone();
        this.checkData = checkData.clone();
    }

    public boolean isEncrypted() {
        // Any cipher name other than the ssh.com Record's NO_ENCRYPTION constant, compared
        // ignoring case, counts as encrypted.
        return !encryptionAlgorithm.equalsIgnoreCase(com.elrorio.inet.ssh.util.keyreader.sshcom.Record.NO_ENCRYPTION);
    }
}
