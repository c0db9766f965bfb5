package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/** Computes the CRC-32 checksum of stream data. */
public class CRCComputer
{
	/**
	 * Computes the CRC-32 of the next <code>length</code> bytes of the stream
	 * (fewer if the stream ends first).
	 *
	 * @param in InputStream
	 * @param length number of bytes to read
	 * @return the checksum
	 * @throws IOException if the stream cannot be read
	 */
	public long compute(InputStream in,int length) throws IOException
	{
		CRC32 crc = new CRC32();
		byte[] buffer = new byte[8 * 1024];
		// A length of 0 or less reads nothing and returns the CRC-32 of no data, which is 0.
		int remaining = length;

		while(remaining > 0)
		{
			// Never reads past length, so bytes after the range stay in the stream for the caller.
			int read = in.read(buffer,0,Math.min(buffer.length,remaining));
			if(read < 0)
			{
				// An early end of the stream just stops the loop. The checksum covers only what
				// was read.
				break;
			}
			crc.update(buffer,0,read);
			remaining -= read;
		}
		return crc.getValue();
	}
}
