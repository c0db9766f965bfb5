/*
 * Optionally connects, then writes a remote file through the stream returned by
 * Ftps.getOutputStream, starting at offset or appending. The write methods and flush delegate
 * straight to that stream. close finishes the upload, reads the server's completion reply, and
 * disconnects according to disconnectOnClose.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class FtpsOutputStream extends OutputStream
{

      public FtpsOutputStream( Ftps ftps, boolean autoConnect, boolean disconnectOnClose, String file, long offset, boolean append) throws FtpException, IOException
    {
             this.ftps = ftps;
           // This field is set before the flowFlag check, so close sees the caller's value even
           // when no connection was opened.
           this.disconnectOnClose = disconnectOnClose;
             if( !Ftps.flowFlag )
         {
                    if( autoConnect )
                                 this.ftps.connect();
               dataStream = ftps.getOutputStream( file, offset, append );
             }
    }

    @Override
    public void close() throws IOException
    {
        // Closing the data stream marks the end of the upload. Only after that does the server
        // send the reply read next. Errors from this close are ignored.
        IoUtils.closeQuietly(dataStream);
        try
        {
            ftps.readResponse();
         }
         catch(FtpException x)
        {
            // A failed reply disconnects when disconnectOnClose or flowFlag is set, then surfaces
            // as IOException with the FtpException as its cause.
            if(Ftps.flowFlag || disconnectOnClose)
                ftps.disconnect();
            throw new IOException(x.getMessage(), x);
        }

               // After a good reply with flowFlag false, the session is kept open unless
               // disconnectOnClose is set.
               if(!Ftps.flowFlag)
         {
            if(!disconnectOnClose)
                       return;
               }
                  ftps.disconnect();
        }

    @Override
    public void flush() throws IOException
    {
            dataStream.flush();
          }

    @Override
    public void write( byte[] buffer) throws IOException
    {
                  dataStream.write( buffer) ;
       }

    @Override
    public void write( byte[] buffer, int off, int len) throws IOException
    {
           dataStream.write(buffer, off, len);
             }

    @Override
    public void write( int i) throws IOException
    {
               dataStream.write( i );
      }

       private OutputStream dataStream;
       private boolean disconnectOnClose;
        private Ftps ftps;
}
