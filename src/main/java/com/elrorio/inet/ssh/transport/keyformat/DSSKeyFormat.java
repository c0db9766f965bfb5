/*
 * Converts DSS keys and signatures between SSH wire encodings and Java security objects. A public
 * key blob is the algorithm name as an SSH string, then p, q, g and y as mpints. A signature blob
 * is the name, then a string holding r and s as two fixed 20-byte halves. The JCA Signature engine
 * works with a DER SEQUENCE of two INTEGERs instead. So sign turns DER into the SSH blob, and
 * getSignatureFrom turns an SSH blob back into DER, the form verifySignature passes unchanged to
 * the engine.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

public class DSSKeyFormat extends KeyFormat {

    public static final String ALGORITHM = "".intern();
    public static final String JAVA_ALGORITHM = "".intern();
    private static final String signatureAlgorithm = "".intern();

    /**
     * Width in bytes of r and of s inside the SSH signature blob. sign pads or trims each value to
     * this width, and getSignatureFrom splits the blob at it.
     */
    private static final int rLength = 20;
    private static final int sLength = 20;

    private static final String[] texts = {
            "",
            "",
            "",
            "",
    };

    public DSSKeyFormat() {
        super(ALGORITHM);
    }

    @Override
    public PublicKey getKeyFrom(byte[] bytes) throws KeyFormatException {
        Preconditions.checkNotNull(bytes);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        try {
            // A name that does not match fails this check. That failure, like any read or key-spec
            // error inside the try, comes out as KeyFormatException.
            Preconditions.checkArgument(new String(SshString.readValue(byteArrayInputStream), texts[1]).equals(ALGORITHM),
                    texts[2]);
            BigInteger p = SshMpint.readBigIntegerFrom(byteArrayInputStream);
            BigInteger q = SshMpint.readBigIntegerFrom(byteArrayInputStream);
            BigInteger g = SshMpint.readBigIntegerFrom(byteArrayInputStream);
            BigInteger y = SshMpint.readBigIntegerFrom(byteArrayInputStream);

            DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory keyFactory = KeyFactory.getInstance(JAVA_ALGORITHM);
            return keyFactory.generatePublic(dsaPublicKeySpec);
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] format(PublicKey publicKey) throws KeyFormatException {
        // This check sits outside the try, so a non-DSA key is reported with the Preconditions
        // exception rather than KeyFormatException.
        Preconditions.checkArgument(publicKey instanceof DSAPublicKey, texts[3]);
        DSAPublicKey dsaPublicKey = (DSAPublicKey) publicKey;
        DSAParams dsaParams = dsaPublicKey.getParams();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            SshString.writeValue(ALGORITHM.getBytes(texts[1]), byteArrayOutputStream);
            SshMpint.writeBigIntegerTo(dsaParams.getP(), byteArrayOutputStream);
            SshMpint.writeBigIntegerTo(dsaParams.getQ(), byteArrayOutputStream);
            SshMpint.writeBigIntegerTo(dsaParams.getG(), byteArrayOutputStream);
            SshMpint.writeBigIntegerTo(dsaPublicKey.getY(), byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] getSignatureFrom(byte[] bytes) throws KeyFormatException {
        Preconditions.checkNotNull(bytes);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

        try {
            Preconditions.checkArgument(new String(SshString.readValue(byteArrayInputStream), texts[1]).equals(ALGORITHM),
                    texts[2]);
            byte[] signature = SshString.readValue(byteArrayInputStream);

            // The blob is taken to hold r in bytes 0-19 and s in bytes 20-39. Each half becomes a
            // minimal positive DER integer body.
            byte[] r = extractMagnitude(signature, 0, rLength);
            byte[] s = extractMagnitude(signature, rLength, sLength);
            int totalLength = r.length + s.length;

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(0x30);
            // The two INTEGER tags and their two length bytes add 4. For example, r with its high
            // bit set grows to 21 bytes and s with one leading zero shrinks to 19, so totalLength
            // is 40 and 44 is written. Single-byte lengths suffice because each body is at most 21
            // bytes.
            byteArrayOutputStream.write(totalLength + 4);
            byteArrayOutputStream.write(0x02);
            byteArrayOutputStream.write(r.length);
            byteArrayOutputStream.write(r);
            byteArrayOutputStream.write(0x02);
            byteArrayOutputStream.write(s.length);
            byteArrayOutputStream.write(s);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public byte[] sign(byte[] bytes, PrivateKey privateKey) throws KeyFormatException {
        Preconditions.checkNotNull(bytes);
        Preconditions.checkNotNull(privateKey);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(privateKey);
            signature.update(bytes);
            byte[] sign = signature.sign();

            // The DER layout is 0x30, length, 0x02, rLen, then r, so r starts at index 4 and its
            // length sits at index 3. This relies on the sequence length fitting in one byte.
            int offset = 4;
            int rLen = sign[offset - 1];
            // A 21-byte r carrying a sign-padding zero is trimmed to 20 bytes. A 19-byte r is
            // right-aligned with one zero in front.
            byte[] r = extractFixedWidth(sign, offset, rLen, rLength);

            // Skips r plus the 0x02 tag and length byte of s, landing on the first byte of s with
            // its length again just before it.
            offset += (rLen + 2);
            int sLen = sign[offset - 1];
            byte[] s = extractFixedWidth(sign, offset, sLen, sLength);

            byte[] signatureBytes = new byte[r.length + s.length];
            System.arraycopy(r, 0, signatureBytes, 0, r.length);
            System.arraycopy(s, 0, signatureBytes, r.length, s.length);

            SshString.writeValue(ALGORITHM.getBytes(texts[1]), byteArrayOutputStream);
            SshString.writeValue(signatureBytes, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public void verifySignature(byte[] sig, byte[] bytes, PublicKey publicKey)
            throws KeyFormatException {
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(publicKey);
            signature.update(bytes);
            // sig goes to the engine as is, so it must already be in the engine's DER form, such
            // as the one getSignatureFrom produces.
            if (!signature.verify(sig)) {
                throw new KeyFormatException(texts[0]);
            }
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    @Override
    public KeyPair generateKeyPair() throws KeyFormatException {
        try {
            // There is no initialize call, so key size and parameters are the provider's defaults.
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(JAVA_ALGORITHM);
            return keyGen.generateKeyPair();
        } catch (Exception e) {
            throw new KeyFormatException(e);
        }
    }

    //----------------------------------------------------------------
    // Internal methods
    //----------------------------------------------------------------

    // Strips leading zero bytes and prepends a zero byte when the high bit is set,
    // giving a positive DER integer value.
    private byte[] extractMagnitude(byte[] src, int inOffset, int inLen) {
        int offset = inOffset;
        int length = inLen;
        while (length > 0 && src[offset] == 0) {
            offset++;
            length--;
        }
        // For example, 20 bytes starting 0x8A become 21 bytes starting 0x00 0x8A. Twenty bytes
        // starting 00 00 7F become 18 bytes starting 0x7F, with no zero added.
        int len = (src[offset] > 0) ? length : (length + 1);
        int start = (src[offset] > 0) ? 0 : 1;
        byte[] dst = new byte[len];
        System.arraycopy(src, offset, dst, start, length);
        return dst;
    }

    // Copies the value right-aligned into outLen bytes, dropping leading bytes beyond outLen.
    private byte[] extractFixedWidth(byte[] src, int inOffset, int inLen, int outLen) {
        int offset = inOffset;
        int length = inLen;
        // Each pass drops one leading byte, so only the low outLen bytes remain. Shorter input
        // leaves outLen - length zero bytes at the front of dst.
        while (length > outLen) {
            offset++;
            length--;
        }
        byte[] dst = new byte[outLen];
        System.arraycopy(src, offset, dst, outLen - length, length);
        return dst;
    }
}
