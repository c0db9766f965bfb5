package com.elrorio.inet.ftp;

import com.elrorio.util.LicenseChecker;
import com.elrorio.util.IoUtils;
import com.elrorio.util.filter.RegexFilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.ByteDecoder;
import com.elrorio.util.FileSearchEnumerator;
import com.elrorio.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <p>FTP client. Protocol commands are delegated to an {@link FtpImplementation};
 * higher level operations such as directory transfers, multi-threaded transfers
 * and checksum verification are built on top of them.</p>
 * <p>Methods in this class do not throw {@link IOException}. Instead
 * {@link IOException}s are rethrown as {@link FtpException}.</p>
 *
 * @see FtpException
 * @see FtpFileParser
 * @see FtpImplementation
 */
public class Ftp
{
    /** transfer mode: auto */
    public static final int AUTO = 0;
    /** transfer mode: ascii (text) */
    public static final int ASCII = 1;
    /** transfer mode: binary (raw) */
    public static final int BINARY = 2;

    /** alias for the current directory */
    public static final String CURRENT_DIR = "";
    /** alias for the parent directory */
    public static final String UP_DIR = "".intern();

    private static final FilterFactory filterFactory = new RegexFilterFactory();

    // local directory used for downloads and uploads
    private File localDir = null;

    /**
     * {@link FtpFileParser} set for this <code>Ftp</code> object.
     */
    private FtpFileParser ftpFileParser = null;

    /**
     * {@link FtpImplementation} for which this <code>Ftp</code> object is a
     * wrapper.
     */
    private FtpImplementation implementation = null;

    /**
     * {@link FtpDownloadItem} instances which make up a multi-threaded download
     * request
     */
    private Vector downloadItems = new Vector();

    /**
     * {@link FtpDownloadItem} instances stored by file name.
     */
    private HashMap<String, FtpDownloadItem> downloadItemsByName =
        new HashMap<String, FtpDownloadItem>();

    /**
     * {@link FtpUploadItem} instances which make up a multi-threaded upload
     * request.
     */
    private Vector uploadItems = new Vector();

    /**
     * {@link FtpUploadItem} instances stored by file name.
     */
    private HashMap<String, FtpUploadItem> uploadItemsByName = new HashMap<String, FtpUploadItem>();

    //////////////////////
    // Constructors    //
    //////////////////////

    /**
     * <p>Constructs an Ftp object configured to work with the supplied {@link
     * FtpImplementation}, which executes all commands.</p>
     *
     * @param impl {@link FtpImplementation} which should be used by this {@link
     *             Ftp} instance.
     */
    public Ftp(FtpImplementation impl) {
        // check for valid license
        // if not valid, throw exception
        LicenseChecker LC = new LicenseChecker();
        if (!LC.isLicenseValid())
            throw new RuntimeException(LC.getMessages());

        this.implementation = impl;
        this.implementation.setFtp(this);
    }

    /**
     * Constructs a basic <code>Ftp</code> object using
     * {@link FtpBaseImplementation}.
     *
     * @see FtpBaseImplementation
     */
    public Ftp() {
        this(new FtpBaseImplementation());
    }

    /**
     * @param host   host to connect to
     * @param user   username identifying user on host
     * @param pass   password for the supplied username
     * @param impl   {@link FtpImplementation} used by this <code>Ftp</code> object.
     *
     * @see FtpImplementation
     */
    public Ftp(String host, String user, String pass, FtpImplementation impl) {
        this(impl);
        implementation.setHost(host);
        implementation.setUser(user);
        implementation.setPassword(pass);
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for supplied username
     * @param port port on host to connect
     * @param impl {@link FtpImplementation} used by this <code>Ftp</code> object.
     *
     * @see FtpImplementation
     */
    public Ftp(
        String host,
        String user,
        String pass,
        int port,
        FtpImplementation impl) {
        this(host, user, pass, impl);
        implementation.setPort(port);
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for supplied username
     * @param dir local directory
     * @param impl {@link FtpImplementation} used by this <code>Ftp</code> object.
     *
     * @see FtpImplementation
     */
    public Ftp(
        String host,
        String user,
        String pass,
        File dir,
        FtpImplementation impl) {
        this(host, user, pass, impl);
        localDir = dir;
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for supplied username
     */
    public Ftp(String host, String user, String pass) {
        this(host, user, pass, new FtpBaseImplementation());
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for supplied username
     * @param account user account
     */
    public Ftp(String host, String user, String pass, String account) {
        this(host, user, pass, new FtpBaseImplementation());
        setAccount(account);
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for supplied username
     * @param port port on host to connect
     */
    public Ftp(String host, String user, String pass, int port) {
        this(host, user, pass, port, new FtpBaseImplementation());
    }

    /**
     * @param host host to connect to
     * @param user username identifying user on host
     * @param pass password for supplied username
     * @param dir  local directory
     */
    public Ftp(String host, String user, String pass, File dir) {
        this(host, user, pass, dir, new FtpBaseImplementation());
    }

    ///////////////////////////////////
    //OTHER METHODS            //
    ///////////////////////////////////

    /**
     * Sets the time zone used by the implementation.
     *
     * @param tz the time zone
     */
    public synchronized void setTimezone(TimeZone tz) {
        implementation.setTimezone(tz);
    }

    /**
     * @return the time zone used by the implementation.
     */
    public synchronized TimeZone getTimeZone() {
        return implementation.getTimeZone();
    }

    /**
     * Sets whether downloaded files get the timestamp of the remote file.
     *
     * @param preserve <code>true</code> to set the local timestamp
     *
     * @see #getPreserveDownloadTimestamp()
     */
    public synchronized void setPreserveDownloadTimestamp(boolean preserve) {
        implementation.setPreserveDownloadTimestamp(preserve);
    }

    /**
     * @return whether downloaded files get the timestamp of the remote file.
     *
     * @see #setPreserveDownloadTimestamp(boolean)
     */
    public synchronized boolean getPreserveDownloadTimestamp() {
        return implementation.getPreserveDownloadTimestamp();
    }

    /**
     * @return whether uploaded files get the timestamp of the local file.
     *
     * @see #setPreserveUploadTimestamp(boolean)
     */
    public synchronized boolean getPreserveUploadTimestamp() {
        return implementation.getPreserveUploadTimestamp();
    }

    /**
     * Sets whether uploaded files get the timestamp of the local file.
     *
     * @param preserve <code>true</code> to set the remote timestamp
     *
     * @see #getPreserveUploadTimestamp()
     */
    public synchronized void setPreserveUploadTimestamp(boolean preserve) {
        implementation.setPreserveUploadTimestamp(preserve);
    }

    /**
     * @param detect true if IPv6 addresses should be detected
     *
     * @see #getAutoDetectIpv6()
     */
    public synchronized void setAutoDetectIpv6(boolean detect) {
        implementation.setAutoDetectIpv6(detect);
    }

    /**
     * @return <code>true</code> if IPv6 addresses should be detected
     *
     * @see #setAutoDetectIpv6(boolean)
     */
    public synchronized boolean getAutoDetectIpv6() {
        return implementation.getAutoDetectIpv6();
    }

    /**
     * @param user proxy user name
     * @param pass proxy password
     */
    public void setProxyAuthentication(String user, String pass) {
        implementation.setProxyAuthentication(user, pass);
    }

    /**
     * @param host proxy host name
     * @param port proxy host port
     */
    public void setProxyHost(String host, int port) {
        implementation.setProxyHost(host, port);
    }

    /**
     * @param proxyType proxy type
     */
    public void setProxyType(String proxyType) {
        implementation.setProxyType(proxyType);
    }

    /**
     * Clears proxy settings of the implementation.
     */
    public void clearProxySettings() {
        implementation.clearProxySettings();
    }

    /**
     * Sets the ASCII transfer mode.
     *
     * @throws FtpException rethrows {@link IOException} wrapped in {@link
     *                      FtpException}
     * @see #setBinary
     */
    public synchronized void setAscii() throws FtpException {
        implementation.setTransferMode(ASCII);
    }

    /**
     * Sets the auto transfer mode flag of the implementation.
     *
     * @param auto auto mode flag
     */
    public synchronized void setAuto(boolean auto) {
        implementation.setAuto(auto);
    }

    /**
     * Sets the binary transfer mode.
     *
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     * @see #setAscii()
     */
    public synchronized void setBinary() throws FtpException {
        implementation.setTransferMode(BINARY);
    }

    /**
     * Sets the size of data blocks used while transferring files.
     *
     * @param size size of blocks to transfer
     */
    public synchronized void setBlockTransferSize(int size) {
        implementation.setBlockTransferSize(size);
    }

    /**
     * @return size of file transfer data blocks
     */
    public synchronized int getBlockTransferSize() {
        return implementation.getBlockTransferSize();
    }

    /**
     * Sets the character encoding.
     *
     * @param encoding character encoding
     *
     * @see #getCharacterEncoding
     */
    public synchronized void setCharacterEncoding(String encoding) {
        implementation.setEncoding(encoding);
    }

    /**
     * @return character encoding
     *
     * @see #setCharacterEncoding(String)
     */
    public synchronized String getCharacterEncoding() {
        return implementation.getEncoding();
    }

    /**
     * @param connectBeforeCommand <code>true</code> if a connection should be
     *                             established before every command
     *
     * @see #getConnectBeforeCommand
     */
    public synchronized void setConnectBeforeCommand(
        boolean connectBeforeCommand) {
        implementation.setConnectBeforeCommand(connectBeforeCommand);
    }

    /**
     * @return <code>true</code> if a connection should be established before
     *         every command
     *
     * @see #setConnectBeforeCommand(boolean)
     */
    public synchronized boolean getConnectBeforeCommand() {
        return implementation.getConnectBeforeCommand();
    }

    /**
     * @return <code>true</code> if connected to the server
     */
    public synchronized boolean isConnected() {
        return implementation.isConnected();
    }

    /**
     * Sets a single port to use for the data connection.
     *
     * @param dataPort the port to use for data transfer.
     *
     * @see #getDataPort
     */
    public void setDataPort(int dataPort) {
        try
        {
            implementation.setDataPortStart(dataPort);
            implementation.setDataPortEnd(dataPort);
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
        }
    }

    /**
     * @return the port that will be used for data transfer
     *
     * @see #setDataPort
     */
    public int getDataPort() {
        return implementation.getDataPort();
    }

    /**
     * @return the end port of the data port range
     *
     * @see #setDataPortRange
     * @see #getDataPortStart
     */
    public synchronized int getDataPortEnd() {
        return implementation.getDataPortEnd();
    }

    /**
     * Sets a range of ports to use for the data connection.
     *
     * @param start first port to use on the data connection
     * @param end last port to use on the data connection
     *
     * @see #setDataPort
     */
    public synchronized void setDataPortRange(int start, int end) {
        implementation.setDataPortEnd(end);
        implementation.setDataPortStart(start);
    }

    /**
     * @return the start port of the data port range
     *
     * @see #setDataPortRange
     * @see #getDataPortEnd
     */
    public synchronized int getDataPortStart() {
        return implementation.getDataPortStart();
    }

    /**
     * Sets the debug flag.
     *
     * @param debug the state of the debug flag
     *
     * @see #setDebugStream
     */
    public synchronized void setDebug(boolean debug) {
        implementation.setDebug(debug);
    }

    /**
     * @return <code>true</code> if the debug flag is set, <code>false</code> otherwise.
     *
     * @see #setDebug(boolean)
     */
    public synchronized boolean getDebug() {
        return implementation.getDebug();
    }

    /**
     * @param ps the stream debug output is printed to
     */
    public synchronized void setDebugStream(PrintStream ps) {
        implementation.setDebugStream(ps);
    }

    /**
     * @return the stream debug output is printed to
     *
     * @see #setDebugStream(PrintStream)
     */
    public synchronized PrintStream getDebugStream() {
        return implementation.getDebugStream();
    }

    /**
     * Sets the current directory on the remote server.
     *
     * @param path directory to become the current directory.
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     * @see #getDir
     */
    public synchronized void setDir(String path) throws FtpException {
        implementation.setDir(path);
    }

    /**
     * Returns the current directory on the remote server.
     *
     * @return remote (current) directory
     * @throws FtpException rethrows {@link IOException} wrapped in <code>FtpException</code>
     * @see #setDir
     */
    public synchronized String getDir() throws FtpException {
        return implementation.getDir();
    }

    /**
     * Returns an {@link Enumeration} of {@link FtpFile} objects for the given
     * directory.
     *
     * @param dirPath directory path for directory listing
     * @return an enumeration of ftp files
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     * @see #getDirListingAsString(String)
     * @see #getDirListingRegex(String)
     */
    public synchronized Enumeration getDirListing(String dirPath)
        throws FtpException {
        return implementation.getDirListing(dirPath).elements();
    }

    /**
     * Returns the listing of the current directory.
     *
     * @see #getDirListing(String)
     *
     * @return an enumeration of the current ftp files
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing(CURRENT_DIR);
    }

    /**
     * @return the dir listing in the form of a {@link String}.
     *
     * @see #getDirListing(String)
     *
     * @param dirPath path
     * @throws FtpException rethrows {@link IOException} wrapped in {@link FtpException}
     */
    public synchronized String getDirListingAsString(String dirPath)
        throws FtpException {
        return implementation.getDirListingAsString(dirPath);
    }

    /**
     * @see #getDirListingAsString(String)
     *
     * @return current dir listing in the form of a {@link String}
     *
     * @throws FtpException rethrows {@link IOException} wrapped in {@link FtpException}
     */
    public synchronized String getDirListingAsString() throws FtpException {
        return getDirListingAsString(CURRENT_DIR);
    }

    /**
     * Returns an {@link Enumeration} of {@link FtpFile} objects in the current
     * directory whose names match the <code>regexp</code> pattern. If the
     * pattern is empty, all files are returned.
     *
     * @param regexp pattern to match file names against
     *
     * @see #getDirListingRegexAsString(String)
     * @see #getDirListing(String)
     *
     * @return an enumeration of matching ftp files
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized Enumeration getDirListingRegex(String regexp)
        throws FtpException {
        NameFilter filter = createFilter(regexp);

        Vector filesByMatchingRegex = new Vector();
        Enumeration enumeration = implementation.getDirListing(CURRENT_DIR).elements();

        while (enumeration.hasMoreElements())
        {
            FtpFile ftpFile = (FtpFile) enumeration.nextElement();

            if (filter.accepts(ftpFile.getFilename()))
                filesByMatchingRegex.add(ftpFile);
        }

        return filesByMatchingRegex.elements();
    }

    /**
     * @return the matching dir listing as a {@link String}.
     *
     * @see #getDirListingRegex(String)
     * @see #getDirListingAsString
     *
     * @param regexp pattern to match file names against.
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized String getDirListingRegexAsString(String regexp)
        throws FtpException  {
        StringBuilder result = new StringBuilder();

        for (Enumeration e = getDirListingRegex(regexp); e.hasMoreElements();)
        {
            FtpFile fileListing = (FtpFile) e.nextElement();

            result.append(fileListing.toString());
            result.append(strings[18]);
        }

        return result.toString();
    }

    /**
     * Changes the current remote directory to its parent.
     *
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized void setDirUp() throws FtpException {
        implementation.dirUp();
    }

    /**
     * @param error whether an error on the SIZE command should be reported
     *
     * @see #getErrorOnSizeCommand()
     */
    public void setErrorOnSizeCommand(boolean error) {
        implementation.setErrorOnSizeCommand(error);
    }

    /**
     * @return current value of the "errorOnSizeCommand" property
     *
     * @see #setErrorOnSizeCommand(boolean)
     */
    public boolean getErrorOnSizeCommand() {
        return implementation.getErrorOnSizeCommand();
    }

    /**
     * @param cmd the feature to check
     * @return <code>true</code> if this feature is supported by the server
     */
    public boolean isFeatureSupported(String cmd) throws FtpException {
        return implementation.isFeatureSupported(cmd);
    }

    /**
     * @return {@link Enumeration} of the features supported by the server
     */
    public Enumeration getFeatures() throws FtpException {
        return implementation.getFeatures().elements();
    }

    /**
     * Sets the modification timestamp of a remote file.
     *
     * @param fileName name of remote file.
     * @param date modification date for the file.
     * @throws FtpException if setting the timestamp fails
     *
     * @see #setPreserveUploadTimestamp
     */
    public synchronized void setFileTimestamp(String fileName, Date date)
        throws FtpException {
        implementation.setFileModificationTime(fileName, date);
    }

    /**
     * Retrieves the timestamp of a remote file.
     *
     * @param fileName name of remote file for date retrieval.
     * @return timestamp of the remote file
     * @throws FtpException if the timestamp cannot be obtained
     */
    public synchronized Date getFileTimestamp(String fileName)
        throws FtpException {
        return implementation.getFileTimeStamp(fileName);
    }

    /**
     * Sets the creation date for a remote file.
     *
     * @param fileName name of the file
     * @param date creation date for the file
     */
    public synchronized void setFileCreationTime(String fileName, Date date)
        throws FtpException {
        implementation.setFileCreationTime(fileName, date);
    }

    /**
     * Sets the modification date for a remote file.
     *
     * @param fileName name of the file
     * @param date modification date
     */
    public synchronized void setFileModificationTime(
        String fileName,
        Date date)
        throws FtpException {
        implementation.setFileModificationTime(fileName, date);
    }

    /**
     * @param fileName name of the file to be checked for size
     * @return the number of bytes in the specified file
     */
    public synchronized long getFilesize(String fileName) throws FtpException {
        return implementation.getFileSize(fileName);
    }

    /**
     * @param parser {@link FtpFileParser} to store in this object
     *
     * @see #getFtpFileParser()
     */
    public synchronized void setFtpFileParser(FtpFileParser parser) {
        ftpFileParser = parser;
    }

    /**
     * @return current {@link FtpFileParser} object set for this
     *         <code>Ftp</code> object.
     *
     * @see #setFtpFileParser(FtpFileParser)
     */
    public FtpFileParser getFtpFileParser() {
        return ftpFileParser;
    }

    /**
     * @param host host name or address of the server
     *
     * @see #getHostname
     */
    public synchronized void setHostname(String host) {
        implementation.setHost(host);
    }

    /**
     * Sets FTP account.
     *
     * @param account account information required by host.
     */
    public synchronized void setAccount(String account) {
        implementation.setAccount(account);
    }

    /**
     * @return account information required by host.
     */
    public synchronized String getAccount() {
        return implementation.getAccount();
    }

    /**
     * @return host (server) name of this <code>Ftp</code> object.
     *
     * @see #setHostname
     */
    public synchronized String getHostname() {
        return implementation.getHost();
    }

    /**
     * @param remoteFileName name of remote file
     * @param restartAt byte offset to start at
     * @return {@link InputStream} to read the remote file from
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized InputStream getInputStream(
        String remoteFileName,
        long restartAt)
        throws FtpException {
        return implementation.getInputStream(remoteFileName, restartAt);
    }

    /**
     * Sets the SO_LINGER parameter.
     *
     * @param linger linger value
     *
     * @see #getLinger
     */
    public synchronized void setLinger(int linger) {
        implementation.setLinger(linger);
    }

    /**
     * @return the SO_LINGER parameter.
     *
     * @see #setLinger
     */
    public synchronized int getLinger() {
        return implementation.getLinger();
    }

    /**
     * Sets the local directory used by transfer methods.
     *
     * @param dir existing local directory
     * @throws IllegalArgumentException if <code>dir</code> does not exist or is
     *         not a directory
     *
     * @see #getLocalDir
     */
    public synchronized void setLocalDir(File dir) {
        if(!dir.exists() || !dir.isDirectory())
            throw new IllegalArgumentException(
                strings[21] + dir.toString());

        localDir = dir;
    }

    /**
     * @return local directory, initialized to the working directory if not set.
     *
     * @see #setLocalDir
     */
    public synchronized File getLocalDir() {
        if (localDir == null)
            initLocalDir();

        return localDir;
    }

    /**
     * @return local directory listing in the form of a {@link FileSearchEnumerator}.
     *
     * @see #setLocalDir
     */
    public synchronized Enumeration getLocalDirListing() {
        return new FileSearchEnumerator(
            getLocalDir().toString(),
            "",
            false,
            true,
            false);
    }

    /**
     * Returns a machine listing of a directory.
     *
     * @param dirPath the directory to list files from.
     * @return {@link Enumeration} of {@link FtpFile} objects
     *
     * @see #getMachineFileListing(String)
     * @see #getDirListing(String)
     */
    public Enumeration getMachineDirListing(String dirPath)
        throws FtpException {
        return implementation.getMachineDirListing(dirPath).elements();
    }

    /**
     * Returns a machine listing of a directory.
     *
     * @param dirPath the directory to list files from.
     * @param filter filter passed to the implementation
     * @return {@link Enumeration} of {@link FtpFile} objects
     */
    public Enumeration getMachineDirListing(String dirPath, String filter)
        throws FtpException {
        return implementation.getMachineDirListing(dirPath, filter).elements();
    }

    /**
     * @param path path of the object for which data should be returned.
     *
     * @return {@link FtpFile} object containing information about the file.
     */
    public FtpFile getMachineFileListing(String path) throws FtpException {
        return implementation.getMachineFileListing(path);
    }

    /**
     * @return 0 - AUTO, 1 - ASCII or 2 - BINARY
     */
    public synchronized int getMode() {
        return implementation.getTransferMode();
    }

    /**
     * Returns a list of names in the current directory.
     *
     * @return an {@link Enumeration} of names
     *
     * @see #getNameListing(String)
     *
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing(CURRENT_DIR);
    }

    /**
     * @return an {@link Enumeration} of names in the given directory
     *
     * @param pathName path of the directory to be listed
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized Enumeration getNameListing(String pathName)
        throws FtpException {
        return implementation.getNameListing(pathName).elements();
    }

    /**
     * @param remoteName name under which the file should be stored on the server.
     * @param offset byte offset to start at
     * @param append append flag passed to the implementation
     * @return {@link OutputStream} to write the remote file to
     *
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     */
    public synchronized OutputStream getOutputStream(
        String remoteName,
        long offset,
        boolean append)
        throws FtpException {
        return implementation.getOutputStream(remoteName, append, offset);
    }

    /**
     * Sets the compression flag.
     *
     * @param compress compression flag
     *
     * @see #getCompression
     */
    public synchronized void setCompression(boolean compress) {
        implementation.setCompression(compress);
    }

    /**
     * @return the compression flag.
     *
     * @see #setCompression
     */
    public synchronized boolean getCompression() {
        return implementation.getCompression();
    }

    /**
     * @param address NAT address of the client
     * @throws FtpException rethrows {@link IOException} wrapped in FtpException
     *
     * @see #getNATAddress()
     */
    public void setNATAddress(String address) throws FtpException {
        implementation.setNATAddress(address);
    }

    /**
     * @return NAT address of the client
     *
     * @see #setNATAddress(String)
     */
    public String getNATAddress() {
        return implementation.getNATAddress();
    }

    /**
     * @param passive <code>true</code> if a <i>passive</i> data connection should be used,
     *                <code>false</code> if an <i>active</i> connection should be used.
     *
     * @see #getPassive()
     */
    public synchronized void setPassive(boolean passive) {
        implementation.setPassive(passive);
    }

    /**
     * @return <code>true</code> if passive data connections are used
     *
     * @see #setPassive(boolean)
     */
    public synchronized boolean getPassive() {
        return implementation.isPassive();
    }

    /**
     * @param pass password required by the host.
     */
    public synchronized void setPassword(String pass) {
        implementation.setPassword(pass);
    }

	/**
	 * @return the password used by this <code>Ftp</code> object.
	 */
	public synchronized String getPassword()
	{
		return implementation.getPassword();
	}

	/**
	 * Sets the FTP control port.
	 * @param port control port
	 */
	public synchronized void setPort(int port)
	{
		implementation.setPort(port);
	}

	/**
	 * @return FTP control port
	 * @see #setPort(int)
	 */
	public synchronized int getPort()
	{
		return implementation.getPort();
	}
    
    /**
     * Sets the address used for active data connections.
     * 
     * @param portAddress local address for data connections
     * 
     * @see #getPortAddress() 
     */
    public void setPortAddress(String portAddress) {
        implementation.setPortAddress(portAddress);
    }
    
    /**
     * @return the address used for active data connections
     * 
     * @see #setPortAddress(String)
     */
    public String getPortAddress() {
        return implementation.getPortAddress();
    }

	/**
	 * @return the most recent response code
	 * 
	 * @see #issueCommand
	 */
	public synchronized int getResponseCode()
	{
		return implementation.getResponseCode();
	}

	/**
	 * @return system type of the server
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized String getSystemType() throws FtpException
	{
		return implementation.getSystemType();
	}

	/**
	 * Sets the size of the socket send buffer.
	 * @param size buffer size
	 */
	public synchronized void setSendBufferSize(int size)
	{
		implementation.setSendBufferSize(size);
	}

	/**
	 * Sets the size of the socket receive buffer.
	 * @param size buffer size
	 */
	public synchronized void setReceiveBufferSize(int size)
	{
		implementation.setReceiveBufferSize(size);
	}

	/**
	 * Sets the timeout.
	 * @param timeout timeout value
	 */
	public synchronized void setTimeout(int timeout)
	{
		implementation.setTimeout(timeout);
	}

	/**
	 * @return timeout value
	 *
	 * @see #setTimeout(int)
	 */
	public synchronized int getTimeout()
	{
		return implementation.getTimeout();
	}

	/**
	 * Enables or disables TCP keep alive.
	 * @param keepAlive keep alive flag
	 */
	public synchronized void setKeepAlive(boolean keepAlive)
	{
		implementation.setKeepAlive(keepAlive);
	}

	/**
	 * @return keep alive value reported by the implementation
	 * @see #setKeepAlive(boolean) 
	 */
    public synchronized boolean getKeepAlive(boolean keepAlive) {
        return implementation.getKeepAlive(keepAlive);
    }

	/**
	 * @param user user name on the host
	 *
	 * @see #getUsername
	 */
    public synchronized void setUsername(String user) {
        implementation.setUser(user);
    }

	/**
	 * @param extendedPassive <code>true</code> if EPSV should be used
	 */
	public synchronized void setUseEPSV(boolean extendedPassive)
	{
		implementation.setUseEPSV(extendedPassive);
	}

	/**
	 * @return <code>true</code> if EPRT is used
	 */
	public synchronized boolean getUseEPRT()
	{
		return implementation.getUseEPRT();
	}

	/**
	 * @param extendedPort <code>true</code> if EPRT should be used
	 * @see #getUseEPRT() 
	 */
	public synchronized void setUseEPRT(boolean extendedPort)
	{
		implementation.setUseEPRT(extendedPort);
	}

	/**
	 * @return <code>true</code> if EPSV is used
	 * @see #setUseEPSV(boolean) 
	 */
	public synchronized boolean getUseEPSV()
	{
		return implementation.getUseEPSV();
	}

	/**
	 * @return the user name
	 * @see #setUsername
	 */
    public synchronized String getUsername() {
        return implementation.getUser();
    }

	/**
	 * Sets the wire encoding.
	 * @param encoding the encoding to use
	 */
	public synchronized void setWireEncoding(String encoding)
	{
		implementation.setWireEncoding(encoding);
	}

	/**
	 * @return the wire encoding
	 * @see #setWireEncoding(String)
	 */
	public synchronized String getWireEncoding()
	{
		return implementation.getWireEncoding();
	}

	/**
	 * Add a {@link FtpListener} which will be notified of {@link FtpEvent}s.
	 * @param listener FtpListener to add
	 */
	public synchronized void addFtpListener(FtpListener listener)
	{
		implementation.addListener(listener);
	}

	/**
	 * Changes the password.
	 * 
	 * @param oldPassword
	 *            the old password
	 * @param newPassword
	 *            the new password
	 * @throws FtpException
	 *             rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException
	{
		implementation.changePassword(oldPassword, newPassword);
	}
	
	/**
	 * Compares the checksum of a local file with the checksum of a remote file.
	 * 
	 * @param localFile
	 *            local file
	 * @param compressedRemoteFileName
	 *            name of the remote file
	 * @throws FtpException
	 *             rethrows {@link IOException} wrapped in FtpException
	 * @return true if checksums match, else false
	 */
	public synchronized boolean checksum(File localFile, String compressedRemoteFileName)
			throws FtpException
	{
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(localFile);
			return verifyChecksum(fis, compressedRemoteFileName);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
		finally
		{
			IoUtils.closeQuietly(fis);
		}

	}

	/**
	 * Compares the checksum of the given data with the checksum of a remote file.
	 * 
	 * @param bytes
	 *            local data
	 * @param compressedRemoteFileName
	 *            name of the remote file
	 * @return true if remote and local checksums match, else false
	 * @throws FtpException
	 *             re-throws {@link IOException} wrapped in a FtpException
	 */
	public synchronized boolean checksum(byte[] bytes, String compressedRemoteFileName)
			throws FtpException
	{
		return verifyChecksum(new ByteArrayInputStream(bytes), compressedRemoteFileName);
	}

	/**
	 * Connects to the host using the current settings.
	 * 
	 * @throws FtpException
	 *             re-throws {@link IOException} wrapped in FtpException
	 */
	public synchronized void connect() throws FtpException
	{
		implementation.connect();
	}

	/**
	 * Connects to the host.
	 * 
	 * @param implicitSSL flag passed to the implementation
	 * @throws FtpException
	 *             rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void connect(boolean implicitSSL) throws FtpException
	{
		implementation.connect(implicitSSL);
	}

	/**
	 * Removes a remote directory.
	 *
	 * @param dirPath path of the directory to be deleted
	 * @param checkEmpty flag passed to the implementation
	 *
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #deleteFile(String)
	 */
	public synchronized void deleteDir(String dirPath, boolean checkEmpty)
		throws FtpException {
		implementation.deleteDir(dirPath, checkEmpty);
	}

	/**
	 * Removes a remote directory.
	 *
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #deleteFile(String)
	 */
    public synchronized void deleteDir(String dirPath) throws FtpException {
        deleteDir(dirPath, false);
    }

	/**
	 * Removes a remote file.
	 *
	 * @throws FtpException rethrows {@link IOException} wrapped in {@link FtpException}.
	 *
	 * @see #deleteDir(String)
	 */
    public synchronized void deleteFile(String fileName) throws FtpException {
        implementation.deleteFile(fileName);
    }

	/**
	 * Disconnects from the FTP host.
	 */
	public synchronized void disconnect()
	{
		implementation.disconnect();
	}

	/**
	 * Downloads the specified file and writes its contents to the
	 * specified {@link OutputStream}. The stream is not closed.
	 *
	 * @param out {@link OutputStream} which the file contents should be written to
	 * @param remotePath name of the remote file
	 * @throws FtpException re-throws {@link IOException} wrapped in {@link FtpException}
	 */
    public synchronized void download(OutputStream out, String remotePath)
        throws FtpException {
        implementation.setTargetFile(remotePath);

        try
        {
            implementation.download(out, remotePath, 0);
        }
        finally
        {
            implementation.setTargetFile(null);
        }
    }

	/**
	 * Downloads a remote file into the local directory. If the download fails
	 * and the local file is empty, the local file is deleted.
	 * @param localName name of the local file, relative to the local directory
	 * @param remoteName name of the remote file
	 * @throws FtpException if an I/O error occurs
	 *
	 * @return the local file
	 *
	 * @see #download(OutputStream, String)
	 * @see #getLocalDir
	 * @see #setLocalDir
	 */
	public synchronized File download(String localName, String remoteName) throws FtpException
	{
		File localFile = new File(getLocalDir(), localName);
		FtpException receivedError = null;
		makeParentDirs(localFile);
		OutputStream os = openOutputStream(localFile);
		implementation.setTargetPath(localFile.getAbsolutePath());
        String serverDir = implementation.getDir();

		try
        {
			download(os, remoteName);
		}
		catch (FtpException e)
		{
			receivedError = e;
			throw e;
		}
		finally
		{
			implementation.setTargetPath(null);
			closeQuietly(os);

			if (receivedError == null && getPreserveDownloadTimestamp() && !implementation.interrupted())
			{
                if (!implementation.isConnected())
                {
                    // reconnect and restore the remote directory
                    implementation.connect();
                    implementation.reset();
                    implementation.setDir(serverDir);
                }

                boolean timestampSet = localFile.setLastModified(getFileTimestamp(remoteName).getTime());

				if (implementation.getDebug())
				{
					if (timestampSet)
						implementation.getDebugStream().println(strings[6] +
	                        localFile.getAbsolutePath() + strings[1] +
	                        new Date(localFile.lastModified()) + "");
					else
						implementation.getDebugStream().println(strings[6] +
							localFile.getAbsolutePath() + strings[5]);
				}
			}

			if (receivedError != null)
			{
				// remove an empty local file left by the failed download
				if (localFile.length() == 0)
					localFile.delete();

				throw receivedError;
			}
		}

		return localFile;
	}

	/**
	 * Downloads the specified file to the local directory under the same name.
	 * @param outPath name of the remote file
	 * @throws FtpException if an I/O error occurs
	 * @see #download(String, String)
	 */
	public synchronized File download(String outPath) throws FtpException
	{
		return download(outPath, outPath);
	}

	/**
	 * Downloads a directory and all its subdirectories and files into a new
	 * sub directory of the local directory.
	 * @param remoteRoot name of the remote directory
	 */
	public synchronized void downloadDir(String remoteRoot) throws FtpException 
    {
		String remoteBak = getDir(); //so we can restore remote dir
		setDir(remoteRoot);
		File localBak = getLocalDir(); //so we can restore local dir

		try
		{
            String dirName = getBaseName(remoteRoot);

            if (!dirName.equals(UP_DIR))
                setLocalDir(makeLocalDir(dirName));

			Enumeration enumeration = getDirListing();

			while (enumeration.hasMoreElements() &&
            		!implementation.interrupted())
            {
				FtpFile ftpFile = (FtpFile) enumeration.nextElement();
				checkLocalName(ftpFile.getFilename());

				if (!ftpFile.isDirectory()) //download a file
					download(ftpFile.getFilename());
				else if (!isCurrentOrParentDir(ftpFile))
					downloadDir(ftpFile.getFilename()); //download a directory
			}
		}
		finally //restore dirs in any case
		{
			setDir(remoteBak);
			setLocalDir(localBak);

			String absoluteLocalFileName = localBak + File.separator + remoteRoot;

			try
	        {
	            if (!interrupted() && getPreserveDownloadTimestamp())
	            {
	                try
	                {
	                    if (!isConnected())
	                    {
	                        connect();
	                        reset();
	                    }

	                    File file = new File(absoluteLocalFileName);
	                    file.setLastModified(getFileTimestamp(remoteRoot).getTime());

	                    if (implementation.getDebug())
	                        implementation.getDebugStream().println(strings[12] +
	                            file.getAbsolutePath() + strings[10]);
	                }
	                catch (FtpException e)
	                {
	                    if (implementation.getDebug())
	                        implementation.getDebugStream().println(strings[12] +
	                            absoluteLocalFileName + strings[11]);
	                }
	            }
			}
			catch (Exception ex)
	        {
				// a failed timestamp update does not fail the download
				if (implementation.getDebug())
					implementation.getDebugStream().println(strings[9] +
	                    absoluteLocalFileName + strings[11]);
			}
		}
	}

    /**
     * Downloads a directory using {@link #downloadDir(String, int, int, boolean)}
     * without delay between attempts.
     *
     * @param remoteRoot name of the remote directory
     * @param maxTries number of retries after a failed attempt
     * @param rawTransfer if <code>true</code>, checksums of downloaded files are
     *                    verified when the server supports it
     *
     * @throws FtpException if the transfer fails
     */
    public synchronized void downloadDir(
        String remoteRoot,
        int maxTries,
        boolean rawTransfer)
        throws FtpException {

        downloadDir(
            remoteRoot,
            maxTries,
            0,
            rawTransfer);
    }

    /**
     * Multi-threaded directory download without delay between attempts.
     *
     * @param remoteRoot name of the remote directory
     * @param maxTries number of retries after a failed attempt
     * @param rawTransfer if <code>true</code>, checksums of downloaded files are
     *                    verified when the server supports it
     * @param numThreads number of threads
     *
     * @throws FtpException if the transfer fails
     */
    public void downloadDir(
        String remoteRoot,
        int maxTries,
        boolean rawTransfer,
        int numThreads)
        throws FtpException {

        downloadDir(
            remoteRoot,
            maxTries,
            0,
            rawTransfer,
            numThreads);
    }

	/**
	 * <p>Multi-threaded directory download. The files are distributed over
	 * <code>numThreads</code> threads. With 0 or 1 threads,
	 * {@link #downloadDir(String, int, int, boolean)} is used.</p>
	 *
	 * @param dirName name of the remote directory
     * @param maxTries number of retries after a failed attempt
     * @param retryInterval seconds to wait between attempts
     * @param rawTransfer if <code>true</code>, checksums of downloaded files are
     *                    verified when the server supports it
     * @param numThreads number of threads
     *
     * @throws FtpException if the number of threads is negative or the
     *                      transfer fails
	 */
	public synchronized void downloadDir(String dirName, int maxTries,
        int retryInterval, boolean rawTransfer, int numThreads) throws FtpException
	{
		if (numThreads == AUTO || numThreads == 1)
		{
			downloadDir(dirName, maxTries, retryInterval, rawTransfer);
			return;
		}
		else if (numThreads < 0)
            throw new FtpException(strings[20]
                + numThreads + strings[19]);

		String remoteBak = getDir();
		setDir(dirName);
		File localBak = getLocalDir();
		boolean success = false;

		try
        {
            String dir = getBaseName(dirName);

            if (!dir.equals(UP_DIR)) //this goes after setDir
                setLocalDir(makeLocalDir(dir));

			Vector downloadList = getRemoteFileList(dirName);
			Vector downloadPaths = getRemoteFilePaths(dirName); //only need to create the paths in the local dir

			File rootPath = new File(dirName);
			makeLocalDirectories(downloadPaths, rootPath);
			dirName = getDir();
			File targetLocalDir = getLocalDir();

			for (int tries = 0; tries <= maxTries; tries++)
            {
				if (implementation.interrupted())
					return;

				try 
                {
                	startDownloadThreads(dirName, targetLocalDir, rawTransfer, downloadList, numThreads);
					success = true; 
					break;
				}
                catch (Exception e)
                {
					e.printStackTrace();
					abortDownloadThreads();

                    if (tries >= maxTries)
					    throw new FtpException(e.getMessage());
                    else
                        try
                        {
                            Thread.sleep(retryInterval * 1000); // sleep for <retryInterval> seconds
                        }
                        catch (InterruptedException ex)
                        { }

					disconnect();
					connect();
				}
			}

		}
		finally
		{
			if (success)
            {
				setDir(remoteBak);
				setLocalDir(localBak);
			}
		}
	}

    /**
     * Starts threads which download the files of <code>downloadList</code>
     * and waits for them to finish.
     *
     * @param remoteRoot remote directory the files are relative to
     * @param localRoot local directory
     * @param rawTransfer if <code>true</code>, checksums are verified
     * @param downloadList {@link Vector} of remote file paths
     * @param numThreads number of threads
     *
     * @throws IOException if an I/O error occurs
     * @throws FtpException if a thread reports an error
     */
    private void startDownloadThreads(
        String remoteRoot,
        File localRoot,
        boolean rawTransfer,
        Vector downloadList,
        int numThreads)
        throws IOException, FtpException {
        downloadItems.clear();
        downloadItemsByName.clear();

        int itemCount = downloadList.size();
        Vector threadItems = new Vector();

        for (int i = 0; i < numThreads; i++)
            threadItems.add(new Vector());

        int idx = 0;
        int nThreads = threadItems.size();

        // distribute the files over the threads in turn
        for (int i = 0; i < itemCount; i++)
        {
            if (idx >= nThreads)
                idx = 0;

            Vector items = (Vector) threadItems.get(idx);
            items.add(downloadList.get(i));
            threadItems.setElementAt(items, idx++);
        }

        for (int i = 0; i < nThreads; i++)
        {
            Vector items = (Vector) threadItems.get(i);

            if (items.size() == 0)
                continue;

            FtpDownloadItem item = new FtpDownloadItem(
                this,
                items,
                rawTransfer,
                remoteRoot,
                localDir);

            downloadItems.add(item);

            for (int j = 0; j < items.size(); j++)
                downloadItemsByName.put(items.get(j).toString(), item);
        }

        for (int i = 0; i < downloadItems.size(); i++)
            ((FtpDownloadItem) downloadItems.get(i)).start();

        boolean failed = false;
        String errorMessage = null;

        // wait for completion across threads
        for (int i = 0; i < downloadItems.size(); i++)
        {
            FtpDownloadItem item = (FtpDownloadItem) downloadItems.get(i);

            if (item.error())
            {
                failed = true;
                errorMessage = item.getErrorMessage();
            }

            if (interrupted())
            {
                abortDownloadThreads();
                break;
            }

            // item still running: wait and check it again
            if (item.getConnected())
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                { }
                i--;
            }

        }

        if (failed)
            throw new FtpException(errorMessage);
    } // end method startDownloadThreads()

    public void abortDownloadThread(String name)
    {
    	FtpDownloadItem item = downloadItemsByName.get(name);
    	item.interruptTransfer();
    }
    
    public void abortDownloadThreads()
    {
    	for (int i = 0; i < downloadItems.size(); i++)
    	{
    	    FtpDownloadItem item = (FtpDownloadItem)downloadItems.get(i);
    	    item.cancelTransfer();
    	}
    }
    
	/**
	 * Downloads a directory and all its subdirectories and files into a new
	 * sub directory of the local directory, retrying after failures.
	 * @param remoteRoot The directory on the remote server to download
	 * @param maxTries number of retries after a failed attempt
	 * @param reconnectDelay seconds to sleep before reconnecting to the server
	 * @param rawTransfer if <code>true</code>, checksums of downloaded files are
	 *                    verified when the server supports it
	 * @throws FtpException an error occurred while retrieving the directory listings
	 * or the transfer failed. Directory listings of the remote directories are only
	 * retrieved once, at the beginning of the download.
	 */
    public synchronized void downloadDir(
        String remoteRoot,
        int maxTries,
        int reconnectDelay,
        boolean rawTransfer)
        throws FtpException {
        String remoteBak = getDir();
        setDir(remoteRoot);
        File localBak = getLocalDir();
        boolean success = false;

        try
        {
            String dir = getBaseName(remoteRoot);

            if (!dir.equals(UP_DIR)) //this goes after setDir
                setLocalDir(makeLocalDir(dir));

            Vector downloadList = getRemoteFileList(remoteRoot);
            Vector downloadPaths = getRemoteFilePaths(remoteRoot);

            // only need to create the paths in the local dir
            File rootPath = new File(remoteRoot);

            // create the local directory structure
            makeLocalDirectories(downloadPaths, rootPath);

            remoteRoot = getDir();
            File targetLocalDir = getLocalDir();

            for (int tries = 0; tries <= maxTries; tries++)
            {
                if (implementation.interrupted())
                    return;

                try
                {
                    downloadFileList(
                        remoteRoot,
                        targetLocalDir,
                        rawTransfer,
                        downloadList);

                    success = true;
                    break;
                }
                catch (Exception e)
                {
                    if (tries >= maxTries)
                        throw new FtpException(e.getMessage());
                    else
                        try
                        {
                            Thread.sleep(reconnectDelay * 1000); // sleep for <reconnectDelay> seconds
                        }
                        catch (InterruptedException ex)
                        { }

                    disconnect();
                    connect();
                }
            }

        }
        finally
        {
            if (success)
            {
                setDir(remoteBak);
                setLocalDir(localBak);
            }
        }
    }

    /**
     * Downloads the files of <code>downloadList</code> one after another,
     * removing each one from the list once it is done.
     */
    private void downloadFileList(
        String remoteRoot,
        File localRoot,
        boolean rawTransfer,
        Vector downloadList)
        throws IOException, FtpException {
        File newRemoteRoot = new File(remoteRoot);

        while (downloadList.size() > 0)
        {
            if (implementation.interrupted())
                return;

            setDir(remoteRoot);
            setLocalDir(localRoot);

            File path = new File((String) downloadList.elementAt(0));
            String rootRelativePath = FileUtils.getRelativePath(newRemoteRoot, path);

            if (rootRelativePath != null && !rootRelativePath.equals(""))
            {
                checkLocalName(rootRelativePath);
                setDir(rootRelativePath);
                File rootDir = makeLocalDir(rootRelativePath);
                setLocalDir(rootDir);
            }

            checkLocalName(path.getName());
            download(path.getName());

            File targetFile = new File(getLocalDir() + "" + path.getName());

            // zero-length files are not checked
            if (targetFile.length() > 0)
            {
                if (rawTransfer && isFeatureSupported(strings[8]))
                {
                    String currDir = getDir();

                    // add the path separator if it was not set
                    if (!currDir.endsWith(""))
                    {
                        if (!currDir.endsWith(""))
                            currDir += "";
                    }

                    if (!checksum(targetFile, currDir + path.getName()))
                        throw new FtpException(strings[7]);
                }
            }
            downloadList.remove(0);

        }

        return;
    }

	/**
	 * Interrupts the current transfer of the implementation.
	 */
	public void interrupt()
	{
		implementation.interrupt();
	}

	/**
	 * @return <code>true</code> if the implementation has been interrupted,
	 * <code>false</code> otherwise.
	 */
	public boolean interrupted()
	{
		return implementation.interrupted();
	}

	/**
	 * Sends a raw command to the server.
	 * @param command the command
	 * @return the server response
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 * @see #issueCommandCheck(String)
	 */
	public synchronized String issueCommand(String command) throws FtpException
	{
		return implementation.issueCommand(command);
	}

	/**
	 * Sends a raw command to the server and checks the response code.
	 * @param command the command
	 * @return the server response
	 * @throws FtpException if the command fails
	 * @see #issueCommand(String)
	 */
	public synchronized String issueCommandCheck(String command) throws FtpException
	{
		return implementation.issueCommandCheck(command);
	}

	/**
	 * Logs in to the host using the configured user name and password.
	 *
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 * @see #setUsername(String)
	 * @see #setPassword(String)
	 */
	public synchronized void login() throws FtpException
	{
		implementation.login();
	}

	/**
	 * Creates a remote directory.
	 * @param dirPath path of the directory
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void makeDir(String dirPath) throws FtpException
	{
		implementation.makeDir(dirPath);
	}

	/**
	 * Makes a directory and all of the parent directories if required.
	 * @param dirPath path name of directory to be created.
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void makeDirRecursive(String dirPath)
		throws FtpException
	{
		String rootPath = getDir();

		if (dirPath.indexOf(rootPath) == 0)
			dirPath = dirPath.substring(rootPath.length());

		StringTokenizer folderTokens = new StringTokenizer(dirPath, "");

		while (folderTokens.hasMoreElements())
		{
			String currNode = (String) folderTokens.nextElement();

			try
			{
				setDir(currNode);
			}
			catch (FtpException e)
			{
				try
				{
					makeDir(currNode);
					setDir(currNode);
				}
				catch (FtpException ff)
				{
					throw ff;
				}
			}
		}

		setDir(rootPath);
	}

	/**
	 * Makes a directory in the local directory, creating parent directories
	 * if needed.
	 * @param dirPath The directory to be created, relative to the local directory
	 * @return the directory
     */
	public synchronized File makeLocalDir(String dirPath)
	{
		File dir = new File(getLocalDir(), dirPath);
		makeParentDirs(dir);

		if (!dir.exists())
			dir.mkdir();

		return dir;
	}

	/**
	 * Deletes all files and directories matching a pattern in the current
	 * remote directory.
	 *
	 * @param pattern name pattern to match against
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #setDir(String)
	 * @see #getDir
	 */
	public synchronized void mdelete(String pattern) throws FtpException
	{
        NameFilter filenameFilter = createFilter(pattern);
		Enumeration fileList = getDirListing();

		while (fileList.hasMoreElements() &&
			!implementation.interrupted())
        {
			FtpFile file = (FtpFile) fileList.nextElement();
			String filename = file.getFilename();

			if (filenameFilter.accepts(filename))
			{

				if (file.isDirectory())
                    deleteDir(filename);
				else
					deleteFile(filename); //this will also throw exception on failure

			}
		}
	}

	/**
	 * Downloads all files named by the elements of <code>pathNames</code>
	 * from the current remote directory.
	 *
	 * @param pathNames elements whose <code>toString()</code> gives the file names
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #mdownload(String)
	 */
	public synchronized void mdownload(Enumeration pathNames)
		throws FtpException
	{
		while (pathNames.hasMoreElements() &&
			!implementation.interrupted())
        {
			String fileName = pathNames.nextElement().toString();

			if (fileName != null)
				download(fileName);

		}
	}

	/**
	 * Downloads all files matching a pattern in the current remote directory.
	 *
	 * @param pattern file name pattern to match against
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #mdownload(Enumeration)
	 * @see #getDirListingRegex(String)
	 */
	public synchronized void mdownload(String pattern) throws FtpException
	{
		NameFilter filenameFilter = createFilter(pattern);
		Enumeration fileList = getDirListing();

		while (fileList.hasMoreElements() &&
			!implementation.interrupted())
        {
			FtpFile file = (FtpFile) fileList.nextElement();
			String filename = file.getFilename();

			if (!file.isDirectory() &&
				filenameFilter.accepts(filename))
			{
				checkLocalName(filename);
				download(filename); //this will also throw exception on failure
			}

		}
	}

	/**
	 * Uploads all files named by the {@link String} elements of
	 * <code>pathNames</code> from the local directory.
	 *
	 * @param pathNames names of the files to be uploaded
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #mupload(String)
	 */
	public synchronized void mupload(Enumeration pathNames)
		throws FtpException {
		while (pathNames.hasMoreElements() &&
			!implementation.interrupted())
        {
			String fileName = (String) pathNames.nextElement();

			if (fileName != null)
				upload(fileName);

		}
	}

	/**
	 * Uploads all files matching a pattern in the local directory.
	 *
	 * @param pattern file name pattern to match against
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #mdownload(String)
	 */
	public synchronized void mupload(String pattern) throws FtpException
	{
		NameFilter filenameFilter = createFilter(pattern);
		File[] fileList = getLocalDir().listFiles();
		int index = 0;

		while (index < fileList.length &&
			!implementation.interrupted())
		{
			if (filenameFilter.accepts(fileList[index].getName()))
				upload(fileList[index]); //this will also throw exception on failure

			index++;
		}
	}

    /**
     * Issues a "NOOP" command to the FTP server.
	 *
	 * @return the response of the implementation
	 */
	public synchronized String noop() throws FtpException
	{
		return implementation.noop();
	}

	/**
	 * Reads a response from the host.
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void readResponse() throws FtpException
	{
		implementation.readResponse();
	}

	/**
	 * Removes the {@link FtpListener}.
	 * @param listener FtpListener to remove
	 */
	public synchronized void removeFtpListener(FtpListener listener)
	{
		implementation.removeListener(listener);
	}

	/**
	 * Renames a remote file.
	 * @param oldFileName the old file name
	 * @param newFileName the new file name
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void renameFile(String oldFileName, String newFileName) 
        throws FtpException
	{
		implementation.renameFile(oldFileName, newFileName);
	}

	/**
	 * Resets the implementation.
	 */
	public void reset()
	{
		implementation.reset();
	}

	/**
	 * Resumes a download into a local file of the same name.
	 *
	 * @param remoteFileName name of the file
	 * @param initialBytesReceived number of bytes already received
	 * @throws FtpException if an I/O error occurs
	 * @return the local file
	 * @see #resumeDownload(String, String, long)
	 */
    public synchronized File resumeDownload(
        String remoteFileName,
        long initialBytesReceived)
        throws FtpException {
        return resumeDownload(remoteFileName, remoteFileName, initialBytesReceived);
    }

	/**
	 * Resumes a download. The remaining data is downloaded into a temporary
	 * file and then written into the local file at offset
	 * <code>initialBytesReceived</code>. With an offset of 0 the whole file is
	 * downloaded.
	 *
	 * @param localName name of the local file, relative to the local directory
	 * @param remoteName name of the remote file
	 * @param initialBytesReceived number of bytes already received
	 * @throws FtpException if an I/O error occurs
	 * @return the local file
	 */
	public synchronized File resumeDownload(String localName, String remoteName, long initialBytesReceived)
			throws FtpException
	{
		if (initialBytesReceived == 0)
			return download(localName, remoteName);

		File outFile = new File(getLocalDir(), localName);
		File outFileTmp = new File(getLocalDir().getAbsolutePath() + File.separator +
			System.currentTimeMillis() + strings[3]);

		BufferedInputStream fis = null;
		FileOutputStream fos = null;
		RandomAccessFile raf = null;

		try
		{
			fos = new FileOutputStream(outFileTmp);
			implementation.setTargetPath(outFile.getAbsolutePath());
			implementation.setTargetFile(remoteName);

			implementation.download(fos, remoteName, initialBytesReceived);

			raf = new RandomAccessFile(outFile, strings[4]);
			raf.seek(initialBytesReceived);

			fis = new BufferedInputStream(new FileInputStream(outFileTmp));

			byte[] buffer = new byte[30 * 1024];
			int bytesRead = -1;

			while (true)
			{
				bytesRead = fis.read(buffer);

				if (bytesRead == -1)
					break;

				raf.write(buffer, 0, bytesRead);
			}
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
		finally
		{
			implementation.setTargetPath(null);
			implementation.setTargetFile(null);
			closeQuietly(fos);
			closeQuietly(fis);
			closeQuietly(raf);
			outFileTmp.delete();
		}

		return outFile;
	}

	/**
	 * Resumes an upload under the local file name.
	 *
	 * @param localFile the local {@link File} that is being uploaded
	 * @param startPoint the offset into the file to start at
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void resumeUpload(File localFile, long startPoint)
		throws FtpException
	{
		resumeUpload(localFile, localFile.getName(), startPoint);
	}

	/**
	 * Resumes an upload at byte offset <code>startPoint</code>. If enabled,
	 * the remote timestamp is set afterwards.
	 *
	 * @param localFile the local {@link File} that is being uploaded
	 * @param destPath name of file on remote server
	 * @param startPoint the offset into the file to start at
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void resumeUpload(File localFile, String destPath, long startPoint)
		throws FtpException
	{
		InputStream localInputStream = openInputStream(localFile);
		implementation.setTargetPath(localFile.getAbsolutePath());
		implementation.setTargetFile(destPath);
		boolean intrThrown = false;

		try
		{
			boolean appendMode = false;
			boolean manuallyClose = false;
			long bytesToTransfer = localFile.length();
			implementation.upload(localInputStream, destPath, appendMode, startPoint, bytesToTransfer, manuallyClose);
		}
		catch (FtpException e)
		{
			intrThrown = true;
			throw e;
		}
		finally
		{
			implementation.setTargetPath(null);
			implementation.setTargetFile(null);
			closeQuietly(localInputStream);

			try
			{
				boolean sync = intrThrown || !this.getPreserveUploadTimestamp();

				if (!sync)
					sync = implementation.interrupted();

				if (!sync)
				{
					boolean syncConnection = false;
                    boolean connected = false;

                    connected = implementation.isConnected();
                    syncConnection = !connected;

					if (syncConnection)
                    {
						implementation.connect();
						implementation.reset();
					}
					Date timestamp = new Date(localFile.lastModified());
					setFileTimestamp(destPath, timestamp);

					if (implementation.getDebug())
						implementation.getDebugStream().println(strings[2] +
                            destPath + strings[1] +
                            timestamp.toString() + "");

				}

			}
			catch (FtpException e)
			{

				if (implementation.getDebug())
					implementation.getDebugStream().println(strings[2] +
                        destPath + strings[0]);

			}

		}

	}

	/**
	 * Resumes an upload of a file in the local directory under the same name.
	 *
	 * @param localFileName name of the local file
	 * @param startPoint an offset into the file to start at
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void resumeUpload(String localFileName, long startPoint)
		throws FtpException
	{
		resumeUpload(localFileName, localFileName, startPoint);
	}

	/**
	 * Resumes an upload of a file in the local directory.
	 * @param localFileName name of the local file, relative to the local directory
	 * @param destPath name of the remote file
	 * @param startPoint number of bytes offset into the file to start at
	 * @throws FtpException if an I/O error occurs
	 * @see #upload(String, String)
	 */
	public synchronized void resumeUpload(String localFileName, String destPath, long startPoint)
		throws FtpException
	{
		File localFile = new File(getLocalDir(), localFileName);
		resumeUpload(localFile, destPath, startPoint);
	}

	/**
	 * Uploads a file. A directory is uploaded with {@link #uploadDir(File)}.
	 * If enabled, the remote timestamp is set afterwards.
	 *
	 * @param localFile the {@link File} to be uploaded
	 * @param remoteFile name of the remote file
	 * @param append whether to append to an existing remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(File localFile, String remoteFile, boolean append)
		throws FtpException
	{
		// a directory is uploaded with all its contents
		if (!localFile.isFile())
		{
			uploadDir(localFile);

			return;
		}

		InputStream localInputStream = openInputStream(localFile);

		implementation.setTargetPath(localFile.getAbsolutePath());
		implementation.setTargetFile(remoteFile);

		String currentDir = implementation.getDir();
		boolean intrThrown = false;

		try
		{
			long startPoint = 0;
			boolean manuallyClose = false;
			long bytesToTransfer = localFile.length();
			implementation.upload(localInputStream, remoteFile, append, startPoint, bytesToTransfer, manuallyClose);
		}
		catch (FtpException e)
		{
			intrThrown = true;
			throw e;
		}
		finally
		{
			implementation.setTargetPath(null);
			implementation.setTargetFile(null);
			closeQuietly(localInputStream);

			try
			{
				boolean sync = intrThrown || !implementation.getPreserveUploadTimestamp();

                if (!sync)
                    sync = implementation.interrupted();

                if (!sync)
                {
                    boolean syncConnection = false;
                    boolean connected = false;

                    connected = implementation.isConnected();
                    syncConnection = !connected;

					if (syncConnection)
                    {
						implementation.connect();
						implementation.reset();
						implementation.setDir(currentDir);
					}

					Date timestamp = new Date(localFile.lastModified());
					implementation.setFileModificationTime(remoteFile, timestamp);

					if (implementation.getDebug())
						implementation.getDebugStream().println(strings[2] +
                            remoteFile + strings[1] +
                            timestamp.toString() + "");

				}

			}
			catch (FtpException e)
			{
				try
				{
					Date timestamp = new Date(localFile.lastModified());
					implementation.setFileModificationTime(remoteFile, timestamp);

					if (implementation.getDebug())
						implementation.getDebugStream().println(strings[2] +
                            remoteFile + strings[1] +
                            timestamp.toString() + "");

				}
				catch (FtpException ex)
				{

					if (implementation.getDebug())
						implementation.getDebugStream().println(strings[2] +
                            remoteFile + strings[0]);

				}

			}

		}

	}

	/**
	 * Uploads the data of an {@link InputStream}. The stream is not closed.
	 * @see #upload(File, String, boolean)
	 */
	public synchronized void upload(InputStream in, String remoteName, boolean append)
		throws FtpException
	{
		implementation.setTargetPath(null);
		implementation.setTargetFile(remoteName);

		int fileSize = -1;

		try
		{
			fileSize = in.available();
		}
		catch (IOException e)
		{ }

		long startPoint = 0;
		boolean manuallyClose = false;

		try
		{
			implementation.upload(in, remoteName, append, startPoint, fileSize, manuallyClose);
		}
		finally
		{
			implementation.setTargetPath(null);
			implementation.setTargetFile(null);
		}

	}

	/**
	 * Uploads the data of an {@link InputStream}.
	 *
	 * @param in {@link InputStream} containing data to be sent
	 * @param remoteName name of the remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	public synchronized void upload(InputStream in, String remoteName)
		throws FtpException
	{
		upload(in, remoteName, false);
	}

	/**
	 * Uploads a file under its own name.
     * 
	 * @param localFile
	 *            the file to be sent to the server.
	 * @param append
	 *            flag passed to the implementation
	 * @throws FtpException
	 *             Rethrows IOException wrapped in FtpException
	 */
	public synchronized void upload(File localFile, boolean append)
		throws FtpException
	{
		upload(localFile, localFile.getName(), append);
	}

	/**
	 * Uploads a file under the given name.
	 *
	 * @param localFile the {@link File} to upload
	 * @param remoteName name of the remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(File localFile, String remoteName)
		throws FtpException
	{
		upload(localFile, remoteName, false);
	}

	/**
	 * Uploads a file under its own name.
	 *
	 * @param localFile the {@link File} to upload
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(File localFile) throws FtpException
	{
		upload(localFile, false);
	}

	/**
	 * Uploads a file under its name with <code>suffix</code> appended, then
	 * deletes any remote file with the file's own name and renames the
	 * uploaded file to it. Without a suffix the file is uploaded directly.
	 *
	 * @param suffix suffix for the temporary remote name
	 * @param localFile the {@link File} to upload
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(String suffix, File localFile) throws FtpException
	{
		if (!ByteDecoder.isNotEmpty(suffix))
		{
			upload(localFile, false);
			return;
		}

		String tempName;

		if (suffix.startsWith(""))
			tempName = localFile.getName() + suffix;
		else
			tempName = localFile.getName() + "" + suffix;

		String currentDir = getDir();
		upload(localFile, tempName);

		if (!isConnected())
		{
			connect();
			reset();
			setDir(currentDir);
		}

		if (!implementation.interrupted())
		{
			String name = localFile.getName();

			try
			{
				deleteFile(name);
			}
			catch (FtpException e)
			{ }

			renameFile(tempName, name);
		}
	}

	/**
	 * Uploads a file of the local directory.
	 *
	 * @param localFileName name of the local file, relative to the local directory
	 * @param remoteName name of the remote file
	 * @param append whether to append to an existing remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(String localFileName, String remoteName, boolean append)
		throws FtpException
	{
		upload(new File(getLocalDir(), localFileName), remoteName, append);
	}

	/**
	 * Uploads a file of the local directory.
	 *
	 * @param localFileName name of the local file, relative to the local directory
	 * @param remoteName name of the remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(String localFileName, String remoteName)
		throws FtpException
	{
		upload(localFileName, remoteName, false);
	}

	/**
	 * Uploads a file of the local directory under the same name.
	 *
	 * @param localFileName name of the local file, relative to the local directory
	 * @param append whether to append to an existing remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(String localFileName, boolean append)
		throws FtpException
	{
		upload(localFileName, localFileName, append);
	}

	/**
	 * Uploads a file of the local directory under the same name.
	 *
	 * @param localFileName name of the local file, relative to the local directory
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(String localFileName) throws FtpException
	{
		upload(localFileName, false);
	}

	/**
	 * Uploads the given data.
	 *
	 * @param content the data to upload
	 * @param remoteName name of the remote file
	 * @param append whether to append to an existing remote file
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException.
	 */
	public synchronized void upload(byte[] content, String remoteName, boolean append)
		throws FtpException
	{
		ByteArrayInputStream localInputStream = new ByteArrayInputStream(content);
		implementation.setTargetFile(remoteName);

		try
		{
			long startPoint = 0;
			boolean manuallyClose = false;
			long bytesToTransfer = content.length;
			implementation.upload(localInputStream, remoteName, append, startPoint, bytesToTransfer, manuallyClose);
		}
		finally
		{
			implementation.setTargetFile(null);
			closeQuietly(localInputStream);
		}

	}

	/**
	 * Uploads the given data.
     * 
	 * @param content
	 *            the data to upload
	 * @param remoteName
	 *            name of the remote file
	 * @throws FtpException
	 *             rethrows IOException wrapped in FtpException
	 */
	public synchronized void upload(byte[] content, String remoteName)
		throws FtpException
	{
		upload(content, remoteName, false);
	}

	/**
	 * Uploads a local directory and all its contents into the current
	 * remote directory.
	 * @param dir the local directory to upload
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 *
	 * @see #setDir(String)
	 * @see #getDir
	 */
	public synchronized void uploadDir( File dir)
		throws FtpException
	{
		uploadDir( dir, null);
	}

	/**
	 * Uploads a local directory and all its contents into the current
	 * remote directory. If enabled, the remote directory timestamp is set
	 * afterwards.
	 * @param localDir the local directory to upload
	 * @param filePattern suffix for temporary remote names, see
	 * {@link #upload(String, File)}
	 * @throws FtpException rethrows IOException wrapped in FtpException
	 *
	 * @see #setDir(String)
	 * @see #getDir
	 */
	public synchronized void uploadDir(File localDir, String filePattern)
		throws FtpException
	{
		FtpException ftpException = null;
		String currentDir = getDir();

		if (!localDir.exists())
			throw new FtpException(strings[15] + localDir.getAbsolutePath() + strings[17]);

		try
		{
			makeDir(localDir.getName());
		}
		catch (FtpException e)
		{ }

		setDir(localDir.getName());

		File currentLocalDir = getLocalDir();
		setLocalDir(localDir);

		try
		{
			Enumeration fileList = getLocalDirListing();

			while (fileList.hasMoreElements() &&
				!implementation.interrupted())
            {
				File file = (File) fileList.nextElement();

				if (file.isFile())
					upload(filePattern, file);
				else if (!isCurrentOrParentFile(file))
					uploadDir(file, filePattern);

			}

		}
		catch (FtpException e)
		{
			ftpException = e;
		}
		finally
		{
			setDir(currentDir);
			setLocalDir(currentLocalDir);

			try
			{
                if (getPreserveUploadTimestamp() && !interrupted())
                {
                    if (!isConnected())
                    {
                        connect();
                        reset();
                    }

					Date timestamp = new Date(localDir.lastModified());
					setFileTimestamp(localDir.getName(), timestamp);

					if (implementation.getDebug())
						implementation.getDebugStream().println(strings[16] +
	                        localDir.getName() + strings[1] +
	                        timestamp.toString() + "");
                }

			}
			catch (Exception e)
			{

				if (implementation.getDebug())
					implementation.getDebugStream().println(strings[16] +
                        localDir.getName() + strings[11]);

			}

		}

		if (ftpException != null)
			throw ftpException;

	}

	/**
	 * @see #uploadDir(File, int, int, boolean, String)
	 */
    public synchronized void uploadDir(
        File dir,
        int maxTries,
        boolean rawTransfer)
        throws FtpException {
        uploadDir(
            dir,
            maxTries,
            0,
            rawTransfer,
            null);
    }

	/**
	 * Uploads a local directory and all its contents into the current
	 * remote directory, retrying after failures.
	 *
	 * @param dir local directory to upload
	 * @param maxTries number of retries after a failed attempt
	 * @param reconnectDelay seconds to sleep before reconnecting to the server
	 * @param rawTransfer if <code>true</code>, checksums of uploaded files are
	 *                    verified when the server supports it
	 * @param filePattern suffix for temporary remote names, see
	 *                    {@link #upload(String, File)}
	 * @throws FtpException rethrows IOException wrapped in FtpException
	 */
	public synchronized void uploadDir(File dir, int maxTries, int reconnectDelay, boolean rawTransfer, String filePattern)
		throws FtpException
	{
		String currentDir = getDir();

		if (!dir.exists())
			throw new FtpException(strings[15] + dir.getAbsolutePath() + strings[17]);

		boolean success = false;

		try
		{
			makeDir(dir.getName());
		}
		catch (FtpException e)
		{ }

		setDir(dir.getName());

		File localBak = getLocalDir();
		setLocalDir(dir);
		Vector uploadList = FileUtils.listFilePaths(dir);
		String newCurrentDir = getDir();
		Vector directoryList = FileUtils.listEmptyDirectories(dir);
		makeRemoteDirectories(directoryList, dir);

        for( int tries = 0; tries <= maxTries; tries++ )
        {
            if (implementation.interrupted())
                return;

            try
            {
                uploadFileList(
                    newCurrentDir,
                    rawTransfer,
                    filePattern,
                    uploadList,
                    dir);

                success = true;
            }
            catch( Exception e )
            {
                if( tries >= maxTries )
                    throw new FtpException( e.getMessage() );

                try
                {
                    Thread.sleep( reconnectDelay * 1000 ); // sleep for <reconnectDelay> seconds
                }
                catch (InterruptedException ie) {}
                disconnect();
                connect();
            }

            if( success )
            {
                setDir(currentDir);
                setLocalDir(localBak);
                return;
            }
        }
	}

    /**
     * Multi-threaded directory upload without delay between attempts.
     *
     * @param localDir local directory to upload
     * @param maxTries number of retries after a failed attempt
     * @param rawTransfer if <code>true</code>, checksums of uploaded files are
     *                    verified when the server supports it
     * @param filePattern suffix for temporary remote names
     * @param numThreads number of threads
     *
     * @throws FtpException rethrows IOException wrapped in FtpException
     *
     * @see #uploadDir(File, int, int, boolean, String, int)
     */
    public synchronized void uploadDir(File localDir, int maxTries,
        boolean rawTransfer, String filePattern, int numThreads)
        throws FtpException
    {
        uploadDir(
            localDir,
            maxTries,
            0,
            rawTransfer,
            filePattern,
            numThreads);
    }

	/**
	 * Multi-threaded directory upload. The files are distributed over
	 * <code>numThreads</code> threads. With 0 or 1 threads,
	 * {@link #uploadDir(File, int, int, boolean, String)} is used.
	 * 
	 * @param dir local directory to upload
	 * @param maxTries number of retries after a failed attempt
	 * @param reconnectDelay seconds to sleep before reconnecting to the server
	 * @param rawTransfer if <code>true</code>, checksums of uploaded files are
	 *                    verified when the server supports it
	 * @param filePattern suffix for temporary remote names
	 * @param numThreads number of threads
	 * @throws FtpException if the number of threads is negative or the
	 *                      transfer fails
	 */
    public synchronized void uploadDir(File dir, int maxTries, int reconnectDelay,
    		boolean rawTransfer, String filePattern, int numThreads) throws FtpException
    {
		if (numThreads == AUTO || numThreads == 1)
		{
			uploadDir(dir, maxTries, reconnectDelay, rawTransfer, filePattern);

			return;
		}
		else if (numThreads < 0)
			throw new FtpException(strings[20] + numThreads + strings[19]);

		String currentDir = getDir();

		if (!dir.exists())
			throw new FtpException(strings[15] + dir.getAbsolutePath() + strings[17]);

		boolean success = false;

		try
        {
			makeDir(dir.getName());
		}
		catch (FtpException e) { }

		setDir(dir.getName());

		File localBak = getLocalDir();
		setLocalDir(dir);
		Vector uploadList = FileUtils.listFilePaths(dir);
		String newCurrentDir = getDir();
		Vector directoryList = FileUtils.listEmptyDirectories(dir);
		makeRemoteDirectories(directoryList, dir);

        for( int tries = 0; tries <= maxTries; tries++ )
        {
            if (implementation.interrupted())
                return;

            try 
            {
            	startUploadThreads(newCurrentDir, rawTransfer, filePattern, uploadList, dir, numThreads);
                success = true;
            }
            catch( Exception e )
            {
                e.printStackTrace();
                abortUploadThreads();

                if( tries >= maxTries )
                	throw new FtpException( e.getMessage() );

                try
                {
                	// sleep for <reconnectDelay> seconds 
                    Thread.sleep( reconnectDelay * 1000 ); 
                }
                catch( InterruptedException ie ) { }
                disconnect();
                connect();
            }

            if( success )
            {
                setDir(currentDir);
                setLocalDir(localBak);
                return;
            }
        }
    }

    /**
     * Starts threads which upload the files of <code>uploadList</code> and
     * waits for them to finish.
     *
     * @param remoteDir name of the remote directory to upload the files to
     * @param rawTransfer if <code>true</code>, checksums are verified
     * @param filePattern suffix for temporary remote names
     * @param uploadList paths of the files that are to be uploaded
     * @param localDir local directory the files are relative to
     * @param numThreads number of threads
     *
     * @throws FtpException if a thread reports an error
     */
    private void startUploadThreads(String remoteDir, boolean rawTransfer,
        String filePattern, Vector uploadList, File localDir, int numThreads)
        throws FtpException, IOException {
        uploadItems.clear();
        uploadItemsByName.clear();

        int numItems = uploadList.size();
        Vector threadItems = new Vector();

        for (int i = 0; i < numThreads; i++)
            threadItems.add(new Vector());

        int idx = 0;
        int nThreads = threadItems.size();

        // distribute the files over the threads in turn
        for (int i = 0; i < numItems; i++)
        {
            if (idx >= nThreads)
                idx = 0;

            Vector items = (Vector) threadItems.get(idx);
            items.add(uploadList.get(i));
            threadItems.setElementAt(items, idx++);
        }

        for (int i = 0; i < nThreads; i++)
        {
            Vector items = (Vector) threadItems.get(i);

            if (items.size() == 0)
                continue;

            FtpUploadItem item = new FtpUploadItem(
                this,
                filePattern,
                items,
                remoteDir,
                localDir,
                rawTransfer);

            uploadItems.add(item);

            for (int j = 0; j < items.size(); j++)
                uploadItemsByName.put(items.get(j).toString(), item);
        }

        for (int i = 0; i < uploadItems.size(); i++)
            ((FtpUploadItem) uploadItems.get(i)).start();

        boolean failed = false;
        String errorMessage = null;

        // wait for completion across threads
        for (int i = 0; i < uploadItems.size(); i++)
        {
            FtpUploadItem item = (FtpUploadItem) uploadItems.get(i);

            if (item.error())
            {
                failed = true;
                errorMessage = item.getErrorMessage();
            }

            if (interrupted())
            {
                abortUploadThreads();
                break;
            }

            // item still running: wait and check it again
            if (item.getConnected())
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                { }
                i--;
            }

        }

        if (failed)
            throw new FtpException(errorMessage);
    } // end method startUploadThreads()

    public void abortUploadThread(String name)
    {
    	FtpUploadItem item = uploadItemsByName.get(name);
    	item.interruptTransfer();
    }
    
    public void abortUploadThreads()
    {
    	for (int i = 0; i < uploadItems.size(); i++)
    	{
    	    FtpUploadItem item = (FtpUploadItem)uploadItems.get(i);
    	    item.cancelTransfer();
    	}
    }

	/**
	 * Uploads the files of <code>uploadList</code> one after another into the
	 * matching remote directories, removing each one from the list once it
	 * is done.
	 * @param remoteDir name of the remote directory to upload the files to
	 * @param rawTransfer if <code>true</code>, checksums are verified
	 * @param filePattern suffix for temporary remote names
	 * @param uploadList paths of the local files
     * @param dir local directory the files are relative to
	 * @throws FtpException rethrows IOException wrapped in FtpException
	 */
	private void uploadFileList(
        String remoteDir,
        boolean rawTransfer,
        String filePattern,
        Vector uploadList,
	        File dir)
		throws FtpException, IOException
	{
		while (uploadList.size() > 0)
        {
			if (implementation.interrupted())
				return;

			setDir(remoteDir);

			String currentPath = (String) uploadList.elementAt(0);
			File currentFile = new File(currentPath);

			String dirRelativePath = FileUtils.getRelativePath(dir,
				currentFile);

			// create the remote directories of the file and change into them
			if (dirRelativePath != null && !dirRelativePath.equals(""))
				ensureRemoteDirs(dirRelativePath);

			if (currentFile.isFile())
			{
				upload(filePattern, currentFile);

				// zero-length files are not checked
				if (currentFile.length() > 0 && rawTransfer && isFeatureSupported(strings[8]))
				{
					String currDir = getDir();

					// add the path separator if it was not set
					if (!currDir.endsWith(""))
					{
						if (!currDir.endsWith(""))
							currDir += "";
					}

					if (!checksum(currentFile, currDir + currentFile.getName()))
						throw new FtpException(strings[7]);
				}

			}

			uploadList.remove(currentPath);
		}

		return;
	}

	/**
	 * Uploads a file with a server chosen unique name.
	 *
	 * @see #uploadUnique(InputStream, String)
	 */
	public synchronized String uploadUnique(String localName)
		throws FtpException
	{
		return uploadUnique(localName, true);
	}

	/**
	 * Uploads a file with a server chosen unique name.
	 *
	 * @param localFileName path of the local file
	 * @param updateTimestamp if <code>true</code>, the local file name is
	 *                        passed to the server, otherwise <code>null</code>
	 *
	 * @see #uploadUnique(File, boolean)
	 */
	public synchronized String uploadUnique(String localFileName,
		boolean updateTimestamp)
		throws FtpException
	{
		return uploadUnique(new File(localFileName), updateTimestamp);
	}

	/**
	 * Uploads a file with a server chosen unique name.
	 *
	 * @see #uploadUnique(InputStream, String)
	 */
	public synchronized String uploadUnique(File localFile)
		throws FtpException
	{
		return uploadUnique(localFile, true);
	}

	/**
	 * Uploads a file with a server chosen unique name.
	 *
	 * @param localFile the local file
	 * @param updateTimestamp if <code>true</code>, the local file name is
	 *                        passed to the server, otherwise <code>null</code>
	 * @throws FtpException if an error occurs.
	 */
	public synchronized String uploadUnique(File localFile,
		boolean updateTimestamp)
		throws FtpException
	{
		InputStream fis = openInputStream(localFile);

		if (updateTimestamp)
			return uploadUnique(fis, localFile.getName());
		else
			return uploadUnique(fis, null);

	}

	/**
	 * Uploads the data of a stream with a server chosen unique name. The
	 * stream is closed afterwards.
	 *
	 * @param in {@link InputStream} containing the data to be uploaded.
	 * @param remoteName name passed to the implementation
	 * @return value returned by the implementation
	 * @throws FtpException if the upload fails
	 */
	public synchronized String uploadUnique(InputStream in, String remoteName)
		throws FtpException
	{
		implementation.setTargetFile(remoteName);

		try
		{
			return implementation.uploadUnique(in, remoteName);
		}
		finally
		{
			closeQuietly(in);
			implementation.setTargetFile(null);
		}

	}

	/**
	 * @param file {@link File} to check
	 * @return <code>true</code> if the file name refers to the current or the
	 * parent directory, <code>false</code> otherwise
	 */
	private static boolean isCurrentOrParentFile(File file)
	{
        String filename = file.getName();

		if( filename.equals("") ||
            filename.equals(UP_DIR) )
			return true;

		return false;
	}

	/**
	 * @param ftpFile {@link FtpFile} to check
	 * @return <code>true</code> if the file name refers to the current or the
	 * parent directory, <code>false</code> otherwise
	 */
	private static boolean isCurrentOrParentDir(FtpFile ftpFile)
	{
		String filename = ftpFile.getFilename();

		if( filename.equals("") ||
            filename.equals(UP_DIR) )
			return true;

		return false;
	}

	// keeps only the last element of a path
	private static String getBaseName(String dirName)
	{
		String baseName = dirName.trim();

		if (baseName.equals(""))
			return baseName;

		if (baseName.equals(""))
			return baseName;

		if (baseName.endsWith(""))
			baseName = baseName.substring(0, baseName.length() - 1);
		else if (baseName.endsWith(""))
			baseName = baseName.substring(0, baseName.length() - 1);

		if (baseName.indexOf("") != -1)
			return baseName.substring(baseName.lastIndexOf("") + 1);

		if (baseName.indexOf("") != -1)
			return baseName.substring(baseName.lastIndexOf("") + 1);

		return baseName;
	}

	/**
	 * @return a new {@link FileInputStream} for the local file
	 * @throws FtpException
	 *             if the file cannot be opened
	 */
	private static InputStream openInputStream(File localFile)
		throws FtpException
	{
		try
		{
			return new FileInputStream(localFile);
		}
		catch (FileNotFoundException e)
		{
			throw new FtpException(e.getMessage(), e);
		}

	}

	/**
	 * Determines if a remote directory contains nothing but the current and
	 * parent directory entries.
	 *
	 * @param directory {@link FtpFile} object representing the directory
	 *
	 * @throws FtpException
	 *             if the listing cannot be obtained
	 *
	 * @return <code>true</code> if directory is empty, <code>false</code> otherwise
	 */
	private boolean isDirectoryEmpty(FtpFile directory)
		throws FtpException
	{
		boolean emptyDir = true;
		String directoryPath = getDir();
		setDir(directory.getFilename());

		Enumeration enumeration = getDirListing();

		while (enumeration.hasMoreElements())
        {
			FtpFile nextFtpFile = (FtpFile) enumeration.nextElement();

			emptyDir = isCurrentOrParentDir(nextFtpFile);

			if (!emptyDir)
				break;

		}

		setDir(directoryPath);

		return emptyDir;
	}

	/**
	 * @return a new {@link FileOutputStream} for the local file
	 * @throws FtpException
	 *             if the file cannot be opened
	 */
	private static OutputStream openOutputStream(File localFile)
		throws FtpException
	{
		try
		{
			return new FileOutputStream(localFile);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}

	}

	/**
	 * Searches the current remote directory recursively and returns the paths
	 * of all empty subdirectories.
	 *
	 * @param currentDirectoryPath path prefix for the returned paths
	 *
	 * @return Vector containing the paths of the empty directories
	 *
	 * @throws FtpException
	 *             if a directory cannot be changed or listed
	 *
	 * @see #getDirListing(String)
	 */
	private Vector getRemoteFilePaths(String currentDirectoryPath)
		throws FtpException
	{
		Vector dirList = new Vector();

		Enumeration listing = getDirListing();

		if (!currentDirectoryPath.endsWith(""))
		{
			if (!currentDirectoryPath.endsWith(""))
				currentDirectoryPath += "";
		}

		while (listing.hasMoreElements())
        {
			FtpFile fileListing = (FtpFile) listing.nextElement();

			if (!fileListing.isDirectory())
				continue;

			if (isCurrentOrParentDir(fileListing))
				continue;

			if (isDirectoryEmpty(fileListing))
			{
				dirList.add(currentDirectoryPath +
					fileListing.getFilename());
				continue;
			}

			// descend into the non-empty directory
			String dir = getDir();
			setDir(fileListing.getFilename());

			dirList.addAll(getRemoteFilePaths(currentDirectoryPath +
					fileListing.getFilename()));

			setDir(dir);
		}

		return dirList;
	}

	/**
	 * Counts files in a remote directory and its subdirectories.
     * 
	 * @param currentDirectory the directory to count files in
	 * @see #getRecursiveDirectorySize(String)
	 * @return number of files, or the count obtained before an error
	 */
	public synchronized int getRecursiveDirectoryFileCount(
		String currentDirectory)
	{
		int fileCount = 0;

		try
		{
			String currDir = getDir();
			setDir(currentDirectory);
			try
			{
				fileCount = getRemoteFileList(CURRENT_DIR).size();
			}
			finally
			{
				setDir(currDir );
			}
		}
		catch (FtpException fx)
		{ }

		return fileCount;
	}

	/**
	 * Calculates the size of all files in a remote directory and its
	 * subdirectories.
     * 
	 * @param currentDirectory the directory to measure
	 * @see #getRecursiveDirectoryFileCount(String)
	 * @return the number of bytes, or the sum obtained before an error
	 */
	public synchronized long getRecursiveDirectorySize(String currentDirectory)
	{
		long dirSize = 0;

		try
		{
			String currDir = getDir();
			setDir(currentDirectory);
			try
			{
				Vector fileList = getRemoteFileList(CURRENT_DIR);

				for (int i = 0; i < fileList.size(); i++)
					dirSize += getFilesize(fileList.elementAt(i).toString());
			}
			finally
			{
				setDir(currDir);
			}
		}
		catch (FtpException fx)
		{ }

		return dirSize;
	}

	/**
	 * Searches the current remote directory recursively and returns the paths
	 * of all files.
     * 
	 * @param currentDirectory not used
	 *
	 * @see #getDirListing(String)
	 *
	 * @return Vector containing remote file paths
	 */
	public synchronized Vector getRemoteFileList(String currentDirectory)
		throws FtpException
	{
        Enumeration listing = getDirListing();
        Vector files = new Vector();
        String currDir = getDir();

        if (!currDir.endsWith(""))
        {
            if (!currDir.endsWith(""))
                currDir += "";
        }

        while (listing.hasMoreElements())
        {
            FtpFile fileListing = (FtpFile) listing.nextElement();

            if (fileListing.isDirectory())
            {
                if (isCurrentOrParentDir(fileListing))
                    continue;

                String dirCurrent = getDir();
                setDir(fileListing.getFilename());

                // recursively traverse the sub-directory
                files.addAll(getRemoteFileList(currDir));

                setDir(dirCurrent);
            }
            else
                files.add(currDir + fileListing.getFilename());

        }

        return files;
    }

    /**
     * Searches the current remote directory recursively and returns the
     * {@link FtpFile} objects of all files.
     * @param currentDirectory not used
     * @return Vector containing remote file entries
     * @see #getDirListing(String)
     */
    public synchronized Vector<FtpFile> getRemoteFileObjectList(String currentDirectory) throws FtpException
    {
        Enumeration listing = getDirListing();
    	Vector<FtpFile> files = new Vector<FtpFile>();
        String currDir = getDir();

        if (!currDir.endsWith(""))
        {
            if (!currDir.endsWith(""))
                currDir += "";
        }

        while (listing.hasMoreElements())
        {
            FtpFile fileListing = (FtpFile) listing.nextElement();

        	if (fileListing.isDirectory())
        	{
        		if (isCurrentOrParentDir(fileListing))
        			continue;

        		String dirCurrent = getDir();
        		setDir(fileListing.getFilename());

        		// recursively traverse the sub-directory
        		files.addAll(getRemoteFileObjectList(currDir));

        		setDir(dirCurrent);
        	}
        	else
            {
                files.add(fileListing);
            }
        }

        return files;
    }

	/**
	 * Closes a stream, ignoring <code>null</code> and errors.
     * 
	 * @param b the {@link InputStream} that should be closed
	 */
	private static void closeQuietly(InputStream b)
	{

		if (b == null)
			return;

		try
		{
			b.close();
		}
		catch (IOException e)
		{ }

	}

	/**
	 * Closes a stream, ignoring <code>null</code> and errors.
     * 
	 * @param b the {@link OutputStream} that should be closed
	 */
	private static void closeQuietly(OutputStream b)
	{

		if (b == null)
			return;

		try
		{
			b.close();
		}
		catch (IOException e)
		{ }

	}

	/**
	 * Closes a file, ignoring <code>null</code> and errors.
     * 
	 * @param b the {@link RandomAccessFile} that should be closed
	 */
	private static void closeQuietly(RandomAccessFile b)
	{

		if (b == null)
			return;

		try
		{
			b.close();
		}
		catch (Exception ex)
		{ }

	}

	/**
	 * Creates the remote directories for the given local directories,
	 * relative to <code>baseDir</code>.
     * 
	 * @param dirsToCopy {@link Vector} containing local directory paths
	 * @param baseDir root directory the paths are relative to
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	private void makeRemoteDirectories(Vector dirsToCopy, File baseDir)
		throws FtpException
	{
		try
		{
			Enumeration dirNames = dirsToCopy.elements();
			String currentDir = getDir();

			if (!currentDir.endsWith(""))
			{
				if (!currentDir.endsWith(""))
					currentDir += "";
			}

			while (dirNames.hasMoreElements())
            {
				String nextElement = (String) dirNames.nextElement();

				File dir = new File(nextElement);
				String relativeDirPath = FileUtils.getRelativePath(
					baseDir, dir, false);

				ensureRemoteDirs(
					relativeDirPath);
				setDir(currentDir);

			}
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage());
		}

	}

	/**
	 * Creates the local directories for the given remote directories,
	 * relative to <code>baseDir</code>.
	 * @param dirsToCopy {@link Vector} containing directory paths
	 * @param baseDir root directory the paths are relative to
	 * @throws FtpException rethrows {@link IOException} wrapped in FtpException
	 */
	private void makeLocalDirectories(Vector dirsToCopy, File baseDir)
		throws FtpException
	{
		for (Enumeration dirNames = dirsToCopy.elements();
			dirNames.hasMoreElements(); )
        {

			String nextElement = (String) dirNames.nextElement();
			File dir = new File(nextElement);

			String relativeDirPath = null;

			try
            {
				relativeDirPath = FileUtils.getRelativePath(
					baseDir, dir, false);
			}
			catch (IOException e)
			{
				throw new FtpException(e.getMessage());
			}

			if (relativeDirPath != null && !relativeDirPath.equals(""))
			{
				checkLocalName(relativeDirPath);
				makeLocalDir(relativeDirPath);
			}

		}

	}

	/**
	 * Recursively creates the remote directories of the given path and
	 * changes into them.
	 *
	 * @param dirPath directory path
	 */
	private void ensureRemoteDirs(String dirPath)
		throws FtpException
	{
		File dir = new File(dirPath);
		String parentdir = dir.getParent();

		if (parentdir != null)
			ensureRemoteDirs(dir.getParent());

		parentdir = dir.getName();

		try
        {
			if ((parentdir != null) &&
				!(parentdir.equals("")))
				makeDir(parentdir);

		}
		catch (FtpException e)
		{ }

		setDir(parentdir);
	}

	/**
	 * Computes the CRC checksum of the stream data.
	 *
	 * @throws FtpException thrown when the checksum cannot be computed.
	 * @return hexadecimal {@link String} representing the checksum
	 */
	private String computeChecksum(InputStream in)
		throws FtpException
	{
		try
		{
			return Long.toHexString(new CRCComputer().compute(in, in.available()));


		}
		catch (Exception e)
		{
			throw new FtpException(e.getMessage(), e);
		}

	}

	/**
	 * Returns a checksum for a local file.
	 * @param localFile
	 *            {@link File} pointing to file on local file system
	 * @return {@link String} representing checksum
	 * @throws FtpException re-throws {@link IOException} wrapped in FtpException
	 */
	public String getLocalChecksum(File localFile)
		throws FtpException
	{
		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(localFile);

			return computeChecksum(fis);

		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
		finally
		{
			IoUtils.closeQuietly(fis);
		}

	}

	/**
	 * Asks the server for the checksum of a remote file. If the command fails
	 * and the file name contains a space, the command is sent again with the
	 * file name enclosed.
	 *
	 * @throws FtpException if the server does not support the feature or the
	 *                      command fails
	 * @return {@link String} containing checksum of remote file specified by <code>fileName</code> 
	 */
	public String getRemoteFileChecksum(String fileName)
		throws FtpException
	{
		if (!isFeatureSupported(strings[8]))
			throw new FtpException(strings[13]);

		String remoteCmd = strings[14] + fileName;
		String response = "";

		try
		{
			response = issueCommandCheck(remoteCmd);

		}
		catch (FtpException e)
		{
			int spaceIndex = remoteCmd.indexOf(" ");
			String tmpResponse = remoteCmd.substring(spaceIndex + 1, remoteCmd.length());

			if (tmpResponse.indexOf(" ") == -1)
				throw e;

			tmpResponse = issueCommandCheck(
					remoteCmd.substring(0, spaceIndex + 1) + "" +
					remoteCmd.substring(spaceIndex + 1, remoteCmd.length()) + "");

			response = tmpResponse;
		}

		StringTokenizer tokens = new StringTokenizer(response);
		tokens.nextToken(); //skips the first token of the response

		return tokens.nextToken();
	}

	/**
	 * Compares the checksum of the stream data with the remote file checksum.
	 *
	 * @throws FtpException re-throws errors wrapped in {@link FtpException}.
	 * @return <code>true</code> if checksums match, <code>false</code> if they do not match
	 */
	private boolean verifyChecksum(InputStream in, String remoteFileName)
		throws FtpException
	{
		try
		{
			String fileChecksum = computeChecksum(in);
			return fileChecksum.equalsIgnoreCase(
					getRemoteFileChecksum(remoteFileName));


		}
		catch (Exception e)
		{
			throw new FtpException(e.getMessage(), e);
		}

	}

	/**
	 * Creates the missing parent directories of the specified local file.
     * 
	 * @param file local file whose parents should exist
	 */
	private void makeParentDirs(File file)
	{
		String parentPath = file.getParent();
		File dir = new File(parentPath);

		if (!dir.exists())
        {
			makeParentDirs(dir);
			dir.mkdir();
		}

	}

	/**
	 * Checks that a name taken from a remote listing resolves to a location
	 * inside the local directory.
	 *
	 * @param name name relative to the local directory
	 * @throws FtpException if the name resolves outside the local directory
	 */
	private void checkLocalName(String name)
		throws FtpException
	{
		try
		{
			String base = getLocalDir().getCanonicalPath();
			String target = new File(getLocalDir(), name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;

			if (!target.equals(base) && !target.startsWith(prefix))
				throw new FtpException("Invalid file name: " + name);
		}
		catch (IOException e)
		{
			throw new FtpException(e.getMessage(), e);
		}
	}

	/**
	 * Initializes the local dir with the canonical path of the working
	 * directory.
	 */
	private synchronized void initLocalDir()
	{
		File cwd = new File("");
		String path = "";

		try
		{
			path = cwd.getCanonicalPath().replace('\\', '/');
		}
		catch (IOException e)
		{ }

		localDir = new File(path);
	}

	/**
	 * Creates a file name filter for the given pattern. An empty pattern
	 * matches everything.
     * 
	 * @param pattern The pattern to match file names against
	 * @return a filter accepting all names if no pattern is given, otherwise
	 * a filter based on the supplied pattern
	 */
	private NameFilter createFilter(String pattern)
		throws FtpException
	{
		try
        {
			return ByteDecoder.isNotEmpty(pattern) ? filterFactory.createFilter(pattern) : new AcceptAllFilter();
		}
		catch (Exception e)
		{
			throw new FtpException(e.getMessage(), e);
		}
	}

    static FtpImplementation getImplementation(Ftp ftp) {
        return ftp.implementation;
    }

    static void ensureRemoteDirsFor(Ftp ftp, String dirs) throws FtpException {
        ftp.ensureRemoteDirs(dirs);
    }

    private static final String[] strings =
        new String[] {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
        };


    class FtpDownloadItem extends Thread {
        private Ftp source = null;
        private Ftp worker = null;
        private Vector files = null;
        private boolean verify = false;
        private String remoteDir = null;
        private File localDir = null;
        private boolean connected = true;
        private boolean cancelled = false;
        private boolean failed = false;
        private String errorMessage = null;

        public FtpDownloadItem(Ftp source, Vector files, boolean verify, String remoteDir, File localDir) {
            this.source = source;
            this.files = files;
            this.verify = verify;
            this.remoteDir = remoteDir;
            this.localDir = localDir;
            this.worker = new Ftp(source.getHostname(), source.getUsername(), source.getPassword());
            this.worker.setTimezone(source.getTimeZone());
            this.worker.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
            this.worker.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
            this.worker.setPassive(source.getPassive());
            this.worker.setPort(source.getPort());
            this.worker.setConnectBeforeCommand(source.getConnectBeforeCommand());
            this.worker.setBlockTransferSize(source.getBlockTransferSize());
            this.worker.setCompression(source.getCompression());
            this.worker.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
            this.worker.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
            this.worker.setFtpFileParser(source.getFtpFileParser());
            this.worker.setLocalDir(source.getLocalDir());
            this.worker.setLinger(source.getLinger());
            this.worker.setDebug(source.getDebug());
            this.worker.setDebugStream(source.getDebugStream());
            try {
                this.worker.setNATAddress(source.getNATAddress());
            }
            catch (Exception exc) {
                // empty catch block
            }
            this.worker.setPortAddress(source.getPortAddress());
            this.worker.setProxyAuthentication(Ftp.getImplementation(source).getProxyUsername(), Ftp.getImplementation(source).getProxyPassword());
            this.worker.setProxyHost(Ftp.getImplementation(source).getProxyHostname(), Ftp.getImplementation(source).getProxyPort());
            this.worker.setProxyType(Ftp.getImplementation(source).getProxyType());
            this.worker.setTimeout(source.getTimeout());
            this.worker.setUseEPRT(source.getUseEPRT());
            this.worker.setUseEPSV(source.getUseEPSV());
            Ftp.getImplementation(this.worker).setListeners(Ftp.getImplementation(source).getListeners());
        }

        public boolean getConnected() {
            return this.connected;
        }

        public void interruptTransfer() {
            try {
                this.worker.interrupt();
            }
            catch (Exception exc) {
                // empty catch block
            }
        }

        public void cancelTransfer() {
            try {
                this.cancelled = true;
                this.worker.interrupt();
            }
            catch (Exception exc) {
            }
            finally {
                this.connected = false;
            }
        }

        public boolean error() {
            return this.failed;
        }

        public String getErrorMessage() {
            return this.errorMessage;
        }

        @Override
        public void run() {
            int mode;
            try {
                this.worker.connect();
                this.connected = true;
                mode = Ftp.getImplementation(this.source).getTransferMode();
                if (mode == ASCII) {
                    this.worker.setAscii();
                } else if (mode == BINARY) {
                    this.worker.setBinary();
                } else if (mode == AUTO) {
                    this.worker.setAuto(true);
                }
                Enumeration e = this.files.elements();
                while (e.hasMoreElements() && !this.cancelled) {
                    File remoteName;
                    this.worker.reset();
                    this.worker.setDir(this.remoteDir);
                    this.worker.setLocalDir(this.localDir);
                    String itemName = (String)e.nextElement();
                    remoteName = new File(itemName);
                    String remotePath = FileUtils.getRelativePath(new File(this.remoteDir), remoteName);
                    if (remotePath != null && !remotePath.equals("")) {
                        this.worker.setDir(remotePath);
                        this.worker.setLocalDir(this.worker.makeLocalDir(remotePath));
                    }
                    try {
                        this.worker.download(remoteName.getName());
                        File localFile = new File(this.worker.getLocalDir() + "" + remoteName.getName());
                        if (localFile.length() > 0L && this.verify && this.source.isFeatureSupported("")) {
                            String checksumFile = this.worker.getDir();
                            if (!checksumFile.endsWith("") && !checksumFile.endsWith("")) {
                                checksumFile = checksumFile + "";
                            }
                            if (!this.worker.checksum(localFile, checksumFile += remoteName.getName())) {
                                throw new FtpException("");
                            }
                        }
                    }
                    catch (FtpException exc) {
                        if (this.worker.interrupted()) continue;
                        this.failed = true;
                        this.errorMessage = exc.getMessage();
                        Iterator iterator = Ftp.getImplementation(Ftp.this).getListeners().iterator();
                        while (iterator.hasNext()) {
                            FtpListener listener = (FtpListener)iterator.next();
                            if (!(listener instanceof FtpErrorListener)) continue;
                            ((FtpErrorListener)listener).error(new FtpErrorEvent(this, remoteName.getName(), this.remoteDir + "" + remotePath, this.localDir + File.separator + remotePath + File.separator + remoteName.getName(), 1));
                        }
                        exc.printStackTrace();
                    }
                }
            }
            catch (Exception exc) {
                this.failed = true;
                this.errorMessage = exc.getMessage();
            }
            finally {
                this.worker.disconnect();
                this.connected = false;
            }
        }
    }

    class FtpUploadItem extends Thread {
        private Ftp source = null;
        private Ftp worker = null;
        private String suffix = null;
        private Vector files = null;
        private String remoteDir = null;
        private boolean connected = true;
        private File currentFile = null;
        private File localDir = null;
        private boolean verify = false;
        private boolean cancelled = false;
        private boolean failed = false;
        private String errorMessage = null;

        public FtpUploadItem(Ftp source, String suffix, Vector files, String remoteDir, File localDir, boolean verify) {
            this.source = source;
            this.suffix = suffix;
            this.files = files;
            this.remoteDir = remoteDir;
            this.localDir = localDir;
            this.verify = verify;
            this.worker = new Ftp(source.getHostname(), source.getUsername(), source.getPassword());
            this.worker.setTimezone(source.getTimeZone());
            this.worker.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
            this.worker.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
            this.worker.setPassive(source.getPassive());
            this.worker.setPort(source.getPort());
            this.worker.setConnectBeforeCommand(source.getConnectBeforeCommand());
            this.worker.setBlockTransferSize(source.getBlockTransferSize());
            this.worker.setCompression(source.getCompression());
            this.worker.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
            this.worker.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
            this.worker.setFtpFileParser(source.getFtpFileParser());
            this.worker.setLocalDir(source.getLocalDir());
            this.worker.setLinger(source.getLinger());
            try {
                this.worker.setNATAddress(source.getNATAddress());
            }
            catch (Exception exc) {
                // empty catch block
            }
            this.worker.setPortAddress(source.getPortAddress());
            this.worker.setProxyAuthentication(Ftp.getImplementation(source).getProxyUsername(), Ftp.getImplementation(source).getProxyPassword());
            this.worker.setProxyHost(Ftp.getImplementation(source).getProxyHostname(), Ftp.getImplementation(source).getProxyPort());
            this.worker.setProxyType(Ftp.getImplementation(source).getProxyType());
            this.worker.setTimeout(source.getTimeout());
            this.worker.setUseEPRT(source.getUseEPRT());
            this.worker.setUseEPSV(source.getUseEPSV());
            Ftp.getImplementation(this.worker).setListeners(Ftp.getImplementation(source).getListeners());
        }

        public boolean getConnected() {
            return this.connected;
        }

        public void interruptTransfer() {
            try {
                this.worker.interrupt();
            }
            catch (Exception exc) {
                // empty catch block
            }
        }

        public void cancelTransfer() {
            try {
                this.cancelled = true;
                this.worker.interrupt();
            }
            catch (Exception exc) {
                // empty catch block
            }
        }

        public boolean error() {
            return this.failed;
        }

        public String getErrorMessage() {
            return this.errorMessage;
        }

        @Override
        public void run() {
            int mode;
            try {
                this.worker.connect();
                this.connected = true;
                mode = Ftp.getImplementation(this.source).getTransferMode();
                if (mode == ASCII) {
                    this.worker.setAscii();
                } else if (mode == BINARY) {
                    this.worker.setBinary();
                } else if (mode == AUTO) {
                    this.worker.setAuto(true);
                }
                Enumeration e = this.files.elements();
                while (e.hasMoreElements() && !this.cancelled) {
                    String relative;
                    this.worker.reset();
                    this.worker.setDir(this.remoteDir);
                    String path = (String)e.nextElement();
                    this.currentFile = new File(path);
                    if ((relative = FileUtils.getRelativePath(this.localDir, this.currentFile)) != null && !relative.equals("")) {
                        Ftp.ensureRemoteDirsFor(this.worker, relative);
                    }
                    if (this.currentFile.isFile()) {
                        try {
                            String checksumFile;
                            this.worker.upload(this.suffix, this.currentFile);
                            if (this.currentFile.length() > 0L && this.verify && this.source.isFeatureSupported("")) {
                                checksumFile = this.worker.getDir();
                                if (!checksumFile.endsWith("") && !checksumFile.endsWith("")) {
                                    checksumFile = checksumFile + "";
                                }
                                if (!this.worker.checksum(this.currentFile, checksumFile += this.currentFile.getName())) {
                                    throw new FtpException("");
                                }
                            }
                        }
                        catch (FtpException exc) {
                            if (this.worker.interrupted()) continue;
                            this.failed = true;
                            this.errorMessage = exc.getMessage();
                            Iterator iterator = Ftp.getImplementation(Ftp.this).getListeners().iterator();
                            while (iterator.hasNext()) {
                                FtpListener listener = (FtpListener)iterator.next();
                                if (!(listener instanceof FtpErrorListener)) continue;
                                ((FtpErrorListener)listener).error(new FtpErrorEvent(this, this.currentFile.getName(), this.worker.getDir(), this.currentFile.getPath(), 0));
                            }
                            exc.printStackTrace();
                        }
                    }
                }
            }
            catch (Exception exc) {
                this.failed = true;
                this.errorMessage = exc.getMessage();
            }
            finally {
                this.worker.disconnect();
                this.connected = false;
            }
        }
    }
}
