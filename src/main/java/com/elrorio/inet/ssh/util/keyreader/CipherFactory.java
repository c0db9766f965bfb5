/*
 * Keeps a registry of cipher descriptions, each pairing a JCE transformation name with a key size,
 * keyed by name without regard to case. Callers look up a name and get a Cipher that is either
 * uninitialised or set up for encryption or decryption with a key and IV supplied by an
 * IKeyFactory. Every lookup goes through getEntry, which fails Preconditions.checkArgument for an
 * unknown name before the map is read. A shared instance is handed out by the synchronized
 * getGlobalInstance, and the copy constructor gives a separate map holding the same Entry objects.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory {
    static {
        // Builds the two argument-check messages: messages[0] is passed when a name is absent
        // (remove, getEntry) and messages[1] when a name is already present (add); each character
        // is XORed with one of five values picked by index modulo 5.
        String[] strings = new String[2];
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[0] = new String(chars).intern();

        char[] chars1 = "".toCharArray();
        for (int index = 0; index < chars1.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars1[index] = (char) (chars1[index] ^ key);
        }
        strings[1] = new String(chars1).intern();

        // Assigning the static final by simple name ahead of its declaration compiles, because
        // only reads before the declaration are rejected as forward references.
        messages = strings;
    }

    private static final String[] messages;

    public static synchronized CipherFactory getGlobalInstance() {
        // A new instance is made only when none exists and KeyPairSpec.flag is false; if the flag
        // is set and nothing was created yet, null is returned.
        if (!KeyPairSpec.flag && (instance == null)) {
            instance = new CipherFactory();
        }

        return instance;
    }

    /**
     * Raw map from upper-cased name to Entry, which is why getEntry must cast the value it reads.
     */
    private final HashMap entries = new HashMap();

    public CipherFactory() {
    }

    /**
     * Entry fields are final, so sharing the same Entry objects cannot let one factory alter the
     * other's entries; later adds or removes change only this map.
     */
    public CipherFactory(CipherFactory factory) {
        Preconditions.checkNotNull(factory);
        this.entries.putAll(factory.entries);
    }

    public void add(String name, String jceName, int keySize) {
        // Storage and lookup both upper-case the name, so "aes" and "AES" count as the same name
        // and the second add fails; the Entry itself keeps the casing it was given.
        Preconditions.checkArgument(!this.contains(name), messages[1]);
        this.entries.put(name.toUpperCase(), new CipherFactory.Entry(name, jceName, keySize));
    }

    public void remove(String name) {
        // Removing a name that is not registered fails the check instead of passing silently.
        Preconditions.checkArgument(this.contains(name), messages[0]);
        this.entries.remove(name.toUpperCase());
    }

    public void clear() {
        this.entries.clear();
    }

    public boolean contains(String name) {
        return this.entries.containsKey(name.toUpperCase());
    }

    /**
     * The returned Cipher comes straight from Cipher.getInstance and has not been initialised, so
     * the caller must call init before using it.
     */
    public Cipher createCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return this.getEntry(name).createCipher();
    }

    /**
     * Same lookup as createCipher, but Entry.createCipher then initialises the cipher in
     * ENCRYPT_MODE with the key and IV from keyFactory; createDecipher below differs only in
     * passing DECRYPT_MODE.
     */
    public Cipher createEncipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return this.getEntry(name).createCipher(keyFactory, Cipher.ENCRYPT_MODE);
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return this.getEntry(name).createCipher(keyFactory, Cipher.DECRYPT_MODE);
    }

    public String getAlgorithm(String name) {
        return this.getEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return this.getEntry(name).getKeySize();
    }

    private CipherFactory.Entry getEntry(String name) {
        // Checking contains first turns an unknown name into an argument failure rather than a
        // null from the map and a NullPointerException in the caller.
        Preconditions.checkArgument(this.contains(name), messages[0]);
        return (CipherFactory.Entry) this.entries.get(name.toUpperCase());
    }

    /**
     * Only getGlobalInstance reads or writes this field, and that method is synchronized, so
     * concurrent first calls go through the null check one at a time.
     */
    private static CipherFactory instance = null;

    /**
     * Immutable description of one cipher: display name, full JCE transformation, the algorithm
     * part of it, and the key size handed to IKeyFactory.createKey.
     */
    public static class Entry {
        private static final char SEPARATOR = '/';

        public Entry(String name, String jceName, int keySize) {
            Preconditions.checkNotEmpty(name);
            Preconditions.checkNotEmpty(jceName);
            Preconditions.checkAtLeast(keySize, 0L, message);
            this.name = name;
            this.jceName = jceName;
            this.keySize = keySize;
            int separatorIndex = this.jceName.indexOf(SEPARATOR);
            // The algorithm is the text before the first '/', for example "AES/CBC/NoPadding"
            // gives "AES", and a name with no '/' is used whole; this is the name given to the key
            // factory for the SecretKey.
            this.algorithm = separatorIndex >= 0 ? this.jceName.substring(0, separatorIndex) : this.jceName;
        }

        public String getName() {
            return this.name;
        }

        public String getAlgorithm() {
            return this.algorithm;
        }

        public String getJceName() {
            return this.jceName;
        }

        public int getKeySize() {
            return this.keySize;
        }

        public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance(this.jceName);
        }

        public Cipher createCipher(IKeyFactory keyFactory, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
            boolean flag = KeyPairSpec.flag;
            Cipher cipher = Cipher.getInstance(this.jceName);
            // The IV is requested at the cipher's own block size, so a cipher with 16-byte blocks
            // gets createIv(16); the key is built for the algorithm part and the stored key size.
            cipher.init(mode, keyFactory.createKey(this.algorithm, this.keySize), new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));
            if (flag) {
                Preconditions.flag = !Preconditions.flag;
            }

            return cipher;
        }

        private final String name;
        private final String algorithm;
        private final String jceName;
        private final int keySize;

        static {
            // Builds the message used when the constructor's keySize check fails, with the same
            // per-index XOR scheme as the outer class.
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 80;
                        break;
                    default:
                        key = 104;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            message = new String(chars).intern();
        }

        private static final String message;
    }
}
