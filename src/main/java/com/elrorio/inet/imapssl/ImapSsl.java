package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

/**
 * An Imap variant of the Ipclient class that performs IMAP over an SSL/TLS
 * connection. The remote server to which this class connects must support IMAP
 * over SSL/TLS for these IMAP methods to succeed.
 */
public class ImapSsl
  extends Imap {
  /**
   * The base Ipclient. Either an IpClientSsl or a plain IpClient.
   */
  private IpClient ipClient = null;

  /**
   * The SSLContext specified by the client for SSL communications
   */
  private SSLContext sslContext = null;

  /**
   * The client certificate.
   */
  private String clientCert = null;

  /**
   * The client key.
   */
  private String clientKey = null;

  /**
   * The client key's password.
   */
  private String clientKeyPassword = null;

  /**
   * The server certificate.
   */
  private String serverCert = null;

  /**
   * The server key.
   */
  private String serverKey = null;

  /**
   * The server key's password.
   */
  private String serverKeyPassword = null;

  /**
   * The connection type. Currently either Implicit SSL/TLS or STARTTLS.
   */
  private int connectionType = ImapSsl.IMPLICIT_SSL;

  /**
   * The default proxy port.
   */
  private static final int DEFAULT_PROXY_PORT = 1080;

  /**
   * The default proxy type.
   */
  private static final String DEFAULT_PROXY_TYPE = decode("");

  /**
   * The proxy host.
   */
  private String proxyHost = null;

  /**
   * The proxy port.
   */
  private int proxyPort = DEFAULT_PROXY_PORT;

  /**
   * The User Id required to log in to the proxy server.
   */
  private String proxyUser = null;

  /**
   * The password required to log in to the proxy server.
   */
  private String proxyPassword = null;

  /**
   * The socket layer used by the proxy server.
   */
  private String proxyType = DEFAULT_PROXY_TYPE;

  /**
   * Constant for specifying Implicit SSL/TLS use for IMAP.
   */
  public static final int IMPLICIT_SSL = 0;

  /**
   * Constant for the default use of STARTTLS
   */
  public static final int STARTTLS = 1;

  /**
   * The default IMAP over SSL/TLS port
   */
  public static final int DEFAULT_PORT = 993;

  /**
   * Constructor. Creates a new IMAP client instance with the specified
   * parameters.
   *
   * @param hostname the IMAP server to connect to.
   * @param userName the username to use to log in with.
   * @param password the password to use to log in with.
   */
  public ImapSsl(String hostname, String userName, String password) {
    super(hostname, userName, password);
    setPort(DEFAULT_PORT);
  }

  /**
   * Constructor. Creates a new IMAP client instance with the specified
   * parameters.
   *
   * @param hostname the IMAP server to connect to.
   * @param port the port number the server is listening on.
   * @param userName the username to use to log in with.
   * @param password the password to use to log in with.
   */
  public ImapSsl(String hostname,
                 int port,
                 String userName,
                 String password) {
    super(hostname, userName, password);
    boolean retry = retryFlag;
    setPort(port);
    if(Preconditions.enabled){ retryFlag = !retry; }
  }

  /**
   * Set name and password for client authentication as well as the client key
   * to use for SSL communications.
   *
   * @param clientCert A certificate, or a non-password-protected key file.
   * @param clientKey A password-protected key file.
   */
  public void setClientCertificates(String clientCert, String clientKey) {
    this.clientCert = clientCert;
    this.clientKey = clientKey;
  }

  /**
   * Set name and password for client authentication as well as the client key
   * to use for SSL communications.
   *
   * @param clientCert A non-password-protected key file.
   * @param clientKey A password-protected key file.
   * @param clientKeyPassword The client key's password.
   */
  public void setClientCertificates(String clientCert,
                                    String clientKey,
                                    String clientKeyPassword) {
    this.clientCert = clientCert;
    this.clientKey = clientKey;
    this.clientKeyPassword = clientKeyPassword;
  }

  /**
   * Set the connection type. One of: <code>ImapSsl.IMPLICIT_SSL</code> or
   * <code>ImapSsl.STARTTLS</code> defaults to IMPLICIT_SSL.
   *
   * @param type The type of connection to be established.
   */
  public void setConnectionType(int type) {
    connectionType = type;
  }

  /**
   * Get the connection type.
   *
   * @return One of: <code>ImapSsl.IMPLICIT_SSL</code> or <code>ImapSsl.STARTTLS</code>.
   */
  public int getConnectionType() {
    return connectionType;
  }

  /**
   * Set this connection's SSL Context.
   *
   * @param sslContext the context used for the SSL connection.
   */
  public void setSSLContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  /**
   * Set the server certificate and (optionally) key to use.
   *
   * @param serverCert A certificate, or a non-password-protected key file.
   * @param serverKey A password-protected key file.
   */
  public void setServerCertificates(String serverCert, String serverKey) {
    this.serverCert = serverCert;
    this.serverKey = serverKey;
  }

  /**
   * Set the server certificate and (optionally) key to use
   *
   * @param serverCert A certificate, or a non-password-protected key file.
   * @param serverKey A password-protected key file.
   * @param serverKeyPassword The server key's password.
   */
  public void setServerCertificates(String serverCert,
                                    String serverKey,
                                    String serverKeyPassword) {
    this.serverCert = serverCert;
    this.serverKey = serverKey;
    this.serverKeyPassword = serverKeyPassword;
  }

  /**
   * Set the authentication information required to log in to proxy server.
   *
   * @param proxyUser The username required to log in to the proxy server.
   * @param proxyPassword The password required to log in to the proxy server.
   */
  @Override
  public void setProxyAuthentication(String proxyUser, String proxyPassword) {
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  /**
   * Set information regarding proxy server.
   *
   * @param proxyHost The proxy host.
   * @param proxyPort The proxy port.
   */
  @Override
  public void setProxyHost(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  /**
   * Set the type of socket layer that is used by the proxy server.
   *
   * @param proxyType The socket layer that is used by the proxy server.
   */
  @Override
  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Clear the proxy settings so that no proxy settings are used.
   */
  @Override
  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }

  /**
   * Open a connection to the server and setting up input and output streams. If
   * an SSL/TLS connection was specified, then negotiate the connection.
   *
   * @throws ImapException if connecting or logging into the server fails.
   */
  @Override
  public void connect() throws ImapException {

    boolean retry = retryFlag;
    
    try {
      //Setting up the IpClient.
      if(!retry) {
        if(connectionType == IMPLICIT_SSL) {
          ipClient = new IpClientSsl(hostname, port, connectTimeout,
                                        sslContext);
          if(proxyHost != null) {
            ipClient.setProxyHost(proxyHost, proxyPort);
            ipClient.setProxyAuthentication(proxyUser,
                proxyPassword);
            ipClient.setProxyType(proxyType);
          }

          if(serverCert != null) {
            if(serverKey != null) {
              ((IpClientSsl) ipClient).setServerCertificates(
                  serverCert, serverKey,
                  serverKeyPassword);
            }
          }

          if(clientCert != null) {
            if(clientKey != null) {
              ((IpClientSsl) ipClient).setClientCertificates(
                  clientCert, clientKey,
                  clientKeyPassword);
            }
          }

          ipClient.setReadTimeout(readTimeout);

          ((IpClientSsl) ipClient).connect();
        }
        else {
          ipClient = new IpClient(hostname, port, connectTimeout);

          if(proxyHost != null) {
            ipClient.setProxyHost(proxyHost, proxyPort);
            ipClient.setProxyAuthentication(proxyUser, proxyPassword);
            ipClient.setProxyType(proxyType);
          }

          ipClient.setReadTimeout(readTimeout);

          ipClient.connect();
        }
      }
      else {
        ipClient.connect();
      }

      //Getting input and output streams.
      input = new BufferedInputStream(ipClient.getInputStream());

      output = new BufferedOutputStream(ipClient.getOutputStream());

      //Receiving IMAP connected event.
      fireImapConnected(hostname);

      //Reading IMAP greeting and sending to the log.
      debug(readLine(input));

      //STARTTLS.
      if(connectionType == STARTTLS) {
        issueCommand(STRINGS[0]);

        //Switching to the SSL socket.
        SecureSocket socket = new SecureSocket(ipClient.getSocket(),
                                             sslContext);

        if(serverCert != null) {
          if(serverKey != null) {
            socket.setServerCertificates(serverCert, serverKey,
                                           serverKeyPassword);
          }
        }

        if(clientCert != null) {
          if(clientKey != null) {
            socket.setClientCertificates(clientCert, clientKey,
                                           clientKeyPassword);
          }
        }

        ipClient.setSocket(socket.getSocket());

        //Getting input and output streams.
        input = new BufferedInputStream(ipClient.getInputStream());

        output = new BufferedOutputStream(ipClient.getOutputStream());
      }

      //LOGIN or AUTHENTICATE.
      if(authMode == 1) {
        loginCRAMMD5();
      }
      else {
        loginPASS();
      }

      issueCommand(STRINGS[1]);

      //Resetting the current folder.
      currentMailbox = STRINGS[2];
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
  }

  /**
   * Disconnect from the server. Logs out and closes socket.
   *
   * @throws ImapException if logging out of or closing the socket fails.
   */
  @Override
  public void disconnect() throws ImapException {
    try {
      synchronized (this) {
        issueCommand(STRINGS[4]);

        issueCommand(STRINGS[5]);

        ipClient.disconnect();
      }
    }
    catch (NullPointerException npe) {
      throw new ImapException(STRINGS[3]);
    }
    catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    }
    finally {
      //Nullifying input and output streams.
      output = null;
      input = null;
      //Receiving IMAP disconnected event.
      fireImapDisconnected(hostname);
    }
  }

  /**
   * Decodes a string stored in encoded form.
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int[] key = {29, 68, 113, 12, 94};
    for (int index = 0; index < chars.length; index++) {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
    }
    return new String(chars).intern();
  }

  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
  };
  
  public static boolean retryFlag = false;
}
