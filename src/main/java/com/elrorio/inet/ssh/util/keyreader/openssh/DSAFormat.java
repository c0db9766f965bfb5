/*
 * Turns the key pair bytes of an OpenSSH DSA record into a KeyPairSpec. restoreKeyPair reads them
 * as tag-length-value data through DataReader: an outer tag and length, then six tagged integers,
 * of which the first is skipped and the rest are read as p, q, g, y and x in that order. These
 * fill a DSA public spec (y, p, q, g) and private spec (x, p, q, g) under the name returned by
 * getAlgorithm.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {
    static {
        // Builds the algorithm name returned by getAlgorithm and passed to KeyPairSpec, so
        // KeyPairSpec.toKeyPair hands this value to the JCA KeyFactory.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        algorithmName = new String(chars).intern();
    }

    private static final String algorithmName;

    @Override
    protected String getAlgorithm() {
        return algorithmName;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record info) throws IOException {
        int state = OpenSSHFormat.state;
        // Reads from an in-memory stream over the record bytes, so running out of data surfaces as
        // an IOException from DataReader rather than a partial result.
        DataReader r = new DataReader(new ByteArrayInputStream(info.getKeyPairData()));
        // Tag bytes are read and thrown away without being compared, and the outer length is
        // discarded, so bytes after the sixth integer are ignored.
        r.readByte();
        r.readLength();
        r.readByte();
        // The first integer of the sequence is not used.
        r.readBigInteger();
        r.readByte();
        // Each integer is preceded by its own tag byte, which has to be consumed before
        // readBigInteger reads the length.
        BigInteger p = r.readBigInteger();
        r.readByte();
        BigInteger q = r.readBigInteger();
        r.readByte();
        BigInteger g = r.readBigInteger();
        r.readByte();
        BigInteger y = r.readBigInteger();
        r.readByte();
        BigInteger x = r.readBigInteger();
        // The constructor argument order differs between the two specs: DSAPublicKeySpec takes y
        // first, DSAPrivateKeySpec takes x first, both followed by p, q, g.
        KeyPairSpec result = new KeyPairSpec(algorithmName, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        if (state != 0) {
            Preconditions.flag = !Preconditions.flag;
        }

        return result;
    }
}
