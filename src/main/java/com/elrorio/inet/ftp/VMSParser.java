/*
 * Parses VMS-style FTP directory listings into FtpFile objects and converts their date and time
 * text into Date values. A static initializer rebuilds a six-entry string table that holds the
 * line prefixes to skip, the directory marker and the date patterns. parse reads the listing line
 * by line, drops blank and header or trailer lines, joins entries that span several lines, and
 * hands each entry to parseEntry. parseEntry walks the entry from left to right, cutting off the
 * name, version, size, date, time, bracketed group and owner, and permissions in turn. getDateTime
 * and getFileDate later turn the stored text into Date objects using patterns from the same table.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class VMSParser implements FtpFileParser {

    /**
     * Bytes per VMS block; parseEntry multiplies the listed block count by this value to get a
     * byte size.
     */
    private final static int blockSize;
    /**
     * Decoded table read by index: 0 and 1 are prefixes of lines parse skips, 2 is the directory
     * marker in names, 3 is the getDateTime pattern, and 4 and 5 are the two getFileDate patterns.
     */
    private final static String[] strings;

    static {
        // decode the string table
        String s = "";
        {
            // XORs each character with a key picked from a cycle of five values by the character's
            // index modulo 5, then interns the result; an empty input skips the loop.
            final char[] chars = s.toCharArray();
            int i;
            if ((i = chars.length) > 0) {
                i = 0;
                do {
                    final int ch = chars[i];
                    int key = 0;
                    switch (i % 5) {
                        case 0: {
                            key = 8;
                            break;
                        }
                        case 1: {
                            key = 21;
                            break;
                        }
                        case 2: {
                            key = 124;
                            break;
                        }
                        case 3: {
                            key = 7;
                            break;
                        }
                        default: {
                            key = 120;
                            break;
                        }
                    }
                    chars[i] = (char) (ch ^ key);
                } while ((i = i + 1) < chars.length);
            }
            s = new String(chars).intern();
        }
        // The same decode block runs six times in a row, and each result is kept in a local so the
        // table below can list them in order.
        final String string0 = s;
        s = "";
        {
            final char[] chars = s.toCharArray();
            int i;
            if ((i = chars.length) > 0) {
                i = 0;
                do {
                    final int ch = chars[i];
                    int key = 0;
                    switch (i % 5) {
                        case 0: {
                            key = 8;
                            break;
                        }
                        case 1: {
                            key = 21;
                            break;
                        }
                        case 2: {
                            key = 124;
                            break;
                        }
                        case 3: {
                            key = 7;
                            break;
                        }
                        default: {
                            key = 120;
                            break;
                        }
                    }
                    chars[i] = (char) (ch ^ key);
                } while ((i = i + 1) < chars.length);
            }
            s = new String(chars).intern();
        }
        final String string1 = s;
        s = "";
        {
            final char[] chars = s.toCharArray();
            int i;
            if ((i = chars.length) > 0) {
                i = 0;
                do {
                    final int ch = chars[i];
                    int key = 0;
                    switch (i % 5) {
                        case 0: {
                            key = 8;
                            break;
                        }
                        case 1: {
                            key = 21;
                            break;
                        }
                        case 2: {
                            key = 124;
                            break;
                        }
                        case 3: {
                            key = 7;
                            break;
                        }
                        default: {
                            key = 120;
                            break;
                        }
                    }
                    chars[i] = (char) (ch ^ key);
                } while ((i = i + 1) < chars.length);
            }
            s = new String(chars).intern();
        }
        final String string2 = s;
        s = "";
        {
            final char[] chars = s.toCharArray();
            int i;
            if ((i = chars.length) > 0) {
                i = 0;
                do {
                    final int ch = chars[i];
                    int key = 0;
                    switch (i % 5) {
                        case 0: {
                            key = 8;
                            break;
                        }
                        case 1: {
                            key = 21;
                            break;
                        }
                        case 2: {
                            key = 124;
                            break;
                        }
                        case 3: {
                            key = 7;
                            break;
                        }
                        default: {
                            key = 120;
                            break;
                        }
                    }
                    chars[i] = (char) (ch ^ key);
                } while ((i = i + 1) < chars.length);
            }
            s = new String(chars).intern();
        }
        final String string3 = s;
        s = "";
        {
            final char[] chars = s.toCharArray();
            int i;
            if ((i = chars.length) > 0) {
                i = 0;
                do {
                    final int ch = chars[i];
                    int key = 0;
                    switch (i % 5) {
                        case 0: {
                            key = 8;
                            break;
                        }
                        case 1: {
                            key = 21;
                            break;
                        }
                        case 2: {
                            key = 124;
                            break;
                        }
                        case 3: {
                            key = 7;
                            break;
                        }
                        default: {
                            key = 120;
                            break;
                        }
                    }
                    chars[i] = (char) (ch ^ key);
                } while ((i = i + 1) < chars.length);
            }
            s = new String(chars).intern();
        }
        final String string4 = s;
        s = "";
        {
            final char[] chars = s.toCharArray();
            int i;
            if ((i = chars.length) > 0) {
                i = 0;
                do {
                    final int ch = chars[i];
                    int key = 0;
                    switch (i % 5) {
                        case 0: {
                            key = 8;
                            break;
                        }
                        case 1: {
                            key = 21;
                            break;
                        }
                        case 2: {
                            key = 124;
                            break;
                        }
                        case 3: {
                            key = 7;
                            break;
                        }
                        default: {
                            key = 120;
                            break;
                        }
                    }
                    chars[i] = (char) (ch ^ key);
                } while ((i = i + 1) < chars.length);
            }
            s = new String(chars).intern();
        }
        final String string5 = s;
        // Both finals are set only here, after all six decodes, so the table is complete before
        // any parser method can run.
        blockSize = 512;
        strings = new String[]{string0, string1, string2, string3, string4, string5};
    }

    /**
     * Returns an enumeration over a Vector of the entries parsed from the reader, in listing
     * order, and reads until end of stream.
     */
    public Enumeration parse(final BufferedReader bufferedReader) throws IOException {
        // Read once per call; every branch below differs only on whether this value is zero.
        final int controlFlag = FtpEvent.controlFlag;
        final Vector<FtpFile> vector = new Vector<FtpFile>();
        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
            // Blank lines are dropped before any prefix test.
            if (line.equals("")) {
                continue;
            }
            // header and trailer lines carry no file entry
            boolean skip = line.startsWith(VMSParser.strings[0]);
            // With a zero flag, a line is skipped if it starts with table entry 0 or 1 or passes
            // the final end test; otherwise only the entry 0 test applies.
            if (controlFlag == 0) {
                if (skip) {
                    continue;
                }
                skip = line.startsWith(VMSParser.strings[1]);
                if (skip) {
                    continue;
                }
                skip = line.endsWith("");
            }
            if (skip) {
                continue;
            }
            // Decides whether the whole entry sits on this line or must be joined with the lines
            // that follow.
            boolean complete = line.endsWith("");
            FtpFile ftpFile;
            if (controlFlag == 0 && complete) {
                ftpFile = this.parseEntry(line);
            }
            else {
                if (controlFlag == 0) {
                    complete = line.endsWith("");
                }
                if (!complete) {
                    // the entry continues on the following lines
                    final StringBuffer sb = new StringBuffer(line);
                    String line2 = null;
                    while ((line2 = bufferedReader.readLine()) != null) {
                        sb.append(line2);
                        if (line2.endsWith("")) {
                            break;
                        }
                    }
                    // The joined text is parsed as one entry, and the lines consumed here are not
                    // revisited by the outer loop.
                    ftpFile = this.parseEntry(sb.toString());
                }
                else {
                    ftpFile = this.parseEntry(line);
                }
            }
            // parseEntry returns null for text it cannot split, and such entries are dropped from
            // the result.
            if (ftpFile != null) {
                vector.addElement(ftpFile);
            }
            // With a nonzero flag, the loop stops after the first line that gets past the skip
            // tests.
            if (controlFlag != 0) {
                break;
            }
        }
        return vector.elements();
    }

    /**
     * Builds a Date from the entry's separate date and time strings, parsed together with table
     * pattern 3.
     */
    public Date getDateTime(final FtpFile ftpFile, final TimeZone timeZone, final Locale locale) throws ParseException {
        final int controlFlag = FtpEvent.controlFlag;
        Date result = null;
        final String pattern = VMSParser.strings[3];
        final String date = ftpFile.getDate();
        final String time = ftpFile.getTime();
        String value = date;
        // With a zero flag, a missing date returns null at once, and a missing time then also
        // leads to null.
        if (controlFlag == 0) {
            if (value == null) {
                return result;
            }
            value = time;
        }
        if (value != null) {
            SimpleDateFormat simpleDateFormat = null;
            // A null locale falls back to Locale.US so that month names parse the same way on any
            // default locale.
            if (locale != null) {
                simpleDateFormat = new SimpleDateFormat(pattern, locale);
            }
            else {
                simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
            }
            // A null time zone leaves the formatter on the JVM default zone.
            if (timeZone != null) {
                simpleDateFormat.setTimeZone(timeZone);
            }
            // Date and time are joined with one space, so pattern 3 must expect that layout; a
            // mismatch throws ParseException to the caller.
            result = simpleDateFormat.parse(ftpFile.getDate() + " " + ftpFile.getTime());
        }
        return result;
    }

    /**
     * Same as the three-argument form with the default time zone and Locale.US.
     */
    public Date getDateTime(final FtpFile ftpFile) throws ParseException {
        return this.getDateTime(ftpFile, null, null);
    }

    /**
     * Splits one complete entry into fields, using local n as the cut point after each field so
     * that each stage scans only the text left over by the one before.
     */
    private FtpFile parseEntry(final String line) {
        final int controlFlag = FtpEvent.controlFlag;
        FtpFile ftpFile = null;
        boolean directory = false;
        String version = "";
        String size = "";
        String date = "";
        String time = "";
        String permission = "";
        int n = 0;
        int index;
        // Text without the name separator returns null, and parse then discards it.
        if ((index = line.indexOf("")) == -1) {
            return null;
        }
        // file name, with the directory marker removed
        try {
            String name = line.substring(0, index);
            // A trimmed name ending with marker entry 2 marks a directory, and the name is cut at
            // the first occurrence of that marker.
            directory = name.trim().endsWith(VMSParser.strings[2]);
            if (controlFlag != 0 || directory) {
                name = name.substring(0, name.indexOf(VMSParser.strings[2]));
            }
            // The raw entry text is kept with the FtpFile along with this parser; if this block
            // throws, ftpFile stays null.
            ftpFile = new FtpFile(name, line, this);
            ftpFile.setDirectory(directory);
        }
        catch (Exception ex) {}
        String substring = null;
        // skip the version number and the character after it
        try {
            // Collects digits after the separator into version, and n is set one past the first
            // non-digit, so that character is dropped too. For example, "3  12/14 ..." gives
            // version "3", n = 2 and the remainder " 12/14 ...".
            substring = line.substring(index + 1);
            for (int k = 0; k < substring.length(); k++) {
                final char c = substring.charAt(k);
                if (controlFlag != 0) {
                    n = Character.isDigit(c) ? 1 : 0;
                    break;
                }
                if (!Character.isDigit(c)) {
                    n = k + 1;
                    break;
                }
                version += c;
            }
            // If every remaining character is a digit, n takes the full length and the remainder
            // becomes empty.
            if (controlFlag == 0 && n == 0) {
                n = substring.length();
            }
        }
        catch (Exception ex2) {}
        finally {
            // Runs even if the scan threw, so the remainder is always advanced past the version.
            if (controlFlag == 0) {
                if (substring != null) {
                    substring = substring.substring(n);
                }
                n = 0;
            }
        }
        // size in blocks; only the digits before a '/' count
        boolean slash = false;
        // Skips leading whitespace, gathers digits up to a '/', ignores the allocated count after
        // it and stops at the next whitespace. For example, "12/14 " gives size "12" and a file
        // size of 12 * 512 = 6144.
        sizeScan: {
            for (int k = 0; k < substring.length(); k++) {
                final char c = substring.charAt(k);
                if (controlFlag != 0) {
                    break sizeScan;
                }
                if (!slash) {
                    if (c == '/') {
                        slash = true;
                    }
                    else if (Character.isWhitespace(c)) {
                        // Whitespace before any digit is leading space and is passed over;
                        // whitespace after digits ends an entry that has no '/'.
                        if (size.length() > 0) {
                            n = k;
                            break;
                        }
                    }
                    else if (Character.isDigit(c)) {
                        size += c;
                    }
                }
                else if (Character.isWhitespace(c)) {
                    n = k;
                    break;
                }
            }
            if (ftpFile != null) {
                try {
                    // An empty or non-numeric size makes parseInt throw, and the entry is then
                    // returned with only its name and directory flag set.
                    ftpFile.setFilesize(Long.toString((long) VMSParser.blockSize * Integer.parseInt(size)));
                }
                catch (Exception ex3) {
                    return ftpFile;
                }
            }
            substring = substring.substring(n);
            n = 0;
        }
        // date
        int timeStart = 0;
        // Takes the next whitespace-delimited token as the date text, as written, without parsing
        // it.
        dateScan: {
            for (int k = 0; k < substring.length(); k++) {
                final char c = substring.charAt(k);
                if (controlFlag != 0) {
                    // With a nonzero flag, the time scan starts one character in if the first
                    // remaining character is whitespace.
                    timeStart = Character.isWhitespace(c) ? 1 : 0;
                    break dateScan;
                }
                if (Character.isWhitespace(c)) {
                    if (date.length() > 0) {
                        n = k;
                        break;
                    }
                }
                else {
                    date += c;
                }
            }
            ftpFile.setDate(date);
            substring = substring.substring(n);
            n = 0;
        }
        // time
        try {
            // The next token is stored as the time text; a thrown exception leaves the time unset,
            // but the finally block still advances the remainder.
            timeScan: {
                for (int k = timeStart; k < substring.length(); k++) {
                    final char c = substring.charAt(k);
                    if (controlFlag != 0) {
                        break timeScan;
                    }
                    if (Character.isWhitespace(c)) {
                        if (time.length() > 0) {
                            n = k;
                            break;
                        }
                    }
                    else {
                        time += c;
                    }
                }
                ftpFile.setTime(time);
            }
        }
        catch (Exception ex4) {}
        finally {
            substring = substring.substring(n);
            n = 0;
        }
        // bracketed group and owner
        try {
            groupScan: {
                String token = "";
                // Gathers the next token, which is expected to be a bracketed group and owner.
                for (int k = 0; k < substring.length(); k++) {
                    final char c = substring.charAt(k);
                    if (controlFlag != 0) {
                        break groupScan;
                    }
                    if (Character.isWhitespace(c)) {
                        if (token.length() > 0) {
                            n = k;
                            break;
                        }
                    }
                    else {
                        token += c;
                    }
                }
                // Drops the first and last characters to remove the brackets, so "[ABC]" gives
                // "ABC"; a token shorter than two characters throws here and leaves group and
                // owner unset.
                final String inner = token.substring(1, token.length() - 1);
                // The text before the separator becomes the group, and the text after it, minus
                // the one separator character, becomes the owner.
                final String group = inner.substring(0, inner.indexOf(""));
                final String owner = inner.substring(inner.indexOf("") + 1);
                ftpFile.setGroup(group);
                ftpFile.setOwner(owner);
            }
        }
        catch (Exception ex5) {}
        finally {
            substring = substring.substring(n);
            n = 0;
        }
        // permissions
        try {
            // The next token is stored whole as the permission string; any text after it is
            // ignored.
            permissionScan: {
                for (int k = 0; k < substring.length(); k++) {
                    final char c = substring.charAt(k);
                    if (controlFlag != 0) {
                        break permissionScan;
                    }
                    if (Character.isWhitespace(c)) {
                        if (permission.length() > 0) {
                            n = k;
                            break;
                        }
                    }
                    else {
                        permission += c;
                    }
                }
                ftpFile.setPermission(permission);
            }
        }
        catch (Exception ex6) {}
        finally {
            substring = substring.substring(n);
            n = 0;
        }
        // The result may lack the date, time, group, owner or permission fields when the text ran
        // out before them.
        return ftpFile;
    }

    /**
     * Parses text with pattern 4 and, if that fails, with pattern 5, both in Locale.US; a failure
     * of the second pattern reaches the caller.
     */
    public Date getFileDate(final String text) throws ParseException {
        Date result = null;
        try {
            result = new SimpleDateFormat(VMSParser.strings[4], Locale.US).parse(text);
        }
        catch (ParseException ex) {
            result = new SimpleDateFormat(VMSParser.strings[5], Locale.US).parse(text);
        }
        return result;
    }
}
