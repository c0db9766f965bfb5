/*
 * Rebuilds an RSA key pair from a record's key-pair bytes. Those bytes hold one length-prefixed
 * blob, and three numbers are read from it in the order e, d, n. The public spec gets the modulus
 * with e and the private spec the modulus with d, so the private key holds only the modulus and
 * the private exponent. The result is tagged with the name that getAlgorithm returns.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {
    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader keyPairReader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The key numbers come from the inner blob, not from the outer data.
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyPairReader.readStringAsByteArray()));
        BigInteger e = dataReader.readMpint();
        BigInteger d = dataReader.readMpint();
        BigInteger n = dataReader.readMpint();
        // Both RSA spec constructors take the modulus first, which is the reverse of the read
        // order.
        return new KeyPairSpec(algorithm, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // XOR with the same repeating five-key cycle restores each masked character. intern makes
        // equal constants share one instance.
        return new String(chars).intern();
    }

    private static final String algorithm = decode("");
}
