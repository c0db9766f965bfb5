package com.elrorio.inet.ftp;

/** Defines the upload event. */
public class FtpUploadEvent extends FtpEvent
{
	
	private final String filename;
	private final String path;
	private final String localPath;
	private final long size;
	private final long time;

	/**
	 * FtpUploadEvent constructor
	 *
	 * @param source Object
	 * @param filename String
	 * @param path String
	 * @param localPath String
	 * @param size long
	 * @param time long
	 */
	public FtpUploadEvent(Object source,String filename,String path,String localPath,
						   long size,long time)
	{
		super(source);

		this.filename  = filename;
		this.path      = path;
		this.localPath = localPath;
		this.size      = size;
		this.time      = time;
	}
	
	/**
	 * Returns the filename of the file uploaded.
	 *
	 * @return String
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * Returns the directory path of the file uploaded.
	 *
	 * @return String
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Returns the path (if available) of the local
	 * file that was uploaded.
	 *
	 * @return String
	 */
	public String getLocalPath()
	{
		return localPath;
	}

	/**
	 * Returns the size of the uploaded file.
	 *
	 * @return long
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * Returns the time the file was uploaded.
	 *
	 * @return long
	 */
	public long getTime()
	{
		return time;
	}
	
	/** {@inheritDoc} */
	public void accept(FtpListener listener)
	{
		if(listener == null)
		{
			return;
		}
		listener.upload(this);
	}

	/**
	 * Returns the string representation of the event.
	 *
	 * @return String
	 */
	public String toString()
	{
		return strings[2] + filename +
			   strings[1] + size +
			   strings[0] + time +
			   strings[3] + path;
	}
	private static final String[] strings = new String[4];
static
{char[] chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? ',' :
 						 	charIndex%5 == 1 ? '8' :
					 		charIndex%5 == 2 ? '{' :
							charIndex%5 == 3 ? 'R' : 'Y';
strings[0] = new String(chars).intern();
chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? ',' :
 						 	charIndex%5 == 1 ? '8' :
					 		charIndex%5 == 2 ? '{' :
							charIndex%5 == 3 ? 'R' : 'Y';
strings[1] = new String(chars).intern();
chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? ',' :
 						 	charIndex%5 == 1 ? '8' :
					 		charIndex%5 == 2 ? '{' :
							charIndex%5 == 3 ? 'R' : 'Y';
strings[2] = new String(chars).intern();
chars = ""
 	.toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? ',' :
 						 	charIndex%5 == 1 ? '8' :
					 		charIndex%5 == 2 ? '{' :
							charIndex%5 == 3 ? 'R' : 'Y';
strings[3] = new String(chars).intern();
;}
}
