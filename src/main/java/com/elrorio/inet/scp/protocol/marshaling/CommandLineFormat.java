/*
 * Parses and formats a protocol command line, which holds a header word, option tokens and a path
 * that may contain spaces. parse splits the string into whitespace-separated tokens with readToken
 * and checks the first token against the expected header. It then expands option tokens into
 * CommandOption values until another token starts the path, and readArgument extends that path to
 * the end of the string. Parsing fails when no option or no path was collected. format joins the
 * options, wraps the path and fills both into a format string. A nonzero CodecBase.mode cuts
 * several loops short after one pass.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.util.CollectionUtil;
import com.elrorio.util.ByteDecoder;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

public class CommandLineFormat {
    /**
     * Holds seven texts, told apart by where they are used: 0 for a missing path, 1 for missing
     * options, 2 for an unexpected token, 3 for a bad header, 4 the expected header word, 5 the
     * option separator, and 6 the output format with two slots.
     */
    private static final String[] messages;

    static {
        // Builds every entry alike: each character is XORed with a key picked by its index modulo
        // 5, and the result is interned.
        String[] strings = new String[7];
        char[] chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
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
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[2] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[3] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[4] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[5] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; chars.length > index; index++) {
            int key;
            switch (index % 5) {
                default:
                    key = 42;
                    break;
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        strings[6] = new String(chars).intern();
        messages = strings;
    }

    /**
     * Read only by formatOptions; when true, a separator goes between consecutive options.
     */
    private final boolean separated;

    public CommandLineFormat(boolean separated) {
        this.separated = separated;
    }

    /**
     * The header must be the first token, so checkHeader runs before any option is read. A null
     * token marks the end of the string and leaves the loop.
     */
    public CommandLine parse(String string) throws IOException {
        int runs = CodecBase.mode;
        StringReader reader = new StringReader(string);
        String name = readToken(reader);
        checkHeader(name);

        List<CommandOption> options = CollectionUtil.newLinkedList();

        String token, argument = null;
        while (true) {
            token = readToken(reader);
            if (isMissing(token)) break;
            // Under a nonzero mode parsing stops at the first token after the header, before any
            // option is parsed.
            if (runs != 0) {
                requirePath(token);
                return new CommandLine(argument, options);
            }
            if (isOptionToken(token)) {
                parseOptions(token, options);
                continue;
            }
            if (argument != null) {
                throw new IOException(messages[2] + token);
            }
            // The path may contain spaces, so readArgument appends the rest of the string to this
            // token instead of reading further tokens; the loop ends here.
            argument = readArgument(token, reader);
            break;
        }

        // Options are checked before the path, so a line that stops right after its options
        // reports missing options rather than a missing path.
        requireOptions(options);
        requirePath(argument);

        return new CommandLine(argument, options);
    }

    /**
     * The formatted options fill the first slot of messages[6] and the wrapped path fills the
     * second.
     */
    public String format(CommandLine commandLine) {
        String formattedOptions = formatOptions(commandLine.options);
        String wrappedPath = wrapPath(commandLine.path);
        return String.format(messages[6], formattedOptions, wrappedPath);
    }

    /**
     * Skips leading whitespace, then collects characters up to the next whitespace character,
     * which is consumed. Under mode 0, reading "  abc def" returns "abc", and a string with
     * nothing left returns null, which parse treats as the end of tokens. Under a nonzero mode the
     * whitespace skip stops after one character and null is never returned, so an exhausted reader
     * gives an empty string.
     */
    private String readToken(StringReader reader) throws IOException {
        int runs = CodecBase.mode, next;

        StringBuilder builder = new StringBuilder();

        boolean end;
        // skip leading whitespace
        do {
            end = isEndOfStream(next = reader.read());
        } while (runs == 0 && !end && Character.isWhitespace((char) next));
        if (runs == 0 && end) return null;

        while (!end && !Character.isWhitespace((char) next)) {
            builder.append((char) next);
            next = reader.read();
            end = isEndOfStream(next);
        }

        if (runs == 0 && builder.length() <= 0) return null;
        return builder.toString();
    }

    private boolean isOptionToken(String token) {
        return token.startsWith("");
    }

    /**
     * Starts at index 1, so the token's first character never becomes an option. Each following
     * character is mapped through CommandOption.valueOf, and duplicates are added again. Under a
     * nonzero mode only the second character is examined.
     */
    private void parseOptions(String token, List<CommandOption> options) {
        int runs = CodecBase.mode;

        for (int index = 1; index < token.length(); index++) {
            char letter = token.charAt(index);
            try {
                options.add(CommandOption.valueOf(letter));
            } catch (Exception e) {
                /* unknown option letters are ignored */
            }
            if (runs != 0) break;
        }
    }

    /**
     * The appended space stands in for the single whitespace character that readToken consumed
     * after the token. For "my file.txt", the token "my" plus the remainder "file.txt" gives back
     * "my file.txt". trim removes that space when nothing follows, and also any trailing
     * whitespace. Under a nonzero mode only one more character is appended before
     * ByteDecoder.unwrap.
     */
    private String readArgument(String token, StringReader reader) throws IOException {
        int runs = CodecBase.mode;

        StringBuilder builder = new StringBuilder(token).append(' ');
        int next;
        while (!isEndOfStream(next = reader.read())) {
            builder.append((char) next);
            if (runs != 0) break;
        }
        return ByteDecoder.unwrap(builder.toString().trim(), "", "");
    }

    /**
     * Compares case-insensitively. When the string held only whitespace under mode 0, requestLine
     * is null, the comparison fails and "null" appears in the message.
     */
    private void checkHeader(String requestLine) throws IOException {
        if (!messages[4].equalsIgnoreCase(requestLine)) {
            throw new IOException(messages[3] + requestLine);
        }
    }

    private void requireOptions(List<CommandOption> options) throws IOException {
        if (options.isEmpty()) {
            throw new IOException(messages[1]);
        }
    }

    private void requirePath(String argument) throws IOException {
        if (argument == null) {
            throw new IOException(messages[0]);
        }
    }

    /**
     * Same test as CodecBase.eof: under mode 0 only -1 ends the stream, otherwise the low bit of
     * the value read decides.
     */
    private boolean isEndOfStream(int next) {
        int result = next;
        if (CodecBase.mode == 0) {
            result = next == -1 ? 1 : 0;
        }
        return (result & 1) != 0;
    }

    private boolean isMissing(String token) {
        return token == null;
    }

    /**
     * i counts the options already written, so messages[5] goes before every option except the
     * first, and only when separated is set. Three options with separated false give their values
     * back to back. Under a nonzero mode the loop breaks on its first pass without appending
     * anything.
     */
    private String formatOptions(List<CommandOption> options) {
        int runs = CodecBase.mode;

        StringBuilder builder = new StringBuilder("");

        int i = 0;
        for (CommandOption option : options) {
            if (runs == 0) {
                if (i++ > 0 && separated) builder.append(messages[5]);
                builder.append(option.value);
            }
            if (runs != 0) break;
        }

        return builder.toString();
    }

    /**
     * Under mode 0 only a path containing a space is wrapped. Every other path, and every path
     * under a nonzero mode, is returned unchanged.
     */
    private String wrapPath(String path) {
        if (CodecBase.mode == 0 && path.contains(" ")) {
            path = "" + path + "";
        }
        return path;
    }
}
