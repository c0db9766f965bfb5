/*
 * Tests the key-file readers. It checks the DER and ssh.com data readers on hand-written bytes,
 * and encrypts and decrypts a Record through a CipherFactory with a fixed key factory. It also
 * rebuilds an RSA key pair with KeyPairSpec. Each test is self-contained and needs no key files.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.util.keyreader.sshcom.DataReader;
import com.elrorio.inet.ssh.util.keyreader.sshcom.Record;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Collections;
import java.util.HexFormat;

import javax.crypto.spec.SecretKeySpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyReaderTest {

    private static ByteArrayInputStream in(String hex) {
        return new ByteArrayInputStream(HexFormat.of().parseHex(hex.replace(" ", "")));
    }

    @Test
    void dataReadersDecodeLengthsAndIntegers() throws Exception {
        // DER: short and long form lengths, two's complement integers
        com.elrorio.inet.ssh.util.keyreader.openssh.DataReader der =
                new com.elrorio.inet.ssh.util.keyreader.openssh.DataReader(in("7f 820100 02 00ff 01 80"));
        assertEquals(0x7f, der.readLength());
        assertEquals(0x100, der.readLength());
        assertEquals(BigInteger.valueOf(255), der.readBigInteger());
        assertEquals(BigInteger.valueOf(-128), der.readBigInteger());

        // ssh.com: mpints prefixed by their bit count are unsigned
        DataReader reader = new DataReader(in("00000009 01ff 00000008 80 00000000 00000002 abcd"));
        assertEquals(BigInteger.valueOf(0x1ff), reader.readMpint());
        assertEquals(BigInteger.valueOf(0x80), reader.readMpint());
        assertEquals(BigInteger.ZERO, reader.readMpint());
        // After the three mpints, a string of length 2 returns its raw bytes.
        assertArrayEquals(new byte[]{(byte) 0xab, (byte) 0xcd}, reader.readStringAsByteArray());
    }

    @Test
    void recordsEncryptAndDecryptThroughTheCipherFactory() throws Exception {
        CipherFactory factory = new CipherFactory();
        // Registers a name with a JCE transformation and a key size. DESede takes a 24-byte key.
        factory.add("3des-cbc", "DESede/CBC/NoPadding", 24);
        assertTrue(factory.contains("3DES-CBC"), "names ignore case");
        // Names are compared without regard to case, so the same name in another case counts as a
        // duplicate and is rejected.
        assertThrows(IllegalArgumentException.class, () -> factory.add("3DES-cbc", "DESede/CBC/NoPadding", 24));
        // The key factory returns the same key and IV on every call, so decrypt rebuilds exactly
        // what encrypt used.
        IKeyFactory keys = new IKeyFactory() {
            public Key createKey(String algorithm, int keySize) {
                return new SecretKeySpec(new byte[keySize], algorithm);
            }

            public byte[] createIv(int size) {
                return new byte[size];
            }
        };

        // Sixteen bytes are exactly two 8-byte DES blocks, which NoPadding requires.
        byte[] data = "sixteen bytes!!!".getBytes();
        Record plain = new Record("RSA", Record.NO_ENCRYPTION, Collections.emptyMap(), data);
        Record encrypted = plain.encrypt("3des-cbc", factory, keys);
        assertTrue(encrypted.isEncrypted());
        // The encrypted record's data must differ from the plaintext, so the test would fail if
        // encrypt returned the data unchanged.
        assertFalse(java.util.Arrays.equals(data, encrypted.getKeyPairData()));
        Record decrypted = encrypted.decrypt(factory, keys);
        assertFalse(decrypted.isEncrypted());
        assertArrayEquals(data, decrypted.getKeyPairData());
    }

    @Test
    void keyPairSpecBuildsTheKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair original = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) original.getPublic();
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) original.getPrivate();
        // The private spec holds only the modulus and the private exponent. The restored private
        // key is therefore a plain RSA key, not a CRT key, so only its exponent is compared.
        KeyPair restored = new KeyPairSpec("RSA", new RSAPublicKeySpec(publicKey.getModulus(), publicKey.getPublicExponent()),
                new RSAPrivateKeySpec(privateKey.getModulus(), privateKey.getPrivateExponent())).toKeyPair();
        assertEquals(publicKey, restored.getPublic());
        assertEquals(privateKey.getPrivateExponent(), ((java.security.interfaces.RSAPrivateKey) restored.getPrivate()).getPrivateExponent());
    }
}
