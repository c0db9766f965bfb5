/*
 * Checks that TerminalModeFactory encodes an array of terminal modes by handing each one to the
 * assembler registered for its class, and decodes a byte array by looking up each code byte to
 * pick an assembler. The test assemblers write a code byte followed by a 4-byte value, and restore
 * by reading the 4-byte value. An unknown code and a mode class with no assembler are both
 * rejected.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshUint32;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TerminalModeFactoryTest {

    /** A mode with a uint32 argument, as RFC 4254 section 8 encodes them. */
    static class Mode implements TerminalMode {
        /**
         * The mode's 4-byte argument; the assembler writes it after the code byte.
         */
        final int value;

        Mode(int value) {
            this.value = value;
        }
    }

    static final class Echo extends Mode {
        Echo(int value) {
            super(value);
        }
    }

    static final class OutputSpeed extends Mode {
        OutputSpeed(int value) {
            super(value);
        }
    }

    /**
     * Writes and reads one mode kind, tied to its code byte and to its mode class.
     */
    static final class Assembler extends TerminalModeAssembler {
        private final int code;
        private final Class modeClass;

        Assembler(int code, Class modeClass) {
            this.code = code;
            this.modeClass = modeClass;
        }

        public int getModeCode() {
            return code;
        }

        public Class getModeClass() {
            return modeClass;
        }

        /**
         * Writes only the code and the value. Reading back relies on the factory having already
         * consumed the code byte before calling restoreMode.
         */
        public void storeMode(TerminalMode mode, OutputStream os) throws IOException {
            assertIsSupported(mode);
            os.write(code);
            SshUint32.writeIntTo(((Mode) mode).value, os);
        }

        public TerminalMode restoreMode(InputStream is) throws IOException {
            int value = SshUint32.readIntFrom(is);
            // Only the codes 53 and 129 are registered here, so any code other than 53 restores as
            // OutputSpeed.
            return code == 53 ? new Echo(value) : new OutputSpeed(value);
        }
    }

    @Test
    void storesAndRestoresModesByCode() {
        TerminalModeFactory factory = new TerminalModeFactory(new TerminalModeAssembler[]{
                new Assembler(53, Echo.class), new Assembler(129, OutputSpeed.class)});

        byte[] stored = factory.storeModes(new TerminalMode[]{new Echo(0), new OutputSpeed(38400)});
        // 38400 is 0x00009600, written big-endian as 0, 0, 0x96, 0. The final 0 is the end marker,
        // making 5 + 5 + 1 = 11 bytes.
        assertArrayEquals(new byte[]{53, 0, 0, 0, 0, (byte) 129, 0, 0, (byte) 0x96, 0, 0}, stored);

        TerminalMode[] restored = factory.restoreModes(stored);
        assertEquals(2, restored.length);
        assertInstanceOf(Echo.class, restored[0]);
        assertEquals(0, ((Mode) restored[0]).value);
        assertInstanceOf(OutputSpeed.class, restored[1]);
        assertEquals(38400, ((Mode) restored[1]).value);

        // Code 1 has no assembler, so decoding fails on the first byte.
        assertThrows(IllegalArgumentException.class, () -> factory.restoreModes(new byte[]{1, 0, 0, 0, 3, 0}));
        // A plain Mode matches neither registered class, so storing it fails.
        assertThrows(RuntimeException.class, () -> factory.storeModes(new TerminalMode[]{new Mode(1)}));
    }
}
