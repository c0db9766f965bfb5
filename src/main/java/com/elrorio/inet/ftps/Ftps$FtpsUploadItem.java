/*
 * A worker thread that uploads a list of local file paths over its own Ftps connection, built from
 * the host, login, transfer and proxy settings of a source connection. run connects, applies the
 * source's transfer mode and then handles each path in turn. For each path it recreates the path's
 * directories relative to localDir on the server, uploads regular files with the suffix, and can
 * verify a checksum. An FtpException for one file records the failure, notifies the owner's error
 * listeners and moves on to the next file. Callers poll getConnected, error and getErrorMessage,
 * and can stop the loop with cancelTransfer.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftps$FtpsUploadItem extends Thread
{
    /**
     * Supplies the settings copied in the constructor, the transfer mode read in run, and the
     * feature check used before checksum verification.
     */
    private Ftps source  = null;
    private Ftps connection = null;
    private String suffix = null;
    private Vector files   = null;
    private String remoteDir = null;
    /**
     * Starts as true and becomes false only in run's finally block, so a caller can poll it until
     * the thread has disconnected.
     */
    private boolean connected = true;
    private File localFile = null;
    private File localDir = null;
    private boolean verifyChecksum = false;

    private boolean cancelled = false;
    private boolean failed = false;
    private String errorMessage = null;
    /**
     * Only its listener list is used, as the target of error events.
     */
    final Ftps owner;
    private static final String[] strings;

    public Ftps$FtpsUploadItem( Ftps owner, Ftps source, String suffix, Vector files, String remoteDir, File localDir, boolean verifyChecksum )
    {
      this.owner = owner;
      this.source = source;
      this.suffix = suffix;
      this.files = files;
      this.remoteDir = remoteDir;
      this.localDir = localDir;
      this.verifyChecksum = verifyChecksum;

      // separate connection that takes over the settings of the source
      this.connection = new Ftps(source.getHostname(),source.getUsername(),source.getPassword());
      this.connection.setTimezone(source.getTimeZone());
      this.connection.setPreserveDownloadTimestamp(source.getPreserveDownloadTimestamp());
      this.connection.setPreserveUploadTimestamp(source.getPreserveUploadTimestamp());
      this.connection.setPassive(source.getPassive());
      this.connection.setPort(source.getPort());
      this.connection.setBlockTransferSize(source.getBlockTransferSize());
      this.connection.setCompression(source.getCompression());
      this.connection.setConnectionType(source.getConnectionType());
      this.connection.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
      this.connection.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
      this.connection.setFtpFileParser(source.getFtpFileParser());
      this.connection.setLocalDir(source.getLocalDir());
      this.connection.setLinger(source.getLinger());
      this.connection.setPortAddress(source.getPortAddress());
      this.connection.setProxyAuthentication(source.getProxyUsername(),source.getProxyPassword());
      this.connection.setProxyHost(source.getProxyHostname(),source.getProxyPort());
      this.connection.setProxyType(source.getProxyType());
      this.connection.setTimeout(source.getTimeout());

      // Hands the source's listener collection to the new connection.
      this.connection.setListeners(source.getListeners());
    }

    public boolean getConnected()
    {
        return this.connected;
    }

    /**
     * Interrupts only the current transfer, because cancelled stays false. The resulting
     * FtpException is skipped as interrupted and the loop goes on to the next path. Any exception
     * from interrupt is swallowed.
     */
    public void interruptTransfer()
    {
        try
        {
            this.connection.interrupt();
        }
        catch( Exception exception )
        {

        }
    }

    /**
     * cancelled is set before the interrupt, so the loop condition stops further paths once the
     * current one ends.
     */
    public void cancelTransfer()
    {
        try
        {
            this.cancelled = true;
            this.connection.interrupt();
        }
        catch( Exception exception )
        {

        }
    }

    public boolean error()
    {
        return this.failed;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    @Override
    public void run()
    {
        try
        {
            this.connection.connect();

            if ( this.source.getMode() == Ftps.ASCII )
            {
                this.connection.setAscii();
            }
            else if ( this.source.getMode() == Ftps.BINARY )
            {
                this.connection.setBinary();
            }
            else if ( this.source.getMode() == Ftps.AUTO )
            {
                this.connection.setAuto(true);
            }

            this.connected = true;

            // cancelled is checked before each path is taken, not during an upload.
            for ( Enumeration e = this.files.elements(); e.hasMoreElements() && !this.cancelled; )
            {
                // Each path starts from remoteDir before its relative directory is resolved.
                this.connection.reset();
                connection.setDir(remoteDir);

                String localPath = (String)e.nextElement();

                this.localFile = new File(localPath);

                // determine relative path from source
                String relDir = FileUtils.getRelativePath(localDir,localFile);
                // A non-empty path relative to localDir is passed to createRemoteDirs. This call
                // is outside the inner try, so an exception here ends the whole run through the
                // outer catch.
                if ( relDir != null && !relDir.equals(""))
                    // create dir if it doesn't exist
                    Ftps.createRemoteDirs(connection,relDir);
                else
                    relDir = this.remoteDir;

                try
                {
                    // Directories and paths that do not exist as files are skipped without any
                    // upload or error.
                    if ( this.localFile.isFile() )
                    {
                        this.connection.upload(this.suffix,this.localFile);
                        long size = this.localFile.length();

                        // checksum verification - if file size > 0 and checksum verification is on
                        if ( size > 0 && verifyChecksum &&
                        // make sure that FtpServer supports checksum verification
                             source.isFeatureSupported(strings[0]) && !connection.checksum( localFile, connection.getDir() + "" + localFile.getName() ))
                            throw new FtpException(strings[1]);
                    }
                }
                catch( FtpException exception )
                {
                    // An exception caused by an interrupt records no error and fires no event.
                    if ( this.connection.interrupted() )
                        continue;
                    // did not upload properly
                    this.failed = true;
                    this.errorMessage = exception.getMessage();

                    // fire error event
                    for ( Iterator it = Ftps.getListenerList(owner).iterator(); it.hasNext(); )
                    {
                        FtpListener listener = (FtpListener)it.next();
                        if ( listener instanceof FtpErrorListener )
                            ((FtpErrorListener)listener).error(new FtpErrorEvent(this,localFile.getName(),connection.getDir(),localFile.getPath(),0));
                    }

                    exception.printStackTrace();
                }
            }
        }
        catch( Exception exception )
        {
            // Reached by failures in connect, mode setup or createRemoteDirs, all of which stop
            // the remaining paths.
            this.failed = true;
            this.errorMessage = exception.getMessage();
        }
        finally
        {
            // Runs on success, failure and cancel alike, so the connection is always closed before
            // connected drops to false.
            this.connection.disconnect();
            this.connected = false;
        }
    }

    /**
     * Builds each entry of strings by XOR-ing a literal's characters with a key picked by index
     * modulo 5, then interning the result.
     */
    static
    {
      String[] _tmp = new String[2];

      char[] _ch = "".toCharArray();
      for ( int i = 0; i < _ch.length; i++ )
      {
        int _key;
        switch ( i % 5 )
        {
          case 0:
            _key = 65;
            break;
          case 1:
            _key = 36;
            break;
          case 2:
            _key = 66;
            break;
          case 3:
            _key = 93;
            break;
          default:
            _key = 42;
        }
        _ch[i] = (char)(_ch[i] ^ _key);
      }
      _tmp[0] = new String(_ch).intern();

      _ch = "".toCharArray();
      for ( int i = 0; i < _ch.length; i++ )
      {
        int _key;
        switch ( i % 5 )
        {
          case 0:
            _key = 65;
            break;
          case 1:
            _key = 36;
            break;
          case 2:
            _key = 66;
            break;
          case 3:
            _key = 93;
            break;
          default:
            _key = 42;
        }
        _ch[i] = (char)(_ch[i] ^ _key);
      }
      _tmp[1] = new String(_ch).intern();

      strings = _tmp;
    }

}
