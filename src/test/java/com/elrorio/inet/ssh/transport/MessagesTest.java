/*
 * Round-trip tests for SSH message classes. Each message is written with writeTo, its first byte
 * is checked against the class's TYPE, and the remaining bytes go to that class's static readFrom,
 * whose fields are then compared with the originals. The tests cover key exchange messages,
 * byte-exact re-encoding of KEXINIT, ignore, unimplemented and userauth-failure messages, and the
 * service messages encoded through SshReader and SshWriter with UTF-8.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessagesTest {

    /**
     * Collects a message's full encoding, with the type byte first.
     */
    private static byte[] bytes(Message message) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    /** The stream after the type byte, which the transport reads itself. */
    private static ByteArrayInputStream body(byte[] encoded, int type) {
        // The byte is masked with 0xff because Java bytes are signed: a type above 127 would
        // otherwise compare as a negative number.
        assertEquals(type, encoded[0] & 0xff);
        // The offset 1 skips the type byte, so readFrom sees only the body fields.
        return new ByteArrayInputStream(encoded, 1, encoded.length - 1);
    }

    @Test
    void keyExchangeMessagesRoundTrip() throws IOException {
        // A negative e exercises the sign handling of the mpint encoding inside the DH init
        // message.
        BigInteger e = new BigInteger("-80f3", 16);
        byte[] encoded = bytes(new SshMsgKexDhInit(e));
        assertEquals(e, SshMsgKexDhInit.readFrom(body(encoded, SshMsgKexDhInit.TYPE)).getE());

        // The value of f, 0x8000, has the top bit of its high byte set, so its mpint encoding
        // needs a leading zero byte to stay positive.
        SshMsgKexDhReply reply = new SshMsgKexDhReply(new byte[]{1, 2, 3}, BigInteger.valueOf(0x8000), new byte[]{9});
        encoded = bytes(reply);
        SshMsgKexDhReply read = SshMsgKexDhReply.readFrom(body(encoded, SshMsgKexDhReply.TYPE));
        assertArrayEquals(reply.getServerHostKey(), read.getServerHostKey());
        assertEquals(reply.getF(), read.getF());
        assertArrayEquals(reply.getSignature(), read.getSignature());

        // NEW_KEYS carries no fields, so the test can only check that readFrom returns an object.
        assertTrue(SshMsgNewKeys.readFrom(body(bytes(new SshMsgNewKeys()), SshMsgNewKeys.TYPE)) != null);
    }

    /**
     * The lists include an empty array and a list holding one empty name, which are the edge cases
     * for name-list encoding.
     */
    @Test
    void kexInitReencodesToTheSameBytes() throws IOException {
        // the exchange hash covers the peer's KEXINIT payload as re-encoded from the decoded message
        SshMsgKexInit init = new SshMsgKexInit(new String[]{"kex1", "kex2"}, new String[]{"dss"},
                new String[]{"aes128-ctr", "3des-cbc"}, new String[]{"aes128-ctr"},
                new String[]{"hmac-sha1"}, new String[]{"hmac-sha1"},
                new String[]{"zlib"}, new String[]{""}, new String[0], new String[]{"en"});
        byte[] encoded = bytes(init);
        SshMsgKexInit read = SshMsgKexInit.readFrom(body(encoded, SshMsgKexInit.TYPE));
        // The whole re-encoding must match the original bytes, not just the parsed lists. Any
        // field that is dropped or normalised on reading would change the exchange hash.
        assertArrayEquals(encoded, bytes(read));
        // The getter returns an object whose toString joins the names with commas, in their
        // original order.
        assertEquals("aes128-ctr,3des-cbc", read.getClientServerEncryptionAlgorithms().toString());
        assertEquals("en", read.getServerClientLanguages().toString());
        assertFalse(read.isFirstKexPacketFollows());
    }

    @Test
    void transportAndAuthenticationMessagesRoundTrip() throws IOException {
        // The bytes 0 and 0xff check that the data passes unchanged through sign extension and is
        // not cut short at a zero byte.
        byte[] data = {0, (byte) 0xff, 7};
        assertArrayEquals(data, SshMsgIgnore.readFrom(body(bytes(new SshMsgIgnore(data)), SshMsgIgnore.TYPE)).getData());

        // The value 0xfffffffe is beyond int range, so the message number must travel as an
        // unsigned 32-bit value held in a long.
        byte[] encoded = bytes(new SshMsgUnimplemented(0xfffffffeL));
        assertEquals(0xfffffffeL, SshMsgUnimplemented.readFrom(body(encoded, SshMsgUnimplemented.TYPE)).getMessageNo());

        encoded = bytes(new SshMsgUserauthFailure(new String[]{"publickey", "password"}, true));
        SshMsgUserauthFailure failure = SshMsgUserauthFailure.readFrom(body(encoded, SshMsgUserauthFailure.TYPE));
        assertArrayEquals(new String[]{"publickey", "password"}, failure.getAuthenticationList());
        assertTrue(failure.partialSuccess());
    }

    @Test
    void serviceMessagesThroughSshReaderAndWriter() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The writer and the reader both get the same charset name, so the service name decodes to
        // the same string it was encoded from.
        new SshMsgServiceRequest("ssh-userauth").writeTo(new SshWriter(out, "UTF-8"));
        SshReader reader = new SshReader(body(out.toByteArray(), SshMsgServiceRequest.TYPE), "UTF-8");
        // readFrom's declared return type needs a cast to reach getServiceName.
        assertEquals("ssh-userauth", ((SshMsgServiceRequest) SshMsgServiceRequest.readFrom(reader)).getServiceName());

        // Resetting the buffer puts the second message's type byte back at index 0, where body()
        // expects it.
        out.reset();
        new SshMsgServiceAccept("ssh-connection").writeTo(new SshWriter(out, "UTF-8"));
        reader = new SshReader(body(out.toByteArray(), SshMsgServiceAccept.TYPE), "UTF-8");
        assertEquals("ssh-connection", ((SshMsgServiceAccept) SshMsgServiceAccept.readFrom(reader)).getServiceName());
    }
}
