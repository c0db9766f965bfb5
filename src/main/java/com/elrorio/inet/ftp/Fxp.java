package com.elrorio.inet.ftp;

import com.elrorio.util.ByteDecoder;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.RegexFilterFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** Implements server-to-server transfer. */
public class Fxp
{
	
	private static final FilterFactory filterFactory = new RegexFilterFactory();
	private Vector listeners = new Vector();

	/** Creates an FXP object. */
	public Fxp()
	{
	}

	
	/**
	 * Adds FXP listener to the FXP object.
	 *
	 * @param listener FxpListener
	 * @see #removeFxpListener
	 */
	public void addFxpListener(FxpListener listener)
	{
		Vector newListeners = (Vector)listeners.clone();

		newListeners.addElement(listener);

		synchronized(this)
		{
			listeners = newListeners;
		}
	}
	
	/**
	 * Removes FXP listener from the FXP object.
	 *
	 * @param listener FxpListener
	 * @see #addFxpListener
	 */
	public void removeFxpListener(FxpListener listener)
	{
		if(listeners.contains(listener))
		{
			Vector newListeners = (Vector)listeners.clone();

			newListeners.removeElement(listener);

			synchronized(this)
			{
				listeners = newListeners;
			}
		}
	}
	
	private void connectPair(Ftp source,Ftp target) throws FtpException
	{
		if( !( source.isConnected() ) )
		{
			source.connect();
		}
		if( !( target.isConnected() ) )
		{
			target.connect();
		}
	}

	/**
	 * FXP-transfer directory <i>dir</i>
	 * from Ftp object <i>source</i> to Ftp object
	 * <i>target</i>
	 *
	 * @param source Ftp
	 * @param target Ftp
	 * @param dir String
	 * @exception FtpException
	 */
	public void transferDir(Ftp source,Ftp target,String dir)
	throws FtpException
	{
		connectPair(source, target);
		
		FtpException storedException = null;
		
		String sourceDir = source.getDir();
		String targetDir = target.getDir();
		source.setDir(dir);
		try
		{
			target.makeDir(dir);
		}
		catch(Exception e)
		{
		}
		target.setDir(dir);

		try
		{
			Enumeration listing = source.getDirListing();
			FtpFile file;
			while(listing.hasMoreElements())
			{
				file = (FtpFile)listing.nextElement();
				if(!file.isDirectory())
				{
					transfer(source, target, file.getFilename());
				}
				else
				{
					transferDir(source, target, file.getFilename());
				}
			}
		}
		catch(FtpException e)
		{
			storedException = e;
		}
		finally
		{
			source.setDir(sourceDir);
			target.setDir(targetDir);
		}
		if(storedException != null)
		{
			throw storedException;
		}		
	}

	/**
	 * FXP-transfer file <i>filename</i>
	 * from Ftp object <i>source</i> to Ftp object
	 * <i>target</i>
	 *
	 * @param source Ftp
	 * @param target Ftp
	 * @param filename String
	 * @exception FtpException
	 */
	public void transfer(Ftp source,Ftp target,String filename)
	throws FtpException
	{
		connectPair(source, target);
		
		fireFxpStart(source, target, filename);
		
		String ipport = "";
		String reply = "";

		reply = source.issueCommand(strings[1]);
		StringTokenizer st = new StringTokenizer (reply);	
		for(int i = 0; i < 5; i++)
		{
			ipport = st.nextToken();
		}
		ipport = ipport.substring(1,ipport.lastIndexOf(""));

		target.issueCommand(strings[0] + ipport);
		
		FxpRetr fxpRetr = new FxpRetr(this, source, target, filename);
		FxpStor fxpStor = new FxpStor(this, source, target, filename);

		fxpRetr.start();
		fxpStor.start();

		while(fxpStor.isAlive() || fxpRetr.isAlive())
		{
			try
			{
				Thread.sleep(100);
			}
			catch(Exception e)
			{
			}
		}
		Exception failure = fxpRetr.failure != null ? fxpRetr.failure : fxpStor.failure;
		if(failure != null)
		{
			throw new FtpException(failure.getMessage(), failure);
		}
		
		fireFxpEnd(source, target, filename);
	}

	/**
	 * FXP-transfer mask <i>mask</i> from Ftp object
	 * <i>source</i> to Ftp object <i>target</i>
	 *
	 * @param source Ftp
	 * @param target Ftp
	 * @param mask String
	 * @exception FtpException
	 */
	public void mtransfer(Ftp source,Ftp target,String mask)
	throws FtpException
	{
		NameFilter filter = createFilter(mask);

		Enumeration listing = source.getDirListing();
		FtpFile file;
		while(listing.hasMoreElements())
		{
			file = (FtpFile)listing.nextElement();
			String filename = file.getFilename();
			if(!file.isDirectory() && filter.accepts(filename))
			{
				transfer(source,target,filename);
			}
		}
	}
	
	/** Fires FXP start event to registered listeners. */
	protected void fireFxpStart(Ftp source,Ftp target,String filename)
	{
		FxpStartEvent e = new FxpStartEvent(source,target,filename);
		for(int i = 0;i < listeners.size();i++)
		{
			((FxpListener)listeners.elementAt(i)).fxpStart(e);
		}
	}
	
	/** Fires FXP end event to registered listeners. */
	protected void fireFxpEnd(Ftp source,Ftp target,String filename)
	{
		FxpEndEvent e = new FxpEndEvent(source,target,filename);
		for(int i = 0;i < listeners.size();i++)
		{
			((FxpListener)listeners.elementAt(i)).fxpEnd(e);
		}
	}
	
	/** Fires FXP error event to registered listeners. */
	protected void fireFxpFailed(Ftp source,Ftp target,String filename,Exception cause)
	{
		FxpFailedEvent e = new FxpFailedEvent(source,target,filename,cause);
		for(int i = 0;i < listeners.size();i++)
		{
			((FxpListener)listeners.elementAt(i)).fxpFailed(e);
		}
	}

	/**
	 * Creates <code>NameFilter</code> for <i>mask</i>.
	 *
	 * @param mask String
	 * @exception FtpException
	 */
	private NameFilter createFilter(String mask)
	throws FtpException
	{
		try
		{
			if( ByteDecoder.isNotEmpty(mask) )

				return filterFactory.createFilter(mask);
			else
				return new AcceptAllFilter();
		}
		catch (Exception e )
		{	
			throw new FtpException( e );	
		}
	}
	private static final String[] strings = new String[2];
static
{char[] chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? '\t' :
 						 	charIndex%5 == 1 ? 'z' :
					 		charIndex%5 == 2 ? '\n' :
							charIndex%5 == 3 ? '/' : '-';
strings[0] = new String(chars).intern();
chars = "".toCharArray();
 for (int charIndex = 0, length = chars.length;
	charIndex < length; charIndex++)
		chars[charIndex] ^= charIndex%5 == 0 ? '\t' :
 						 	charIndex%5 == 1 ? 'z' :
					 		charIndex%5 == 2 ? '\n' :
							charIndex%5 == 3 ? '/' : '-';
strings[1] = new String(chars).intern();
;}
	
}
