package com.elrorio.inet.ftp;

import java.util.EventObject;

/** Base class of the events fired to {@link FtpListener}s. */
public abstract class FtpEvent extends EventObject
{
	/** shared state flag */
	public static int controlFlag;

	/**
	 * FtpEvent constructor
	 *
	 * @param source Object
	 */
	public FtpEvent(Object source)
	{
		// EventObject rejects a null source with an IllegalArgumentException, so every event needs
		// one.
		super(source);
	}

	/**
	 * Calls the method of the listener that handles this event.
	 *
	 * @param listener FtpListener
	 */
	public abstract void accept(FtpListener listener);
}
