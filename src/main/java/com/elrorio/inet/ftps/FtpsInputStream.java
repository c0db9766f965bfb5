/*
 * Optionally connects, then reads a remote file from the given offset through the stream returned
 * by Ftps.getInputStream. read, available and skip delegate straight to that stream. close ends
 * the transfer, reads the server's completion reply, and disconnects according to
 * disconnectOnClose.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over the data connection of an FTP/S download.
 */
public class FtpsInputStream extends InputStream
{

      public FtpsInputStream( Ftps ftps, boolean autoConnect, boolean disconnectOnClose, String file, long offset) throws IOException, FtpException
    {
      this.ftps = ftps;
          // Connecting, opening the data stream and storing disconnectOnClose happen only when
          // flowFlag is false.
          if( !Ftps.flowFlag )
            {
              if( autoConnect )
                          this.ftps.connect();
                 dataStream = ftps.getInputStream( file, offset );
              this.disconnectOnClose = disconnectOnClose;
            }
      }

    @Override
    public int read() throws IOException
    {
         return dataStream.read() ;
                 }

       @Override
       public int read(byte[] buffer) throws IOException
    {
      return dataStream.read( buffer );
            }

       @Override
       public int read( byte[] buffer, int off, int len) throws IOException
    {
                  return dataStream.read( buffer, off, len );
                    }

    @Override
    public void close() throws IOException
    {
              // The data stream is closed first, because the server sends the completion reply
              // only after the data connection ends. Errors from this close are ignored.
              IoUtils.closeQuietly(dataStream);
                   try
             {
                     ftps.readResponse();
                  }
              catch(FtpException x)
        {
            // A failed reply disconnects when disconnectOnClose is set, or when flowFlag is set.
            // It is then rethrown as IOException with the FtpException as its cause.
            if(Ftps.flowFlag || disconnectOnClose)
                ftps.disconnect();
            throw new IOException(x.getMessage(), x);
        }

          // After a good reply with flowFlag false, the session stays open unless
          // disconnectOnClose was requested. With flowFlag set, the session is always
          // disconnected.
          if(!Ftps.flowFlag)
                {
              if(!disconnectOnClose)
               return;
               }
            ftps.disconnect();
       }

    @Override
    public synchronized int available() throws IOException
    {
        return dataStream.available();
       }

         @Override
         public synchronized long skip(long l) throws IOException
    {
           return dataStream.skip(l);
                }

          private Ftps ftps;
           private boolean disconnectOnClose;
           private InputStream dataStream;
}
