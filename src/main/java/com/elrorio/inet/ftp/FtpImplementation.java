package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public abstract class FtpImplementation {
  private static final String[] encodedStrings;

  static {
    String[] s = new String[6];
    char[] c0 = "".toCharArray();
    int c0l = c0.length;
    for (int i0 = 0; c0l > i0; i0++) {
      c0[i0] = (char) (c0[i0] ^ (i0 % 5 == 0 ? 75 : i0 % 5 == 1 ? 75 : i0 % 5 == 2 ? 13 : i0 % 5 == 3 ? 41 : 116));
    }
    DEFAULT_PROXY_TYPE = new String(c0).intern();
    char[] c1 = "".toCharArray();
    int c1l = c1.length;
    for (int i1 = 0; c1l > i1; i1++) {
      c1[i1] = (char) (c1[i1] ^ (i1 % 5 == 0 ? 75 : i1 % 5 == 1 ? 75 : i1 % 5 == 2 ? 13 : i1 % 5 == 3 ? 41 : 116));
    }
    s[0] = new String(c1).intern();
    char[] c2 = "".toCharArray();
    int c2l = c2.length;
    for (int i2 = 0; c2l > i2; i2++) {
      c2[i2] = (char) (c2[i2] ^ (i2 % 5 == 0 ? 75 : i2 % 5 == 1 ? 75 : i2 % 5 == 2 ? 13 : i2 % 5 == 3 ? 41 : 116));
    }
    s[1] = new String(c2).intern();
    char[] c3 = "".toCharArray();
    int c3l = c3.length;
    for (int i3 = 0; c3l > i3; i3++) {
      c3[i3] = (char) (c3[i3] ^ (i3 % 5 == 0 ? 75 : i3 % 5 == 1 ? 75 : i3 % 5 == 2 ? 13 : i3 % 5 == 3 ? 41 : 116));
    }
    s[2] = new String(c3).intern();
    char[] c4 = "".toCharArray();
    int c4l = c4.length;
    for (int i4 = 0; c4l > i4; i4++) {
      c4[i4] = (char) (c4[i4] ^ (i4 % 5 == 0 ? 75 : i4 % 5 == 1 ? 75 : i4 % 5 == 2 ? 13 : i4 % 5 == 3 ? 41 : 116));
    }
    s[3] = new String(c4).intern();
    char[] c5 = "".toCharArray();
    int c5l = c5.length;
    for (int i5 = 0; c5l > i5; i5++) {
      c5[i5] = (char) (c5[i5] ^ (i5 % 5 == 0 ? 75 : i5 % 5 == 1 ? 75 : i5 % 5 == 2 ? 13 : i5 % 5 == 3 ? 41 : 116));
    }
    s[4] = new String(c5).intern();
    char[] c6 = "".toCharArray();
    int c6l = c6.length;
    for (int i6 = 0; c6l > i6; i6++) {
      c6[i6] = (char) (c6[i6] ^ (i6 % 5 == 0 ? 75 : i6 % 5 == 1 ? 75 : i6 % 5 == 2 ? 13 : i6 % 5 == 3 ? 41 : 116));
    }
    s[5] = new String(c6).intern();
    encodedStrings = s;
  }

  /**
   * The listeners associated with this component.
   */
  private Vector listeners = new Vector();

  /**
   * The Ftp object associated with this implementation.
   */
  protected Ftp ftp = null;
  /**
   * The default timeout period, in milliseconds.
   */
  protected static final int DEFAULT_TIMEOUT = 30000;
  /**
   * The timeout value.
   */
  protected int timeout = DEFAULT_TIMEOUT;
  /**
   * The default keep alive value.
   */
  protected static final boolean DEFAULT_KEEPALIVE = false;
  /**
   * The keep alive value.
   */
  protected boolean keepAlive = DEFAULT_KEEPALIVE;
  /**
   * The default linger value.
   */
  private static final int DEFAULT_LINGER = -1;
  /**
   * The linger value.
   */
  protected int linger = DEFAULT_LINGER;
  /**
   * The default block size, in bytes.
   */
  private static final int DEFAULT_BLOCK_SIZE = 8 * 1024;
  /**
   * The size of the transfer buffer, in bytes.
   */
  protected int blockSize = DEFAULT_BLOCK_SIZE;
  /**
   * The default FTP server port.
   */
  protected static final int DEFAULT_FTP_PORT = 21;
  /**
   * The default SFTP server port.
   */
  protected static final int DEFAULT_SFTP_PORT = 22;
  /**
   * The host address.
   */
  protected String host = null;
  /**
   * The port address.
   */
  protected String portAddress = null;
  /**
   * The port number.
   */
  protected int port = 0;
  /**
   * The FTP user name.
   */
  protected String user = null;
  /**
   * The FTP password.
   */
  protected String password = null;
  /**
   * The FTP account name.
   */
  protected String account = null;
  /**
   * The FTP character encoding.
   */
  protected String encoding = null;
  /**
   * Indicates that the transfer should be immediately terminated.
   */
  protected volatile boolean interrupted = false;

  /**
   * The name of an individual file to upload or download to or from the current
   * remote directory.
   */
  protected String targetFile = null;

  /**
   * The path relative to the current directory in which the remote server
   * should operate.
   */
  protected String targetPath = null;
  /**
   * A boolean indicating if the debug mode is enabled.  When the debug mode is
   * enabled, debug information is written to a PrintStream.
   */
  protected boolean debug = false;
  /**
   * The PrintStream where debug information is written.  This printstream is
   * System.out by default.
   */
  protected PrintStream debugStream = System.out;


  /**
   * Set to true if the ftp will automatically select the mode.
   */
  protected boolean autoMode = false;

  /**
   * The character encoding used on the wire.
   * NULL/"" means use default encoding.
   */
  protected String encodingWire = null;

  /**
   * Character encoding to use on disk.
   */
  protected String encodingDisk = null;
  /**
   * Whether to auto detect IPv6 server hosts.
   */
  protected boolean autoDetectIpv6 = false;

  /**
   * The default proxy port.
   */
  private static final int DEFAULT_PROXY_PORT = 1080;
  /**
   * The default proxy type.
   */
  private static final String DEFAULT_PROXY_TYPE;

  /*The proxy server username*/
  protected String proxyUsername;
  /*The proxy server password*/
  protected String proxyPassword;
  /*The proxy server hostname*/
  protected String proxyHostname;
  /*The proxy server port (1080 by default)*/
  protected int proxyPort = DEFAULT_PROXY_PORT;
  /*The type of proxy server */
  protected String proxyType = DEFAULT_PROXY_TYPE;

  /**
   * Whether to preserve the timestamp of uploaded files.
   */
  private boolean preserveUploadTimestamp = false;
  private boolean preserveDownloadTimestamp = false;

  /**
   * The time zone.
   */
  private TimeZone timeZone = TimeZone.getTimeZone(encodedStrings[0]);

  public synchronized void setFtp(final Ftp ftp) {
    if (null == ftp) {
      throw new NullPointerException();
    }
    this.ftp = ftp;
  }

  public synchronized void setTimezone(final TimeZone tz) {
    this.timeZone = tz;
  }

  public synchronized TimeZone getTimeZone() {
    return this.timeZone;
  }

  public synchronized void setPreserveDownloadTimestamp(final boolean preserveDownloadTimestamp_) {
    this.preserveDownloadTimestamp = preserveDownloadTimestamp_;
  }

  public synchronized boolean getPreserveDownloadTimestamp() {
    return this.preserveDownloadTimestamp;
  }

  public synchronized boolean getPreserveUploadTimestamp() {
    return preserveUploadTimestamp;
  }

  public synchronized void setPreserveUploadTimestamp(final boolean preserveTimestamp) {
    this.preserveUploadTimestamp = preserveTimestamp;
  }

  /**
   * Sets the auto detect IPv6 setting.
   *
   * @param autoDetectIpv6 true to auto detect IPv6 server hosts
   * @see #getAutoDetectIpv6
   */
  public synchronized void setAutoDetectIpv6(final boolean autoDetectIpv6) {
    this.autoDetectIpv6 = autoDetectIpv6;
  }

  /**
   * Gets the auto detect IPv6 setting.
   *
   * @return true if IPv6 server hosts are auto detected
   * @see #setAutoDetectIpv6
   */
  public synchronized boolean getAutoDetectIpv6() {
    return this.autoDetectIpv6;
  }

  /**
   * Gets the hostname for the connection.
   *
   * @return the hostname of the connection
   */
  public synchronized String getHost() {
    return host;
  }

  /**
   * Gets the account for the connection.
   *
   * @return the account of the connection
   */
  public synchronized String getAccount() {
    return account;
  }

  public synchronized void setAuto(final boolean auto) {
    this.autoMode = auto;
  }

  /**
   * Sets the host for the connection.
   *
   * @param host the host name
   */
  public synchronized void setHost(final String host) {
    this.host = host;
  }

  /**
   * Sets the account for the connection.
   *
   * @param account the account name
   */
  public synchronized void setAccount(final String account) {
    this.account = account;
  }

  /**
   * Gets the port number for the connection.
   *
   * @return the port number
   */
  public synchronized int getPort() {
    return port;
  }

  /**
   * Sets the FTP port number for the connection.
   *
   * @param port the FTP port number
   */
  public synchronized void setPort(final int port) {
    this.port = port;
  }

  /**
   * Gets the username of the account.
   *
   * @return the username of the account
   */
  public synchronized String getUser() {
    return this.user;
  }

  /**
   * Sets the username for the account.
   *
   * @param user a string containing the user name
   */
  public synchronized void setUser(final String user) {
    this.user = user;
  }


  public abstract void setUseEPSV(final boolean epsv);

  public abstract boolean getUseEPSV();

  public abstract void setUseEPRT(final boolean eprt);

  public abstract boolean getUseEPRT();

  /**
   * Gets the password of the account.
   *
   * @return the password of the account
   */
  public synchronized String getPassword() {
    return this.password;
  }

  /**
   * Sets the password for the account.
   *
   * @param password a string containing the password
   */
  public synchronized void setPassword(final String password) {
    this.password = password;
  }


  /**
   * Gets the timeout for the FTP session.
   *
   * @return the number of milliseconds that define the timeout period
   */
  public synchronized int getTimeout() {
    return timeout;
  }

  /**
   * Sets the timeout period for the FTP session.
   *
   * @param timeout the period, in milliseconds to define the timeout period defined
   *                for this connection.
   */
  public synchronized void setTimeout(final int timeout) {
    this.timeout = (timeout > 0) ? timeout : 0;
  }

  /**
   * Sets the linger value for the socket.
   *
   * @param linger the linger value
   */
  public synchronized void setLinger(final int linger) {
    this.linger = linger;
  }

  /**
   * Returns the linger value for the socket.
   *
   * @return the linger value
   */
  public synchronized int getLinger() {
    return linger;
  }

  /**
   * Enables or disables the keep alive value.
   *
   * @param keepAlive whether to enable keep alive
   */
  public synchronized void setKeepAlive(final boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  /**
   * Returns the keep alive value. The argument is not used.
   *
   * @return whether keep alive is enabled
   */
  public synchronized boolean getKeepAlive(final boolean ignored) {
    return this.keepAlive;
  }

  /**
   * Return the character encoding for the FTP session
   *
   * @return the current character encoding used
   */
  public synchronized String getEncoding() {
    return getDiskEncoding();
  }

  /**
   * Sets the character encoding for the FTP session
   *
   * @param encoding the character encoding to use when writing to disk
   */
  public synchronized void setEncoding(final String encoding) {
    setDiskEncoding(encoding);
  }

  /**
   * Sets the behaviour of throwing an exception on the SIZE command when the
   * file is transfered in ascii mode.
   *
   * @param throwSizeException {@code true} if an exception should be thrown,
   *                           otherwise it does not throw an exception.
   */
  public abstract void setErrorOnSizeCommand(final boolean throwSizeException);

  /**
   * Returns wether or not the FTP library will throw an exception when handling
   * the SIZE ASCII command.
   *
   * @return {@code true} if an exception will be thrown when this behaviour is
   * found, otherwise {@code false}.
   */
  public abstract boolean getErrorOnSizeCommand();

  public boolean interrupted() {
    return interrupted;
  }

  public void interrupt() {
    interrupted = true;
  }

  /**
   * Clears the interrupted flag.
   */
  public void reset() {
    interrupted = false;
  }

  /**
   * Connect to an FTP Server.
   *
   * @throws FtpException if there is a problem connecting.
   */
  public abstract void connect() throws FtpException;

  /**
   * Determines which port to use on the server in effecting passive mode data
   * transfers.
   *
   * @param dataPort the port on the server to use in passive data transfers.
   */
  public abstract void setDataPort(final int dataPort);

  /**
   * Returns the data port.
   *
   * @return the data port.
   */
  public abstract int getDataPort();

  /**
   * Sets whether a connect is automatically done prior to a Command.
   *
   * @param connectBeforeCommand boolean indicates whether a connection will be automatically done before
   *                             the next Command.
   */
  public abstract void setConnectBeforeCommand(final boolean connectBeforeCommand);

  /**
   * Returns whether a connect will be automatically done before the next command.
   *
   * @return true if set for auto connect
   */
  public abstract boolean getConnectBeforeCommand();

  /**
   * Gets the start of the data port range for passive mode.
   *
   * @return the start value of the port range.
   */
  public abstract int getDataPortStart();

  /**
   * Gets the end of the data port range for passive mode.
   *
   * @return the end value of the port range.
   */
  public abstract int getDataPortEnd();

  /**
   * Sets the start of the data port range for passive mode.
   *
   * @param dataPortStart the start value of the port range.
   */
  public abstract void setDataPortStart(final int dataPortStart);

  /**
   * Sets the end of the data port range for passive mode.
   *
   * @param dataPortEnd the end value of the port range.
   */
  public abstract void setDataPortEnd(final int dataPortEnd);

  /**
   * Connect to an FTP Server
   *
   * @param implicitSSL indicates whether to attempt a connection over
   *                    implicit SSL or not.
   * @throws FtpException if there is a problem connecting
   */
  public abstract void connect(boolean implicitSSL) throws FtpException;

  /**
   * Login as a user to an FTP Server.
   *
   * @throws FtpException if there is a problem logging in as a user.
   */
  public abstract void login() throws FtpException;

  public abstract void changePassword(final String oldPassword, final String newPassword) throws FtpException;

  /**
   * Disconnects from an FTP Server.
   */
  public abstract void disconnect();

  /**
   * Determines whether the connection is currently active.
   *
   * @return true if connected.
   */
  public abstract boolean isConnected();

  /**
   * Issues an FTP command to the server.
   *
   * @param s the FTP command
   * @return a String containing the server's response
   * @throws FtpException if there is a problem sending the command
   */
  public abstract String issueCommand(final String s) throws FtpException;

  /**
   * Issues an FTP command to the server, and returns the text string,
   * checking the response.
   *
   * @param s the FTP command
   * @return a String containing the server's response
   * @throws FtpException if there is a problem sending the command
   */
  public abstract String issueCommandCheck(final String s) throws FtpException;

  /**
   * Find out if the ftp server supports this feature
   *
   * @param feature the feature to query
   * @return true if supported
   */
  public abstract boolean isFeatureSupported(final String feature);

  /**
   * Upload a file to the server from an InputStream.
   *
   * @param in       the source InputStream
   * @param filename the name of the file to create on the server
   * @param append   boolean indicating whether the uploaded file will be
   *                 appended to an existing file
   * @param offset   the offset at which to start
   * @param length   the number of bytes to transfer
   * @param manuallyClose Flag indicating the caller must close the input and output streams manually.
   * @return a String representing the filename that was saved on the remote server
   * @throws FtpException         if there is a problem executing the file transfer
   */
  public abstract String upload(final InputStream in, final String filename, final boolean append,
                                final long offset, final long length, final boolean manuallyClose) throws FtpException;

  /**
   * Download a file from an FTP Server and write it to an
   * OutputStream.
   *
   * @param out         OutputStream the data is written into.
   * @param filename    the name of the remote file
   * @param startOffset indicates position in file at which to start transferring data
   * @throws com.elrorio.inet.ftp.FtpException if there is a problem executing the file transfer
   */
  public abstract void download(final OutputStream out, final String filename, final long startOffset) throws FtpException;

  /**
   * Return an inputstream initialized for reading the specified file.
   *
   * @param filename    the file to initialize the inputstream from
   * @param startOffset start offset for reading
   * @return the inputstream
   * @throws FtpException in case of failure to initialize an inputstream for the specified file
   */
  public abstract InputStream getInputStream(final String filename, final long startOffset) throws FtpException;

  /**
   * Return an outputstream initialized for writing the specified file.
   *
   * @param filename    the file to initialize the outputstream for
   * @param append      Whether the file should be appended to (true) or overwritten (false)
   * @param startOffset start offset for writing
   * @return the outputstream
   * @throws FtpException in case of failure to initialize an outputstream for the specified filename
   */
  public abstract OutputStream getOutputStream(final String filename, final boolean append, final long startOffset)
      throws FtpException;

  /**
   * Uploads a file to the remote server and instructs the server to create a
   * unique filename for the file.
   *
   * @param in the source InputStream
   * @throws FtpException         if there is a problem executing the file transfer
   */
  public abstract String uploadUnique(final InputStream in, final String filename) throws FtpException;

  /**
   * Retrieves the filesize of the file provided by filename
   *
   * @param filename the name of the file for which to get the filesize
   * @return the filesize
   * @throws FtpException if the operation failed.
   */
  public abstract long getFileSize(final String filename) throws FtpException;

  /**
   * Retrieves the timestamp for a specific file.
   *
   * @param filename the name of the file for which to get the timestamp
   * @return a Date object representing the timestamp of the specified file
   * @throws FtpException if the operation failed.
   */
  public abstract Date getFileTimeStamp(final String filename) throws FtpException;

  /**
   * Try to set the file creation time to the specified date.
   *
   * @param localFilename  the name of the file
   * @param creationTime The new creation time.
   * @throws FtpException if the operation fails.
   */
  public abstract void setFileCreationTime(final String localFilename, final Date creationTime) throws FtpException;

  /**
   * Try to set the last modification date of the file to the specified date.
   *
   * @param localFilename    the name of the file
   * @param modificationTime The new last modification time.
   * @throws FtpException if the operation fails.
   */
  public abstract void setFileModificationTime(final String localFilename, final Date modificationTime)
      throws FtpException;

  /**
   * Deletes a file on the server
   *
   * @param filename the pathname to the file to be deleted
   * @throws FtpException if the operation failed.
   */
  public abstract void deleteFile(final String filename) throws FtpException;

  /**
   * Rename a file on the server
   *
   * @param source      the pathname to the file to be renamed
   * @param destination the new pathname to the file, to be renamed to this
   *                    name
   * @throws FtpException if the operation failed.
   */
  public abstract void renameFile(final String source, final String destination) throws FtpException;

  /**
   * Get the file listing in the current remote directory and store it in a
   * Vector of FtpFile objects.
   *
   * @param filename the name of the file or directory list to be retrieved.
   * @return a Vector containing one FtpFile object per file found
   * @throws FtpException in case of failure
   */
  public abstract Vector getDirListing(String filename) throws FtpException;

  /**
   * Requests a list of file names from the server.
   *
   * @param remoteFilename the remote path/filename to list.
   * @return a Vector with the names of the files
   * @throws FtpException The listing could not be accomplished.
   */

  public abstract Vector getNameListing(final String remoteFilename) throws FtpException;

  /**
   * Gets the current working directory on the server.
   *
   * @return the current working directory
   * @throws FtpException in case of failure
   */
  public abstract String getDir() throws FtpException;

  /**
   * Set the current directory on the server to the path provided
   *
   * @param remotePath the path to change the current remote directory to
   * @throws FtpException in case of failure
   */
  public abstract void setDir(final String remotePath) throws FtpException;

  /**
   * Move to parent directory.
   *
   * @throws FtpException in case of failure
   */
  public abstract void dirUp() throws FtpException;

  /**
   * Creates the directory provided at the path provided
   *
   * @param dirname the name of the directory to create
   * @throws FtpException in case of failure
   */
  public abstract void makeDir(final String dirname) throws FtpException;

  /**
   * Deletes the directory provided at the path provided
   *
   * @param dirname the name of the directory to delete
   * @param force   Whether to delete all files in the directory or not
   * @throws FtpException in case of failure
   */
  public abstract void deleteDir(final String dirname, final boolean force) throws FtpException;

  /**
   * Gets the file listing in the current remote directory or
   * the specified directory and store it in a String.
   *
   * @param filename the name of the file or directory to be listed.
   * @return a String containing the directory listing
   * @throws FtpException in case of failure
   */
  public synchronized String getDirListingAsString(final String filename) throws FtpException {
    StringBuffer s = new StringBuffer();
    Vector v = getDirListing(filename);
    for (int i = 0; i < v.size(); i++) {
      s.append(v.elementAt(i).toString()).append(encodedStrings[1]);
    }
    return s.toString();
  }

  /**
   * Gets an FtpFile object for the specified remoteFile
   *
   * @param remoteFilename the remote file
   * @return An FtpFile object for the remote file.
   * @throws FtpException if this command fails.
   */
  public abstract FtpFile getMachineFileListing(final String remoteFilename) throws FtpException;

  /**
   * Requests a machine-readable listing of files.
   *
   * @param remoteFilename path/filename to check.
   * @return Vector of type FtpFile
   * @throws FtpException in case of failure.
   * @see #getMachineDirListing(String remoteFilename, String path)
   */
  public abstract Vector getMachineDirListing(final String remoteFilename) throws FtpException;

  /**
   * Requests a machine-readable listing of files.
   *
   * @param remoteFilename path or filename to check.
   * @return Vector of type FtpFile
   * @throws FtpException in case of failure.
   * @see #getMachineDirListing(String remoteFilename)
   */
  public abstract Vector getMachineDirListing(final String remoteFilename, final String path) throws FtpException;

  /**
   * Requests the list of available features from the server.
   *
   * @return Vector containing the feature entries
   * @throws FtpException in case of failure.
   */
  public abstract Vector getFeatures() throws FtpException;

  /**
   * Get the systenm type of the ftp server
   *
   * @return the system type of the ftp server.
   * @throws FtpException in case of failure.
   */
  public abstract String getSystemType() throws FtpException;

  /**
   * Performs the FTP NOOP command.
   *
   * @return The response from the FTP server.
   * @throws FtpException Throws exception on command failure.
   */
  public abstract String noop() throws FtpException;

  /**
   * Returns the data transfer mode (binary or ASCII).
   *
   * @return the transfer mode
   */
  public abstract int getTransferMode();

  /**
   * Sets the data transfer mode (binary or ASCII)
   *
   * @param transferMode the transfer Mode
   * @throws com.elrorio.inet.ftp.FtpException in case of failure
   */
  public abstract void setTransferMode(final int transferMode) throws FtpException;

  /**
   * Get the passive parameters for the FTP session
   *
   * @return the current passive parameters used
   */
  public abstract boolean isPassive();

  /**
   * Set the passive parameters for the FTP session
   *
   * @param passive the current passive parameters used
   */
  public abstract void setPassive(final boolean passive);

  /**
   * Sets the NAT address as the address the server should use to establish a data connection with this client
   *
   * @param address the NAT address as a String.
   * @throws com.elrorio.inet.ftp.FtpException in case of failure
   */
  public abstract void setNATAddress(final String address) throws FtpException;

  /**
   * Obtains the NAT address used as the address the server should use to establish a data connection with this client
   *
   * @return the current NAT address used as a String
   */
  public abstract String getNATAddress();

  /**
   * Whether to use compression when transferring files
   *
   * @param compression  the flag for whether to use compression
   */
  public abstract void setCompression(final boolean compression);

  /**
   * Whether to use compression when transferring files
   *
   * @return the flag for whether to use compression
   */
  public abstract boolean getCompression();

  /**
   * Gets the most recently received response code from the server.
   *
   * @return the response code from the most recently received server message.
   */
  public abstract int getResponseCode();

  /**
   * Getting the block transfer size.
   *
   * @return the block transfer size.
   */
  public synchronized int getBlockTransferSize() {
    return blockSize;
  }

  public synchronized void setBlockTransferSize(final int blockSize) {
    if (blockSize <= 0) {
      throw new IllegalArgumentException(encodedStrings[3] + blockSize);
    }
    this.blockSize = blockSize;
  }


  /**
   * Gets the status of the debug mode.
   *
   * @return true if the debug mode is enabled
   */
  public synchronized boolean getDebug() {
    return debug;
  }

  /**
   * Enables or disables the debug mode for the connection.
   *
   * @param debug true to enable the debug mode
   */
  public synchronized void setDebug(final boolean debug) {
    this.debug = debug;
  }

  /**
   * Gets the debug PrintStream.  The debug {@code PrintStream} is where
   * debug information is sent.  This stream is valid only when the debug mode
   * is enabled.
   *
   * @return the PrintStream where debug information is written
   * @see #setDebugStream
   */
  public synchronized PrintStream getDebugStream() {
    return debugStream;
  }

  /**
   * Sets the PrintStream to be used for debugging.  The debug {@code PrintStream}
   * is where debug information is written.  This stream is valid only when the
   * debug mode is enabled.
   *
   * @param debugStream the PrintStream to use for writing debug information
   * @see #getDebugStream
   */
  public synchronized void setDebugStream(final PrintStream debugStream) {
    this.debugStream = debugStream;
  }

  /**
   * Adds an {@link com.elrorio.inet.ftp.FtpListener} to the component.
   *
   * @param listener the {@link com.elrorio.inet.ftp.FtpListener} object to add
   */
  public void addListener(final FtpListener listener) {
    final Vector newListeners = (Vector) this.listeners.clone();
    newListeners.addElement(listener);
    synchronized (this) {
      this.listeners = newListeners;
    }
  }

  /**
   * Removes an {@link com.elrorio.inet.ftp.FtpListener} from the component.
   *
   * @param listener the {@link com.elrorio.inet.ftp.FtpListener} object to remove
   */
  public void removeListener(final FtpListener listener) {
    final Vector newListeners = (Vector) this.listeners.clone();
    newListeners.removeElement(listener);
    synchronized (this) {
      this.listeners = newListeners;
    }
  }

  /**
   * Gets the list of listeners that are currently associated with this
   * component.
   *
   * @return a Vector containing a list of {@link com.elrorio.inet.ftp.FtpListener} objects
   */
  public synchronized Vector getListeners() {
    return listeners;
  }

  /**
   * Sets the list of {@link com.elrorio.inet.ftp.FtpListener}s
   * for this component.
   *
   * @param listeners a Vector containing a list of {@link com.elrorio.inet.ftp.FtpListener}
   *                  objects
   */
  public synchronized void setListeners(final Vector listeners) {
    this.listeners = listeners;
  }

  /**
   * Sets the optional target filename to upload to, or download from.
   *
   * @param targetFile a String containing an individual file to transfer to
   *                   or from in the current remote directory.
   */
  public synchronized void setTargetFile(final String targetFile) {
    this.targetFile = targetFile;
  }

  /**
   * Sets the path relative to the current directory in which the remote server
   * should operate.
   *
   * @param targetPath the target path
   */
  public synchronized void setTargetPath(final String targetPath) {
    this.targetPath = targetPath;
  }

  /**
   * Fires an {@link com.elrorio.inet.ftp.FtpEvent} to registered listeners.
   *
   * @param event the {@link com.elrorio.inet.ftp.FtpEvent} to fire
   */
  protected synchronized void fireEvent(final FtpEvent event) {
    for (final Object listener1 : listeners) {
      final FtpListener listener = (FtpListener) listener1;
      event.accept(listener);
    }
  }

  /**
   * Returns {@code true} if there are listeners
   * assigned to this command.
   *
   * @return {@code true} if there are listeners assigned to this command,
   * otherwise {@code false}.
   */
  protected synchronized boolean hasListeners() {
    // Get the number of listeners the command object has.
    int lCount = listeners.size();

    // If the count is greater than zero, return true.  Otherwise, return false.
    lCount = (lCount > 0) ? 1 : 0;
    return (lCount != 0);
  }

  protected synchronized InputStreamReader getInputStreamReader(final InputStream in)
      throws FtpException {
    try {
      return ((encodingWire == null) || encodingWire.length() <= 0) ?
          new InputStreamReader(in) :
          new InputStreamReader(in, encodingWire);
    } catch (final Exception exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  protected synchronized OutputStreamWriter getOutputStreamWriter(final OutputStream out)
      throws FtpException {
    try {
      return ((encodingWire == null) || encodingWire.length() <= 0) ?
          new OutputStreamWriter(out) :
          new OutputStreamWriter(out, encodingWire);
    } catch (final UnsupportedEncodingException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Writes information to the PrintStream.
   *
   * @param s String to print to PrintStream
   */
  protected synchronized void debugPrint(final String s) {
    if (debug) {
      String debugString = null;
      if (s == null) {
        return;
      } else {
        debugString = s.trim();
      }
      if (debugString.length() == 0) {
        return;
      }

      // Strings with this prefix are replaced by a fixed text.
      boolean hasPrefix = s.startsWith(encodedStrings[4]);

      if (hasPrefix) {
        debugStream.println(encodedStrings[5]);
        return;
      }
      debugStream.println(s);
    }
  }

  /**
   * Skips bytes of the input stream, wrapping an IOException in an FtpException.
   *
   * @param in       input stream from which to skip bytes
   * @param count the number of bytes to skip
   * @throws com.elrorio.inet.ftp.FtpException in case of failure
   */
  protected void skip(final InputStream in, final long count) throws FtpException {
    try {
      in.skipNBytes(count);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Deletes a remote directory together with its files and subdirectories.
   *
   * @param remotePath the directory to delete on the remote server
   * @throws FtpException      if the directory could not be deleted.
   */
  protected synchronized void deleteDirRecursive(final String remotePath)
      throws FtpException {

    // Remember the current directory so it can be restored afterwards
    final String baseDir;
    final Vector dirList;

    baseDir = getDir();

    // change to new remote path
    setDir(remotePath);

    dirList = getDirListing("");
    for (int i = 0; i < dirList.size(); i++) {
      final FtpFile f = (FtpFile) dirList.elementAt(i);
      final String name = f.getFilename();
      if (!f.isDirectory()) {
        deleteFile(name);
        continue;
      }
      if (name.equals("")) {
        continue;
      }
      if (name.equals(encodedStrings[2])) {
        continue;
      }
      deleteDir(name, true);
    }

    // Done processing that directory.  Change back.
    setDir(baseDir);
    if (remotePath.equals("")) {
      return;
    }
    if (!remotePath.equals(encodedStrings[2])) {
      deleteDir(remotePath, false);
    }
  }

  /**
   * Gets the character encoding when writing to disk.
   *
   * @return the character encoding when writing to disk.
   */
  public String getDiskEncoding() {
    return encodingDisk;
  }

  public void setDiskEncoding(final String encoding) {
    this.encodingDisk = encoding;
  }

  /**
   * Gets the character encoding when serializing requests and responses over the wire. If null or "", the default
   * encoding for the system is used.
   *
   * @return the character encoding when serializing requests and responses over the wire.
   */
  public String getWireEncoding() {
    return encodingWire;
  }

  public void setWireEncoding(final String encoding) {
    this.encodingWire = encoding;
  }

  /**
   * Gets the port address.
   *
   * @return the port address.
   */
  public String getPortAddress() {
    return this.portAddress;
  }

  /**
   * Sets the port address.
   *
   * @param portAddress the port address.
   */
  public void setPortAddress(final String portAddress) {
    this.portAddress = portAddress;
  }

  /*****************         PROXY SERVER SUPPORT */

  /**
   * Sets the credentials for the proxy.
   *
   * @param username the username needed to authenticate with the proxy
   * @param password the password needed to authenticate with the proxy
   */
  public void setProxyAuthentication(final String username, final String password) {
    proxyUsername = username;
    proxyPassword = password;
  }

  /**
   * The value returned is provided by the setProxyAuthentication() method.
   *
   * @return the username needed to authenticate with the proxy, could be null
   */
  public String getProxyUsername() {
    return proxyUsername;
  }

  public String getProxyPassword() {
    return proxyPassword;
  }

  public String getProxyHostname() {
    return proxyHostname;
  }

  public int getProxyPort() {
    return proxyPort;
  }

  public String getProxyType() {
    return proxyType;
  }

  /**
   * Sets the proxy host and port.
   *
   * @param host the host name that the proxy is running on
   * @param port the port that the proxy is running on
   */
  public void setProxyHost(final String host, final int port) {
    proxyHostname = host;
    proxyPort = port;
  }

  /**
   * Sets the proxy type.
   *
   * @param type the type of proxy to use to connect.
   */
  public void setProxyType(final String type) {

    proxyType = type;
  }


  /**
   * Resets the proxy username, password, host, port and type to their defaults.
   */
  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }

  /**
   * Reads a response from the server.
   *
   * @throws FtpException if there is a problem reading the response
   */
  public abstract void readResponse() throws FtpException;

  /**
   * Sets the size of the send buffer
   *
   * @param size the size of the buffer to set
   */
  public abstract void setSendBufferSize(final int size);

  /**
   * Sets the size of the receive buffer
   *
   * @param size the size to set
   */
  public abstract void setReceiveBufferSize(final int size);


}
