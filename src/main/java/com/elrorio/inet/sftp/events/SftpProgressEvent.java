/*
 * Reports transfer progress from an Sftp source: a file name, a direction code, a byte count and a
 * total, with an optional read count, path and local path. The four constructors run the same
 * checks and fill the same fields. Each shorter form sets what it lacks to 0 or null, so
 * getReadBytes returns 0 and getPath and getLocalFilePath return null when those were not given.
 * Construction fails if the file name is null or the mode is outside the UPLOAD to DOWNLOAD range.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Preconditions;

public final class SftpProgressEvent extends SftpEvent {

    /**
     * These are the bounds passed to checkInRange for mode in every constructor.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;
    private final long totalBytes;
    /**
     * Holds the constructor's bytesRead argument. readBytes is a separate count that the shortest
     * constructor leaves at 0.
     */
    private final long bytes;
    private final long readBytes;
    private final String filename;
    private final int mode;
    private final String path;
    private final String localFilePath;

    public SftpProgressEvent(Sftp source, String filename, int mode, long bytesRead, long totalBytes) {
        super(source);
        Preconditions.checkNotNull(filename);
        // The failure message is the static text with the rejected mode appended; for example,
        // mode 2 appends "2".
        Preconditions.checkInRange(mode, UPLOAD, DOWNLOAD, lookupStrings + mode);
        this.filename = filename;
        this.bytes = bytesRead;
        this.totalBytes = totalBytes;
        // This form takes no read count, so it is fixed at 0.
        this.readBytes = 0;
        this.mode = mode;
        this.path = null;
        this.localFilePath = null;
    }

    public SftpProgressEvent(Sftp source, String filename, int mode, long bytesRead, long readBytes, long totalBytes) {
        super(source);
        Preconditions.checkNotNull(filename);
        Preconditions.checkInRange(mode, UPLOAD, DOWNLOAD, lookupStrings + mode);
        this.filename = filename;
        this.bytes = bytesRead;
        this.totalBytes = totalBytes;
        this.readBytes = readBytes;
        this.mode = mode;
        // This form takes no path, so both path fields are null.
        this.path = null;
        this.localFilePath = null;
    }

    public SftpProgressEvent(Sftp source, String filename, String path, int mode, long bytesRead, long readBytes,
                             long totalBytes) {
        super(source);
        Preconditions.checkNotNull(filename);
        Preconditions.checkInRange(mode, UPLOAD, DOWNLOAD, lookupStrings + mode);
        this.filename = filename;
        this.bytes = bytesRead;
        this.totalBytes = totalBytes;
        this.readBytes = readBytes;
        this.mode = mode;
        // The path may be null because only the file name is checked.
        this.path = path;
        this.localFilePath = null;
    }

    public SftpProgressEvent(Sftp source, String filename, String path, String localFilePath, int mode,
        long bytesRead, long readBytes, long totalBytes) {
        super(source);
        Preconditions.checkNotNull(filename);
        Preconditions.checkInRange(mode, UPLOAD, DOWNLOAD, lookupStrings + mode);
        this.filename = filename;
        this.bytes = bytesRead;
        this.totalBytes = totalBytes;
        this.readBytes = readBytes;
        this.mode = mode;
        this.path = path;
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getPath() {
        return path;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public String getFilename() {
        return filename;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getMode() {
        return mode;
    }

    public void acceptListener(SftpListener listener) {
        listener.progress(this);
    }

    /**
     * Declared below the constructors but set when the class initializes, before any instance can
     * be built, so the constructors always see it filled.
     */
    private static final String lookupStrings;

    static {
        // Each character is XORed with a key chosen by its index modulo 5 before the result is
        // interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        lookupStrings = new String(chars).intern();
    }

}
