package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.OutputStream;

  /**
   * An FTP-secific implementation of the OutputStream class. 
   * The sole purpose here is to allow for automatic disconnection of the
   * FTP object upon this stream's being closed. 
   */
  public class FtpOutputStream extends OutputStream {
    private OutputStream outputStream;

    private boolean disconnectOnClose;

    private Ftp ftp = null;

    /**
     * Construct an FtpOutputStream
     *
     * @param ftp an ftp object
     * @param autoConnect if true, the ftp will connect first.
     * @param disconnectOnClose boolean whether to disconnect once close is called
     * @param path the path of the file to use
     * @param offset the offset at which to start writing
     * @param append whether to append to the file
     * @throws FtpException
     * @throws IOException
     */
    public FtpOutputStream(Ftp ftp, boolean autoConnect, boolean disconnectOnClose, String path, long offset,
                           boolean append) throws FtpException, IOException {
      this.ftp = ftp;
      this.disconnectOnClose = disconnectOnClose;
      if (autoConnect) {
        this.ftp.connect();
      }
      outputStream = ftp.getOutputStream(path, offset, append);
    }

    /** Closes this output stream and releases any system resources
     * associated with this stream.
     *
     * @exception  IOException  if the transfer could not be finished.
     */
    public void close() throws IOException {
      try {
        outputStream.close();
      } finally {
        if (disconnectOnClose) {
          ftp.disconnect();
        }
      }
    }

    /** Flushes this output stream and forces any buffered output bytes
     * to be written out.
     *
     * @exception  IOException  if an I/O error occurs.
     */
    public void flush() throws IOException {
      outputStream.flush();
    }

    /** Writes <code>b.length</code> bytes to this output stream.
     *
     * @param      b   the data to be written.
     * @exception  IOException  if an I/O error occurs.
     */
    public void write(byte b[]) throws IOException {
      outputStream.write(b);
    }

    /** Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this output stream.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @exception  IOException  if an I/O error occurs.
     */
    public void write(byte b[], int off, int len) throws IOException {
      outputStream.write(b, off, len);
    }

    /** Writes the specified byte to this output stream.
     *
     * @param      b   the <code>byte</code>.
     * @exception  IOException  if an I/O error occurs.
     */
    public void write(int b) throws IOException {
      outputStream.write(b);
    }

  }
