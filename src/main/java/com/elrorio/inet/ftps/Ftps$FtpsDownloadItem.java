/*
 * Downloads a list of remote files on a background thread over its own Ftps connection, which
 * copies the settings of a source Ftps. The constructor builds that connection. run connects it
 * and copies the source's transfer mode. For each path in the files Vector it then points the
 * connection at the file's directory, downloads the file and, when requested and supported,
 * verifies its checksum. A failure on one file sets the error state, notifies the owner's
 * FtpErrorListeners and moves on to the next path. Other code polls getConnected, error and
 * getErrorMessage and can stop work with interruptTransfer or cancelTransfer.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.util.FileUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftps$FtpsDownloadItem extends Thread {
    /**
     * Read for settings, transfer mode and feature support; no downloads go through it.
     */
    private Ftps source = null;
    /**
     * The worker's own connection. Every download, checksum and interrupt in this class goes
     * through it.
     */
    private Ftps client = null;
    /**
     * Each element is cast to String and used as a remote path. A non-String element ends run
     * through the outer catch with failed set.
     */
    private Vector files = null;
    private boolean verifyChecksum = false;
    private String remoteDir = null;
    private File localDir = null;
    /**
     * Starts true, so polls made before run finishes report a live worker. Only the finally block
     * in run sets it false.
     */
    private boolean connected = true;
    private boolean cancelled = false;
    /**
     * Once set true it stays true, even if later files succeed.
     */
    private boolean failed = false;
    /**
     * Holds the message of the most recent failure; each later failure overwrites it.
     */
    private String errorMessage = null;
    private static final String[] strings;

    /**
     * Receives the per-file error events. Kept separate from source, whose settings are copied.
     */
    final Ftps owner;
    
    static {
        char[] chars = "".toCharArray();

        for (int i = 0; chars.length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0
                                           ? 62
                                           : i % 5 == 1
                                             ? 84
                                             : i % 5 == 2
                                               ? 115
                                               : i % 5 == 3
                                                 ? 68
                                                 : 51));
        }

        String first = new String(chars).intern();
        chars = "".toCharArray();

        for (int i = 0; chars.length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0
                                           ? 62
                                           : i % 5 == 1
                                             ? 84
                                             : i % 5 == 2
                                               ? 115
                                               : i % 5 == 3
                                                 ? 68
                                                 : 51));
        }

        String second = new String(chars).intern();
        strings = new String[]{ first, second };
    }

    public Ftps$FtpsDownloadItem(Ftps ftps, Ftps source, Vector files, boolean verifyChecksum, String remoteDir, File localDir) {
        super();
        boolean toggle = Ftps.toggle;
        owner = ftps;
        this.source = source;
        this.files = files;
        this.verifyChecksum = verifyChecksum;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        // Host, user name and password come from the source; each setting below is then copied
        // too, including the listeners, so progress from this connection reaches the same
        // listeners.
        client = new Ftps(source.getHostname(), source.getUsername(),
                          source.getPassword());
        client.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
        client.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
        client.setTimezone(source.getTimeZone());
        client.setConnectionType(source.getConnectionType());
        client.setPassive(source.getPassive());
        client.setPort(source.getPort());
        client.setBlockTransferSize(source.getBlockTransferSize());
        client.setCompression(source.getCompression());
        client.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
        client.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
        client.setFtpFileParser(source.getFtpFileParser());
        client.setLocalDir(source.getLocalDir());
        client.setLinger(source.getLinger());
        client.setPortAddress(source.getPortAddress());
        client.setProxyAuthentication(source.getProxyUsername(), source.getProxyPassword());
        client.setProxyHost(source.getProxyHostname(), source.getProxyPort());
        client.setProxyType(source.getProxyType());
        client.setTimeout(source.getTimeout());
        client.setListeners(source.getListeners());

        // When Preconditions.enabled is true, building an item flips the shared static
        // Ftps.toggle. That changes the branches taken by every method here that reads it.
        if (Preconditions.enabled)
            Ftps.toggle = (!toggle) ? true : false;
    }

    public boolean getConnected() {
        return connected;
    }

    /**
     * Stops only the current download. cancelled stays false, so run goes on with the remaining
     * paths. Any exception from interrupt is dropped.
     */
    public void interruptTransfer() {

        try {
            client.interrupt();
        } catch (Exception ignore) {
        }
    }

    public void cancelTransfer() {

        try {
            // Set before the interrupt, so when the interrupted download returns to the loop, the
            // next check of cancelled ends run.
            cancelled = true;
            client.interrupt();
        } catch (Exception ignore) {
        }
    }

    public boolean error() {
        return failed;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void run() {
        boolean toggle = Ftps.toggle;

        try {
            // If connecting fails, the whole list is skipped and the outer catch records the
            // error.
            client.connect();

            // copy the transfer mode of the source connection
            int mode = source.getMode();
            // Modes are mapped as follows: 1 calls setAscii, 2 calls setBinary and 0 calls
            // setAuto(true). Any other value leaves the client's mode unchanged. The source mode
            // is read again before each comparison.
            int expected = 1;
            Ftps$FtpsDownloadItem item;

            modeSet: {
                modeChosen: {
                    autoCheck: {
                        if (!toggle) {
                            if (mode == expected) {
                                client.setAscii();

                                if (!toggle) {
                                    break modeChosen;
                                }
                            }

                            mode = source.getMode();

                            if (toggle) {
                                break autoCheck;
                            }

                            expected = 2;
                        }

                        if (mode == expected) {
                            client.setBinary();

                            if (!toggle) {
                                break modeChosen;
                            }
                        }

                        item = this;

                        if (toggle) {
                            break modeSet;
                        }

                        mode = item.source.getMode();
                    }

                    if (mode == 0) {
                        client.setAuto(true);
                    }
                }

                connected = true;
                item = this;
            }

            // Paths are taken in Vector order, one file per pass of the loop.
            Enumeration enumeration = item.files.elements();

            fileLoop: while (true) {
                boolean hasMoreElements = enumeration.hasMoreElements();

                entryLoop: while (hasMoreElements) {
                    Object element = this;

                    if (!toggle) {
                        // Checked before each file, so a cancel takes effect between files.
                        if (((Ftps$FtpsDownloadItem) element).cancelled) {
                            break;
                        }

                        // Each pass starts again from remoteDir and localDir, so the subdirectory
                        // change made for one file does not carry over to the next.
                        client.reset();
                        client.setDir(remoteDir);
                        client.setLocalDir(localDir);
                        element = enumeration.nextElement();
                    }

                    String path = (String) element;
                    File file = new File(path);
                    // A null or empty result keeps the client at remoteDir and localDir. Otherwise
                    // both the remote and the local directory move into that relative path.
                    String relativeDir = FileUtils.getRelativePath(new File(remoteDir), file);

                    fileDone: {
                        FtpException failure;

                        onError: {
                            if (!toggle) {
                                if (relativeDir != null && !relativeDir.equals("")) {
                                    client.setDir(relativeDir);
                                    // The directory returned by makeLocalDir becomes the target,
                                    // so the downloaded file lands in the matching local
                                    // subdirectory.
                                    client.setLocalDir(client.makeLocalDir(relativeDir));
                                }

                                try {
                                    // Only the bare name is passed, because the client's directory
                                    // already points at the file's folder.
                                    client.download(file.getName());
                                } catch (FtpException e) {
                                    // A failed download skips verification and goes straight to
                                    // error reporting.
                                    failure = e;

                                    break onError;
                                }
                            }

                            try {
                                // Rebuilt from the client's local directory and the file name to
                                // find the file just written.
                                File localFile = new File(client.getLocalDir() + "" + file.getName());
                                long length = localFile.length();
                                // File.length returns 0 for a missing or empty file. In either
                                // case work on this file ends with no verification and no error.
                                int check = (length < 0L) ? -1 : (length == 0L) ? 0 : 1;

                                if (!toggle) {
                                    if (check <= 0) {
                                        break fileDone;
                                    }

                                    // When verifyChecksum is false, the file is done after the
                                    // download.
                                    check = verifyChecksum ? 1 : 0;
                                }

                                Ftps dirSource;

                                selectDir: {
                                    if (!toggle) {
                                        if (check == 0) {
                                            break fileDone;
                                        }

                                        dirSource = source;

                                        if (toggle) {
                                            break selectDir;
                                        }

                                        // Verification also requires the source server to support
                                        // the feature named by strings[1]; without it the file
                                        // counts as done.
                                        check = dirSource.isFeatureSupported(strings[1]) ? 1 : 0;
                                    }

                                    if (check == 0) {
                                        break fileDone;
                                    }

                                    // The client's directory, not the source's, builds the remote
                                    // path, because only the client was moved into the file's
                                    // folder.
                                    dirSource = client;
                                }

                                // verify the downloaded file against the remote checksum
                                String dir = dirSource.getDir();
                                // The directory's ending is checked and, if needed, extended, so
                                // that dir + file name forms a single remote path.
                                boolean matches = dir.endsWith("");

                                verify: {
                                    if (!toggle) {
                                        if (!matches) {
                                            matches = dir.endsWith("");

                                            if (toggle) {
                                                break verify;
                                            }

                                            if (!matches) {
                                                dir = dir + "";
                                            }
                                        }

                                        // client.checksum compares the local file with the remote
                                        // one. A false result becomes an FtpException with
                                        // strings[0] below and is handled like a failed download.
                                        matches = client.checksum(localFile, dir + file.getName());
                                    }
                                }

                                if (!matches) {
                                    throw new FtpException(strings[0]);
                                }

                                break fileDone;
                            } catch (FtpException e) {
                                failure = e;
                            }
                        }

                        // The failure path for a download error or a checksum mismatch.
                        Ftps listenerSource = client;

                        if (!toggle) {
                            // When the client reports an interrupt, the failure is neither
                            // recorded nor reported and the loop moves on. After cancelTransfer,
                            // that next pass ends run.
                            if (listenerSource.interrupted()) {
                                continue fileLoop;
                            }

                            failed = true;
                            errorMessage = failure.getMessage();
                            // Error events go to the owner's listeners, not to those copied onto
                            // the client.
                            listenerSource = owner;
                        }

                        // Every listener of the owner is visited, but only FtpErrorListener
                        // instances receive the event; the rest are skipped.
                        Iterator iterator = Ftps.listeners(listenerSource).iterator();

                        while (true) {
                            if (iterator.hasNext()) {
                                FtpListener listener = (FtpListener) iterator.next();
                                FtpListener target = listener;

                                notify: {
                                    if (!toggle) {
                                        hasMoreElements = target instanceof FtpErrorListener;

                                        if (toggle) {
                                            continue entryLoop;
                                        }

                                        if (!hasMoreElements) {
                                            break notify;
                                        }

                                        target = listener;
                                    }

                                    ((FtpErrorListener) target)
                                            .error(new FtpErrorEvent(this, file.getName(), remoteDir + "" + relativeDir,
                                            localDir + File.separator + relativeDir + File.separator + file.getName(), 1));
                                }

                                if (!toggle) {
                                    continue;
                                }
                            }

                            // Runs once after all listeners have been told. The break leaves only
                            // the listener loop, so the next path is still processed.
                            failure.printStackTrace();

                            break;
                        }
                    }

                    if (toggle) {
                        break;
                    }

                    // Re-reads hasMoreElements at the top of the outer loop, so the next file is
                    // taken or the loop ends.
                    continue fileLoop;
                }

                // Reached when the enumeration is exhausted or when cancelled ended the inner
                // loop.
                break;
            }
        } catch (Exception e) {
            // Any exception outside the per-file handling ends the whole run; the usual causes are
            // a failed connect, a failed mode change or a non-String entry.
            failed = true;
            errorMessage = e.getMessage();
        } finally {
            // Runs on every exit, including a cancel or an error, so the connection is always
            // closed, and connected becomes false only once the worker has finished.
            client.disconnect();
            connected = false;
        }
    }
}
