package com.elrorio.filetransfer;

/**
 * This event indicates a server's response.
 */
public class FileTransferResponseEvent extends FileTransferEvent {

    /**
     * Store server's response.
     */
    private final String response;

    private static final String[] labels;

    /**
     * Create an instance of FileTransferResponseEvent.
     *
     * @param source A source object.
     * @param response A server's response.
     */
    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    /**
     * Return server's response.
     */
    public String getResponse() {
        return response;
    }

    /**
     * Accepting <code>accept()</code> call for event transfer.
     * Event transfer use <code>responseReceived()</code> method.
     *
     * @param listener FileTransferListener that need to accepted
     */
    @Override
    public void accept(FileTransferListener listener) {
        if(allowNullListener || listener != null) {
            listener.responseReceived(this);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder().append(labels[1]).append(response).append('\'').append(labels[0]).append(super.toString()).toString();
    }

    static {
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        labels = decoded;
    }

    // Decodes an encoded label with the repeating XOR key used by this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
