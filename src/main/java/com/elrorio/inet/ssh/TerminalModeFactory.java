package com.elrorio.inet.ssh;

import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Factory that is used to store/restore TerminalMode instances.
 */
public final class TerminalModeFactory {

    private static final int zero = 0;

    private Map assemblersByCode;

    private Map assemblersByClass;

    /**
     * Creates a TerminalModeFactory bound to the given assemblers.
     *
     * @param assemblers TerminalModeAssembler[]
     */
    public TerminalModeFactory(TerminalModeAssembler[] assemblers) {
        super();
        Preconditions.checkNotNull(assemblers);
        assemblersByCode = new HashMap();
        assemblersByClass = new HashMap();
        for (TerminalModeAssembler assembler : assemblers) {
            assemblersByCode.put(assembler.getModeCode(), assembler);
            assemblersByClass.put(assembler.getModeClass(), assembler);
        }
    }

    /**
     * Returns the implementation's assemblers.
     *
     * @return TerminalModeAssembler [] value.
     */
    public TerminalModeAssembler[] getAssemblers() {
        Collection values = assemblersByCode.values();
        return (TerminalModeAssembler[]) values.toArray(new TerminalModeAssembler[values.size()]);
    }

    /**
     * Returns the byte array representation of the given array of modes.
     *
     * @param modes array of TerminalMode instances.
     * @return byte[] array.
     */
    public byte[] storeModes(TerminalMode[] modes) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (int i = zero; i < modes.length; i++) {
                TerminalMode mode = modes[i];
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByClass.get(mode.getClass());
                Preconditions.checkArgument(assembler != null, errorMessage);
                assembler.storeMode(mode, bos);
            }
            bos.write(0);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns an array of TerminalMode instances from the given byte array.
     *
     * @param data byte[] packed array of modes.
     * @return array of TerminalMode instances.
     */
    public TerminalMode[] restoreModes(byte[] data) {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        List modes = new ArrayList();
        try {
            for (int code; (code = bis.read()) != -1 && code != 0;) {
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByCode.get(new Integer(code));
                Preconditions.checkArgument(assembler != null, errorMessage);
                modes.add(assembler.restoreMode(bis));
            }
            return (TerminalMode[]) modes.toArray(new TerminalMode[modes.size()]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /* Decoded message string */
    private static final String errorMessage;

    private static final char[] KEY = new char[] {123, 83, 57, 22, 63};

    static {
        char[] chars = "".toCharArray();
        for (int index = 0, length = chars.length; index < length; index++) {
            chars[index] ^= KEY[index % KEY.length];
        }
        errorMessage = new String(chars).intern();
    }
}
