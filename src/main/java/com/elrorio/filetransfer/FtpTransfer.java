/*
 * Adapts an Ftp client to the FileTransfer interface. Nearly all methods forward to one wrapped
 * Ftp instance and rethrow its FtpException as a FileTransferException. An inner listener,
 * registered in the constructor, turns the client's FtpEvents into FileTransferEvents and sends
 * them to a copy-on-write listener set. A few failure paths also send FileTransferErrorEvents
 * straight to listeners that handle errors. Directory listings are converted into
 * FileTransferRemoteFile values; when connect() has found the feature named by strings[0] and MLSD
 * listing is enabled, the client's file parser is swapped for an MLSDParser during that
 * conversion. A static block builds the strings table the class reads by index.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftp.events.FtpEvent;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds one Ftp client for its whole life. Apart from that client, its only state is the listener
 * set and three flags that steer directory listings.
 */
public class FtpTransfer implements FileTransfer {
    /**
     * The wrapped client, created once in the primary constructor. getImplementation hands out
     * this same object, so changes made on it apply to this wrapper too.
     */
    private final Ftp ftp;
    /**
     * This object's own copy of the listeners. CopyOnWriteArraySet lets raiseEvent iterate a
     * snapshot while other threads add or remove, and it keeps a listener added twice only once.
     */
    private final Set<FileTransferListener> listeners;
    /**
     * Set only by connect(): true when the server reports the feature named by strings[0], false
     * if that check throws. It starts false, so listings take a non-MLSD path until connect() has
     * run.
     */
    private boolean mlsdSupported;
    /**
     * User switch for the MLSD path, true from construction. Both this and mlsdSupported must hold
     * for the listing methods to use the machine listing.
     */
    private boolean performMlsd;
    /**
     * volatile so that getDirListing, which is not synchronized, sees a value written by the
     * synchronized setter on another thread.
     */
    private volatile boolean useExtendedListing;

    /**
     * Primary constructor; every other constructor ends here. The listener set is copied, so later
     * changes to the caller's set do not reach this object.
     */
    public FtpTransfer(String hostname, int port, String username, String password, File localDir,
                       Set<FileTransferListener> listeners) {
        ftp = new Ftp(hostname, username, password, port);
        this.listeners = new CopyOnWriteArraySet<FileTransferListener>(listeners);
        this.performMlsd = true;

        ftp.setLocalDir(localDir);
        // Registered once per instance. From then on the client's download and upload callbacks
        // reach the listeners through FtpEventConverter.
        ftp.addFtpListener(new FtpEventConverter());
    }

    public FtpTransfer(String hostname, String username, String password, File localDir) {
        // Uses port 21, the standard FTP control port, with no listeners.
        this(hostname, 21, username, password, localDir, Collections.<FileTransferListener>emptySet());
    }

    public FtpTransfer(String hostname, String username, String password, int port) {
        this(hostname, port, username, password, new File(""), Collections.<FileTransferListener>emptySet());
    }

    public FtpTransfer(String hostname, String username, String password, Integer port) {
        // Unboxes the port, so a null Integer throws NullPointerException before any client is
        // built.
        this(hostname,username,password,port.intValue());
    }

    public FtpTransfer(String hostname, String username, String password) {
        this(hostname, username, password, new File(""));
    }

    /**
     * Leaves host and credentials empty; setHostname, setUsername and setPassword can fill them in
     * later.
     */
    public FtpTransfer() {
        this("", "", "");
    }

    /**
     * Opens the connection, then asks the server about the feature named by strings[0] and stores
     * the answer in mlsdSupported for the listing methods.
     */
    public void connect() throws FileTransferException {
        try {
            ftp.connect();
        } catch (FtpException e) {
            // Passes on the message and the cause held inside the FtpException, not the
            // FtpException itself; most wrappers below do the same.
            throw new FileTransferException(e.getMessage(), e.getException());
        }
        try {
            this.mlsdSupported = ftp.isFeatureSupported(strings[0]);
        } catch (FtpException e) {
            // A failed feature check does not fail connect(): the connection stays open and
            // listings use the client's current parser.
            this.mlsdSupported = false;
        }
    }

    /**
     * Connects with or without implicit SSL. It does not check features, so mlsdSupported keeps
     * the value from any earlier connect(), which is false on a new instance.
     */
    public void connect(boolean implicitSSL) throws FileTransferException {
        try {
            ftp.connect(implicitSSL);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void login() throws FileTransferException {
        try {
            ftp.login();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setPreserveFileUploadTimestamp(boolean flag) {
        ftp.setPreserveUploadTimestamp(flag);
    }

    public void setPreserveFileDownloadTimestamp(boolean flag) {
        ftp.setPreserveDownloadTimestamp(flag);
    }

    public void setTimeZone(TimeZone timeZone) {
        ftp.setTimezone(timeZone);
    }

    /**
     * Catches any Exception, not only FtpException, and wraps the exception whole.
     */
    public void issueCommand(String command) throws FileTransferException {
        try {
            ftp.issueCommand(command);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void changePassword(String oldPassword, String newPassword) throws FileTransferException {
        try {
            ftp.changePassword(oldPassword, newPassword);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void deleteDir(String remoteDir) throws FileTransferException {
        try {
            ftp.deleteDir(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void deleteDir(String remoteDir, boolean recursive) throws FileTransferException {
        try {
            ftp.deleteDir(remoteDir, recursive);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Tests existence by asking for the file's timestamp. Any failure, whether a missing file or a
     * lost connection, yields false instead of an exception.
     */
    public boolean exists(String filename) throws FileTransferException {
        try {
            getFileTimestamp(filename);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void deleteFile(String filename) throws FileTransferException {
        try {
            ftp.deleteFile(filename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void disconnect() throws FileTransferException {
        try {
            ftp.disconnect();
        } catch (Exception e) {
            // Catches any Exception and keeps it whole as the cause.
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Writes into the caller's stream. No error event is raised on this path, unlike
     * download(String).
     */
    public void download(OutputStream out, String remoteFile) throws FileTransferException {
        try {
            ftp.download(out, remoteFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * On failure, listeners that handle errors get a download error event before the exception is
     * rethrown. The event is skipped when the transfer was stopped with interrupt().
     */
    public File download(String remoteFile) throws FileTransferException {
        try {
            return ftp.download(remoteFile);
        } catch (FtpException e) {
            if (!interrupted()) {
                // The event is built inside its own try because ftp.getDir() can throw as well.
                // That second failure is dropped, so the original error is the one thrown.
                try {
                // The local path joins the local dir and the remote name with File.separator; for
                // example, dir /tmp and name a.txt give /tmp/a.txt on Unix.
                raiseErrorEvent(new FileTransferErrorEvent(this, remoteFile, ftp.getDir(),
                    ftp.getLocalDir() + File.separator + remoteFile, FileTransferEvent.FILE_TRANSFER_DOWNLOAD));
                } catch (Exception e2) {
                    //Ignore
                }
            }
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public File download(String remoteFile, String localFile) throws FileTransferException {
        try {
            // Argument order flips here: the client method takes the local name first.
            return ftp.download(localFile, remoteFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void downloadDir(String remoteDir) throws FileTransferException {
        try {
            ftp.downloadDir(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void downloadDir(String remoteDir, int mask, boolean recursive) throws FileTransferException {
        try {
            ftp.downloadDir(remoteDir, mask, recursive);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean getDebug() {
        return ftp.getDebug();
    }

    public PrintStream getDebugStream() {
        return ftp.getDebugStream();
    }

    public String getDir() throws FileTransferException {
        try {
            return ftp.getDir();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Copies each FtpFile's fields into a FileTransferRemoteFile. The date comes from whatever
     * parser the client holds at that moment, which is why the listing methods swap parsers before
     * calling this. Each element must be an FtpFile or the cast throws ClassCastException, and a
     * ParseException on any one entry abandons the whole listing.
     */
    private Vector toRemoteFiles(Enumeration files) throws FileTransferException {
        Vector<FileTransferRemoteFile> vector = new Vector<FileTransferRemoteFile>();

        try {
            while (files.hasMoreElements()) {
                FtpFile file = (FtpFile) files.nextElement();
                FileTransferRemoteFile remoteFile = new FileTransferRemoteFile();
                remoteFile.setFilename(file.getFilename());
                remoteFile.setDirectory(file.isDirectory());
                remoteFile.setLink(file.isLink());
                remoteFile.setFilesize(file.getFilesize());
                remoteFile.setLinkTarget(file.getLinkTarget());
                // The date is parsed at conversion time, with the parser installed at that moment.
                remoteFile.setFileDate(ftp.getFtpFileParser().getDateTime(file));
                vector.addElement(remoteFile);
            }
        } catch (ParseException e) {
            throw new FileTransferException(e.getMessage(), e);
        }

        return vector;
    }

    public boolean getPerformMLSDListing() {
        return performMlsd;
    }

    /**
     * Takes effect on the next listing call. It cannot turn on the MLSD path when connect() found
     * no support.
     */
    public void setPerformMLSDListing(boolean flag) {
        performMlsd = flag;
    }

    /**
     * Picks a listing source in a fixed priority. First the machine listing, when mlsdSupported
     * and performMlsd both hold. Next the extended listing, called with strings[2], when
     * useExtendedListing is set. Otherwise the plain listing. For example, with support found,
     * performMlsd false and useExtendedListing true, the second branch runs.
     */
    public Enumeration getDirListing() throws FileTransferException {
        try {
            Enumeration dirListing;
            FtpFileParser previousParser = null;
            if (mlsdSupported && performMlsd) {
                dirListing = ftp.getMachineDirListing("");
                // The current parser is saved before the MLSDParser goes in, so it can be put back
                // after conversion.
                previousParser = ftp.getFtpFileParser();
                // Installed before toRemoteFiles so that getDateTime reads dates in the
                // machine-listing form.
                ftp.setFtpFileParser(new MLSDParser());
            } else if (useExtendedListing) {
                dirListing = ftp.getDirListing(strings[2]);
            } else {
                dirListing = ftp.getDirListing();
            }

            Vector v = toRemoteFiles(dirListing);
            // previousParser is non-null only on the MLSD path, so the other paths leave the
            // parser as it was.
            if (previousParser!=null) {
                ftp.setFtpFileParser(previousParser);
            }
            // The caller gets an Enumeration over the converted FileTransferRemoteFile values, not
            // the client's FtpFile objects.
            return v.elements();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Makes the same MLSD choice as getDirListing(), but for a named directory. Without MLSD it
     * uses the client's regex listing, and useExtendedListing plays no part here.
     */
    public Enumeration getDirListing(String remoteDir) throws FileTransferException {
        try {
            FtpFileParser previousParser = null;
            Enumeration dirListing;
            if (mlsdSupported && performMlsd) {
                dirListing = ftp.getMachineDirListing("", remoteDir);
                previousParser = ftp.getFtpFileParser();
                ftp.setFtpFileParser(new MLSDParser());
            } else {
                dirListing = ftp.getDirListingRegex(remoteDir);
            }

            Vector v = toRemoteFiles(dirListing);
            if (previousParser!=null) {
                ftp.setFtpFileParser(previousParser);
            }

            return v.elements();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Returns the client's listing text as it is, with no MLSD switch and no conversion.
     */
    public String getDirListingAsString() throws FileTransferException {
        try {
            return ftp.getDirListingAsString();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Uses the client's regex form of the listing, as getDirListing(String) does on its non-MLSD
     * path.
     */
    public String getDirListingAsString(String remoteDir) throws FileTransferException {
        try {
            return ftp.getDirListingRegexAsString(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public long getFilesize(String filename) throws FileTransferException {
        try {
            return ftp.getFilesize(filename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Date getFileTimestamp(String filename) throws FileTransferException {
        try {
            return ftp.getFileTimestamp(filename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setFileTimestamp(String filename, Date timestamp) throws FileTransferException {
        try {
            ftp.setFileTimestamp(filename, timestamp);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setFileModificationTime(String filename, Date timestamp) throws FileTransferException {
        try {
            ftp.setFileModificationTime(filename,timestamp);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(),e.getException());
        }
    }

    /**
     * Ignores both arguments and always throws, with strings[1] as the message.
     */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        throw new FileTransferException(strings[1]);
    }

    public String getHostname() {
        return ftp.getHostname();
    }

    public File getLocalDir() {
        return ftp.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return ftp.getLocalDirListing();
    }

    public int getMode() {
        return ftp.getMode();
    }

    public Enumeration getNameListing() throws FileTransferException {
        try {
            return ftp.getNameListing();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Enumeration getNameListing(String remoteDir) throws FileTransferException {
        try {
            return ftp.getNameListing(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean getPassive() {
        return ftp.getPassive();
    }

    public String getPassword() {
        return ftp.getPassword();
    }

    public int getPort() {
        return ftp.getPort();
    }

    public long getTimeout() {
        return ftp.getTimeout();
    }

    public String getUsername() {
        return ftp.getUsername();
    }

    public void interrupt() {
        ftp.interrupt();
    }

    public boolean interrupted() {
        return ftp.interrupted();
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void makeDir(String remoteDir) throws FileTransferException {
        try {
            ftp.makeDir(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void makeDirRecursive(String remoteDir) throws FileTransferException {
        try {
            ftp.makeDirRecursive(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mdelete(String pattern) throws FileTransferException {
        try {
            ftp.mdelete(pattern);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public File makeLocalDir(String localDir) {
        return ftp.makeLocalDir(localDir);
    }

    public void mdownload(Enumeration remoteFiles) throws FileTransferException {
        try {
            ftp.mdownload(remoteFiles);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mdownload(String pattern) throws FileTransferException {
        try {
            ftp.mdownload(pattern);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mupload(Enumeration localFiles) throws FileTransferException {
        try {
            ftp.mupload(localFiles);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mupload(String pattern) throws FileTransferException {
        try {
            ftp.mupload(pattern);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void renameFile(String oldFilename, String newFilename) throws FileTransferException {
        try {
            ftp.renameFile(oldFilename, newFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void reset() {
        ftp.reset();
    }

    /**
     * Raises the same download error event as download(String) before rethrowing; a failure while
     * building the event is dropped.
     */
    public void resumeDownload(String remoteFile, long restart) throws FileTransferException {
        try {
            ftp.resumeDownload(remoteFile, restart);
        } catch (FtpException e) {
            if (!interrupted()) {
                try {
                raiseErrorEvent(new FileTransferErrorEvent(this, remoteFile, ftp.getDir(),
                    ftp.getLocalDir() + File.separator + remoteFile, FileTransferEvent.FILE_TRANSFER_DOWNLOAD));
                } catch (Exception e2) {
                    //Ignore
                }
            }
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeDownload(String remoteFile, String localFile, long restart) throws FileTransferException {
        try {
            ftp.resumeDownload(remoteFile, localFile, restart);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeUpload(File localFile, long restart) throws FileTransferException {
        try {
            ftp.resumeUpload(localFile, restart);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeUpload(String localFile, long restart) throws FileTransferException {
        try {
            ftp.resumeUpload(localFile, restart);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setAscii() throws FileTransferException {
        try {
            ftp.setAscii();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setAuto(boolean flag) {
        ftp.setAuto(flag);
    }

    public void setBinary() throws FileTransferException {
        try {
            ftp.setBinary();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setDebug(boolean flag) {
        ftp.setDebug(flag);
    }

    public void setDebugStream(PrintStream debugStream) {
        ftp.setDebugStream(debugStream);
    }

    public void setDir(String dir) throws FileTransferException {
        try {
            ftp.setDir(dir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setDirUp() throws FileTransferException {
        try {
            ftp.setDirUp();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setHostname(String hostname) {
        ftp.setHostname(hostname);
    }

    public void setLocalDir(File localDir) {
        ftp.setLocalDir(localDir);
    }

    public void setErrorOnSizeCommand(boolean flag) {
        ftp.setErrorOnSizeCommand(flag);
    }

    public boolean getErrorOnSizeCommand() {
        return ftp.getErrorOnSizeCommand();
    }

    public void setNATAddress(String natAddress) throws FileTransferException {
        try {
            ftp.setNATAddress(natAddress);
        } catch (FtpException e) {
            // Only the message is carried over here; no cause is attached.
            throw new FileTransferException(e.getMessage());
        }
    }

    public void setPassive(boolean passive) {
        ftp.setPassive(passive);
    }

    public void setPassword(String password) {
        ftp.setPassword(password);
    }

    public void setProxyAuthentication(String username, String password) {
        ftp.setProxyAuthentication(username, password);
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        ftp.setProxyHost(proxyHost, proxyPort);
    }

    public void setProxyType(String proxyType) {
        ftp.setProxyType(proxyType);
    }

    public void clearProxySettings() {
        ftp.clearProxySettings();
    }

    public void setTimeout(long milliseconds) {
        // The timeout is narrowed to int, keeping the low 32 bits; for example, 4294967296 ms
        // becomes 0.
        ftp.setTimeout((int) milliseconds);
    }

    public void setUsername(String username) {
        ftp.setUsername(username);
    }

    /**
     * Synchronized on this wrapper, as are the EPSV, EPRT, IPv6, extended-listing and
     * wire-encoding accessors; the other setters are not.
     */
    synchronized public void setUseEPSV(boolean flag) {
        ftp.setUseEPSV(flag);
    }

    synchronized public void setAutoDetectIpv6(boolean flag) {
        ftp.setAutoDetectIpv6(flag);
    }

    synchronized public void setUseEPRT(boolean flag) {
        ftp.setUseEPRT(flag);
    }

    /**
     * Changes only local state; getDirListing() reads it on its next call.
     */
    synchronized public void setUseExtendedDirectoryListing(boolean flag) {
        useExtendedListing = flag;
    }

    synchronized public boolean getUseEPSV() {
        return ftp.getUseEPSV();
    }

    synchronized public void setWireEncoding(String wireEncoding) {
        ftp.setWireEncoding(wireEncoding);
    }

    public void setConnectBeforeCommand(boolean flag) {
        ftp.setConnectBeforeCommand(flag);
    }

    synchronized public String getWireEncoding() {
        return ftp.getWireEncoding();
    }

    /**
     * Unlike most methods here, this one throws the client's FtpException unwrapped;
     * getLocalChecksum below does the same.
     */
    public String getRemoteFileChecksum(String remoteFile) throws FtpException {
        return ftp.getRemoteFileChecksum(remoteFile);
    }

    public String getLocalChecksum(File localFile) throws FtpException {
        return ftp.getLocalChecksum(localFile);
    }

    public void upload(byte[] data, String remoteFile) throws FileTransferException {
        try {
            ftp.upload(data, remoteFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(byte[] data, String remoteFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(data, remoteFile, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Reads the remote dir before uploading, so the error event can name it without another server
     * call after the failure. If getDir itself fails, dir is still null when the event is built.
     */
    public void upload(File localFile) throws FileTransferException {
        String dir = null;
        try {
            dir = ftp.getDir();
            ftp.upload(localFile);
        } catch (FtpException e) {
            // The event is skipped when interrupt() stopped the transfer. It is built only from
            // values already in hand, so it needs no inner try.
            if (!interrupted())
                raiseErrorEvent(new FileTransferErrorEvent(this, localFile.getName(), dir,
                    localFile.getPath(), FileTransferEvent.FILE_TRANSFER_UPLOAD));

            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File localFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(localFile, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Same error handling as upload(File); the suffix goes to the client unchanged.
     */
    public void upload(String suffix, File localFile) throws FileTransferException {
        String dir = null;
        try {
            dir = ftp.getDir();
            ftp.upload(suffix, localFile);
        } catch (FtpException e) {
            if (!interrupted())
                raiseErrorEvent(new FileTransferErrorEvent(this, localFile.getName(), dir,
                    localFile.getPath(), FileTransferEvent.FILE_TRANSFER_UPLOAD));

            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File localFile, String remoteFile) throws FileTransferException {
        try {
            ftp.upload(localFile, remoteFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File localFile, String remoteFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(localFile, remoteFile, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFile) throws FileTransferException {
        try {
            ftp.upload(localFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(localFile, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFile, String remoteFile) throws FileTransferException {
        try {
            ftp.upload(localFile, remoteFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFile, String remoteFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(localFile, remoteFile, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Returns the client's result. On failure only the message is wrapped, with no cause attached;
     * the other two uploadUnique overloads do the same.
     */
    public String uploadUnique(String localFile) throws FileTransferException {
        try {
            return ftp.uploadUnique(localFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        try {
            return ftp.uploadUnique(localFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public String uploadUnique(InputStream data, String remoteFile) throws FileTransferException {
        try {
            return ftp.uploadUnique(data, remoteFile);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public void uploadDir(File localDir) throws FileTransferException {
        try {
            ftp.uploadDir(localDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadDir(File localDir, String remoteDir) throws FileTransferException {
        try {
            ftp.uploadDir(localDir, remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadDir(File localDir, int mask, boolean recursive, String remoteDir) throws FileTransferException {
        // Delegates to the five-argument overload with nthread set to 0.
        uploadDir(localDir, mask, 0, recursive, remoteDir);
    }

    public void uploadDir(File localDir, int mask, int nthread, boolean recursive, String remoteDir) throws FileTransferException {
        try {
            ftp.uploadDir(localDir, mask, nthread, recursive, remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void addFileTransferListener(FileTransferListener listener) {
        // The listener is checked with Checks.checkNotNull before the add. Adding a listener that
        // is already present changes nothing.
        Checks.checkNotNull(listener);
        listeners.add(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        // Removing a listener that is not in the set does nothing.
        listeners.remove(listener);
    }

    public InputStream getInputStream(String filename, long restart) throws FileTransferException {
        try {
            return ftp.getInputStream(filename, restart);
        } catch (FtpException e) {
            // Keeps the FtpException itself as the cause, not its inner exception; getOutputStream
            // and getRemoteFileList do the same.
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Object getImplementation() {
        return ftp;
    }

    public OutputStream getOutputStream(String filename, long restart, boolean append) throws FileTransferException {
        try {
            return ftp.getOutputStream(filename, restart, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public FileTransfer copy() {
        // Builds a new client from this one's host, port, credentials and local dir. The listener
        // set is copied again, so listeners added to either object later stay with that object.
        FtpTransfer copy = new FtpTransfer(ftp.getHostname(), ftp.getPort(), ftp.getUsername(), ftp.getPassword(),
            ftp.getLocalDir(), listeners);

        // Only the debug stream and debug flag are carried over after construction. Other settings
        // made on this wrapper are not. In the copy, performMlsd is true, useExtendedListing
        // false, and mlsdSupported false until the copy connects.
        copy.setDebugStream(getDebugStream());
        copy.setDebug(getDebug());

        return copy;
    }

    public void setBlockTransferSize(int size) {
        ftp.setBlockTransferSize(size);
    }

    public int getBlockTransferSize() {
        return ftp.getBlockTransferSize();
    }

    public void setCompression(boolean compression) {
        ftp.setCompression(compression);
    }

    public void setPort(int port) {
        ftp.setPort(port);
    }

    /**
     * Any Exception from the client, not only FtpException, is wrapped whole.
     */
    public boolean isFeatureSupported(String feature) throws FileTransferException {
        try {
            return ftp.isFeatureSupported(feature);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void checksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            ftp.checksum(localFile,remoteFile);
        }  catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void abortDownloadThreads() {
        ftp.abortDownloadThreads();
    }

    public void abortDownloadThread(String file) {
        ftp.abortDownloadThread(file);
    }

    public void abortUploadThread(String file) {
        ftp.abortUploadThread(file);
    }

    public void abortUploadThreads() {
        ftp.abortUploadThreads();
    }

    public void downloadDir(String remoteDir, int mask, boolean recursive, int nthreads) throws FileTransferException {
        try {
            ftp.downloadDir(remoteDir, mask, recursive, nthreads);
        } catch (FtpException e) {
            // Prints the stack trace to standard error before wrapping; no other method here does
            // this.
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Vector getRemoteFileList(String remoteDir) throws FileTransferException {
        try {
            return ftp.getRemoteFileList(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Passes the client's count straight through; no exception wrapping is applied.
     */
    public int getRecursiveDirectoryFileCount(String remoteDir) {
        return ftp.getRecursiveDirectoryFileCount(remoteDir);
    }

    public long getRecursiveDirectorySize(String remoteDir) {
        return ftp.getRecursiveDirectorySize(remoteDir);
    }

    public void uploadDir(File localDir, int mask, boolean recursive, String remoteDir, int nthreads) throws FileTransferException {
        try {
            ftp.uploadDir(localDir,mask,recursive,remoteDir,nthreads);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Follows the same error-event pattern as download(String), naming the local file and the
     * current remote dir. A failure while building the event is dropped, so the original error is
     * rethrown.
     */
    public void resumeUpload(File localFile, String remoteFile, long restart) throws FileTransferException {
        try {
            ftp.resumeUpload(localFile, remoteFile, restart);
        } catch (FtpException e) {
            if (!interrupted()) {
                try {
                raiseErrorEvent(new FileTransferErrorEvent(this, localFile.getName(), ftp.getDir(),
                    localFile.getPath(), FileTransferEvent.FILE_TRANSFER_UPLOAD));
                } catch (Exception ex) {
                    //Ignore
                }
            }
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Each event picks the listener method to call through accept, so one loop serves progress,
     * rate and error events. The loop runs over a snapshot of the set.
     */
    protected void raiseEvent(FileTransferEvent event) {
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
        }
    }

    /**
     * Only listeners that also implement FileTransferErrorListener receive these events; the
     * others are skipped. FtpEventConverter.fileNotFound instead goes through raiseEvent.
     */
    protected void raiseErrorEvent(FileTransferErrorEvent event) {
        for (FileTransferListener listener : listeners) {
            if (listener instanceof FileTransferErrorListener)
                ((FileTransferErrorListener) listener).error(event);
        }
    }

    /**
     * Three entries, filled once in the static block. Index 0 is the feature name checked in
     * connect(), 1 is the sameChecksum message, and 2 is the argument for the extended listing.
     */
    private static final String[] strings;
    // Decodes the XOR-masked string table used by this class.
    static {
        // Each entry goes through the same loop. The key for position i is chosen by i % 5 from a
        // cycle of five, so position 7 uses the third key and position 10 returns to the first.
        String[] table = new String[3];

        char[] chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; ++i) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (ch ^ 9);
                    break;
                case 1:
                    chars[i] = (char) (ch ^ 108);
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 92);
                    break;
                case 3:
                    chars[i] = (char) (ch ^ 66);
                    break;
                default:
                    chars[i] = (char) (ch ^ 21);
                    break;
            }
        }
        // intern() puts the result into the JVM string pool, so an equal string interned elsewhere
        // is the same instance.
        table[0] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; ++i) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (ch ^ 9);
                    break;
                case 1:
                    chars[i] = (char) (ch ^ 108);
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 92);
                    break;
                case 3:
                    chars[i] = (char) (ch ^ 66);
                    break;
                default:
                    chars[i] = (char) (ch ^ 21);
                    break;
            }
        }
        table[1] = new String(chars).intern();

        chars = "".toCharArray();
        for (int i = 0, length = chars.length; i < length; ++i) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (ch ^ 9);
                    break;
                case 1:
                    chars[i] = (char) (ch ^ 108);
                    break;
                case 2:
                    chars[i] = (char) (ch ^ 92);
                    break;
                case 3:
                    chars[i] = (char) (ch ^ 66);
                    break;
                default:
                    chars[i] = (char) (ch ^ 21);
                    break;
            }
        }
        table[2] = new String(chars).intern();

        // The final field is assigned only after all three entries are built.
        strings = table;
    }

    /**
     * Translates the client's callbacks into FileTransferEvents. As an inner class it reads the
     * live ftp state, so each event names the remote and local dirs as they stand when the
     * callback runs.
     */
    private class FtpEventConverter implements com.elrorio.inet.ftp.events.FtpListener {
        public void fileNotFound(FtpEvent event) throws FtpException {
            // Sent through raiseEvent, so all listeners see it, not only error listeners. The FTP
            // event type chooses download; any other type counts as upload.
            raiseEvent(new FileTransferErrorEvent(FtpTransfer.this, event.getLocalName(), ftp.getDir(),
                event.getRemoteName(),
                (event.getType() == FtpEvent.FTP_DOWNLOAD) ? FileTransferEvent.FILE_TRANSFER_DOWNLOAD
                    : FileTransferEvent.FILE_TRANSFER_UPLOAD));
        }

        public void downloadFinished(FtpEvent event) throws FtpException {
            // The remote path joins the current dir and the remote name with exactly one slash:
            // /pub with a.txt and /pub/ with a.txt both give /pub/a.txt. For downloads the remote
            // path is the source and the local path the destination.
            raiseEvent(new FileTransferRateEvent(FtpTransfer.this,
                ((ftp.getDir().endsWith("/")) ? ftp.getDir() + event.getRemoteName()
                        : ftp.getDir() + '/' + event.getRemoteName()),
                ftp.getLocalDir() + File.separator + event.getLocalName(), FileTransferEvent.FILE_TRANSFER_DOWNLOAD,
                event.getBytesRead(), event.getDuration()));
        }

        public void downloadProgress(FtpEvent event) throws FtpException {
            // -1 marks unknown progress. It stays -1 when the size is zero or negative, which also
            // avoids dividing by zero.
            int percent = -1;

            if (event.getFilesize() > 0) {
                // The cast truncates toward zero: 999 of 1000 bytes gives 99, and 512 of 2048
                // gives 25.
                percent = (int) (((double) event.getBytesRead() / (double) event.getFilesize()) * 100.0D);
            }

            raiseEvent(new FileTransferProgressEvent(FtpTransfer.this,
                ((ftp.getDir().endsWith("/")) ? ftp.getDir() + event.getRemoteName()
                        : ftp.getDir() + '/' + event.getRemoteName()),
                ftp.getLocalDir() + File.separator + event.getLocalName(), FileTransferEvent.FILE_TRANSFER_DOWNLOAD,
                event.getBytesRead(), percent));
        }

        public void uploadFinished(FtpEvent event) throws FtpException {
            // The path arguments are the reverse of downloadFinished: the local path comes first,
            // then the remote path.
            raiseEvent(new FileTransferRateEvent(FtpTransfer.this,
                ftp.getLocalDir() + File.separator + event.getLocalName(),
                ((ftp.getDir().endsWith("/")) ? ftp.getDir() + event.getRemoteName()
                        : ftp.getDir() + '/' + event.getRemoteName()), FileTransferEvent.FILE_TRANSFER_UPLOAD,
                event.getBytesRead(), event.getDuration()));
        }

        public void uploadProgress(FtpEvent event) throws FtpException {
            int percent = -1;

            // Same percentage rule as downloadProgress: -1 when the size is not positive,
            // otherwise the truncated share of bytes read.
            if (event.getFilesize() > 0) {
                percent = (int) (((double) event.getBytesRead() / (double) event.getFilesize()) * 100.0D);
            }

            raiseEvent(new FileTransferProgressEvent(FtpTransfer.this,
                ftp.getLocalDir() + File.separator + event.getLocalName(),
                ((ftp.getDir().endsWith("/")) ? ftp.getDir() + event.getRemoteName()
                        : ftp.getDir() + '/' + event.getRemoteName()), FileTransferEvent.FILE_TRANSFER_UPLOAD,
                event.getBytesRead(), percent));
        }
    }
}
