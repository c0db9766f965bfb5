package com.elrorio.inet.ftp;

/** An entry of a remote directory listing. */
public class FtpFile
{
	private final String filename;
	private final String raw;
	/**
	 * May be null, as for the entries Ftps builds from a Commons Net parse.
	 */
	private final FtpFileParser parser;
	private boolean directory = false;
	private String filesize = null;
	private String date = null;
	private String time = null;
	private String group = null;
	private String owner = null;
	private String permission = null;
	private String linkTarget = null;

	/**
	 * FtpFile constructor
	 *
	 * @param filename the name of the file
	 * @param raw the listing line the entry was read from
	 * @param parser the parser that read it, or null
	 */
	public FtpFile(String filename,String raw,FtpFileParser parser)
	{
		this.filename = filename;
		this.raw      = raw;
		this.parser   = parser;
	}

	public String getFilename()
	{
		return filename;
	}

	/**
	 * Returns the listing line the entry was read from.
	 *
	 * @return String
	 */
	public String getRaw()
	{
		return raw;
	}

	/**
	 * Returns the parser that read the entry.
	 *
	 * @return FtpFileParser or null
	 */
	public FtpFileParser getParser()
	{
		return parser;
	}

	public boolean isDirectory()
	{
		return directory;
	}

	public void setDirectory(boolean directory)
	{
		this.directory = directory;
	}

	/**
	 * Returns the size of the file in bytes.
	 *
	 * @return long, -1 if unknown
	 */
	public long getFilesize()
	{
		try
		{
			// An unknown size is -1: null, or anything Long.parseLong rejects after trimming. For
			// example, " 1024 " gives 1024 and "4K" gives -1.
			return filesize == null ? -1 : Long.parseLong(filesize.trim());
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}

	public void setFilesize(String filesize)
	{
		this.filesize = filesize;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getPermission()
	{
		return permission;
	}

	public void setPermission(String permission)
	{
		this.permission = permission;
	}

	/**
	 * Returns true if the entry is a symbolic link.
	 *
	 * @return boolean
	 */
	public boolean isLink()
	{
		// An entry counts as a link exactly when a target is set; setLinkTarget(null) makes it a
		// plain entry again.
		return linkTarget != null;
	}

	/**
	 * Returns the target of a symbolic link.
	 *
	 * @return String or null
	 */
	public String getLinkTarget()
	{
		return linkTarget;
	}

	/**
	 * Marks the entry as a symbolic link to the given target.
	 *
	 * @param linkTarget String or null
	 */
	public void setLinkTarget(String linkTarget)
	{
		this.linkTarget = linkTarget;
	}

	/**
	 * Returns the listing line of the entry, or its name if there is none.
	 *
	 * @return String
	 */
	public String toString()
	{
		// Falls back to the name when the entry was not read from a listing line.
		return raw != null ? raw : filename;
	}
}
