/*
 * Adapts an Ftps client to the FileTransfer interface. Most methods forward one call to the client
 * and turn an FtpException (in a few methods an IOException or any Exception) into a
 * FileTransferException. The class keeps its own state for choosing a directory listing:
 * mlsdSupported is recorded by connect, and useMLSDListing and useExtendedDirectoryListing are set
 * by callers. Those choices decide which client listing call runs, and which parser turns the
 * FtpFile results into FileTransferRemoteFile values. A copy-on-write listener set receives error
 * events from some failed transfers. The static FileTransferEvent.controlFlag changes both the
 * listing choice and how far event dispatch goes.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.ftps.FtpsCertificateVerifier;
import com.elrorio.util.Checks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Each instance owns one Ftps client for its whole life. The host, port, credential and
 * local-directory setters below change that same client rather than building a new one.
 */
public class FtpsTransfer implements FileTransfer {
    /**
     * Filled once by the static initializer with three strings. Index 0 is the feature name tested
     * after connecting, index 1 is the argument for the extended listing, and index 2 is the
     * message that sameChecksum throws.
     */
    private static final String[] decodedStrings;
    /**
     * The wrapped client. Nearly every public method here forwards to it, and getImplementation
     * hands it out directly.
     */
    protected final Ftps ftps;
    /**
     * Copy-on-write set: raiseEvent and raiseErrorEvent iterate over a snapshot, so adding or
     * removing listeners during dispatch does not disturb a running loop. The set also holds each
     * listener at most once.
     */
    protected final Set<FileTransferListener> listeners;
    /**
     * Records whether the server reported the feature in decodedStrings[0]. Each connect call
     * recomputes it, and it is false until the first one, so listings taken before connecting
     * never use the machine branch.
     */
    protected boolean mlsdSupported;
    /**
     * The caller's preference for machine listings, true from the constructor. It takes effect
     * only while mlsdSupported is also true.
     */
    protected boolean useMLSDListing;
    /**
     * Chooses the extended listing when the machine listing is not used. It is volatile because
     * the setter writes it under the instance lock while getDirListing reads it without locking.
     */
    protected volatile boolean useExtendedDirectoryListing;

    /**
     * Copies the given listener set into a new copy-on-write set, so later changes to the caller's
     * set are not seen; a null set makes that copy throw NullPointerException. The local directory
     * is set on the client before the two converters are registered.
     */
    public FtpsTransfer(String hostname, int port, String username, String password, File localDir, Set<FileTransferListener> listenerSet) {
        super();
        // Ftps takes the port last, after username and password, unlike this constructor's
        // parameter order.
        this.ftps = new Ftps(hostname, username, password, port);
        this.listeners = new CopyOnWriteArraySet<FileTransferListener>(listenerSet);
        this.useMLSDListing = true;
        this.ftps.setLocalDir(localDir);
        // Both converters are built around this instance and registered once on the client this
        // object owns.
        this.ftps.addFtpListener(new FtpsTransfer$FtpEventConverter(this));
        this.ftps.setSslHandshakeCompletedListener(new FtpsTransfer$SslHandshakeEventConverter(this));
    }

    public FtpsTransfer(String hostname, String username, String password, File localDir) {
        // Uses FTP's standard control port 21 and an empty listener set.
        this(hostname, 21, username, password, localDir, Collections.<FileTransferListener>emptySet());
    }

    public FtpsTransfer(String hostname, String username, String password, int port) {
        // new File("") is an empty relative path; Java resolves it against the working directory
        // when it is made absolute.
        this(hostname, port, username, password, new File(""), Collections.<FileTransferListener>emptySet());
    }

    public FtpsTransfer(String hostname, String username, String password, Integer port) {
        // Unboxing a null port throws NullPointerException before any client is created.
        this(hostname, username, password, port.intValue());
    }

    /**
     * This constructor will create an FTPS object. Be sure to make necessary
     * calls to set attributes on this object.
     *
     * @param hostname the remote host
     * @param username the login name
     * @param password the login password
     */
    public FtpsTransfer(String hostname, String username, String password) {
        // Chains on to the int-port constructor, so the local directory becomes new File("") and
        // there are no listeners.
        this(hostname, username, password, 21);
    }

    /**
     * This constructor will create an FTPS object. Be sure to make necessary
     * calls to set attributes on this object.
     */
    public FtpsTransfer() {
        // Host, user and password start as empty strings and the port as 21; the setters below
        // change them on the same client.
        this("", "", "");
    }

    public void addFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        // Passes the verifier straight to the client's setter; nothing is stored in this class.
        this.ftps.setFtpsCertificateVerifier(verifier);
    }

    /**
     * Connects to the specified host. Remember to call login().
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void connect() throws FileTransferException {
        try {
            // Feature detection runs right after the connection opens, so mlsdSupported reflects
            // the server of the latest connect. If connect throws, the check is skipped and the
            // earlier value stays.
            this.ftps.connect();
            this.mlsdSupported = this.ftps.isFeatureSupported(decodedStrings[0]);
        } catch (FtpException e) {
            // Only the FtpException's message and its getException() value are passed on; the
            // FtpException itself is not chained. setAuto and the certificate setters chain it
            // instead.
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void connect(boolean implicitSSL) throws FileTransferException {
        try {
            // Same steps as connect(), including the feature check, with the flag handed to
            // ftps.connect.
            this.ftps.connect(implicitSSL);
            this.mlsdSupported = this.ftps.isFeatureSupported(FtpsTransfer.decodedStrings[0]);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }

    }

    public void setPreserveFileUploadTimestamp(boolean preserve) {
        this.ftps.setPreserveUploadTimestamp(preserve);
    }

    public void setPreserveFileDownloadTimestamp(boolean preserve) {
        this.ftps.setPreserveDownloadTimestamp(preserve);
    }

    public void setTimeZone(TimeZone timeZone) {
        this.ftps.setTimezone(timeZone);
    }

    public void clearCommandChannel() throws FileTransferException {
        try {
            this.ftps.clearCommandChannel();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setCompression(boolean compression) {
        this.ftps.setCompression(compression);
    }

    /**
     * Authenticates with the FTP server.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void login() throws FileTransferException {
        try {
            this.ftps.login();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Issues an FTP Command.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void issueCommand(String command) throws FileTransferException {
        try {
            // Catches any Exception, not just FtpException, and chains the whole exception as the
            // cause.
            this.ftps.issueCommand(command);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void changePassword(String oldPassword, String newPassword) throws FileTransferException {
        try {
            this.ftps.changePassword(oldPassword, newPassword);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void deleteDir(String dir) throws FileTransferException {
        try {
            this.ftps.deleteDir(dir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void deleteDir(String dir, boolean recursive) throws FileTransferException {
        try {
            this.ftps.deleteDir(dir, recursive);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean exists(String filename) throws FileTransferException {
        // Existence is judged by whether getFileTimestamp succeeds. Any Exception (a missing file,
        // a refused command or a dropped connection) yields false, so no FileTransferException
        // actually leaves this method.
        boolean exists = false;
        try {
            this.getFileTimestamp(filename);
            exists = true;
        } catch (Exception ex) {
        }
        return exists;
    }

    /**
     * Deletes the specified file from the remote server.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void deleteFile(String filename) throws FileTransferException {
        try {
            this.ftps.deleteFile(filename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Disconnects from the specified host.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void disconnect() throws FileTransferException {
        try {
            // Runtime exceptions are wrapped too, with the original exception as the cause.
            this.ftps.disconnect();
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Downloads the specified file, writing it to outputStream.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void download(OutputStream outputStream, String remoteFilename) throws FileTransferException {
        try {
            // The client's download writes into the caller's stream; this method neither closes
            // nor flushes it.
            this.ftps.download(outputStream, remoteFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Downloads the file specified.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public File download(String remoteFilename) throws FileTransferException {
        String remoteDir = null;
        try {
            // The remote directory is read before the transfer so the error event can name it. If
            // getDir itself throws, remoteDir stays null and the event reports null.
            remoteDir = this.ftps.getDir();
            return this.ftps.download(remoteFilename);
        } catch (FtpException e) {
            // Failures while raising the event are swallowed so that the FtpException below is
            // what reaches the caller. The local path joins the local directory and the remote
            // name: /data plus report.csv gives /data/report.csv where the separator is '/'.
            try {
                this.raiseErrorEvent(new FileTransferErrorEvent(this, remoteFilename, remoteDir, this.ftps.getLocalDir() + File.separator + remoteFilename, FileTransferEvent.FILE_TRANSFER_DOWNLOAD));
            } catch (Exception exRaise) {
                // failures while raising the error event are ignored
            }
            // Thrown only after listeners have run, so they see the error before the caller does.
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Downloads the remoteFilename and saves it as localFilename.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public File download(String remoteFilename, String localFilename) throws FileTransferException {
        try {
            // ftps.download takes the local name first, so the arguments are swapped relative to
            // this method's own order.
            return this.ftps.download(localFilename, remoteFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Recursively downloads the contents of a directory on the remote file
     * system.
     *
     * @param remoteDir Specifies the directory to download.
     * @throws FileTransferException
     */
    public void downloadDir(String remoteDir) throws FileTransferException {
        try {
            this.ftps.downloadDir(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Recursively downloads the contents of a directory on the remote file
     * system.
     *
     * @param remoteDir     Specifies the directory to download.
     * @param recurseLevels the number of directory levels
     * @param preserve      the flag passed on to the underlying download
     * @throws FileTransferException
     */
    public void downloadDir(String remoteDir, int recurseLevels, boolean preserve) throws FileTransferException {
        try {
            // recurseLevels and preserve go to the client unchanged; no range check is made here.
            this.ftps.downloadDir(remoteDir, recurseLevels, preserve);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean getDebug() {
        return this.ftps.getDebug();
    }

    public PrintStream getDebugStream() {
        return this.ftps.getDebugStream();
    }

    /**
     * Return the current directory.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public String getDir() throws FileTransferException {
        try {
            // Asks the client each time; no directory is cached in this class.
            return this.ftps.getDir();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean getPerformMLSDListing() {
        // Only the stored flag; both getDirListing methods read it on every call, so it can be
        // switched between listings without reconnecting.
        return this.useMLSDListing;
    }

    public void setPerformMLSDListing(boolean useMLSDListing) {
        this.useMLSDListing = useMLSDListing;
    }

    public Enumeration getDirListing() throws FileTransferException {
        // The static flag is read once into a local, so the branch choice below sees a single
        // value for this call.
        boolean controlFlag = FileTransferEvent.controlFlag;
        try {
            FtpFileParser currentParser = null;
            Enumeration ftpFilesEnumeration;
            // The machine listing is used only when all three hold: the flag is clear, the server
            // advertised the feature at connect, and the caller has not turned it off.
            if (!controlFlag && this.mlsdSupported && this.useMLSDListing) {
                // The listing is fetched while the previous parser is still installed. The parser
                // is swapped afterwards, before conversion, because createRemoteFileElements reads
                // dates through whichever parser the client holds at that moment.
                ftpFilesEnumeration = this.ftps.getMachineDirListing("");
                currentParser = this.ftps.getFtpFileParser();
                this.ftps.setFtpFileParser(new MLSDParser());
            } else if (controlFlag ? this.mlsdSupported : this.useExtendedDirectoryListing) {
                ftpFilesEnumeration = this.ftps.getDirListing(FtpsTransfer.decodedStrings[1]);
            } else {
                // Plain listing, read with the parser the client already has.
                ftpFilesEnumeration = this.ftps.getDirListing();
            }
            final Vector<FileTransferRemoteFile> vec = this.createRemoteFileElements(ftpFilesEnumeration);
            // currentParser is assigned only in the machine branch, so the earlier parser is put
            // back only when it was replaced. The other branches leave the client's parser
            // untouched.
            if (currentParser != null) {
                this.ftps.setFtpFileParser(currentParser);
            }
            // The caller gets an Enumeration over a new Vector; the client's own enumeration has
            // already been fully consumed by the conversion.
            return vec.elements();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Enumeration getDirListing(String filter) throws FileTransferException {
        try {
            FtpFileParser currentParser = null;
            Enumeration ftpFilesEnumeration;
            // Same machine-listing test as the unfiltered form, but the flag is read directly and
            // there is no extended branch. Every case that skips the machine listing takes the
            // regex listing.
            if (!FileTransferEvent.controlFlag && this.mlsdSupported && this.useMLSDListing) {
                // The filter goes to the machine listing as a second argument; the parser swap and
                // restore follow the same order as in getDirListing().
                ftpFilesEnumeration = this.ftps.getMachineDirListing("", filter);
                currentParser = this.ftps.getFtpFileParser();
                this.ftps.setFtpFileParser(new MLSDParser());
            } else {
                ftpFilesEnumeration = this.ftps.getDirListingRegex(filter);
            }
            final Vector<FileTransferRemoteFile> vec = this.createRemoteFileElements(ftpFilesEnumeration);
            if (currentParser != null) {
                this.ftps.setFtpFileParser(currentParser);
            }
            return vec.elements();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String getDirListingAsString() throws FileTransferException {
        try {
            // Always the plain text listing, whatever the machine-listing and extended-listing
            // settings are.
            return this.ftps.getDirListingAsString();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String getDirListingAsString(String filter) throws FileTransferException {
        try {
            // The filtered text form goes through the client's regex listing; there is no
            // machine-listing path here.
            return this.ftps.getDirListingRegexAsString(filter);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public long getFilesize(String filename) throws FileTransferException {
        try {
            // The size comes straight from the client; its behaviour on a missing file is reported
            // only as a wrapped FtpException.
            return this.ftps.getFilesize(filename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Date getFileTimestamp(String filename) throws FileTransferException {
        try {
            // exists() relies on this call throwing when the client cannot give a timestamp.
            return this.ftps.getFileTimestamp(filename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setFileTimestamp(String filename, Date date) throws FileTransferException {
        try {
            this.ftps.setFileTimestamp(filename, date);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setFileModificationTime(String filename, Date date) throws FileTransferException {
        try {
            this.ftps.setFileModificationTime(filename, date);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean sameChecksum(File file, String remoteFilename) throws FileTransferException {
        // Throws on every call with the message in decodedStrings[2]; no comparison is attempted
        // and no result is returned. checksum() and getRemoteFileChecksum() go to the client
        // instead.
        throw new FileTransferException(FtpsTransfer.decodedStrings[2]);
    }

    public String getHostname() {
        return this.ftps.getHostname();
    }

    public File getLocalDir() {
        return this.ftps.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return this.ftps.getLocalDirListing();
    }

    public int getMode() {
        return this.ftps.getMode();
    }

    /**
     * Returns a directory listing of filenames only.
     */
    public Enumeration getNameListing() throws FileTransferException {
        try {
            // Names only; the machine-listing and extended-listing settings do not apply here.
            return this.ftps.getNameListing();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Enumeration getNameListing(String filter) throws FileTransferException {
        try {
            return this.ftps.getNameListing(filter);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean getPassive() {
        return this.ftps.getPassive();
    }

    public String getPassword() {
        return this.ftps.getPassword();
    }

    public int getPort() {
        return this.ftps.getPort();
    }

    public long getTimeout() {
        return this.ftps.getTimeout();
    }

    public String getUsername() {
        return this.ftps.getUsername();
    }

    public void interrupt() {
        this.ftps.interrupt();
    }

    public boolean interrupted() {
        return this.ftps.interrupted();
    }

    public boolean isConnected() {
        return this.ftps.isConnected();
    }

    public void makeDir(String dir) throws FileTransferException {
        try {
            this.ftps.makeDir(dir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void makeDirRecursive(String dir) throws FileTransferException {
        try {
            // Unlike makeDir, the whole path is handed to the client's recursive form.
            this.ftps.makeDirRecursive(dir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mdelete(String pattern) throws FileTransferException {
        try {
            this.ftps.mdelete(pattern);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public File makeLocalDir(String dir) {
        return this.ftps.makeLocalDir(dir);
    }

    public void mdownload(Enumeration enumeration) throws FileTransferException {
        try {
            this.ftps.mdownload(enumeration);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mdownload(String pattern) throws FileTransferException {
        try {
            this.ftps.mdownload(pattern);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mupload(Enumeration enumeration) throws FileTransferException {
        try {
            this.ftps.mupload(enumeration);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void mupload(String pattern) throws FileTransferException {
        try {
            this.ftps.mupload(pattern);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void renameFile(String oldName, String newName) throws FileTransferException {
        try {
            this.ftps.renameFile(oldName, newName);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void reset() {
        this.ftps.reset();
    }

    public void resumeDownload(String filename, long resumeAt) throws FileTransferException {
        String remoteDir = null;
        try {
            // The directory is captured before the transfer for the error event, as in
            // download(String).
            remoteDir = this.ftps.getDir();
            this.ftps.resumeDownload(filename, resumeAt);
        } catch (FtpException e) {
            // Unlike download(String), an exception thrown by a listener here is not caught, so it
            // replaces the FileTransferException below.
            this.raiseErrorEvent(new FileTransferErrorEvent(this, filename, remoteDir, this.ftps.getLocalDir() + File.separator + filename, FileTransferEvent.FILE_TRANSFER_DOWNLOAD));
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeDownload(String filename, String localFilename, long resumeAt) throws FileTransferException {
        try {
            // This form raises no error event; only the exception reaches the caller.
            this.ftps.resumeDownload(filename, localFilename, resumeAt);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeUpload(File file, long resumeAt) throws FileTransferException {
        try {
            this.ftps.resumeUpload(file, resumeAt);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeUpload(String filename, long resumeAt) throws FileTransferException {
        try {
            ftps.resumeUpload(filename, resumeAt);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setAscii() throws FileTransferException {
        try {
            this.ftps.setAscii();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setAuto(boolean auto) throws FileTransferException {
        try {
            this.ftps.setAuto(auto);
        } catch (FtpException e) {
            // Here the FtpException itself becomes the cause, not its getException() value.
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setBinary() throws FileTransferException {
        try {
            this.ftps.setBinary();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setDebug(boolean debug) {
        this.ftps.setDebug(debug);
    }

    public void setDebugStream(PrintStream debugStream) {
        this.ftps.setDebugStream(debugStream);
    }

    public void setDir(String dir) throws FileTransferException {
        try {
            this.ftps.setDir(dir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setDirUp() throws FileTransferException {
        try {
            this.ftps.setDirUp();
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
        this.ftps.setErrorOnSizeCommand(errorOnSizeCommand);
    }

    public boolean getErrorOnSizeCommand() {
        return this.ftps.getErrorOnSizeCommand();
    }

    public void setHostname(String hostname) {
        this.ftps.setHostname(hostname);
    }

    public void setPort(int port) {
        this.ftps.setPort(port);
    }

    public void setLocalDir(File localDir) {
        this.ftps.setLocalDir(localDir);
    }

    public void setNATAddress(String address) throws FileTransferException {
        try {
            this.ftps.setNATAddress(address);
        } catch (FtpException e) {
            // Only the message survives and no cause is attached. The three uploadUnique methods
            // behave the same way.
            throw new FileTransferException(e.getMessage());
        }
    }

    public void setPassive(boolean passive) {
        this.ftps.setPassive(passive);
    }

    public void setPassword(String password) {
        this.ftps.setPassword(password);
    }

    public void setClientCertificates(KeyStore keyStore, String password) throws FileTransferException {
        try {
            this.ftps.setClientCertificates(keyStore, password);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setClientCertificates(String keyStorePath, String keyStorePassword) throws FileTransferException {
        try {
            this.ftps.setClientCertificates(keyStorePath, keyStorePassword);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setClientCertificates(String keyStorePath, String keyStorePassword, String keyStoreType) throws FileTransferException {
        try {
            this.ftps.setClientCertificates(keyStorePath, keyStorePassword, keyStoreType);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setServerCertificates(KeyStore keyStore) throws FileTransferException {
        try {
            this.ftps.setServerCertificates(keyStore);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setServerCertificates(String keyStorePath, String keyStorePassword) throws FileTransferException {
        try {
            this.ftps.setServerCertificates(keyStorePath, keyStorePassword);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setServerCertificates(String keyStorePath, String keyStorePassword, String keyStoreType) throws FileTransferException {
        try {
            this.ftps.setServerCertificates(keyStorePath, keyStorePassword, keyStoreType);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setTimeout(long timeout) {
        // The cast to int keeps the low 32 bits, so 3,000,000,000 becomes -1,294,967,296.
        this.ftps.setTimeout((int) timeout);
    }

    public void setUsername(String username) {
        this.ftps.setUsername(username);
    }

    /**
     * These EPSV, EPRT, IPv6, extended-listing and encoding accessors lock on this instance. The
     * other methods do not, so the lock only orders calls among these synchronized ones.
     */
    public synchronized void setUseEPSV(boolean useEPSV) {
        this.ftps.setUseEPSV(useEPSV);
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        this.ftps.setUseEPRT(useEPRT);
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.ftps.setAutoDetectIpv6(autoDetectIpv6);
    }

    public synchronized void setUseExtendedDirectoryListing(boolean useExtendedDirectoryListing) {
        // Only the flag changes; the next getDirListing() reads it.
        this.useExtendedDirectoryListing = useExtendedDirectoryListing;
    }

    public synchronized boolean getUseEPSV() {
        return this.ftps.getUseEPSV();
    }

    public synchronized boolean getUseEPRT() {
        return this.ftps.getUseEPRT();
    }

    public synchronized boolean getAutoDetectIpv6() {
        return this.ftps.getAutoDetectIpv6();
    }

    public void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.ftps.setConnectBeforeCommand(connectBeforeCommand);
    }

    public synchronized void setWireEncoding(String encoding) {
        this.ftps.setWireEncoding(encoding);
    }

    public synchronized String getWireEncoding() {
        return this.ftps.getWireEncoding();
    }

    public String getRemoteFileChecksum(String remoteFilename) throws FtpException {
        // Not wrapped: callers get the client's FtpException directly, unlike most methods here.
        // getLocalChecksum below does the same.
        return this.ftps.getRemoteFileChecksum(remoteFilename);
    }

    public String getLocalChecksum(File file) throws FtpException {
        return this.ftps.getLocalChecksum(file);
    }

    public void upload(byte[] bytes, String remoteFilename) throws FileTransferException {
        try {
            this.ftps.upload(bytes, remoteFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(byte[] bytes, String remoteFilename, boolean append) throws FileTransferException {
        try {
            this.ftps.upload(bytes, remoteFilename, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file) throws FileTransferException {
        String remoteDir = null;
        try {
            remoteDir = this.ftps.getDir();
            // On failure, the event uses the file's simple name as the file name and its full path
            // as the local path.
            this.ftps.upload(file);
        } catch (FtpException e) {
            this.raiseErrorEvent(new FileTransferErrorEvent(this, file.getName(), remoteDir, file.getPath(), FileTransferEvent.FILE_TRANSFER_UPLOAD));
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file, boolean append) throws FileTransferException {
        try {
            this.ftps.upload(file, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String suffix, File file) throws FileTransferException {
        String remoteDir = null;
        try {
            remoteDir = this.ftps.getDir();
            // Same error-event handling as upload(File); suffix is passed to the client unchanged.
            this.ftps.upload(suffix, file);
        } catch (FtpException e) {
            this.raiseErrorEvent(new FileTransferErrorEvent(this, file.getName(), remoteDir, file.getPath(), FileTransferEvent.FILE_TRANSFER_UPLOAD));
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file, String remoteFilename) throws FileTransferException {
        try {
            // This form, like the other name-taking upload overloads, raises no error event.
            this.ftps.upload(file, remoteFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file, String remoteFilename, boolean append) throws FileTransferException {
        try {
            this.ftps.upload(file, remoteFilename, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFilename) throws FileTransferException {
        try {
            this.ftps.upload(localFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFilename, boolean append) throws FileTransferException {
        try {
            this.ftps.upload(localFilename, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFilename, String remoteFilename) throws FileTransferException {
        try {
            this.ftps.upload(localFilename, remoteFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(String localFilename, String remoteFilename, boolean append) throws FileTransferException {
        try {
            this.ftps.upload(localFilename, remoteFilename, append);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String uploadUnique(String localFilename) throws FileTransferException {
        try {
            return this.ftps.uploadUnique(localFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public String uploadUnique(File file) throws FileTransferException {
        try {
            return this.ftps.uploadUnique(file);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public String uploadUnique(InputStream inputStream, String remoteFilename) throws FileTransferException {
        try {
            return this.ftps.uploadUnique(inputStream, remoteFilename);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * Uploads a directory.
     *
     * @throws com.elrorio.filetransfer.FileTransferException
     */
    public void uploadDir(File file) throws FileTransferException {
        try {
            // Local directory upload with the client's default recursion; only the exception is
            // translated.
            this.ftps.uploadDir(file);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadDir(File file, String remotePath) throws FileTransferException {
        try {
            this.ftps.uploadDir(file, remotePath);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadDir(File file, int recurseLevels, boolean recursive, String remotePath) throws FileTransferException {
        try {
            this.ftps.uploadDir(file, recurseLevels, recursive, remotePath);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void addFileTransferListener(FileTransferListener listener) {
        // Checks.notNull runs before the add. A listener already in the set is not added a second
        // time.
        Checks.notNull(listener);
        this.listeners.add(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        // Removing a listener that is not registered leaves the set unchanged.
        this.listeners.remove(listener);
    }

    public InputStream getInputStream(String remoteFilename, long offset) throws FileTransferException {
        try {
            // Stream access reports IOException rather than FtpException, so that is what gets
            // wrapped, with the original exception as the cause.
            return this.ftps.getInputStream(remoteFilename, offset);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Object getImplementation() {
        // The live client is returned, so settings changed through it also affect this wrapper.
        return this.ftps;
    }

    public OutputStream getOutputStream(String remoteFilename, long offset, boolean append) throws FileTransferException {
        try {
            return this.ftps.getOutputStream(remoteFilename, offset, append);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public FileTransfer copy() {
        // The copy gets a fresh client built from host, port, credentials and local directory,
        // plus its own copy of the listeners. This method carries over only the debug settings on
        // top; certificates, passive mode, listing flags and other client settings are not copied.
        FtpsTransfer copy = new FtpsTransfer(this.ftps.getHostname(), this.ftps.getPort(), this.ftps.getUsername(), this.ftps.getPassword(), this.ftps.getLocalDir(), this.listeners);
        // The debug stream is set before the debug flag is switched on.
        copy.setDebugStream(this.getDebugStream());
        copy.setDebug(this.getDebug());
        return copy;
    }

    public void setBlockTransferSize(int blockTransferSize) {
        this.ftps.setBlockTransferSize(blockTransferSize);
    }

    public int getBlockTransferSize() {
        return this.ftps.getBlockTransferSize();
    }

    public void setShutdownCCC(boolean shutdownCCC) {
        this.ftps.setShutdownCCC(shutdownCCC);
    }

    public boolean getShutdownCCC() {
        return this.ftps.getShutdownCCC();
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.ftps.setProxyAuthentication(proxyUsername, proxyPassword);
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        this.ftps.setProxyHost(proxyHost, proxyPort);
    }

    public void setProxyType(String proxyType) {
        this.ftps.setProxyType(proxyType);
    }

    public void clearProxySettings() {
        this.ftps.clearProxySettings();
    }

    public boolean isFeatureSupported(String feature) throws FileTransferException {
        try {
            return this.ftps.isFeatureSupported(feature);
        } catch (Exception e) {
            // Any exception is wrapped whole as the cause.
            throw new FileTransferException(e);
        }
    }

    public void checksum(File file, String remoteFilename) throws FileTransferException {
        try {
            this.ftps.checksum(file, remoteFilename);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void abortDownloadThread(String filename) {
        this.ftps.abortDownloadThread(filename);
    }

    public void abortDownloadThreads() {
        this.ftps.abortDownloadThreads();
    }

    public void abortUploadThread(String filename) {
        this.ftps.abortUploadThread(filename);
    }

    public void abortUploadThreads() {
        this.ftps.abortUploadThreads();
    }

    public void downloadDir(String remoteDir, int recurseLevels, boolean preserve, int numThreads) throws FileTransferException {
        try {
            this.ftps.downloadDir(remoteDir, recurseLevels, preserve, numThreads);
        } catch (FtpException e) {
            // The stack trace goes to standard error before wrapping, and the FtpException itself
            // becomes the cause.
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Vector getRemoteFileList(String remoteDir) throws FileTransferException {
        try {
            return this.ftps.getRemoteFileList(remoteDir);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public int getRecursiveDirectoryFileCount(String remoteDir) {
        // No translation: whatever unchecked exception the client throws reaches the caller
        // unchanged. The directory size method below does the same.
        return this.ftps.getRecursiveDirectoryFileCount(remoteDir);
    }

    public long getRecursiveDirectorySize(String remoteDir) {
        return this.ftps.getRecursiveDirectorySize(remoteDir);
    }

    public void uploadDir(File file, int recurseLevels, boolean recursive, String remotePath, int numThreads) throws FileTransferException {
        try {
            // numThreads goes to the client unchanged; no bound is checked here.
            this.ftps.uploadDir(file, recurseLevels, recursive, remotePath, numThreads);
        } catch (FtpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void resumeUpload(File file, String remoteFilename, long resumeAt) throws FileTransferException {
        String remoteDir = null;
        try {
            remoteDir = this.ftps.getDir();
            this.ftps.resumeUpload(file, remoteFilename, resumeAt);
        } catch (FtpException e) {
            // The event names the local file even though the remote name given to this method may
            // differ; remoteFilename is not reported.
            this.raiseErrorEvent(new FileTransferErrorEvent(this, file.getName(), remoteDir, file.getPath(), FileTransferEvent.FILE_TRANSFER_UPLOAD));
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Hands the event to listeners through event.accept, in the set's insertion order. When
     * FileTransferEvent.controlFlag is set, the loop stops after the first listener. With an empty
     * set nothing happens.
     */
    protected void raiseEvent(final FileTransferEvent event) {
        boolean controlFlag = FileTransferEvent.controlFlag;
        for (final FileTransferListener fileTransferListener : this.listeners) {
            event.accept(fileTransferListener);
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * Calls error on listeners in insertion order. With the flag clear, every
     * FileTransferErrorListener receives the event and other listeners are passed over. With the
     * flag set, only the first listener in the set is reached, and it is cast to
     * FileTransferErrorListener.
     */
    protected void raiseErrorEvent(final FileTransferErrorEvent fileTransferErrorEvent) {
        boolean controlFlag = FileTransferEvent.controlFlag;
        for (final FileTransferListener fileTransferListener : this.listeners) {
            // only error listeners receive the event
            if (controlFlag || fileTransferListener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) fileTransferListener).error(fileTransferErrorEvent);
            }
            if (controlFlag) {
                break;
            }
        }
    }

    /**
     * Converts each FtpFile into a FileTransferRemoteFile, copying name, directory and link flags,
     * size and link target. The date comes from the parser the client holds at call time, which is
     * why getDirListing swaps parsers before calling here. An empty enumeration gives an empty
     * Vector, and with the flag set at most one entry is returned.
     */
    protected Vector<FileTransferRemoteFile> createRemoteFileElements(Enumeration enumeration) throws FileTransferException {
        boolean controlFlag = FileTransferEvent.controlFlag;
        final Vector<FileTransferRemoteFile> vec = new Vector<FileTransferRemoteFile>();
        try {
            while (enumeration.hasMoreElements()) {
                // Every element must be an FtpFile; anything else fails the cast with
                // ClassCastException.
                final FtpFile ftpFile = (FtpFile) enumeration.nextElement();
                final FileTransferRemoteFile remoteFile = new FileTransferRemoteFile();
                remoteFile.setFilename(ftpFile.getFilename());
                remoteFile.setDirectory(ftpFile.isDirectory());
                remoteFile.setLink(ftpFile.isLink());
                remoteFile.setFilesize(ftpFile.getFilesize());
                remoteFile.setLinkTarget(ftpFile.getLinkTarget());
                // Date parsing is the only step here that throws ParseException. It ends the whole
                // conversion, and no partial Vector is returned.
                remoteFile.setFileDate(this.ftps.getFtpFileParser().getDateTime(ftpFile));
                vec.addElement(remoteFile);
                if (controlFlag) {
                    break;
                }
                if (controlFlag) {
                    break;
                }
            }
            return vec;
        } catch (ParseException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    static {
        // Builds each entry of decodedStrings by XOR-ing every character of a literal with one of
        // five key characters, chosen by position modulo 5, then interning the result. Position 7,
        // for example, gives 7 % 5 = 2 and uses the third key character.
        String decoded = null;
        final char[] charArray = "".toCharArray();
        final int length = charArray.length;
        int i = 0;
        // The outer while(true) runs exactly once: the inner loop rewrites the array in place,
        // then the String is made and the break follows.
        while (true) {
            while (length > i) {
                final char c = charArray[i];
                char c2 = '\0';
                switch (i % 5) {
                    case 0: {
                        c2 = 'q';
                        break;
                    }
                    case 1: {
                        c2 = 'j';
                        break;
                    }
                    case 2: {
                        c2 = '\u001a';
                        break;
                    }
                    case 3: {
                        c2 = 'f';
                        break;
                    }
                    default: {
                        c2 = 'r';
                        break;
                    }
                }
                charArray[i] = (char) (c ^ c2);
                ++i;
            }
            // intern() returns the canonical String instance for this text.
            decoded = new String(charArray).intern();
            break;
        }
        // Index 0 is filled here; indexes 1 and 2 come from the two blocks below, which repeat the
        // same key and steps.
        decodedStrings = new String[]{decoded, null, null};
        String decoded2 = null;
        final char[] charArray2 = "".toCharArray();
        final int length2 = charArray2.length;
        int j = 0;
        while (true) {
            while (length2 > j) {
                final char c3 = charArray2[j];
                char c4 = '\0';
                switch (j % 5) {
                    case 0: {
                        c4 = 'q';
                        break;
                    }
                    case 1: {
                        c4 = 'j';
                        break;
                    }
                    case 2: {
                        c4 = '\u001a';
                        break;
                    }
                    case 3: {
                        c4 = 'f';
                        break;
                    }
                    default: {
                        c4 = 'r';
                        break;
                    }
                }
                charArray2[j] = (char) (c3 ^ c4);
                ++j;
            }
            decoded2 = new String(charArray2).intern();
            break;
        }
        decodedStrings[1] = decoded2;
        String decoded3 = null;
        // Third block, producing the message sameChecksum throws.
        final char[] charArray3 = "".toCharArray();
        final int length3 = charArray3.length;
        int k = 0;
        while (true) {
            while (length3 > k) {
                final char c5 = charArray3[k];
                char c6 = '\0';
                switch (k % 5) {
                    case 0: {
                        c6 = 'q';
                        break;
                    }
                    case 1: {
                        c6 = 'j';
                        break;
                    }
                    case 2: {
                        c6 = '\u001a';
                        break;
                    }
                    case 3: {
                        c6 = 'f';
                        break;
                    }
                    default: {
                        c6 = 'r';
                        break;
                    }
                }
                charArray3[k] = (char) (c5 ^ c6);
                ++k;
            }
            decoded3 = new String(charArray3).intern();
            break;
        }
        decodedStrings[2] = decoded3;
    }
}
