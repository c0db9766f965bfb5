package com.elrorio.filetransfer;

/**
 * This event indicates an upload of a file.
 */
public class FileTransferUploadEvent extends FileTransferEvent {

    /**
     * Store the name of uploaded file.
     */
    private final String filename;

    /**
     * Store the path of uploaded file.
     */
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;

    private static final String[] labels;

    /**
     * Create an instance of FileTransferUploadEvent.
     *
     * @param source A source object.
     * @param filename The name of the file.
     * @param path The path of uploaded file.
     * @param localPath The local path of uploaded file.
     * @param size The size of file in bytes.
     * @param time The time value of the upload.
     */
    public FileTransferUploadEvent(Object source, String filename, String path, String localPath, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    /**
     * Return name of uploaded file.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Return the path of uploaded file.
     */
    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    /**
     * Return the size of file in bytes.
     */
    public long getSize() {
        return size;
    }

    /**
     * Return the time value of the upload.
     */
    public long getTime() {
        return time;
    }

    /**
     * Accepting <code>accept()</code> call for event transfer.
     * Event transfer use <code>upload()</code> method.
     *
     * @param listener FileTransferListener that need to accepted
     */
    @Override
    public void accept(FileTransferListener listener) {
        if(allowNullListener || listener != null) {
            listener.upload(this);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder().append(labels[2]).append(filename).append('\'').append(labels[4]).append(path).append('\'').append(labels[0]).append(localPath).append('\'').append(labels[1]).append(size).append(labels[3]).append(time).append(labels[5]).append(super.toString()).toString();
    }

    static {
        String[] decoded = new String[6];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        labels = decoded;
    }

    // Decodes an encoded label with the repeating XOR key used by this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
