/*
 * Copies a remote directory tree into a local folder over a connection opened in read and
 * recursive mode. After the opening status, readEntry handles one message at a time and recurses
 * through readDirectory and readDirectoryEntries, so call depth follows the nesting of the remote
 * tree. Each file or directory message is answered with a status write, and an end-directory
 * message closes the current level.
 */
package com.elrorio.inet.scp.protocol;

import com.elrorio.inet.scp.protocol.messages.CommandLine;
import com.elrorio.inet.scp.protocol.messages.CommandOption;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReadDirectoryOperation extends ScpOperation {

    private String sourcePath;
    private File destination;
    private boolean preserveFileAttributes;

    private static final String[] labels = new String[]{"".intern(), "".intern(), "".intern(), "".intern(), "".intern()};

    public ReadDirectoryOperation(String sourcePath, File destination, boolean preserveFileAttributes, OperationListener listener, int timeout) {
        super(listener, timeout);
        Preconditions.checkNotNull(sourcePath);
        this.sourcePath = sourcePath;
        Preconditions.checkNotNull(destination);
        this.destination = destination;
        this.preserveFileAttributes = preserveFileAttributes;
    }

    /**
     * Any failure while reading entries is sent back with writeError before being rethrown as an
     * IOException; a failure in the first status write propagates without it.
     */
    @Override
    public void execute(ScpConnection connection) throws IOException {
        writeStatus(connection);
        try {
            readEntry(connection, destination);
        }
        catch (Exception e) {
            writeError(connection, e);
            throw IoUtils.toIOException(e);
        }
    }

    /**
     * Runs the whole operation on a fresh connection and closes it in finally, which receives null
     * when connect itself threw.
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
        return labels[1] + sourcePath + '\'' + labels[3] + destination + labels[0] + preserveFileAttributes + labels[2] + super.toString();
    }

    private ScpConnection connect(ClientConnector connector) throws Exception {
        return connector.connect(buildCommandLine());
    }

    /**
     * Always requests read and recursive mode; null takes the attribute option's place when
     * attributes are not preserved.
     */
    private CommandLine buildCommandLine() {
        return new CommandLine(sourcePath, CommandOption.list(
                CommandOption.READ,
                CommandOption.RECURSIVE,
                preserveFileAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null
        ));
    }

    private Long readModificationDate(ScpConnection connection) throws IOException {
        return preserveFileAttributes ? getModificationDate(connection) : null;
    }

    // Reads one entry (file or directory); returns null at the end of the current directory.
    private File readEntry(ScpConnection connection, File currentFolder) throws Exception {
        // The date is read before the entry message, so it belongs to the entry that follows.
        Long lastModificationDate = readModificationDate(connection);
        Message message = connection.read();
        checkMessage(message);
        // The null stops the loop in readDirectoryEntries; at the top level the caller ignores the
        // result.
        if (isEndDirectory(message)) {
            return null;
        }
        File entry = isFile(message) ?
            readFile(connection, (FileMessage) message, currentFolder) :
            readDirectory(connection, (DirectoryMessage) message, currentFolder);
        // Applied only after the entry is complete, so for a directory the files written into it
        // cannot overwrite the restored date.
        if (lastModificationDate != null) {
            FileUtils.setLastModifiedQuietly(entry, lastModificationDate);
        }
        return entry;
    }

    private File readFile(ScpConnection connection, FileMessage fileMessage, File currentFolder) throws Exception {
        File file = resolveEntry(currentFolder, fileMessage.name);
        // Opened before the try, so if the file cannot be created there is nothing to close; an
        // existing file at that path is truncated.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // The status tells the sender to start, then fileMessage.length is passed to transfer
            // as the byte count.
            writeStatus(connection);
            transfer(connection.getInputStream(), outputStream, fileMessage.length, file);
            acknowledge(connection);
            return file;
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    private void checkMessage(Message message) throws IOException {
        // Warnings count as fatal too: either one aborts the whole read with an IOException.
        if (message instanceof WarningMessage || message instanceof FatalErrorMessage) {
            throw new IOException(labels[4] + message);
        }
    }

    private boolean isEndDirectory(Message message) {
        return message instanceof EndDirectoryMessage;
    }

    private boolean isFile(Message message) {
        return message instanceof FileMessage;
    }

    private File readDirectory(ScpConnection connection, DirectoryMessage directoryMessage, File currentFolder) throws Exception {
        File directory = resolveEntry(currentFolder, directoryMessage.name);
        // The directory exists and is reported before the status write that lets the sender list
        // its contents.
        FileUtils.ensureDirectory(directory);
        listener.onDirectoryCreated(directory);
        writeStatus(connection);
        readDirectoryEntries(connection, directory);
        // Acknowledges the end-directory message consumed by the loop above.
        finishDirectory(connection);
        return directory;
    }

    /**
     * Rejects names that escape the folder. With folder /data/in, the name ../etc resolves to
     * /data/etc and fails the prefix check. The appended separator stops ../in2/x, which resolves
     * to /data/in2/x, from passing as inside /data/in. A name such as . that resolves to the
     * folder itself is rejected as well.
     */
    private File resolveEntry(File folder, String name) throws IOException {
        File entry = new File(folder, name);
        String folderPath = folder.getCanonicalPath();
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        if (!entry.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid entry name: " + name);
        }
        return entry;
    }

    /**
     * Loops until readEntry returns null for the end-directory message; the empty statement is the
     * whole body.
     */
    private void readDirectoryEntries(ScpConnection connection, File directory) throws Exception {
        while (readEntry(connection, directory) != null);
    }

    private void finishDirectory(ScpConnection connection) throws IOException {
        writeStatus(connection);
    }

    /**
     * Reads the sender's status after the file bytes, then writes one back to confirm the file.
     */
    private void acknowledge(ScpConnection connection) throws IOException {
        readStatus(connection);
        writeStatus(connection);
    }

}
