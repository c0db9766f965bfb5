package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.BoundedSequence;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.MacSpi;
import javax.crypto.NullCipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * State shared by the two directions of the SSH binary packet protocol (RFC 4253, section 6):
 * compression, cipher, MAC and the packet sequence number. A null cipher or MAC stands for no encryption or no MAC.
 */
public abstract class MessageStream {

    protected Compression compression = new NullCompression();
    protected Cipher cipher = new NullCipher();
    protected Mac mac = createNullMac();
    protected byte[] buffer = new byte[0];
    /**
     * Sequence numbers are uint32 values, 0 to 0xffffffff.
     */
    protected final BoundedSequence sequence = new BoundedSequence(0, 0xffffffffL);
    protected long bytesCount;

    public void setCompression(Compression compression) {
        // Passing null selects no compression. The cipher and MAC setters below do the same, so
        // these fields are never null.
        this.compression = compression != null ? compression : new NullCompression();
    }

    public void setCipher(Cipher cipher) {
        this.cipher = cipher != null ? cipher : new NullCipher();
    }

    public void setMac(Mac mac) {
        this.mac = mac != null ? mac : createNullMac();
    }

    /**
     * Returns the number of packet bytes passed so far.
     */
    public long getBytesCount() {
        return bytesCount;
    }

    /**
     * Makes the buffer hold at least <code>size</code> bytes, keeping its content.
     */
    protected void resizeBuffer(int size) {
        // Keeps the content because readMessage grows the buffer after decrypting the first block.
        if (buffer.length < size) {
            buffer = Arrays.copyOf(buffer, size);
        }
    }

    /**
     * Starts the MAC of a packet with its sequence number.
     */
    protected void updateMac(long seqnr) {
        byte[] bytes = new byte[4];
        // The cast keeps the low 32 bits, e.g. 0xffffffffL is stored as ff ff ff ff.
        SshUint32.store((int) seqnr, bytes, 0);
        mac.update(bytes);
    }

    private static Mac createNullMac() {
        // Mac's constructor is protected, hence the anonymous subclass, which has no provider.
        Mac none = new Mac(new NullMacSpi(), null, "Null") {
        };
        try {
            // A Mac must be initialized before use, and SecretKeySpec rejects an empty key, so a
            // one-byte key is passed; NullMacSpi ignores it.
            none.init(new SecretKeySpec(new byte[1], "Null"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return none;
    }

    /**
     * The MAC of unprotected packets: zero bytes long.
     */
    private static final class NullMacSpi extends MacSpi {
        protected int engineGetMacLength() {
            return 0;
        }

        protected void engineInit(Key key, AlgorithmParameterSpec params) {
        }

        protected void engineUpdate(byte input) {
        }

        protected void engineUpdate(byte[] input, int offset, int length) {
        }

        protected byte[] engineDoFinal() {
            return new byte[0];
        }

        protected void engineReset() {
        }
    }
}
