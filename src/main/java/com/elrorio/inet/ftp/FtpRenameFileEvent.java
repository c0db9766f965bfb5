package com.elrorio.inet.ftp;

/** Defines the rename event. */
public class FtpRenameFileEvent extends FtpEvent
{
	
	private String oldName;
	private String newName;
	private String path;

	/**
	 * FtpRenameFileEvent constructor
	 *
	 * @param source Object
	 * @param oldName String
	 * @param newName String
	 * @param path String
	 */
	public FtpRenameFileEvent(Object source,String oldName,String newName,String path)
	{
		super(source);

		this.oldName = oldName;
		this.newName = newName;
		this.path    = path;
	}
	
	/** {@inheritDoc} */
	public void accept(FtpListener listener)
	{
		if(listener == null)
		{
			return;
		}
		listener.renameFile(this);
	}

	/**
	 * Returns the Path to the renamed file
	 *
	 * @return String
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Returns the old Name of the file
	 *
	 * @return String
	 */
	public String getOldName()
	{
		return oldName;
	}

	/**
	 * Returns the new Name of the file
	 *
	 * @return String
	 */
	public String getNewName()
	{
		return newName;
	}

	/**
	 * Returns the string representation of this event.
	 *
	 * @return String
	 */
	public String toString()
	{
		return strings[1] + oldName +
			   strings[2] + newName +
			   strings[0] + path;
	}
	private static final String[] strings = new String[3];
static
{char[] chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? '.' :
 						 	charIndex%5 == 1 ? '\026' :
					 		charIndex%5 == 2 ? '\027' :
							charIndex%5 == 3 ? 'k' : '\177';
strings[0] = new String(chars).intern();
chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? '.' :
 						 	charIndex%5 == 1 ? '\026' :
					 		charIndex%5 == 2 ? '\027' :
							charIndex%5 == 3 ? 'k' : '\177';
strings[1] = new String(chars).intern();
chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? '.' :
 						 	charIndex%5 == 1 ? '\026' :
					 		charIndex%5 == 2 ? '\027' :
							charIndex%5 == 3 ? 'k' : '\177';
strings[2] = new String(chars).intern();
;}
}
