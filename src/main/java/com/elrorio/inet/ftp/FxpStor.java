package com.elrorio.inet.ftp;

/** Handles the STOR stage of FXP. */
public class FxpStor
extends Thread
{
	
	private Fxp fxp;
	private Ftp source;
	private Ftp target;
	private String filename;
	Exception failure;

	/**
	 * FxpStor constructor
	 *
	 * @param fxp Fxp
	 * @param source Ftp
	 * @param target Ftp
	 * @param filename String
	 */
	public FxpStor(Fxp fxp,Ftp source,Ftp target,String filename)
	{
		this.fxp = fxp;
		this.source = source;
		this.target = target;
		this.filename = filename;
	}

	/** {@inheritDoc} */
	public void run()
	{
		try
		{
			target.issueCommand( strings + filename );
		}
		catch(Exception e)
		{
			failure = e;
			fxp.fireFxpFailed(source, target, filename, e);
		}
	}
	private static final String strings;
static
{char[] chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? 'L' :
 						 	charIndex%5 == 1 ? 'D' :
					 		charIndex%5 == 2 ? 'v' :
							charIndex%5 == 3 ? '.' : 'd';
strings = new String(chars).intern();
;}
}
