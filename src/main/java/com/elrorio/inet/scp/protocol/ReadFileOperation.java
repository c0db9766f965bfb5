/*
 * Reads one remote file into an output stream supplied by the caller. execute sends the opening
 * status, optionally reads the source modification date, expects a single file message, streams
 * its bytes and ends with a status exchange. The date is kept for getSourceModificationDate, and
 * the destination stream is never closed here, so the caller keeps ownership of it.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class ReadFileOperation extends ScpOperation {

    protected String sourcePath;
    protected OutputStream destination;
    protected boolean preserveFileAttributes;
    /**
     * Null until a run with preserveFileAttributes reads a date; cleared at the start of each
     * execute.
     */
    protected Long sourceModificationDate;

    private static final String[] labels = new String[]{"".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern()};

    public ReadFileOperation(String sourcePath, OutputStream destination, boolean preserveFileAttributes, OperationListener listener, int timeout) {
        super(listener, timeout);
        Preconditions.checkNotNull(destination);
        this.destination = destination;
        Preconditions.checkNotNull(sourcePath);
        this.sourcePath = sourcePath;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    public Long getSourceModificationDate() {
        return sourceModificationDate;
    }

    @Override
    public void execute(ScpConnection connection) throws IOException {
        // Cleared first so a reused instance never reports the date from an earlier run.
        resetSourceModificationDate();
        writeStatus(connection);
        readSourceModificationDate(connection);
        FileMessage fileMessage = readFileMessage(connection);
        // Only failures from the transfer onward are reported to the remote side with writeError;
        // earlier ones, such as an unexpected first message, propagate directly.
        try {
            transferFile(connection, fileMessage);
            acknowledge(connection);
        }
        catch (Exception e) {
            writeError(connection, e);
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Opens a connection with the built command line, runs the operation and closes the connection
     * in finally, which receives null if connect failed.
     */
    public void execute(ClientConnector connector) throws IOException {
        ScpConnection connection = null;
        try {
            connection = connect(connector);
            execute(connection);
        }
        catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
        finally {
            close(connection);
        }
    }

    @Override
    public String toString() {
        return labels[4] + sourcePath + '\'' + labels[3] + destination + labels[1] + preserveFileAttributes + labels[2] + sourceModificationDate + labels[0] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector) throws Exception {
        return connector.connect(buildCommandLine());
    }

    /**
     * Read mode without recursion, since a single file is expected; null takes the attribute
     * option's place when attributes are not preserved.
     */
    private CommandLine buildCommandLine() {
        return new CommandLine(sourcePath, CommandOption.list(
                CommandOption.READ,
                preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
        ));
    }

    private void resetSourceModificationDate() {
        this.sourceModificationDate = null;
    }

    private void readSourceModificationDate(ScpConnection connection) throws IOException {
        if (preserveFileAttributes) {
            sourceModificationDate = getModificationDate(connection);
        }
    }

    private FileMessage readFileMessage(ScpConnection connection) throws IOException {
        try {
            Message message = connection.read();
            checkFileMessage(message);
            // The status goes out only once the message is confirmed to be a file message, telling
            // the sender to start sending bytes.
            writeStatus(connection);
            return (FileMessage) message;
        }
        catch (Exception e) {
            throw IoUtils.toIOException(e);
        }
    }

    private void checkFileMessage(Message message) throws IOException {
        if (!(message instanceof FileMessage)) {
            throw new IOException(labels[5] + message);
        }
    }

    private void acknowledge(ScpConnection connection) throws IOException {
        readStatus(connection);
        writeStatus(connection);
    }

    private void transferFile(ScpConnection connection, FileMessage fileMessage) throws Exception {
        // null is passed as the File because the destination is a stream with no local file behind
        // it.
        transfer(connection.getInputStream(), destination, fileMessage.length, null);
    }

}
