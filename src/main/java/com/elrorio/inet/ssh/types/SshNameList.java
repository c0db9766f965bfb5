package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

/**
 * The SSH <code>name-list</code> type (RFC 4251, section 5): a string of comma-separated US-ASCII names.
 */
public final class SshNameList {

    private final String[] names;

    /**
     * The array is kept as given, so later changes to it change this list.
     */
    public SshNameList(String[] names) {
        Preconditions.checkNotNull(names);
        this.names = names;
    }

    public static String[] readNamesFrom(InputStream in) throws IOException {
        String text = new String(SshString.readValue(in), StandardCharsets.US_ASCII);
        // An empty string gives no names, not one empty name. The -1 limit keeps empty names, so
        // "a,,b" gives three names and "a," gives two.
        return text.length() == 0 ? new String[0] : text.split(",", -1);
    }

    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        SshString.writeValue(String.join(",", names).getBytes(StandardCharsets.US_ASCII), out);
    }

    /**
     * Returns the first name of this list that the other list holds too (RFC 4253, section 7.1).
     *
     * @throws NoSuchElementException if the lists have no name in common
     */
    public String getFirstCommonNameFrom(SshNameList other) {
        // This list's order decides: the first of its own names found in the other list wins,
        // whatever order the other list has.
        for (String name : names) {
            for (String otherName : other.names) {
                if (name.equals(otherName)) {
                    return name;
                }
            }
        }
        throw new NoSuchElementException(toString());
    }

    @Override
    public String toString() {
        return String.join(",", names);
    }
}
