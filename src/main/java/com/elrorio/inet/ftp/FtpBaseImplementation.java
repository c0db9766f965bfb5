/*
 * Adapts a commons-net FTPClient to the FtpImplementation calls. Settings are kept in fields and
 * pushed to the client when one exists, and again on every connect, which builds a fresh client
 * for the proxy settings and logs in when a user is set. Command methods get the client through
 * checkConnected, store the reply text in response and turn false results and IOExceptions into
 * FtpException. Transfers run prepareTransfer for TYPE and MODE, open a data stream, copy it with
 * progress events and read the closing reply in complete; listings convert their entries in
 * toFtpFiles.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ByteDecoder;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.RegexFilterFactory;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The default {@link FtpImplementation}: a plain FTP client. The protocol work
 * is done by the commons-net {@link FTPClient}; this class maps the calls of
 * {@link Ftp} onto it, converts its listings to {@link FtpFile}s and fires the
 * upload, rename and progress events.
 */
public class FtpBaseImplementation extends FtpImplementation {

  /**
   * Timestamps of the MDTM/MFMT commands: UTC, digits only.
   */
  private static final DateTimeFormatter FTP_TIME = new DateTimeFormatterBuilder()
      .appendValue(ChronoField.YEAR, 4)
      .appendValue(ChronoField.MONTH_OF_YEAR, 2)
      .appendValue(ChronoField.DAY_OF_MONTH, 2)
      .appendValue(ChronoField.HOUR_OF_DAY, 2)
      .appendValue(ChronoField.MINUTE_OF_HOUR, 2)
      .appendValue(ChronoField.SECOND_OF_MINUTE, 2)
      .toFormatter(Locale.ROOT);

  /**
   * The commons-net client of the current connection, null before the first connect.
   */
  private FTPClient client = null;

  /**
   * One of Ftp.AUTO, ASCII or BINARY, as setTransferMode enforces; applyFileType turns it into
   * TYPE A or TYPE I.
   */
  private int transferMode = Ftp.BINARY;
  /**
   * Passive by default; applied to each new client after it connects.
   */
  private boolean passive = true;
  private boolean useEPSV = false;
  private boolean useEPRT = false;
  private boolean compression = false;
  /**
   * When set, checkConnected connects on demand instead of failing.
   */
  private boolean connectBeforeCommand = false;
  private boolean errorOnSizeCommand = false;
  /**
   * 0 leaves the active data port to the system. A range is applied only when start is above 0 and
   * end is not below start.
   */
  private int dataPortStart = 0;
  private int dataPortEnd = 0;
  private String natAddress = null;
  /**
   * 0 keeps the client's default socket buffer size.
   */
  private int sendBufferSize = 0;
  private int receiveBufferSize = 0;

  /**
   * The last reply read, and whether the reply to a command sent with
   * {@link #sendCommand(String)} has not been taken by {@link #readResponse()} yet.
   */
  private String response = null;
  /**
   * Set by sendCommand and cleared by issueCommand, readResponse and closeQuietly.
   */
  private boolean responsePending = false;

  /**
   * Whether MODE Z was sent last (and not MODE S since).
   */
  private boolean deflating = false;

  /**
   * The remote directory while a transfer runs, when it is known: listeners
   * asking for it then get it without a PWD in the middle of the transfer.
   */
  private String transferDir = null;

  public FtpBaseImplementation() {
  }

  // ---------------------------------------------------------------- settings

  public synchronized void setUseEPSV(final boolean epsv) {
    this.useEPSV = epsv;
    // A later connect builds a new client and applies the stored value again.
    if (client != null) {
      client.setUseEPSVwithIPv4(epsv);
    }
  }

  public synchronized boolean getUseEPSV() {
    return useEPSV;
  }

  /**
   * Stores the EPRT setting. commons-net sends EPRT on IPv6 connections and
   * PORT on IPv4 ones whatever this setting is.
   */
  public synchronized void setUseEPRT(final boolean eprt) {
    this.useEPRT = eprt;
  }

  public synchronized boolean getUseEPRT() {
    return useEPRT;
  }

  public synchronized void setErrorOnSizeCommand(final boolean throwSizeException) {
    this.errorOnSizeCommand = throwSizeException;
  }

  public synchronized boolean getErrorOnSizeCommand() {
    return errorOnSizeCommand;
  }

  public synchronized void setDataPort(final int dataPort) {
    // Start is set first, so the range may briefly use the old end. With an old end of 7000,
    // setDataPort(6000) first applies 6000 to 7000, then the end call narrows it to 6000 to 6000.
    setDataPortStart(dataPort);
    setDataPortEnd(dataPort);
  }

  public synchronized int getDataPort() {
    return dataPortStart;
  }

  public synchronized void setConnectBeforeCommand(final boolean connectBeforeCommand) {
    this.connectBeforeCommand = connectBeforeCommand;
  }

  public synchronized boolean getConnectBeforeCommand() {
    return connectBeforeCommand;
  }

  public synchronized int getDataPortStart() {
    return dataPortStart;
  }

  public synchronized int getDataPortEnd() {
    return dataPortEnd;
  }

  public synchronized void setDataPortStart(final int dataPortStart) {
    this.dataPortStart = dataPortStart;
    applyPortRange();
  }

  public synchronized void setDataPortEnd(final int dataPortEnd) {
    this.dataPortEnd = dataPortEnd;
    applyPortRange();
  }

  public synchronized int getTransferMode() {
    return transferMode;
  }

  public synchronized void setTransferMode(final int transferMode) throws FtpException {
    // A bad value raises IllegalArgumentException, not FtpException, and leaves the mode
    // unchanged.
    if (transferMode != Ftp.AUTO && transferMode != Ftp.ASCII && transferMode != Ftp.BINARY) {
      throw new IllegalArgumentException(String.valueOf(transferMode));
    }
    this.transferMode = transferMode;
    // TYPE is sent only while connected; otherwise login sends it after the next connect.
    if (isConnected()) {
      applyFileType();
    }
  }

  public synchronized boolean isPassive() {
    return passive;
  }

  public synchronized void setPassive(final boolean passive) {
    this.passive = passive;
    if (client != null) {
      applyDataConnectionMode();
    }
  }

  public synchronized void setNATAddress(final String address) throws FtpException {
    this.natAddress = address;
    if (client != null) {
      applyAddresses();
    }
  }

  public synchronized String getNATAddress() {
    return natAddress;
  }

  public synchronized void setPortAddress(final String portAddress) {
    super.setPortAddress(portAddress);
    if (client != null) {
      // The overridden setter cannot throw FtpException, so an address the client rejects comes
      // back as IllegalArgumentException.
      try {
        applyAddresses();
      } catch (final FtpException exc) {
        throw new IllegalArgumentException(exc.getMessage(), exc);
      }
    }
  }

  public synchronized void setCompression(final boolean compression) {
    // Takes effect at the next prepareTransfer, which sends MODE Z or MODE S.
    this.compression = compression;
  }

  public synchronized boolean getCompression() {
    return compression;
  }

  public synchronized int getResponseCode() {
    // 0 before the first connect; after that, the code of the last reply, even once disconnected.
    return client == null ? 0 : client.getReplyCode();
  }

  public synchronized void setSendBufferSize(final int size) {
    this.sendBufferSize = size;
    if (client != null) {
      client.setSendDataSocketBufferSize(size);
    }
  }

  public synchronized void setReceiveBufferSize(final int size) {
    this.receiveBufferSize = size;
    if (client != null) {
      client.setReceieveDataSocketBufferSize(size);
    }
  }

  // -------------------------------------------------------------- connection

  public void connect() throws FtpException {
    connect(false);
  }

  /**
   * Opens the control connection and, when a user name is set, logs in.
   *
   * @param implicitSSL whether the server expects TLS from the first byte
   * @throws FtpException if the connection or the login fails
   */
  public synchronized void connect(final boolean implicitSSL) throws FtpException {
    // A missing host is reported as FtpException wrapping IllegalStateException, before any socket
    // is opened.
    if (host == null) {
      throw new FtpException(new IllegalStateException());
    }
    // An open session is logged out and closed before the new client replaces it.
    if (isConnected()) {
      disconnect();
    }
    // A port of 0 or less falls back to DEFAULT_FTP_PORT.
    final int serverPort = port > 0 ? port : DEFAULT_FTP_PORT;
    // A new client is built each time, so every setting below is applied again.
    client = createClient(implicitSSL);
    client.addProtocolCommandListener(new ProtocolCommandListener() {
      public void protocolCommandSent(final ProtocolCommandEvent event) {
        debugPrint(event.getMessage());
      }

      public void protocolReplyReceived(final ProtocolCommandEvent event) {
        debugPrint(event.getMessage());
      }
    });
    // commons-net uses the server time zone to read listing times. Keeping unparseable entries
    // lets their raw lines still reach toFtpFiles.
    final FTPClientConfig config = new FTPClientConfig("");
    config.setServerTimeZoneId(getTimeZone().getID());
    config.setUnparseableEntries(true);
    client.configure(config);
    client.setDefaultTimeout(timeout);
    client.setConnectTimeout(timeout);
    client.setDataTimeout(timeout);
    // blockSize also sizes the buffer in copy.
    client.setBufferSize(blockSize);
    client.setUseEPSVwithIPv4(useEPSV);
    if (sendBufferSize > 0) {
      client.setSendDataSocketBufferSize(sendBufferSize);
    }
    if (receiveBufferSize > 0) {
      client.setReceieveDataSocketBufferSize(receiveBufferSize);
    }
    if (encodingWire != null && encodingWire.length() > 0) {
      client.setControlEncoding(encodingWire);
    }
    applyPortRange();
    applyAddresses();
    try {
      client.connect(host, serverPort);
      // A greeting outside 2xx, for example 421, closes the socket and fails with the reply text.
      if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
        final String reply = client.getReplyString();
        closeQuietly();
        throw new FtpException(reply);
      }
      response = client.getReplyString();
      // Socket options need the connected socket, so they come after connect.
      client.setSoTimeout(timeout);
      client.setKeepAlive(keepAlive);
      if (linger >= 0) {
        client.setSoLinger(true, linger);
      }
      if (sendBufferSize > 0) {
        client.setSendBufferSize(sendBufferSize);
      }
      if (receiveBufferSize > 0) {
        client.setReceiveBufferSize(receiveBufferSize);
      }
      // Applied after connect because commons-net resets the data connection mode to active when
      // it connects.
      applyDataConnectionMode();
    } catch (final IOException exc) {
      // Any I/O failure during connect leaves no open socket behind.
      closeQuietly();
      throw new FtpException(exc.getMessage(), exc);
    }
    // Login runs only when a user name is set; otherwise the caller has to call login.
    if (user != null) {
      login();
    }
  }

  /**
   * Creates the client for the proxy settings: none when the proxy type is
   * empty or no proxy host is set, otherwise an HTTP (CONNECT) or SOCKS proxy,
   * named as in {@link Proxy.Type}.
   */
  private FTPClient createClient(final boolean implicitSSL) throws FtpException {
    // No proxy is used when the type is null, empty or DIRECT, or when no proxy host is set.
    final boolean noProxy = proxyType == null || proxyType.length() == 0 || proxyHostname == null
        || proxyType.equalsIgnoreCase(Proxy.Type.DIRECT.name());
    if (noProxy) {
      return implicitSSL ? new FTPSClient(true) : new FTPClient();
    }
    final Proxy.Type type;
    try {
      // The type name is case-insensitive, so socks becomes SOCKS; an unknown name such as ftp
      // fails as FtpException.
      type = Proxy.Type.valueOf(proxyType.toUpperCase(Locale.ROOT));
    } catch (final IllegalArgumentException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
    // HTTP without implicit TLS tunnels through FTPHTTPClient, with proxy credentials only when a
    // proxy user name is set.
    if (type == Proxy.Type.HTTP && !implicitSSL) {
      return proxyUsername == null
          ? new FTPHTTPClient(proxyHostname, proxyPort)
          : new FTPHTTPClient(proxyHostname, proxyPort, proxyUsername, proxyPassword);
    }
    // SOCKS, and HTTP with implicit TLS, go through a java.net Proxy on the client's sockets.
    final FTPClient proxied = implicitSSL ? new FTPSClient(true) : new FTPClient();
    proxied.setProxy(new Proxy(type, new InetSocketAddress(proxyHostname, proxyPort)));
    return proxied;
  }

  public synchronized void login() throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      // With an account, the three-argument login also sends ACCT when the server asks for it.
      final boolean loggedIn = account == null
          ? ftpClient.login(user, password)
          : ftpClient.login(user, password, account);
      response = ftpClient.getReplyString();
      if (!loggedIn) {
        throw new FtpException(response);
      }
      // TYPE is set right after login, so the first transfer already uses the configured mode.
      applyFileType();
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Changes the password with the SITE PSWD command.
   */
  public synchronized void changePassword(final String oldPassword, final String newPassword)
      throws FtpException {
    issueCommandCheck("SITE PSWD " + oldPassword + " " + newPassword);
    // Stored only after a reply below 400, because issueCommandCheck throws first.
    this.password = newPassword;
  }

  public synchronized void disconnect() {
    if (client == null) {
      return;
    }
    try {
      // QUIT is sent only on a live connection. A failing logout is logged, and the socket is
      // closed anyway.
      if (client.isConnected()) {
        client.logout();
      }
    } catch (final IOException exc) {
      debugPrint(exc.getMessage());
    }
    closeQuietly();
  }

  public synchronized boolean isConnected() {
    return client != null && client.isConnected();
  }

  // ---------------------------------------------------------------- commands

  public synchronized String issueCommand(final String s) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      // commons-net waits for the reply here, so the reply is read even for commands sent through
      // sendCommand.
      ftpClient.sendCommand(s);
      response = ftpClient.getReplyString();
      responsePending = false;
      return response;
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized String issueCommandCheck(final String s) throws FtpException {
    final String reply = issueCommand(s);
    // Codes of 400 and above fail with the reply text; 1xx to 3xx pass, for example 350 after
    // RNFR.
    if (client.getReplyCode() >= 400) {
      throw new FtpException(reply);
    }
    return reply;
  }

  /**
   * Sends a command; its reply is taken by the next {@link #readResponse()}.
   *
   * @param command the command line
   * @throws FtpException if the command cannot be sent
   */
  public synchronized void sendCommand(final String command) throws FtpException {
    issueCommand(command);
    // issueCommand has already read the reply; the flag lets the next readResponse return it
    // without reading again.
    responsePending = true;
  }

  /**
   * Returns the last reply read from the server.
   *
   * @return the reply text, with its code
   */
  public synchronized String getResponse() {
    return response;
  }

  /**
   * Reads a reply: the one to the last {@link #sendCommand(String)} if it has
   * not been taken yet, otherwise the next one the server sends (e.g. at the
   * end of a transfer started with {@link #issueCommand(String)}).
   */
  public synchronized void readResponse() throws FtpException {
    final FTPClient ftpClient = checkConnected();
    if (responsePending) {
      responsePending = false;
      return;
    }
    try {
      // Blocks until the server sends another reply, such as the one that ends a transfer.
      ftpClient.getReply();
      response = ftpClient.getReplyString();
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized boolean isFeatureSupported(final String feature) {
    // Any failure, including having no connection, counts as unsupported.
    try {
      return checkConnected().hasFeature(feature);
    } catch (final Exception exc) {
      return false;
    }
  }

  /**
   * Returns the feature lines of the FEAT reply, without its first and last line.
   */
  public synchronized Vector getFeatures() throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      if (!ftpClient.features()) {
        throw new FtpException(ftpClient.getReplyString());
      }
      final String[] lines = ftpClient.getReplyStrings();
      final Vector features = new Vector();
      for (int i = 1; i < lines.length - 1; i++) {
        features.addElement(lines[i].trim());
      }
      return features;
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized String getSystemType() throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      return ftpClient.getSystemType();
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized String noop() throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      final boolean ok = ftpClient.sendNoOp();
      response = ftpClient.getReplyString();
      if (!ok) {
        throw new FtpException(response);
      }
      return response;
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  // --------------------------------------------------------------- transfers

  public synchronized String upload(final InputStream in, final String filename, final boolean append,
                                    final long offset, final long length, final boolean manuallyClose)
      throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareTransfer();
    if (offset > 0) {
      // The local stream skips offset bytes, and REST makes the server resume at the same byte, so
      // offset 1000 sends local byte 1000 into remote byte 1000.
      skip(in, offset);
      ftpClient.setRestartOffset(offset);
    }
    // Taken before the data connection opens, because the events need it.
    final String dir = currentDirQuietly();
    final long start = System.currentTimeMillis();
    final long sent;
    try {
      final OutputStream raw = append ? ftpClient.appendFileStream(filename) : ftpClient.storeFileStream(filename);
      // null means the server refused STOR or APPE; its reply becomes the exception message.
      if (raw == null) {
        throw new FtpException(ftpClient.getReplyString());
      }
      sent = send(in, raw, filename, dir, offset, length);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
    // The reported size includes the resumed part, so offset 1000 plus 500 bytes sent gives 1500.
    // The time also covers the PWD and the data connection setup.
    fireEvent(new FtpUploadEvent(eventSource(), filename, dir, targetPath,
        offset + sent, System.currentTimeMillis() - start));
    return filename;
  }

  /**
   * Uploads with STOU; returns the name the server chose, as its reply to
   * the command gives it (the last word of the reply).
   */
  public synchronized String uploadUnique(final InputStream in, final String filename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareTransfer();
    final String dir = currentDirQuietly();
    final long start = System.currentTimeMillis();
    final long sent;
    final String remoteName;
    try {
      final OutputStream raw = ByteDecoder.isNotEmpty(filename)
          ? ftpClient.storeUniqueFileStream(filename)
          : ftpClient.storeUniqueFileStream();
      if (raw == null) {
        throw new FtpException(ftpClient.getReplyString());
      }
      // The name comes from the preliminary reply, before any data is sent.
      remoteName = uniqueName(ftpClient.getReplyString(), filename);
      sent = send(in, raw, remoteName, dir, 0, -1);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
    fireEvent(new FtpUploadEvent(eventSource(), remoteName, dir, targetPath,
        sent, System.currentTimeMillis() - start));
    return remoteName;
  }

  private static String uniqueName(final String reply, final String fallback) {
    final String text = reply.trim();
    final int space = text.lastIndexOf(' ');
    String name = space < 0 ? fallback : text.substring(space + 1);
    // Trailing dots, closing parentheses and quotes are stripped, keeping at least one character,
    // so 150 FILE: x.dat. gives x.dat. A reply without a space gives the fallback.
    while (name != null && name.length() > 1 && ".)'\"".indexOf(name.charAt(name.length() - 1)) >= 0) {
      name = name.substring(0, name.length() - 1);
    }
    return name;
  }

  public synchronized void download(final OutputStream out, final String filename, final long startOffset)
      throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareTransfer();
    // SIZE and PWD are sent only when someone listens for progress. Otherwise total stays -1, as
    // it does when SIZE fails.
    final long total = hasListeners() ? sizeQuietly(filename) : -1;
    final String dir = hasListeners() ? currentDirQuietly() : null;
    if (startOffset > 0) {
      ftpClient.setRestartOffset(startOffset);
    }
    try {
      final InputStream raw = ftpClient.retrieveFileStream(filename);
      if (raw == null) {
        throw new FtpException(ftpClient.getReplyString());
      }
      receive(raw, out, filename, dir, startOffset, total);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Opens a stream on the remote file; closing it ends the transfer.
   */
  public synchronized InputStream getInputStream(final String filename, final long startOffset)
      throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareTransfer();
    if (startOffset > 0) {
      ftpClient.setRestartOffset(startOffset);
    }
    try {
      final InputStream raw = ftpClient.retrieveFileStream(filename);
      if (raw == null) {
        throw new FtpException(ftpClient.getReplyString());
      }
      // With compression the raw stream is wrapped in an inflater. This stream fires no progress
      // or upload events.
      return new FilterInputStream(compression ? new InflaterInputStream(raw) : raw) {
        // Guards close, because a second completion would try to read another reply.
        private boolean closed = false;

        public void close() throws IOException {
          if (!closed) {
            closed = true;
            try {
              super.close();
            } finally {
              // Runs even if closing fails, so the reply that ends the transfer is always read.
              complete(ftpClient);
            }
          }
        }
      };
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Opens a stream writing the remote file; closing it ends the transfer.
   */
  public synchronized OutputStream getOutputStream(final String filename, final boolean append,
                                                   final long startOffset) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareTransfer();
    if (startOffset > 0) {
      ftpClient.setRestartOffset(startOffset);
    }
    try {
      final OutputStream raw = append ? ftpClient.appendFileStream(filename) : ftpClient.storeFileStream(filename);
      if (raw == null) {
        throw new FtpException(ftpClient.getReplyString());
      }
      return new FilterOutputStream(compression ? new DeflaterOutputStream(raw) : raw) {
        private boolean closed = false;

        // Forwards the whole array; FilterOutputStream's own version writes one byte at a time.
        public void write(final byte[] b, final int off, final int len) throws IOException {
          out.write(b, off, len);
        }

        public void close() throws IOException {
          if (!closed) {
            closed = true;
            try {
              super.close();
            } finally {
              complete(ftpClient);
            }
          }
        }
      };
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Copies the local stream to the data connection, then reads the reply that
   * ends the transfer.
   *
   * @return the number of bytes sent
   */
  private long send(final InputStream in, final OutputStream raw, final String filename, final String dir,
                    final long offset, final long length) throws IOException, FtpException {
    // The deflater is both the target written and the stream closed, so its last compressed block
    // goes out before the data socket closes.
    final OutputStream out = compression ? new DeflaterOutputStream(raw) : raw;
    // Direction 0 marks an upload; the converter compares against FILE_TRANSFER_DOWNLOAD, which is
    // 1.
    return copy(in, out, out, filename, dir, 0, offset, length);
  }

  /**
   * Copies the data connection to the local stream, then reads the reply that
   * ends the transfer.
   */
  private void receive(final InputStream raw, final OutputStream out, final String filename, final String dir,
                       final long offset, final long total) throws IOException, FtpException {
    // Closing the inflater in copy closes the raw data stream as well.
    final InputStream in = compression ? new InflaterInputStream(raw) : raw;
    copy(in, out, in, filename, dir, 1, offset, total);
  }

  /**
   * Copies one stream to the other with progress events, closes the data
   * connection's end and reads the reply that ends the transfer.
   *
   * @return the number of bytes copied
   */
  private long copy(final InputStream in, final OutputStream out, final java.io.Closeable data, final String filename,
                    final String dir, final int direction, final long offset, final long total)
      throws IOException, FtpException {
    long copied = 0;
    boolean done = false;
    // Set for the whole copy and cleared in finally, so getDir answers from it only while this
    // transfer runs.
    transferDir = dir;
    try {
      final byte[] buffer = new byte[blockSize];
      int read;
      while ((read = in.read(buffer)) != -1) {
        // Checked after each read; on interruption the block just read is dropped and the loop
        // ends.
        if (interrupted()) {
          break;
        }
        out.write(buffer, 0, read);
        copied += read;
        // Progress counts from the offset, so resuming at 1000 with two 4096-byte reads reports
        // 5096 and then 9192.
        fireProgress(filename, dir, direction, offset + copied, read, total);
      }
      out.flush();
      // True only when no interruption is seen after the last block.
      done = !interrupted();
    } finally {
      transferDir = null;
      // Cleanup runs even on exceptions; an IOException from complete then replaces the one thrown
      // by the loop.
      closeData(data);
      complete(client);
    }
    // An interrupted copy fails only after cleanup, with an InterruptedIOException as the cause.
    if (!done) {
      throw new FtpException(new InterruptedIOException());
    }
    return copied;
  }

  private void fireProgress(final String filename, final String dir, final int direction, final long transferred,
                            final long block, final long total) {
    // No event object is built when there are no listeners.
    if (hasListeners()) {
      fireEvent(new FtpProgressEvent(eventSource(), filename, dir, targetPath, direction,
          transferred, block, total));
    }
  }

  /**
   * Reads the reply at the end of a transfer and fails unless it is positive.
   */
  private void complete(final FTPClient ftpClient) throws IOException {
    final boolean ok = ftpClient.completePendingCommand();
    response = ftpClient.getReplyString();
    // A negative reply after an interruption is not raised; in copy the interruption is reported
    // instead.
    if (!ok && !interrupted()) {
      throw new IOException(response);
    }
  }

  private static void closeData(final java.io.Closeable data) {
    try {
      data.close();
    } catch (final IOException ignored) {
      // the reply that ends the transfer tells whether it worked
    }
  }

  // ------------------------------------------------------------ file actions

  /**
   * Returns the size reported by SIZE. In ASCII mode the size on the server may
   * differ from the size transferred; with {@link #setErrorOnSizeCommand} set
   * the command is refused then.
   */
  public synchronized long getFileSize(final String filename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    // Refused without sending SIZE when ASCII mode is on and setErrorOnSizeCommand was set.
    if (transferMode == Ftp.ASCII && errorOnSizeCommand) {
      throw new FtpException(new IllegalStateException(String.valueOf(transferMode)));
    }
    try {
      final String size = ftpClient.getSize(filename);
      response = ftpClient.getReplyString();
      if (size == null) {
        throw new FtpException(response);
      }
      // A reply that is not a number also fails as FtpException.
      return Long.parseLong(size.trim());
    } catch (final IOException | NumberFormatException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized Date getFileTimeStamp(final String filename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      final Instant instant = ftpClient.mdtmInstant(filename);
      response = ftpClient.getReplyString();
      if (instant == null) {
        throw new FtpException(response);
      }
      return Date.from(instant);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Sets the creation time with the MFCT command.
   */
  public synchronized void setFileCreationTime(final String localFilename, final Date creationTime)
      throws FtpException {
    // The time goes first, as 14 digits from year to second in UTC, followed by the file name.
    issueCommandCheck("MFCT " + ftpTime(creationTime) + " " + localFilename);
  }

  /**
   * Sets the modification time with the MFMT command.
   */
  public synchronized void setFileModificationTime(final String localFilename, final Date modificationTime)
      throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      final boolean ok = ftpClient.setModificationTime(localFilename, ftpTime(modificationTime));
      response = ftpClient.getReplyString();
      if (!ok) {
        throw new FtpException(response);
      }
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  private static String ftpTime(final Date date) {
    // Always UTC, whatever getTimeZone returns.
    return FTP_TIME.format(LocalDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC));
  }

  public synchronized void deleteFile(final String filename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      check(ftpClient.deleteFile(filename));
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized void renameFile(final String source, final String destination) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      check(ftpClient.rename(source, destination));
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
    // Fired only after a successful rename; the directory is null if PWD fails.
    fireEvent(new FtpRenameFileEvent(eventSource(), source, destination, currentDirQuietly()));
  }

  public synchronized String getDir() throws FtpException {
    // During copy, the directory taken for the transfer is returned without sending a command.
    if (transferDir != null) {
      return transferDir;
    }
    final FTPClient ftpClient = checkConnected();
    try {
      final String dir = ftpClient.printWorkingDirectory();
      response = ftpClient.getReplyString();
      if (dir == null) {
        throw new FtpException(response);
      }
      return dir;
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Changes the remote directory; an empty path stays in the current one.
   */
  public synchronized void setDir(final String remotePath) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    // checkConnected runs first, so an empty path may still connect or fail, but it sends no CWD.
    if (remotePath == null || remotePath.length() == 0) {
      return;
    }
    try {
      check(ftpClient.changeWorkingDirectory(remotePath));
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized void dirUp() throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      check(ftpClient.changeToParentDirectory());
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized void makeDir(final String dirname) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      check(ftpClient.makeDirectory(dirname));
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Deletes a directory; with <code>force</code> its files and subdirectories first.
   */
  public synchronized void deleteDir(final String dirname, final boolean force) throws FtpException {
    if (force) {
      // The forced path returns without sending RMD here.
      deleteDirRecursive(dirname);
      return;
    }
    final FTPClient ftpClient = checkConnected();
    try {
      check(ftpClient.removeDirectory(dirname));
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  // ---------------------------------------------------------------- listings

  /**
   * Lists a directory (or file) with LIST; an empty name lists the current
   * directory. The raw lines are read by the {@link Ftp}'s {@link FtpFileParser}
   * where one is set.
   */
  public synchronized Vector getDirListing(final String filename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareListing();
    try {
      final FTPFile[] files = ByteDecoder.isNotEmpty(filename) ? ftpClient.listFiles(filename) : ftpClient.listFiles();
      // The listing fails unless the final reply is 2xx, even if some entries were read.
      checkListing(ftpClient);
      return toFtpFiles(files, null);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized Vector getNameListing(final String remoteFilename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareListing();
    try {
      final String[] names = ByteDecoder.isNotEmpty(remoteFilename)
          ? ftpClient.listNames(remoteFilename)
          : ftpClient.listNames();
      // null with a positive reply yields an empty list; otherwise the reply is raised.
      if (names == null) {
        checkListing(ftpClient);
      }
      final Vector result = new Vector();
      if (names != null) {
        for (final String name : names) {
          result.addElement(name);
        }
      }
      return result;
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Returns the MLST entry of a file.
   */
  public synchronized FtpFile getMachineFileListing(final String remoteFilename) throws FtpException {
    final FTPClient ftpClient = checkConnected();
    try {
      final FTPFile file = ftpClient.mlistFile(remoteFilename);
      response = ftpClient.getReplyString();
      if (file == null) {
        throw new FtpException(response);
      }
      // Goes through toFtpFiles, so a configured parser also reads the MLST line; a parser that
      // yields nothing fails the call.
      final Vector files = toFtpFiles(new FTPFile[] {file}, null);
      if (files.isEmpty()) {
        throw new FtpException(response);
      }
      return (FtpFile) files.elementAt(0);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  public synchronized Vector getMachineDirListing(final String remoteFilename) throws FtpException {
    return getMachineDirListing(remoteFilename, null);
  }

  /**
   * Lists a directory with MLSD, keeping the entries whose names match the
   * regular expression <code>path</code> (all of them if it is empty).
   */
  public synchronized Vector getMachineDirListing(final String remoteFilename, final String path)
      throws FtpException {
    final FTPClient ftpClient = checkConnected();
    prepareListing();
    final NameFilter filter;
    try {
      // An empty pattern accepts all names; an invalid regular expression fails before MLSD is
      // sent.
      filter = ByteDecoder.isNotEmpty(path) ? new RegexFilterFactory().createFilter(path) : new AcceptAllFilter();
    } catch (final Exception exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
    try {
      final FTPFile[] files = ByteDecoder.isNotEmpty(remoteFilename)
          ? ftpClient.mlistDir(remoteFilename)
          : ftpClient.mlistDir();
      checkListing(ftpClient);
      return toFtpFiles(files, filter);
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Converts commons-net entries: through the {@link Ftp}'s parser on their raw
   * lines where one is set, otherwise from the fields commons-net parsed.
   */
  private Vector toFtpFiles(final FTPFile[] files, final NameFilter filter) throws FtpException {
    final Vector result = new Vector();
    final FtpFileParser parser = ftp == null ? null : ftp.getFtpFileParser();
    if (parser != null) {
      // Raw lines are joined with newlines for the parser. Entries without a raw line are left
      // out, and the filter sees the parsed names.
      final StringBuilder lines = new StringBuilder();
      for (final FTPFile file : files) {
        if (file != null && file.getRawListing() != null) {
          lines.append(file.getRawListing()).append('\n');
        }
      }
      try {
        final Enumeration parsed = parser.parse(new BufferedReader(new StringReader(lines.toString())));
        while (parsed.hasMoreElements()) {
          final FtpFile ftpFile = (FtpFile) parsed.nextElement();
          if (filter == null || filter.accepts(ftpFile.getFilename())) {
            result.addElement(ftpFile);
          }
        }
      } catch (final IOException exc) {
        throw new FtpException(exc.getMessage(), exc);
      }
      return result;
    }
    for (final FTPFile file : files) {
      // Entries without a name, such as unparsed lines kept by the config, are skipped.
      if (file == null || file.getName() == null) {
        continue;
      }
      if (filter != null && !filter.accepts(file.getName())) {
        continue;
      }
      final FtpFile ftpFile = new FtpFile(file.getName(), file.getRawListing(), null);
      ftpFile.setDirectory(file.isDirectory());
      // A negative size, the FTPFile value when none was parsed, leaves the size unset.
      if (file.getSize() >= 0) {
        ftpFile.setFilesize(Long.toString(file.getSize()));
      }
      if (file.isSymbolicLink()) {
        // A link with no known target gets an empty string as its target.
        ftpFile.setLinkTarget(file.getLink() == null ? "" : file.getLink());
      }
      ftpFile.setOwner(file.getUser());
      ftpFile.setGroup(file.getGroup());
      if (file.getTimestamp() != null) {
        // Times are shown in the configured zone. LocalTime.toString drops zero seconds, so
        // 09:05:00 becomes 09:05.
        final LocalDateTime time = LocalDateTime.ofInstant(file.getTimestamp().toInstant(),
            getTimeZone().toZoneId());
        ftpFile.setDate(time.toLocalDate().toString());
        ftpFile.setTime(time.toLocalTime().toString());
      }
      result.addElement(ftpFile);
    }
    return result;
  }

  private void checkListing(final FTPClient ftpClient) throws FtpException {
    response = ftpClient.getReplyString();
    // The reply is stored first, so both the exception and getResponse carry it.
    if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
      throw new FtpException(response);
    }
  }

  // ----------------------------------------------------------------- helpers

  /**
   * Returns the client of the open connection, connecting first when
   * {@link #setConnectBeforeCommand} is set.
   */
  private FTPClient checkConnected() throws FtpException {
    if (!isConnected()) {
      if (!connectBeforeCommand) {
        // Without auto-connect, a closed session fails as FtpException wrapping SocketException.
        // With it, connect also logs in when a user is set.
        throw new FtpException(new java.net.SocketException());
      }
      connect();
    }
    return client;
  }

  private void check(final boolean ok) throws FtpException {
    // Every boolean client call records its reply before the result is judged.
    response = client.getReplyString();
    if (!ok) {
      throw new FtpException(response);
    }
  }

  private Object eventSource() {
    // Events name the Ftp facade when one is set, otherwise this implementation.
    return ftp != null ? ftp : this;
  }

  private String currentDirQuietly() {
    try {
      // An I/O failure gives null instead of an exception, and so does a refused PWD.
      return client.printWorkingDirectory();
    } catch (final IOException exc) {
      return null;
    }
  }

  private long sizeQuietly(final String filename) {
    try {
      final String size = client.getSize(filename);
      // -1 when SIZE is refused, cannot be read or is not a number.
      return size == null ? -1 : Long.parseLong(size.trim());
    } catch (final IOException | NumberFormatException exc) {
      return -1;
    }
  }

  /**
   * Sets the file type and transfer mode for the next transfer.
   */
  private void prepareTransfer() throws FtpException {
    // TYPE is sent before every transfer; MODE only when compression differs from what the server
    // was last told.
    applyFileType();
    if (compression == deflating) {
      return;
    }
    try {
      final boolean ok = client.setFileTransferMode(
          compression ? FTP.DEFLATE_TRANSFER_MODE : FTP.STREAM_TRANSFER_MODE);
      if (!ok) {
        throw new FtpException(client.getReplyString());
      }
      // Recorded only once the server accepts, so a refused MODE is tried again next time.
      deflating = compression;
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  /**
   * Listings travel uncompressed in ASCII.
   */
  private void prepareListing() throws FtpException {
    if (deflating) {
      try {
        // The reply is not checked; the flag is cleared once the command is sent.
        client.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
        deflating = false;
      } catch (final IOException exc) {
        throw new FtpException(exc.getMessage(), exc);
      }
    }
  }

  /**
   * Sends TYPE for the transfer mode. Auto mode transfers in binary.
   */
  private void applyFileType() throws FtpException {
    try {
      // TYPE A only for ASCII without autoMode; AUTO and BINARY both send TYPE I.
      final boolean ok = client.setFileType(
          transferMode == Ftp.ASCII && !autoMode ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
      if (!ok) {
        throw new FtpException(client.getReplyString());
      }
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  private void applyDataConnectionMode() {
    if (passive) {
      client.enterLocalPassiveMode();
    } else {
      client.enterLocalActiveMode();
    }
  }

  private void applyPortRange() {
    // For example, start 5000 with end 4000 applies nothing and leaves the client's previous
    // range.
    if (client != null && dataPortStart > 0 && dataPortEnd >= dataPortStart) {
      client.setActivePortRange(dataPortStart, dataPortEnd);
    }
  }

  /**
   * The port address is the local address active mode listens on, the NAT
   * address the one PORT reports to the server.
   */
  private void applyAddresses() throws FtpException {
    try {
      // Empty values leave the client's setting as it was.
      if (ByteDecoder.isNotEmpty(portAddress)) {
        client.setActiveExternalIPAddress(portAddress);
      }
      if (ByteDecoder.isNotEmpty(natAddress)) {
        client.setReportActiveExternalIPAddress(natAddress);
      }
    } catch (final IOException exc) {
      throw new FtpException(exc.getMessage(), exc);
    }
  }

  private void closeQuietly() {
    try {
      client.disconnect();
    } catch (final IOException exc) {
      debugPrint(exc.getMessage());
    }
    // A new session starts in stream mode with no reply waiting, so both flags are reset; the
    // client object stays until the next connect replaces it.
    responsePending = false;
    deflating = false;
  }
}
