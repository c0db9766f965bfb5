package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

/**
 * An Imap client that reaches the IMAP server through an SSH connection.
 */
public class ImapSsh
  extends Imap {
  /**
   * The parameters of the SSH connection.
   */
  private SshParameters sshParameters;

  /**
   * The SSH client carrying the IMAP session.
   */
  private IpClientSsh sshClient;

  /**
   * Default constructor.
   */
  public ImapSsh() { }

  /**
   * Constructor. Creates a new IMAP client instance with the specified
   * parameters.
   *
   * @param hostname the IMAP server to connect to.
   * @param userName the username to use to log in with.
   * @param password the password to use to log in with.
   */
  public ImapSsh(String hostname, String userName, String password) {
    super(hostname, userName, password);
  }

  /**
   * Constructor. Creates a new IMAP client instance with the specified
   * parameters.
   *
   * @param sshParameters information necessary to authenticate with/through the
   * SSH server.
   * @param hostname the IMAP server to connect to.
   * @param userName the username to use to log in with.
   * @param password the password to use to log in with.
   */
  public ImapSsh(SshParameters sshParameters,
    String hostname,
    String userName,
    String password) {
    super(hostname, userName, password);
    this.sshParameters = sshParameters;
  }

  /**
   * Open a connection to the server and setting up input and output streams.
   *
   * @throws ImapException if connecting or logging into the server fails.
   */
  @Override
  public void connect() throws ImapException {
    boolean retry = retryFlag;
    
    try {
      //Opening the connection to the remote host.
      sshClient =
          new IpClientSsh(this.sshParameters,
                          this.hostname,
                          this.port,
                          this.timeout);
            
      sshClient.connect();
      
      //Getting input and output streams.
      input =
          new BufferedInputStream(sshClient.getInputStream());
      output =
          new BufferedOutputStream(sshClient.getOutputStream());

      
      //Receiving IMAP connected event.
      fireImapConnected(this.hostname);

      //Reading IMAP greeting and sending to the log.
      debug(readLine(input));

      //LOGIN or AUTHENTICATE.
      if (authMode == 1) {
        loginCRAMMD5();
      }
      else {
        loginPASS();
      }

      issueCommand(STRINGS[3]);

      //Resetting the current folder.
      currentMailbox = STRINGS[4];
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
	  boolean retry = retryFlag;
	  try {
		  synchronized (this) {
			  issueCommand(STRINGS[0]);
			  issueCommand(STRINGS[2]);
			  sshClient.disconnect();
		  }
	  }
	  catch (NullPointerException npe) {
		  throw new ImapException(STRINGS[1]);
	  }
	  catch (Exception e) {
		  throw new ImapException(e.getMessage(), e);
	  }
	  finally {
		  output = null;
		  input = null;
		  //Receiving IMAP disconnected event.
		  fireImapDisconnected(this.hostname);
	  }
	  if(Preconditions.enabled){ retryFlag = !retry; }
  }

  public SshParameters getSshParameters() {
    return sshParameters;
  }

  public void setSshParameters(SshParameters sshParameters) {
    this.sshParameters = sshParameters;
  }

  /**
   * Decodes a string stored in encoded form.
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int[] key = {51, 92, 112, 105, 65};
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
      decode("")
  };
  
  public static boolean retryFlag = false;
}
