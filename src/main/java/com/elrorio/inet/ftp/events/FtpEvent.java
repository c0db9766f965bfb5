package com.elrorio.inet.ftp.events;

import java.util.EventObject;

/**
 * A transfer event as {@link FtpListener} receives it: the kind of transfer,
 * the file names, and the bytes moved so far.
 */
public class FtpEvent extends EventObject
{
	/** type of the transfer: upload */
	public static final int FTP_UPLOAD = 0;
	/** type of the transfer: download */
	public static final int FTP_DOWNLOAD = 1;

	/**
	 * FTP_UPLOAD or FTP_DOWNLOAD by convention, but any int is accepted.
	 */
	private final int type;
	private final String remoteName;
	private final String localName;
	private final long bytesRead;
	/**
	 * FtpListener copies the progress total here. For a finished upload it copies the size that
	 * was sent.
	 */
	private final long filesize;
	/**
	 * The default FtpListener methods pass 0 for progress events and the elapsed upload time for
	 * finished uploads.
	 */
	private final long duration;

	/**
	 * FtpEvent constructor
	 *
	 * @param source Object
	 * @param type {@link #FTP_UPLOAD} or {@link #FTP_DOWNLOAD}
	 * @param remoteName name of the remote file
	 * @param localName name of the local file, without its directory
	 * @param bytesRead bytes transferred so far
	 * @param filesize size of the file, -1 if unknown
	 * @param duration time the transfer took, in milliseconds
	 */
	public FtpEvent(Object source,int type,String remoteName,String localName,long bytesRead,long filesize,
					long duration)
	{
		super(source);

		this.type       = type;
		this.remoteName = remoteName;
		this.localName  = localName;
		this.bytesRead  = bytesRead;
		this.filesize   = filesize;
		this.duration   = duration;
	}

	public int getType()
	{
		return type;
	}

	public String getRemoteName()
	{
		return remoteName;
	}

	public String getLocalName()
	{
		return localName;
	}

	public long getBytesRead()
	{
		return bytesRead;
	}

	public long getFilesize()
	{
		return filesize;
	}

	public long getDuration()
	{
		return duration;
	}
}
