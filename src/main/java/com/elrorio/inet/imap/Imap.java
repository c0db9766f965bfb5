package com.elrorio.inet.imap;

import com.elrorio.inet.ipclient.IpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * IMAP client base. Connects through an <code>IpClient</code> and logs in with
 * LOGIN or AUTHENTICATE CRAM-MD5; <code>ImapSsl</code> and <code>ImapSsh</code>
 * connect over SSL or an SSH tunnel instead. Commands are tagged; a command
 * succeeds when its tagged response is OK.
 */
public class Imap {
  public static final int DEFAULT_PORT = 143;

  protected String hostname = null;

  protected int port = DEFAULT_PORT;

  protected int timeout = 30000;

  protected int connectTimeout = 30000;

  protected int readTimeout = 30000;

  //1 selects CRAM-MD5, anything else LOGIN.
  protected int authMode = 0;

  protected InputStream input = null;

  protected OutputStream output = null;

  protected String currentMailbox = null;

  private String userName = null;

  private String password = null;

  private IpClient ipClient = null;

  private int tagCount = 0;

  private boolean debugEnabled = false;

  private String proxyHost = null;

  private int proxyPort = 1080;

  private String proxyUser = null;

  private String proxyPassword = null;

  private String proxyType = null;

  public Imap() { }

  public Imap(String hostname, String userName, String password) {
    this.hostname = hostname;
    this.userName = userName;
    this.password = password;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setProxyAuthentication(String proxyUser, String proxyPassword) {
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  public void setProxyHost(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, 1080);
    setProxyType(null);
  }

  /**
   * Switches the output of the server responses to <code>System.out</code>.
   */
  public void setDebug(boolean debug) {
    debugEnabled = debug;
  }

  /**
   * Connects to the server, reads its greeting and logs in.
   */
  public void connect() throws ImapException {
    try {
      ipClient = new IpClient(hostname, port, connectTimeout);

      if(proxyHost != null) {
        ipClient.setProxyHost(proxyHost, proxyPort);
        ipClient.setProxyAuthentication(proxyUser, proxyPassword);
        ipClient.setProxyType(proxyType);
      }

      ipClient.setReadTimeout(readTimeout);

      ipClient.connect();

      input = new BufferedInputStream(ipClient.getInputStream());

      output = new BufferedOutputStream(ipClient.getOutputStream());

      // Listeners hear of the connection before the greeting is read and before the login runs.
      fireImapConnected(hostname);

      // The greeting is only logged; its status is not checked.
      debug(readLine(input));

      if(authMode == 1) {
        loginCRAMMD5();
      }
      else {
        loginPASS();
      }
    }
    catch (Exception e) {
      // Every failure, including an ImapException from the login, is wrapped again with its
      // message, keeping the original as cause.
      throw new ImapException(e.getMessage(), e);
    }
  }

  /**
   * Closes the connection and releases the streams.
   */
  public void disconnect() throws ImapException {
    try {
      synchronized (this) {
        ipClient.disconnect();
      }
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
    finally {
      output = null;
      input = null;
      fireImapDisconnected(hostname);
    }
  }

  /**
   * Reads a line, without its line end.
   *
   * @return the line, or <code>null</code> at the end of the stream
   */
  protected String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c;
    while((c = in.read()) != -1 && c != '\n') {
      line.write(c);
    }
    // Null only when the stream ends with nothing read; a last line without LF is still returned.
    if(c == -1 && line.size() == 0) {
      return null;
    }
    byte[] bytes = line.toByteArray();
    int length = bytes.length;
    // Only a CR directly before the LF is removed, so "A1 OK\r\n" gives "A1 OK".
    if(length > 0 && bytes[length - 1] == '\r') {
      length--;
    }
    return new String(bytes, 0, length);
  }

  /**
   * Writes the line to <code>System.out</code> if debugging is switched on.
   */
  protected void debug(String line) {
    if(debugEnabled) {
      System.out.println(line);
    }
  }

  /**
   * Sends a tagged command and reads the responses up to its tagged one.
   *
   * @return the tagged response
   * @throws ImapException if the tagged response is not OK or can't be read
   */
  protected String issueCommand(String command) throws ImapException {
    String tag = nextTag();
    writeLine(tag + " " + command);
    return readTaggedResponse(tag);
  }

  /**
   * Logs in with the LOGIN command.
   */
  protected void loginPASS() throws ImapException {
    issueCommand("LOGIN " + quote(userName) + " " + quote(password));
  }

  /**
   * Logs in with AUTHENTICATE CRAM-MD5 (RFC 2195): the answer to the server's
   * challenge is the user name and the hexadecimal HMAC-MD5 of the challenge,
   * keyed with the password.
   */
  protected void loginCRAMMD5() throws ImapException {
    String tag = nextTag();
    writeLine(tag + " AUTHENTICATE CRAM-MD5");
    String line = readResponseLine();
    // The server must answer with a "+" continuation; any other line, such as a tagged NO, becomes
    // the exception message.
    if(!line.startsWith("+")) {
      throw new ImapException(line);
    }
    try {
      // Drops the "+" and the following space before Base64 decoding.
      byte[] challenge = Base64.getDecoder().decode(line.substring(1).trim());
      Mac mac = Mac.getInstance("HmacMD5");
      mac.init(new SecretKeySpec(password.getBytes(), "HmacMD5"));
      StringBuilder answer = new StringBuilder(userName).append(' ');
      for(byte b : mac.doFinal(challenge)) {
        // The mask undoes sign extension of negative bytes, and forDigit gives lowercase, so 0xA3
        // becomes "a3" and the 16-byte digest 32 characters.
        answer.append(Character.forDigit((b >> 4) & 0x0f, 16));
        answer.append(Character.forDigit(b & 0x0f, 16));
      }
      writeLine(Base64.getEncoder().encodeToString(answer.toString().getBytes()));
    }
    catch (ImapException e) {
      // Rethrown unchanged so it is not wrapped a second time.
      throw e;
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
    readTaggedResponse(tag);
  }

  /**
   * Called once connected, before the login.
   *
   * @param hostname the server connected to
   */
  protected void fireImapConnected(String hostname) { }

  /**
   * Called once disconnected.
   *
   * @param hostname the server disconnected from
   */
  protected void fireImapDisconnected(String hostname) { }

  private synchronized String nextTag() {
    // Tags run A1, A2, A3 and so on; synchronized so two threads never get the same tag.
    return "A" + (++tagCount);
  }

  private static String quote(String s) {
    // Backslashes are escaped first, otherwise the ones added before quotes would be doubled:
    // a"b\c becomes "a\"b\\c".
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private void writeLine(String line) throws ImapException {
    try {
      output.write((line + "\r\n").getBytes());
      // Without the flush the buffered stream could hold the command while the client waits for a
      // reply.
      output.flush();
    }
    catch (IOException e) {
      throw new ImapException(e.getMessage(), e);
    }
  }

  private String readResponseLine() throws ImapException {
    String line;
    try {
      line = readLine(input);
    }
    catch (IOException e) {
      throw new ImapException(e.getMessage(), e);
    }
    if(line == null) {
      // The end of the stream becomes an ImapException with a null message.
      throw new ImapException(null);
    }
    debug(line);
    return line;
  }

  private String readTaggedResponse(String tag) throws ImapException {
    String line;
    do {
      line = readResponseLine();
    } while(!line.startsWith(tag + " "));
    // NO or BAD ends the command with the whole line as the message.
    if(!line.startsWith(tag + " OK")) {
      throw new ImapException(line);
    }
    return line;
  }
}
