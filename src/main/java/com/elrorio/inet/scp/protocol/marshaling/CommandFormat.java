/*
 * Turns one line of text into a typed Command. CommandLineFormat splits the line into options and
 * a path, and parse then chooses a command class from the option flags. The read option is checked
 * before the write option. In the read branch, recursion and wildcards decide the class; in the
 * write branch, recursion or a target-directory option does. format always throws an IOException.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Command;
import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.ReadDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFileCommand;
import com.elrorio.inet.scp.protocol.messages.ReadFilesCommand;
import com.elrorio.inet.scp.protocol.messages.WriteDirectoryCommand;
import com.elrorio.inet.scp.protocol.messages.WriteFileCommand;
import com.elrorio.util.WildcardPattern;

import java.io.IOException;

public class CommandFormat {
    /**
     * Holds two exception texts: index 0 is for a line with neither the read nor the write option,
     * and index 1 is thrown by format.
     */
    private static final String[] messages;

    static {
        // Builds both entries the same way: each character is XORed with a key chosen by its index
        // modulo 5, and the result is interned.
        String[] strings = new String[2];
        char[] chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 17;
                    break;
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 17;
                    break;
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 108;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[1] = new String(chars).intern();
        messages = strings;
    }

    private final CommandLineFormat lineFormat;

    /**
     * The separated flag goes straight to CommandLineFormat, where only option formatting reads
     * it.
     */
    public CommandFormat(boolean separated) {
        lineFormat = new CommandLineFormat(separated);
    }

    /**
     * Under mode 0 the checks run in this order. Read without recursion gives ReadFileCommand.
     * Read with recursion gives ReadFilesCommand when containsWildcard reports a wildcard in the
     * path, and ReadDirectoryCommand otherwise. Without read, the write option is required.
     */
    public Command parse(String line) throws IOException {
        int runs = CodecBase.mode;
        CommandLine commandLine = lineFormat.parse(line);

        boolean preserve = CommandOption.PRESERVE_FILE_ATTRIBUTES.in(commandLine),
                option = CommandOption.READ.in(commandLine);
        // Under a nonzero mode every option check here is skipped. The read flag alone then
        // chooses between WriteFileCommand and WriteDirectoryCommand at the final return.
        if (runs == 0) {
            if (option) {
                option = CommandOption.RECURSIVE.in(commandLine);
                if (!option) return new ReadFileCommand(commandLine.path, preserve);
                option = WildcardPattern.containsWildcard(commandLine.path);
                return option ?
                        new ReadFilesCommand(commandLine.path, preserve) :
                        new ReadDirectoryCommand(commandLine.path, preserve);
            }
            // Reached only when the read option is absent. A line with neither read nor write
            // fails here, and its CommandLine is appended to the message text.
            option = CommandOption.WRITE.in(commandLine);
            if (!option) throw new IOException(messages[0] + commandLine);
            option = CommandOption.RECURSIVE.in(commandLine);
            // Either recursion or the target-directory option makes the write target a directory;
            // with neither, the result is WriteFileCommand.
            option = option || CommandOption.TARGET_DIRECTORY.in(commandLine);
        }
        return !option ?
                new WriteFileCommand(commandLine.path, preserve) :
                new WriteDirectoryCommand(commandLine.path, preserve);
    }

    /**
     * Throws on every call, using the second message text.
     */
    public String format(Command command) throws IOException {
        throw new IOException(messages[1]);
    }
}
