/*
 * Copies bytes from one stream to the other in chunks without changing them, and reports progress
 * to the Ftps listeners after each chunk. transmit sizes its buffer from Ftps.bufferSize and
 * resolves the local directory path put into progress events. It then repeats read, write, flush
 * and fire event until the input ends or ftps.interrupted() returns true. The return value counts
 * only the bytes copied in this call, without offset. IOExceptions come back as FtpException with
 * the original as cause.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Used to transfer data bytes without conversion.
 */
class Ftps$BinaryMode extends Ftps$TransferMode {

    /**
     * Used as the event source, for the interrupt check and for the buffer size and directory
     * lookups.
     */
    final Ftps ftps;

    public Ftps$BinaryMode(Ftps ftps) {
        super(ftps, Ftps.BINARY);
        this.ftps = ftps;
    }

    @Override
    public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long total, long offset) throws FtpException {
        boolean toggle = Ftps.toggle;
        byte[] buffer = new byte[Ftps.bufferSize(ftps)];
        long transferred = 0L;

        try {
            // Stays empty when no local directory is set, so progress events then carry an empty
            // local path.
            String localPath = "";
            File localDir = Ftps.localDirectory(ftps);

            if (!toggle) {
                if (localDir != null) {
                    localDir = Ftps.localDirectory(ftps);
                    localPath = localDir.getAbsolutePath();
                }
            } else {
                localPath = localDir.getAbsolutePath();
            }

            // Only the sign of total matters here. A total of 0 triggers one event with a chunk
            // size of 0 before any read; after that, count is replaced by the first read.
            int count = (total < 0L) ? -1 : (total == 0L) ? 0 : 1;

            if (!toggle) {
                // an empty transfer still reports one progress event
                if (count == 0) {
                    ftps.fireEvent(new FtpProgressEvent(ftps, fileName, Ftps.currentDir(ftps), localPath, direction, transferred + offset, 0L, total));
                }

                count = inputStream.read(buffer);
            }

            // Each pass writes one chunk. A read result of -1 ends the copy and returns the
            // running total.
            do {
                if (count == -1) {
                    return transferred;
                }

                // Checked before every write, so an interrupt stops the copy between chunks and
                // returns the partial count without an exception.
                int next = ftps.interrupted() ? 1 : 0;

                if (!toggle) {
                    if (next != 0) {
                        return transferred;
                    }

                    outputStream.write(buffer, 0, count);
                    // Flushed after every chunk, so written data is sent out before its progress
                    // event fires.
                    outputStream.flush();
                    transferred += (long) count;
                    // The position reported is transferred + offset. Example: offset 500, a
                    // 1024-byte buffer and 2048 bytes to read give events at 1524 and 2548, each
                    // with a chunk size of 1024, and the method returns 2048.
                    ftps.fireEvent(new FtpProgressEvent(ftps, fileName, Ftps.currentDir(ftps), localPath, direction, transferred + offset, count, total));
                    next = inputStream.read(buffer);
                }

                count = next;
            } while (!toggle);

            return transferred;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
}
