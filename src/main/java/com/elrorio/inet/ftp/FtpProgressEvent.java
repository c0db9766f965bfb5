package com.elrorio.inet.ftp;

/** Defines the progress event of a transfer. */
public class FtpProgressEvent extends FtpEvent
{
	private final String filename;
	private final String path;
	private final String localPath;
	private final int direction;
	private final long bytesTransferred;
	private final long blockSize;
	private final long total;

	/**
	 * FtpProgressEvent constructor
	 *
	 * @param source Object
	 * @param filename String
	 * @param path remote directory path
	 * @param localPath String
	 * @param direction 0 for an upload, 1 for a download
	 * @param bytesTransferred bytes transferred so far
	 * @param blockSize bytes transferred since the previous event
	 * @param total size of the transfer, if known
	 */
	public FtpProgressEvent(Object source,String filename,String path,String localPath,int direction,
							long bytesTransferred,long blockSize,long total)
	{
		super(source);

		this.filename         = filename;
		this.path             = path;
		this.localPath        = localPath;
		this.direction        = direction;
		this.bytesTransferred = bytesTransferred;
		this.blockSize        = blockSize;
		// The total is stored as given. Nothing checks it against bytesTransferred or blockSize.
		this.total            = total;
	}

	/**
	 * FtpProgressEvent constructor without remote path.
	 *
	 * @param source Object
	 * @param filename String
	 * @param localPath String
	 * @param direction 0 for an upload, 1 for a download
	 * @param bytesTransferred bytes transferred so far
	 * @param blockSize bytes transferred since the previous event
	 * @param total size of the transfer, if known
	 */
	public FtpProgressEvent(Object source,String filename,String localPath,int direction,
							long bytesTransferred,long blockSize,long total)
	{
		// Leaves the remote path null, so getPath returns null for events built this way.
		this(source,filename,null,localPath,direction,bytesTransferred,blockSize,total);
	}

	/**
	 * Returns the name of the file transferred.
	 *
	 * @return String
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * Returns the remote directory path.
	 *
	 * @return String
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Returns the local path.
	 *
	 * @return String
	 */
	public String getLocalPath()
	{
		return localPath;
	}

	/**
	 * Returns 0 for an upload, 1 for a download.
	 *
	 * @return int
	 */
	public int getDirection()
	{
		return direction;
	}

	/**
	 * Returns the number of bytes transferred so far.
	 *
	 * @return long
	 */
	public long getBytesTransferred()
	{
		return bytesTransferred;
	}

	/**
	 * Returns the number of bytes transferred since the previous event.
	 *
	 * @return long
	 */
	public long getBlockSize()
	{
		return blockSize;
	}

	/**
	 * Returns the size of the transfer, if known.
	 *
	 * @return long
	 */
	public long getTotal()
	{
		return total;
	}

	/** {@inheritDoc} */
	public void accept(FtpListener listener)
	{
		// A null listener is skipped instead of failing.
		if(listener == null)
		{
			return;
		}
		// Unlike FtpErrorEvent, progress is part of FtpListener itself, so every listener receives
		// it whatever its type.
		listener.progress(this);
	}
}
