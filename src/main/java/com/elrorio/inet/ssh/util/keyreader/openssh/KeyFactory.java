/*
 * Derives symmetric keys and IVs from a passphrase and an IV, serving as the IKeyFactory that
 * CipherFactory.Entry uses to initialise a cipher. The passphrase is encoded once at construction.
 * createKey chains digests over the passphrase and IV, fills whole 16-byte blocks and cuts the
 * result to the requested size. createIv returns the stored IV truncated or zero-padded to the
 * cipher's block size. The IV array is cloned on the way in and out, so callers cannot change the
 * stored copy.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {
    /**
     * Number of key bytes taken from each digest round; the key loop relies on the digest
     * producing exactly this many bytes, since it copies the whole digest at offsets spaced 16
     * apart.
     */
    private static final int BLOCK_SIZE = 16;
    private static final String charsetName;
    private static final String digestAlgorithm;
    private static final String message;

    public KeyFactory(String passphrase, byte[] iv) {
        Preconditions.checkNotNull(passphrase);
        Preconditions.checkNotNull(iv);

        try {
            // An unsupported charset is rethrown as an unchecked RuntimeException carrying only
            // the original message.
            this.passphraseBytes = passphrase.getBytes(charsetName);
            this.iv = iv.clone();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Decodes the stored bytes again with the same charset on every call instead of keeping the
     * original String.
     */
    public String getPassphrase() {
        try {
            return new String(this.passphraseBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv() {
        return this.iv.clone();
    }

    // Each 16-byte block is the digest of the previous block, the passphrase and the IV.
    public Key createKey(String algorithm, int keySize) throws NoSuchAlgorithmException {
        int state = OpenSSHFormat.state;
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkAtLeast(keySize, 0L, message);
        // Trace for keySize 24: the buffer is aligned to 32, round one stores D1 =
        // digest(passphrase, iv), round two stores D2 = digest(D1, passphrase, iv), and the key is
        // the first 24 bytes of D1 followed by D2.
        byte[] key = new byte[this.alignKeyLength(keySize)];
        MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
        int offset = 0;

        do {
            // The buffer length is a multiple of 16, so the loop stops exactly when every block is
            // filled.
            if (offset > key.length - BLOCK_SIZE) {
                break;
            }

            digest.update(this.passphraseBytes);
            digest.update(this.iv);
            byte[] block = digest.digest();
            System.arraycopy(block, 0, key, offset, block.length);
            // digest() has already reset the MessageDigest, so this update makes the block just
            // produced the first input of the next round.
            digest.update(block, 0, block.length);
            offset += BLOCK_SIZE;
        } while (state == 0);

        // Only the first keySize bytes become the key, dropping the padding that alignment added.
        return new SecretKeySpec(key, 0, keySize, algorithm);
    }

    /**
     * For a 16-byte block with an 8-byte stored IV the result is the IV plus eight zero bytes; for
     * an 8-byte block with a 16-byte IV only the first eight bytes are kept; size 0 gives an empty
     * array.
     */
    public byte[] createIv(int size) {
        Preconditions.checkAtLeast(size, 0L, message);
        byte[] result = new byte[size];
        int count = Math.min(result.length, this.iv.length);
        System.arraycopy(this.iv, 0, result, 0, count);
        return result;
    }

    /**
     * Rounds up to a multiple of 16 with a minimum of 16: 0 and 5 give 16, 16 stays 16, 17 and 24
     * give 32.
     */
    private int alignKeyLength(int keyLength) {
        int state = OpenSSHFormat.state;
        int length = keyLength;
        if (state == 0) {
            length = length > BLOCK_SIZE ? keyLength : BLOCK_SIZE;
        }

        int remainder = length % BLOCK_SIZE;
        if (state == 0) {
            if (remainder != 0) {
                length += BLOCK_SIZE - remainder;
            }

            remainder = length;
        }

        return remainder;
    }

    private final byte[] passphraseBytes;
    private final byte[] iv;

    static {
        // Builds, in order, the check message, the MessageDigest algorithm name and the passphrase
        // charset name; the constructor and createKey depend on these being set, and class
        // initialisation completes before either can run.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        message = new String(chars).intern();

        char[] chars1 = "".toCharArray();
        for (int index = 0; index < chars1.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars1[index] = (char) (chars1[index] ^ key);
        }
        digestAlgorithm = new String(chars1).intern();

        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        charsetName = new String(chars2).intern();
    }
}
