/*
 * The ASCII transfer mode, which copies a byte stream while translating line delimiters and
 * character encodings. For direction 0 it turns the local delimiter, taken from a system property,
 * into the wire delimiter and converts disk encoding to wire encoding; any other direction
 * reverses both. Output is gathered in a buffer and written out each time the count of bytes
 * produced reaches a progress threshold, and each write can fire a progress event. It returns the
 * number of bytes written, which can differ from the number read.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Ftps$TextMode extends Ftps$TransferMode
  {
    final Ftps owner;
    private static final String[] strings;

    @Override
    public long transmit( InputStream in, OutputStream out, String source_name, int direction, long limit, long initialPos )
      throws FtpException
    {
      try
      {
        String localDelim = System.getProperties().getProperty(strings[0]);
        String wireDelim = strings[1];
        byte[] localDelimBytes;
        byte[] wireDelimBytes;
        // The two delimiter arrays are swapped rather than rebuilt, so one matching loop serves
        // both directions.
        if ( direction == 0 )
        {
          localDelimBytes = localDelim.getBytes();
          wireDelimBytes = wireDelim.getBytes();
        }
        else
        {
          localDelimBytes = wireDelim.getBytes();
          wireDelimBytes = localDelim.getBytes();
        }

        long totalSent = 0;
        // with a zero limit an initial progress event is fired right away
        if ( limit == 0 )
        {
          this.owner.fireEvent(new FtpProgressEvent(this.owner,source_name,Ftps.getCurrentPath(this.owner),Ftps.getCurrentPath(this.owner),direction,totalSent+initialPos,0L,limit));
        }
        int c = -1;
        int bufCount = 0;
        long threshold = totalSent + Ftps.getProgressBlockSize(this.owner);

        // Stays empty when the owner has no local directory, and is then reported empty in
        // progress events.
        String localPath = "";
        // if  local dir specified -> use it
        File localDir = Ftps.getLocalDirFile(this.owner);
        if ( localDir != null )
        {
            localPath = Ftps.getLocalDirFile(this.owner).getAbsolutePath();
        };

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        byte[] temp;
        while( ( c = in.read() ) != -1 )
        {
          // stop reading once the transfer is aborted
          if ( Ftps.isTransferAborted(this.owner) )
            break;
          // bufCount counts how many leading bytes of the local delimiter have matched so far. For
          // a two-byte delimiter a,b, reading a then b writes the whole wire delimiter and resets
          // bufCount to 0.
          if ( c == localDelimBytes[ bufCount ] )
          {
            bufCount++;
            if ( bufCount == localDelimBytes.length )
            {
              byteArray.write(wireDelimBytes);
              // totalSent counts output bytes, so a one-byte delimiter replaced by two bytes adds
              // 2.
              totalSent += wireDelimBytes.length;
              bufCount = 0;
            }
          }
          else
          {
            // On a partial match, for example a followed by x, the held byte a is written as-is. x
            // is then written without encoding conversion, and it is not tested as the start of a
            // new delimiter.
            if( bufCount > 0 )
            {
              byteArray.write(localDelimBytes, 0, bufCount);
              totalSent += bufCount;
              bufCount = 0;
            }
            else if(direction == 0)
                c = Ftps.convertEncoding(c, this.owner.getDiskEncoding(), this.owner.getWireEncoding());
            else
                c = Ftps.convertEncoding(c, this.owner.getWireEncoding(), this.owner.getDiskEncoding());
            byteArray.write(c);
            totalSent+=1;
          }

          // With a progress block size of 1000, the buffer is first written once 1000 output bytes
          // exist. The next threshold is then computed from the new totalSent.
          if( totalSent >= threshold)
          {
            temp = byteArray.toByteArray();

            out.write(byteArray.toByteArray());
            out.flush();
            byteArray.reset();

            // fire progress event
            if ( Ftps.isProgressEnabled(this.owner) )
            {
                this.owner.fireEvent(new FtpProgressEvent(this,source_name,localPath,direction,initialPos+totalSent,temp.length,limit));
                threshold=totalSent + Ftps.getProgressBlockSize(this.owner);
            }
          }
        }

        // toByteArray never returns null, so only the length test decides whether buffered bytes
        // remain to be written.
        if( (temp = byteArray.toByteArray()) != null)
        {
          if(temp.length > 0)
          {
            out.write(temp);
            byteArray.reset();
          }
        }
        out.flush();
        // A final progress event is always fired. It reports the size of the last buffered chunk,
        // which is 0 when nothing was left.
        this.owner.fireEvent(new FtpProgressEvent(this,source_name,source_name,localPath,direction,initialPos+totalSent,temp.length,limit));
        return totalSent;
      }
      catch ( IOException e )
      {
        // The IOException is kept as the cause, so callers can still inspect the underlying
        // failure.
        throw new FtpException(e.getMessage(), e);
      }
    }
    /**
     * Registers this mode under the code Ftps.ASCII with the base class.
     */
    public Ftps$TextMode( Ftps ftps)
    {
        super( ftps, Ftps.ASCII);
        this.owner = ftps;
    }
    /**
     * Builds both strings entries by XOR-ing characters with a key chosen by index modulo 5.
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
            _key = 27;
            break;
          case 1:
            _key = 72;
            break;
          case 2:
            _key = 116;
            break;
          case 3:
            _key = 85;
            break;
          default:
            _key = 75;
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
            _key = 27;
            break;
          case 1:
            _key = 72;
            break;
          case 2:
            _key = 116;
            break;
          case 3:
            _key = 85;
            break;
          default:
            _key = 75;
        }
        _ch[i] = (char)(_ch[i] ^ _key);
      }
      _tmp[1] = new String(_ch).intern();

      strings = _tmp;
    }

}
