/*
 * Holds an SSH identification line, split into protocol version, software version and comments,
 * along with any banner text that came before it. readFrom collects lines from a stream into the
 * banner until one starts with the identification prefix, then hands both to the parsing
 * constructor; the other constructors take the parts directly, and toString rebuilds the line from
 * them. writeTo sends the banner and the line, isCompatible decides whether two versions can work
 * together, and compareTo orders versions numerically. The prefix, line end, version strings and
 * message texts are constants built by decode in the static initializer.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH protocol version string.
 */
public class ProtocolVersion implements Comparable {

    public static ProtocolVersion readFrom(InputStream in) throws IOException {
        int flowState = Message.flowState;
        Preconditions.checkNotNull(in);

        StringBuffer banner = new StringBuffer();
        String line;
        // Lines read before the identification line are kept as the banner, each followed by
        // lineEnd; if the stream ends before any identification line, an IOException is raised.
        while ((line = ReadUtil.readLine(in)) != null) {
            if (flowState == 0 && !line.startsWith(prefix)) {
                banner.append(line).append(lineEnd);
            } else {
                break;
            }
        }

        if (line == null) {
            throw new IOException(strings[5]);
        }

        return new ProtocolVersion(banner.toString(), line);
    }

    public ProtocolVersion(String banner, String version, String softVersion,
                           String comments) {
        // All four parts must be non-null, and cachedString stays null so that toString builds the
        // line on first use.
        Preconditions.checkNotNull(banner);
        Preconditions.checkNotNull(version);
        Preconditions.checkNotNull(softVersion);
        Preconditions.checkNotNull(comments);
        this.banner = banner;
        this.version = version;
        this.softVersion = softVersion;
        this.comments = comments;
    }

    public ProtocolVersion(String banner, String softVersion, String comments) {
        // Uses the default protocol version for the version part.
        this(banner, defaultVersion, softVersion, comments);
    }

    public ProtocolVersion(String banner, String version) {
        int flowState = Message.flowState;
        Preconditions.checkNotNull(banner);
        Preconditions.checkNotNull(version);
        Preconditions.checkArgument(version.startsWith(prefix),
                strings[2]);
        this.banner = banner;

        // Both separators must be found, as checkLowerBound against 0 enforces; the version is the
        // text between them, the software version runs from the second separator to the first
        // space or to the end of the line, and the comments are whatever follows that space, or
        // empty.
        int firstSeparator = version.indexOf(separator);
        Preconditions.checkLowerBound(firstSeparator, 0L, strings[4]);
        int secondSeparator = version.indexOf(separator, firstSeparator + 1);
        Preconditions.checkLowerBound(secondSeparator, 0L, strings[3]);
        int firstSpace = version.indexOf(spaceSeparator, secondSeparator + 1);

        this.version = version.substring(firstSeparator + 1, secondSeparator);
        int softVersionEnd = firstSpace;
        if (flowState == 0) {
            softVersionEnd = firstSpace > -1 ? firstSpace : version.length();
        }
        String text = version.substring(secondSeparator + 1, softVersionEnd);
        if (flowState == 0) {
            softVersion = text;
            text = (firstSpace > -1 ? version.substring(firstSpace + 1) : "");
        }
        comments = text;
        // Caching the received line makes toString return it exactly as it was read, not rebuilt
        // from the parts.
        cachedString = version;
    }

    public String getBanner() {
        return banner;
    }

    public String getVersion() {
        return version;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getComments() {
        return comments;
    }

    @Override
    public String toString() {
        int flowState = Message.flowState;
        // The line is built once and cached; comments are added after a space only when they are
        // non-empty.
        if (flowState == 0 && cachedString == null) {
            StringBuffer text = new StringBuffer();
            text.append(prefix).append(version).append(separator).
                    append(softVersion);
            if (flowState == 0) {
                if (comments.length() > 0) {
                    text.append(spaceSeparator).append(comments);
                }
            }

            cachedString = text.toString();
        }
        return cachedString;
    }

    /**
     * Two versions are compatible when they are equal, or when one side has the default version
     * and the other has the compat version, in either order; every other pair gives false.
     */
    public boolean isCompatible(ProtocolVersion pv) {
        int flowState = Message.flowState;
        boolean result;

        result = version.equals(pv.version);
        if (flowState == 0) {
            if (result) {
                return true;
            } else {
                result = version.equals(defaultVersion);
            }
        }

        if (flowState == 0) {
            if (result) {
                result = pv.version.equals(compatVersion);
                if (flowState == 0) {
                    if (result) {
                        return true;
                    } else {
                        result = version.equals(compatVersion);
                    }
                }
            } else {
                result = version.equals(compatVersion);
            }
        }

        if (flowState == 0) {
            if (!result) {
                return false;
            } else {
                result = pv.version.equals(defaultVersion);
            }
        }

        if (flowState == 0) {
            if (result) {
                return true;
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Only the version is hashed, so instances that differ only in banner or software version
        // share a hash.
        return version.hashCode();
    }

    public int compareTo(Object o) {
        // Versions are parsed as doubles, so a non-numeric version throws NumberFormatException,
        // and an argument that is not a ProtocolVersion throws ClassCastException.
        ProtocolVersion pv = (ProtocolVersion) o;
        Double me = Double.valueOf(version);
        Double other = Double.valueOf(pv.version);
        return me.compareTo(other);
    }

    public void writeTo(OutputStream out) throws IOException {
        Preconditions.checkNotNull(out);
        // A non-empty banner is written first with its own line end, then the identification line
        // followed by lineEnd; the charset names come from the constant table.
        String line = banner;
        if (Message.flowState == 0) {
            if (banner.length() > 0) {
                out.write((banner + lineEnd).getBytes(strings[0]));
            }
            line = toString() + lineEnd;
        }

        out.write(line.getBytes(strings[1]));

        out.flush();
    }

    private final String banner;
    private final String version;
    /**
     * Not final because the parsing constructor assigns it only inside a conditional branch.
     */
    private String softVersion;
    private final String comments;
    /**
     * Null until toString first builds the line, unless the parsing constructor has already stored
     * the received line.
     */
    private String cachedString = null;

    private static final String separator = "";
    private static final String spaceSeparator = " ";
    private static final String prefix;
    private static final String lineEnd;
    private static final String defaultVersion;
    private static final String compatVersion;

    private static final String[] strings;

    static {
        prefix = decode("");
        lineEnd = decode("");
        defaultVersion = decode("");
        compatVersion = decode("");

        String[] values = new String[6];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        strings = values;
    }

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles through five values by index modulo 5; since XOR undoes itself,
            // applying the same cycle restores the text, and interning lets equal results share
            // one instance.
            switch (index % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
