/*
 * Checks the MD5 and Md5Digest classes against the JDK's MessageDigest and Mac for plain MD5 and
 * HMAC-MD5, comparing hex strings or raw bytes over a shared set of inputs.
 */
package com.elrorio.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elrorio.crypto.Md5Digest;
import com.elrorio.inet.util.MD5;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DigestTest {

    /**
     * The inputs are the empty message, a short one, a 96-byte text longer than one 64-byte block,
     * 56 bytes where the padding and length no longer fit in one block, and 200 zero bytes
     * spanning several blocks.
     */
    private static final byte[][] INPUTS = {
        new byte[0],
        "abc".getBytes(StandardCharsets.ISO_8859_1),
        "The quick brown fox jumps over the lazy dog, twice: the quick brown fox jumps over the lazy dog."
            .getBytes(StandardCharsets.ISO_8859_1),
        new byte[56],
        new byte[200],
    };

    private static byte[] jdkMd5(byte[] input) throws Exception {
        return MessageDigest.getInstance("MD5").digest(input);
    }

    @Test
    void md5MatchesJdk() throws Exception {
        for (byte[] input : INPUTS) {
            assertEquals(HexFormat.of().formatHex(jdkMd5(input)), new MD5(input).getHash());
        }
    }

    @Test
    void hmacMd5MatchesJdk() throws Exception {
        byte[] message = INPUTS[2];
        // The 200-byte key is longer than the 64-byte block, so HMAC must hash it first, unlike
        // the short key.
        for (byte[] key : new byte[][] {"key".getBytes(StandardCharsets.ISO_8859_1), INPUTS[4]}) {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            assertEquals(HexFormat.of().formatHex(mac.doFinal(message)), new MD5(message, key).getHash());
        }
    }

    @Test
    void md5DigestMatchesJdkInOneCallAndByteByByte() throws Exception {
        // One digest serves every input, so each digest() and finish() call must leave it reset
        // for the next message.
        Md5Digest digest = Md5Digest.create();
        for (byte[] input : INPUTS) {
            assertArrayEquals(jdkMd5(input), digest.digest(input));
            for (byte b : input) {
                digest.update(b);
            }
            assertArrayEquals(jdkMd5(input), digest.finish());
        }
    }
}
