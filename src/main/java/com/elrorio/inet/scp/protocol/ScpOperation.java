package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.marshaling.FatalErrorMessageCodec;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SCP transfer run on the sink side over an {@link ScpConnection}: the status bytes and the
 * time and error lines that the operations exchange with the source.
 */
public abstract class ScpOperation {

    /**
     * The status byte 0 acknowledges a message, and 2 announces a fatal error line.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_FATAL_ERROR = 2;
    /**
     * A time line starts with this byte and ends with EOL.
     */
    private static final int TIME_MESSAGE = 'T';
    private static final int EOL = '\n';
    private static final int BUFFER_SIZE = 8192;

    protected final OperationListener listener;
    protected final int timeout;

    protected ScpOperation(OperationListener listener, int timeout) {
        // The listener is required because transfer reports to it without checking for null.
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        this.timeout = timeout;
    }

    public abstract void execute(ScpConnection connection) throws IOException;

    /**
     * Sends the status byte that acknowledges the last message (or starts the transfer).
     */
    protected void writeStatus(ScpConnection connection) throws IOException {
        OutputStream out = connection.getOutputStream();
        // The flush is needed because the source waits for this byte before it sends its next
        // message.
        out.write(STATUS_OK);
        out.flush();
    }

    /**
     * Reads the status byte of the source.
     *
     * @throws IOException with the line of the source if the status is not OK
     */
    protected void readStatus(ScpConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        int status = IoUtils.readUnsignedByte(in);
        // Any status other than OK is taken as the start of an error line, not only
        // STATUS_FATAL_ERROR.
        if (status != STATUS_OK) {
            throw readError(in);
        }
    }

    /**
     * Tells the source that the transfer failed. Quiet: the caller throws the cause.
     */
    protected void writeError(ScpConnection connection, Exception cause) {
        try {
            OutputStream out = connection.getOutputStream();
            out.write(STATUS_FATAL_ERROR);
            // String.valueOf turns a null cause message into "null", because FatalErrorMessage
            // rejects null.
            new FatalErrorMessageCodec().write(new FatalErrorMessage(String.valueOf(cause.getMessage())), out);
            out.flush();
        }
        catch (Exception e) {
            /* the cause is reported to the caller */
        }
    }

    /**
     * Reads the time line the source sends before an entry and acknowledges it.
     *
     * @return the modification date in milliseconds
     */
    protected long getModificationDate(ScpConnection connection) throws IOException {
        InputStream in = connection.getInputStream();
        int type = IoUtils.readUnsignedByte(in);
        // The type byte has already been consumed, so readError starts reading right at the error
        // text.
        if (type != TIME_MESSAGE) {
            throw readError(in);
        }
        StringBuilder line = new StringBuilder();
        int next;
        while ((next = IoUtils.readUnsignedByte(in)) != EOL) {
            // Each byte becomes one char, so the line has to be plain single-byte text.
            line.append((char) next);
        }
        // Only the first field is used. For example, "1234 0 5678 0" gives 1234 seconds, which is
        // 1234000 ms.
        String[] fields = line.toString().trim().split(" ");
        long modificationDate;
        try {
            modificationDate = Long.parseLong(fields[0]) * 1000L;
        }
        catch (NumberFormatException e) {
            throw IoUtils.toIOException(e);
        }
        // The line is acknowledged only once it has been parsed, so a bad line is never
        // acknowledged.
        writeStatus(connection);
        return modificationDate;
    }

    /**
     * Copies {@code length} bytes from {@code in} to {@code out}, reporting the progress to the listener.
     */
    protected void transfer(InputStream in, OutputStream out, long length, File file) throws IOException {
        listener.onTransferStarted(file);
        byte[] buffer = new byte[BUFFER_SIZE];
        long transferred = 0;
        while (transferred < length) {
            // Reading never goes past length, so the status byte that follows the data stays
            // unread. The cast is safe because the value is at most BUFFER_SIZE.
            int count = in.read(buffer, 0, (int) Math.min(buffer.length, length - transferred));
            if (count == IoUtils.EOF) {
                // If the stream ends early, onTransferStarted has fired but onTransferCompleted
                // never does.
                throw new EOFException();
            }
            out.write(buffer, 0, count);
            transferred += count;
            listener.onTransferProgress(file, transferred, length);
        }
        out.flush();
        listener.onTransferCompleted(file, length);
    }

    protected void close(ScpConnection connection) {
        // Null is accepted, so this can run in cleanup code before a connection exists.
        if (connection != null) {
            connection.close();
        }
    }

    private IOException readError(InputStream in) throws IOException {
        // The cast relies on the codec returning a FatalErrorMessage.
        FatalErrorMessage error = (FatalErrorMessage) new FatalErrorMessageCodec().read(in);
        return new IOException(error.message);
    }

}
