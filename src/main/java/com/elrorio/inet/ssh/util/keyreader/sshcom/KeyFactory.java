/*
 * Derives symmetric cipher keys from a passphrase by chained hashing. The constructor converts the
 * passphrase to bytes once and keeps them. createKey hashes those bytes in rounds, each round also
 * covering every key byte produced so far, then cuts the output to the requested size. createIv
 * returns a zero-filled array of the requested length. Any failure inside createKey, such as an
 * unknown digest name, comes back as an unchecked RuntimeException that keeps only the original
 * message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull(passphrase);
        try {
            // An unknown charset name throws the checked UnsupportedEncodingException. It is
            // rethrown unchecked, so the constructor declares no exceptions.
            this.passphraseBytes = passphrase.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            // Decodes the stored bytes with the same charset that encoded them.
            return new String(passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int keySize) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            // The buffer is rounded up to a multiple of 16, so each round's digest fills a whole
            // 16-byte slot.
            byte[] keyBytes = new byte[alignToBlockSize(keySize)];
            int blockCount = keyBytes.length / blockSize;
            for (int i = 0; i <= blockCount - 1; i++) {
                digest.update(passphraseBytes);
                // Round i hashes the passphrase followed by the first i*16 derived bytes, and
                // round 0 hashes the passphrase alone. For example, keySize 24 gives a 32-byte
                // buffer: bytes 0 to 15 are H(P) and bytes 16 to 31 are H(P followed by those 16
                // bytes).
                digest.update(keyBytes, 0, i * blockSize);
                // digest() resets the MessageDigest, so the next round starts fresh. The digest
                // output must be at least 16 bytes long, or arraycopy throws, and that failure is
                // rethrown as a RuntimeException.
                System.arraycopy(digest.digest(), 0, keyBytes, i * blockSize, blockSize);
            }
            // keySize counts bytes. Only the first keySize bytes of the rounded-up buffer become
            // the key.
            return new SecretKeySpec(keyBytes, 0, keySize, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int length) {
        Preconditions.checkMinimum(length, 0L, errorMessage);
        // A length of zero yields an empty array. Java fills new arrays with zeros.
        return new byte[length];
    }

    private int alignToBlockSize(int length) {
        // Sizes up to 16 become 16, and larger sizes round up to the next multiple: 20 has offset
        // 4 and becomes 32, while 32 stays 32.
        if (length <= blockSize) {
            length = blockSize;
        }
        int offset = length % blockSize;
        if (offset != 0) {
            length += (blockSize - offset);
        }
        return length;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private final byte[] passphraseBytes;

    private static final int blockSize = 16;

    private static final String errorMessage = decode("");

    private static final String charsetName = decode("");

    private static final String digestAlgorithm = decode("");
}
