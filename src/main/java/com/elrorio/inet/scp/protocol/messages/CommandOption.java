package com.elrorio.inet.scp.protocol.messages;

import com.elrorio.util.CollectionUtil;

import java.util.List;

/**
 * The options of an SCP command line, with the letter each one is written as.
 */
public enum CommandOption {

    /**
     * Each constant carries the letter it is written as on the command line.
     */
    READ('f'),
    WRITE('t'),
    RECURSIVE('r'),
    PRESERVE_FILE_ATTRIBUTES('p'),
    TARGET_DIRECTORY('d');

    public final char value;

    CommandOption(char value) {
        this.value = value;
    }

    /**
     * @return true if {@code commandLine} holds this option
     */
    public boolean in(CommandLine commandLine) {
        // This throws NullPointerException if the command line has a null option list.
        return commandLine.options.contains(this);
    }

    /**
     * @throws IllegalArgumentException if no option is written as {@code letter}
     */
    public static CommandOption valueOf(char letter) {
        // This is a linear scan; the letters are distinct, so at most one option matches.
        for (CommandOption option : values()) {
            if (option.value == letter) {
                return option;
            }
        }
        // This char overload is separate from the generated valueOf(String), which looks up
        // constant names.
        throw new IllegalArgumentException(String.valueOf(letter));
    }

    /**
     * @return the given options in their order, leaving out the null ones
     */
    public static List<CommandOption> list(CommandOption... options) {
        List<CommandOption> list = CollectionUtil.newLinkedList();
        for (CommandOption option : options) {
            // Dropping nulls lets callers pass options chosen by a condition, for example
            // recursive ? RECURSIVE : null.
            if (option != null) {
                list.add(option);
            }
        }
        return list;
    }

}
