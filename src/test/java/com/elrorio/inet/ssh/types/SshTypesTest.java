/*
 * Checks the SSH wire encodings of mpint, uint32, string, boolean and name-list, as given in RFC
 * 4251. Each value is written to a byte stream and compared with hex text, then read back from
 * that hex. Short inputs must throw EOFException.
 */
package com.elrorio.inet.ssh.types;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HexFormat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SshTypesTest {

    /**
     * Spaces in the hex text only group fields for reading and are removed before parsing.
     */
    private static byte[] hex(String text) {
        return HexFormat.of().parseHex(text.replace(" ", ""));
    }

    private static ByteArrayInputStream in(String text) {
        return new ByteArrayInputStream(hex(text));
    }

    @Test
    void mpintEncodingsOfRfc4251() throws IOException {
        // Zero has length 0 and no bytes. The value 0x80 has its high bit set, so it gets a
        // leading 00 and a length of 2. The value -0x1234 is stored in two's complement as edcc.
        String[][] examples = {
                {"0", "00000000"},
                {"9a378f9b2e332a7", "00000008 09a378f9b2e332a7"},
                {"80", "00000002 0080"},
                {"-1234", "00000002 edcc"},
                {"-deadbeef", "00000005 ff21524111"},
        };
        for (String[] example : examples) {
            BigInteger value = new BigInteger(example[0], 16);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SshMpint.writeBigIntegerTo(value, out);
            assertArrayEquals(hex(example[1]), out.toByteArray(), example[0]);
            assertEquals(value, SshMpint.readBigIntegerFrom(in(example[1])), example[0]);
        }
    }

    @Test
    void uint32KeepsTheHighBit() throws IOException {
        // The same four bytes read as 4294967295 through the long form and as -1 through the int
        // form.
        assertEquals(0xffffffffL, SshUint32.readLongFrom(in("ffffffff")));
        assertEquals(-1, SshUint32.readIntFrom(in("ffffffff")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The high bit of 0x80000001 must come out as the leading byte 80, not as a sign problem.
        SshUint32.writeLongTo(0x80000001L, out);
        SshUint32.writeIntTo(0x29b7f4aa, out);
        assertArrayEquals(hex("80000001 29b7f4aa"), out.toByteArray());
        // Only two bytes are available, so reading four must fail rather than return part of a
        // value.
        assertThrows(EOFException.class, () -> SshUint32.readIntFrom(in("0102")));
    }

    @Test
    void stringsAndBooleans() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A string is a 4-byte length, 7 here, followed by the bytes. A boolean is a single byte,
        // 01 or 00.
        SshString.writeValue("testing", "UTF-8", out);
        SshBoolean.writeBooleanTo(true, out);
        SshBoolean.FALSE.writeTo(out);
        assertArrayEquals(hex("00000007 74657374696e67 01 00"), out.toByteArray());

        assertEquals("testing", SshString.readValue(in("00000007 74657374696e67"), "UTF-8"));
        assertTrue(SshBoolean.readBooleanFrom(in("7f")), "any non-zero byte is true");
        // The length says 5, but only two bytes, "ab", follow.
        assertThrows(EOFException.class, () -> SshString.readValue(in("00000005 6162")));
    }

    @Test
    void nameLists() throws IOException {
        // A name-list is the names joined with commas and encoded as a string, so "zlib,none"
        // takes 9 bytes and the empty list has length 0.
        String[][] examples = {
                {"", "00000000"},
                {"zlib", "00000004 7a6c6962"},
                {"zlib,none", "00000009 7a6c69622c6e6f6e65"},
        };
        for (String[] example : examples) {
            // An empty example string maps to an empty array, because split would give one empty
            // name instead.
            String[] names = example[0].isEmpty() ? new String[0] : example[0].split(",");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SshNameList.writeNamesTo(names, out);
            assertArrayEquals(hex(example[1]), out.toByteArray(), example[0]);
            assertArrayEquals(names, SshNameList.readNamesFrom(in(example[1])), example[0]);
        }
    }
}
