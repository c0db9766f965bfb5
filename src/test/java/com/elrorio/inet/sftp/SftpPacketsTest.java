/*
 * Checks that SFTP packets survive being encoded with writeTo and parsed by their static readFrom
 * methods, and that certain encodings match hand-built bytes. The roundTrip helper gives each
 * packet an id and writes it. It then reads the leading type byte itself, hands the rest to a
 * parser, and requires that the parser consume every byte and that rewriting the parsed packet
 * gives back the original bytes. Attribute blocks are parsed from hand-encoded bytes, so the same
 * bytes serve as input and as the expected output. Version 3 request layouts and the version 4
 * attribute, open and stat encodings are compared against explicit byte sequences.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SftpPacketsTest {

    static final String UTF8 = "UTF-8";
    /**
     * Holds a zero byte and a 0xFF byte, so handle comparisons cover bytes that are not printable
     * text.
     */
    static final byte[] HANDLE = {7, 0, -1};

    /**
     * Matches the shape of each packet's static readFrom, so the tests can pass them as method
     * references; the stream given to it is already past the type byte.
     */
    interface Parser {
        SftpPacket read(InputStream in, String encoding) throws IOException;
    }

    /**
     * Produces the whole packet as the tests expect it: first the type byte, then the id and
     * fields, with no length prefix in front (see the 24-byte read layout below).
     */
    static byte[] write(SftpPacket packet) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packet.writeTo(out, UTF8);
        return out.toByteArray();
    }

    /** Writes the packet, reads it back as PacketReader hands the body over, and writes it again. */
    @SuppressWarnings("unchecked")
    static <T extends SftpPacket> T roundTrip(SftpPacket packet, Parser parser) throws IOException {
        // Init and version get id 0. Every other packet gets 0x89abcdef, which is above 2^31, so a
        // round trip only passes if the id keeps all 32 bits as an unsigned value held in a long.
        packet.setId(packet instanceof SshFxpInit || packet instanceof SshFxpVersion ? 0 : 0x89abcdefL);
        byte[] written = write(packet);
        ByteArrayInputStream in = new ByteArrayInputStream(written);
        // Reading the type byte here leaves the stream where a packet reader would leave it before
        // calling the body parser.
        assertEquals(packet.getType(), in.read());
        SftpPacket read = parser.read(in, UTF8);
        // Nothing left unread means the parser took exactly the bytes the writer produced, neither
        // fewer nor more.
        assertEquals(0, in.available(), packet.getClass().getSimpleName());
        assertEquals(packet.getClass(), read.getClass());
        assertEquals(packet.getId(), read.getId());
        // Comparing the rewritten bytes catches fields that no getter below checks.
        assertArrayEquals(written, write(read), packet.getClass().getSimpleName());
        return (T) read;
    }

    /**
     * Parses an attribute block from its flag word followed by the fields that the flags select.
     */
    static SftpFileAttributes attrs(byte[] encoded) throws IOException {
        return SftpFileAttributes.readFrom(new ByteArrayInputStream(encoded), UTF8);
    }

    @Test
    void requestsTheClientSendsRoundTrip() throws IOException {
        // Flag 4 marks permissions only, so the 8 bytes are the flag word and the mode 0100600 (a
        // regular file that only its owner can read and write).
        SftpFileAttributes attrs = attrs(ByteBuffer.allocate(8).putInt(4).putInt(0100600).array());
        assertEquals(3, this.<SshFxpInit>roundTrip(new SshFxpInit(3), SshFxpInit::readFrom).getVersion());

        // The name contains non-ASCII characters, so its length prefix has to count UTF-8 bytes
        // rather than chars.
        SshFxpOpen open = roundTrip(new SshFxpOpen("/dir/\u00e9t\u00e9", new JFileOpenFlags(JFileOpenFlags.CREATE_TRUNCATE),
                new JAcl.Mask(JAcl.Mask.WRITE_DATA), attrs), SshFxpOpen::readFrom);
        assertEquals("/dir/\u00e9t\u00e9", open.getFileName());
        assertEquals(JFileOpenFlags.CREATE_TRUNCATE, open.getFlags().getDisposition());
        assertEquals(JAcl.Mask.WRITE_DATA, open.getAccessType().getMask());

        // The offset 0x123456789 needs 33 bits, and 1L << 40 below needs 41, so both fail if
        // offsets are cut to 32 bits.
        SshFxpRead read = roundTrip(new SshFxpRead(HANDLE, 0x123456789L, 32768), SshFxpRead::readFrom);
        assertEquals(0x123456789L, read.getOffset());
        assertEquals(32768, read.getLength());
        SshFxpWrite write = roundTrip(new SshFxpWrite(HANDLE, 1L << 40, new byte[]{1, 2, 3}), SshFxpWrite::readFrom);
        assertEquals(1L << 40, write.getOffset());
        assertArrayEquals(new byte[]{1, 2, 3}, write.getData());

        assertArrayEquals(HANDLE, this.<SshFxpClose>roundTrip(new SshFxpClose(HANDLE), SshFxpClose::readFrom).getHandle());
        assertEquals("d", this.<SshFxpMkdir>roundTrip(new SshFxpMkdir("d", attrs), SshFxpMkdir::readFrom).getPath());
        assertEquals("d", this.<SshFxpOpendir>roundTrip(new SshFxpOpendir("d"), SshFxpOpendir::readFrom).getPath());
        roundTrip(new SshFxpReaddir(HANDLE), SshFxpReaddir::readFrom);
        roundTrip(new SshFxpRemove("f"), SshFxpRemove::readFrom);
        roundTrip(new SshFxpRmdir("d"), SshFxpRmdir::readFrom);
        roundTrip(new SshFxpStat("s"), SshFxpStat::readFrom);
        roundTrip(new SshFxpLstat("l"), SshFxpLstat::readFrom);
        roundTrip(new SshFxpFstat(HANDLE), SshFxpFstat::readFrom);
        roundTrip(new SshFxpSetstat("s", attrs), SshFxpSetstat::readFrom);
        roundTrip(new SshFxpFsetstat(HANDLE, attrs), SshFxpFsetstat::readFrom);
        roundTrip(new SshFxpRealpath("."), SshFxpRealpath::readFrom);
    }

    @Test
    void responsesTheClientReceivesRoundTrip() throws IOException {
        // The extension value is a byte array, so it is read back with a cast and compared by
        // content.
        SshFxpVersion version = roundTrip(new SshFxpVersion(3, Map.of("ext@x", new byte[]{9})), SshFxpVersion::readFrom);
        assertEquals(3, version.getVersion());
        assertArrayEquals(new byte[]{9}, (byte[]) version.getExtensions().get("ext@x"));
        assertEquals(2, this.<SshFxpStatus>roundTrip(new SshFxpStatus(2), SshFxpStatus::readFrom).getCode());
        assertArrayEquals(HANDLE, this.<SshFxpHandle>roundTrip(new SshFxpHandle(HANDLE), SshFxpHandle::readFrom).getHandle());
        assertArrayEquals(HANDLE, this.<SshFxpData>roundTrip(new SshFxpData(HANDLE), SshFxpData::readFrom).getData());

        // Flag 1 selects only the size: 4 bytes of flags plus an 8-byte size of 42 make the 12
        // bytes.
        SftpFileAttributes sized = attrs(ByteBuffer.allocate(12).putInt(1).putLong(42).array());
        assertEquals(42, this.<SshFxpAttrs>roundTrip(new SshFxpAttrs(sized), SshFxpAttrs::readFrom).getAttrs().getSize());
        // The second entry has an empty long name and attributes with no flags set, which covers
        // the empty cases of both fields.
        SftpName[] names = {
                new SftpName("a".getBytes(UTF8), "-rw------- a".getBytes(UTF8), sized),
                new SftpName("\u00fc".getBytes(UTF8), new byte[0], new SftpFileAttributes())};
        SftpName[] read = this.<SshFxpName>roundTrip(new SshFxpName(names), SshFxpName::readFrom).getNames();
        assertEquals(2, read.length);
        assertEquals("\u00fc", read[1].getFileName(UTF8));
        assertEquals(42, read[0].getAttrs().getSize());
    }

    @Test
    void newRequestsFollowTheVersion3Layout() throws IOException {
        // Layout: type 5, id 9, handle length 3, the three handle bytes, an 8-byte offset and a
        // 4-byte length, which gives 1+4+4+3+8+4 = 24 bytes.
        SftpPacket read = new SshFxpRead(HANDLE, 0x0102030405L, 16);
        read.setId(9);
        assertArrayEquals(ByteBuffer.allocate(24).put((byte) 5).putInt(9).putInt(3).put(HANDLE)
                .putLong(0x0102030405L).putInt(16).array(), write(read));

        // pflags READ | CREAT | EXCL; no attributes
        SftpPacket open = new SshFxpOpen("f", new JFileOpenFlags(JFileOpenFlags.CREATE_NEW),
                new JAcl.Mask(JAcl.Mask.READ_DATA), new SftpFileAttributes());
        open.setId(1);
        // The open has no desired-access field: type 3, id 1, length 1, "f", pflags 0x29 (0x01 |
        // 0x08 | 0x20), and an attribute flag word of 0. That adds up to 1+4+4+1+4+4 = 18 bytes.
        assertArrayEquals(ByteBuffer.allocate(18).put((byte) 3).putInt(1).putInt(1).put((byte) 'f')
                .putInt(0x29).putInt(0).array(), write(open));
    }

    @Test
    void version4PacketsRoundTrip() throws IOException {
        // all v4 attribute flags, with subsecond times and one extended pair
        byte[] v4 = ByteBuffer.allocate(83).putInt(0x800001FD).put((byte) 2).putLong(5)
                .putInt(1).put((byte) 'u').putInt(1).put((byte) 'g').putInt(0755)
                .putLong(-1).putInt(1).putLong(2).putInt(3).putLong(1L << 33).putInt(4)
                .putInt(2).put(new byte[]{6, 6}).putInt(1).putInt(1).put((byte) 'e').putInt(1).put((byte) 'v')
                .array();
        SftpFileAttributes2 attrs = SftpFileAttributes2.readFrom(new ByteArrayInputStream(v4), UTF8);
        assertEquals(5, attrs.getSize());
        // An access time of -1 must come back as -1, so times are read as signed 64-bit values.
        assertEquals(-1, attrs.getAtime());
        assertEquals(1L << 33, attrs.getMtime());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out, UTF8);
        // Writing the parsed attributes must give back the input byte for byte, field order
        // included.
        assertArrayEquals(v4, out.toByteArray());

        SshFxpOpen2 open = roundTrip(new SshFxpOpen2("f", new JFileOpenFlags(JFileOpenFlags.OPEN_OR_CREATE | JFileOpenFlags.APPEND_DATA),
                new JAcl.Mask(JAcl.Mask.READ_DATA | JAcl.Mask.WRITE_DATA), attrs), SshFxpOpen2::readFrom);
        assertEquals(JFileOpenFlags.OPEN_OR_CREATE | JFileOpenFlags.APPEND_DATA, open.getFlags().getFlags());
        // Offset 10 is the type byte plus the 4-byte id plus the 4-byte length and one byte of "f"
        // (1+4+4+1). The next 8 bytes are the access mask 3 and then the flags 0x0B.
        assertEquals(JAcl.Mask.READ_DATA | JAcl.Mask.WRITE_DATA, open.getAccessType().getMask());
        // type, id, "f", then desired-access before flags
        assertArrayEquals(ByteBuffer.allocate(8).putInt(3).putInt(0x0B).array(),
                Arrays.copyOfRange(write(open), 10, 18));

        // The requested flag word 0x85 must come back unchanged after the round trip.
        SshFxpStat2 stat = roundTrip(new SshFxpStat2("/", new AttributePresenceFlags2(0x85)), SshFxpStat2::readFrom);
        assertEquals(0x85, stat.getFlags().getFlags());
    }
}
