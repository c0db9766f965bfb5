package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>A descendent of this class is responsible for implementing the persistence logic of a particular
 * TerminalMode.
 */
public abstract class TerminalModeAssembler {

    protected static final int DATA_LENGTH = 5;

    /**
     * Returns the mode code for the mode type handled by this class.<br>
     * <p/>
     * This code precedes the mode data when modes are stored or restored.
     *
     * @return int value.
     */
    public abstract int getModeCode();

    /**
     * Returns the Class instance for the mode type handled by this class.
     *
     * @return Class value.
     */
    public abstract Class getModeClass();

    /**
     * Persists the given mode to the given OutputStream.
     *
     * @param mode TerminalMode
     * @param os   OutputStream
     * @throws IOException         if data input/output errors occur during storage operation.
     */
    public abstract void storeMode(TerminalMode mode, OutputStream os) throws IOException;

    /**
     * Returns a TerminalMode from the given InputStream.
     *
     * @param is InputStream
     * @return TerminalMode instance.
     * @throws IOException         if data input/output errors occur during restore operation.
     */
    public abstract TerminalMode restoreMode(InputStream is) throws IOException;

    /**
     * Ensures that the given mode's class is supported by this assembler.
     *
     * @param mode TerminalMode
     */
    protected void assertIsSupported(TerminalMode mode) {
        Preconditions.checkType(mode.getClass(), getModeClass(), errorMessage);
    }

    /* Decoded message string */
    private static final String errorMessage;

    private static final char[] KEY = new char[] {18, 111, 11, 32, 87};

    static {
        char[] chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        errorMessage = new String(chars).intern();
    }
}
