package com.elrorio.inet.ftp;

import java.util.EventObject;

/** Defines the failure event of a server to server (FXP) transfer. */
public class FxpFailedEvent extends EventObject
{
	private final Object target;
	private final String filename;
	private final Exception cause;

	/**
	 * FxpFailedEvent constructor
	 *
	 * @param source the server the file is sent from
	 * @param target the server the file is sent to
	 * @param filename String
	 * @param cause the exception that made the transfer fail
	 */
	public FxpFailedEvent(Object source,Object target,String filename,Exception cause)
	{
		// EventObject rejects a null source with IllegalArgumentException. Target, filename and
		// cause are stored unchecked, so getCause may return null.
		super(source);

		this.target   = target;
		this.filename = filename;
		this.cause    = cause;
	}

	/**
	 * Returns the server the file is sent to.
	 *
	 * @return Object
	 */
	public Object getTarget()
	{
		return target;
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
	 * Returns the exception that made the transfer fail.
	 *
	 * @return Exception
	 */
	public Exception getCause()
	{
		return cause;
	}
}
