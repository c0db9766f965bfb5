/*
 * Gives random-access reads and writes on a remote file through an SFTP client by pairing a server
 * handle with a file pointer kept on the client side. The public constructor opens the handle
 * through the client before the object exists. Each read or write then sends the current pointer
 * as the offset and moves it by the bytes actually transferred. Every method that changes the
 * pointer or the handle is synchronized, so one call's offset cannot be interleaved with another
 * call's update. Once close succeeds the handle is null, and each later read or write throws an
 * IOException.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.file.JRandomAccessFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpRandomAccessFile implements JRandomAccessFile {

    /**
     * Index 0 is the message for a closed handle; index 1 is the prefix that setFilePointer puts
     * before a rejected value. Both are filled once by the static initializer.
     */
    private static final String[] lookupStrings;
    protected final SftpClient client;
    /**
     * Server handle returned by open; null means closed, and ensureNotClosed checks it before
     * every transfer.
     */
    protected byte[] handle = null;
    /**
     * Offset for the next read or write; the server sees it only as the offset argument of each
     * request.
     */
    protected long filePointer = 0;
    /**
     * Stays null when the object is built through the protected constructor, so getFile can return
     * null.
     */
    protected JFile file = null;

    public SftpRandomAccessFile(SftpFile file, JFileOpenFlags openFlags, JAcl.Mask mask) throws SftpException {
        // openHandle runs before the object exists, so a failed open throws SftpException and no
        // instance is made. The client comes from the file's file system, and the cast fails if
        // that is not an SftpClient.
        this(openHandle(file, openFlags, mask), (SftpClient) file.getFileSystem());
        this.file = file;
    }

    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(client);
        this.handle = handle;
        this.client = client;
    }

    static {
        // Both message slots are built the same way: each character is XORed with a key chosen by
        // its index modulo 5, then the result is interned.
        String[] s = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        s[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        s[1] = new String(chars).intern();
        lookupStrings = s;
    }

    private static byte[] openHandle(SftpFile file, JFileOpenFlags openFlags, JAcl.Mask mask) throws SftpException {
        Preconditions.checkNotNull(file);
        Preconditions.checkNotNull(openFlags);
        Preconditions.checkNotNull(mask);
        SftpClient client = (SftpClient) file.getFileSystem();
        // An empty attribute set goes with the open request.
        return client.open(file.getPath(), openFlags, mask, new SftpFileAttributes());
    }

    public synchronized void close() throws IOException {
        // Calling close a second time does nothing.
        if (this.handle == null) {
            return;
        }
        try {
            this.client.close(this.handle);
            // Cleared only after the server accepts the close, so a failed close leaves the handle
            // set and close can be called again.
            this.handle = null;
        } catch (SftpException e) {
            // Only the message is carried over; the SftpException is not attached as a cause.
            throw new IOException(e.getMessage());
        }
    }

    public synchronized long getFilePointer() {
        return this.filePointer;
    }

    public synchronized void setFilePointer(long newFilePointer) {
        // Negative offsets are rejected with the prefix plus the value as the message; no upper
        // bound is checked.
        Preconditions.checkMinimum(newFilePointer, 0, lookupStrings[1] + newFilePointer);
        this.filePointer = newFilePointer;
    }

    public synchronized int read() throws IOException {
        byte[] b = new byte[1];
        int result = read(b);
        if (result > -1) {
            // Masking gives 0 to 255, so a 0xFF byte returns 255 and is not confused with the -1
            // end-of-file result.
            return b[0] & 0xff;
        }
        return result;
    }

    public synchronized int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public synchronized int read(byte[] buffer, int off, int len) throws IOException {
        ensureNotClosed();
        try {
            // Requests len bytes at the current pointer; off only decides where the reply is
            // copied.
            byte data[] = client.read(handle, filePointer, len);
            if (data == null) {
                return -1; // EOF has been reached
            } else {
                // The reply is capped at len so it stays inside the caller's range. Example:
                // pointer 100, len 50 and a 30-byte reply copy 30 bytes to buffer[off..off+29],
                // move the pointer to 130 and return 30. An empty reply returns 0 and leaves the
                // pointer where it was.
                int readBytes = Math.min(len, data.length);
                System.arraycopy(data, 0, buffer, off, readBytes);
                filePointer += readBytes;
                return readBytes;
            }
        } catch (SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void write(int byteToWrite) throws IOException {
        byte[] buffer = new byte[1];
        // Only the low 8 bits of the int are sent.
        buffer[0] = (byte) (byteToWrite & 0xff);
        write(buffer);
    }

    public synchronized void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        ensureNotClosed();
        // Copies the slice into its own array because client.write takes a whole array. An offset
        // or length outside the buffer throws from arraycopy before anything is sent.
        final byte[] data = new byte[length];
        System.arraycopy(buffer, offset, data, 0, data.length);
        try {
            client.write(handle, filePointer, data);
            // Moved only after the write succeeds, so a failed write leaves the pointer unchanged.
            // Example: pointer 100 and length 10 give 110.
            filePointer += length;
        } catch (SftpException e) {
            throw new IOException(e.getMessage());
        }
    }

    public JFile getFile() {
        return file;
    }

    /**
     * Not synchronized itself; every caller here already holds the lock.
     */
    protected void ensureNotClosed() throws IOException {
        if (handle == null) {
            throw new IOException(lookupStrings[0]);
        }
    }

}
