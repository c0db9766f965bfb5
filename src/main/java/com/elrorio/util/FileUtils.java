/*
 * Static helpers for java.io.File: creating, deleting, copying, moving and sizing files and
 * directory trees, walking trees to list or filter their entries, comparing two files byte by
 * byte, reading a file backwards by a delimiter, and building a relative path. Most methods read
 * the shared static flag IoUtils.strict on entry, and the behaviour described in the comments
 * below is the path taken when that flag is false. Tree walks recurse through File.listFiles and
 * treat a null listing as a plain file or an unreadable entry. Message and pattern texts come from
 * STRINGS, which decode fills once when the class loads. getRelativePath runs in two steps:
 * pathElements for both files, then buildRelativePath.
 */
package com.elrorio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FileUtils {

    /**
     * Filled during class initialisation. Going by where each entry is used: 0 is the
     * delete-failure format taking the path, 1 the move-failure format taking source and
     * destination, 2 the setLastModified failure message, 3 the copy listing-failure message, 4
     * the regular expression used by replaceChars, and 5 the prefix placed before the path in
     * ensureDirectory.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Shared filter instances of type FileFilter, which can be passed to findFiles.
     */
    public static final FileFilter FILE_FILTER = new FileOnlyFilter();
    public static final FileFilter DIRECTORY_FILTER = new DirectoryFilter();

    // Decodes an encoded string constant.
    private static String decode(String encoded) {
        // Each char is XORed with one of five fixed keys, chosen by its position modulo 5, so
        // applying decode twice gives back the input. The result is interned, so equal constants
        // share one String instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static File ensureDirectory(String directory) throws IOException {
        // Wraps the string in a File and delegates, so both overloads report failure the same way.
        return ensureDirectory(new File(directory));
    }

    public static File ensureDirectory(File directory) throws IOException {
        // An existing directory is returned at once. Otherwise mkdirs also creates any missing
        // parents. If mkdirs returns false, for example because a regular file already has that
        // name, an IOException with STRINGS[5] followed by the path is thrown.
        boolean result = directory.isDirectory();
        if (!IoUtils.strict) {
            if (result) {
                return directory;
            }
            result = directory.mkdirs();
        }
        if (!result) {
            throw new IOException(STRINGS[5] + directory);
        }
        return directory;
    }

    public static boolean deleteRecursively(File item, boolean recursive) {
        boolean strict = IoUtils.strict;
        Checks.notNull(item);
        boolean result = item.isDirectory();
        if (!strict) {
            if (result) {
                // listFiles returns null on an I/O error, and such a directory is not emptied. Its
                // own delete below then fails unless it was already empty.
                File[] children = item.listFiles();
                if (children != null && children.length > 0 && recursive) {
                    for (int i = 0; i < children.length; i++) {
                        // Children are deleted depth first because File.delete refuses a non-empty
                        // directory. Child results are ignored, so the return value reflects only
                        // the final delete of item. With recursive false, a non-empty directory
                        // stays and false is returned.
                        deleteRecursively(children[i], true);
                    }
                }
            }
            result = item.delete();
        }
        return result;
    }

    public static void deleteFile(File filePath) throws IOException {
        // A missing file is not an error: the method returns quietly. An IOException built from
        // STRINGS[0] and the path is thrown only when an existing path cannot be deleted.
        boolean result = filePath.exists();
        if (!IoUtils.strict) {
            if (!result) {
                return;
            }
            result = filePath.delete();
        }
        if (!result) {
            throw new IOException(String.format(STRINGS[0], filePath));
        }
    }

    public static void deleteQuietly(File filePath){
        try {
            // Every Exception is swallowed, runtime ones included, so the caller cannot learn
            // whether the file was removed.
            deleteFile(filePath);
        } catch (Exception ignored) { }
    }

    public static void setLastModified(File filePath, long lastModified) throws IOException {
        // File.setLastModified returns false on failure, and that is turned into an IOException. A
        // negative time makes File throw IllegalArgumentException instead.
        if(!filePath.setLastModified(lastModified)){
            throw new IOException(STRINGS[2]);
        }
    }

    public static void setLastModifiedQuietly(File filePath, long lastModified){
        try {
            // Catching Exception also covers the IllegalArgumentException for a negative time.
            setLastModified(filePath, lastModified);
        } catch (Exception ignored) {}
    }

    public static void copyDirectory(File source, File destination) throws IOException {
        boolean strict = IoUtils.strict;
        // The destination is created before the source is listed. If the source is not a readable
        // directory, an empty destination directory is left behind when STRINGS[3] is thrown.
        ensureDirectory(destination);
        File[] files = source.listFiles();
        if (!strict && files == null) {
            throw new IOException(STRINGS[3]);
        }

        for (File file : files) {
            // Each entry keeps its name under destination. Regular files are copied through
            // IoUtils.copyFile2, directories recurse, and entries that are neither are skipped.
            File destFile = new File(destination, file.getName());
            boolean result = file.isFile();
            if(!strict){
                if(result){
                    IoUtils.copyFile2(file, destFile);
                    continue;
                }
                result = file.isDirectory();
            }
            if(result){
                copyDirectory(file, destFile);
            }
            if(strict){
                break;
            }
        }
    }

    public static void moveFile(File source, File destination) throws IOException {
        // File.renameTo depends on the platform. It can fail when the target exists or lies on
        // another file system, and both paths then go into the STRINGS[1] message.
        if (!source.renameTo(destination))
            throw new IOException(String.format(STRINGS[1], source, destination));
    }

    public static void deleteNamed(String name, File directory) {
        boolean strict = IoUtils.strict;
        // A null listing (not a directory, or unreadable) and an empty one both end the walk.
        File[] files = directory.listFiles();
        if(!strict){
            if(files == null){
                return;
            }
            if (files.length == 0) {
                return;
            }
        }
        for (File file : files) {
            // An entry whose name equals name is deleted with everything inside it and is not
            // searched further. Any other subdirectory is searched for the same name, so matches
            // at every depth are removed.
            boolean result = file.getName().equals(name);
            if(!strict){
                if(result){
                    deleteRecursively(file, true);
                    continue;
                }
                result = file.isDirectory();
            }
            if (result) {
                deleteNamed(name, file);
            }
            if(strict){
                break;
            }
        }
    }

    public static void deleteContents(File directory) {
        boolean strict = IoUtils.strict;
        // Only the children are deleted, and the directory itself is kept. A null or empty listing
        // returns without doing anything.
        File[] files = directory.listFiles();
        if (!strict && files == null) {
            return;
        }
        int start = files.length;
        if(!strict){
            if (start == 0){
                return;
            }
            start = 0;
        }
        for (int i = start; i < files.length; i++) {
            deleteRecursively(files[i], true);
            if(strict){
                break;
            }
        }
    }

    public static byte[] readReversedUntil(String filePath, int delimiterCount, byte[] delimiter) throws IOException {
        boolean strict = IoUtils.strict;
        RandomAccessFile input = new RandomAccessFile(filePath, "");

        try {
            // The capacity is only a size hint. The builder collects bytes in reverse file order
            // until the final reverse below.
            ByteBuilder contents = new ByteBuilder(delimiterCount * 70);
            String delimString = new String(delimiter, Charset.defaultCharset());
            StringBuffer buf = new StringBuffer(delimString);
            buf = buf.reverse();
            String reverseDelim = buf.toString();
            byte[] reversedDelimCopy = reverseDelim.getBytes(Charset.defaultCharset());

            // Reading starts at the last byte and moves one position towards the start per byte.
            long index = input.length() - 1;
            boolean result;
            while (true) {
                // One pass runs for each value from the given count down to 0, so delimiterCount +
                // 1 delimiters are collected. Reaching the file start ends the passes early.
                if (delimiterCount >= 0) {
                    if (strict) {
                        result = index != 0;
                        break;
                    }
                    if (index >= 0) {
                        // Read backwards until the reversed delimiter has been collected or the file start is reached
                        do {
                            input.seek(index);
                            contents.append((byte) input.read());
                            --index;
                        } while (!contents.endsWith(reversedDelimCopy) && index >= 0);
                        // Example, file "a\nb\nc" with delimiter "\n" and count 0: the first pass
                        // reads 'c' and then '\n', and the builder now ends with the reversed
                        // delimiter, so it stops. The count becomes -1 and the loop falls through
                        // to the reverse.
                        --delimiterCount;
                        continue;
                    }
                }
                // Restores file order. In the example the bytes become "\nc".
                contents.reverse();
                if (strict) {
                    return contents.toArray();
                }
                // The leading delimiter is stripped, so the example returns "c", and count 1
                // returns "b\nc". If the file ends with the delimiter, the first pass stops at
                // once and contributes an empty line.
                result = contents.startsWith(delimiter);
                break;
            }
            if (result) {
                contents.removeRange(0, delimiter.length);
            }
            return contents.toArray();
        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    public static long calculateSize(File file, boolean recursive) {
        boolean strict = IoUtils.strict;
        File[] files = file.listFiles();
        // A null listing means a plain file or an unreadable directory, and its length is used. A
        // missing path gives 0.
        if (files == null)
            return file.length();

        long size = 0L;
        for (int i = 0; i < files.length; i++) {
            // Regular files add their length. Other entries are measured by recursion only when
            // recursive is true, so without it subdirectories add nothing.
            boolean result = files[i].isFile();
            if(!strict){
                if(result){
                    size += files[i].length();
                    continue;
                }
                result = recursive;
            }
            if(result){
                size += calculateSize(files[i], recursive);
            }
            if(strict){
                break;
            }
        }
        return size;
    }

    public static long compareContents(File file1, File file2) throws IOException {
        boolean strict = IoUtils.strict;
        // If either argument is a directory, 0 is returned, the same value as two files that
        // differ at their first byte.
        boolean result = file1.isDirectory();
        if(!strict){
            if (result) {
                return 0L;
            }
            result = file2.isDirectory();
        }
        if (result) {
            return 0L;
        }
        InputStream input1 = null;
        InputStream input2 = null;
        try {
            input1 = new BufferedInputStream(new FileInputStream(file1));
            input2 = new BufferedInputStream(new FileInputStream(file2));

            long matchCount = 0L;
            int comparison;

            // Counts matching leading bytes and stops at the first mismatch or at the end of
            // either stream.
            while (true) {
                int byte1 = input1.read();
                if (byte1 != -1) {
                    int byte2 = input2.read();
                    if (strict) {
                        comparison = byte2;
                        break;
                    }
                    if (byte2 != -1 && byte1 == byte2) {
                        ++matchCount;
                        continue;
                    }
                }
                // Example: "abc" against "abd" stops with 2 matches, 2 is not file1's length, and
                // 2 is returned.
                comparison = Long.compare(matchCount, file1.length());
                break;
            }
            if(!strict){
                if (comparison != 0) {
                    return matchCount;
                }
                // Example: "ab" against "abc" matches file1's length 2 but not file2's length 3,
                // so 2 is returned. Identical files match both lengths.
                comparison = Long.compare(matchCount, file2.length());
            }
            // -1 means both files are identical
            if (comparison == 0) {
                return -1L;
            }
            return matchCount;
        } finally {
            IoUtils.closeQuietly(input1);
            IoUtils.closeQuietly(input2);
        }

    }

    public static String getFileNameFromPath(String path) {
        boolean strict = IoUtils.strict;
        // Whitespace is trimmed before any prefix or suffix test, so padded input is treated like
        // unpadded input.
        path = path.trim();
        boolean result = path.startsWith("");
        if(!strict){
            if (result) {
                int start = 1;
                int end = path.lastIndexOf("");
                path = path.substring(start, end);
            }
            result = path.equals("");
        }
        if (result) {
            return path;
        }
        result = path.equals("");
        if(!strict){
            if(result){
                return path;
            }
            result = path.endsWith("");
        }
        int index;
        if (!result) {
            index = path.endsWith("") ? 1 : 0;
            if(!strict){
                if (index != 0) {
                    path = path.substring(0, path.length() - 1);
                }
                index = path.indexOf("");
            }
        } else {
            path = path.substring(0, path.length() - 1);
            index = path.indexOf("");
        }
        if(!strict){
            if (index != -1) {
                int start = path.lastIndexOf("");
                return path.substring(start + 1);
            }
            index = path.indexOf("");
        }
        if (index != -1) {
            int start = path.lastIndexOf("");
            return path.substring(start + 1);
        }

        return path;
    }

    public static Vector listEmptyDirectories(File rootDirectory) {
        boolean strict = IoUtils.strict;
        boolean result;
        Vector<String> emptyDirectories = new Vector<>();
        File[] files = rootDirectory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if(!strict){
                    // Only directories are examined. An empty one is recorded by absolute path, a
                    // non-empty one is searched further, and the root itself is never included.
                    result = files[i].isDirectory();
                    if(result){
                        File[] dirContents = files[i].listFiles();
                        // A directory whose listing is null is neither recorded nor entered,
                        // because the recursive call on it finds nothing.
                        result = dirContents != null && dirContents.length == 0;
                        if(result){
                            emptyDirectories.add(files[i].getAbsolutePath());
                            if(strict){
                                emptyDirectories.addAll(listEmptyDirectories(files[i]));
                            }
                        }else{
                            emptyDirectories.addAll(listEmptyDirectories(files[i]));
                        }
                    }
                }
                if(strict){
                    break;
                }
            }
        }
        return emptyDirectories;
    }

    public static Vector listFilePaths(File rootDirectory) {
        boolean strict = IoUtils.strict;
        Vector files = new Vector();
        File[] directoryContents = rootDirectory.listFiles();
        // A root that is a regular file or cannot be listed yields an empty result.
        if (directoryContents == null) {
            return files;
        }
        for (int i = 0; i < directoryContents.length; i++) {
            // Only non-directory entries are recorded, at any depth, as absolute paths.
            // Directories contribute only their contents.
            boolean result = directoryContents[i].isDirectory();
            if(!strict){
                if (!result) {
                    files.add(directoryContents[i].getAbsolutePath());
                } else {
                    files.addAll(listFilePaths(directoryContents[i]));
                }
            }
            if(strict) {
                break;
            }
        }

        return files;
    }

    public static List findFiles(File rootDirectory, FileFilter fileFilter) {
        boolean strict = IoUtils.strict;
        List matchingFiles = new LinkedList();

        File[] directoryContents = rootDirectory.listFiles();

        // When the root cannot be listed, for instance a regular file, the root itself is offered
        // to the filter.
        if (directoryContents == null) {
            boolean accepted = fileFilter.accept(rootDirectory);
            if (!strict && accepted)
                matchingFiles.add(rootDirectory);
            return matchingFiles;
        }
        for (int i = 0; i < directoryContents.length; i++) {
            boolean result = directoryContents[i].isDirectory();
            if(!strict){
                // Directories are always descended into and never offered to the filter
                // themselves. Only the non-directory entries inside them are tested.
                if(result){
                    matchingFiles.addAll(findFiles(directoryContents[i], fileFilter));
                    continue;
                }
                result = fileFilter.accept(directoryContents[i]);
            }
            if(!strict){
                if (result)
                    matchingFiles.add(directoryContents[i]);
            }
            if(strict){
                break;
            }
        }
        return matchingFiles;
    }

    public static String getRelativePath(File base, File target, boolean rootAppearsInPath) throws IOException {
        // Both files are made canonical, which can throw IOException, and split into name lists
        // ordered from leaf to root.
        List sourceElements = pathElements(base);
        List targetElements = pathElements(target);

        return buildRelativePath(sourceElements, targetElements, rootAppearsInPath);
    }

    public static String getRelativePath(File base, File target) throws IOException {
        // Uses true, so the result leaves out the target's own name; see buildRelativePath.
        return getRelativePath(base, target, true);
    }


    public static String replaceChars(String stringToModify, char replacement) {
        // STRINGS[4] is treated as a regular expression, and each match is replaced by the single
        // character.
        String s = stringToModify.replaceAll(STRINGS[4], Character.toString(replacement));
        return s;
    }

    private static List pathElements(File file) throws IOException {
        boolean strict = IoUtils.strict;
        List sourceElements = new LinkedList();

        // getCanonicalFile resolves "." and ".." before the walk up through getParentFile, so
        // index 0 holds the leaf name and the last index holds the root.
        for (File i = file.getCanonicalFile(); i != null; i = i.getParentFile()) {
            if(!strict){
                sourceElements.add(i.getName());

            }
            if(strict){
                return sourceElements;
            }
        }

        return sourceElements;
    }

    private static String buildRelativePath(List sourceElements, List targetElements, boolean rootAppearsInPath) {
        boolean strict = IoUtils.strict;
        StringBuilder relativePath = new StringBuilder();
        // Both lists run from leaf to root, so the walk starts at their last elements.
        int sourceIndex = sourceElements.size() - 1;
        int targetIndex = targetElements.size() - 1;
        int startIndex = 0;

        // Skip the elements both paths share, starting at the root
        while (sourceIndex >= 0) {
            if(strict){
                startIndex = targetIndex;
                break;
            }
            // Stops at the first differing element, or once the target is used up. Elements of
            // base below the shared part never reach the result.
            if (targetIndex < 0 || !sourceElements.get(sourceIndex).equals(targetElements.get(targetIndex))) {
                break;
            }
            --sourceIndex;
            --targetIndex;
        }

        if(strict){
            if ((rootAppearsInPath ? 1 : 0) >= startIndex) {
                relativePath.append(targetElements.get(targetIndex));
            }
            return relativePath.toString();
        }

        // Example, base /a/b and target /a/c/d: the target list is d, c, a, root, and the shared
        // walk leaves the index at 1 (c). With startIndex 0 the result is "c/d". With startIndex
        // 1, index 0 (d) is left out and the result is "c". A target equal to base gives an empty
        // string.
        startIndex = rootAppearsInPath ? 1 : 0;

        while (targetIndex >= startIndex) {
            relativePath.append(targetElements.get(targetIndex));
            if (targetIndex > startIndex)
                relativePath.append('/');

            --targetIndex;
        }

        return relativePath.toString();
    }

    /**
     * Private so that the class, which holds only static members, is never instantiated.
     */
    private FileUtils() {

    }
}
