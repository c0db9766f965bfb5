package com.elrorio.inet.ftp;

import java.util.EventObject;

/** Defines the end event of a server to server (FXP) transfer. */
public class FxpEndEvent extends EventObject
{
	private final Object target;
	private final String filename;

	/**
	 * FxpEndEvent constructor
	 *
	 * @param source the server the file is sent from
	 * @param target the server the file is sent to
	 * @param filename String
	 */
	public FxpEndEvent(Object source,Object target,String filename)
	{
		// EventObject rejects a null source with IllegalArgumentException. Target and filename are
		// not checked and may be null.
		super(source);

		this.target   = target;
		this.filename = filename;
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
}
