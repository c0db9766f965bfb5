/*
 * Holds one key entry: its key algorithm name, the name of the cipher protecting it, named comment
 * strings, and the key-pair bytes. A Record does not change after it is built. The constructor
 * copies the comment map and the byte array, and getKeyPairData returns a fresh copy. decrypt and
 * encrypt pass the bytes through a cipher from the given factories and return a new Record,
 * leaving the original unchanged.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {
    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(comments);
        Preconditions.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // Copying the map and the array means later changes to the caller's objects never reach
        // this record.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // Any name other than NO_ENCRYPTION, compared without regard to case, counts as encrypted.
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        // Returns null when no comment has that name.
        return (String) comments.get(name);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // Returning a copy keeps callers from changing the stored bytes.
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        // An unencrypted record is returned as it is, and no cipher is created.
        if (!isEncrypted())
            return this;
        try {
            // doFinal processes the whole byte array in one call. The new record is marked
            // NO_ENCRYPTION, and its comments are copied again by the constructor.
            byte[] data = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, data);
        } catch (Exception e) {
            // Any failure, whether building the cipher or running it, becomes a FormatException
            // that carries only the original message.
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotEmpty(encryptionAlgorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        try {
            byte[] data = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            // The new record records the cipher name it was just encrypted with, so isEncrypted is
            // true unless that name equals NO_ENCRYPTION.
            return new Record(algorithm, encryptionAlgorithm, comments, data);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // labels[0] tags encrypted records and labels[2] plain ones; labels[1] goes between the
        // algorithm and the tag.
        String encryptionTag = (isEncrypted()) ? labels[0] : labels[2];
        return algorithm + labels[1] + encryptionTag;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Public so that callers can compare with it. decrypt writes it as the encryption name, and
     * isEncrypted compares against it without regard to case.
     */
    public static final String NO_ENCRYPTION = decode("");

    private static final String[] labels = {
            decode(""), decode(""), decode("")
    };

    private final String algorithm;

    private final String encryptionAlgorithm;

    private final Map comments;

    private final byte[] keyPairData;
}
