package com.elrorio.inet.ftp;

/** Defines the event of a failed transfer. */
public class FtpErrorEvent extends FtpEvent
{
	private final String filename;
	private final String path;
	private final String localPath;
	private final int direction;

	/**
	 * FtpErrorEvent constructor
	 *
	 * @param source Object
	 * @param filename String
	 * @param path String
	 * @param localPath String
	 * @param direction 0 for an upload, 1 for a download
	 */
	public FtpErrorEvent(Object source,String filename,String path,String localPath,int direction)
	{
		super(source);

		this.filename  = filename;
		this.path      = path;
		this.localPath = localPath;
		// The direction is stored as given. Only 0 and 1 are documented, and no other value is
		// rejected.
		this.direction = direction;
	}

	/**
	 * Returns the name of the file that failed.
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

	/** {@inheritDoc} */
	public void accept(FtpListener listener)
	{
		// Listeners that do not implement FtpErrorListener get nothing, because FtpListener itself
		// has no error method.
		if(listener instanceof FtpErrorListener)
		{
			((FtpErrorListener)listener).error(this);
		}
	}
}
