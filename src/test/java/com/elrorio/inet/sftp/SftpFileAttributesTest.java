/*
 * Checks the SFTP attribute encoding. A 32-bit flag word decides which fields follow, and each
 * field is read and written only when its flag is set, so decoding and re-encoding reproduces the
 * input. It also checks PacketWriter's framing, PacketReader's refusal of an init packet, and
 * SftpExceptionFactory's mapping of status codes.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFilePermissions;
import com.elrorio.inet.file.JFileType;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class SftpFileAttributesTest {

    /**
     * Fails unless every byte was consumed, which catches a field read with the wrong width or
     * without its flag.
     */
    static SftpFileAttributes read(byte[] encoded) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(encoded);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, "UTF-8");
        assertEquals(0, in.available());
        return attrs;
    }

    static byte[] write(SftpFileAttributes attrs) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attrs.writeTo(out, "UTF-8");
        return out.toByteArray();
    }

    @Test
    void eachFieldIsReadAndWrittenOnlyWhenItsFlagIsSet() throws IOException {
        // Flags 0 means no fields: size and ids default to 0 and the file type to UNKNOWN.
        SftpFileAttributes none = read(new byte[4]);
        assertEquals(0, none.getSize());
        assertSame(JFileType.UNKNOWN, none.getPermissions().getType());

        // Flag 1 adds an 8-byte size; 0x100000002 needs more than 32 bits, so the size must be
        // held as a long.
        SftpFileAttributes size = read(ByteBuffer.allocate(12).putInt(1).putLong(0x100000002L).array());
        assertEquals(0x100000002L, size.getSize());
        assertEquals(0, size.getUid());

        // Flag 2 adds uid then gid, each a 4-byte value.
        SftpFileAttributes ids = read(ByteBuffer.allocate(12).putInt(2).putInt(1000).putInt(100).array());
        assertEquals(1000, ids.getUid());
        assertEquals(100, ids.getGid());
        assertEquals(0, ids.getSize());

        // Flag 4 adds the mode; octal 040755 carries the directory type bits and rwxr-xr-x
        // permissions.
        SftpFileAttributes permissions = read(ByteBuffer.allocate(8).putInt(4).putInt(040755).array());
        assertSame(JFileType.DIRECTORY, permissions.getPermissions().getType());
        assertEquals("drwxr-xr-x", permissions.getPermissions().toString());

        // times are unsigned 32-bit seconds
        SftpFileAttributes times = read(ByteBuffer.allocate(12).putInt(8).putInt(0xF0000000).putInt(7).array());
        // Flag 8 adds access then modification time. 0xF0000000 has its top bit set and would be
        // negative as an int; read unsigned it stays 4026531840.
        assertEquals(0xF0000000L, times.getAtime());
        assertEquals(7, times.getMtime());

        // 0x8000000F sets all four field flags plus the extended flag, which adds a count of 1 and
        // one length-prefixed name and value: 4 + 8 + 4 + 4 + 4 + 4 + 4 + 4 + (4 + 3) + (4 + 3) =
        // 50 bytes.
        byte[] all = ByteBuffer.allocate(50).putInt(0x8000000F).putLong(3).putInt(1).putInt(2).putInt(0100644)
                .putInt(4).putInt(5).putInt(1).putInt(3).put("a@b".getBytes("UTF-8")).putInt(3).put(new byte[]{1, 2, 3})
                .array();
        SftpFileAttributes full = read(all);
        assertEquals(3, full.getSize());
        assertEquals(2, full.getGid());
        assertSame(JFileType.REGULAR, full.getPermissions().getType());
        assertEquals(5, full.getMtime());

        // Re-encoding the empty and the full form must give identical bytes, the extended pair
        // included.
        for (byte[] encoded : new byte[][]{new byte[4], all}) {
            assertArrayEquals(encoded, write(read(encoded)));
        }
    }

    @Test
    void settersMakeTheirFieldsPresent() throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        assertArrayEquals(new byte[4], write(attrs));
        attrs.setUid(501);
        attrs.setPermissions(new JFilePermissions(0100600));
        // setUid sets flag 2, which writes gid 0 alongside uid 501, and setPermissions sets flag
        // 4, giving flags 6 and 16 bytes.
        assertArrayEquals(ByteBuffer.allocate(16).putInt(6).putInt(501).putInt(0).putInt(0100600).array(), write(attrs));
        attrs.setGid(20);
        assertEquals(20, read(write(attrs)).getGid());
    }

    @Test
    void packetWriterFramesAndPacketReaderRefusesUnknownTypes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PacketWriter(out).writePacket(new SshFxpInit(3), "UTF-8");
        // The frame is a 4-byte length of 5 covering the type byte 1 and the 4-byte value 3.
        assertArrayEquals(new byte[]{0, 0, 0, 5, 1, 0, 0, 0, 3}, out.toByteArray());

        PacketReader reader = new PacketReader(new ByteArrayInputStream(out.toByteArray()));
        // Reading that frame back throws SftpException, as the reader does not accept this packet
        // type.
        assertThrows(SftpException.class, () -> reader.readPacket("UTF-8"));
    }

    @Test
    void statusCodesMapToTheirExceptions() {
        SftpPacket request = new SshFxpInit(3);
        RequestException noFile = new RequestException("", request, new SshFxpStatus(2));
        RequestException denied = new RequestException("", request, new SshFxpStatus(3));
        RequestException failure = new RequestException("", request, new SshFxpStatus(4));
        // Status 2 gives a not-found exception carrying the filename, 3 gives a permission-denied
        // exception, and 4 returns the original RequestException unchanged.
        assertEquals("f", ((SftpFileNotFoundException) SftpExceptionFactory.getException(noFile, "f")).getFilename());
        assertInstanceOf(SftpPermissionDeniedException.class, SftpExceptionFactory.getException(denied, "f"));
        assertSame(failure, SftpExceptionFactory.getException(failure, "f"));
    }
}
