/*
 * Rebuilds a DSA key pair from a record's key-pair bytes. Those bytes hold one length-prefixed
 * blob, and the key numbers are read in sequence from inside it. The first number is discarded,
 * and the rest are taken as p, g, q, y and x. Both specs are built from the same p, q and g, and
 * the result is tagged with the same algorithm name that getAlgorithm returns.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {
    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // The outer reader only strips the length prefix. If that length runs past the end of the
        // data, readFully throws EOFException, which reaches the caller as an IOException.
        DataReader keyPairReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairReader.readStringAsByteArray()));
        // The first number is read only to move past it, so that the next read starts at p.
        dataReader.readMpint();
        BigInteger p = dataReader.readMpint();
        BigInteger g = dataReader.readMpint();
        // In the stream g comes before q, which is the opposite of the spec constructors' (p, q,
        // g) order.
        BigInteger q = dataReader.readMpint();
        BigInteger y = dataReader.readMpint();
        BigInteger x = dataReader.readMpint();
        // Both DSA spec constructors take (key, p, q, g): y is the public value and x the private
        // one.
        return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Because XOR undoes itself, applying the same five-key cycle that masked a character
        // restores it. intern returns the pooled instance, so equal constants share one String.
        return new String(chars).intern();
    }

    private static final String algorithm = decode("");
}
